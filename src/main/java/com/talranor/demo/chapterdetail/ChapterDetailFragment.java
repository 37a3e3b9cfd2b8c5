package com.talranor.demo.chapterdetail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.customshare.ByjiShareDialog;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.FlowLayout;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chapter detail screen. It plays or shows the chapter content, tracks its download progress, and
 * handles likes, favourites, comments, views and gamification points. The many listener interfaces
 * let child views, dialogs and the host activity call back into it.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {


    private static final long CLICK_DURATION = 500L;
    private static final String TAG = "ChapterDetailFragment";
    /**
     * This map is static, so it is shared by every instance of this fragment for the life of the
     * process.
     */
    private static final Map<String, List<String>> CHILD_FRAGMENT_TAGS_MAP = new HashMap<>();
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
    private final int DELETE_COMMENT = 1, SHOW_SETTING = 2, TO_COMMENTS = 321, TO_DETAILS = 569;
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
    private Menu menu, attachMenu, downloadMenu, shareMenu;
    private CommentAdapter adapterComment;
    private ChapterData rowItem;
    private String course_id;
    private String mParentId;
    private Bundle RelateVideoBundle;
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
    private List<CommentData> commentDataArrayList = new ArrayList();
    private List<ChapterData> chapterDataArrayList = new ArrayList();
    private List<ChapterData> relatedDataArrayList = new ArrayList();
    private List<ChapterData> arrTemp = new ArrayList();
    private List<CommentData> arrCommentTemp = new ArrayList();
    private ChapterData selectedChapterItem;
    private CommentData comment_row_item, userCommentData;
    private String comments_overall_rating = "";
    private boolean isWorkOutCompletedSelected;
    private Boolean isCompleted = false, isRelated = false, isUpdateReceiverRegistered = false;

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
     */
    private int youtubeTotal = -1;
    /**
     * -1 means no playback position has been received yet.
     */
    private int lastSeekPosition = -1;

    private int commentSelected;

    private Boolean commentClicked = false;

    private String pdfrootPath;
    private String[] childs;

    private Handler handlerend = new Handler();
    private Runnable runnableend;

    private boolean isServiceCallingCompleted = false;
    private boolean isVideoImagePlayButtonClicked = false;
    private Handler handler = new Handler();
    private Runnable runnable;
    BroadcastReceiver DownloadProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Progress updates are handled only while connected, once the video/image fragment
            // exists and the chapter service call has finished, and only when some download is
            // active. Any other broadcast is dropped without feedback, except when offline, which
            // shows a snackbar.
            if (InternetUtils.isConnected(getActivity())) {
                if (videoImageFragment != null && isServiceCallingCompleted) {
                    if (Utils.strCurrentVideoDownloadUrl != null && !Utils.strCurrentVideoDownloadUrl.isEmpty()) {
                        // PDF chapters match the active download by their video link, but the
                        // queue check below uses download_url. Other chapters match on
                        // download_url in both places.
                        if (rowItem.video.endsWith(".pdf")) {
                            String videoLink = rowItem.video;
                            if (Utils.strCurrentVideoDownloadUrl.equals(videoLink)) {
                                int percentage = intent.getIntExtra("com.example.courseappDOWNLOAD_PERCENTAGE", 0);

                                // On completion the toolbar download icon is hidden before the
                                // fragment is told, so the screen no longer shows a download in
                                // progress.
                                if (percentage == 100) {
                                    hideDownloadToolBarIcon();
                                    videoImageFragment.onDownloadReciverProgress100ifPdf(true);
                                    pdfrootPath = FileUtils.getRootFolderPath(getActivity());
                                    // The local file name is the last path segment of the link.
                                    // For example, ".../files/notes.pdf" becomes "notes.pdf",
                                    // which is then looked up under the app's root folder.
                                    childs = rowItem.video.split("/");
                                    path = FileUtils.isFileExist(childs[childs.length - 1], pdfrootPath);
                                    // The PDF auto-opens only when the chapter help flag is set
                                    // and the course setting equals "1", ignoring case. A null or
                                    // empty setting never auto-opens.
                                    if (session.getChapterHelp() && courseData.app_settings.auto_open_for_pdf != null && !courseData.app_settings.auto_open_for_pdf.isEmpty() && courseData.app_settings.auto_open_for_pdf.equalsIgnoreCase("1")){
                                        showPDF(path);
                                    }
                                } else {
                                    videoImageFragment.onDownloadPdfUrlCurrent(percentage);
                                    showDownloadPercentage(percentage);
                                }
                            } else {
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
                                // A missing extra reads as 0, which is shown as a download in
                                // progress. 100 marks completion, and 99 has its own state before
                                // completion.
                                int percentage = intent.getIntExtra("com.example.courseappDOWNLOAD_PERCENTAGE", 0);
                                showDownloadPercentage(percentage);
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
    private int progress;
    ByjiShareDialog byjiShareDialog;

    private Handler youtubeGamificationhandler;
    private Runnable youtubeRunnable;

    private CustromYouTubeView customYoutubeView;
    private FrameLayout flv_youtubeIcons;
    private ImageView iv_youtubePause;
    private ImageView iv_youtubePlay;
    private ImageView iv_youtubePre;
    private ImageView iv_youtubeNext;
    private ImageView imgMute;
    private Handler muteHandler;
    private Runnable muteRunable;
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
    /**
     * Set only through other screen flows. Its value is not read in the code here.
     */
    Boolean isBackToCourse = false;
    int mPreviousIndex = -1;
    private HashMap<String, Boolean> pointsUpdate = new HashMap<>();
    private HashMap<String, Boolean> bonusPointsUpdate = new HashMap<>();
    private Boolean isClickOnUrl = false;
    private String reportSeclectedItem = "";
    private String rndTag = "";
    private Boolean isTicking = false;
    private int intScreenLockStatus = 0;
    private int resumePosition = 0;
    private Handler youtubeHandler = new Handler();
    private boolean stopYoutubeGamificationHamdler = false;
    private boolean isCustomYotubeVideoPlaying = false;
    // Awards gamification points for the current YouTube position once a second
    private Runnable youtubeGamificationRunnable = new Runnable() {
        @Override
        public void run() {
            // The callback reschedules itself every second until the stop flag is set. It does
            // nothing until a first position has been reported, because -1 means none has arrived
            // yet.
            if (!stopYoutubeGamificationHamdler && lastSeekPosition != -1) {
                // lastSeekPosition is in seconds, and this call takes milliseconds. For example,
                // 42 s is passed as 42000.
                updateGamificationPoint(lastSeekPosition * 1000);
                handler.postDelayed(this, 1000L);
            }
        }
    };
    // Receives the current playback position in seconds and updates the time label and seek bar
    private Handler curretnPositionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.obj must be a Double holding seconds. Any other type throws on this cast.
            // The fraction is dropped, so 12.9 s becomes 12.
            double positionValue = (Double) message.obj;
            int position = (int) positionValue;
            // The latest position is stored for the once-a-second gamification callback.
            lastSeekPosition = position;
            tv_currentDuration.setText(Utils.getHHMMFormat(position));
            if (rowItem.video_duration != null && !rowItem.video_duration.isEmpty()) {
                int durationSeconds = Utils.convertStringToSec(rowItem.video_duration);
                // A zero or unparsable duration would divide by zero, so the seek bar is left
                // unchanged in that case.
                if (durationSeconds != 0) {
                    // The seek bar runs from 0 to 100 as a percentage. For example, 90 s of a 360
                    // s video gives 90 * 100 / 360 = 25.
                    sb_progress.setProgress(position * 100 / durationSeconds);
                }
            }
        }
    };


    @Override
    public void sendComment() {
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
                // A deleted comment clears the user's commented state and comment id before the
                // new count is applied.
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
                // video_type must be non-null here. YouTube views go to this screen's own label,
                // and only when the course display setting is "1".
                if(rowItem.video_type.equals("Youtube")){
                       if (courseData.general_settings.is_post_view_count_display.equalsIgnoreCase("1")) {
                           tv_viewsCount.setVisibility(View.VISIBLE);
                           tv_viewsCount.setText(localizationData.views+": "+count);
                        } else {
                           tv_viewsCount.setVisibility(View.GONE);
                        }
                }
                else {
                    // For other video types the count must be a plain integer string, or parseInt
                    // throws NumberFormatException.
                    videoImageFragment.updateViewsCount(Integer.parseInt(count));
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Leaving while the help overlay is visible records the help as seen.
        if(chapter_help.getVisibility()==View.VISIBLE){
            session.setChapterHelp(true);
        }
        Utils.isbackpressed = true;
        if (getActivity() != null) {
            // Portrait is forced before the activity handles back, so a landscape full-screen
            // state is not carried back to the previous screen. Both steps are skipped when the
            // fragment is detached.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSignout() {
        // Sign-out reuses this fragment's pause handling directly rather than waiting for the
        // lifecycle.
        onPause();
    }

    @Override
    public void sparkAnimationStarted(TextView labelPoint) {
        if (gamificationData != null) {
            if (gamificationData.data != null) {
                // Point animation runs only when gamification data is loaded and the enabled flag
                // is exactly "Y", case-sensitive. Missing data at any level skips it.
                if (gamificationData.data.gamification_enabled != null && gamificationData.data.gamification_enabled.equals("Y")) {
                    pointAnimation(labelPoint);
                }
            }
        }
    }


}
