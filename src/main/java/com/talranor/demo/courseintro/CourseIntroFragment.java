/*
 * Shows a course introduction screen. It reads the course and localization JSON stored in the
 * session, applies theme colours to the views, fills an optional image slider and a description,
 * and shows the intro media. That media may be a still image, a GIF, or an audio or video file
 * played in a child player fragment. A playable file is played from a local copy under the root
 * folder when one exists; otherwise it streams from its URL while a download service fetches it
 * and broadcasts its progress to an inner receiver. The playback position is kept in the shared
 * statics Utils.videoPlayedTime and totalDuration and is reported to a web service on pause, on
 * leaving and on completion. The call order matters: onCreateView binds the views,
 * onActivityCreated runs init to load courseData, and onResume later calls loadDirectly through a
 * delayed runnable.
 */
package com.talranor.demo.courseintro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.course.CourseFragment;
import com.talranor.demo.course.viewholder.OnClickOnShowMore;
import com.talranor.demo.imageslider.SliderAdapter;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.IntroVideoDownloadService;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.AutoScrollViewPager;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.CustomPagerIndicator.Orientation;
import com.talranor.demo.widgets.CustomPagerIndicator.PageIndicatorView;
import com.talranor.demo.widgets.GmShowMoreTextView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.EvrimexExoPlayerFragment;
import com.evrimex.inappbrowser.BrowserEvrimex;

import evrimex.exoplayer.ActionBarListner;
import evrimex.exoplayer.PlayerStateListner;
import evrimex.exoplayer.videotypes.UriVideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on its own views, the host's fab, drawer events, player state and controller
 * callbacks, slider item taps and the description's show-more tap. All of these are wired to this
 * one instance.
 */
public class CourseIntroFragment extends FragmentParent implements View.OnClickListener,
        ByjiBase.FabClickListner, DrawerLayout.DrawerListener,
        PlayerStateListner, ActionBarListner, SliderAdapter.OnItemClickListner, OnClickOnShowMore {
    private static final String TAG = "CourseIntroFragment";
    /**
     * Duration of the current intro in milliseconds, cast from the player's long value in
     * onVideoPlay. It is static, so it outlives this instance. Every progress report is sent only
     * while it is above zero.
     */
    public static int totalDuration;
    /**
     * Request tag passed with the watched-history PUT so the response callbacks can tell which
     * request they belong to.
     */
    private final String TAG_INTRO_CONTENT_WATCHEDHISTORY = "introVideoPercentage";
    private CourseData courseData;
    private LocalizationData localizationData;
    private UserData obj_userData;
    private AutoScrollViewPager mPager;
    private SliderAdapter mAdapter;
    private PageIndicatorView indicator_view;
    private GmTextView txt_introTitle;
    private GmShowMoreTextView txt_introDescription;
    private GmTextView txt_full_introDescription;
    private ImageView iv_user, iv_Intro;
    private View rootView;
    private MediaController mediacontroller;
    private ByjiFontIcons tv_svg;
    private LinearLayout ll_goto;
    private GmTextView tv_gotoSections, ivIntroPlay;
    private GmTextView tv_IntroVideoTitle, tv_IntroVideoAuthor;
    private LinearLayout llv_title;
    private FloatingActionButton floatingActionButton;
    private FrameLayout exoplayerContainer;
    private LinearLayout videoFrame;
    private LinearLayout pager_base;
    private LinearLayout hidelayout;
    private CoordinatorLayout root_layout;
    private NestedScrollView scrollView;
    private View rlv_IntroIcons;
    private ProgressBar proressVideo;
    private BroadcastReceiver screenOnReceiver;
    private BroadcastReceiver screenOffReceiver;
    private IntentFilter screen_on_filter;
    private IntentFilter screen_off_filter;
    private GmTextView tv_progressText;
    private Menu menu;
    private OrientationEventListener myOrientationEventListener;
    /**
     * Replaced with a new fragment on every playVideoRotate call. It stays null until the first
     * play, so each caller checks it before use.
     */
    EvrimexExoPlayerFragment playerFragment;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Guards the progress receiver so it is registered at most once between pauses.
     * unRegisterUpdateRceiver clears it again.
     */
    private boolean isUpdateReceiverRegistered = false;
    private UpdatePercentageReciver objUpdatePercentageReciver;
    private IntentFilter intentFilter;
    /**
     * Scratch values for the local-copy lookup. childs holds the URL split on "/", rootPath is the
     * download folder, and path is the found file. An empty path means no local copy exists; these
     * values are recomputed before each use.
     */
    private String[] childs;
    private String rootPath;
    private LinearLayout sub_base_layout;
    private String path;
    private boolean isDownloading;
    /**
     * Set when the user taps play, so the next onVideoPlay seeks once to the saved position and
     * then clears it.
     */
    private boolean is_need_play = false;
    /**
     * Becomes true after onVideoPause has reported progress, so the following onPause does not
     * send the same report again. A new play or the end of playback clears it.
     */
    private boolean is_call_api = false;
    private int isFromScreenLock = 0;
    /**
     * Records whether the app went to the background while an mp3 intro was playing. onResume uses
     * it to keep the audio player on screen instead of reloading.
     */
    private boolean isDeviceHomePressed = false;

    @Override
    public void onResume() {
        super.onResume();
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        indicator_view.setViewPager(mPager);
        tv_progressText.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        ivIntroPlay.setVisibility(View.GONE);
        // Rotation is first locked to portrait. The delayed runnable below switches it back to
        // sensor-driven rotation 100 ms later.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("on resume", "called");
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // courseData comes from init. It is null when the session JSON was missing or did
                // not parse, and then nothing is loaded.
                if (courseData == null) {
                    return;
                }
                // For an mp3 intro with the audio setting on, coming back from the background or
                // the lock screen skips loadDirectly. Once play_first is set, loadDirectly would
                // release the player and show the cover, which would stop the audio.
                if (courseData.course.course_intro.intro_video.endsWith(".mp3") && (isFromScreenLock == 2 || isDeviceHomePressed) && session.getAudioSetting()) {
                    // After a home-press return, the player container is shown again and the
                    // cover, play button and spinner are hidden, matching the playing state.
                    if (isDeviceHomePressed) {
                        isDeviceHomePressed = false;
                        rlv_IntroIcons.setVisibility(View.GONE);
                        ivIntroPlay.setVisibility(View.GONE);
                        proressVideo.setVisibility(View.GONE);
                        exoplayerContainer.setVisibility(View.VISIBLE);
                    }
                    // The lock-screen marker is consumed here so the next resume takes the normal
                    // path.
                    isFromScreenLock = 0;
                } else {
                    loadDirectly();
                }
            }
        }, 100);
    }

    private void checkAndRegisterUpdateReceiver() {
        // loadDirectly can call this on every resume. The flag keeps the receiver from being
        // registered twice, and onPause unregisters it so the next resume registers it fresh.
        if (!isUpdateReceiverRegistered) {
            objUpdatePercentageReciver = new UpdatePercentageReciver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.example.videoappdownload_service.INTRO_VIDEO_PERCENTAGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            getActivity().registerReceiver(objUpdatePercentageReciver, intentFilter);
            isUpdateReceiverRegistered = true;
            Log.e("receiver", "registered");
        }
    }

    @Override
    public void showMenu() {
        // The toolbar comes back only in portrait, because onConfigurationChanged hides it in
        // landscape.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((ByjiBase) getActivity()).showToolbar();
        }

        if (playerFragment != null) {
            // While the controls are shown the watermark is hidden. hideMenu shows it again.
            playerFragment.water_mark.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideMenu() {
        if (playerFragment != null) {
            // The toolbar is hidden only once a player exists, so controller events before
            // playback leave it visible.
            if (playerFragment.getPlayer() != null) {
                ((ByjiBase) getActivity()).hideToolbar();
            }
            playerFragment.showWaterMark();
        }
    }

    @Override
    public void onShowMoreClick() {
        // The raw description, not the tag-filtered text built in addDiscription, is handed to the
        // web-view dialog along with the intro title.
        String description = (courseData.course.course_intro.description);

        dataListDialogView.setWebViewAlert(getActivity(), courseData.course.course_intro.title, description, "");
    }

    @Override
    public void OnItemClick(int position) {
        // The slider position indexes image_urls directly, so that array has to line up with the
        // slider array. A null or empty link does nothing.
        final String url = courseData.course.course_intro.intro_sliders.image_urls[position];
        if (url != null && !url.isEmpty()) {
            // Playback is paused first so the intro does not keep playing behind the browser.
            pausePlayer();
            navigateToBrowser(url);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_courseintro, container, false);
        root_layout = (CoordinatorLayout) rootView.findViewById(R.id.root_layout);
        sub_base_layout = (LinearLayout) rootView.findViewById(R.id.sub_base_layout);
        videoFrame = (LinearLayout) rootView.findViewById(R.id.videoFrame);
        hidelayout = (LinearLayout) rootView.findViewById(R.id.hideLayout);
        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.fab1);
        // Kept hidden here. showFabButton reveals it 250 ms after init when notes are enabled and
        // the screen is in portrait.
        floatingActionButton.setVisibility(View.GONE);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
        mPager = (AutoScrollViewPager) rootView.findViewById(R.id.pager);
        indicator_view = (PageIndicatorView) rootView.findViewById(R.id.indicator);
        indicator_view.setOrientation(Orientation.HORIZONTAL);
        txt_introTitle = (GmTextView) rootView.findViewById(R.id.txt_introTitle);
        txt_introDescription = (GmShowMoreTextView) rootView.findViewById(R.id.txt_introDescription);
        txt_full_introDescription = (GmTextView) rootView.findViewById(R.id.txt_full_introDescription);
        tv_gotoSections = (GmTextView) rootView.findViewById(R.id.tv_gotoSections);
        ll_goto = (LinearLayout) rootView.findViewById(R.id.ll_goto);
        llv_title = (LinearLayout) rootView.findViewById(R.id.llv_title);
        ll_goto.setOnClickListener(this);
        tv_svg = (ByjiFontIcons) rootView.findViewById(R.id.tv_svg);
        pager_base = (LinearLayout) rootView.findViewById(R.id.pager_base);
        rlv_IntroIcons = rootView.findViewById(R.id.videoImage);
        iv_Intro = (ImageView) rootView.findViewById(R.id.iv_Intro);
        iv_user = (ImageView) rootView.findViewById(R.id.iv_user);
        ivIntroPlay = (GmTextView) rootView.findViewById(R.id.ivIntroPlay);
        tv_progressText = (GmTextView) rootView.findViewById(R.id.progressText);
        tv_IntroVideoTitle = (GmTextView) rootView.findViewById(R.id.tv_IntroVideoTitle);
        tv_IntroVideoAuthor = (GmTextView) rootView.findViewById(R.id.tv_IntroVideoAuthor);
        exoplayerContainer = (FrameLayout) rootView.findViewById(R.id.exoplayerContainer);
        proressVideo = (ProgressBar) rootView.findViewById(R.id.proressVideo);
        // The host may have no drawer_layout. The exception from the missing view is then caught
        // and logged, and drawer-open pausing stays inactive.
        try {
            ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).addDrawerListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        // Both screen receivers are registered here and unregistered only in onDestroy, not in
        // onDestroyView.
        screen_on_filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen_on_filter.addCategory("Intro");
        screenOnReceiver = new ScreenOnReceiver();
        getActivity().registerReceiver(screenOnReceiver, screen_on_filter);
        screen_off_filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen_off_filter.addCategory("Intro");
        screenOffReceiver = new ScreenOffReceiver();
        getActivity().registerReceiver(screenOffReceiver, screen_off_filter);
        // The shared mute flag is reset on entry and again in onDestroy.
        Utils.isMuteFirstTime = false;
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Redraws the overflow menu icon as a white rounded icon each time the menu is prepared.
        Utils.showRoundedMenuIcon(menu, getActivity(), "#FFFFFF");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        ((ByjiBase) getActivity()).setFabClickListner(this);
        ((ByjiBase) getActivity()).removeScrollBehaviour();
        // The fragment's own fab leads to the same notes flow as the host's fab.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onfabClick();
            }
        });
        Utils.animationFAB(floatingActionButton);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the screen is opened from a notification, its id is sent for tracking before
            // the content loads.
            if (bundle.containsKey("notification_id")) {
                Log.e(TAG, "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
                new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
            }
        }
        // Runs after onCreateView, so every view field used by init is already bound.
        init();
    }

    private void initListerener() {
        ivIntroPlay.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the screen is paused. loadDirectly restarts it through
        // setAutoScroll on the next resume.
        mPager.stopAutoScroll();
        if (isUpdateReceiverRegistered) {
            unRegisterUpdateRceiver();
        }
        if (courseData == null) {
            return;
        }

        // For mp3 intros the views are reset only when the screen is on. A pause caused by screen
        // lock leaves the player visible so the audio continues. isInteractive needs API 20, and
        // older devices fall back to isScreenOn.
        if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
            PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOnDevice = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOnDevice = powerManager.isInteractive();
            } else {
                isScreenOnDevice = powerManager.isScreenOn();
            }
            if (isScreenOnDevice) {
                setUpViewBeforeMoving();
            }
        } else {
            setUpViewBeforeMoving();
        }
        // Progress is reported on leaving only for non-image intros, only when online, only once
        // the duration and position are known, and only if onVideoPause has not just reported. For
        // example, tapping pause sends a report and sets is_call_api; leaving afterwards skips the
        // report and clears the flag for the next pause.
        if (!FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            if (InternetUtils.isConnected(getActivity()) && totalDuration > 0 && Utils.videoPlayedTime != 0 && !is_call_api) {
                introWatched(getActivity(), totalDuration + "", Utils.videoPlayedTime + "");
            } else {
                is_call_api = false;
            }
        }
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getAppCompatActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
        // getPlayWhenReady is true while playback is running or pending. Only then is the
        // background check stored for onResume.
        if (courseData != null && courseData.course.course_intro.intro_video.endsWith(".mp3")) {
            if (playerFragment != null && playerFragment.getPlayer() != null) {
                if (playerFragment.getPlayer().getPlayWhenReady()) {
                    isDeviceHomePressed = Utils.isApplicationSentToBackground(getActivity());
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the keep-screen-on that onVideoPlay sets.
        root_layout.setKeepScreenOn(false);
    }

    /**
     * Picks how the intro is shown from the intro_video value: still image, GIF, or a playable
     * file. For a non-empty playable value it either autoplays or shows the cover with a play
     * button.
     */
    private void loadDirectly() {
        if (FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            Utils.applyImageBackground(courseData.course.course_intro.intro_video, getActivity(), iv_Intro, 0, 0, true);
            ivIntroPlay.setVisibility(View.GONE);
        } else if (FileUtils.isFileGIFImage(courseData.course.course_intro.intro_video)) {
            // GIFs are loaded into the cover image view. The play button keeps the hidden state
            // set in onResume.
            Glide.with(getActivity()).load(courseData.course.course_intro.intro_video).into(iv_Intro);
        } else if (courseData.course.course_intro.intro_video != null && !courseData.course.course_intro.intro_video.isEmpty()) {
            // The last URL segment names the local file. For example, ".../media/intro.mp4" is
            // looked up as "intro.mp4" under the root folder, and path comes back empty when it is
            // absent.
            childs = courseData.course.course_intro.intro_video.split("/");
            rootPath = FileUtils.getRootFolderPath(getActivity());
            path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
            ivIntroPlay.setVisibility(View.VISIBLE);
            // Only the first load ever, while the session flag play_first is false, autoplays. A
            // local copy is used when present; otherwise the URL streams with a spinner. The flag
            // is then stored so later loads do not autoplay.
            if (!session.getBooleanValues("play_first")) {
                if (!TextUtils.isEmpty(path)) {
                    playVideoRotate(path, 0, false, false);
                } else {
                    proressVideo.setVisibility(View.VISIBLE);
                    ivIntroPlay.setVisibility(View.GONE);
                    playVideoRotate(courseData.course.course_intro.intro_video, 0, false, true);
                }
                session.putBooleanValues("play_first", true);
            } else {
                // On later loads any existing player is released and the cover with its play
                // button is shown instead.
                if (playerFragment != null) {
                    if (playerFragment.getPlayer() != null) {
                        playerFragment.releasePlayer();
                    }
                }
                proressVideo.setVisibility(View.GONE);
                rlv_IntroIcons.setVisibility(View.VISIBLE);
                ivIntroPlay.setVisibility(View.VISIBLE);
                exoplayerContainer.setVisibility(View.GONE);
            }
            // With no local copy, a download is started and the progress receiver is attached,
            // whether or not autoplay ran.
            if (TextUtils.isEmpty(path)) {
                checkAndRegisterUpdateReceiver();
                downloadVideo();
            }
        } else {
            ivIntroPlay.setVisibility(View.GONE);
        }
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getAppCompatActivity().getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((ByjiBase) getActivity()).removeScrollBehaviour();
        ((ByjiBase) getActivity()).showToolbar();
        // Restarts or stops the slider according to the auto-play setting.
        setAutoScroll();
    }

    private boolean isAlreadyAddedtoDownload() {
        for (int i = 0; i < Utils.arrSingleVideoDownloadUrls.size(); i++) {
            String[] child_data = Utils.arrSingleVideoDownloadUrls.get(i).split("/");
            String[] child_video = courseData.course.course_intro.intro_video.split("/");
            if (child_data[child_data.length - 1]
                    .equalsIgnoreCase(child_video[child_video.length - 1])) {
                return true;
            }
        }
        return false;
    }

    private void init() {
        obj_userData = new UserData();
        // Both models are parsed with Gson from session strings. A null courseData stops here and
        // leaves the screen unthemed.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = ((ByjiBase) getActivity()).getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        if (courseData == null) {
            return;
        }
        // Theme colours go through Color.parseColor, which throws IllegalArgumentException for a
        // string it cannot parse.
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.global_settings.icon_background_color)));
        tv_IntroVideoAuthor.setTypeface(null, Typeface.ITALIC);
        txt_introTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.title_text_color));
        sub_base_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.intro.body_background_color));
        hidelayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.intro.body_background_color));
        ll_goto.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.intro.button_background_color));
        tv_gotoSections.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.button_text_color));
        tv_svg.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.button_text_color));
        tv_IntroVideoAuthor.setTypeface(null, Typeface.ITALIC);
        // The localized label is used when it is non-empty; otherwise the string resource is the
        // fallback. The same rule applies to the button text below.
        if (localizationData.app_introduction != null && !localizationData.app_introduction.isEmpty()) {
            txt_introTitle.setText(localizationData.app_introduction);
        } else {
            txt_introTitle.setText(getString(R.string.course_descripton));
        }

        if (localizationData.go_to_courses != null && !localizationData.go_to_courses.isEmpty()) {
            tv_gotoSections.setText(localizationData.go_to_courses);
        } else {
            tv_gotoSections.setText(getString(R.string.go_to_courses));
        }

        // The slider is built only when there are slides. Otherwise the pager is hidden, and
        // addDiscription reads that visibility, so this step has to run before it.
        if (courseData.course.course_intro.intro_sliders.slider.length > 0) {
            addImageSlider();
        } else {
            pager_base.setVisibility(View.GONE);
        }
        addVideo();
        addDiscription();

        // The fab check waits 250 ms after setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showFabButton();
            }
        }, 250);
        // Follow the system auto-rotate setting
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

    }

    private void introWatched(Activity activity, String totalDuration, String watchedDuration) {
        // Builds a body of the form {"intro_history":{date, time_zone, source, total_duration,
        // watched_duration}, "device": key}, with both durations as strings of milliseconds. A
        // JSONException is only logged, and the request is still sent with whatever fields were
        // added.
        JSONObject jsonObject = new JSONObject();
        JSONObject masterObject = new JSONObject();
        try {
            jsonObject.put("date", Utils.checkDate());
            jsonObject.put("time_zone", Utils.getGMTTime());
            jsonObject.put("source", "android");
            jsonObject.put("total_duration", totalDuration);
            jsonObject.put("watched_duration", watchedDuration);
            masterObject.put("intro_history", jsonObject);
            masterObject.put("device", obj_userData.deviceKey(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A PUT request carrying the tag above. Its result returns to this fragment's
        // onSuccessResponse and onErrorResponse.
        WebService.getInstance(getActivity()).doRequestwithPUT(
                activity, TAG_INTRO_CONTENT_WATCHEDHISTORY,
                "https://api.example/v2.0/app/appuser/intro_content_watched_history",
                masterObject, Utils.getHeaderUser(getActivity()),
                CourseIntroFragment.this, false);
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String message) {
        // No tag-specific handling; the parent class handles the result.
        super.onSuccessResponse(requestTag, requestCode, message);
    }

    @Override
    public void onErrorResponse(String requestTag, int code, String message) {
        super.onErrorResponse(requestTag, code, message);
    }

    private void addVideo() {

        // Computes the local-copy path once at setup. loadDirectly and the play tap compute it
        // again.
        childs = courseData.course.course_intro.intro_video.split("/");
        rootPath = FileUtils.getRootFolderPath(getActivity());
        path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
        mediacontroller = new MediaController(getActivity());

        // An image intro is its own cover. Every other intro shows the separate cover image.
        if (FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            Utils.applyImageBackground(courseData.course.course_intro.intro_video, getActivity(), iv_Intro, 0, 0, true);

        } else {
            Utils.applyImageBackground(courseData.course.course_intro.cover, getActivity(), iv_Intro, 0, 0, true);
        }
        // An empty author picture falls back to the theme's default profile icon.
        if (courseData.course.course_intro.author_profile_pic.equals("")) {
            Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, getActivity(), iv_user, 0, 0);
        } else {
            Utils.applyBackground(courseData.course.course_intro.author_profile_pic, getActivity(), iv_user, 0, 0);
        }
        root_layout.setBackgroundColor(getResources().getColor(R.color.white));
        tv_IntroVideoTitle.setText(courseData.course.course_intro.title);
        // The "by author" line is set only when the localized "by" word exists; otherwise the
        // layout's text stays.
        if (localizationData.by != null && !localizationData.by.isEmpty()) {
            tv_IntroVideoAuthor.setText(localizationData.by + " " + courseData.course.course_intro.author);
        }
        initListerener();
    }

    private void addImageSlider() {
        // The adapter gets the slide array, the "image" type, and this fragment as the item-tap
        // listener.
        mAdapter = new SliderAdapter(getChildFragmentManager(), courseData.course.course_intro.intro_sliders.slider, "image", false, this);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(30);
        // Auto-scroll is on only when the setting is exactly "1", and the pager then cycles and
        // stops scrolling on touch.
        if (courseData.general_settings.intro_slider_auto_play.equals("1")) {
            mPager.setAutoScrollDurationFactor(10);
            mPager.setCycle(true);
            // The setting is parsed as an int and multiplied by 500, so "6" gives
            // setInterval(3000). Zero or a negative number keeps the pager's default, and
            // non-numeric text throws NumberFormatException.
            int interval = Integer.parseInt(courseData.general_settings.intro_slider_auto_play_duration);
            if (interval > 0) {
                mPager.setInterval(interval * 500);
            }
            mPager.startAutoScroll();
            mPager.setBorderAnimation(false);
            mPager.setStopScrollWhenTouch(true);
            mPager.setSlideBorderMode(0);
        } else {
            mPager.stopAutoScroll();
        }
    }

    void setAutoScroll() {
        // Uses the same "1" rule as addImageSlider, so a resume restores the state chosen at
        // setup.
        if (courseData.general_settings.intro_slider_auto_play.equals("1")) {
            mPager.startAutoScroll();
        } else {
            mPager.stopAutoScroll();
        }
    }

    private void addDiscription() {
        // The collapsible show-more view is used when slides exist and the pager is visible.
        // Otherwise the full-text view is shown.
        if (courseData.course.course_intro.intro_sliders.slider.length > 0 && pager_base.getVisibility() == View.VISIBLE) {
            txt_introDescription.setVisibility(View.VISIBLE);
            txt_full_introDescription.setVisibility(View.GONE);
        } else {
            txt_full_introDescription.setVisibility(View.VISIBLE);
            txt_introDescription.setVisibility(View.GONE);
        }
        // A null description is treated as empty, so the cleanup steps below never see null.
        String description = (courseData.course.course_intro.description != null ? courseData.course.course_intro.description : "");
        // Keep only basic formatting tags
        String htmlAsString1 = description.replaceAll("(?i)<(?!(/?(li|p|b|u|font|font-color|color|font-size|style|font-face|a href)))[^>]*>", "");
        String htmlAsString = "";
        // If any newline remains, newlines, "&nbsp;" and every remaining tag are removed, leaving
        // plain text. Without newlines the kept tags go through.
        if (htmlAsString1.contains("\n")) {
            htmlAsString = htmlAsString1.replace("\n", "").replaceAll("&nbsp;", "").replaceAll("\\r\\n|\\r|\\n", "").replaceAll("<[^>]*>", "");
        } else {
            htmlAsString = htmlAsString1;
        }
        // Double spaces become " &emsp;", so "a  b" shows as "a", a space and an em space, then
        // "b".
        String htmlForDisplay = (htmlAsString.replaceAll("\\r?\\n", "<br />")).replace("  ", " &emsp;").trim();
        // The views are filled only for a non-empty raw description; an empty one leaves both text
        // views unchanged.
        if (courseData.course.course_intro.description != null
                && !courseData.course.course_intro.description.isEmpty()) {
            // FROM_HTML_MODE_LEGACY is used on API 24 and above, and the older single-argument
            // form below that.
            Spanned htmlSpannedDescription = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(htmlForDisplay, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlForDisplay);
            txt_introDescription.setColorClickableText(Color.parseColor(courseData.course.theme.screens.intro.link_color));

            if (localizationData.see_more != null && !localizationData.see_more.isEmpty()) {
                // The trim length becomes 250 characters only on screens with a diagonal of 7
                // inches or more, and only when a localized see-more label exists. Other cases
                // keep the widget's default trim.
                double size = getDeviceResolution();
                if (size >= 7.0) {
                    txt_introDescription.setTrimLength(250);
                }
                txt_introDescription.setTrimCollapsedText(" ..." + localizationData.see_more, scrollView);
            } else {
                txt_introDescription.setTrimCollapsedText("..." + getString(R.string.show_more), scrollView);
            }
            if (localizationData.see_less != null && !localizationData.see_less.isEmpty()) {
                txt_introDescription.setTrimExpandedText(" " + localizationData.see_less.trim());
            } else {
                txt_introDescription.setTrimExpandedText(" " + getString(R.string.show_less).trim());
            }
            // The full-text view gets plain text, because toString drops every span from the
            // parsed HTML.
            txt_full_introDescription.setText(htmlSpannedDescription.toString().trim());
            if (courseData.course.theme.name.equals("Dark")) {
                // In the Dark theme the HTML is wrapped in a white-coloured span before parsing.
                // Other themes parse it as is.
                String strDescription = "<span style='color :#ffffff;' >" + htmlForDisplay.trim() + "</span>";
                txt_introDescription.setText(Html.fromHtml(strDescription));
            } else
                txt_introDescription.setText(Html.fromHtml(htmlForDisplay.trim()));
        }
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The new span keeps the URLSpan's exact start, end and flags, and the old span is removed
        // so only one handler owns the range.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                intent.putExtra("url_to_load", span.getURL());
                intent.putExtra("header", span.getURL());
                intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        // Every URLSpan in the parsed HTML is swapped for a ClickableSpan. LinkMovementMethod is
        // what makes those spans receive taps.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void navigateToBrowser(String url) {
        // The URL serves as both the page to load and the header text, and the theme icon colour
        // is passed for the browser's icons.
        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
        intent.putExtra("url_to_load", url);
        intent.putExtra("header", url);
        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
        startActivity(intent);
    }

    public void showFabButton() {
        // In portrait the fab shows only when notes is "1". In landscape it is always hidden. Any
        // other orientation value leaves it as it is.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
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

    @Override
    public void onConfigurationChanged(Configuration myConfig) {
        super.onConfigurationChanged(myConfig);
        // In landscape, hidelayout is gone and the video frame's weight is set to 100, so the
        // video fills the screen. The menu item, keyboard and drawer are also hidden or closed.
        if (myConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (menu != null) {
                MenuItem share = menu.findItem(R.id.action_menu);
                share.setVisible(false);
            }
            Utils.hideKeyBoard(getActivity());
            (((ByjiBase) getActivity())).closeDrawer();
            hidelayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            param.weight = 100;
            videoFrame.setLayoutParams(param);
            // The toolbar is hidden 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    (((ByjiBase) getActivity())).getBaseToolbar().setVisibility(View.GONE);
                }
            }, 100);
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.VISIBLE) {
                    floatingActionButton.setVisibility(View.GONE);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        } else if (myConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (menu != null) {
                menu.findItem(R.id.action_menu).setVisible(true);
            }
            hidelayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            // Portrait gives the video frame weight 35 and shows the description area and toolbar
            // again. The fab follows the same notes rule as showFabButton.
            param.weight = 35;
            videoFrame.setLayoutParams(param);
            ((ByjiBase) getActivity()).getBaseToolbar().setVisibility(View.VISIBLE);
            if (courseData.app_settings.notes.equals("1")) {
                if (floatingActionButton.getVisibility() == View.GONE) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            } else {
                floatingActionButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_goto:
                // The course list opens when online or when cached offline course details exist.
                // Otherwise a snackbar's retry action checks the same two conditions again.
                // setUpViewBeforeMoving runs first to hide the player.
                if (InternetUtils.isConnected(getActivity())) {
                    setUpViewBeforeMoving();
                    ((ByjiBase) getActivity()).setFragment(new CourseFragment(), "course", null);
                } else {
                    if (!session.getOfflineCourseDetails().isEmpty()) {
                        setUpViewBeforeMoving();
                        ((ByjiBase) getActivity()).setFragment(new CourseFragment(), "course", null);
                    } else {
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    setUpViewBeforeMoving();
                                    ((ByjiBase) getActivity()).setFragment(new CourseFragment(), "course", null);
                                } else {
                                    if (!session.getOfflineCourseDetails().isEmpty()) {
                                        setUpViewBeforeMoving();
                                        ((ByjiBase) getActivity()).setFragment(new CourseFragment(), "course", null);
                                    }
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.ivIntroPlay: {
                if (snackBarUtil != null) {
                    snackBarUtil.forceCloseSnackBar();
                    snackBarUtil.nullforceCloseSnackBar();
                }
                // The local path is recomputed because the download may have finished since setup.
                // is_need_play makes onVideoPlay seek to Utils.videoPlayedTime.
                is_need_play = true;
                childs = courseData.course.course_intro.intro_video.split("/");
                rootPath = FileUtils.getRootFolderPath(getActivity());
                path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
                if (TextUtils.isEmpty(path)) {
                    // With no local copy and a connection, the download starts and the URL streams
                    // from the saved position. Offline, a snackbar offers a retry that does the
                    // same once the connection is back.
                    if (InternetUtils.isConnected(getActivity())) {
                        proressVideo.setVisibility(View.VISIBLE);
                        ivIntroPlay.setVisibility(View.GONE);
                        downloadVideo();
                        playVideoRotate(courseData.course.course_intro.intro_video, Utils.videoPlayedTime, false, true);
                    } else {
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    proressVideo.setVisibility(View.VISIBLE);
                                    ivIntroPlay.setVisibility(View.GONE);
                                    downloadVideo();
                                    playVideoRotate(courseData.course.course_intro.intro_video, Utils.videoPlayedTime, false, true);
                                }
                            }
                        });
                    }
                } else {
                    playVideoRotate(path, Utils.videoPlayedTime, false, false);
                }
            }
            break;
            default:
                break;
        }
    }

    private void setUpViewBeforeMoving() {
        // Returns the screen to its cover state by visibility changes alone; the player itself is
        // neither paused nor released here. The play button shows only for a non-empty intro that
        // is neither an image nor a GIF.
        proressVideo.setVisibility(View.GONE);
        rlv_IntroIcons.setVisibility(View.VISIBLE);
        if (courseData.course.course_intro.intro_video != null && !courseData.course.course_intro.intro_video.isEmpty()) {
            if (!FileUtils.isFileImage(courseData.course.course_intro.intro_video) && !FileUtils.isFileGIFImage(courseData.course.course_intro.intro_video)) {
                ivIntroPlay.setVisibility(View.VISIBLE);
            }
        }
        exoplayerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onfabClick() {
        // The notes screen opens anchored to the fab with an empty bundle. Offline, it waits for
        // the snackbar retry to find a connection.
        setUpViewBeforeMoving();
        floatingActionButton.clearAnimation();
        final Bundle bundle = new Bundle();
        if (!InternetUtils.isConnected(getActivity())) {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", bundle);
                    }
                }
            });
        } else {
            ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), floatingActionButton, "note", bundle);
        }
    }

    private void downloadVideo() {
        if (courseData.course.course_intro.intro_video != null && !courseData.course.course_intro.intro_video.isEmpty()) {
            try {
                // The service receives the intro URL. The URL is appended to
                // Utils.arrSingleVideoDownloadUrls on every call. If starting the service throws,
                // the progress text is hidden and the error logged.
                tv_progressText.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getActivity(), IntroVideoDownloadService.class);
                intent.putExtra("intro_video_url", courseData.course.course_intro.intro_video);
                Utils.arrSingleVideoDownloadUrls.add(courseData.course.course_intro.intro_video);
                getActivity().startService(intent);
            } catch (Exception e) {
                tv_progressText.setVisibility(View.GONE);
                byjiLog.Error(TAG, e.getMessage());
            }
        } else {
            ivIntroPlay.setVisibility(View.GONE);
        }
    }

    private void playVideoRotate(final String filePath, final int pos, final boolean isplaying,
                                 final boolean isplayingfromURL) {
        try {
            // The same method plays either a local file path or a remote URL, since both are
            // parsed into a Uri.
            Uri myUri = Uri.parse(filePath);
            UriVideo video = new UriVideo("Test",
                    null, null, null, true, myUri.toString(), "");
            if (playerFragment != null) {
                // Any earlier player is released before a new fragment replaces it in
                // exoplayerContainer, so only one player holds the media at a time.
                playerFragment.releasePlayer();
            }
            playerFragment = new EvrimexExoPlayerFragment();
            playerFragment.setArguments(video.buildBundle(getActivity()));
            playerFragment.setExoListner(CourseIntroFragment.this, CourseIntroFragment.this);
            playerFragment.isIntroVideo(true);
            // mp3 intros show the cover as a bitmap in the player.
            if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
                playerFragment.setMp3Bitmap(Utils.getMp3Bitmap(courseData.course.course_intro.cover, getActivity()));
                playerFragment.setIsMp3(true);
            } else {
                playerFragment.setIsMp3(false);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.exoplayerContainer, playerFragment).commit();
            // commit() is asynchronous, so this seek runs only if getPlayer() already returns a
            // player. Otherwise the saved position is applied in onVideoPlay through is_need_play.
            if (pos != 0) {
                if (playerFragment.getPlayer() != null) {
                    playerFragment.getPlayer().seekTo(pos);
                }
            }
            // For a local file, the controller is told after 250 ms that playback is local.
            if (!isplayingfromURL) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playerFragment.getPlayerView() != null)
                            playerFragment.getPlayerView().getController().playingInLocal();
                    }
                }, 250);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreateView.
        if (screenOnReceiver != null) {
            getActivity().unregisterReceiver(screenOnReceiver);
        }
        if (screenOffReceiver != null) {
            getActivity().unregisterReceiver(screenOffReceiver);
        }
        try {
            // For mp3 intros the player is released and its restore point cleared. The try block
            // catches the exception thrown when courseData was never loaded.
            if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
                if (playerFragment != null) {
                    playerFragment.releasePlayer();
                    playerFragment.setRestorePoint(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.isMuteFirstTime = false;

    }

    private void unRegisterUpdateRceiver() {
        if (objUpdatePercentageReciver != null) {
            getActivity().unregisterReceiver(objUpdatePercentageReciver);
            isUpdateReceiverRegistered = false;
            Log.e("receiver", "unregistered");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the host's toolbar, fab anchor and scroll behaviour, which this screen changed,
        // and stops any player that is still running.
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
        }
        isFromScreenLock = 0;
        ((ByjiBase) getActivity()).showToolbar();
        ((ByjiBase) getActivity()).setDefaultFabAnchor(0);
        ((ByjiBase) getActivity()).setScrollBehaviour();
        if (playerFragment != null) {
            if (playerFragment.getPlayer() != null) {
                playerFragment.getPlayer().stop();
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        pausePlayer();
    }

    private void pausePlayer() {
        // Only non-image intros can have a player. Setting playWhenReady to false pauses playback,
        // and the play/pause button is refreshed to match.
        if (!FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            if (playerFragment != null && playerFragment.getPlayer() != null) {
                if (playerFragment.getPlayer().getPlayWhenReady()) {
                    playerFragment.getPlayer().setPlayWhenReady(false);
                    if (playerFragment.getPlayerView() != null) {
                        playerFragment.getPlayerView().updatePlayPauseButton();
                    }
                }
            }
        }
    }


    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onStateIdle() {
    }

    @Override
    public void onStateReady() {
    }

    @Override
    public void onStateEnded() {
        // Completion is reported with the watched time equal to the total. The saved position then
        // returns to 0, so the next play starts from the beginning, and the cover is shown again.
        is_call_api = false;
        if (InternetUtils.isConnected(getActivity()) && totalDuration > 0) {
            introWatched(getActivity(), totalDuration + "", totalDuration + "");
        }
        is_need_play = false;
        Utils.videoPlayedTime = 0;
        ivIntroPlay.setVisibility(View.VISIBLE);
        rlv_IntroIcons.setVisibility(View.VISIBLE);
        exoplayerContainer.setVisibility(View.GONE);

    }

    @Override
    public void onStateBuffering() {
        // Runs on each buffering state. It shows the position and duration labels and the seek
        // bar, tints the thumb with the theme icon colour and the progress white, and hides the
        // points info.
        playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.VISIBLE);
        playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.VISIBLE);
        playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.VISIBLE);
        playerFragment.getPlayerView().getController().getSeekBar().getThumb().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
        playerFragment.getPlayerView().getController().getSeekBar().getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        playerFragment.getPointsInfo().setVisibility(View.GONE);
    }

    @Override
    public void onVideoPlay() {

        // The screen stays on while playing. is_call_api is cleared so the next pause or exit
        // sends a fresh report.
        root_layout.setKeepScreenOn(true);
        is_call_api = false;
        rlv_IntroIcons.setVisibility(View.GONE);
        ivIntroPlay.setVisibility(View.GONE);
        proressVideo.setVisibility(View.GONE);
        exoplayerContainer.setVisibility(View.VISIBLE);
        if (playerFragment.getPlayer() != null) {
            // totalDuration is read from the player on each play. A non-positive value keeps
            // reports off through the totalDuration > 0 checks.
            totalDuration = (int) playerFragment.getPlayer().getDuration();
            // Seeks once when the user tapped play and a saved position exists that is not the
            // end. For example, saved 42000 with duration 120000 seeks to 42000.
            if (is_need_play && Utils.videoPlayedTime != 0 && Utils.videoPlayedTime != totalDuration) {
                is_need_play = false;
                playerFragment.getPlayer().seekTo(Utils.videoPlayedTime);
            }
            Utils.videoPlayedTime = (int) playerFragment.getPlayer().getCurrentPosition();
            // A stored position beyond the duration is reset to 0.
            if (Utils.videoPlayedTime > totalDuration) {
                Utils.videoPlayedTime = 0;
            }
        }
    }

    @Override
    public void onVideoPause() {
        // Shows the cover, stores the position, and reports it when online. Setting is_call_api
        // then keeps onPause from sending the same report.
        root_layout.setKeepScreenOn(false);
        rlv_IntroIcons.setVisibility(View.VISIBLE);
        ivIntroPlay.setVisibility(View.VISIBLE);
        exoplayerContainer.setVisibility(View.GONE);
        if (playerFragment.getPlayer() != null) {
            Utils.videoPlayedTime = (int) playerFragment.getPlayer().getCurrentPosition();
        }
        if (InternetUtils.isConnected(getActivity()) && totalDuration > 0) {
            introWatched(getActivity(), totalDuration + "", Utils.videoPlayedTime + "");
        }
        is_call_api = true;
    }

    @Override
    public void onVideoError() {
        root_layout.setKeepScreenOn(false);
        // Only the offline case gets a message: the cover returns and a localized no-connection
        // text is shown, or the string resource when none is set.
        if (!InternetUtils.isConnected(getActivity())) {
            setUpViewBeforeMoving();
            String strError = "";
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                strError = localizationData.no_internet_connection;
            } else {
                strError = getActivity().getString(R.string.no_internet_connection);
            }
            snackBarUtil.shortSnack(root_layout, strError);
        }
    }

    // Diagonal screen size in inches
    public double getDeviceResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Pixel size is divided by physical dpi on each axis. For example, 1080x1920 at 480 dpi
        // gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59 inches.
        double wi = (double) width / (double) dm.xdpi;
        double hi = (double) height / (double) dm.ydpi;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches;
    }

    private class UpdatePercentageReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Progress is shown only when online and when the download in progress
            // (Utils.strCurrentVideoDownloadUrl) matches the intro URL, ignoring case. A missing
            // percentage extra counts as 0.
            if (InternetUtils.isConnected(getActivity())) {
                if (Utils.strCurrentVideoDownloadUrl != null && !Utils.strCurrentVideoDownloadUrl.isEmpty()
                        && Utils.strCurrentVideoDownloadUrl.equalsIgnoreCase(courseData.course.course_intro.intro_video)) {
                    int percent = intent.getIntExtra("com.example.videoappINTRO_VIDEO_DOWNLOAD_PERCENTAGE", 0);
                    Utils.isCourseintroDownloading = true;
                    tv_progressText.setVisibility(View.VISIBLE);
                    isDownloading = true;
                    // At 100 the local path is recomputed so the next play uses the downloaded
                    // file, and the progress text and shared downloading flag are cleared.
                    if (percent == 100) {
                        childs = courseData.course.course_intro.intro_video.split("/");
                        rootPath = FileUtils.getRootFolderPath(getActivity());
                        path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
                        tv_progressText.setVisibility(View.GONE);
                        Utils.isCourseintroDownloading = false;
                    } else {
                        // Values below 100 are shown as text, for example "37%".
                        tv_progressText.setText(percent + "%");
                    }
                }
            } else {
                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
            }

        }
    }

    private class ScreenOnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
