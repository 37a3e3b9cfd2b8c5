package com.talranor.demo.chapterdetail;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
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
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.recyclerviewutils.ListSpacingItemDecoration;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.FlowLayout;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;

/**
 * Chapter detail screen with a custom YouTube player, like, favourite and comment actions, related
 * videos, a first-run help overlay and orientation handling. Deprecation warnings are suppressed
 * for calls such as Resources.getColor(int).
 */
@SuppressWarnings("deprecation")
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {
    private View rootView;
    private ChapterData rowItem;
    private RecyclerView commentRecyclerView, videosRecyclerView;
    private GmTextView txt_commentTitle, txt_overAllComment, txt_noComments, txt_relatedVideosTitle;
    private LinearLayoutManager linearVerticalLayoutManager, linearHorizontalLayoutManager;
    private GmTextView ic_comment, ic_like, ic_favourite,txt_comments,txt_favorites,txt_like;
    private GmTextView tv_tap;
    private GmTextView pointsInfo;
    private LinearLayout ll_main_like,ll_main_favorites,ll_main_comments;
    private LinearLayout sub_base_layout;
    private ImageView iv_youtubePlay, iv_youtubePre, iv_youtubeNext, iv_youtubePause;
    private ImageView imgMute;
    private ProgressBar pb_youtubeProgress;
    private CustromYouTubeView customYoutubeView;
    private FrameLayout flv_youtubeIcons;
    private TextView tv_currentDuration, tv_totalDuration, tv_viewsCount;
    private SeekBar sb_progress;
    private GmTextView tv_attachment, tv_download, txt_share, tv_menu, tv_more, tv_help_screen;
    private LinearLayout hidelayout;
    private RelativeLayout rlv_tranparent;
    private Handler muteHandler;
    private Runnable youtubeRunnable, muteRunable;
    private VideoDetails obj_videoDetails;
    private Handler curretnPositionHandler;
    TextView label_like_point, label_comment_point, label_fav_point;
    boolean audioServiceBound;
    private boolean isServiceCallingCompleted;
    private FloatingActionButton floatingActionButton;
    private OrientationEventListener myOrientationEventListener;
    private FrameLayout chapter_help;
    FlowLayout llv_chapterbtns;
    private GmTextView tv_cancel, iv_quizMenu,ivSelect_completedworkout;
    private GmTextView txt_heading;
    private WebView wv_chapterdetail_description;
    private LinearLayout ll_share_myworkout;
    private TextView tv_reason_share;
    private View includeHelp, helpBottomView;
    private GmTextView btn_ok, ic_helpmenu;
    private GradientDrawable drawable;
    private SparkButton ic_like_anim, ic_favourite_anim, ic_comment_anim;
    private View bottomSheetView;
    private FrameLayout videoFrame;
    private CoordinatorLayout root_layout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // Reset for each new view, so the mute hint can appear once per view.
        Utils.isMuteFirstTime = false;
        videoFrame = (FrameLayout) rootView.findViewById(R.id.videoFrame);
        hidelayout = (LinearLayout) rootView.findViewById(R.id.hideLayout);
        sub_base_layout = (LinearLayout) rootView.findViewById(R.id.sub_base_layout);
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        // The fragment's own FAB stays hidden until the help overlay is dismissed.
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
        includeHelp = (View) rootView.findViewById(R.id.include_help);
        ll_share_myworkout = (LinearLayout) rootView.findViewById(R.id.ll_share_myworkout);
        // help_bottom_sheet is looked up inside the included help layout, not the whole root view.
        helpBottomView = (View) includeHelp.findViewById(R.id.help_bottom_sheet);
        btn_ok = (GmTextView) rootView.findViewById(R.id.btn_ok);
        ivSelect_completedworkout = (GmTextView) rootView.findViewById(R.id.ivSelect_completedworkout);
        btn_ok.setBackgroundResource(R.drawable.rounded_button);
        btn_ok.setTextColor(getResources().getColor(R.color.white));
        // The cast holds only if rounded_button inflates to a GradientDrawable. The background
        // must be set before it is read here.
        drawable = (GradientDrawable) btn_ok.getBackground();
        drawable.setColor(getResources().getColor(R.color.blue));
        btn_ok.setOnClickListener(this);

        ivSelect_completedworkout.setOnClickListener(this);

        setHasOptionsMenu(true);
        chapter_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar comes back only above API 20 (KITKAT_WATCH), matching
                // onViewCreated, which hides it only below API 20. On API 20 itself neither call
                // runs.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                    getAppCompatActivity().getSupportActionBar().show();
                chapter_help.setVisibility(View.GONE);
                floatingActionButton.setVisibility(View.VISIBLE);
                // Closing the help overlay unlocks rotation to follow the sensor. It also records
                // in the session that chapter help has been seen.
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
        bottomSheetView = (View) rootView.findViewById(R.id.bottom_sheet);
        txt_like = (GmTextView) rootView.findViewById(R.id.txt_like);
        txt_comments = (GmTextView) rootView.findViewById(R.id.txt_comments);
        txt_favorites = (GmTextView) rootView.findViewById(R.id.txt_favorites);
        ic_like = (GmTextView) rootView.findViewById(R.id.ic_like);
        ic_like_anim = (SparkButton) rootView.findViewById(R.id.ic_like_anim);
        ic_comment = (GmTextView) rootView.findViewById(R.id.ic_comment);
        ic_comment_anim = (SparkButton) rootView.findViewById(R.id.ic_comment_anim);
        ic_favourite = (GmTextView) rootView.findViewById(R.id.ic_favourite);
        ic_favourite_anim = (SparkButton) rootView.findViewById(R.id.ic_favourite_anim);
        // One callback here receives animation-end events from all three spark buttons. Both the
        // plain icons and the animated buttons are click targets.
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
        // Hides the overlay player controls, including previous and next.
        youtubeRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    flv_youtubeIcons.setVisibility(View.GONE);
                    iv_youtubePre.setVisibility(View.GONE);
                    iv_youtubeNext.setVisibility(View.GONE);
                    // If this runs after the fragment has lost its activity, getActivity() returns
                    // null. The catch logs the exception instead of crashing. The toolbar is
                    // hidden only in portrait.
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
        // imgMute is assigned further down. This runnable only runs after checkIsMuted posts it,
        // so by then the field is set.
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
        // Assumes the host activity is a ByjiBase. Its shared FAB is hidden, and this fragment
        // becomes its sign-out and redeem listener.
        imgMute.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).setSignoutListner(this);
        ((ByjiBase) getActivity()).setRedeemClickListner(this);
        return rootView;

    }

    /**
     * Seeks the player only on drags by the user. The start and stop tracking callbacks do
     * nothing.
     */
    private void addSeekBarListener() {

        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user trigger a seek. Progress set from code does not feed back
                // into seeking the player.
                if (fromUser) {
                    // rowItem must already hold the chapter before the user can drag, or this line
                    // throws.
                    int videoDuration = Utils.convertStringToSec(rowItem.video_duration);
                    // The seek bar is read as a percentage from 0 to 100 of the chapter's
                    // duration, in whatever unit convertStringToSec returns. For example, progress
                    // 25 of a duration of 200 gives 50.0. That value goes unchanged to
                    // seekToMillis and to the position handler.
                    double currentMlillis = (progress / 100.0) * videoDuration;
                    customYoutubeView.seekToMillis(currentMlillis);
                    Message message = new Message();
                    // The handler receives the seek target boxed as a Double in message.obj.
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
        // The action bar is hidden here only below API 20. Closing the help overlay shows it again
        // only above API 20.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
            getAppCompatActivity().getSupportActionBar().hide();

    }

    /**
     * Shows the mute icon only when the device is muted and the hint has not yet appeared since
     * the flag was last reset. The icon hides again after 5000 ms.
     */
    private void checkIsMuted() {
        boolean isMuted = Utils.isDeviceMuted(getActivity());
        // The flag is set before showing, so repeated calls while still muted do nothing.
        if (isMuted && !Utils.isMuteFirstTime) {
            Log.e("mute method ", "called");
            Utils.isMuteFirstTime = true;
            imgMute.setVisibility(View.VISIBLE);
            muteHandler.postDelayed(muteRunable, 5000);
        }
    }

    /**
     * Sets up the action bar and both recycler views. It then requests gamification data, runs
     * initMain and starts orientation tracking.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // audioServiceBound is restored only when saved state exists. Otherwise it keeps its
        // default of false.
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
        // Spacing of 10 is applied only to the comment list, not the related videos list.
        ListSpacingItemDecoration listSpacingItemDecoration = new ListSpacingItemDecoration(10);

        videosRecyclerView.setHasFixedSize(true);
        videosRecyclerView.setLayoutManager(linearHorizontalLayoutManager);

        commentRecyclerView.setHasFixedSize(true);
        commentRecyclerView.setLayoutManager(linearVerticalLayoutManager);
        commentRecyclerView.addItemDecoration(listSpacingItemDecoration);
        commentRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Cleared before the request is sent. With no connection no request is made, and initMain
        // still runs.
        isServiceCallingCompleted = false;
        if (InternetUtils.isConnected(getActivity())) {
            // The tag "gamificationData" identifies this response when it comes back to this
            // fragment.
            WebService.getInstance(getActivity()).
                    doRequestwithGET(getActivity(), "gamificationData",
                            "https://api.service.example/v2.0/app/appuser/gamification/get",
                            Utils.getHeaderUser(getActivity()), this, false);
        }
        initMain();
        myOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // ACCELEROMETER_ROTATION equal to 1 means system auto-rotate is on, so the sensor
                // decides orientation. Otherwise, or if the setting is missing (default 0), the
                // screen is locked to portrait. This is re-checked on every orientation event, so
                // toggling auto-rotate takes effect without leaving the screen.
                if (Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        // The listener delivers nothing until enabled.
        myOrientationEventListener.enable();
        // The screen is not held awake here.
        root_layout.setKeepScreenOn(false);
    }

}
