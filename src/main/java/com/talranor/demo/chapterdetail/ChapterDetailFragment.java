package com.talranor.demo.chapterdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrimex.inappbrowser.BrowserEvrimex;
import com.google.gson.Gson;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.attachment.Attachments;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.buisness.UpdateIsNew;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.chapterdetail.bottomsheet.CommentsBottomSheet;
import com.talranor.demo.chapterdetail.bottomsheet.FavoritesBottomSheet;
import com.talranor.demo.chapterdetail.bottomsheet.LikesBottomSheet;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.customshare.ByjiShareDialog;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.ReportAbuseList;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.setting.SettingFragment;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.ByjiLinkSpan;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.UnderlineSpannable;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.recyclerviewutils.ListSpacingItemDecoration;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.FlowLayout;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.YouTubeParams;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for many collaborators at once: the related-chapter and comment adapters,
 * the comment dialog and bottom sheets, the host activity's FAB, redeem and sign-out hooks, the
 * child VideoImageFragment's play, download and end-of-video callbacks, the spark buttons, the
 * embedded YouTube view and the previous/next controls. Most of these callbacks end up reading or
 * changing rowItem, so rowItem must be non-null before any of them can fire; it is set in initMain
 * from the arguments and replaced by the server copy in parseResponse.
 */
@SuppressWarnings("deprecation")
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {


    private static final long CLICK_DURATION = 500L;
    private static final String TAG = "ChapterDetailFragment";
    private static final Map<String, List<String>> CHILD_FRAGMENT_TAGS_MAP = new HashMap<>();
    /**
     * The values of these tag constants are repeated as string literals in parseResponse's switch
     * and in every request call, so a tag must be changed in both places or the response will
     * reach no case and be silently ignored.
     */
    private final String TAG_FETCH_COMMENT_DETAILS = "fetchCommentsDetails";
    private final String TAG_COMMENT_ADD = "commentAdd";
    private final String TAG_COMMENT_ALL = "commentLL";
    private final String TAG_COMMENT_EDIT = "commentEdit";
    private final String TAG_COMMENT_DELETE = "commentDelete";
    private final String TAG_VIMEOAPI = "vimeoApi";
    private final String TAG_LIKE_ADD = "likeAdd", TAG_LIKE_UNLIKE = "likeUnlike";
    private final String TAG_FAVORITES_ADD = "favoritesAdd", TAG_FAVORITES_DELETE = "favoritesDelete";

    private final String TAG_REPORT_ABUSE = "reportAbuse";
    private final String TAG_GET_GAMIFICATION_DATA = "gamificationData";
    /**
     * DELETE_COMMENT and SHOW_SETTING are dialog types answered in alertPositiveBtn, while
     * TO_COMMENTS and TO_DETAILS are activity request codes checked in onActivityResult; the two
     * groups share one int space only by convention, so new codes should not collide with either.
     */
    private final int DELETE_COMMENT = 1, SHOW_SETTING = 2, TO_COMMENTS = 321, TO_DETAILS = 569;
    /**
     * REDIRCT_PDF, FORCE_REDIRECT and GO_TO_BACK are further dialog types handled in
     * alertPositiveBtn; GO_TO_BACK is the type used by every single-button error alert in
     * parseResponse, so confirming such an alert leaves the screen. ATTACHMENT is the request code
     * for the attachments screen, whose result reloads the chapter.
     */
    private final int REDIRCT_PDF = 85, FORCE_REDIRECT = 423, GO_TO_BACK = 424, ATTACHMENT = 425;
    private LinearLayout ll_share_myworkout, ll_main_comments, ll_main_like;
    private CoordinatorLayout root_layout;
    private LocalizationData localizationData;
    private RecyclerView videosRecyclerView, commentRecyclerView;
    private LinearLayoutManager linearVerticalLayoutManager, linearHorizontalLayoutManager;
    private FloatingActionButton floatingActionButton;
    private ProgressBar pb_youtubeProgress;
    private ChapterAdapter adapterOtherVideo;
    private VideoImageFragment videoImageFragment;
    private FullScreenSliderFarment fullScreenSliderFarment;
    private FrameLayout videoFrame;
    /**
     * onCreateOptionsMenu stores the same Menu object in attachMenu, downloadMenu and shareMenu,
     * so each is just a handle for finding its own item; all three stay null until the options
     * menu is created, which is why the download and attach helpers check for null before touching
     * an item.
     */
    private Menu menu, attachMenu, downloadMenu, shareMenu;
    private CommentAdapter adapterComment;
    //This is the current chapter
    private ChapterData rowItem;
    /**
     * Course id copied from the arguments and forwarded unchanged in every bundle built for the
     * next chapter, so it stays the same while chapters are switched in place.
     */
    private String course_id;
    private String mParentId;
    /**
     * Bundle used by initMain instead of getArguments once isRelated is true; it is filled by
     * callDetailsActivity, loadChaptersNextItem, callNextItemInPlayList and the quiz result in
     * onActivityResult, always with the same keys initMain reads.
     */
    private Bundle RelateVideoBundle;
    /**
     * Reset to -1 at the start of every init and passed unchanged into each new
     * VideoImageFragment, so the child starts without a video type chosen here.
     */
    private int VideoTypeStatic;
    private WebView wv_chapterdetail_description;
    private View rootView, bottomSheetView;
    private GmTextView tv_download, txt_share, txt_comments, txt_like, txt_heading, iv_quizMenu;
    private SeekBar sb_progress;
    private TextView tv_totalDuration, tv_currentDuration;
    TextView label_current_anim, label_comment_point, label_like_point, label_video_point;
    private GmTextView ic_comment, ic_like, btn_ok, ivSelect_completedworkout, tv_attachment;
    private SparkButton ic_comment_anim, ic_like_anim;
    private LinearLayout ll_main_favorites, hidelayout;
    private GmTextView ic_favourite, txt_favorites;
    TextView label_fav_point;
    private TextView tv_viewsCount;
    private SparkButton ic_favourite_anim;
    private TextView tv_reason_share;
    private GmTextView txt_relatedVideosTitle, txt_noComments, txt_commentTitle, tv_tap, pointsInfo, txt_overAllComment, tv_help_screen, tv_menu, tv_cancel, tv_more, ic_helpmenu;
    private RelativeLayout rlv_tranparent;
    private Dialog quizAlert;
    private GradientDrawable drawable;
    private View includeHelp, helpBottomView;
    private Dialog sendReport;
    private FrameLayout chapter_help;
    /**
     * Full comment list from the latest details or comment-list response; the adapter only ever
     * sees the first three entries, copied into arrCommentTemp by assignValuesComment.
     */
    private List<CommentData> commentDataArrayList = new ArrayList();
    /**
     * Ordered playlist of chapters from the "chapters" argument, used for previous/next, auto-play
     * and the YouTube arrow icons; it is null when the argument is absent and is cleared when a
     * related chapter is picked, which turns those features off for that chapter.
     */
    private List<ChapterData> chapterDataArrayList = new ArrayList();
    private List<ChapterData> relatedDataArrayList = new ArrayList();
    /**
     * Related chapters minus the current one; the position reported by ChapterAdapter indexes this
     * list, not relatedDataArrayList, so setOnItemClick must read from arrTemp.
     */
    private List<ChapterData> arrTemp = new ArrayList();
    /**
     * Preview list shown by the comment adapter, rebuilt from commentDataArrayList with at most
     * three entries each time assignValuesComment runs.
     */
    private List<CommentData> arrCommentTemp = new ArrayList();
    private ChapterData selectedChapterItem;
    private CommentData comment_row_item, userCommentData;
    private String comments_overall_rating = "";
    private boolean isWorkOutCompletedSelected;
    /**
     * isUpdateReceiverRegistered mirrors whether DownloadProgressReceiver is currently registered;
     * every register call sets it first and every unregister clears it, so the receiver is
     * registered at most once and never unregistered twice.
     */
    private Boolean isCompleted = false, isRelated = false, isUpdateReceiverRegistered = false;

    /**
     * sectionId and chapterId form the path of the details request and the key of the offline
     * details cache, so both must come from the arguments before init runs.
     */
    private String sectionId = "";
    private String chapterId = "";
    private Long t1;
    private Long t2;
    private Float x1, y1, x2, y2;
    private LinearLayout sub_base_layout;
    FlowLayout llv_chapterbtns;

    private CourseData courseData;
    private String path;
    private CountDownTimer countDownTimer;
    /**
     * -1 means the YouTube total duration is not known yet.
     * lastSeekPosition and youtubeTotal must use the same unit, because their ratio gives the
     * YouTube percentage.
     */
    private int youtubeTotal = -1;
    private int lastSeekPosition = -1;

    /**
     * Position in commentDataArrayList of the comment chosen for deletion, consumed by
     * "commentDelete".
     * Index into commentDataArrayList of the comment waiting for delete confirmation.
     */
    private int commentSelected;

    private Boolean commentClicked = false;

    private String pdfrootPath;
    private String[] childs;

    /**
     * Delays the step after an end message by ten seconds; runnableend is rebuilt each time an end
     * message is shown.
     */
    private Handler handlerend = new Handler();
    private Runnable runnableend;

    /**
     * False until a details response has been parsed and assignToView has run, so
     * DownloadProgressReceiver ignores broadcasts that arrive while rowItem or the child player is
     * not ready.
     */
    private boolean isServiceCallingCompleted = false;
    /**
     * Set when the child's play button asks for YouTube, so onCustomYoutubeReady starts playback
     * even when chapter auto-play is off; it is cleared once used.
     */
    private boolean isVideoImagePlayButtonClicked = false;
    /**
     * handler carries the runnable that switches orientation back to sensor 250 ms after onResume,
     * and the YouTube gamification tick; setUpEveryThing and onPause remove the orientation
     * runnable so a pending switch does not fire after leaving.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Handles download-percentage broadcasts for whatever chapter is shown. A PDF chapter is
     * compared against its video URL and any other chapter against its download_url; when they
     * equal the URL being downloaded, the percentage is forwarded to the child and the toolbar,
     * otherwise the child is told whether this chapter is waiting in the download queue or not
     * queued at all.
     */
    BroadcastReceiver DownloadProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Offline broadcasts only show the no-connection snackbar; no progress is forwarded.
            if (InternetUtils.isConnected(getActivity())) {
                if (videoImageFragment != null && isServiceCallingCompleted) {
                    if (Utils.strCurrentVideoDownloadUrl != null && !Utils.strCurrentVideoDownloadUrl.isEmpty()) {
                        if (rowItem.video.endsWith(".pdf")) {
                            String videoLink = rowItem.video;
                            if (Utils.strCurrentVideoDownloadUrl.equals(videoLink)) {
                                // A broadcast without the percentage extra counts as 0 percent.
                                int percentage = intent.getIntExtra("com.example.videoappDOWNLOAD_PERCENTAGE", 0);

                                if (percentage == 100) {
                                    hideDownloadToolBarIcon();
                                    videoImageFragment.onDownloadReciverProgress100ifPdf(true);
                                    pdfrootPath = FileUtils.getRootFolderPath(getActivity());
                                    // The file name is the last path segment of the video URL, for
                                    // example "guide.pdf" from a URL ending in "/files/guide.pdf",
                                    // looked up in the app's root download folder; path is what
                                    // showPDF opens.
                                    childs = rowItem.video.split("/");
                                    path = FileUtils.isFileExist(childs[childs.length - 1], pdfrootPath);
                                    // The finished PDF opens by itself only after the help overlay
                                    // has been dismissed and when the course setting
                                    // auto_open_for_pdf is exactly "1" ignoring case; otherwise it
                                    // just waits for the user.
                                    if (session.getChapterHelp() && courseData.app_settings.auto_open_for_pdf != null && !courseData.app_settings.auto_open_for_pdf.isEmpty() && courseData.app_settings.auto_open_for_pdf.equalsIgnoreCase("1")){
                                        showPDF(path);
                                    }
                                } else {
                                    videoImageFragment.onDownloadPdfUrlCurrent(percentage);
                                    showDownloadPercentage(percentage);
                                }
                            } else {
                                // Queue membership is tested with download_url even in this PDF
                                // branch, while downloadVideo adds download_url to the same list,
                                // so the two must hold the same value for the queued message to
                                // appear.
                                if (Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {

                                    videoImageFragment.onDownloadPdfUrlInQueue();
                                } else {
                                    videoImageFragment.onDownloadPdfUrlNotInQueus();
                                }
                            }
                        } else {
                            String matchingDownloadUrl = rowItem.download_url;
                            if (Utils.strCurrentVideoDownloadUrl.equals(matchingDownloadUrl)) {
                                //downloading....
                                videoImageFragment.onDownloadRecivermatchedUrl();
                                int percentage = intent.getIntExtra("com.example.videoappDOWNLOAD_PERCENTAGE", 0);
                                showDownloadPercentage(percentage);
                                // 100 marks the download finished and hides the toolbar item, 99
                                // has its own child callback, and every other value goes to the
                                // generic progress callback; the toolbar text is updated first in
                                // all three cases.
                                if (percentage == 100) {
                                    videoImageFragment.onDownloadReciverProgress100();  // download completed..
                                    hideDownloadToolBarIcon();
                                } else if (percentage == 99) {
                                    videoImageFragment.onDownloadReciverProgress99();
                                } else {
                                    videoImageFragment.onDownloadReciverProgressOthers(percentage);

                                }
                            } else {
                                if (Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(matchingDownloadUrl)) {
                                    videoImageFragment.onDownloadReciverUnmatchedUrlwithDatas(); //queue
                                } else {
                                    videoImageFragment.onDownloadReciverUnmatchedUrlwithDataselse();
                                }
                            }
                        }
                    }
                }
            } else {
                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
            }
        }
    };
    /**
     * Milliseconds elapsed in the auto-play countdown, reset to 0 in checkToLoadPlayList and
     * raised by 1000 on each tick.
     */
    private int progress;
    ByjiShareDialog byjiShareDialog;

    /**
     * Created anew each time the YouTube view reports PLAYING, and its callbacks are removed on
     * PAUSED and ENDED.
     */
    private Handler youtubeGamificationhandler;
    private Runnable youtubeRunnable;

    private CustromYouTubeView customYoutubeView;
    private FrameLayout flv_youtubeIcons;
    private ImageView iv_youtubePause;
    private ImageView iv_youtubePlay;
    private ImageView iv_youtubePre;
    private ImageView iv_youtubeNext;
    private ImageView imgMute;
    /**
     * Hides the mute hint five seconds after checkIsMuted shows it.
     */
    private Handler muteHandler;
    private Runnable muteRunable;
    /**
     * Restored from the saved-state key "ServiceState" in onActivityCreated.
     */
    boolean audioServiceBound = false;
    private AudioService audioPlayer;
    IntentFilter audioIntentFilter = new IntentFilter("AudioService");
    CommentsHandlingDialog commentsHandlingDialog;
    BottomSheetDialogFragment commentsBottomSheet;
    BottomSheetDialogFragment favoritesBottomSheet;
    BottomSheetDialogFragment likeBottomSheet;
    GamificationData gamificationData;
    ReportAdapter reportAdapter;
    private IntentFilter filter;
    private IntentFilter intentFilter;
    private BroadcastReceiver mReceiver;
    private OrientationEventListener myOrientationEventListener;
    private VideoDetails obj_videoDetails;
    Boolean isBackToCourse = false;
    /**
     * Index of the last report reason tapped, -1 for none; the list click handler uses it to clear
     * the previous choice so only one reason is selected.
     */
    int mPreviousIndex = -1;
    /**
     * Keys are minute numbers as strings; a minute already present has already earned its
     * recurring VIDEOWATCHED points, so updateGamificationPoint skips it on later ticks.
     */
    private HashMap<String, Boolean> pointsUpdate = new HashMap<>();
    /**
     * Same role as pointsUpdate for one-time bonus events, so each bonus minute is awarded once.
     */
    private HashMap<String, Boolean> bonusPointsUpdate = new HashMap<>();
    /**
     * Set when the user leaves playback through a link, action button or any setUpEveryThing call;
     * the end-message runnable reads it to decide between auto-advancing and just resetting the
     * player, and loadURL and initMain clear it.
     */
    private Boolean isClickOnUrl = false;
    /**
     * Id of the chosen report reason, cleared to "" after the report is sent so the next dialog
     * starts without a choice.
     */
    private String reportSeclectedItem = "";
    private String rndTag = "";
    /**
     * True while the auto-play countdown runs; pauseVideos does nothing in that time so opening a
     * sheet does not disturb the countdown state.
     */
    private Boolean isTicking = false;
    /**
     * 1 means an mp3 chapter was left playing while the screen went off or the app went to the
     * background; onResume resets it to 0 and pauses the audio unless the audio setting allows
     * background play.
     */
    private int intScreenLockStatus = 0;
    private int resumePosition = 0;
    private Handler youtubeHandler = new Handler();
    /**
     * Set on pause, end and destroy of the YouTube video to stop the per-second gamification tick
     * before its next run.
     */
    private boolean stopYoutubeGamificationHamdler = false;
    /**
     * Tracks the YouTube view's PLAYING state so pause requests are sent only while it is actually
     * playing.
     */
    private boolean isCustomYotubeVideoPlaying = false;
    // Awards gamification points for the current YouTube position once a second
    private Runnable youtubeGamificationRunnable = new Runnable() {
        @Override
        public void run() {
            // lastSeekPosition holds whole seconds, so 125 s becomes 125000 for
            // updateGamificationPoint, which works in milliseconds. The tick re-posts itself one
            // second later only while not stopped and while a position is known.
            if (!stopYoutubeGamificationHamdler && lastSeekPosition != -1) {
                updateGamificationPoint(lastSeekPosition * 1000);
                handler.postDelayed(this, 1000L);
            }
        }
    };
    // Receives the current playback position in seconds and updates the time label and seek bar
    private Handler curretnPositionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The position arrives as a Double and is truncated to whole seconds, for example 83.7
            // becomes 83, which then also becomes lastSeekPosition.
            double positionValue = (Double) message.obj;
            int position = (int) positionValue;
            lastSeekPosition = position;
            tv_currentDuration.setText(Utils.getHHMMFormat(position));
            if (rowItem.video_duration != null && !rowItem.video_duration.isEmpty()) {
                int durationSeconds = Utils.convertStringToSec(rowItem.video_duration);
                // A duration of 0 would divide by zero, so the seek bar is left untouched then;
                // otherwise progress is a whole percent, for example 83 s of 600 s gives 13.
                if (durationSeconds != 0) {
                    sb_progress.setProgress(position * 100 / durationSeconds);
                }
            }
        }
    };


    @Override
    public void sendComment() {
        // Refreshes the comment preview from the first page after the comment dialog or sheet
        // reports a new comment.
        allComments(0);
    }

    @Override
    public void updateCount(int itemType, String count, boolean isDeleted) {
        //0-like,1-favourites,2-comments count refetch,3-views
        switch (itemType) {
            case 0:
                updateLikeCount(count);
                break;
            case 1:
                updateFavCount(count);
                break;
            case 2:
                if (isDeleted) {
                    ic_comment.setTextColor(getResources().getColor(R.color.grey));
                    ic_comment_anim.setChecked(false);
                    rowItem.is_commented = false;
                    rowItem.comment_id = "";
                }
                rowItem.comments_count = count;
                updateCommentCount(count);
                break;
            case 3:
                // YouTube chapters show views on this fragment's own label and only when the
                // course setting is "1"; every other type passes the count to the child player,
                // which requires count to be a plain integer string or parseInt throws.
                if(rowItem.video_type.equals("Youtube")){
                       if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                           tv_viewsCount.setVisibility(View.VISIBLE);
                           tv_viewsCount.setText(localizationData.views+": "+count);
                        } else {
                           tv_viewsCount.setVisibility(View.GONE);
                        }
                }
                else {
                    videoImageFragment.updateViewsCount(Integer.parseInt(count));
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Leaving while the help overlay is still showing marks it as seen, so it will not appear
        // again on the next chapter.
        if(chapter_help.getVisibility()==View.VISIBLE){
            session.setChapterHelp(true);
        }
        Utils.isbackpressed = true;
        if (getActivity() != null) {
            // Portrait is forced before the activity handles back, so the previous screen is not
            // left in the landscape used for full-screen video.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSignout() {
        // Sign-out runs the same progress saving, video-watched reporting and player pausing that
        // onPause performs.
        onPause();
    }

    @Override
    public void sparkAnimationStarted(TextView labelPoint) {
        // The floating point label is animated only when gamification data has loaded and
        // gamification_enabled is exactly "Y".
        if (gamificationData != null) {
            if (gamificationData.data != null) {
                if (gamificationData.data.gamification_enabled != null && gamificationData.data.gamification_enabled.equals("Y")) {
                    pointAnimation(labelPoint);
                }
            }
        }
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds views and attaches listeners; nothing is loaded yet because onActivityCreated
        // runs initMain after this returns.
        rootView = inflater.inflate(R.layout.fragment_chapter_detail, container, false);
        root_layout = (CoordinatorLayout) rootView.findViewById(R.id.root_layout);
        chapter_help = (FrameLayout) rootView.findViewById(R.id.chapter_help);
        tv_attachment = (GmTextView) rootView.findViewById(R.id.tv_attachment);
        tv_download = (GmTextView) rootView.findViewById(R.id.tv_download);
        txt_share = (GmTextView) rootView.findViewById(R.id.txt_share);
        tv_menu = (GmTextView) rootView.findViewById(R.id.tv_menu);
        tv_more = (GmTextView) rootView.findViewById(R.id.tv_more);
        tv_help_screen = (GmTextView) rootView.findViewById(R.id.tv_help_screen);
        tv_tap = (GmTextView) rootView.findViewById(R.id.tv_tap);


        ll_main_like = (LinearLayout) rootView.findViewById(R.id.ll_main_like);
        ll_main_favorites = (LinearLayout) rootView.findViewById(R.id.ll_main_favorites);
        ll_main_comments = (LinearLayout) rootView.findViewById(R.id.ll_main_comments);
        // Resets the shared mute-hint flag so checkIsMuted may show the hint once for this screen.
        Utils.isMuteFirstTime = false;
        videoFrame = (FrameLayout) rootView.findViewById(R.id.videoFrame);
        hidelayout = (LinearLayout) rootView.findViewById(R.id.hideLayout);
        sub_base_layout = (LinearLayout) rootView.findViewById(R.id.sub_base_layout);
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        // The notes FAB stays hidden until showFabButton decides, after the help overlay is gone
        // and the orientation is known.
        floatingActionButton.setVisibility(View.GONE);
        llv_chapterbtns = (FlowLayout) rootView.findViewById(R.id.llv_chapterbtns);
        tv_cancel = (GmTextView) rootView.findViewById(R.id.tv_cancel);
        txt_heading = (GmTextView) rootView.findViewById(R.id.txt_heading);
        iv_quizMenu = (GmTextView) rootView.findViewById(R.id.iv_quizMenu);
        iv_quizMenu.setOnClickListener(this);
        wv_chapterdetail_description = (WebView) rootView.findViewById(R.id.wv_chapterdetail_description);
        txt_commentTitle = (GmTextView) rootView.findViewById(R.id.txt_commentTitle);
        txt_overAllComment = (GmTextView) rootView.findViewById(R.id.txt_overAllComment);
        txt_noComments = (GmTextView) rootView.findViewById(R.id.txt_noComments);
        txt_noComments.setOnClickListener(this);
        txt_relatedVideosTitle = (GmTextView) rootView.findViewById(R.id.txt_relatedVideosTitle);
        ic_helpmenu = (GmTextView) rootView.findViewById(R.id.ic_helpmenu);
        commentRecyclerView = (RecyclerView) rootView.findViewById(R.id.commentRecyclerView);
        videosRecyclerView = (RecyclerView) rootView.findViewById(R.id.videosRecyclerView);
        tv_reason_share = (TextView) rootView.findViewById(R.id.tv_reason_share);
        includeHelp = rootView.findViewById(R.id.include_help);
        ll_share_myworkout = (LinearLayout) rootView.findViewById(R.id.ll_share_myworkout);
        helpBottomView = includeHelp.findViewById(R.id.help_bottom_sheet);
        btn_ok = (GmTextView) rootView.findViewById(R.id.btn_ok);
        ivSelect_completedworkout = (GmTextView) rootView.findViewById(R.id.ivSelect_completedworkout);
        btn_ok.setBackgroundResource(R.drawable.rounded_button);
        btn_ok.setTextColor(getResources().getColor(R.color.white));
        // The rounded_button background must be a shape drawable for this cast; init later
        // recolors this same drawable with the theme button color.
        drawable = (GradientDrawable) btn_ok.getBackground();
        drawable.setColor(getResources().getColor(R.color.blue));
        btn_ok.setOnClickListener(this);

        ivSelect_completedworkout.setOnClickListener(this);

        setHasOptionsMenu(true);
        // Dismissing the help overlay restores the action bar on API levels above 20, lets the
        // device rotate again, records the overlay as seen and gives showFabButton a chance to
        // show the notes button.
        chapter_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                    getAppCompatActivity().getSupportActionBar().show();
                chapter_help.setVisibility(View.GONE);
                floatingActionButton.setVisibility(View.VISIBLE);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                session.setChapterHelp(true);
                showFabButton();
            }
        });

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onfabClick();
            }
        });
        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        txt_like = (GmTextView) rootView.findViewById(R.id.txt_like);
        txt_comments = (GmTextView) rootView.findViewById(R.id.txt_comments);
        txt_favorites = (GmTextView) rootView.findViewById(R.id.txt_favorites);
        ic_like = (GmTextView) rootView.findViewById(R.id.ic_like);
        ic_like_anim = (SparkButton) rootView.findViewById(R.id.ic_like_anim);
        ic_comment = (GmTextView) rootView.findViewById(R.id.ic_comment);
        ic_comment_anim = (SparkButton) rootView.findViewById(R.id.ic_comment_anim);
        ic_favourite = (GmTextView) rootView.findViewById(R.id.ic_favourite);
        ic_favourite_anim = (SparkButton) rootView.findViewById(R.id.ic_favourite_anim);
        // Registering the fragment on all three spark buttons routes their animation start and end
        // back to sparkAnimationStarted and sparkAnimationCompleted.
        ic_favourite_anim.setSpakrAnimationEndListsner(this);
        ic_like_anim.setSpakrAnimationEndListsner(this);
        ic_comment_anim.setSpakrAnimationEndListsner(this);


        ic_like.setOnClickListener(this);
        ic_comment.setOnClickListener(this);
        ic_favourite.setOnClickListener(this);
        ic_like_anim.setOnClickListener(this);
        ic_favourite_anim.setOnClickListener(this);
        ic_comment_anim.setOnClickListener(this);
        label_like_point = (TextView) rootView.findViewById(R.id.label_like_point);
        label_comment_point = (TextView) rootView.findViewById(R.id.label_point_comment);
        label_fav_point = (TextView) rootView.findViewById(R.id.label_fav_point);
        txt_comments.setOnClickListener(this);
        txt_like.setOnClickListener(this);
        txt_favorites.setOnClickListener(this);

        // The YouTube view, its transparent tap layer and its control frame stay hidden until
        // swapVideos is called with the YouTube player.
        customYoutubeView = (CustromYouTubeView) rootView.findViewById(R.id.customYoutubeView);
        customYoutubeView.setVisibility(View.GONE);
        rlv_tranparent = (RelativeLayout) rootView.findViewById(R.id.rlv_tranparent);
        rlv_tranparent.setVisibility(View.GONE);
        flv_youtubeIcons = (FrameLayout) rootView.findViewById(R.id.flv_youtubeIcons);
        flv_youtubeIcons.setVisibility(View.GONE);
        flv_youtubeIcons.setOnClickListener(this);
        iv_youtubePlay = (ImageView) rootView.findViewById(R.id.iv_youtubePlay);
        iv_youtubePre = (ImageView) rootView.findViewById(R.id.iv_youtubePre);
        iv_youtubeNext = (ImageView) rootView.findViewById(R.id.iv_youtubeNext);
        iv_youtubePlay.setOnClickListener(this);
        iv_youtubeNext.setOnClickListener(this);
        iv_youtubePre.setOnClickListener(this);
        iv_youtubePause = (ImageView) rootView.findViewById(R.id.iv_youtubePause);
        iv_youtubePause.setOnClickListener(this);
        tv_currentDuration = (TextView) rootView.findViewById(R.id.tv_currentDuration);
        tv_totalDuration = (TextView) rootView.findViewById(R.id.tv_totalDuration);
        tv_viewsCount = (TextView) rootView.findViewById(R.id.tv_viewsCount);
        sb_progress = (SeekBar) rootView.findViewById(R.id.sb_progress);
        pointsInfo = (GmTextView) rootView.findViewById(R.id.pointsInfo);
        // Auto-hides the YouTube controls; playCustomYoutubeVideo and the tap layer post it five
        // seconds ahead. The toolbar is hidden again only in portrait, and any exception, such as
        // one raised after the activity is gone, is only logged.
        youtubeRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    flv_youtubeIcons.setVisibility(View.GONE);
                    iv_youtubePre.setVisibility(View.GONE);
                    iv_youtubeNext.setVisibility(View.GONE);
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((ByjiBase) getActivity()).hideToolbar();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
        // consume all touches so the player view does not react to them directly
        customYoutubeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        muteHandler = new Handler();
        // Hides the mute hint that checkIsMuted shows.
        muteRunable = new Runnable() {
            @Override
            public void run() {

                imgMute.setVisibility(View.GONE);
            }
        };
        addSeekBarListener();              //for added seekbar listner
        pb_youtubeProgress = (ProgressBar) rootView.findViewById(R.id.pb_youtubeProgress);
        pb_youtubeProgress.setVisibility(View.GONE);
        imgMute = (ImageView) rootView.findViewById(R.id.imgMute);
        imgMute.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).setSignoutListner(this);
        ((ByjiBase) getActivity()).setRedeemClickListner(this);
        return rootView;

    }

    /**
     * Only drags by the user seek; progress is a percent of the chapter duration, so progress 25
     * of a 600 duration gives 150.0, which is sent to the player and also to
     * curretnPositionHandler so the label and lastSeekPosition follow at once.
     */
    private void addSeekBarListener() {

        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int videoDuration = Utils.convertStringToSec(rowItem.video_duration);
                    double currentMlillis = (progress / 100.0) * videoDuration;
                    customYoutubeView.seekToMillis(currentMlillis);
                    Message message = new Message();
                    message.obj = currentMlillis;
                    curretnPositionHandler.sendMessage(message);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        registerScreenOffRecivere();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Below API 20 the support action bar is hidden as soon as the view exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            getAppCompatActivity().getSupportActionBar().hide();

    }

    /**
     * Shows the mute icon for five seconds when the device is muted; the shared flag limits this
     * to once until the next chapter or screen resets it.
     */
    private void checkIsMuted() {
        boolean isMuted = Utils.isDeviceMuted(getActivity());
        if (isMuted && !Utils.isMuteFirstTime) {
            Log.e("mute method ", "called");
            Utils.isMuteFirstTime = true;
            imgMute.setVisibility(View.VISIBLE);
            muteHandler.postDelayed(muteRunable, 5000);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            audioServiceBound = savedInstanceState.getBoolean("ServiceState");
        }
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setElevation(0);
        ((ByjiBase) getActivity()).hideToolbar();
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        obj_videoDetails = new VideoDetails();
        linearVerticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearHorizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        ListSpacingItemDecoration listSpacingItemDecoration = new ListSpacingItemDecoration(10);

        videosRecyclerView.setHasFixedSize(true);
        videosRecyclerView.setLayoutManager(linearHorizontalLayoutManager);

        commentRecyclerView.setHasFixedSize(true);
        commentRecyclerView.setLayoutManager(linearVerticalLayoutManager);
        commentRecyclerView.addItemDecoration(listSpacingItemDecoration);
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Cleared before any request so DownloadProgressReceiver stays idle until the new details
        // have been parsed.
        isServiceCallingCompleted = false;
        if (InternetUtils.isConnected(getActivity())) {
            // The gamification response comes back through parseResponse under "gamificationData",
            // which stores it in the session and then calls enableGamification to show point
            // labels.
            WebService.getInstance(getActivity()).
                    doRequestwithGET(getActivity(), "gamificationData",
                            "https://api.service.example/v2.0/app/appuser/gamification/get",
                            Utils.getHeaderUser(getActivity()), this, false);
        }
        initMain();
        // On every sensor update the requested orientation follows the system auto-rotate setting:
        // 1 allows sensor rotation, any other value locks portrait.
        myOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        myOrientationEventListener.enable();
        // The screen may sleep until playback starts; onVideoPlay turns keep-screen-on back on.
        root_layout.setKeepScreenOn(false);
    }

    /*
     * Shows a chapter's video together with its details and comments.
     */

    /**
     * Pauses playback when the screen turns off; audio keeps playing and only
     * the lock status is noted.
     * Reacts only while the fragment tagged "chapterDetail" is visible. An mp3 chapter keeps
     * playing and records intScreenLockStatus = 1; any other media is paused.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while the fragment registered under the tag "chapterDetail" is visible;
            // the auto-play countdown is cancelled in every case before the media check.
            Fragment fragment = getFragmentManager().findFragmentByTag("chapterDetail");
            if (fragment != null && fragment.isVisible()) {
                dismissCounter();
                if (rowItem.video.endsWith(".mp3")) {
                    intScreenLockStatus = 1;
                } else {
                    pauseVideo();
                }
            }
        }
    }

    /**
     * Entry point for loading a chapter, used both for the first chapter and each later in-place
     * switch; it resets per-chapter flags, reads either the launch arguments or RelateVideoBundle,
     * and then runs init.
     */
    public void initMain() {
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        isClickOnUrl = false;
        // A stale paused position from the previous chapter must not be reported for the new one.
        Utils.pausedTime = 0;
        Bundle arguments;
        if (!isRelated) {
            arguments = getArguments();
        } else {
            arguments = RelateVideoBundle;
        }
        if (arguments != null) {
            if (arguments.containsKey("chapters")) {
                chapterDataArrayList = arguments.getParcelableArrayList("chapters");
            } else {
                // Without a "chapters" key the playlist is null, which turns off previous/next,
                // arrow icons and auto-play for this chapter.
                chapterDataArrayList = null;
            }
            if (arguments.containsKey("section_id")) {
                sectionId = arguments.getString("section_id");
            }
            if (arguments.containsKey("chapter_id")) {
                chapterId = arguments.getString("chapter_id");
            }
            if (arguments.containsKey("selectedChapter")) {
                rowItem = (ChapterData) arguments.getParcelable("selectedChapter");
                // Images count as watched as soon as they are opened
                if ((FileUtils.isFileGIFImage(rowItem.video) || FileUtils.isFileImage(rowItem.video))
                        && !session.getNotesRedirect()) {
                    // Images are reported with "1" as both total and watched, but not when
                    // returning from the notes screen, since the chapter was already counted when
                    // first opened.
                    obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");
                }
            }
            if (arguments.containsKey("courseIntro")) {
                isBackToCourse = arguments.getBoolean("courseIntro");
            }
            if (arguments.containsKey("course_id")) {
                course_id = arguments.getString("course_id");
            }
            if (arguments.containsKey("notification_id")) {
                Log.e("ChapterDetailFragment",
                        "onActivityCreated: Notificationid  = " + arguments.containsKey("notification_id"));
                // Opening from a notification reports that notification id for tracking.
                new NotificationDetails().notificationTracking(getActivity(), arguments.getString("notification_id"));
            }
        }
        try {
            // Exceptions from init, for example a malformed theme color, are logged and the screen
            // is left as far as init got.
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerScreenOffRecivere() {
        filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addCategory("ChapterDetails");
        mReceiver = new ScreenReceiver();
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Listens for the download service's percentage broadcasts; callers set
     * isUpdateReceiverRegistered before calling so a second registration is not made.
     */
    private void registerUpdatePercentageReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.videoappdownload_service.PERCENTAGE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(DownloadProgressReceiver, intentFilter);
    }

    private void unRegisterUpdatePercentageReceiver() {
        // Callers unregister only when isUpdateReceiverRegistered is true, because unregistering a
        // receiver that is not registered makes the platform throw.
        if (DownloadProgressReceiver != null) {
            getActivity().unregisterReceiver(DownloadProgressReceiver);
        }
    }

    /**
     * Returns at once until the help overlay has been seen. In portrait the notes button is shown
     * with its animation when the course's notes setting is "1" and it is hidden; in landscape it
     * is always hidden.
     */
    public void showFabButton() {
        if (!session.getChapterHelp()) {
            return;
        }

        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                    Utils.animationFAB(floatingActionButton);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.setVisibility(View.GONE);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Course and localization data come from JSON strings kept in the session. Theme colors are
     * applied, the first-run help overlay is prepared, and the chapter details are then fetched
     * online or replayed from the offline cache.
     */
    private void init() {
        // Reset the video type
        VideoTypeStatic = -1;
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        drawable.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        videoFrame.setBackgroundColor(getResources().getColor(R.color.black));
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        if (courseData == null)
            return;

        if (localizationData.attachments != null && !localizationData.attachments.isEmpty())
            tv_attachment.setText(localizationData.attachments);
        if (localizationData.download != null && !localizationData.download.isEmpty())
            tv_download.setText(localizationData.download);
        if (localizationData.share != null && !localizationData.share.isEmpty())
            txt_share.setText(localizationData.share);
        if (localizationData.menu != null && !localizationData.menu.isEmpty())
            tv_menu.setText(localizationData.menu);
        if (localizationData.more_options != null && !localizationData.more_options.isEmpty())
            tv_more.setText(localizationData.more_options);

        if (localizationData.help_screen != null && !localizationData.help_screen.isEmpty())
            tv_help_screen.setText(localizationData.help_screen);
        else
            tv_help_screen.setText(getResources().getString(R.string.help_screen));

        if (localizationData.tap_any_where_to_close != null && !localizationData.tap_any_where_to_close.isEmpty())
            tv_tap.setText(localizationData.tap_any_where_to_close);
        else
            tv_tap.setText(getResources().getString(R.string.tap_any_where));

        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.icon_background_color)));
        // The help overlay appears only before it has been seen and only when online; its menu
        // hint is placed with margins 20/10 when a like, favorite or comment bar will exist, and
        // 45/15 with the bottom part hidden otherwise.
        if (session.getChapterHelp()) {
            chapter_help.setVisibility(View.GONE);
        } else {
            if (InternetUtils.isConnected(getActivity())) {
                chapter_help.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.GONE);
                if (courseData.app_settings.likes.equalsIgnoreCase("1") || courseData.app_settings.favorites.equalsIgnoreCase("1") || courseData.app_settings.comments.equalsIgnoreCase("1")) {
                    helpBottomView.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams layoutParams_helpmenu = (ViewGroup.MarginLayoutParams) ic_helpmenu.getLayoutParams();
                    layoutParams_helpmenu.rightMargin = 20;
                    layoutParams_helpmenu.topMargin = 10;
                } else {
                    ViewGroup.MarginLayoutParams layoutParams_helpmenu = (ViewGroup.MarginLayoutParams) ic_helpmenu.getLayoutParams();
                    layoutParams_helpmenu.rightMargin = 45;
                    layoutParams_helpmenu.topMargin = 15;
                    helpBottomView.setVisibility(View.GONE);
                }
                // While the overlay shows, the screen is locked to portrait with the action bar
                // hidden; tapping the overlay undoes both.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getAppCompatActivity().getSupportActionBar().hide();
            }
        }
        ic_helpmenu.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        iv_quizMenu.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        sub_base_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.body_background_color));
        bottomSheetView.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_bg_color));
        txt_relatedVideosTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.title_text_color));
        txt_heading.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.title_text_color));
        txt_overAllComment.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.rating_text_color));
        txt_commentTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.title_text_color));
        sb_progress.getThumb().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
        sb_progress.getProgressDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
        pb_youtubeProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
        // The host activity is set up for this screen, with its FAB delegated here, scroll
        // behaviour removed, toolbar hidden and a white navigation icon, before the details
        // request starts.
        if (InternetUtils.isConnected(getActivity())) {
            ((ByjiBase) getActivity()).setFabClickListner(this);
            ((ByjiBase) getActivity()).removeScrollBehaviour();
            ((ByjiBase) getActivity()).hideToolbar();
            ((ByjiBase) getActivity()).setNavigationMenuIconWhite();
            fetchComments();
        } else {
            // Offline, the cached details response for this section and chapter is parsed under
            // the same tag as a live one, so offline reopening goes through exactly the same code
            // path; the offline snackbar is delayed one second.
            if (!session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackBarUtil.OfflineDataAvailable(root_layout);
                    }
                }, 1000);
                // Without a cached response the host activity's normal toolbar and scroll
                // behaviour are restored because no detail content will be shown.
                parseResponse("fetchCommentsDetails", session.getOfflineChapterVideoDetails(sectionId, chapterId));
            } else {
                snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
                ((ByjiBase) getActivity()).setDefaultFabAnchor(Gravity.NO_GRAVITY);
                ((ByjiBase) getActivity()).setScrollBehaviour();
                ((ByjiBase) getActivity()).setNavigationMenuIcon();
                ((ByjiBase) getActivity()).showToolbar();
            }
        }
        // Localized share texts fall back to bundled strings when blank after trimming.
        if (localizationData != null && localizationData.share_myworkout.trim().length() != 0)
            btn_ok.setText(localizationData.share_myworkout);
        else
            btn_ok.setText(getResources().getString(R.string.share_my_workout));

        if (localizationData != null && localizationData.share_myworkoutinfo.trim().length() != 0)
            tv_reason_share.setText(localizationData.share_myworkoutinfo);
        else
            tv_reason_share.setText(getResources().getString(R.string.i_have_completed));

        ivSelect_completedworkout.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
    }

    // -----------------------------------------------------------------------------------
    // Method: bottomViewsHidingVisible. Shows or hides the bottom layout views
    // (likes, favorites, comments) based on the course settings.
    // -----------------------------------------------------------------------------------
    private void bottomViewsHidingVisible() {
        if (courseData.app_settings.likes.equalsIgnoreCase("1")) {
            ll_main_like.setVisibility(View.VISIBLE);
        } else {
            ll_main_like.setVisibility(View.GONE);
        }
        if (courseData.app_settings.favorites.equalsIgnoreCase("1")) {
            ll_main_favorites.setVisibility(View.VISIBLE);
        } else {
            ll_main_favorites.setVisibility(View.GONE);
        }
        if (courseData.app_settings.comments.equalsIgnoreCase("1")) {
            ll_main_comments.setVisibility(View.VISIBLE);
        } else {
            ll_main_comments.setVisibility(View.GONE);
        }
        if (courseData.app_settings.likes.equalsIgnoreCase("0") && courseData.app_settings.favorites.equalsIgnoreCase("0") && courseData.app_settings.comments.equalsIgnoreCase("0")) {
            bottomSheetView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            sub_base_layout.setLayoutParams(params);
        } else {
            bottomSheetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the video details and comments of the chapter.
     */
    private void fetchComments() {
        String url = "https://api.app-host.example/v2.0/app/appuser/chapter_video_details/" + sectionId + "/" + chapterId + UserData.extraParamsForGet(getActivity());
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "fetchCommentsDetails", url, Utils.getHeaderUser(getActivity()), this, true);
    }

    @Override
    public void onSuccessResponse(String methodName, int statusCode, String response) {
        super.onSuccessResponse(methodName, statusCode, response);
        parseResponse(methodName, response);
    }

    @Override
    public void onErrorResponse(String methodName, int statusCode, String response) {
        super.onErrorResponse(methodName, statusCode, response);
    }

    /*
     * Class to handle Chapter Detail Page
     */


    private void parseResponse(String actionName, String response) {
        try {
            JSONObject rootObject = new JSONObject(response);
            JSONArray jsonArray;
            switch (actionName) {
                case "fetchCommentsDetails":
                    // The notes-return flag is cleared here, since a fresh details response means
                    // the screen is being shown normally again.
                    session.setNotesRedirect(false);
                    showFabButton();
                    ((ByjiBase) getActivity()).setFabClickListner(this);
                    ((ByjiBase) getActivity()).removeScrollBehaviour();

                    ((ByjiBase) getActivity()).hideToolbar();
                    ((ByjiBase) getActivity()).setNavigationMenuIconWhite();
                    // The raw response is cached before it is checked, so an offline reopen
                    // reproduces exactly what the server last answered.
                    session.setOfflineChapterVideoDetails(sectionId, chapterId, response);
                    if (rootObject.getBoolean("valid")) {
                        // The lists are cleared only on a valid answer; an invalid one leaves the
                        // previous chapter's comments and related items in place.
                        commentDataArrayList.clear();
                        relatedDataArrayList.clear();
                        if (rootObject.has("comments_overall_rating")) {
                            comments_overall_rating = rootObject.getString("comments_overall_rating");
                        }
                        if (rootObject.has("chapter_video_details")) {
                            // The server copy replaces the chapter from the arguments, so fields
                            // missing from chapter_video_details come back as the JSON parser's
                            // defaults.
                            rowItem = getGson().fromJson(rootObject.getJSONObject("chapter_video_details").toString(), ChapterData.class);
                        }
                        switch (rowItem.video_type) {
                            // Property and Page chapters are handled by other fragments: this one
                            // is removed and the matching fragment is shown with the same
                            // arguments, and the return skips setting isServiceCallingCompleted.
                            case "Property":
                                ((ByjiBase) getActivity()).removeFragment(this);
                                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PropertyChapterDetailFragment(), "propertychapterDetail", getInitArguments());
                                return;
                            case "Page":
                                ((ByjiBase) getActivity()).removeFragment(this);
                                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PageChapterDetailFragment(), "propertychapterDetail", getInitArguments());
                                return;

                            default:
                                if (rootObject.has("comments")) {
                                    jsonArray = rootObject.getJSONArray("comments");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        CommentData commentData = getGson().fromJson(jsonArray.get(i).toString(), CommentData.class);
                                        commentDataArrayList.add(commentData);
                                    }
                                }
                                if (rootObject.has("related_chapters")) {
                                    jsonArray = rootObject.getJSONArray("related_chapters");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ChapterData chapterData = getGson().fromJson(jsonArray.get(i).toString(), ChapterData.class);
                                        relatedDataArrayList.add(chapterData);
                                    }

                                }
                                if (InternetUtils.isConnected(getActivity())) {
                                    // Marks the chapter as no longer new on the server, only when
                                    // online and only for is_new 1.
                                    if (rowItem.is_new == 1)
                                        new UpdateIsNew().updateIsNewStatus(getActivity(), rowItem.chapter_video_id);

                                }
                                assignToView();
                                Log.e("Sample URL", rowItem.video);
                                // Set only after assignToView, so download broadcasts are ignored
                                // until the player and menu exist.
                                isServiceCallingCompleted = true;
                        }
                    } else {
                        // When the server sends force_logout, its value is stored globally and the
                        // access-denied flow handles the message. Every other failure shows a
                        // single-button alert with request code GO_TO_BACK. This same split repeats in
                        // each action below.
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }

                    break;
                case "commentAdd":
                    // The comment buttons were disabled when the dialog opened; they are enabled
                    // again whatever the outcome.
                    ic_comment.setEnabled(true);
                    ic_comment_anim.setEnabled(true);
                    if (rootObject.getBoolean("valid")) {
                        rowItem.is_commented = true;
                        if (rootObject.has("comment_id")) {
                            rowItem.comment_id = rootObject.getString("comment_id");
                            ic_comment.setText(getString(R.string.icon_comment_filled));
                            ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
                            // userCommentData was set by passValues from the dialog's bundle; it
                            // gets the server's comment id and is put first so it shows at the top
                            // until allComments replaces the list.
                            if (userCommentData != null) {
                                userCommentData.comment_id = rowItem.comment_id;
                                commentDataArrayList.add(0, userCommentData);
                            }
                        }
                        if (rootObject.has("comments_count")) {
                            rowItem.comments_count = rootObject.getString("comments_count");
                        }
                        allComments(0);
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    // Runs for invalid answers too, showing rowItem's previous count in that case.
                    updateCommentCount(rowItem.comments_count);
                    break;
                case "commentEdit":
                    ic_comment.setEnabled(true);
                    ic_comment_anim.setEnabled(true);

                    if (rootObject.getBoolean("valid")) {
                        // The comment whose id equals the user's own comment_id is swapped for the
                        // edited copy from the dialog; a missing match leaves the list unchanged.
                        for (int i = 0; i < commentDataArrayList.size(); i++) {
                            if (TextUtils.equals(rowItem.comment_id, commentDataArrayList.get(i).comment_id)) {
                                commentDataArrayList.set(i, userCommentData);
                                break;
                            }
                        }

                        if (rootObject.has("comments_count")) {
                            rowItem.comments_count = rootObject.getString("comments_count");
                        }
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, rootObject.getString("message"), ((ByjiBase) getActivity()).getRootLayout());
                        allComments(0);

                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }

                    }
                    updateCommentCount(rowItem.comments_count);
                    break;
                case "commentDelete":
                    if (rootObject.getBoolean("valid")) {
                        ic_comment.setTextColor(getResources().getColor(R.color.grey));
                        ic_comment_anim.setChecked(false);
                        // Removing a comment takes back the points the first COMMENT event's first
                        // value granted, for example 120 points minus 5 gives 115; only the first
                        // matching event is used.
                        int currentGamificationPoints = session.getGamificationPoint();

                        if(gamificationData!=null && gamificationData.data != null) {
                            for (GamificationData.Events event : gamificationData.data.events) {
                                if (event.event_code.equalsIgnoreCase("COMMENT")) {
                                    session.setGamificationPoints(currentGamificationPoints - event.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        // commentSelected is the index recorded when the delete was confirmed in
                        // deleteCommentAlert.
                        commentDataArrayList.remove(commentSelected);
                        adapterComment.notifyDataSetChanged();
                        rowItem.is_commented = false;
                        rowItem.comment_id = "";
                        if (rootObject.has("comments_count")) {
                            rowItem.comments_count = rootObject.getString("comments_count");
                        }
                        allComments(0);
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateCommentCount(rowItem.comments_count);
                    break;
                case "commentLL":
                    // The list is replaced only when the answer carries "comments"; an invalid
                    // answer without force_logout shows the empty-state text instead of an alert.
                    if (rootObject.getBoolean("valid")) {
                        if (rootObject.has("comments_overall_rating")) {
                            comments_overall_rating = rootObject.getString("comments_overall_rating");
                        }
                        if (rootObject.has("comments")) {
                            jsonArray = rootObject.getJSONArray("comments");
                            commentDataArrayList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CommentData commentData = getGson().fromJson(jsonArray.getJSONObject(i).toString(), CommentData.class);
                                commentDataArrayList.add(commentData);
                            }
                        }
                        assignValuesComment();
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            commentRecyclerView.setVisibility(View.GONE);
                            txt_noComments.setVisibility(View.VISIBLE);
                            txt_overAllComment.setText("");
                            txt_overAllComment.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "likeAdd":
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);
                    // The liked state changes only when the server returns a like_id, because that
                    // id is needed later to remove the like.
                    if (rootObject.getBoolean("valid")) {
                        if (rootObject.has("like_id")) {
                            rowItem.is_liked = true;
                            rowItem.like_id = rootObject.getString("like_id");
                            ic_like.setText(getString(R.string.icon_like_filled));
                            ic_like.setTextColor(getResources().getColor(R.color.like_active));

                        }
                        if (rootObject.has("likes_count")) {
                            rowItem.likes_count = rootObject.getString("likes_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateLikeCount(rowItem.likes_count);
                    break;
                case "likeUnlike":
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);


                    if (rootObject.getBoolean("valid")) {
                        rowItem.is_liked = false;
                        rowItem.like_id = "";
                        ic_like.setTextColor(getResources().getColor(R.color.grey));
                        ic_like_anim.setChecked(false);
                        // Mirrors playLikeAnimation, which added the first LIKE value's points
                        // when the like was made.
                        int currentGamificationPoints = session.getGamificationPoint();

                        if(gamificationData!=null && gamificationData.data != null) {
                            for (GamificationData.Events event : gamificationData.data.events) {
                                if (event.event_code.equalsIgnoreCase("LIKE")) {
                                    session.setGamificationPoints(currentGamificationPoints - event.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        if (rootObject.has("likes_count")) {
                            rowItem.likes_count = rootObject.getString("likes_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateLikeCount(rowItem.likes_count);
                    break;
                case "favoritesAdd":
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);

                    if (rootObject.getBoolean("valid")) {
                        if (rootObject.has("favorite_id")) {
                            // The favorite_id returned here is what clickedFavorites sends when
                            // removing the favorite.
                            rowItem.is_fav = true;
                            rowItem.favorite_id = rootObject.getString("favorite_id");
                            ic_favourite.setText(getString(R.string.icon_favorite_filled));
                            ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));

                        }
                        if (rootObject.has("favorites_count")) {
                            rowItem.fav_count = rootObject.getString("favorites_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateFavCount(rowItem.fav_count);
                    break;
                case "favoritesDelete":
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);

                    if (rootObject.getBoolean("valid")) {
                        rowItem.is_fav = false;
                        rowItem.favorite_id = "";
                        ic_favourite.setTextColor(getResources().getColor(R.color.grey));
                        ic_favourite_anim.setChecked(false);
                        // Takes back the points that playHeartAnimation added for the first
                        // FAVORITE value.
                        int currentGamificationPoints = session.getGamificationPoint();

                        if(gamificationData!=null && gamificationData.data != null) {
                            for (GamificationData.Events event : gamificationData.data.events) {
                                if (event.event_code.equalsIgnoreCase("FAVORITE")) {
                                    session.setGamificationPoints(currentGamificationPoints - event.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        if (rootObject.has("favorites_count")) {
                            rowItem.fav_count = rootObject.getString("favorites_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateFavCount(rowItem.fav_count);
                    break;
                case "vimeoApi":
                    // Pick the URL of the widest progressive stream
                    jsonArray = rootObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                    // Starting from the first entry's width and using >=, later entries win ties;
                    // widths 640, 1280, 960 pick 1280. An empty progressive array throws here and
                    // is caught by the outer handler.
                    int width = jsonArray.getJSONObject(0).getInt("width");
                    String vimeoVideo = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject InnerrootObject = jsonArray.getJSONObject(i);
                        if (jsonArray.getJSONObject(i).getInt("width") >= width) {
                            width = jsonArray.getJSONObject(i).getInt("width");
                            vimeoVideo = InnerrootObject.getString("url");
                        }
                    }
                    if (!vimeoVideo.equals("")) {
                        loadVideo(vimeoVideo);
                    }
                    break;
                case "reportAbuse":
                    if (rootObject.getBoolean("valid")) {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, rootObject.getString("message"), ((ByjiBase) getActivity()).getRootLayout());
                    } else {
                        if (rootObject.has("force_logout")) {
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;
                case "gamificationData":
                    try {
                        // Parsed in its own try so a malformed gamification block still reaches
                        // enableGamification, which then uses whatever the session held before.
                        // The local gamificationData shadows the field, so the field itself is set
                        // only by enableGamification.
                        JSONObject rootObj = new JSONObject(response);
                        if (rootObj.has("gamification")) {
                            Gson gson = new Gson();
                            GamificationData gamificationData = gson.fromJson(rootObj.getJSONObject("gamification").toString(), GamificationData.class);
                            Log.d("ChapterDetailFragment", gamificationData.data.gamification_enabled);
                            Session session = new Session(getActivity());
                            session.setGamificationData(gson.toJson(gamificationData));
                            session.setGamificationPoints(gamificationData.data.gamification_points);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    enableGamification();
                    break;
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Gamification failures are not reported as errors, so they never raise an alert on
            // this screen.
            if (!actionName.equals("gamificationData")) {
                session.setResponse(response + e.getMessage());
                onErrorResponse(actionName, 200, getString(R.string.unable_to_call_api));
            }
        }
    }

    /**
     * Same choice initMain makes, used when handing the screen over to a Page or Property
     * fragment.
     */
    private Bundle getInitArguments() {
        return isRelated ? RelateVideoBundle : getArguments();
    }


    /**
     * Switches on the exact count string: "0" hides the rating and disables opening the comment
     * list, "1" uses the singular word, and anything else, for example "3", shows "3" plus the
     * plural word without changing the enabled state. A null count makes the switch throw.
     */
    private void updateCommentCount(String comment) {
        switch (comment) {
            case "0":
                txt_overAllComment.setVisibility(View.INVISIBLE);
                if (localizationData.no_comments != null && !localizationData.no_comments.isEmpty()) {
                    txt_comments.setText(localizationData.no_comments);
                }
                txt_comments.setEnabled(false);
                break;
            case "1":
                overallCommentView();
                if (localizationData.comment != null && !localizationData.comment.isEmpty()) {
                    txt_comments.setText(comment + " " + localizationData.comment);
                }
                txt_comments.setEnabled(true);
                break;
            default:
                overallCommentView();
                if (localizationData.comments != null && !localizationData.comments.isEmpty()) {
                    txt_comments.setText(comment + " " + localizationData.comments);
                }
                break;
        }
    }

    // request the next page of five comments starting at the given offset
    private void allComments(int offset) {
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "commentLL", "https://api.courses.example/v2.0/app/appuser/comment_details/" + rowItem.chapter_video_id + UserData.extraParamsForGet(getActivity()) + "&offset=" + offset + "&limit=5", Utils.getHeaderUser(getActivity()), this, false);
    }

    //show download progress view with empty values
    private void showProgressWithEmptyValues() {
        if (downloadMenu != null) {
            downloadMenu.findItem(R.id.action_download).setVisible(true);
            downloadMenu.findItem(R.id.action_download).setIcon(null);
            downloadMenu.findItem(R.id.action_download).setActionView(LayoutInflater.from(getActivity()).inflate(R.layout.download_progress, null));
        }
    }

    /**
     * Fills the screen after a valid details response: user-specific counts and player first, then
     * the share-workout row, comment preview, related chapters, description, action buttons,
     * YouTube overlay listeners and finally the menu items.
     */
    private void assignToView() {
        // enable user perticular view
        userView();
        // show/hide complete course workout icon
        if (courseData.general_settings.enable_share_completing_post.equalsIgnoreCase("1")) {
            if (rowItem.post_sharable != null) {
                if (rowItem.post_sharable.equalsIgnoreCase("2")) {
                    if (courseData.general_settings.show_share_completing_post.equals("1")) {
                        ll_share_myworkout.setVisibility(View.VISIBLE);
                    } else {
                        ll_share_myworkout.setVisibility(View.GONE);
                    }
                } else if (rowItem.post_sharable.equalsIgnoreCase("0")) {
                    ll_share_myworkout.setVisibility(View.VISIBLE);
                } else {
                    ll_share_myworkout.setVisibility(View.GONE);
                }
            } else {
                ll_share_myworkout.setVisibility(View.GONE);
            }
        } else {
            ll_share_myworkout.setVisibility(View.GONE);
        }
        iv_quizMenu.setVisibility(View.VISIBLE);
        // add adapter and arraylist to recyclerview of comments
        adapterComment = new CommentAdapter(getActivity(), this, this, arrCommentTemp, commentRecyclerView, rowItem.is_commented, rowItem.comment_id,rowItem,true);
        // Replaces the adapter userView built with one over the same three-item preview list.
        commentRecyclerView.setAdapter(adapterComment);
        // add adapter and arraylist to recyclerview of videos
        if (!arrTemp.isEmpty()) {
            arrTemp.clear();
        }
        // Related chapters are copied without the current one, so with related ids A, B and the
        // current id, the list shows A and B and positions 0 and 1 refer to them.
        if (relatedDataArrayList != null) {
            for (int i = 0; i < relatedDataArrayList.size(); i++) {
                if (relatedDataArrayList.get(i) != null) {
                    if (!relatedDataArrayList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                        arrTemp.add(relatedDataArrayList.get(i));
                    }
                }
            }
        }
        adapterOtherVideo = new ChapterAdapter(getActivity(), this, arrTemp, videosRecyclerView, true,false,false,courseData.general_settings);
        adapterOtherVideo.changeLayout(2, videosRecyclerView);
        videosRecyclerView.setAdapter(adapterOtherVideo);
        // Redraws the related list once the new adapter is attached.
        adapterOtherVideo.notifyDataSetChanged();
        // Assign title heading
        txt_heading.setText(rowItem.title);
        // The description is processed only when the title is not empty.
        if (!TextUtils.equals(rowItem.title, "")) {
            String haha = rowItem.description;
            String theme_color_hex_for_description = "<font color=\"" + courseData.course.theme.screens.chapter_details.body_background_color + "\">.</font><br/>";
            // Each CRLF pair becomes a dot in the body background color followed by a line break,
            // so every source line keeps its own line after HTML parsing.
            if (haha.contains("\r\n")) {
                haha = haha.replace("\r\n", theme_color_hex_for_description);
            }
            Spannable spannableHaha = new SpannableString(Html.fromHtml(haha));
            Linkify.addLinks(spannableHaha, Linkify.WEB_URLS);

            URLSpan[] urls = spannableHaha.getSpans(0, spannableHaha.length(), URLSpan.class);

            // Each linkified URL span is swapped for an UnderlineSpannable that opens the in-app
            // browser with the URL as both page and header and the theme icon color.
            for (final URLSpan span : urls) {
                new ByjiLinkSpan(span.getURL(), getActivity(), courseData.course.theme.global_settings.icon_color);

                int start = spannableHaha.getSpanStart(span);
                int end = spannableHaha.getSpanEnd(span);

                UnderlineSpannable under = new UnderlineSpannable(true) {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                        intent.putExtra("url_to_load", span.getURL());
                        intent.putExtra("header", span.getURL());
                        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                        startActivity(intent);
                    }
                };
                spannableHaha.setSpan(under, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableHaha.removeSpan(span);
            }


            /**
             * load html code in webview for descriptions of chapter
             */

            if (rowItem.html_description != null) {
                // In the Dark theme the HTML is wrapped in a white-text span; in every other theme
                // it is loaded as given.
                if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
                    wv_chapterdetail_description.loadData("<span style='color :#ffffff;' >" + rowItem.html_description + "</span>", "text/html", "UTF-8");
                } else {
                    wv_chapterdetail_description.loadData(rowItem.html_description, "text/html", "UTF-8");
                }
                // Links inside the description open the in-app browser; returning true keeps the
                // WebView itself from navigating away from the description.
                wv_chapterdetail_description.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        wv_chapterdetail_description.setBackgroundColor(Color.TRANSPARENT);
                        Pattern p = Patterns.WEB_URL;
                        Matcher m = p.matcher(url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        Uri url = request.getUrl();
                        Intent intent = new Intent(getContext(), BrowserEvrimex.class);
                        intent.putExtra("url_to_load", url.toString());
                        intent.putExtra("header", url.toString());
                        startActivity(intent);
                        return true;
                    }
                });

            }

        }
        if (relatedDataArrayList != null) {
            // The related section is hidden entirely when the server sent no related chapters.
            if (relatedDataArrayList.size() == 0) {
                txt_relatedVideosTitle.setVisibility(View.GONE);
                videosRecyclerView.setVisibility(View.GONE);
            } else {
                videosRecyclerView.setVisibility(View.VISIBLE);
                txt_relatedVideosTitle.setVisibility(View.VISIBLE);
            }
        }
        // add action buttons
        if (rowItem.chapter_action_buttons != null && rowItem.chapter_action_buttons.size() != 0) {

            llv_chapterbtns.setVisibility(View.VISIBLE);
            llv_chapterbtns.removeAllViews();
            TextView[] views = new TextView[rowItem.chapter_action_buttons.size()];
            for (int i = 0; i < rowItem.chapter_action_buttons.size(); i++) {

                views[i] = new TextView(getActivity());

                views[i].setText(rowItem.chapter_action_buttons.get(i).button_text);//set button name
                views[i].setTextColor(getResources().getColor(R.color.white));
                views[i].setTextSize((int) (getResources().getDimension(R.dimen.text_medium_size) / getResources().getDisplayMetrics().density));
                views[i].setPadding(30, 15, 30, 15);

                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                params.bottomMargin = 20;
                views[i].setLayoutParams(params);
                views[i].setBackgroundResource(R.drawable.semi_rounded_button);
                ((GradientDrawable) views[i].getBackground()).setColor(Color.parseColor(rowItem.chapter_action_buttons.get(i).background_color));

                // Copied into a final so the click listener can look up its own button's
                // redirection URL.
                final int finalI = i;
                views[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marking isClickOnUrl stops a pending end message from auto-advancing
                        // while the user is in the browser.
                        isClickOnUrl=true;
                        setUpEveryThing();
                        pauseVideos();
                        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                        intent.putExtra("url_to_load", rowItem.chapter_action_buttons.get(finalI).redirection_url);
                        intent.putExtra("header", rowItem.chapter_action_buttons.get(finalI).redirection_url);
                        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                        startActivity(intent);
                    }
                });

                llv_chapterbtns.addView(views[i]);
            }
        } else {
            llv_chapterbtns.setVisibility(View.GONE);
        }
        // Scrolls back to the top so a newly loaded chapter starts at its title.
        rootView.findViewById(R.id.scrollView).scrollTo(0, 0);

        // Tapping the YouTube layer toggles its controls. The previous and next arrows appear only
        // with a playlist of two or more, the navigation setting "1" and Utils.isSequence 0; shown
        // controls hide themselves after five seconds.
        rlv_tranparent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(flv_youtubeIcons.getVisibility()==View.VISIBLE){
                    flv_youtubeIcons.setVisibility(View.GONE);
                    iv_youtubePre.setVisibility(View.GONE);
                    iv_youtubeNext.setVisibility(View.GONE);
                    youtubeHandler.removeCallbacks(youtubeRunnable);
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((ByjiBase) getActivity()).hideToolbar();
                    }
                }else{
                    flv_youtubeIcons.setVisibility(View.VISIBLE);
                    if (chapterDataArrayList!=null && chapterDataArrayList.size()>1) {
                        if (courseData.general_settings.is_next_previous_navigation_button != null && courseData.general_settings.is_next_previous_navigation_button.equals("1") && Utils.isSequence == 0 ) {
                            iv_youtubePre.setVisibility(View.VISIBLE);
                            iv_youtubeNext.setVisibility(View.VISIBLE);
                            boolean preIconIsVisible = getPreIconIsVisible();
                            boolean nextIconIsVisible = getNextIconIsVisible();
                            if (preIconIsVisible){
                                iv_youtubePre.setEnabled(true);
                                iv_youtubePre.setImageResource(R.drawable.ic_previous);
                            } else {
                                iv_youtubePre.setEnabled(false);
                                iv_youtubePre.setImageResource(R.drawable.ic_previous_gray);
                            }
                            if (nextIconIsVisible) {
                                iv_youtubeNext.setEnabled(true);
                                iv_youtubeNext.setImageResource(R.drawable.ic_skip);
                            } else {
                                iv_youtubeNext.setEnabled(false);
                                iv_youtubeNext.setImageResource(R.drawable.ic_skip_gray);
                            }
                            // When the current chapter has neither neighbor both arrows become
                            // invisible while still taking their space.
                            if (!preIconIsVisible && !nextIconIsVisible){
                                iv_youtubePre.setVisibility(View.INVISIBLE);
                                iv_youtubeNext.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            iv_youtubePre.setVisibility(View.INVISIBLE);
                            iv_youtubeNext.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((ByjiBase) getActivity()).showToolbar();
                    }
                    youtubeHandler.postDelayed(youtubeRunnable,5000);
                }
            }
        });


        // Tapping the control frame itself hides it at once and cancels the pending auto-hide.
        flv_youtubeIcons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flv_youtubeIcons.setVisibility(View.GONE);
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((ByjiBase) getActivity()).hideToolbar();
                }
                youtubeHandler.removeCallbacks(youtubeRunnable);
            }
        });
        // update the toolbar menu icons when online
        if (InternetUtils.isConnected(getActivity())) {
            showMenuIcons();
        }
    }

    @Override
    public boolean getPreIconIsVisible() {
        boolean show = true;
        if (chapterDataArrayList!=null && chapterDataArrayList.size()>1) {
            for (int i = 0; i < chapterDataArrayList.size(); i++) {
                if (rowItem.chapter_video_id.equals(chapterDataArrayList.get(i).chapter_video_id)) {
                    if (i != 0) {
                        show = true;
                    } else {
                        show = false;
                    }
                    break;
                }
            }
        }else{
           return false;
        }
        return show;
    }

    @Override
    public boolean getNextIconIsVisible() {
        boolean show = true;
        if (chapterDataArrayList!=null && chapterDataArrayList.size()>1) {
            for (int i = 0; i < chapterDataArrayList.size(); i++) {
                if (rowItem.chapter_video_id.equals(chapterDataArrayList.get(i).chapter_video_id)) {
                    if (i != chapterDataArrayList.size() - 1) {
                        show = true;
                    } else {
                        show = false;
                    }
                    break;
                }
            }
        } else {
            return false;
        }
        return show;
    }

    /**
     * The attachment item is hidden only for a count of exactly "0"; a null count leaves it
     * visible. Sharing needs the course setting "1" and a share_url. Download shows nothing when
     * the file is already stored, a spinner when the URL is queued, and the icon otherwise.
     */
    private void showMenuIcons() {
        if (rowItem != null) {

            /**
             * Here we hide or show attach menu
             */
            //Hide or show the attachment menu icon according to the attachment count
            if (rowItem.attachments_count != null && rowItem.attachments_count.equals("0")) {
                if (attachMenu != null && attachMenu.findItem(R.id.action_attach) != null) {
                    attachMenu.findItem(R.id.action_attach).setVisible(false);
                }
            } else {
                if (attachMenu != null && attachMenu.findItem(R.id.action_attach) != null) {
                    attachMenu.findItem(R.id.action_attach).setVisible(true);
                }
            }

            /**
             * Here we hide or show share menu
             */
            //Hide or show the share menu icon according to the share url and the general settings
            if (courseData.general_settings.is_share_feature_display.equals("1")) {
                // With no share_url the share item keeps the visibility it was inflated with.
                if (TextUtils.isEmpty(rowItem.share_url)) {
                    // can't share any pages
                } else {
                    if (shareMenu != null && shareMenu.findItem(R.id.action_share) != null) {
                        shareMenu.findItem(R.id.action_share).setVisible(true);
                    } else {
                        if (shareMenu != null && shareMenu.findItem(R.id.action_share) != null) {
                            shareMenu.findItem(R.id.action_share).setVisible(false);
                        }
                    }
                }
            } else {
                shareMenu.findItem(R.id.action_share).setVisible(false);
            }

            /**
             * Here we hide or show download menu
             */
            //Hide or show the download menu icon according to the download url
            if (rowItem.download_url != null && !rowItem.download_url.equals("")) {
                //download url is not null then it means we have to check whether the downloaded file is available or not.
                //Hide if downloaded otherwise show
                String offlineVideoFileName = rowItem.download_url.split("/")[rowItem.download_url.split("/").length - 1];
                String localFileAvailable = Utils.isFileExist(offlineVideoFileName, FileUtils.getRootFolderPath(getActivity()));
                if (localFileAvailable != null && !localFileAvailable.isEmpty()) {
                    hideDownloadToolBarIcon();
                } else {
                    //if the download is already in progress then show the empty progress icon
                    if (Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {
                        showProgressWithEmptyValues();
                    } else {
                        //show download icon
                        showDownloadIcon();
                    }
                }

            } else {
                //hide download menu
                if (downloadMenu != null && downloadMenu.findItem(R.id.action_download) != null) {
                    downloadMenu.findItem(R.id.action_download).setVisible(false);
                }
            }

            if (FileUtils.isFileImage(rowItem.video) && !TextUtils.equals(rowItem.video_type, "ImageSlider")) {
                // Image chapters outside a slider are relabeled "Download", which makes
                // onActivityResult forward results to the child player.
                rowItem.video_type = "Download";
            }
        }
    }

    /**
     * Applies the like, favorite and comment counts and states; a feature switched off in the
     * course settings is greyed and disabled. Then it sets the bottom bar, registers for download
     * progress when needed and finally creates the player: an image slider or the child
     * VideoImageFragment.
     */
    private void userView() {

        if (courseData.course.theme.global_settings.warning_text_color != null && !courseData.course.theme.global_settings.warning_text_color.isEmpty())
            txt_noComments.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));

        if(localizationData.comments != null && !localizationData.comments.isEmpty())
            txt_commentTitle.setText(localizationData.comments);
        if(localizationData.first_to_comment != null && !localizationData.first_to_comment.isEmpty())
            txt_noComments.setText(localizationData.first_to_comment);
        if(localizationData.related_chapters != null && !localizationData.related_chapters.isEmpty())
            txt_relatedVideosTitle.setText(localizationData.related_chapters);
        updateFavCount(rowItem.fav_count);
        if (courseData.app_settings.favorites.equals("1")){
            if (rowItem.is_fav){
                ic_favourite_anim.setChecked(true);
                ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));
            }else {
                ic_favourite_anim.setChecked(false);
                ic_favourite.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.fav_count, "0")) {
                txt_favorites.setEnabled(false);
            }else {
                txt_favorites.setEnabled(true);
            }
            txt_favorites.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));
        }else {
            txt_favorites.setTextColor(getResources().getColor(R.color.grey));
            ic_favourite.setEnabled(false);
            ic_favourite_anim.setEnabled(false);
            txt_favorites.setEnabled(false);
        }
        updateLikeCount(rowItem.likes_count);
        if (courseData.app_settings.likes.equals("1")){
            if(rowItem.is_liked){
                ic_like_anim.setChecked(true);
                ic_like.setTextColor(getResources().getColor(R.color.like_active));
            }else {
                ic_like_anim.setChecked(false);
                ic_like.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.likes_count, "0")) {
                txt_like.setEnabled(false);
            }else {
                txt_like.setEnabled(true);
            }
            txt_like.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));
        }else {
            txt_like.setTextColor(getResources().getColor(R.color.grey));
            ic_like.setEnabled(false);
            ic_like_anim.setEnabled(false);
            txt_like.setEnabled(false);
        }
        updateCommentCount(rowItem.comments_count);
        if (courseData.app_settings.comments.equals("1")){
            rootView.findViewById(R.id.llv_commentSection).setVisibility(View.VISIBLE);
            commentRecyclerView.setVisibility(View.VISIBLE);
            txt_noComments.setVisibility(View.VISIBLE);
            txt_commentTitle.setVisibility(View.VISIBLE);
            if (rowItem.is_commented){
                ic_comment_anim.setChecked(true);
                ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
            }else{
                ic_comment_anim.setChecked(false);
                ic_comment.setTextColor(getResources().getColor(R.color.grey));
            }
            if (TextUtils.equals(rowItem.comments_count, "0")) {
                txt_comments.setEnabled(false);
            }else {
                txt_comments.setEnabled(true);
            }
            assignValuesComment();
            // A comment count of "0" or "0.0" hides the overall rating; any other count shows the
            // stored rating text.
            if (rowItem.comments_count.equals("0") || rowItem.comments_count.equals("0.0")){
                txt_overAllComment.setText("");
                txt_overAllComment.setVisibility(View.GONE);
            }else {
                overallCommentView();
                txt_overAllComment.setText(comments_overall_rating);
            }
            txt_comments.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_details.likes_favs_cmnts_text_color));
        }
        else{
            rootView.findViewById(R.id.llv_commentSection).setVisibility(View.GONE);
            txt_comments.setTextColor(getResources().getColor(R.color.grey));
            ic_comment.setEnabled(false);
            ic_comment_anim.setEnabled(false);
            txt_comments.setEnabled(false);
            commentRecyclerView.setVisibility(View.GONE);
            txt_overAllComment.setVisibility(View.GONE);
            txt_noComments.setVisibility(View.GONE);
            txt_commentTitle.setVisibility(View.GONE);
        }
        showUserViews();
        // Progress broadcasts are only needed while the file is not yet on disk, so the receiver
        // is registered only then, and at most once thanks to the flag.
        if (rowItem != null && rowItem.download_url != null && !rowItem.download_url.equals("") && !isUpdateReceiverRegistered) {
            String download_url = rowItem.download_url;
            String localPathForCheckrowitem = Utils.isFileExist(download_url.split("/")[download_url.split("/").length - 1], FileUtils.getRootFolderPath(getActivity()));
            if (TextUtils.isEmpty(localPathForCheckrowitem)) {
                isUpdateReceiverRegistered = true;
                registerUpdatePercentageReceiver();
            } else {
                isUpdateReceiverRegistered = false;
            }
        }
        checkDownloadUrlForRegisterUpdateReceiver();
        // Slider chapters collect their image URLs, possibly none, and skip the child player.
        if(TextUtils.equals(rowItem.video_type, "ImageSlider")){
            List<String> sliderImageList = new ArrayList<>();
            if(rowItem.slider_images != null && rowItem.slider_images.size() != 0){
                for (int i = 0; i < rowItem.slider_images.size(); i++) {
                    sliderImageList.add(rowItem.slider_images.get(i).image);
                }
            }
            swapVideos(PLAYER.ImageSlider, sliderImageList);
        } else {
            showImageView();
        }
    }

    /**
     * Registers for download progress when the chapter's file is not stored yet, using
     * download_url or, when that is empty, a video URL ending in ".pdf"; the flag keeps repeated
     * calls from onResume from registering twice.
     */
    private void checkDownloadUrlForRegisterUpdateReceiver() {
        if (rowItem != null && rowItem.download_url != null && !rowItem.download_url.equals("")) {
            if (!isUpdateReceiverRegistered) {
                String download_url = rowItem.download_url;
                String localPathForCheckrowitem = Utils.isFileExist(download_url.split("/")[download_url.split("/").length - 1], FileUtils.getRootFolderPath(getActivity()));
                if (TextUtils.isEmpty(localPathForCheckrowitem)) {
                    isUpdateReceiverRegistered = true;
                    registerUpdatePercentageReceiver();
                } else {
                    isUpdateReceiverRegistered = false;
                }
            }
        } else if (rowItem != null && rowItem.video != null && !rowItem.video.equals("") && rowItem.video.endsWith(".pdf")) {
            if (!isUpdateReceiverRegistered) {
                String download_url = rowItem.video;
                String localPathForCheckrowitem = Utils.isFileExist(download_url.split("/")[download_url.split("/").length - 1], FileUtils.getRootFolderPath(getActivity()));
                if (TextUtils.isEmpty(localPathForCheckrowitem)) {
                    isUpdateReceiverRegistered = true;
                    registerUpdatePercentageReceiver();
                } else {
                    isUpdateReceiverRegistered = false;
                }
            }
        }
    }

    /**
     * With all three features exactly "0" the bar disappears and the scroll view takes weight 100
     * with 20 px margins; otherwise each item's visibility is set individually.
     */
    private void showUserViews() {
        if (courseData.app_settings.comments.equals("0") && courseData.app_settings.favorites.equals("0") && courseData.app_settings.likes.equals("0")){
            bottomSheetView.setVisibility(View.GONE);
            NestedScrollView nestedScrollView = rootView.findViewById(R.id.scrollView);
            LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) nestedScrollView.getLayoutParams();
            scrollViewParams.weight = 100.0f;
            scrollViewParams.setMargins(20,20,20,20);
            nestedScrollView.setLayoutParams(scrollViewParams);
            sub_base_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }else {
            bottomViewsHidingVisible();
        }
    }

    /**
     * Padding 5 undoes the zero padding clickedLike sets while showing the updating text. "0"
     * shows the no-likes text and disables the list, "1" gives for example "1 Like", and other
     * counts keep the enabled state unchanged.
     */
    private void updateLikeCount(String likes) {
        txt_like.setPadding(5,5,5,5);
        switch (likes){
            case "0":
                if(localizationData.no_likes != null && !localizationData.no_likes.isEmpty())
                    txt_like.setText(localizationData.no_likes);
                txt_like.setEnabled(false);
                break;
            case "1":
                if(localizationData.like != null && !localizationData.like.isEmpty())
                    txt_like.setText(likes + " " + localizationData.like );
                txt_like.setEnabled(true);
                break;
            default:
                if(localizationData.likes != null && !localizationData.likes.isEmpty())
                    txt_like.setText(likes + " " + localizationData.likes );
                break;
        }
    }

    /**
     * Same rules as updateLikeCount for favorites, restoring the padding clickedFavorites removes.
     */
    private void updateFavCount(String favs) {
        txt_favorites.setPadding(5,5,5,5);
        switch (favs){
            case "0":
                if(localizationData.no_favs != null && !localizationData.no_favs.isEmpty())
                    txt_favorites.setText(localizationData.no_favs);
                txt_favorites.setEnabled(false);
                break;
            case "1":
                if(localizationData.favorite != null && !localizationData.favorite.isEmpty())
                    txt_favorites.setText(favs + " " + localizationData.favorite );
                txt_favorites.setEnabled(true);
                break;
            default:
                if(localizationData.favorites != null && !localizationData.favorites.isEmpty())
                    txt_favorites.setText(favs + " "+ localizationData.favorites);
                break;
        }
    }

    /**
     * Shows the list only when comments exist and the count is not "0", then rebuilds the preview
     * with a new adapter. The copy loop leaves comment_row_item and userCommentData pointing at
     * the last comment copied.
     */
    private void assignValuesComment() {
        rootView.findViewById(R.id.llv_commentSection).setBackgroundColor(Color.parseColor(
                courseData.course.theme.screens.favs_comments_likes.alternative_row_background_color));
        try {

            if (commentDataArrayList.size() > 0) {

                if (!TextUtils.equals(rowItem.comments_count, "0")) {
                    commentRecyclerView.setVisibility(View.VISIBLE);
                    txt_noComments.setVisibility(View.GONE);
                    txt_overAllComment.setText(comments_overall_rating);
                } else {
                    commentRecyclerView.setVisibility(View.GONE);
                    txt_noComments.setVisibility(View.VISIBLE);
                    txt_overAllComment.setText("");
                }
                overallCommentView();
            } else {
                commentRecyclerView.setVisibility(View.GONE);
                txt_noComments.setVisibility(View.VISIBLE);
                txt_overAllComment.setText("");
                txt_overAllComment.setVisibility(View.GONE);
            }

            if (adapterComment != null) {
                adapterComment.clear();
            }

            if (arrCommentTemp != null) {
                arrCommentTemp.clear();
            }
            // Only the first three comments are shown in the preview
            for (int i = 0; i < commentDataArrayList.size(); i++) {
                comment_row_item  = new CommentData();
                comment_row_item = commentDataArrayList.get(i);

                userCommentData = comment_row_item;
                arrCommentTemp.add(comment_row_item);
                // Stopping at index 2 keeps indices 0, 1 and 2.
                if (i == 2) {
                    break;
                }

            }
            adapterComment = new CommentAdapter(getActivity(), ChapterDetailFragment.this, ChapterDetailFragment.this, arrCommentTemp, commentRecyclerView, rowItem.is_commented, rowItem.comment_id, rowItem, true);
            commentRecyclerView.setAdapter(adapterComment);
            adapterComment.notifyDataSetChanged();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * With ratings "1" the rating is made visible unless it is "0" or "0.0", in which case its
     * visibility is left as it was; with ratings off it is cleared and hidden.
     */
    private void overallCommentView() {
        if (courseData.app_settings.ratings.equals("1")) {
            if (!comments_overall_rating.equals("0") && !comments_overall_rating.equals("0.0"))
            {
                txt_overAllComment.setVisibility(View.VISIBLE);
            }
        }else {
            txt_overAllComment.setText("");
            txt_overAllComment.setVisibility(View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            setHasOptionsMenu(true);
            if (session.getChapterHelp()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                runnable = new Runnable() {
                    public void run() {
                        ChapterDetailFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                };
                handler.postDelayed(runnable, 250);
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(rowItem != null){
                        if(rowItem.video.endsWith(".mp3")) {
                            if(intScreenLockStatus ==1) {
                                intScreenLockStatus = 0;
                                if (!session.getAudioSetting())
                                videoImageFragment.pauseVideo();
                            }
                        }
                    }
                }
            }, 100);
            checkDownloadUrlForRegisterUpdateReceiver();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        session.setNotesRedirect(false);
    }

    /**
     * Closes the report and chapter menu dialogs if they are open, used before landscape and on
     * destroy.
     */
    public void dissmissQuizmenuAlerts(){
        if(sendReport != null && sendReport.isShowing())
            sendReport.dismiss();
        if(quizAlert != null && quizAlert.isShowing())
            quizAlert.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if(menu != null)
                menu.findItem( R.id.action_menu ).setVisible( false );

            Utils.hideKeyBoard(getActivity());

            Utils.hideFullScreenImage();

            if (likeBottomSheet != null && likeBottomSheet.isVisible()){
                likeBottomSheet.dismiss();
            }
            if (commentsBottomSheet != null && commentsBottomSheet.isVisible()){
                commentsBottomSheet.dismiss();
            }

            if (favoritesBottomSheet != null && favoritesBottomSheet.isVisible()){
                favoritesBottomSheet.dismiss();
            }
            dissmissQuizmenuAlerts();
            bottomSheetView.setVisibility(View.GONE);
            hidelayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            params.weight = 100.0f;
            videoFrame.setLayoutParams(params);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sub_base_layout.getLayoutParams();
            layoutParams.weight = 100.0f;
            sub_base_layout.setLayoutParams(layoutParams);

            ((ByjiBase)getActivity()).getBaseToolbar().setVisibility(View.GONE);
            if(courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.setVisibility(View.GONE);
                }
            }
            else
                floatingActionButton.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if(menu != null)
                menu.findItem( R.id.action_menu ).setVisible( true );

            hidelayout.setVisibility(View.VISIBLE);
            if(courseData.app_settings.likes.equalsIgnoreCase("0") && courseData.app_settings.favorites.equalsIgnoreCase("0") && courseData.app_settings.comments.equalsIgnoreCase("0")) {
                bottomSheetView.setVisibility(View.GONE);
                sub_base_layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            else
                bottomSheetView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            params.weight = 35.0f;
            videoFrame.setLayoutParams(params);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sub_base_layout.getLayoutParams();
            layoutParams.weight = 91.0f;
            sub_base_layout.setLayoutParams(layoutParams);

            if(Build.VERSION.SDK_INT < 20)
                (getAppCompatActivity()).getSupportActionBar().hide();

            if(courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            }
            else
                floatingActionButton.setVisibility(View.GONE);
        }

        if(adapterOtherVideo != null)
            adapterOtherVideo.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_ok:
                OnShareClicked();
                break;
            case R.id.ivSelect_completedworkout:
                // Toggles the completed-workout check and slides the share button in or out to
                // match.
                if (!isWorkOutCompletedSelected) {
                    ivSelect_completedworkout.setText(R.string.icon_right_filled);
                    ivSelect_completedworkout.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                    isWorkOutCompletedSelected = true;
                    expand();
                } else {
                    ivSelect_completedworkout.setText(R.string.icon_unselected);
                    ivSelect_completedworkout.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
                    isWorkOutCompletedSelected = false;
                    collapse();
                }
                break;

            case R.id.iv_quizMenu:
                // Playback is paused before the chapter menu opens; offline, the snackbar action
                // retries once a connection exists.
                setUpEveryThing();
                pauseVideos();
                if (InternetUtils.isConnected(getActivity())) {
                    showQuizAlert();
                } else
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(getActivity()))
                                showQuizAlert();
                        }
                    });
                break;

            case R.id.ic_favourite:
                // The plain and spark versions of each icon share one action; label_current_anim
                // records which point label should float.
                label_current_anim = label_fav_point;
                favChapter();

                break;

            case R.id.ic_favourite_anim:
                label_current_anim = label_fav_point;
                favChapter();
                break;
            case R.id.ic_like:
                label_current_anim = label_like_point;
                likeChapter();

                break;

            case R.id.ic_like_anim:
                label_current_anim = label_like_point;
                likeChapter();
                break;
            case R.id.ic_comment:
                label_current_anim = label_comment_point;
                commentChapter();
                break;
            case R.id.ic_comment_anim:
                label_current_anim = label_comment_point;
                commentChapter();
                break;


            case R.id.txt_comments:
                /**
                 * User clicked on view all comments button
                 */
                if(!TextUtils.equals(rowItem.comments_count,"0")) {
                    txt_comments.setEnabled(false);
                    setUpEveryThing();
                    pauseVideos();
                    mixpanel.track(getActivity(), "Detail-All-Comments", false);

                    final Bundle bundleAllComments = new Bundle();
                    bundleAllComments.putParcelable("chapterData", rowItem);

                    if (rowItem.is_commented) {
                        bundleAllComments.putBoolean("is_commented", true);
                        bundleAllComments.putString("comment_id", rowItem.comment_id);
                    }
                    if (InternetUtils.isConnected(getActivity())) {
                        // The sheet receives the chapter and, if the user has commented, that
                        // comment's id; offline, the snackbar action opens it later.
                        commentsBottomSheet = new CommentsBottomSheet(getActivity(),
                                bundleAllComments, session, this);
                        commentsBottomSheet.show(getActivity().getSupportFragmentManager(),
                                commentsBottomSheet.getTag());
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    commentsBottomSheet = new CommentsBottomSheet(getActivity(),
                                            bundleAllComments, session, ChapterDetailFragment.this);
                                    commentsBottomSheet.show(getActivity().getSupportFragmentManager(),
                                            commentsBottomSheet.getTag());
                                }
                            }
                        });
                    // To prevent multiple clicks simultaneously for view all comments
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_comments.setEnabled(true);
                        }
                    }, 100);
                }
                break;
            case R.id.txt_favorites:

                // Opens the favorites sheet for this chapter id; same 100 ms double-tap guard as
                // the comments list.
                if(!TextUtils.equals(rowItem.fav_count,"0")) {
                    txt_favorites.setEnabled(false);
                    setUpEveryThing();
                    pauseVideos();

                    final Bundle bundleAllFav = new Bundle();
                    bundleAllFav.putString("chapter_id", rowItem.chapter_video_id);
                    if (InternetUtils.isConnected(getActivity())) {
                        favoritesBottomSheet = new FavoritesBottomSheet(getActivity(),
                                bundleAllFav, session, this);
                        favoritesBottomSheet.show(getActivity().getSupportFragmentManager(),
                                favoritesBottomSheet.getTag());
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    favoritesBottomSheet = new FavoritesBottomSheet(getActivity(),
                                            bundleAllFav, session, ChapterDetailFragment.this);
                                    favoritesBottomSheet.show(getActivity().getSupportFragmentManager(),
                                            favoritesBottomSheet.getTag());
                                }
                            }
                        });
                    // To prevent multiple clicks simultaneously for view all favourites
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_favorites.setEnabled(true);
                        }
                    }, 100);
                }
                break;

            case R.id.txt_like:
                    /*
                     * User clicked on view all likes button
					 */
                if(!TextUtils.equals(rowItem.likes_count,"0")) {
                    txt_like.setEnabled(false);
                    setUpEveryThing();
                    pauseVideos();

                    final Bundle bundleAllLikes = new Bundle();
                    bundleAllLikes.putString("chapter_id", rowItem.chapter_video_id);
                    if (InternetUtils.isConnected(getActivity())) {
                        likeBottomSheet = new LikesBottomSheet(getActivity(),
                                bundleAllLikes, session, this);
                        likeBottomSheet.show(getActivity().getSupportFragmentManager(),
                                likeBottomSheet.getTag());
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    likeBottomSheet = new LikesBottomSheet(getActivity(),
                                            bundleAllLikes, session, ChapterDetailFragment.this);
                                    likeBottomSheet.show(getActivity().getSupportFragmentManager(),
                                            likeBottomSheet.getTag());
                                }
                            }
                        });
                    // To prevent multiple clicks simultaneously for view more likes
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_like.setEnabled(true);
                        }
                    }, 100);
                }
                break;

            case R.id.txt_noComments:

                label_current_anim = label_comment_point;
                txt_noComments.setEnabled(false);
                // With comments enabled, tapping the empty-state text opens the add-comment dialog
                // after pausing playback.
                if (courseData.app_settings.comments.equals("1")) {
                    setUpEveryThing();
                    pauseVideos();

                    byjiLog.Info("ChapterDetailFragment", "Clicked on 'No Comments' text");
                    if (InternetUtils.isConnected(getActivity()))
                        clickedComment();
                    else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity()))
                                    clickedComment();
                            }
                        });
                    // To prevent multiple clicks simultaneously for no Comment
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            txt_noComments.setEnabled(true);
                        }
                    }, 100);
                }
                break;
            case R.id.iv_youtubePlay:
                playCustomYoutubeVideo();
                break;
            case R.id.iv_youtubePause:
                pauseCustomYoutubeView();
                break;
            case R.id.iv_youtubePre:
                // The YouTube view is hidden before moving to the neighboring chapter so it does
                // not stay visible during the switch.
                customYoutubeView.setVisibility(View.GONE);
                onPreviousChapterClicked();
                break;
            case R.id.iv_youtubeNext:
                customYoutubeView.setVisibility(View.GONE);
                onNextChapterClicked();
                break;

        }

    }

    /**
     * Shows the pause icon, starts the YouTube view and schedules the controls to hide after five
     * seconds.
     */
    private void playCustomYoutubeVideo() {
        iv_youtubePlay.setVisibility(View.GONE);
        iv_youtubePause.setVisibility(View.VISIBLE);
        customYoutubeView.play();
        youtubeHandler.postDelayed(youtubeRunnable, 5000);
    }

    private void pauseCustomYoutubeView() {
        iv_youtubePlay.setVisibility(View.VISIBLE);
        iv_youtubePause.setVisibility(View.GONE);
        customYoutubeView.pause();
    }

    /**
     * Sends the toggle request; the heart animation, which also adds points locally, plays only
     * when adding a favorite. The offline retry sends the request without the animation.
     */
    private void favChapter() {

        byjiLog.Info("ChapterDetailFragment", "Clicked on 'favourites' Button");
        if (InternetUtils.isConnected(getActivity())) {
            clickedFavorites();
            if (!rowItem.is_fav)
                playHeartAnimation();
        } else
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        clickedFavorites();
                }
            });
    }

    /**
     * Same flow as favChapter for likes.
     */
    private void likeChapter() {
        byjiLog.Info("ChapterDetailFragment", "Clicked on 'like' Button");

        if (InternetUtils.isConnected(getActivity())) {
            clickedLike();
            if (!rowItem.is_liked)
                playLikeAnimation();
        } else
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        clickedLike();
                }
            });
    }

    /**
     * Playback pauses only when a new comment is about to be written; clickedComment itself does
     * nothing once the user has commented.
     */
    private void commentChapter() {
        if (courseData.app_settings.comments.equals("1")) {
            if (!rowItem.is_commented) {
                setUpEveryThing();
                pauseVideos();
            }

            byjiLog.Info("ChapterDetailFragment", "Clicked on 'comment' Button");
            if (InternetUtils.isConnected(getActivity())) {
                clickedComment();
            } else
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity()))
                            clickedComment();
                    }
                });

        }
    }

    //This Is Quiz Alert Popup
    private void showQuizAlert() {
        try {
            if (quizAlert != null) {
                if (quizAlert.isShowing())
                    quizAlert.dismiss();
            }
            quizAlert = new Dialog(getActivity());
            quizAlert.requestWindowFeature(quizAlert.getWindow().FEATURE_NO_TITLE);
            quizAlert.setContentView(R.layout.quiz_alert);
            quizAlert.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            quizAlert.getWindow().setGravity(Gravity.BOTTOM);
            quizAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            quizAlert.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            quizAlert.setCancelable(true);
            RelativeLayout quizLayout = (RelativeLayout) quizAlert.findViewById(R.id.quiz_layout),
                    shareLayout = (RelativeLayout) quizAlert.findViewById(R.id.share_layout);
            LinearLayout quizRowLayout = (LinearLayout) quizAlert.findViewById(R.id.rrl_quiz);

            RelativeLayout closeLayout = (RelativeLayout) quizAlert.findViewById(R.id.close_layout);

            final TextView shareText = (TextView) quizAlert.findViewById(R.id.tv_share), quizText = (TextView) quizAlert.findViewById(R.id.tv_quiz);
            final TextView close = (TextView) quizAlert.findViewById(R.id.tv_close);

            final GmTextView quizSelect = (GmTextView) quizAlert.findViewById(R.id.ivQuiz), closeSelect = (GmTextView) quizAlert.findViewById(R.id.ivClose), share = (GmTextView) quizAlert.findViewById(R.id.ivShare);
            quizText.setText(localizationData.quiz);
            shareText.setText(localizationData.report);

            quizRowLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));
            quizText.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            shareText.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            close.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            quizSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            share.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            closeSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
            if (localizationData.close != null && !localizationData.close.isEmpty())
                close.setText(localizationData.close);
            else
                close.setText(getResources().getString(R.string.close));

            /**
             * after_quiz_id detection: after_quiz_id when "0" means no quiz for this chapter
             */
            if (rowItem.after_quiz_id != null) {
                if (rowItem.after_quiz_id.equals("0"))
                    quizLayout.setVisibility(View.GONE);
                else
                    quizLayout.setVisibility(View.VISIBLE);
            } else
                quizLayout.setVisibility(View.GONE);
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizAlert.dismiss();
                }
            });
            quizAlert.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizAlert.dismiss();
                }
            });
            quizLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quizAlert.dismiss();
                    if (InternetUtils.isConnected(getActivity())) {
                        if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0"))
                            callQuizActivity();
                    } else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0"))
                                        callQuizActivity();
                                }
                            }
                        });

                }
            });

            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    quizAlert.dismiss();
                    showReportSpam();
                }
            });

            quizAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
            byjiLog.Error("ChapterDetailFragment", e.getMessage());
        }
    }


    /**
     * Every reason is unselected before the dialog is built, so each report starts without a
     * choice.
     */
    private void showReportSpam() {

        for (int i = 0; i < courseData.report_abuse.size(); i++) {
            courseData.report_abuse.get(i).isSelected = false;
        }
        try {
            if (sendReport != null && sendReport.isShowing())
                sendReport.dismiss();

            sendReport = new Dialog(getActivity());
            sendReport.requestWindowFeature(sendReport.getWindow().FEATURE_NO_TITLE);
            sendReport.setContentView(R.layout.report_alert);
            sendReport.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            sendReport.getWindow().setGravity(Gravity.BOTTOM);
            sendReport.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            sendReport.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sendReport.setCancelable(true);

            final View iv_close = sendReport.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendReport.dismiss();
                }
            });


            // Looked up again by the same id to color the close icon.
            final GmTextView textView = sendReport.findViewById(R.id.iv_close);
            textView.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));


            final Button btn_report = sendReport.findViewById(R.id.btn_report);
            btn_report.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            btn_report.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));


            sendReport.findViewById(R.id.rrl_listView_report).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));

            final TextView tv_header = (TextView) sendReport.findViewById(R.id.tv_header);
            final TextView tv_report_des = (TextView) sendReport.findViewById(R.id.tv_report_description);

            if (localizationData.report_abuse_description != null && !localizationData.report_abuse_description.isEmpty()) {
                tv_report_des.setText(localizationData.report_abuse_description);
            }


            if (localizationData.submit != null && !localizationData.submit.isEmpty()) {
                btn_report.setText(localizationData.submit);
            }

            if (localizationData.report != null && !localizationData.report.isEmpty()) {
                tv_header.setText(localizationData.report);
            }
            btn_report.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_text_color));
            // The second call wins, so the report button text ends up white.
            btn_report.setTextColor(getResources().getColor(R.color.white));
            tv_header.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            tv_report_des.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));


            ListView listView_report = sendReport.findViewById(R.id.listView_report);
            listView_report.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Log.d("ChapterVideoFullScreen", "ChapterVideoFullScreen : " + position);
                            // Tapping the selected reason again toggles it off; tapping another
                            // clears the old one and selects the new. Tapping 2 selects 2, tapping
                            // 2 again deselects it, then tapping 0 selects 0.
                            if (position == mPreviousIndex) {
                                courseData.report_abuse.get(position).isSelected = !courseData.report_abuse.get(position).isSelected;
                            } else {
                                // De-activating previous one.
                                if (mPreviousIndex != -1)
                                    courseData.report_abuse.get(mPreviousIndex).isSelected = false;
                                // Marking new position.
                                courseData.report_abuse.get(position).isSelected = true;
                                // Remember the selected position.
                                mPreviousIndex = position;
                            }
                            reportAdapter.notifyDataSetChanged();
                        }
                    });


            btn_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the first selected reason; with none, the alert appears only when its
                    // localized text exists, otherwise the tap does nothing.
                    for (int i = 0; i < courseData.report_abuse.size(); i++) {
                        if (courseData.report_abuse.get(i).isSelected) {
                            reportSeclectedItem = courseData.report_abuse.get(i).id;
                            break;
                        }
                    }
                    if (reportSeclectedItem.length() == 0) {
                        if (localizationData.report_abuse_alert != null && !localizationData.report_abuse_alert.isEmpty()) {
                            dataListDialogView.setSingleBtnAlert(-1, getActivity(), ChapterDetailFragment.this,
                                    localizationData.report_abuse_alert,
                                    localizationData.ok);
                        }


                    } else {
                        sendReport.dismiss();
                        reportAbuseApi(reportSeclectedItem);
                        reportSeclectedItem = "";
                    }
                }
            });


            reportAdapter = new ReportAdapter(courseData.report_abuse);
            listView_report.setAdapter(reportAdapter);


            sendReport.show();

        } catch (Exception e) {
            e.printStackTrace();
            byjiLog.Error("ChapterDetailFragment", e.getMessage());
        }
    }

    /**
     * Sends {"abuse": {device_key, source, abuse_report_id, chapter_id}}; the answer returns under
     * "reportAbuse" and is shown as a snackbar or alert.
     */
    private void reportAbuseApi(String report_id) {

        JSONObject jsonObject_user_session = new JSONObject();
        try {

            JSONObject jsonobject_user = new JSONObject();

            jsonobject_user.put("device_key", UserData.getDeviceKey(getActivity()));
            jsonobject_user.put("source", "android");
            jsonobject_user.put("abuse_report_id", report_id);
            jsonobject_user.put("chapter_id", rowItem.chapter_video_id);

            jsonObject_user_session.put("abuse", jsonobject_user);

            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), "reportAbuse", "https://api.app.example/v2.0/app/appuser/report_abuse", jsonObject_user_session,
                    Utils.getHeaderUser(getActivity()), this, true);

        } catch (JSONException e) {
            byjiLog.Error("ChapterDetailFragment", e.getMessage());
        }
    }

    /**
     * target_type "4" and isAfterQuiz true tell the quiz screen this is the quiz after this
     * chapter.
     */
    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", rowItem.after_quiz_id);
        intent.putExtra("target_id", rowItem.chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("isAfterQuiz", true);
        intent.putExtra("course_id", rowItem.course_id);
        // The quiz result returns to onActivityResult with request code TO_DETAILS.
        startActivityForResult(intent, TO_DETAILS);
    }

    // Favorates Calling
    private void clickedFavorites() {

        // Flags the favorites list for refresh and shows the updating text with zero padding until
        // updateFavCount restores it. An existing favorite is removed by favorite_id; a new one
        // carries the date and time zone. The buttons stay disabled until parseResponse handles
        // the answer.
        session.setMyFavRefresh(true);
        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_favorites.setText(localizationData.updating);
            txt_favorites.setPadding(0, 0, 0, 0);
        }
        String Api = null;


        JSONObject jsonobject_events = new JSONObject();
        try {
            jsonobject_events.put("Device_os", "android");
            jsonobject_events.put("Device_key", UserData.getDeviceKey(getActivity()));
            jsonobject_events.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String keyMethod = null;
        UserData UserDevice = new UserData();
        JSONObject jsonobject_user = new JSONObject();
        JSONObject jsonObject_user_session = new JSONObject();
        try {
            jsonobject_user.put("chapter_video_id", rowItem.chapter_video_id);
            jsonobject_user.put("source", "android");

            if (rowItem.is_fav) {
                mixpanel.track("Detail-Video-UnFavorite", jsonobject_events);
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                jsonobject_user.put("favorite_id", rowItem.favorite_id);
                Api = "https://api.app.example/v2.0/app/appuser/favorite_details/delete";
                keyMethod = "favoritesDelete";
            } else {

                jsonobject_user.put("date", Utils.checkDate());
                jsonobject_user.put("time_zone", Utils.getGMTTime());
                mixpanel.track("Detail-Video-Favorite", jsonobject_events);
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                Api = "https://api.app.example/v2.0/app/appuser/favorite_details/add";
                keyMethod = "favoritesAdd";
            }

            jsonObject_user_session.put("favorite", jsonobject_user);

            jsonObject_user_session.put("device", UserDevice.deviceKey(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).
                doRequestwithPOST(getActivity(), keyMethod, Api, jsonObject_user_session,
                        Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Same request shape as clickedFavorites under the "like" key; the answer returns as "likeAdd"
     * or "likeUnlike".
     */
    private void clickedLike() {

        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_like.setText(localizationData.updating);
            txt_like.setPadding(0, 0, 0, 0);
        }
        String Api = null;

        JSONObject jsonobject_events = new JSONObject();
        try {
            jsonobject_events.put("Device_os", "android");
            jsonobject_events.put("Device_key", UserData.getDeviceKey(getActivity()));
            jsonobject_events.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }


        UserData UserDevice = new UserData();
        JSONObject jsonobject_user = new JSONObject();
        JSONObject jsonObject_user_session = new JSONObject();
        String keyMethod = null;
        try {

            jsonobject_user.put("chapter_video_id", rowItem.chapter_video_id);
            jsonobject_user.put("source", "android");

            if (rowItem.is_liked) {
                mixpanel.track("Detail-Video-Disliked", jsonobject_events);
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);
                jsonobject_user.put("like_id", rowItem.like_id);
                Api = "https://api.app.example/v2.0/app/appuser/like_details/delete";
                keyMethod = "likeUnlike";
            } else {

                jsonobject_user.put("date", Utils.checkDate());
                jsonobject_user.put("time_zone", Utils.getGMTTime());
                mixpanel.track("Detail-Video-Liked", jsonobject_events);
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);
                Api = "https://api.app.example/v2.0/app/appuser/like_details/add";
                keyMethod = "likeAdd";
            }

            jsonObject_user_session.put("like", jsonobject_user);

            jsonObject_user_session.put("device", UserDevice.deviceKey(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).
                doRequestwithPOST(getActivity(), keyMethod, Api, jsonObject_user_session,
                        Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Opens the comment dialog in "commentAdd" mode only for a user who has not commented; the
     * dialog reports back through passValues, and the buttons stay disabled until then.
     */
    private void clickedComment() {

        if (!rowItem.is_commented) {
            mixpanel.track(getActivity(), "Detail-VideoPlay-Add-Comment", false);

            JSONObject jsonobject_events = new JSONObject();
            try {
                jsonobject_events.put("Device_os", "android");
                jsonobject_events.put("Device_key", UserData.getDeviceKey(getActivity()));
                jsonobject_events.put("chapter_video_id", rowItem.chapter_video_id);
            } catch (Exception e) {
                e.printStackTrace();
            }


            mixpanel.track("Detail-Video-Comment", jsonobject_events);
            ic_comment.setEnabled(false);
            ic_comment_anim.setEnabled(false);
            commentClicked = true;
            commentsHandlingDialog = new CommentsHandlingDialog(rowItem, null, getActivity(), "commentAdd", ((ByjiBase) getActivity()).getBaseToolbar());
            commentsHandlingDialog.show();

            commentsHandlingDialog.setCommunicateToActivity(ChapterDetailFragment.this);
        }
    }

    @Override
    public void OnItemClick(final ChapterData rowItemSelected,
                            final int position) {

        if (InternetUtils.isConnected(getActivity())) {
            setOnItemClick(rowItemSelected, position);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        setOnItemClick(rowItemSelected, position);
                    }
                }
            });
        }

    }

    /**
     * Progress for the outgoing chapter is saved before the playlist is cleared and the players
     * stop; clearing the playlist means a related chapter opens without previous/next or
     * auto-play.
     */
    private void setOnItemClick(final ChapterData rowItemSelected,
                                final int position) {
        updateChapterValues();

        Utils.isMuteFirstTime = false;
        if (InternetUtils.isConnected(getActivity())) {
            callVideoWatched();
        }

        if (chapterDataArrayList != null && chapterDataArrayList.size() != 0)
            chapterDataArrayList.clear();
        setUpEveryThing();
        // A visible YouTube layer means the YouTube player is active, so it is torn down and the
        // child player view put back before switching.
        if (rlv_tranparent.getVisibility() == View.VISIBLE || flv_youtubeIcons.getVisibility() == View.VISIBLE) {
            lastSeekPosition = -1;
            removeCustomYoutubeRelatedViews();
            showImageView("fromYoutube");
            showUserViews();
        }

        if (videoImageFragment != null) {
            if (videoImageFragment.getVideoView() != null) {
                videoImageFragment.getVideoView().getPlayer().stop();
                videoImageFragment.getVideoView().invalidate();
            }

            videoImageFragment.OnmanageEndOfVideoEnteredIfelse();
        }
        mixpanel.track(getActivity(), "Related-Video-Selected", false);

        // position indexes arrTemp, the filtered related list the adapter shows.
        selectedChapterItem = arrTemp.get(position);
        UserData.UserSelectedPosition = position;

        session.setMyHistoryRefresh(true);
        Log.d("ChapterDetailFragment", "OnItemClick: " + rowItemSelected.title);
        switch (rowItemSelected.video_type) {
            // Page and Property chapters open their own fragments without the back stack, with the
            // section id taken from the chapter or else the current section.
            case "Page": {
                Bundle bandle = new Bundle();

                bandle.putString("course_id", course_id);
                if (rowItemSelected.section_id != null && rowItemSelected.section_id.length() > 0)
                    bandle.putString("section_id", rowItemSelected.section_id);
                else
                    bandle.putString("section_id", sectionId);
                bandle.putString("chapter_id", rowItemSelected.chapter_video_id);
                bandle.putString("after_quiz_id", rowItemSelected.after_quiz_id);
                bandle.putParcelable("selectedChapter", rowItemSelected);
                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PageChapterDetailFragment(), "pagechapterDetail", bandle);
                break;
            }
            case "Property": {
                Bundle bandle = new Bundle();

                bandle.putString("course_id", course_id);
                if (rowItemSelected.section_id != null && rowItemSelected.section_id.length() > 0)
                    bandle.putString("section_id", rowItemSelected.section_id);
                else
                    bandle.putString("section_id", sectionId);
                bandle.putString("chapter_id", rowItemSelected.chapter_video_id);
                bandle.putString("after_quiz_id", rowItemSelected.after_quiz_id);
                bandle.putParcelable("selectedChapter", rowItemSelected);
                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PropertyChapterDetailFragment(), "propertychapterDetail", bandle);
                break;
            }
            default: {
                // Opens directly when the chapter has no before-quiz data, when the quiz id is "0"
                // or when its status is "completed"; otherwise the quiz comes first when online,
                // and offline the chapter opens anyway.
                if (TextUtils.isEmpty(rowItemSelected.before_quiz_id) && TextUtils.isEmpty(rowItemSelected.before_quiz_status)) {
                    callDetailsActivity(rowItemSelected);
                } else if (rowItemSelected.before_quiz_id.equals("0") || rowItemSelected.before_quiz_status.equals("completed")) {
                    callDetailsActivity(rowItemSelected);
                } else {
                    if (InternetUtils.isConnected(getActivity()))
                        callQuizActivityBefore(rowItemSelected);
                    else {
                        callDetailsActivity(rowItemSelected);
                    }
                }

            }
        }
    }


    /**
     * The kinds of player swapVideos can show in the video frame.
     */
    private enum PLAYER {
        ImageSlider, Youtube, VideoImage
    }

    /**
     * Exactly one cache is updated, chosen by global flags in this order: the section list, the
     * favorites list, the history list, or else the chapter list cached for the session's section.
     */
    private void updateChapterValues() {
        //Write the watched state of the current chapter back into the offline data it came from.
        try {
            if (Utils.isChapterFromSectionList) {
                String offLineJson = session.getOfflineSectionDetails(session.getCourseID());
                if (offLineJson != null && offLineJson.length() > 0) {
                    JSONObject jsonObject = new JSONObject(offLineJson);

                    //Section list: update the state of the matching chapter entry.
                    if (jsonObject.has("sections")) {
                        JSONObject sections = jsonObject.getJSONObject("sections");
                        if (sections.has("section")) {
                            JSONArray jsonArray = sections.getJSONArray("section");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject chObj = jsonArray.getJSONObject(i);
                                SectionChapter sectionChapter = getGson().fromJson(chObj.toString(), SectionChapter.class);
                                if (sectionChapter.type.equals("chapter")) {
                                    //Check for the same video_id
                                    if (sectionChapter.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                        //update watched values in chapter list and replace with existing object in array
                                        sectionChapter.is_liked = rowItem.is_liked;
                                        sectionChapter.is_fav = rowItem.is_fav;
                                        sectionChapter.is_commented = rowItem.is_commented;
                                        sectionChapter.comments_count = rowItem.comments_count;
                                        sectionChapter.fav_count = rowItem.fav_count;
                                        sectionChapter.likes_count = rowItem.likes_count;
                                        sectionChapter.comment_id = rowItem.comment_id;
                                        sectionChapter.like_id = rowItem.like_id;
                                        sectionChapter.favorite_id = rowItem.favorite_id;
                                        sectionChapter.section_id = sectionId;
                                        sectionChapter.is_new = 0;
                                        sectionChapter.is_watched = true;
                                        // The watched percentage only grows: stored "40" with 65
                                        // computed becomes "65", while 30 computed keeps "40"; 0
                                        // or less never changes it.
                                        long percentage = getWatchPercentage();
                                        int rowItemPercentage = Integer.parseInt(rowItem.watched_percentage);
                                        if (percentage > 0) {
                                            if (percentage > rowItemPercentage) {
                                                sectionChapter.watched_percentage = "" + percentage;
                                            }
                                        }
                                        jsonArray.put(i, new JSONObject(getGson().toJson(sectionChapter)));
                                        session.setOfflineSectionDetails(session.getCourseID(), jsonObject.toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    //Chapter list: increment total_watched of the matching chapter entries.
                    if (jsonObject.has("chapters")) {
                        JSONObject chapters = jsonObject.getJSONObject("chapters");
                        if (chapters.has("chapter")) {
                            JSONArray jsonArray = chapters.getJSONArray("chapter");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject chObj = jsonArray.getJSONObject(i);
                                SectionChapter sectionChapter = getGson().fromJson(chObj.toString(), SectionChapter.class);
                                if (sectionChapter.type.equals("chapter")) {
                                    //Check for the same video_id
                                    if (sectionChapter.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                        // Each matching entry in the "chapters" list gains one
                                        // view on every call, so each save counts as another view
                                        // there.
                                        sectionChapter.total_watched = String.valueOf(Integer.parseInt(sectionChapter.total_watched) + 1);
                                        jsonArray.put(i, new JSONObject(getGson().toJson(sectionChapter)));
                                        session.setOfflineSectionDetails(session.getCourseID(), jsonObject.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (Utils.isFromFav) {
                for (int i = 0; i < Utils.arrayFavList.size(); i++) {
                    if (Utils.arrayFavList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                        rowItem.section_id = sectionId;
                        rowItem.is_new = 0;
                        rowItem.is_watched = true;
                        long percentage = getWatchPercentage();
                        int rowItemPercentage = Integer.parseInt(rowItem.watched_percentage);
                        if (percentage > 0) {
                            if (percentage > rowItemPercentage) {
                                rowItem.watched_percentage = "" + percentage;
                            }
                        }
                        //Replace the entry at the same position
                        Utils.arrayFavList.remove(i);
                        Utils.arrayFavList.add(i, rowItem);
                        break;
                    }
                }
            } else if (Utils.isFromHis) {
                for (int i = 0; i < Utils.arrayHistoryList.size(); i++) {
                    if (Utils.arrayHistoryList.get(i).chapter_video_id.equals(rowItem.chapter_video_id)) {
                        rowItem.section_id = sectionId;
                        rowItem.is_new = 0;
                        rowItem.is_watched = true;
                        long percentage = getWatchPercentage();
                        int rowItemPercentage = Integer.parseInt(rowItem.watched_percentage);
                        if (percentage > 0) {
                            if (percentage > rowItemPercentage) {
                                rowItem.watched_percentage = "" + percentage;
                            }
                        }
                        //Replace the entry at the same position
                        Utils.arrayHistoryList.remove(i);
                        Utils.arrayHistoryList.add(i, rowItem);
                        break;
                    }
                }
            } else {
                //Otherwise update is_new, is_watched and total_watched in the offline chapter details.
                String offLineJson = session.getOfflineChapterDetails(session.getSectionID());
                if (offLineJson != null && offLineJson.length() > 0) {
                    JSONObject jsonObject = new JSONObject(offLineJson);
                    if (jsonObject.has("chapters")) {
                        JSONObject cover = jsonObject.getJSONObject("chapters");
                        if (cover.has("chapter")) {
                            JSONArray jsonArray = cover.getJSONArray("chapter");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject chObj = jsonArray.getJSONObject(i);
                                ChapterData data = getGson().fromJson(chObj.toString(), ChapterData.class);
                                if (rowItem != null && data.chapter_video_id != null) {
                                    if (data.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                        rowItem.section_id = sectionId;
                                        rowItem.is_new = 0;
                                        // total_watched must be an integer string or parseInt
                                        // throws, which is not a JSONException and so leaves this
                                        // method.
                                        rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
                                        rowItem.is_watched = true;
                                        long percentage = getWatchPercentage();
                                        int rowItemPercentage = Integer.parseInt(rowItem.watched_percentage);
                                        if (percentage > 0) {
                                            if (percentage > rowItemPercentage) {
                                                rowItem.watched_percentage = "" + percentage;
                                            }
                                        }
                                        jsonArray.put(i, new JSONObject(getGson().toJson(rowItem)));
                                        session.setOfflineChapterDetails(session.getSectionID(), jsonObject.toString());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Watched share of the current chapter in percent, 0 on any failure
    private long getWatchPercentage() {
        long percentage = 0;
        try {
            if (rowItem == null)
                return percentage;

            // YouTube values are in seconds: position 90 with total 300 gives ceil(90000 * 100) /
            // 300000 = 30. The child player uses its millisecond position over the total duration;
            // a stopped player falls back to Utils.pausedTime, or 100 when the child reports
            // completion.
            if (rowItem.video_type.equals("Youtube") && !isCompleted) {
                double percentValue = Math.ceil((lastSeekPosition * 1000) * 100);
                percentage = (long) (percentValue / (youtubeTotal * 1000));
            } else if (videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer().getPlayWhenReady()) {
                double currentPercentage = videoImageFragment.getVideoView().getPlayer().getCurrentPosition() * 100L;
                double percentValue = Math.ceil(currentPercentage);
                percentage = (long) (percentValue / VideoImageFragment.totalDuration);
            } else if (Utils.pausedTime == 0) {
                if (videoImageFragment.isCompleted) {
                    percentage = 100;
                }
            } else {
                double currentPercentage = Utils.pausedTime * 100;
                double percentValue = Math.ceil(currentPercentage);
                percentage = (long) (percentValue / VideoImageFragment.totalDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percentage;
    }

    /**
     * The chapter travels as a Serializable so the quiz result can return it as "chapterdata" for
     * onActivityResult.
     */
    private void callQuizActivityBefore(ChapterData data) {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", data.before_quiz_id);
        intent.putExtra("target_id", data.chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("isAfterQuiz", false);
        intent.putExtra("course_id", data.course_id);
        intent.putExtra("chapterdata", (Serializable) data);
        // The result comes back through onActivityResult with request code TO_DETAILS.
        startActivityForResult(intent, TO_DETAILS);
    }

    //Reload this screen with another chapter
    private void callDetailsActivity(ChapterData data) {
        // The bundle uses the keys initMain reads; the playlist is added only when non-empty,
        // which after setOnItemClick it is not.
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        if (data.section_id != null && data.section_id.length() > 0)
            bundle.putString("section_id", data.section_id);
        else
            bundle.putString("section_id", sectionId);
        bundle.putString("chapter_id", data.chapter_video_id);
        bundle.putString("after_quiz_id", data.after_quiz_id);
        if (chapterDataArrayList != null && chapterDataArrayList.size() != 0)
            bundle.putParcelableArrayList("chapters", (ArrayList) chapterDataArrayList);
        bundle.putParcelable("selectedChapter", data);

        isRelated = true;
        RelateVideoBundle = bundle;
        // The current player is dropped before the 250 ms delay, and initMain then rebuilds the
        // screen for the new chapter.
        setnulltoChild();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                initMain();
            }
        }, 250);
    }

    @Override
    public void OnCommentUpdateItemClick(final int myPosition) {
        if (InternetUtils.isConnected(getActivity())) {
            updateComment(myPosition);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        updateComment(myPosition);
                    }
                }
            });
        }
    }

    /**
     * message is an index into commentDataArrayList; the dialog opens in "commentEdit" mode with
     * that comment and answers through passValues.
     */
    private void updateComment(int message) {
        setUpEveryThing();
        pauseVideos();
        mixpanel.track(getActivity(), "Detail-Comment-Edit", false);
        //sending data to mixpanel
        JSONObject obj = new JSONObject();
        try {
            obj.put("Device_os", "android");
            obj.put("Device_key", UserData.getDeviceKey(getActivity()));
            obj.put("chapter_video_id", rowItem.chapter_video_id);
            obj.put("comment_id", commentDataArrayList.get(message).comment_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("Detail-Comment-Edit-User", obj);

        commentsHandlingDialog = new CommentsHandlingDialog(rowItem, commentDataArrayList.get(message), getActivity(), "commentEdit", ((ByjiBase) getActivity()).getBaseToolbar());
        commentsHandlingDialog.show();
        commentsHandlingDialog.setCommunicateToActivity(ChapterDetailFragment.this);
    }

    @Override
    public void OnCommentDeleteItemClick(final int myPosition) {
        if (InternetUtils.isConnected(getActivity())) {
            deleteCommentAlert(myPosition);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        deleteCommentAlert(myPosition);
                    }
                }
            });
        }
    }

    /**
     * The index is kept for deleteComment and the commentDelete answer; without localized
     * confirmation text no dialog appears and nothing is deleted.
     */
    private void deleteCommentAlert(int position) {
        setUpEveryThing();
        pauseVideos();
        commentSelected = position;

        mixpanel.track(getActivity(), "Detail-Comment-Delete", false);

        if (localizationData.delete_comment_alert != null && !localizationData.delete_comment_alert.isEmpty())
            dataListDialogView.setDoubleBtnAlert(DELETE_COMMENT, getActivity(), this, localizationData.delete_comment_alert, localizationData.ok, localizationData.cancel);
    }

    @Override
    public void alertPositiveBtn(int dialogType, int itemPosition, String type) {
        super.alertPositiveBtn(dialogType, itemPosition, type);
        if (dialogType == DELETE_COMMENT) {
            if (InternetUtils.isConnected(getActivity()))
                deleteComment();
            else
                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
        } else if (dialogType == SHOW_SETTING) {
            setUpEveryThing();
            setnulltoChild();
            ((ByjiBase) getActivity()).setFragment(new SettingFragment(), "appSetting", null);
        } else if (dialogType == REDIRCT_PDF) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
            startActivity(marketIntent);
        } else if (dialogType == FORCE_REDIRECT) {
            onBackPressed();
        } else if (dialogType == GO_TO_BACK) {
            onBackPressed();
        }
    }

    /**
     * Sends {"comment": {comment_id, chapter_video_id, source}, "device": ...} for the comment at
     * commentSelected; the answer is handled as "commentDelete".
     */
    private void deleteComment() {
        UserData userData = new UserData();
        JSONObject internaljsonObject = new JSONObject();
        JSONObject objectT = new JSONObject();
        try {
            objectT.put("comment_id", commentDataArrayList.get(commentSelected).comment_id);
            objectT.put("chapter_video_id", rowItem.chapter_video_id);
            objectT.put("source", "android");

            internaljsonObject.put("comment", objectT);
            internaljsonObject.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), "commentDelete",
                "https://api.learnapp.example/v2.0/app/appuser/comment_details/delete", internaljsonObject, Utils.getHeaderUser(getActivity()),
                ChapterDetailFragment.this, true);
    }

    @Override
    public void passValues(Bundle bundle, String type) {
        if (bundle != null) {
            if (commentsBottomSheet != null && commentsBottomSheet.isVisible()) {
                commentsBottomSheet.dismiss();
            }
            if (bundle.containsKey("commentData")) {
                userCommentData = (CommentData) bundle.getSerializable("commentData");
            }
            if (bundle.containsKey("response")) {
                if (rowItem.is_commented != true)
                    playCommentAnimation();
                parseResponse(type, bundle.getString("response"));
            }
        } else {
            ic_comment.setEnabled(true);
            ic_comment_anim.setEnabled(true);
            mixpanel.track(getActivity(), "Detail-Comment-Canceled", true);
        }
    }

    @Override
    public void onfabClick() {
        if (videoImageFragment != null && videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer() != null)
            Utils.pausedTime = (int) videoImageFragment.getVideoView().getPlayer().getCurrentPosition();
        setnulltoChild();
        final Bundle bundle = new Bundle();
        bundle.putString("fragment", "chapterDetail");
        bundle.putBoolean("is_section", false);
        bundle.putString("chapter_id", rowItem.chapter_video_id);
        if (InternetUtils.isConnected(getActivity())) {
            hideMenu();
            session.setNotesRedirect(true);
            ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", bundle);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        hideMenu();
                        session.setNotesRedirect(true);
                        ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", bundle);
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isUpdateReceiverRegistered) {
            unRegisterUpdatePercentageReceiver();
            isUpdateReceiverRegistered = false;
        }
        root_layout.setKeepScreenOn(false);
    }

    /**
     * Hides every item of the shared menu and removes this fragment's menu while the notes screen
     * is shown.
     */
    public void hideMenu() {
        if (attachMenu != null) {
            for (int i = 0; i < attachMenu.size(); i++)
                attachMenu.getItem(i).setVisible(false);
        }
        setHasOptionsMenu(false);
    }

    /**
     * An existing child player is removed first and the YouTube view is loaded 250 ms later, after
     * the removal has had time to happen.
     */
    public void showYoutubeVideo() {
        if (videoImageFragment != null) {
            removeVideoFragment(PLAYER.VideoImage);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        swapVideos(PLAYER.Youtube, rowItem.video_id);
                        flv_youtubeIcons.setVisibility(View.GONE);
                        ((ByjiBase) getActivity()).hideToolbar();
                    } catch (Exception e) {
                        e.printStackTrace();
                        byjiLog.Error("Crash", e.getMessage());
                    }
                }
            }, 250);
        } else {
            swapVideos(PLAYER.Youtube, rowItem.video_id);
        }
    }

    /**
     * An existing child is removed and a new one created 250 ms later; without a child it is
     * created at once.
     */
    public void showImageView() {
        if (videoImageFragment != null) {
            removeVideoFragment(PLAYER.VideoImage);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swapVideos(PLAYER.VideoImage, "");
                }
            }, 250);
        } else {
            swapVideos(PLAYER.VideoImage, "");
        }
    }

    public void showImageView(String url) {
        swapVideos(PLAYER.VideoImage, url);
    }


    /**
     * hide_av_duration and hide_seek_bar choose what is shown: both "1" hides all, only duration
     * "1" removes the labels, only seek "1" hides the bar, otherwise all show. A chapter duration
     * of 600 with a saved position of 120 starts the bar at 20; a zero duration throws and is
     * caught.
     */
    public void swapVideos(PLAYER youtube, String url) {
        try {
            if (youtube == PLAYER.Youtube) {
                if (rowItem.hide_av_duration != null && rowItem.hide_seek_bar != null) {
                    if (rowItem.hide_av_duration.equals("1") && rowItem.hide_seek_bar.equals("1")) {
                        tv_currentDuration.setVisibility(View.INVISIBLE);
                        tv_totalDuration.setVisibility(View.INVISIBLE);
                        sb_progress.setVisibility(View.INVISIBLE);

                    } else if (rowItem.hide_av_duration.equals("1") && rowItem.hide_seek_bar.equals("0")) {
                        tv_currentDuration.setVisibility(View.GONE);
                        tv_totalDuration.setVisibility(View.GONE);
                        sb_progress.setVisibility(View.VISIBLE);
                    } else if (rowItem.hide_av_duration.equals("0") && rowItem.hide_seek_bar.equals("1")) {
                        tv_currentDuration.setVisibility(View.VISIBLE);
                        tv_totalDuration.setVisibility(View.VISIBLE);
                        sb_progress.setVisibility(View.INVISIBLE);
                    } else {
                        tv_currentDuration.setVisibility(View.VISIBLE);
                        tv_totalDuration.setVisibility(View.VISIBLE);
                        sb_progress.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_currentDuration.setVisibility(View.VISIBLE);
                    tv_totalDuration.setVisibility(View.VISIBLE);
                    sb_progress.setVisibility(View.VISIBLE);
                }

                //Views Count
                if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                    // Views show only when the setting is "1", the count is not "0" and a
                    // localized label exists.
                    if (!rowItem.total_watched.equals("0")) {
                        if (localizationData.views != null && !localizationData.views.isEmpty()) {
                            tv_viewsCount.setVisibility(View.VISIBLE);
                            tv_viewsCount.setText(localizationData.views + ": " + rowItem.total_watched);
                        }
                    } else {
                        tv_viewsCount.setVisibility(View.GONE);
                    }
                } else {
                    tv_viewsCount.setVisibility(View.GONE);
                }

                pb_youtubeProgress.setVisibility(View.VISIBLE);
                iv_youtubePre.setVisibility(View.GONE);
                iv_youtubePlay.setVisibility(View.GONE);
                iv_youtubeNext.setVisibility(View.GONE);
                iv_youtubePause.setVisibility(View.GONE);

                customYoutubeView.setVisibility(View.VISIBLE);

                lastSeekPosition=Integer.parseInt(rowItem.last_watched_duration);
                customYoutubeView.initializeWithUrl(url, new YouTubeParams(), this);

                rlv_tranparent.setVisibility(View.VISIBLE);
                flv_youtubeIcons.setVisibility(View.VISIBLE);
                tv_totalDuration.setText(rowItem.video_duration);
                tv_currentDuration.setText(Utils.getHHMMFormat(lastSeekPosition));
                int seekPercentage=(lastSeekPosition*100)/Utils.convertStringToSec(rowItem.video_duration);
                sb_progress.setProgress(seekPercentage);
                ((ByjiBase) getActivity()).showToolbar();
                Log.e("last_watched_duration", rowItem.last_watched_duration);
            } else if (youtube == PLAYER.VideoImage) {


                // Each call builds a new child player replacing any in the video frame;
                // commitAllowingStateLoss lets this run from delayed callbacks after state has
                // been saved.
                videoImageFragment = new VideoImageFragment(getActivity(), rowItem, VideoTypeStatic, url, rowItem.share_url, rowItem);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.videoFrame, videoImageFragment, "VIDEOIMAGE");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                videoImageFragment.setPlayPauseListener(this);
                Log.e("last_watched_duration", rowItem.last_watched_duration);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The slider is added on top of the video frame and gets the current view count.
     */
    public void swapVideos(PLAYER slider, List<String> urls) {
        try {
            if (slider == PLAYER.ImageSlider) {

                if (session.getChapterHelp())
                    ((ByjiBase) getActivity()).showToolbar();
                fullScreenSliderFarment = new FullScreenSliderFarment(urls, rowItem.total_watched,this);
                getChildFragmentManager().beginTransaction().add(R.id.videoFrame, fullScreenSliderFarment,
                        "slider_fragment").commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the child player kind is handled; the reference is dropped once its removal is queued,
     * and any exception from the commit is logged.
     */
    public void removeVideoFragment(PLAYER youtube) {
        FragmentTransaction fragmentTransaction = null;
        if (youtube == PLAYER.VideoImage) {
            fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(videoImageFragment);
            if (videoImageFragment != null) {
                videoImageFragment = null;
            }
        }
        try {
            fragmentTransaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * lastSecond is in milliseconds. Nothing is awarded until the position passes the saved
     * last_watched_duration or once the chapter is fully watched. With 130 s saved the first
     * minute is 3; at 370000 ms the last is 6. A recurring event every 3 minutes pays at 3 and 6;
     * a bonus at minute 5 pays once.
     */
    public void updateGamificationPoint(int lastSecond) {

        if (rowItem != null && rowItem.last_watched_duration != null
                && (Integer.parseInt(rowItem.last_watched_duration) >= TimeUnit.MILLISECONDS.toSeconds(lastSecond)
                || rowItem.watched_percentage.equalsIgnoreCase("100")))
            return;

        if (gamificationData != null && gamificationData.data.gamification_enabled.equalsIgnoreCase("Y")) {

            long lastMin = TimeUnit.MILLISECONDS.toMinutes(lastSecond);
            // Minute marks are counted from the first minute after the saved resume point.
            int firstMin = (int) TimeUnit.SECONDS.toMinutes(Integer.parseInt(rowItem.last_watched_duration)) + 1;

            for (final GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.contains("VIDEOWATCHED")) {
                    for (final GamificationData.Event_value event_value : events.event_value) {
                        int valueEventMin = event_value.minutes;
                        // A value with 0 minutes ends the scan of that event's remaining values.
                        if (valueEventMin == 0)
                            break;

                        if (customYoutubeView != null) {

                            label_current_anim = pointsInfo;

                            if (events.event_type == 2) {
                                for (int k = firstMin; k <= lastMin; k++) {
                                    if (k % valueEventMin == 0 && !pointsUpdate.containsKey(String.valueOf(k))
                                            && (Integer.parseInt(rowItem.last_watched_duration) <= TimeUnit.MILLISECONDS.toSeconds(lastSecond))) {
                                        session.setGamificationPoints(session.getGamificationPoint() + event_value.points);
                                        pointsUpdate.put(String.valueOf(k), true);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                label_current_anim.setText(String.valueOf("+" + event_value.points));
                                                pointAnimation(label_current_anim);
                                            }
                                        });

                                    }
                                }
                            } else if (events.event_type == 3) {
                                for (int k = firstMin; k <= lastMin; k++) {
                                    if (k > 0 && k == valueEventMin && !bonusPointsUpdate.containsKey(String.valueOf(k))
                                            && (Integer.parseInt(rowItem.last_watched_duration) <= TimeUnit.MILLISECONDS.toSeconds(lastSecond))) {
                                        session.setGamificationPoints(session.getGamificationPoint() + event_value.points);
                                        bonusPointsUpdate.put(String.valueOf(k), true);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                label_current_anim.setText(String.valueOf("+" + event_value.points));
                                                pointAnimation(label_current_anim);

                                            }
                                        });

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }



    @Override
    public void onVideoPlay() {
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        if (!isScreenOn) {

            videoImageFragment.onChapterDetailonPause();

        }
        root_layout.setKeepScreenOn(true);
    }

    @Override
    public void onVideoPause() {
        root_layout.setKeepScreenOn(false);
        showUserViews();
    }

    @Override
    public void onVideoComplete() {
        root_layout.setKeepScreenOn(false);
        showUserViews();
        endMessage();
    }

    @Override
    public void onVideoError() {
        root_layout.setKeepScreenOn(false);
        if (!InternetUtils.isConnected(getActivity())) {
            setUpEveryThing();
            String message=null;
            if (localizationData!=null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty())
                message=localizationData.no_internet_connection;
            else
                message=getActivity().getString(R.string.no_internet_connection);
            snackBarUtil.shortSnack(root_layout,message);
        }
    }

    /**
     * Saves progress first. With an end message it is shown, and for streamed media and YouTube,
     * Vimeo or Wistia chapters the next step runs ten seconds later, unless the user followed a
     * link meanwhile. Without one, the next step runs at once.
     */
    private void endMessage() {
        updateChapterValues();

        if (videoImageFragment != null) {
            videoImageFragment.OnmanageEndOfVideoEnteredIf();

            //End message
            if (rowItem.end_message != null && !rowItem.end_message.equals("")) {
                videoImageFragment.OnmanageEndOfVideoEnteredEndmessageIf();
                loadURL(rowItem.end_message);

                // Show the end message for 10 seconds before moving on
                if (rowItem.video.endsWith(".m3u8")
                        || rowItem.video.endsWith(".mp3")
                        || rowItem.video.endsWith(".mp4")
                        || rowItem.video_type.equals("Youtube")
                        || rowItem.video_type.equals("Vimeo")
                        || rowItem.video_type.equals("Wistia")) {
                    runnableend = new Runnable() {
                        @Override
                        public void run() {
                            if (videoImageFragment != null) {
                                if (!isClickOnUrl) {
                                    videoImageFragment.OnmanageEndOfVideoEnteredHandler();
                                    manageEndOfVideo();
                                }else {
                                    //Reset the flag
                                    isClickOnUrl=false;
                                    setUpEveryThingEnd();
                                }
                            }
                        }
                    };
                    handlerend.postDelayed(runnableend,10*1000);

                }
            } else {
                manageEndOfVideo();

            }
        }
    }

    /**
     * With a playlist and auto_play_next_video "1", a following chapter starts the countdown; the
     * last chapter, or auto-play off, just resets the player.
     */
    private void manageEndOfVideo() {
        //End message is finish now manage video change as per the Configuration
        if (chapterDataArrayList!=null && chapterDataArrayList.size() != 0
                && courseData.general_settings.auto_play_next_video.equals("1")) {

            for (int i = 0; i < chapterDataArrayList.size(); i++) {
                if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {
                    if (i < chapterDataArrayList.size() - 1) {
                        videoImageFragment.hideShare();
                        selectedChapterItem = chapterDataArrayList.get(i + 1);
                        videoImageFragment.OnmanageEndOfVideoEnteredEndmessageIfelsePdf();
                        checkToLoadPlayList();
                    } else {
                        setUpEveryThingEnd();
                    }
                }
            }
        } else {
            setUpEveryThingEnd();
        }
    }

    /**
     * The download item is hidden while the end message shows; every web URL in it becomes a link
     * that pauses playback and opens the in-app browser.
     */
    private void loadURL(String url) {
        isClickOnUrl=false;
        downloadMenu.findItem(R.id.action_download).setVisible(false);
        videoImageFragment.onLoadUrl(url);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(url);
        Linkify.addLinks(spannableStringBuilder, Linkify.WEB_URLS);

        URLSpan[] urls = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
                URLSpan.class);

        for (final URLSpan urlSpan : urls) {
            UnderlineSpannable span = new UnderlineSpannable(true) {

                @Override
                public void onClick(View view) {
                    isClickOnUrl=true;
                    setUpEveryThing();
                    pauseVideos();

                    Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                    intent.putExtra("url_to_load", urlSpan.getURL());
                    intent.putExtra("header", urlSpan.getURL());
                    intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                    startActivity(intent);

                    videoImageFragment.removeUrlLink();
                }
            };
            spannableStringBuilder.setSpan(span, spannableStringBuilder.getSpanStart(urlSpan),
                    spannableStringBuilder.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            videoImageFragment.onLoadUrlSpan(spannableStringBuilder);
        }
    }
    // For auto playlist functions
    private void checkToLoadPlayList() {

        videoImageFragment.oncheckToLoadPlayList();

        progress = 0;
        isTicking = true;
        videoImageFragment.hideShare();
        int maxValue = Integer.parseInt(courseData.general_settings.delay_time_video_change) * 1000;
        if (videoImageFragment != null){
            videoImageFragment.setMaxLimitoncheckToLoadPlayListThread(maxValue);}

        countDownTimer = new CountDownTimer(maxValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progress = progress + 1000;
                if (videoImageFragment != null){
                    videoImageFragment.oncheckToLoadPlayListThread(progress);}

            }

            @Override
            public void onFinish() {
                isTicking = false;
                if (videoImageFragment != null) {
                    videoImageFragment.oncheckToLoadPlayListThread(10);
                    if (videoImageFragment.isivPlayEndEnable()) {
                        callNextItemInPlayList();
                    }
                }
            }
        }.start();
    }

    /**
     * Cancels the auto-play countdown and tells the child its play-end control is enabled again.
     */
    public void dismissCounter() {
        if (videoImageFragment != null) {
            videoImageFragment.setIvPlayEndEnable();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void isType1_Autoplay(String url) {
        if (TextUtils.isEmpty(url)) {
            streamingVideo();
        } else {
            playVideo(url);
        }
    }

    @Override
    public void isType2() {
        if (InternetUtils.isConnectedToMobile(getActivity())) {
            // Ask before using the cellular network
            if (session.getChapterHelp() && localizationData.ok != null && !localizationData.ok.isEmpty()
                    && localizationData.cancel != null && !localizationData.cancel.isEmpty()) {
                dataListDialogView.setDoubleBtnAlert(SHOW_SETTING, getActivity(), this
                        , localizationData.cellular_network_alert, localizationData.ok
                        , localizationData.cancel);
            }
        } else {
            downloadableVideo();
        }
    }

    @Override
    public void isType2_emptypath_Autoplay() {
        streamingVideo();
    }

    @Override
    public void isType2_Autoplay(String file_path) {
        playVideo(file_path);
    }

    @Override
    public void showPdf(String show_att_url) {
        showPDF(show_att_url);
    }

    /**
     * Marks the play as requested by the user so the YouTube view starts when ready.
     */
    @Override
    public void isType3_Autoplay() {
        if (InternetUtils.isConnected(getActivity())) {
            isVideoImagePlayButtonClicked = true;
            youtubeVideo();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        isVideoImagePlayButtonClicked = true;
                        youtubeVideo();
                    }
                }
            });
        }
    }

    @Override
    public void isType4_Autoplay() {
        if (rowItem.vimeo_response == null || rowItem.vimeo_response.isEmpty()) {
            String videoId[] = rowItem.video.split("/");
            vimeoVideoExtrator(videoId[videoId.length - 1]);
        } else {
            loadVideo(rowItem.vimeo_response);
        }
    }

    @Override
    public void iv_ShareClick() {
        if (!TextUtils.isEmpty(rowItem.share_url)) {
            setUpEveryThing();
            byjiShareDialog=new ByjiShareDialog(rowItem.cover,Utils.getEmailDesp(getActivity()
                    ,courseData.general_settings.app_share_description
                    ,rowItem.title,rowItem.share_url),getActivity(),this
                    ,Utils.getEmailSubject(getActivity()
                    ,courseData.general_settings.app_share_subject
                    ,rowItem.title));
            byjiShareDialog.showDialog();
        }
    }

    @Override
    public void iv_attachClicked() {
        if (InternetUtils.isConnected(getActivity())) {
            viewAllAttachments();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        viewAllAttachments();
                    }
                }
            });
        }
    }

    @Override
    public void ivPlayEndClicked() {
        dismissCounter();
        callNextItemInPlayList();
    }

    @Override
    public void autoPlayForChapterByUrl() {
        if (FileUtils.isFileImage(rowItem.video)
                && rowItem.is_external != null
                && !rowItem.is_external.isEmpty()
                && rowItem.is_external.equals("1")) {
            videoThumbnailClickForChapterByUrl();
        }
    }

	/**
	 * Opens the image or its external URL, adds one view locally and on the child, and reports the
	 * chapter as watched with "1" for both values.
	 */
	private void videoThumbnailClickForChapterByUrl() {

		if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
			if (InternetUtils.isConnected(getActivity())) {
				showImageChapter();
				videoImageFragment.updateViewsCount(Integer.parseInt(rowItem.total_watched) + 1);
				rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
				obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");
			} else {
				snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (InternetUtils.isConnected(getActivity())) {
							showImageChapter();
							videoImageFragment.updateViewsCount(Integer.parseInt(rowItem.total_watched) + 1);
							rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
							obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");
						}
					}
				});
			}
		}
	}

	@Override
	public void iv_videoThumbnailClicked() {

		if (FileUtils.isFileImage(rowItem.video) || FileUtils.isFileGIFImage(rowItem.video)) {
			videoThumbnailClickForChapterByUrl();
		}
	}

	@Override
	public void iv_attachmentClicked() {

		if (InternetUtils.isConnected(getActivity())) {
			viewAllAttachments();
		} else {
			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {
						viewAllAttachments();
					}
				}
			});
		}
	}

	@Override
	public void iv_QuizClicked() {

		if (InternetUtils.isConnected(getActivity())) {
			if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0")) {
				callQuizActivity();
			}
		} else {
			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {
						if (rowItem.after_quiz_id != null && !rowItem.after_quiz_id.equals("0")) {
							callQuizActivity();
						}
					}
				}
			});
		}
	}

	/**
	 * is_external "1" opens external_url in the in-app browser; any other value shows the image
	 * full screen.
	 */
	private void showImageChapter() {

		if (rowItem.is_external != null && !rowItem.is_external.isEmpty() && rowItem.is_external.equals("1")) {
			Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
			intent.putExtra("url_to_load", rowItem.external_url);
			intent.putExtra("header", rowItem.external_url);
			intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
			startActivity(intent);
		} else {
			Utils.showFullScreenAlert(getActivity(), rowItem.video, rowItem.title, true);
		}
	}

	/**
	 * The chapter before the current one is loaded after progress is reported and saved; at index
	 * 0 or with one chapter a snackbar says none is left.
	 */
	private void getPreviousChapter(){

		if (chapterDataArrayList.size()> 1) {

			for (int i = 0; i < chapterDataArrayList.size(); i++) {

				if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {

					if (i != 0 && chapterDataArrayList.size()>(i-1)) {

						if (InternetUtils.isConnected(getActivity())) {
							callVideoWatched();
						}
						setUpEveryThingEnd();
						updateChapterValues();
						loadChaptersNextItem(i-1);
					} else {
						snackBarUtil.shortSnack(root_layout, "No previous items left to show");
					}
					break;
				}
			}
		}else{
			snackBarUtil.shortSnack(root_layout, "No previous items left to show");
		}
	}

	/**
	 * The chapter after the current one is loaded the same way; at the last index a snackbar says
	 * none is left.
	 */
	private void getNextChapter(){

		if (chapterDataArrayList.size()> 1) {

			for (int i = 0; i < chapterDataArrayList.size(); i++) {

				if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {

					if (chapterDataArrayList.size()>(i+1)) {

						if (InternetUtils.isConnected(getActivity())) {
							callVideoWatched();
						}

						setUpEveryThingEnd();
						updateChapterValues();
						loadChaptersNextItem(i+1);

					} else {
						snackBarUtil.shortSnack(root_layout, "No items left to show");
					}
					break;
				}
			}
		}else{

			snackBarUtil.shortSnack(root_layout, "No more items");
		}

	}

	/**
	 * Builds the same bundle keys initMain reads and keeps the full playlist. Online, or with
	 * cached details, YouTube chapters remove the child player and load 250 ms later, other types
	 * load at once; otherwise the player resets and the no-offline-data message shows.
	 */
	void loadChaptersNextItem(int i){

		selectedChapterItem = chapterDataArrayList.get(i);
		UserData.UserSelectedPosition=i;

		Bundle bundleChapter = new Bundle();
		bundleChapter.putString("course_id", course_id);
		if (selectedChapterItem.section_id!=null && selectedChapterItem.section_id.length()>0) {
			bundleChapter.putString("section_id", selectedChapterItem.section_id);
		}else{
			bundleChapter.putString("section_id", sectionId);
		}
		bundleChapter.putString("chapter_id", selectedChapterItem.chapter_video_id);
		bundleChapter.putString("after_quiz_id", selectedChapterItem.after_quiz_id);
		bundleChapter.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) chapterDataArrayList);
		bundleChapter.putParcelable("selectedChapter",selectedChapterItem);

		isRelated=true;
		RelateVideoBundle=bundleChapter;


		if (InternetUtils.isConnected(getActivity()) || !session.getOfflineChapterVideoDetails(selectedChapterItem.section_id, selectedChapterItem.chapter_video_id).isEmpty()) {

			if (selectedChapterItem.video_type.equals("Youtube")){

				if (videoImageFragment!=null) {
					removeVideoFragment(PLAYER.VideoImage);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initMain();
					}
				},250);
			}else{

				initMain();
			}


		} else {
			setUpEveryThingEnd();
			snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
		}
	}


	/**
	 * Advances to the chapter after the current one with the same bundle as loadChaptersNextItem;
	 * without connection or cache it resets the player and shows the no-offline-data message.
	 */
	private void callNextItemInPlayList() {

		if (chapterDataArrayList.size()> 1) {

			for (int i = 0; i < chapterDataArrayList.size(); i++) {

				if (TextUtils.equals(chapterDataArrayList.get(i).chapter_video_id, rowItem.chapter_video_id)) {

					if (i < chapterDataArrayList.size() - 1) {

						selectedChapterItem = chapterDataArrayList.get(i+1);
						UserData.UserSelectedPosition=i+1;

						Bundle bundleChapter = new Bundle();
						bundleChapter.putString("course_id", course_id);
						if (selectedChapterItem.section_id!=null && selectedChapterItem.section_id.length()>0) {
							bundleChapter.putString("section_id", selectedChapterItem.section_id);
						}else{
							bundleChapter.putString("section_id", sectionId);
						}
						bundleChapter.putString("chapter_id", selectedChapterItem.chapter_video_id);
						bundleChapter.putString("after_quiz_id", selectedChapterItem.after_quiz_id);
						bundleChapter.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) chapterDataArrayList);
						bundleChapter.putParcelable("selectedChapter",selectedChapterItem);

						isRelated=true;
						RelateVideoBundle=bundleChapter;

						if (InternetUtils.isConnected(getActivity()) || !session.getOfflineChapterVideoDetails(selectedChapterItem.section_id, selectedChapterItem.chapter_video_id).isEmpty()) {

							if (selectedChapterItem.video_type.equals("Youtube")){

								removeVideoFragment(PLAYER.VideoImage);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										initMain();
									}
								},250);
							}else{
								initMain();
							}
							return;

						}
						setUpEveryThingEnd();
						snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
					}
				}
			}
		}
	}

	/**
	 * The attachments result returns with request code ATTACHMENT, which reloads the chapter.
	 */
	private void viewAllAttachments() {
		
		setUpEveryThingEnd();
		// The Attachments result comes back with request code ATTACHMENT.
		startActivityForResult(new Intent(getActivity(), Attachments.class).putExtra("chapter_id", rowItem.chapter_video_id)
				.putExtra("chapter_name", rowItem.title), ATTACHMENT);
	}

	/**
	 * Requested with the default header rather than the user header; the answer is parsed under
	 * "vimeoApi".
	 */
	private void vimeoVideoExtrator(String videoId) {

		String videoUrl = "https://player.vimeo.com/video/" + videoId + "/config";
		WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "vimeoApi",
				videoUrl, Utils.getDefaultHeader(getActivity()), this, false);
	}

	// Play Youtube video in Custom youtube video
	private void youtubeVideo() {
		showYoutubeVideo();
	}

	/**
	 * The file is shared through the app's FileProvider with read permission. When some app can
	 * view PDFs it opens with request code 999, whose result adds a view; otherwise a dialog
	 * offers the reader's store page.
	 */
	private void showPDF(String pdf_url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		File fileToShow = new File(pdf_url);
		Uri pdfUri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider), fileToShow);
		intent.setDataAndType(pdfUri, "application/pdf");


		PackageManager pm = getActivity().getPackageManager();
		List<ResolveInfo> pdfAppList = pm.queryIntentActivities(intent, 0);


		if (pdfAppList.size() > 0) {


			startActivityForResult(intent, 999);
			if (InternetUtils.isConnected(getActivity())) {

				obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "1", "1");

			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("");
			builder.setCancelable(false);
			builder.setMessage("We notice that you do not have a PDF viewer to view the PDF. Would you like to be forwarded to Google Play Store to download Adobe Acrobat Reader app?");
			builder.setPositiveButton(localizationData.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.adobe.reader"));
					startActivity(i);

				}
			});
			builder.setNegativeButton(localizationData.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private void downloadableVideo(){


		if (InternetUtils.isConnected(getActivity())) {

			downloadVideo();

		} else {

			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {

						downloadVideo();
					}
				}
			});
		}
	}

	/**
	 * The download URL is added to the shared queue only once and mapped to this chapter's id. PDF
	 * chapters download their video URL, other chapters download_url and show a hint; the toolbar
	 * then shows a progress spinner.
	 */
	private void downloadVideo() {

		Intent intent = new Intent(getActivity(), DownloadService.class);
		if (Utils.arrSingleVideoDownloadUrls.size() == 0) {
			if (!Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {
				Utils.arrSingleVideoDownloadUrls.add(rowItem.download_url);
			}
		} else {
			if (!Utils.arrSingleVideoDownloadUrls.contains(rowItem.download_url)) {
				Utils.arrSingleVideoDownloadUrls.add(rowItem.download_url);
			}
		}

		Utils.arrAllChapterIDs.put(rowItem.download_url, rowItem.chapter_video_id);
		if (rowItem.video.endsWith(".pdf")) {
			videoImageFragment.onDownloadReciverProgress100ifPdf(false);
			intent.putExtra("url", rowItem.video);

			Log.e("ChapterDetailFragment", "downloadVideo: PDF  =   " + rowItem.video);
		} else {

			videoImageFragment.onDownloadVideoUrlAdding(Utils.arrSingleVideoDownloadUrls.size() == 0);

			intent.putExtra("url", rowItem.download_url);

			Log.e("ChapterDetailFragment", "downloadVideo: URL  =   " + rowItem.download_url);

			showHint();
		}
		intent.putExtra("isAllVideosDownload", false);
		intent.putExtra("chapter_video_id", true);
		getActivity().startService(intent);
		showDownloadPercentage(0);

		mixpanel.track(getActivity(), "Detail-Video-Download", false);
	}

	/**
	 * 0 leaves the percentage text as it was; when the menu item has no action view yet a new
	 * progress view is created.
	 */
	private void showDownloadPercentage(int count) {

		if (downloadMenu != null) {
            downloadMenu.findItem(R.id.action_download).setIcon(null);
            View view = downloadMenu.findItem(R.id.action_download).getActionView();
            if (view != null) {
                if (count != 0){
                    GmTextView tv_percentage = view.findViewById(R.id.tv_percentage);
                    tv_percentage.setText(count + "%");
                }

                ProgressBar pb = view.findViewById(R.id.progress);
                pb.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
            } else {
                downloadMenu.findItem(R.id.action_download).setActionView(Utils.getDownloadProgressView(getActivity(), 0, courseData.course.theme.global_settings.icon_color));
            }


		}
	}

	/**
	 * The item is hidden and its normal icon restored, ready for showDownloadIcon.
	 */
	private void hideDownloadToolBarIcon() {

		if (downloadMenu != null) {
			downloadMenu.findItem(R.id.action_download).setVisible(false);
			downloadMenu.findItem(R.id.action_download).setActionView(null);
			downloadMenu.findItem(R.id.action_download).setIcon(R.drawable.ic_arrow_down_bold_circle_outline);
		}
	}

	private void showDownloadIcon() {

		if (downloadMenu != null) {
			downloadMenu.findItem(R.id.action_download).setVisible(true);
			downloadMenu.findItem(R.id.action_download).setActionView(null);
			downloadMenu.findItem(R.id.action_download).setIcon(R.drawable.ic_arrow_down_bold_circle_outline);
		}
	}

	/**
	 * The toolbar is hidden for two seconds while the background-download message shows.
	 */
	private void showHint() {

		((ByjiBase) getActivity()).hideToolbar();
		dataListDialogView.setCustomAlertAsSnackBarShort(getActivity(), true, localizationData.background_download_file, root_layout);
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				((ByjiBase) getActivity()).showToolbar();

			}
		}, 2000);
	}

	/**
	 * Closes any open snackbar, then asks the child to start its player.
	 */
	private void playVideo(String path) {

		if (snackBarUtil != null){

			snackBarUtil.forceCloseSnackBar();
			snackBarUtil.nullforceCloseSnackBar();
		}

		if (videoImageFragment != null){
			videoImageFragment.playVideoStart();
		}
	}

	private void streamingVideo() {

		if (InternetUtils.isConnected(getActivity())) {

			loadVideo(rowItem.video);

		} else {

			snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (InternetUtils.isConnected(getActivity())) {

						loadVideo(rowItem.video);
					}
				}
			});
		}
	}

	/**
	 * Closes any open snackbar, then starts the child player on the given URL from position 0.
	 */
	private void loadVideo(String url) {

		if (snackBarUtil != null) {
			snackBarUtil.forceCloseSnackBar();
			snackBarUtil.nullforceCloseSnackBar();
		}
		videoImageFragment.loadVideo(url,0);
	}

	/**
	 * Called before leaving playback or opening another screen: the screen may sleep, the pending
	 * orientation switch is dropped and isClickOnUrl is set. YouTube pauses and shows its
	 * controls, while the child resets itself; the countdown is cancelled in both cases.
	 */
	private void setUpEveryThing(){

        root_layout.setKeepScreenOn(false);
        handler.removeCallbacks(runnable);
        isClickOnUrl=true;

		if (rowItem.video_type.equals("Youtube")){

            flv_youtubeIcons.setVisibility(View.VISIBLE);

            // The toolbar is restored only in portrait.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((ByjiBase) getActivity()).showToolbar();
            }

            pauseCustomYoutubeView();
            dismissCounter();
        }else {

            if (videoImageFragment!=null) {

                videoImageFragment.setUpEveryThing();
				dismissCounter();
            }
        }
	}

    /**
     * Like setUpEveryThing, but the child returns to its thumbnail view, used when a chapter ends
     * or is left.
     */
    private void setUpEveryThingEnd(){

        root_layout.setKeepScreenOn(false);
        handler.removeCallbacks(runnable);

        isClickOnUrl=true;
        if (rowItem.video_type.equals("Youtube")){

            pauseCustomYoutubeView();
			dismissCounter();

            if (videoImageFragment!=null) {

                videoImageFragment.setUpEveryThingWithShowImageView();
            }

        }else {

            if (videoImageFragment!=null) {

                videoImageFragment.setUpEveryThingWithShowImageView();
				dismissCounter();
            }
        }
    }

    /*
     * Fragment to perform the operations related to attachment and item in the chapter/video
     */


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (rowItem.video_type.equals("Download")) {
            Log.e("called", " yes");
            if (videoImageFragment != null)
                videoImageFragment.OnActivityResult();

        }

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == TO_COMMENTS) {


                if (data != null) {
                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        if (bundle.containsKey("commentData")) {

                            if (bundle.containsKey("is_commented"))
                                rowItem.is_commented = bundle.getBoolean("is_commented");

                            userCommentData = (CommentData) bundle.getSerializable("commentData");

                            if (rowItem.is_commented) {

                                for (int i = 0; i < commentDataArrayList.size(); i++) {

                                    if (TextUtils.equals(rowItem.comment_id, commentDataArrayList.get(i).comment_id)) {

                                        allComments(0);

                                        break;
                                    }

                                }
                            } else {

                                ic_comment.setTextColor(getResources().getColor(R.color.grey));

                                for (int i = 0; i < commentDataArrayList.size(); i++) {

                                    if (TextUtils.equals(rowItem.comment_id, commentDataArrayList.get(i).comment_id)) {
                                        commentDataArrayList.remove(i);
                                        break;
                                    }

                                }

                                rowItem.comment_id = "";

                            }
                        }

                        rowItem.comments_count = bundle.getString("commentsCount");

                        // An overall rating of "0" is shown as empty text.
                        txt_overAllComment.setText(bundle.getString("overall_rating").equals("0")? "": bundle.getString("overall_rating"));

                        overallCommentView();

                        assignValuesComment();

                        updateCommentCount(rowItem.comments_count);

                    }
                }
            } else if (requestCode == TO_DETAILS) {

                // The reload bundle defaults to the current chapter; when the quiz returned
                // "chapterdata", the result's own extras, filled with that chapter, are used
                // instead.
                Bundle extras = data != null ? data.getExtras() : null;
                Bundle bundle = new Bundle();
                bundle.putString("course_id", course_id);
                if (rowItem.section_id != null && rowItem.section_id.length() > 0) {
                    bundle.putString("section_id", rowItem.section_id);
                } else {
                    bundle.putString("section_id", sectionId);
                }
                bundle.putString("chapter_id", rowItem.chapter_video_id);
                bundle.putString("quiz_id", rowItem.after_quiz_id);
                if (chapterDataArrayList != null && chapterDataArrayList.size() != 0) {
                    bundle.putParcelableArrayList("chapters",
                            (ArrayList<? extends Parcelable>) chapterDataArrayList);
                }
                bundle.putParcelable("selectedChapter", rowItem);
                isRelated = true;
                RelateVideoBundle = bundle;
                if (extras != null) {

                    if (extras.containsKey("chapterdata")) {
                        ChapterData chapter = (ChapterData) extras.getSerializable("chapterdata");
                        if (chapter != null) {
                            if (chapterDataArrayList != null && chapterDataArrayList.size() != 0) {
                                extras.putParcelableArrayList("chapters",
                                        (ArrayList<? extends Parcelable>) chapterDataArrayList);
                            }
                            extras.putParcelable("selectedChapter", chapter);
                            extras.putString("course_id", extras.getString("course_id"));
                            if (chapter.section_id != null && chapter.section_id.length() > 0) {
                                extras.putString("section_id", chapter.section_id);
                            } else {
                                extras.putString("section_id", sectionId);
                            }
                            extras.putString("chapter_id", chapter.chapter_video_id);
                            extras.putString("quiz_id", chapter.after_quiz_id);
                            RelateVideoBundle = extras;
                        }
                    } else
                        Log.d("ChapterDetailFragment", "onActivityResult: chapterdata null");
                } else Log.d("ChapterDetailFragment", "onActivityResult: extras null");

                // Progress for the current chapter is reported before the reload replaces it.
                if ((rowItem.video_type.equals("Youtube") || videoImageFragment != null) && InternetUtils.isConnected(getActivity()))
                    callVideoWatched();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMain();
                    }
                }, 250);




            } else if (requestCode == 999) {
                if (videoImageFragment != null)
                    videoImageFragment.updateViewsCount(Integer.parseInt(rowItem.total_watched) + 1);

                rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
            } else if (requestCode == ATTACHMENT) {
                if (InternetUtils.isConnected(getActivity())) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initMain();
                        }
                    }, 250);
                } else {
                    initMain();
                }

            }
        }

        session.setNotesRedirect(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.dismissAlert();

        myOrientationEventListener.disable();

        Utils.isMuteFirstTime = false;

        ((ByjiBase) getActivity()).setDefaultFabAnchor(0);
        ((ByjiBase) getActivity()).setScrollBehaviour();
        ((ByjiBase) getActivity()).setNavigationMenuIcon();
        ((ByjiBase) getActivity()).showToolbar();
        dissmissQuizmenuAlerts();


        if (rowItem != null && rowItem.video_type != null && rowItem.video_type.equals("Youtube")) {
            youtubeHandler.removeCallbacks(youtubeRunnable);
            stopYoutubeGamificationHamdler = true;
            customYoutubeView.destroy();
        }

        if (videoImageFragment != null) {
            videoImageFragment.stopPlayer();
            videoImageFragment = null;
        }
        if (Build.VERSION.SDK_INT < 20) {
            getAppCompatActivity().getSupportActionBar().show();
        }

        if (isUpdateReceiverRegistered) {
            unRegisterUpdatePercentageReceiver();
            isUpdateReceiverRegistered = false;
        }

        if (commentsHandlingDialog != null && commentsHandlingDialog.isShowing()) {

            commentsHandlingDialog.dismiss();

        }

        if (byjiShareDialog != null && byjiShareDialog.dialog != null && byjiShareDialog.dialog.isShowing()) {
            byjiShareDialog.dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }


    /**
     * Saves the child's millisecond position in Utils.pausedTime before pausing, so progress can
     * be reported after the player stops.
     */
    private void pauseVideo() {

        if (videoImageFragment != null && videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer().getPlayWhenReady()) {
            Utils.pausedTime = (int) videoImageFragment.getVideoView().getPlayer().getCurrentPosition();
            videoImageFragment.getVideoView().getPlayer().setPlayWhenReady(false);

        }
    }

    /**
     * Starts the download service in all-videos mode with an empty URL.
     */
    private void downlaodAll() {

        Intent intent = new Intent(getActivity(), DownloadService.class);

        intent.putExtra("url", "");
        intent.putExtra("isAllVideosDownload", true);

        getActivity().startService(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        updateChapterValues();

        Log.e(" on  pause","yes");

        handler.removeCallbacks(runnable);

        if (rowItem != null && rowItem.video_type != null && !rowItem.video_type.equals("Property") && !rowItem.video_type.equals("Page") && !FileUtils.isFileImage(rowItem.video) && !rowItem.video.endsWith("pdf")) {

            if (!session.getNotesRedirect()) {
                if ((rowItem.video_type.equals("Youtube") || videoImageFragment != null) && InternetUtils.isConnected(getActivity()))
                    callVideoWatched();
            } else {
                if (session.getNotesRedirect() && !rowItem.is_watched) {
                    if (rowItem.video_type.equals("Youtube")) {
                        obj_videoDetails.addVideoWatchedNotes(getActivity(), rowItem.chapter_video_id, "" + youtubeTotal * 1000, "" + lastSeekPosition * 1000, false);
                    } else if (Utils.pausedTime != 0) {
                        obj_videoDetails.addVideoWatchedNotes(getActivity(), rowItem.chapter_video_id, "" + VideoImageFragment.totalDuration, "" + Utils.pausedTime, false);
                    }
                } else {
                    if (rowItem.video_type.equals("Youtube")) {
                        obj_videoDetails.addVideoWatchedNotes(getActivity(), rowItem.chapter_video_id, "" + youtubeTotal * 1000, "" + lastSeekPosition * 1000, true);
                    } else if (Utils.pausedTime != 0) {
                        obj_videoDetails.addVideoWatchedNotes(getActivity(), rowItem.chapter_video_id, "" + VideoImageFragment.totalDuration, "" + Utils.pausedTime, true);
                    }
                }
            }
        }
        if (rowItem != null && rowItem.video_type != null && rowItem.video_type.equals("Youtube")) {
            pauseCustomYoutubeView();
        }

        if (videoImageFragment != null) {
            videoImageFragment.onChapterDetailonPause();
        }

        if (rowItem != null) {
            if (rowItem.video.endsWith(".mp3")) {
                intScreenLockStatus = Utils.isApplicationSentToBackground(getActivity()) ? 1 : 0;
                Log.e("value is", "" + intScreenLockStatus);
            }

        }

    }

    /**
     * YouTube seconds are sent as milliseconds, so 300 and 90 become "300000" and "90000"; once
     * completed, the child branch is used instead. The child sends its current position while
     * playing, or the saved pause time. Utils.pausedTime is reset afterwards in every case.
     */
    private void callVideoWatched() {
        try {
            if (rowItem != null) {
                if (rowItem.video_type.equals("Youtube") && !isCompleted) {
                    try {
                        obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "" + youtubeTotal * 1000, "" + lastSeekPosition * 1000);
                    } catch (Exception e) {
                        byjiLog.Error("ChapterDetailFragment", e.getMessage());
                    }
                } else {
                    if (videoImageFragment.getVideoView() != null) {
                        if (videoImageFragment.getVideoView().getPlayer().getPlayWhenReady()) {
                            obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "" + VideoImageFragment.totalDuration, "" + videoImageFragment.getVideoView().getPlayer().getCurrentPosition());
                        } else {
                            if (Utils.pausedTime != 0) {
                                obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, "" + VideoImageFragment.totalDuration, "" + Utils.pausedTime);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.pausedTime = 0;
    }

    /**
     * Stops a playing child and drops it; without a child, a playing YouTube video is paused and
     * its views removed.
     */
    public void setnulltoChild() {

        if (videoImageFragment != null) {
            if (videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer().getPlayWhenReady())
                videoImageFragment.getVideoView().getPlayer().stop();

            videoImageFragment = null;
        } else {
            if (isCustomYotubeVideoPlaying) {
                pauseCustomYoutubeView();
                removeCustomYoutubeRelatedViews();
            }
        }
    }

    /**
     * Does nothing while the auto-play countdown runs; otherwise pauses the child and a playing
     * YouTube video, logging any exception.
     */
    public void pauseVideos() {
        try {
            if (!isTicking) {
                if (videoImageFragment != null) {
                    if (videoImageFragment.getVideoView().getPlayer().getPlayWhenReady() || videoImageFragment.getVideoView().isAttachedToWindow()) {
                        videoImageFragment.getVideoView().getPlayer().setPlayWhenReady(false);
                    }
                }
                if (rowItem.video_type.equals("Youtube")) {
                    if (isCustomYotubeVideoPlaying) {
                        pauseCustomYoutubeView();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (InternetUtils.isConnected(getActivity())
                || !session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {

            Utils.showRoundedMenuIcon(menu, getActivity(), "#FFFFFF");

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (InternetUtils.isConnected(getActivity())
                || !session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {

            getActivity().getMenuInflater().inflate(R.menu.menu_attach, menu);
            getActivity().getMenuInflater().inflate(R.menu.menu_download, menu);
            getActivity().getMenuInflater().inflate(R.menu.menu_share, menu);

            menu.findItem(R.id.action_attach);
            attachMenu = menu;

            menu.findItem(R.id.action_download);
            downloadMenu = menu;

            menu.findItem(R.id.action_share);
            shareMenu = menu;

            showMenuIcons();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_attach) {

            if (InternetUtils.isConnected(getActivity())) {

                viewAllAttachments();

            } else {
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (InternetUtils.isConnected(getActivity())) {

                            viewAllAttachments();

                        }
                    }
                });
            }

        } else if (item.getItemId() == R.id.action_share) {

            if (!TextUtils.isEmpty(rowItem.share_url)) {


                setUpEveryThing();

                byjiShareDialog = new ByjiShareDialog(rowItem.cover, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, rowItem.title, rowItem.share_url), getActivity(), this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, rowItem.title));
                byjiShareDialog.showDialog();

            }

        } else if (item.getItemId() == R.id.action_download) {

            if (InternetUtils.isConnectedToMobile(getActivity())) {
                if (localizationData.cellular_network_alert != null && !localizationData.cellular_network_alert.isEmpty()) {
                    if (session.getChapterHelp()) {
                        dataListDialogView.setDoubleBtnAlert(SHOW_SETTING, getActivity(), this,
                                localizationData.cellular_network_alert, localizationData.ok,
                                localizationData.cancel);
                    }
                }

            } else {
                downloadableVideo();

            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the gamification points for like, favourite and comment when gamification is enabled
     */
    private void enableGamification() {
        String gamificationData = session.getGamificationData();
        this.gamificationData = new Gson().fromJson(gamificationData, GamificationData.class);
        if (this.gamificationData != null) {


            if (this.gamificationData.data != null) {
                if (this.gamificationData.data.gamification_enabled.equalsIgnoreCase("Y")) {
                    //set points and make ic_like_animation visible
                    label_like_point.setText("0");
                    label_fav_point.setText("0");
                    label_comment_point.setText("0");
                    for (GamificationData.Events events : this.gamificationData.data.events) {
                        if (events.event_code.equalsIgnoreCase("LIKE")) {
                            label_like_point.setText("+" + events.event_value.get(0).points);
                            if (events.event_value.get(0).points > 0) {
                                ic_like_anim.setVisibility(View.VISIBLE);
                                ic_like.setVisibility(View.GONE);
                            }
                        }
                        if (events.event_code.equalsIgnoreCase("FAVORITE")) {
                            label_fav_point.setText("+" + events.event_value.get(0).points);
                            if (events.event_value.get(0).points > 0) {
                                ic_favourite_anim.setVisibility(View.VISIBLE);
                                ic_favourite.setVisibility(View.GONE);
                            }
                        }
                        if (events.event_code.equalsIgnoreCase("COMMENT")) {
                            label_comment_point.setText("+" + events.event_value.get(0).points);
                            if (events.event_value.get(0).points > 0) {
                                ic_comment_anim.setVisibility(View.VISIBLE);
                                ic_comment.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * "+5" parses to 5; a value of 0 returns without animating, while an empty label still
     * animates. The label rises 200 px in 500 ms and is hidden again at the end.
     */
    private void pointAnimation(final TextView targetPoint) {
        if (targetPoint == null)
            return;

        String value = targetPoint.getText().toString().replace("+", "");

        if (!TextUtils.isEmpty(value)) {
            int i = Integer.parseInt(value);
            if (i == 0) {
                return;
            }
        }
        final AnimatorSet animSetYXSwitcher = new AnimatorSet();

        disableClipPadding(targetPoint);

        hidelayout.setVerticalScrollbarPosition(0);

        targetPoint.setVisibility(View.VISIBLE);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetPoint, "translationX", 0, 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetPoint, "translationY", 0, -200);
        animSetYXSwitcher.playTogether(animatorX, animatorY);
        animSetYXSwitcher.setInterpolator(new LinearInterpolator());
        animSetYXSwitcher.setDuration(500);
        animSetYXSwitcher.start();

        animSetYXSwitcher.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("ChapterDetailFragment", "onAnimationStart() ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                targetPoint.setVisibility(View.GONE);
                enableParentsClip(targetPoint);
                Log.e("ChapterDetailFragment", "onAnimationEnd() ");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("ChapterDetailFragment", "onAnimationCancel() ");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("ChapterDetailFragment", "onAnimationRepeat() ");
            }
        });
    }


    /**
     * Turns off clipping on every ViewGroup ancestor so the rising label can draw outside its
     * parent's bounds.
     */
    private void disableClipPadding(View view) {
        if (view == null) return;
        while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
            view = viewGroup;
        }
    }

    /**
     * Adds the first LIKE value's points to the session at once, then after 300 ms checks the
     * spark button and plays its animation with the like label.
     */
    private void playLikeAnimation() {
        int exitingPoint = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.equalsIgnoreCase("LIKE")) {
                    session.setGamificationPoints(exitingPoint + events.event_value.get(0).points);
                    break;
                }
            }
        }
        final SparkButton ic_like_anim = rootView.findViewById(R.id.ic_like_anim);
        ic_like_anim.setChecked(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SparkButton button = rootView.findViewById(R.id.ic_like_anim);
                button.setChecked(true);
                SparkButton sparkButton = rootView.findViewById(R.id.ic_like_anim);
                sparkButton.playAnimation(label_like_point);
            }
        }, 300);
    }

    /**
     * Same as playLikeAnimation for the first FAVORITE value and its label.
     */
    private void playHeartAnimation() {
        int exitingPoint = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.equalsIgnoreCase("FAVORITE")) {
                    session.setGamificationPoints(exitingPoint + events.event_value.get(0).points);
                    break;
                }
            }
        }
        final SparkButton ic_favourite_anim = rootView.findViewById(R.id.ic_favourite_anim);
        ic_favourite_anim.setChecked(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SparkButton button = rootView.findViewById(R.id.ic_favourite_anim);
                button.setChecked(true);
                SparkButton sparkButton = rootView.findViewById(R.id.ic_favourite_anim);
                sparkButton.playAnimation(label_fav_point);
            }
        }, 300);

    }

    /**
     * Same as playLikeAnimation for the first COMMENT value and its label.
     */
    private void playCommentAnimation() {
        int exitingPoint = session.getGamificationPoint();
        if (gamificationData != null && gamificationData.data != null) {
            for (GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.equalsIgnoreCase("COMMENT")) {
                    session.setGamificationPoints(exitingPoint + events.event_value.get(0).points);
                    break;
                }
            }
        }
        final SparkButton ic_comment_anim = rootView.findViewById(R.id.ic_comment_anim);
        ic_comment_anim.setChecked(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SparkButton button = rootView.findViewById(R.id.ic_comment_anim);
                button.setChecked(true);
                SparkButton sparkButton = rootView.findViewById(R.id.ic_comment_anim);
                sparkButton.playAnimation(label_comment_point);
            }
        }, 300);

    }

    /**
     * Undoes disableClipPadding once the point animation ends.
     */
    public void enableParentsClip(@NonNull View view) {
        // Stop when the view has no parent view group left
        while ((view.getParent() != null) && (view.getParent() instanceof ViewGroup)) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            // Reenable clipping to padding and children
            viewGroup.setClipChildren(true);
            viewGroup.setClipToPadding(true);
            // Move up to the next parent
            view = viewGroup;
        }
    }

    @Override
    public void onReady() {
        if (InternetUtils.isConnected(getActivity()))
            onCustomYoutubeReady();
        else
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity()))
                        onCustomYoutubeReady();
                }
            });
    }

    @Override
    public void onStateChange(CustromYouTubeView.STATE state) {
        if (state.equals(CustromYouTubeView.STATE.PAUSED)) {
            // pause Video Regular
            isCustomYotubeVideoPlaying = false;
            onCustomYoutubePaused();
            stopYoutubeGamificationHamdler = true;
            if (youtubeGamificationhandler != null)
                youtubeGamificationhandler.removeCallbacks(youtubeGamificationRunnable);
        } else if (state.equals(CustromYouTubeView.STATE.ENDED)) {
            // end vide regular
            isCustomYotubeVideoPlaying = false;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCustomYoutubeVideoEnded();
                }
            });
            stopYoutubeGamificationHamdler = true;
            if (youtubeGamificationhandler != null)
                youtubeGamificationhandler.removeCallbacks(youtubeGamificationRunnable);
        } else if (state.equals(CustromYouTubeView.STATE.PLAYING)) {
            isCustomYotubeVideoPlaying = true;
            youtubeGamificationhandler = new Handler();
            stopYoutubeGamificationHamdler = false;
            youtubeGamificationhandler.post(youtubeGamificationRunnable);
        } else if (state.equals(CustromYouTubeView.STATE.BUFFERING)) {
            if (!InternetUtils.isConnected(getActivity())) {
                String errorMessage = localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()
                        ? localizationData.no_internet_connection :
                        getActivity().getString(R.string.no_internet_connection);
                snackBarUtil.shortSnack(root_layout, errorMessage);
                swapVideos(PLAYER.VideoImage, "");
            }
        }
    }

    @Override
    public void onError(String s) {
        root_layout.setKeepScreenOn(false);
        if (!InternetUtils.isConnected(getActivity())) {
            setUpEveryThing();
            String errorMessage = localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()
                    ? localizationData.no_internet_connection :
                    getActivity().getString(R.string.no_internet_connection);
            snackBarUtil.shortSnack(root_layout, errorMessage);
        }
    }

    @Override
    public void onCurrentSecond(double v) {
        Message message = new Message();
        message.obj = v;
        curretnPositionHandler.sendMessage(message);

    }

    @Override
    public void onDuration(double v) {

    }

    /**
     * Sets youtubeTotal from the chapter duration. On the UI thread it hides the spinner, seeks
     * once to the saved position and clears it, then plays when auto-play is "1" after the help
     * overlay or when the user asked to play, and pauses otherwise.
     */
    private void onCustomYoutubeReady() {
        try {
            youtubeTotal = Utils.convertStringToSec(rowItem.video_duration);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkIsMuted();
                    pb_youtubeProgress.setVisibility(View.GONE);
                    if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {
                        if (session.getChapterHelp() && courseData.app_settings.autoplay_for_chapter.equals("1")) {

                            if (lastSeekPosition > -1) {
                                customYoutubeView.seekToMillis(lastSeekPosition);
                                lastSeekPosition = -1;
                            }
                            playCustomYoutubeVideo();
                        } else {
                            if (lastSeekPosition > -1) {
                                customYoutubeView.seekToMillis(lastSeekPosition);
                                lastSeekPosition = -1;
                            }
                            if (isVideoImagePlayButtonClicked) {
                                playCustomYoutubeVideo();
                                isVideoImagePlayButtonClicked = false;
                            } else
                                pauseCustomYoutubeView();
                        }
                    }
                }
            });
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Device_os", "android");
                jsonObject.put("Device_key", UserData.getDeviceKey(getActivity()));
                jsonObject.put("user_access_token", session.getUserAccessToken());
                jsonObject.put("chapter_video_id", rowItem.chapter_video_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mixpanel.track("Detail-Video-Watches", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCustomYoutubePaused() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Device_os", "android");
            jsonObject.put("Device_key", UserData.getDeviceKey(getActivity()));
            jsonObject.put("user_access_token", session.getUserAccessToken());
            jsonObject.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("Detail-Video-Paused", jsonObject);
        showUserViews();
    }

    /**
     * Reports the full duration as both total and watched, in milliseconds, marks the chapter
     * completed, tears down the YouTube views and runs the end message 250 ms later; a zero
     * duration skips all of this.
     */
    private void onCustomYoutubeVideoEnded() {
        try {
            int total = Utils.convertStringToSec(rowItem.video_duration) * 1000;
            lastSeekPosition = -1;
            if (total != 0) {
                if (InternetUtils.isConnected(getActivity())) {

                    obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, total + "", total + "");
                    isCompleted = true;
                }
                removeCustomYoutubeRelatedViews();
                showImageView("fromYoutube");
                showUserViews();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endMessage();
                    }
                }, 250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the YouTube layer, controls and view and pauses the view.
     */
    private void removeCustomYoutubeRelatedViews() {
        rlv_tranparent.setVisibility(View.GONE);
        flv_youtubeIcons.setVisibility(View.GONE);
        customYoutubeView.setVisibility(View.GONE);
        customYoutubeView.pause();
    }

    @Override
    public void onApiChange(String s) {

    }

    @Override
    public void onPlaybackQualityChange(String s) {

    }

    @Override
    public void onPlaybackRateChange(String s) {

    }

    @Override
    public void logs(String s) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (rowItem != null)
            if (rowItem.video_type.equals("Youtube")) {
                if (isCustomYotubeVideoPlaying)
                    pauseCustomYoutubeView();
            }
    }

    @Override
    public void onPreviousChapterClicked() {
        getPreviousChapter();
    }

    @Override
    public void onNextChapterClicked() {
        getNextChapter();
    }

    @Override
    public void onPreviousClicked() {
        onPreviousChapterClicked();
    }

    @Override
    public void onNextClicked() {
        onNextChapterClicked();
    }

    /**
     * Each row is inflated anew and shows its reason with a filled check when selected, reading
     * selection from the course's report list.
     */
    private class ReportAdapter extends BaseAdapter {
        List<ReportAbuseList> reportList;
        Context context = getActivity();

        private ReportAdapter(List<ReportAbuseList> reportList) {
            this.reportList = reportList;
        }

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int i) {
            return reportList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.report_item, null);
            GmTextView ivSelect = contentView.findViewById(R.id.ivSelect);
            TextView tv_reason = contentView.findViewById(R.id.tv_reason);
            View llReport = contentView.findViewById(R.id.ll_report);
            llReport.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));
            ivSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_background_color));
            ivSelect.setText(R.string.icon_unselected);
            tv_reason.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            tv_reason.setText(reportList.get(i).name);
            if (reportList.get(i).isSelected) {
                ivSelect.setText(R.string.icon_right_filled);
                ivSelect.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
            } else {
                ivSelect.setText(R.string.icon_unselected);
                ivSelect.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            }
            return contentView;
        }
    }


    @Override
    public void OnDeleteClick(ChapterData item, int pos) {

    }

    @Override
    public void iv_downloadClicked() {

    }

    @Override
    public void onRedeemClick() {
        if (videoImageFragment != null && videoImageFragment.getVideoView() != null) {
            if (videoImageFragment.getVideoView().getPlayer() != null)
                Utils.pausedTime = (int) videoImageFragment.getVideoView().getPlayer().getCurrentPosition();
        }
    }

    /**
     * Shares the chapter's cover, title and share_url using the course's share subject and
     * description texts.
     */
    public void OnShareClicked() {
        byjiShareDialog = new ByjiShareDialog(rowItem.cover, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, rowItem.title, rowItem.share_url),
                getActivity(), ChapterDetailFragment.this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, rowItem.title));
        byjiShareDialog.showDialog();
    }

    /**
     * Drives btn_ok's layout height from start to end, used to slide the share button open or
     * closed.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = btn_ok.getLayoutParams();
                layoutParams.height = value;
                btn_ok.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Measuring without limits gives the button's natural height, which the animation grows to
     * from 0.
     */
    private void expand() {
        btn_ok.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        btn_ok.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, btn_ok.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Shrinks from the current height to 0 and removes the button from layout when done.
     */
    private void collapse() {
        int finalHeight = btn_ok.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                btn_ok.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    @Override
    public void sparkAnimationCompleted() {

    }


}
