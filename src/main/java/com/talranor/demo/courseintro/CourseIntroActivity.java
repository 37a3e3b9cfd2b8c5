/*
 * Shows a course introduction screen: course and localization JSON is read from the session, the
 * views are themed, an image slider and description are filled, and the intro media is played
 * through a player fragment. Media is played from a local copy when one exists; otherwise it is
 * streamed from its URL while a download service runs, and the service's percentage broadcasts
 * update a progress label. Player callbacks switch between the cover image with a play button and
 * the player container, store the position in Utils.videoPlayedTime and report watched time with a
 * PUT request. Screen on/off receivers and the lifecycle methods share flags so that an audio
 * intro's player view is kept when the user returns from a screen lock or from the background.
 */
package com.talranor.demo.courseintro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.course.viewholder.OnClickOnShowMore;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.imageslider.SliderAdapter;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseIntroActivity extends AppCompatParent implements View.OnClickListener, PlayerStateListner, ActionBarListner, OnClickOnShowMore, SliderAdapter.OnItemClickListner {

    private static final String TAG = "CourseIntroFragment";
    /**
     * Request tag sent with the watched-history PUT, so responses reaching onSuccessResponse and
     * onErrorResponse carry it.
     */
    private final String TAG_INTRO_CONTENT_WATCHEDHISTORY = "introVideoPercentage";
    private CoordinatorLayout root_layout;
    private LinearLayout sub_base_layout;
    private LinearLayout pager_base;
    private LinearLayout ll_goto;
    private LinearLayout videoFrame;
    private LinearLayout hidelayout;
    private LinearLayout llv_title;
    private View rlv_IntroIcons;
    private ImageView iv_Intro;
    private ImageView iv_user;
    private GmTextView ivIntroPlay;
    private GmTextView txt_introTitle;
    private GmShowMoreTextView txt_introDescription;
    private GmTextView tv_gotoSections;
    private ByjiFontIcons tv_svg;

    private View rootView;
    private NestedScrollView scrollView;
    private ProgressBar proressVideo;
    private GmTextView tv_IntroVideoTitle;
    private GmTextView tv_IntroVideoAuthor;
    private FrameLayout exoplayerContainer;
    EvrimexExoPlayerFragment playerFragment;
    private MediaController mediacontroller;
    private String rootPath;
    private String[] childs;
    private TextView ic_back;
    /**
     * Last duration read from the player in onVideoPlay. It is static, so it keeps its value
     * across instances, and watched-history reports are sent only while it is above zero.
     */
    public static int totalDuration;
    private AutoScrollViewPager mPager;
    private SliderAdapter mAdapter;
    private TextView tv_title;
    private TextView iv_author;

    private GmTextView txt_full_introDescription;

    private UpdatePercentageReciver objUpdatePercentageReciver;
    /**
     * Keeps registerReceiver and unregisterReceiver paired for the download-percentage receiver,
     * so it is never registered twice or unregistered while not registered.
     */
    private boolean isUpdateReceiverRegistered = false;

    private boolean doubleBackToExitPressedOnce = false;
    private Menu menu;
    private UserData obj_userData;
    private CourseData courseData;
    private LocalizationData localizationData;
    private PageIndicatorView indicator_view;
    private IntentFilter intentFilter;
    private GmTextView tv_progressText;
    private boolean isDownloading;
    private CardView card_videoFrame;
    /**
     * Set when the user taps play, so that the next onVideoPlay seeks once to the stored position.
     * It is cleared after that seek or when playback ends.
     */
    private boolean is_need_play = false;
    /**
     * Set after a pause report or a screen-off event, so that onPause does not send a second
     * watched-history report. onVideoPlay and onStateEnded clear it, and so does onPause when it
     * skips the report.
     */
    private boolean is_call_api = false;
    /**
     * Local file path of the downloaded intro. An empty or null value means there is no local
     * copy, and in that case the code streams the URL and starts a download.
     */
    private String path;

    private BroadcastReceiver screenOnReceiver;
    private BroadcastReceiver screenOffReceiver;
    private IntentFilter screen_on_filter;
    private IntentFilter screen_off_filter;
    /**
     * 0 is the normal state, 1 means the screen went off during an audio intro, and 2 means the
     * screen came back on during an audio intro. onResume keeps the current playback only when the
     * value is 2, then sets it back to 0.
     */
    private int isFromScreenLock = 0;
    /**
     * Set in onPause when an audio intro is playing and the app has gone to the background.
     * onResume reads it to show the player view again.
     */
    private boolean isDeviceHomePressed =false;
    private OrientationEventListener myOrientationEventListener;

    /**
     * Rebinds the page indicator and hides the progress label and play button. It then either
     * keeps the current audio playback view or rebuilds the media area through loadDirectly.
     */
    @Override
    public void onResume() {
        super.onResume();

        indicator_view.setViewPager(mPager);
        tv_progressText.setVisibility(View.GONE);
        ivIntroPlay.setVisibility(View.GONE);
        if (courseData == null) return;
        // An audio intro that returns from a screen lock (flag 2) or from the background, with the
        // audio setting on, is left as it is. Every other case, including all video intros, goes
        // through loadDirectly.
        if (courseData.course.course_intro.intro_video.endsWith(".mp3") && (isFromScreenLock == 2 || isDeviceHomePressed)
                && session.getAudioSetting()) {
            // On a home press, onPause called setUpViewBeforeMoving because the screen was still
            // on, which hid the player container. These lines undo that so the running audio
            // player is visible again.
            if (isDeviceHomePressed) {
                isDeviceHomePressed = false;
                rlv_IntroIcons.setVisibility(View.GONE);
                ivIntroPlay.setVisibility(View.GONE);
                proressVideo.setVisibility(View.GONE);
                exoplayerContainer.setVisibility(View.VISIBLE);
            }
            // Reset so that a later resume without a screen lock takes the normal path.
            isFromScreenLock = 0;
        } else {
            loadDirectly();
        }
    }


    /**
     * Registers the download-percentage receiver at most once until unRegisterUpdateRceiver clears
     * the flag. onPause unregisters it, and loadDirectly registers it again on the next resume
     * when there is still no local copy.
     */
    private void checkAndRegisterUpdateReceiver() {

        if (!isUpdateReceiverRegistered) {
            objUpdatePercentageReciver = new UpdatePercentageReciver();
            intentFilter = new IntentFilter();
            // Only broadcasts with this action reach UpdatePercentageReciver.
            intentFilter.addAction("com.example.videoappdownload_service.INTRO_VIDEO_PERCENTAGE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(objUpdatePercentageReciver, intentFilter);
            isUpdateReceiverRegistered = true;
            Log.e("receiver", "registered");
        }
    }

    /**
     * Hides the player's watermark while the player menu is shown. hideMenu shows it again.
     */
    @Override
    public void showMenu() {
        if (playerFragment != null)
            playerFragment.water_mark.setVisibility(View.GONE);
    }

    @Override
    public void hideMenu() {
        if (playerFragment != null) {
            playerFragment.showWaterMark();
        }
    }

    /**
     * Opens the full intro description in a web-view alert titled with the intro title, so HTML in
     * the description is rendered there.
     */
    @Override
    public void onShowMoreClick() {
        String strIntroDescription = courseData.course.course_intro.description;
        dataListDialogView.setWebViewAlert(this, courseData.course.course_intro.title, strIntroDescription, "");
    }

    /**
     * Tapping a slide pauses playback and opens the slide's link in the in-app browser. A null or
     * empty URL for that position does nothing.
     */
    @Override
    public void OnItemClick(int position) {
        String strSlideURL = courseData.course.course_intro.intro_sliders.image_urls[position];
        if (strSlideURL != null && !strSlideURL.isEmpty()) {
            pausePlayer();
            navigateToBrowser(strSlideURL);
        }
    }

    /**
     * Binds the views, registers the screen on/off receivers for the activity's lifetime
     * (onDestroy unregisters them), records a notification open if there is one, and then calls
     * init to load the data.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_courseintro);

        root_layout = (CoordinatorLayout) findViewById(R.id.root_layout);
        sub_base_layout = (LinearLayout) findViewById(R.id.sub_base_layout);
        videoFrame = (LinearLayout) findViewById(R.id.videoFrame);
        hidelayout = (LinearLayout) findViewById(R.id.hideLayout);

        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        mPager = (AutoScrollViewPager) findViewById(R.id.pager);
        indicator_view = (PageIndicatorView) findViewById(R.id.indicator);
        indicator_view.setOrientation(Orientation.HORIZONTAL);

        txt_introTitle = (GmTextView) findViewById(R.id.txt_introTitle);
        txt_introDescription = (GmShowMoreTextView) findViewById(R.id.txt_introDescription);
        txt_full_introDescription = (GmTextView) findViewById(R.id.txt_full_introDescription);
        tv_gotoSections = (GmTextView) findViewById(R.id.tv_gotoSections);
        ll_goto = (LinearLayout) findViewById(R.id.ll_goto);
        llv_title = (LinearLayout) findViewById(R.id.llv_title);
        ll_goto.setOnClickListener(this);
        tv_svg = (ByjiFontIcons) findViewById(R.id.tv_svg);
        pager_base = (LinearLayout) findViewById(R.id.pager_base);
        rlv_IntroIcons = findViewById(R.id.videoImage);
        iv_Intro = (ImageView) findViewById(R.id.iv_Intro);
        iv_user = (ImageView) findViewById(R.id.iv_user);
        ivIntroPlay = (GmTextView) findViewById(R.id.ivIntroPlay);
        tv_progressText = (GmTextView) findViewById(R.id.progressText);
        tv_IntroVideoTitle = (GmTextView) findViewById(R.id.tv_IntroVideoTitle);
        tv_IntroVideoAuthor = (GmTextView) findViewById(R.id.tv_IntroVideoAuthor);
        exoplayerContainer = (FrameLayout) findViewById(R.id.exoplayerContainer);
        proressVideo = (ProgressBar) findViewById(R.id.proressVideo);
        ic_back = (TextView) findViewById(R.id.ic_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_author = (TextView) findViewById(R.id.iv_author);
        card_videoFrame = (CardView) findViewById(R.id.card_videoFrame);

        screen_on_filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screen_on_filter.addCategory("Intro");
        screenOnReceiver = new ScreenOnReceiver();
        registerReceiver(screenOnReceiver, screen_on_filter);

        screen_off_filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen_off_filter.addCategory("Intro");
        screenOffReceiver = new ScreenOffReceiver();
        registerReceiver(screenOffReceiver, screen_off_filter);

        Bundle bundle = getIntent().getExtras();

        // Clears the shared mute flag when the screen is created. onDestroy clears it again.
        Utils.isMuteFirstTime = false;

        if (bundle != null) {
            // A launch from a notification carries its id, and that id is passed on for tracking.
            if (bundle.containsKey("notification_id")) {
                Log.e(TAG, "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
                new NotificationDetails().notificationTracking(this, bundle.getString("notification_id"));
            }
        }
        init();
    }

    /**
     * Routes taps on the author picture, author icon, back icon and play button to onClick.
     * addVideo calls this after it fills those views.
     */
    private void initListerener() {
        iv_user.setOnClickListener(this);
        iv_author.setOnClickListener(this);
        ic_back.setOnClickListener(this);
        ivIntroPlay.setOnClickListener(this);
    }

    /**
     * Stops slide auto-scroll and the download receiver, puts the media area back in its cover
     * state, and reports the watched position.
     */
    public void onPause() {
        super.onPause();

        mPager.stopAutoScroll();
        if (isUpdateReceiverRegistered) {
            unRegisterUpdateRceiver();
        }
        if (courseData == null) return;
        // For an audio intro the views are swapped only while the screen is still on. A pause
        // caused by the screen turning off therefore leaves the player view as it is. A video
        // intro is always swapped back to the cover.
        if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn;
            // PowerManager.isInteractive exists from API 20. Older versions use isScreenOn.
            if (Build.VERSION.SDK_INT >= 20) {
                isScreenOn = powerManager.isInteractive();
            } else {
                isScreenOn = powerManager.isScreenOn();
            }
            if (isScreenOn) {
                setUpViewBeforeMoving();
            }
        } else {
            setUpViewBeforeMoving();
        }


        // A report is sent only when online, with a known duration, a non-zero position, and no
        // report already sent by onVideoPause or suppressed by screen-off. For example, after a
        // pause at 30000 ms has already been reported, is_call_api is true, so no report is sent
        // here and the flag goes back to false.
        if (!FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            if (InternetUtils.isConnected(this) && totalDuration > 0 && Utils.videoPlayedTime != 0 && !is_call_api) {
                introWatched(this, totalDuration + "", Utils.videoPlayedTime + "");
            } else {
                is_call_api = false;
            }
        }
        if (courseData != null && courseData.course.course_intro.intro_video.endsWith(".mp3")) {
            // Only a playing audio intro records whether the app went to the background. onResume
            // then uses that flag to restore the player view.
            if (playerFragment != null && playerFragment.getPlayer() != null && playerFragment.getPlayer().getPlayWhenReady()) {
                isDeviceHomePressed = Utils.isApplicationSentToBackground(this); // We need to set up this flag only incase when intro will be audio
            }
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the keep-screen-on flag that onVideoPlay sets.
        root_layout.setKeepScreenOn(false);
    }

    /**
     * Chooses how to show intro_video: a still image is set as the background, a GIF is loaded
     * with Glide, and any other non-empty value is treated as playable media. A download is
     * started whenever there is no local copy. Slider auto-scroll is restarted at the end because
     * onPause stopped it.
     */
    private void loadDirectly() {
        if (FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            Utils.applyImageBackground(courseData.course.course_intro.intro_video, this, iv_Intro, 0, 0, true);
            ivIntroPlay.setVisibility(View.GONE);
        } else if (FileUtils.isFileGIFImage(courseData.course.course_intro.intro_video)) {
            Glide.with(this).load(courseData.course.course_intro.intro_video).into(iv_Intro);
        } else if (courseData.course.course_intro.intro_video != null && !courseData.course.course_intro.intro_video.isEmpty()) {
            // The last path segment is the file name searched for in the app's root folder. For
            // example, a URL ending in /media/intro.mp4 is looked up as intro.mp4.
            childs = courseData.course.course_intro.intro_video.split("/");
            rootPath = FileUtils.getRootFolderPath(this);
            path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
            ivIntroPlay.setVisibility(View.VISIBLE);
            // The first time the session has no play_first flag, the intro plays at once, either
            // from the local file or by streaming the URL with the spinner shown. On later visits
            // any player is released and only the cover and play button are shown.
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
                if (playerFragment != null && playerFragment.getPlayer() != null) {
                    playerFragment.releasePlayer();
                }
                proressVideo.setVisibility(View.GONE);
                rlv_IntroIcons.setVisibility(View.VISIBLE);
                ivIntroPlay.setVisibility(View.VISIBLE);
                exoplayerContainer.setVisibility(View.GONE);
            }
            // The download starts even while the stream is already playing, so a later play can
            // use the local file.
            if (TextUtils.isEmpty(path)) {
                checkAndRegisterUpdateReceiver();
                downloadVideo();
            }
        } else {
            ivIntroPlay.setVisibility(View.GONE);
        }
        setAutoScroll();
    }

    /**
     * Returns true when any URL queued in Utils.arrSingleVideoDownloadUrls ends with the same file
     * name as the intro, ignoring case. For example, a/b/Intro.MP4 matches x/intro.mp4.
     */
    private boolean isAlreadyAddedtoDownload() {
        for (int i = 0; i < Utils.arrSingleVideoDownloadUrls.size(); i++) {
            String strPreviousUrlName = Utils.arrSingleVideoDownloadUrls.get(i);
            String[] strSplitArr = strPreviousUrlName.split("/");
            String[] strUrlSplitArr = courseData.course.course_intro.intro_video.split("/");
            strPreviousUrlName = strSplitArr[strSplitArr.length - 1];
            String strIntroVideoName = strUrlSplitArr[strUrlSplitArr.length - 1];
            if (strPreviousUrlName.equalsIgnoreCase(strIntroVideoName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deserialises the course and localization JSON from the session. If there is no course, the
     * screen stays unthemed and empty, and onResume and onPause return early on the same null
     * check.
     */
    private void init() {

        obj_userData = new UserData();
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        if (courseData == null) {
            return;
        }
        if (courseData.course.course_intro.author_info != null && !courseData.course.course_intro.author_info.isEmpty()) {
            iv_author.setVisibility(View.VISIBLE);
        } else {
            iv_author.setVisibility(View.GONE);
        }
        tv_IntroVideoAuthor.setTypeface(null, Typeface.ITALIC);
        // Each theme string goes through Color.parseColor, which accepts forms such as #RRGGBB and
        // throws IllegalArgumentException for anything it cannot parse.
        tv_title.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.header_text_color));
        txt_introTitle.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.title_text_color));
        sub_base_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.intro.body_background_color));
        hidelayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.intro.body_background_color));
        ll_goto.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.intro.button_background_color));
        tv_gotoSections.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.button_text_color));
        tv_svg.setTextColor(Color.parseColor(courseData.course.theme.screens.intro.button_text_color));
        ic_back.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));
        iv_author.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));
        tv_IntroVideoAuthor.setTypeface(null, Typeface.ITALIC);
        tv_title.setText(localizationData.app_info);
        // Localized labels win when they are non-empty. Otherwise the bundled string resources are
        // used.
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

        // The pager is hidden when there are no slides. This must run before addDiscription, which
        // reads pager_base's visibility to choose a description view.
        if (courseData.course.course_intro.intro_sliders.slider.length > 0) {
            addImageSlider();
        } else {
            pager_base.setVisibility(View.GONE);
        }
        addVideo();
        addDiscription();

        // On each sensor orientation change the system auto-rotate setting is read again, so
        // turning auto-rotate on or off takes effect while this screen is open. With auto-rotate
        // off, the screen is held in portrait.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
                if (autoRotateOn)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };
        myOrientationEventListener.enable();
        // When launched with redirectTo equal to this class name, the screen acts as an entry
        // point: the go-to-courses button is shown and the back icon is hidden.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("redirectTo")) {
                if (getIntent().getExtras().getString("redirectTo").equals("CourseIntroActivity")) {
                    ll_goto.setVisibility(View.VISIBLE);
                    ic_back.setVisibility(View.GONE);
                }
            }
        }

        // Portrait layout for the video frame: weight 35, 15dp margins and 5dp card corners. These
        // are the same values onConfigurationChanged restores for portrait.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
        params.weight = 35;
        int margin_15 = getResources().getDimensionPixelSize(R.dimen.margin_15);
        params.setMargins(margin_15, margin_15, margin_15, margin_15);
        videoFrame.setLayoutParams(params);
        card_videoFrame.setRadius(getResources().getDimensionPixelSize(R.dimen.margin_5));

        // The header uses the hot_updates theme colours, which replaces the intro header text
        // colour set on tv_title earlier in this method.
        findViewById(R.id.rlv_title_layout).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.hot_updates.header_background_color));
        tv_title.setTextColor(Color.parseColor(courseData.course.theme.screens.hot_updates.header_text_color));
        indicator_view.setSelectedColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));

        Utils.applyStatusBarColor(this);

    }

    /**
     * Builds a body of the form {"intro_history": {date, time_zone, source, total_duration,
     * watched_duration}, "device": key}, with durations as millisecond strings, and sends it as a
     * PUT tagged with the history tag. If a JSONException occurs it is logged, and the request
     * still goes out with the fields added so far.
     */
    private void introWatched(Activity context, String totalDuration, String watchedDuration) {
        JSONObject settingsObj = new JSONObject();
        JSONObject DeviceObj = new JSONObject();

        try {
            settingsObj.put("date", Utils.checkDate());
            settingsObj.put("time_zone", Utils.getGMTTime());
            settingsObj.put("source", "android");
            settingsObj.put("total_duration", totalDuration);
            settingsObj.put("watched_duration", watchedDuration);
            DeviceObj.put("intro_history", settingsObj);
            DeviceObj.put("device", obj_userData.deviceKey(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService.getInstance(CourseIntroActivity.this).doRequestwithPUT(context, TAG_INTRO_CONTENT_WATCHEDHISTORY, "https://api.service-host.example/v2.0/app/appuser/intro_content_watched_history", DeviceObj, Utils.getHeaderUser(CourseIntroActivity.this), CourseIntroActivity.this, false);
    }

    /**
     * No tag-specific handling happens here: the watched-history response goes to the parent's
     * handler, and so does the error case below.
     */
    @Override
    public void onSuccessResponse(String strTag, int responseCode, String result) {
        super.onSuccessResponse(strTag, responseCode, result);
    }

    @Override
    public void onErrorResponse(String strTag, int responseCode, String result) {
        super.onErrorResponse(strTag, responseCode, result);
    }

    /**
     * Computes the local path and sets the cover: the intro itself when it is an image, otherwise
     * the course cover. It also sets the author picture, falling back to the theme's default
     * profile icon when the picture is an empty string, fills the title and author line, and then
     * wires the click handlers.
     */
    private void addVideo() {

        childs = courseData.course.course_intro.intro_video.split("/");
        rootPath = FileUtils.getRootFolderPath(this);
        path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);

        mediacontroller = new MediaController(this);

        if (FileUtils.isFileImage(courseData.course.course_intro.intro_video)) {
            Utils.applyImageBackground(courseData.course.course_intro.intro_video, this, iv_Intro, 0, 0, true);
        } else {
            Utils.applyImageBackground(courseData.course.course_intro.cover, this, iv_Intro, 0, 0, true);
        }

        if (courseData.course.course_intro.author_profile_pic.equals("")) {
            Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, this, iv_user, 0, 0);
        } else {
            Utils.applyBackground(courseData.course.course_intro.author_profile_pic, this, iv_user, 0, 0);
        }

        root_layout.setBackgroundColor(getResources().getColor(R.color.white));
        tv_IntroVideoTitle.setText(courseData.course.course_intro.title);
        // The "by author" line is set only when a localized "by" word exists. Otherwise the text
        // view keeps its layout text.
        if (localizationData.by != null && !localizationData.by.isEmpty()) {
            tv_IntroVideoAuthor.setText(localizationData.by + " " + courseData.course.course_intro.author);
        }

        initListerener();
    }

    /**
     * Fills the pager with the slide fragments. The general setting "1" turns on cyclic
     * auto-scroll that stops when the user touches it. Any other value keeps the pager still.
     */
    private void addImageSlider() {

        mAdapter = new SliderAdapter(getSupportFragmentManager(), courseData.course.course_intro.intro_sliders.slider, "image", false, CourseIntroActivity.this);
        mPager.setAdapter(mAdapter);
        mPager.setPageMargin(30);
        if (courseData.general_settings.intro_slider_auto_play.equals("1")) {
            mPager.setAutoScrollDurationFactor(10);
            mPager.setCycle(true);
            // The setting is multiplied by 500 ms. For example, "6" gives 3000 ms between slides.
            // A zero or negative value keeps the pager's own interval, and a non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            int iDuration = Integer.parseInt(courseData.general_settings.intro_slider_auto_play_duration);
            if (iDuration > 0) {
                mPager.setInterval(iDuration * 500);
            }
            mPager.startAutoScroll();

            mPager.setBorderAnimation(false);
            mPager.setStopScrollWhenTouch(true);
            mPager.setSlideBorderMode(0);
        } else {
            mPager.stopAutoScroll();
        }
    }

    /**
     * Applies the auto-play setting again. loadDirectly calls this on every resume because onPause
     * stops auto-scroll.
     */
    void setAutoScroll() {
        if (courseData.general_settings.intro_slider_auto_play.equals("1")) {
            mPager.startAutoScroll();
        } else {
            mPager.stopAutoScroll();
        }
    }

    /**
     * With no slides or a hidden pager, the full description view is shown. Otherwise the
     * collapsible view is shown. Descriptions longer than 200 characters after trimming get
     * see-more and see-less labels in the theme link colour. A dark theme wraps the HTML in a
     * white span.
     */
    private void addDiscription() {
        if (!(courseData.course.course_intro.intro_sliders.slider.length > 0) || pager_base.getVisibility() != View.VISIBLE) {
            txt_full_introDescription.setVisibility(View.VISIBLE);
            txt_introDescription.setVisibility(View.GONE);
        } else {
            txt_introDescription.setVisibility(View.VISIBLE);
            txt_full_introDescription.setVisibility(View.GONE);
        }
        String strIntroDescription = courseData.course.course_intro.description;
        // An empty or null description returns here, after the view visibility has already been
        // chosen.
        if (courseData.course.course_intro.description == null || courseData.course.course_intro.description.isEmpty()) {
            return;
        }
        // For example, a 250-character description gets the collapse labels, while a 150-character
        // one is shown as it is, without them.
        if (strIntroDescription.trim().length() > 200) {
            txt_introDescription.setColorClickableText(Color.parseColor(courseData.course.theme.screens.intro.link_color));

            if (localizationData.see_more != null && !localizationData.see_more.isEmpty()) {
                txt_introDescription.setTrimCollapsedText(" ..." + localizationData.see_more, scrollView);
            } else {
                txt_introDescription.setTrimCollapsedText("..." + getString(R.string.show_more), scrollView);
            }

            if (localizationData.see_less != null && !localizationData.see_less.isEmpty()) {
                txt_introDescription.setTrimExpandedText(" " + localizationData.see_less.trim());
            } else {
                txt_introDescription.setTrimExpandedText(" " + getString(R.string.show_less).trim());
            }

        }
        if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
            txt_full_introDescription.setText(Html.fromHtml("<span style='color :#ffffff;' >" + strIntroDescription + "</span>"));
            txt_introDescription.setText(Html.fromHtml("<span style='color :#ffffff;' >" + strIntroDescription + "</span>"));
        } else {
            txt_full_introDescription.setText(Html.fromHtml(strIntroDescription));
            txt_introDescription.setText(Html.fromHtml(strIntroDescription));
        }
    }

    /**
     * Replaces a URLSpan with a ClickableSpan over the same range and with the same flags. On
     * click it builds an in-app browser intent that carries the link as both the URL to load and
     * the header.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                Intent browserIntent = new Intent(CourseIntroActivity.this, BrowserEvrimex.class);
                browserIntent.putExtra("url_to_load", span.getURL());
                browserIntent.putExtra("header", span.getURL());
                browserIntent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
            }
        };
        // The new span is set before the old one is removed, because start, end and flags were
        // read from the old span.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML and rewrites every link span through makeLinkClickable. LinkMovementMethod
     * is needed so that ClickableSpan receives taps in a TextView.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the in-app browser with the URL as both the page to load and the header, and with the
     * theme icon colour.
     */
    private void navigateToBrowser(String strUrl) {
        Intent browserIntent = new Intent(this, BrowserEvrimex.class);
        browserIntent.putExtra("url_to_load", strUrl);
        browserIntent.putExtra("header", strUrl);
        browserIntent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
        startActivity(browserIntent);
    }

    /**
     * Landscape gives the player the whole screen: weight 100, no margins, square card corners,
     * and the title bar and body hidden. Portrait restores weight 35, 15dp margins, 5dp corners
     * and the hidden views. The menu is only changed when it is non-null.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (menu != null)
                menu.findItem(R.id.action_menu).setVisible(false);
            Utils.hideKeyBoard(this);
            hidelayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            params.weight = 100;
            params.setMargins(0, 0, 0, 0);
            videoFrame.setLayoutParams(params);
            card_videoFrame.setRadius(0);
            findViewById(R.id.rlv_title_layout).setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (menu != null)
                menu.findItem(R.id.action_menu).setVisible(true);
            hidelayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoFrame.getLayoutParams();
            params.weight = 35;
            int margin_15 = getResources().getDimensionPixelSize(R.dimen.margin_15);
            params.setMargins(margin_15, margin_15, margin_15, margin_15);
            videoFrame.setLayoutParams(params);
            card_videoFrame.setRadius(getResources().getDimensionPixelSize(R.dimen.margin_5));
            findViewById(R.id.rlv_title_layout).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the main screen and finishes this one, so back does not return to the intro.
            case R.id.ll_goto:
                pausePlayer();
                Intent intent = new Intent(CourseIntroActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ic_back:
                finish();
                break;
            case R.id.iv_author:
            case R.id.iv_user:
                pausePlayer();
                dataListDialogView.showAuthorInfoPopUp(this, courseData.course.course_intro.author_profile_pic, courseData.course.course_intro.author, courseData.course.course_intro.tagline, courseData.course.course_intro.author_info, courseData.course.course_intro.twitter_url, courseData.course.course_intro.facebook_url, courseData.course.course_intro.linkedin_url, courseData.course.course_intro.youtube_url, courseData.course.course_intro.instagram_url);
                break;
            // Play tap: closes any open snackbar, marks that the stored position should be
            // resumed, and resolves the local path. Without a local copy it streams and downloads
            // when online, or shows a retry snackbar when offline. With a local copy it plays the
            // file from the stored position.
            case R.id.ivIntroPlay:
                if (snackBarUtil != null) {
                    snackBarUtil.forceCloseSnackBar();
                    snackBarUtil.nullforceCloseSnackBar();
                }
                is_need_play = true;
                childs = courseData.course.course_intro.intro_video.split("/");
                rootPath = FileUtils.getRootFolderPath(this);
                path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
                if (TextUtils.isEmpty(path)) {
                    if (InternetUtils.isConnected(this)) {

                        proressVideo.setVisibility(View.VISIBLE);
                        ivIntroPlay.setVisibility(View.GONE);
                        downloadVideo();
                        playVideoRotate(courseData.course.course_intro.intro_video, Utils.videoPlayedTime, false, true);
                    } else {
                        // The retry action repeats the connectivity check and does nothing if the
                        // device is still offline.
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(CourseIntroActivity.this)) {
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
                break;
        }
    }

    /**
     * Returns the media area to its cover state by hiding the spinner and player container and
     * showing the cover. The play button is shown only for a non-empty intro that is neither an
     * image nor a GIF.
     */
    private void setUpViewBeforeMoving() {

        proressVideo.setVisibility(View.GONE);
        rlv_IntroIcons.setVisibility(View.VISIBLE);
        if (courseData.course.course_intro.intro_video != null && !courseData.course.course_intro.intro_video.isEmpty()
                && !FileUtils.isFileImage(courseData.course.course_intro.intro_video) && !FileUtils.isFileGIFImage(courseData.course.course_intro.intro_video)) {
            ivIntroPlay.setVisibility(View.VISIBLE);
        }
        exoplayerContainer.setVisibility(View.GONE);
    }

    /**
     * Appends the intro URL to the shared Utils.arrSingleVideoDownloadUrls list and starts
     * IntroVideoDownloadService with it. Progress comes back through UpdatePercentageReciver. If
     * starting fails, the progress label is hidden again and the error is logged.
     */
    private void downloadVideo() {

        if (courseData.course.course_intro.intro_video == null || courseData.course.course_intro.intro_video.isEmpty()) {
            ivIntroPlay.setVisibility(View.GONE);
            return;
        }
        try {
            tv_progressText.setVisibility(View.VISIBLE);
            Intent intent = new Intent(CourseIntroActivity.this, IntroVideoDownloadService.class);
            intent.putExtra("intro_video_url", courseData.course.course_intro.intro_video);
            Utils.arrSingleVideoDownloadUrls.add(courseData.course.course_intro.intro_video);
            startService(intent);
        } catch (Exception e) {
            tv_progressText.setVisibility(View.GONE);
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Plays a local path or a remote URL in a new player fragment that replaces the container's
     * content. Any previous fragment's player is released first. Audio intros get a bitmap made
     * from the course cover to show while playing.
     */
    private void playVideoRotate(String path, int resumePosition, boolean isPlayForFirstTime, boolean is_need_download) {
        try {
            Uri uri = Uri.parse(path);

            UriVideo video = new UriVideo("Test", null, null, null,
                    true, uri.toString(), "");

            if (playerFragment != null) {
                playerFragment.releasePlayer();
            }
            playerFragment = new EvrimexExoPlayerFragment();
            playerFragment.setArguments(video.buildBundle(this));
            playerFragment.setExoListner(this, this);
            playerFragment.isIntroVideo(true);
            if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
                playerFragment.setMp3Bitmap(Utils.getMp3Bitmap(courseData.course.course_intro.cover, CourseIntroActivity.this));
                playerFragment.setIsMp3(true);
            } else {
                playerFragment.setIsMp3(false);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.exoplayerContainer, playerFragment).commit();

            // The seek is applied only when the new fragment already exposes a player. onVideoPlay
            // also seeks to Utils.videoPlayedTime when is_need_play is set.
            if (resumePosition != 0) {
                if (playerFragment.getPlayer() != null) {
                    playerFragment.getPlayer().seekTo(resumePosition);
                }
            }
            // For local files, the controller is switched to local mode after 250 ms, and only if
            // the player view exists by then.
            if (!is_need_download) {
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


    /**
     * Unregisters the screen receivers registered in onCreate, releases an audio player without a
     * restore point, resets the shared mute flag and screen-lock flag, turns off the orientation
     * listener, and stops any remaining player.
     */
    public void onDestroy() {
        super.onDestroy();
        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        // The try block also catches the failure when courseData was never loaded, so the cleanup
        // after it still runs.
        try {
            if (courseData.course.course_intro.intro_video.endsWith(".mp3") && playerFragment != null) {
                playerFragment.releasePlayer();
                playerFragment.setRestorePoint(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.isMuteFirstTime = false;
        if (myOrientationEventListener != null)
            myOrientationEventListener.disable();
        isFromScreenLock = 0;
        if (playerFragment != null && playerFragment.getPlayer() != null) {
            playerFragment.getPlayer().stop();
        }
    }


    private void unRegisterUpdateRceiver() {
        if (objUpdatePercentageReciver != null) {
            unregisterReceiver(objUpdatePercentageReciver);
            isUpdateReceiverRegistered = false;
            Log.e("receiver", "unregistered");

        }
    }

    /**
     * Handles download progress only for the intro's own URL, compared case-insensitively with
     * Utils.strCurrentVideoDownloadUrl, and only while online. Offline, it shows a no-internet
     * snack instead. Utils.isCourseintroDownloading stays true until 100, and ScreenOffReceiver
     * reads it.
     */
    private class UpdatePercentageReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (InternetUtils.isConnected(CourseIntroActivity.this)) {
                if (Utils.strCurrentVideoDownloadUrl != null && !Utils.strCurrentVideoDownloadUrl.isEmpty() && Utils.strCurrentVideoDownloadUrl.equalsIgnoreCase(courseData.course.course_intro.intro_video)) {
                    int iPercentage = intent.getIntExtra("com.example.videoappINTRO_VIDEO_DOWNLOAD_PERCENTAGE", 0);
                    Utils.isCourseintroDownloading = true;
                    tv_progressText.setVisibility(View.VISIBLE);
                    isDownloading = true;

                    // At 100 the local path is looked up again, so the next play uses the
                    // downloaded file, and the label is hidden. Any other value is shown as text,
                    // for example 42 becomes "42%".
                    if (iPercentage == 100) {
                        childs = courseData.course.course_intro.intro_video.split("/");
                        rootPath = FileUtils.getRootFolderPath(CourseIntroActivity.this);
                        path = FileUtils.isFileExist(childs[childs.length - 1], rootPath);
                        tv_progressText.setVisibility(View.GONE);
                        Utils.isCourseintroDownloading = false;

                    } else {
                        tv_progressText.setText(String.valueOf(iPercentage) + "%");
                    }
                }
            } else {
                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
            }
        }
    }

    /**
     * Pauses only a media intro that is actually playing, then refreshes the play/pause button to
     * match.
     */
    private void pausePlayer() {
        if (!FileUtils.isFileImage(courseData.course.course_intro.intro_video) && playerFragment != null && playerFragment.getPlayer() != null && playerFragment.getPlayer().getPlayWhenReady()) {
            playerFragment.getPlayer().setPlayWhenReady(false);
            if (playerFragment.getPlayerView() != null) {
                playerFragment.getPlayerView().updatePlayPauseButton();
            }
        }
    }

    @Override
    public void onStateReady() {

    }

    @Override
    public void onStateIdle() {

    }

    /**
     * Reports a full watch, with total and watched both set to the duration (for example "90000"
     * and "90000"). It then clears the stored position so the next play starts from zero, and
     * shows the cover with the play button.
     */
    @Override
    public void onStateEnded() {

        is_call_api = false;
        if (InternetUtils.isConnected(this)) {
            if (totalDuration > 0) {
                introWatched(this, totalDuration + "", totalDuration + "");
            }
        }
        is_need_play = false;
        Utils.videoPlayedTime = 0;
        ivIntroPlay.setVisibility(View.VISIBLE);
        rlv_IntroIcons.setVisibility(View.VISIBLE);
        exoplayerContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the position label, duration label and seek bar, tints the seek thumb with the theme
     * icon colour and the track white, and hides the points info view.
     */
    @Override
    public void onStateBuffering() {
        playerFragment.getPlayerView().getController().getPositionLabel().setVisibility(View.VISIBLE);
        playerFragment.getPlayerView().getController().getDurationLabel().setVisibility(View.VISIBLE);
        playerFragment.getPlayerView().getController().getSeekBar().setVisibility(View.VISIBLE);
        playerFragment.getPlayerView().getController().getSeekBar().getThumb().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
        playerFragment.getPlayerView().getController().getSeekBar().getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        playerFragment.getPointsInfo().setVisibility(View.GONE);
    }

    /**
     * Keeps the screen on while playing and shows the player in place of the cover. When play was
     * tapped with a stored position that is neither zero nor the full length, the player seeks
     * there once. For example, 45000 of 120000 ms seeks to 45000 and clears is_need_play.
     */
    @Override
    public void onVideoPlay() {
        root_layout.setKeepScreenOn(true);
        is_call_api = false;
        rlv_IntroIcons.setVisibility(View.GONE);
        ivIntroPlay.setVisibility(View.GONE);
        proressVideo.setVisibility(View.GONE);
        exoplayerContainer.setVisibility(View.VISIBLE);
        if (playerFragment.getPlayer() != null) {
            totalDuration = (int) playerFragment.getPlayer().getDuration();
            if (is_need_play) {
                if (Utils.videoPlayedTime != 0) {
                    if (Utils.videoPlayedTime != totalDuration) {
                        is_need_play = false;
                        playerFragment.getPlayer().seekTo(Utils.videoPlayedTime);
                    }
                }
            }
            // The position read here becomes the stored position. A value above the duration is
            // reset to zero.
            Utils.videoPlayedTime = (int) playerFragment.getPlayer().getCurrentPosition();
            if (Utils.videoPlayedTime > totalDuration) {
                Utils.videoPlayedTime = 0;
            }
        }
    }

    /**
     * Saves the position, shows the cover again, and reports the position when online with a known
     * duration. It then sets is_call_api so that onPause does not send the same report again.
     */
    @Override
    public void onVideoPause() {
        root_layout.setKeepScreenOn(false);
        rlv_IntroIcons.setVisibility(View.VISIBLE);
        ivIntroPlay.setVisibility(View.VISIBLE);
        exoplayerContainer.setVisibility(View.GONE);
        if (playerFragment.getPlayer() != null) {
            Utils.videoPlayedTime = (int) playerFragment.getPlayer().getCurrentPosition();
        }
        if (InternetUtils.isConnected(this)) {
            if (totalDuration > 0) {
                introWatched(this, totalDuration + "", Utils.videoPlayedTime + "");
            }
        }
        is_call_api = true;
    }

    /**
     * Only offline errors are handled: the media area goes back to its cover, and a no-internet
     * message is shown, using the localized text when it is present and the string resource
     * otherwise.
     */
    @Override
    public void onVideoError() {
        root_layout.setKeepScreenOn(false);
        if (!InternetUtils.isConnected(this)) {
            setUpViewBeforeMoving();
            String strNoInternetMsg;
            if (localizationData == null) {
                strNoInternetMsg = getString(R.string.no_internet_connection);
            } else if (localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                strNoInternetMsg = localizationData.no_internet_connection;
            } else {
                strNoInternetMsg = getString(R.string.no_internet_connection);
            }
            snackBarUtil.shortSnack(root_layout, strNoInternetMsg);
        }
    }

    /**
     * Returns the screen diagonal in inches, computed as sqrt((width/xdpi)^2 + (height/ydpi)^2).
     * For example, 1080x1920 pixels at 480 dpi gives sqrt(2.25^2 + 4^2), about 4.59.
     */
    public double getDeviceResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        double x = Math.pow((double) widthPixels / (double) dm.xdpi, 2);
        double y = Math.pow((double) heightPixels / (double) dm.ydpi, 2);
        return Math.sqrt(x + y);
    }

    /**
     * When this is the only activity in its task, the main screen is started before finishing, so
     * back leads there instead of leaving the app.
     */
    @Override
    public void onBackPressed() {
        if (isThisLast())
            startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    /**
     * Returns true when the first running task holds one activity and its top activity is this
     * class. On newer Android versions, getRunningTasks returns only the caller's own tasks.
     */
    private boolean isThisLast() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> recentTaskInfos = activityManager.getRunningTasks(10);
        if (recentTaskInfos.get(0).numActivities == 1 && recentTaskInfos.get(0).topActivity.getClassName().equals(getClass().getName()))
            return true;
        else return false;
    }

    /**
     * For an audio intro, marks the return from a screen lock with 2, so the next onResume keeps
     * the playback.
     */
    private class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
                isFromScreenLock = 2;
            }
        }
    }

    /**
     * Suppresses the next onPause report. While the intro is not downloading, an audio intro is
     * marked with 1, and a video intro is returned to its cover.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            is_call_api = true;
            if (!Utils.isCourseintroDownloading) {
                if (courseData.course.course_intro.intro_video.endsWith(".mp3")) {
                    isFromScreenLock = 1;
                } else {
                    setUpViewBeforeMoving();
                }
            }
        }
    }
}
