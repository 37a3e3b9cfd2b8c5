package com.talranor.demo.chapterdetail;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.UnderlineSpannable;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.YouTubeParams;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.evrimex.inappbrowser.BrowserEvrimex;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Chapter detail screen that plays one chapter as a YouTube view, a child video/image fragment or
 * an image slider, and handles the end-of-video message, the auto-play countdown to the next
 * chapter and gamification points awarded while watching.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener,
        ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner
        , CommentsHandlingDialog.CommunicateToActivity
        , ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener
        , CommentSend, OnBackPressedListener, SignOutListener , SparkButton.SparkAnimationEndListener ,
        CustromYouTubeView.YouTubeListener,PreviousNextClicks {

    private boolean isVideoImagePlayButtonClicked;

    private CountDownTimer countDownTimer;
    private int lastSeekPosition;
    private Boolean isTicking;
    private int progress;
    private Handler handlerend;
    private Runnable runnableend;
    private Boolean isClickOnUrl;
    ByjiShareDialog byjiShareDialog;

    private int VideoTypeStatic;
    private CourseData courseData;
    private CustromYouTubeView customYoutubeView;
    private Menu downloadMenu;
    private FrameLayout flv_youtubeIcons;
    private FullScreenSliderFarment fullScreenSliderFarment;
    GamificationData gamificationData;
    private ImageView iv_youtubeNext;
    private ImageView iv_youtubePause;
    private ImageView iv_youtubePlay;
    private ImageView iv_youtubePre;
    TextView label_current_anim;
    private LocalizationData localizationData;
    private ProgressBar pb_youtubeProgress;
    private GmTextView pointsInfo;
    private RelativeLayout rlv_tranparent;
    private CoordinatorLayout root_layout;
    private ChapterData rowItem;
    private SeekBar sb_progress;
    private ChapterData selectedChapterItem;
    private TextView tv_currentDuration;
    private TextView tv_totalDuration;
    private TextView tv_viewsCount;
    private VideoImageFragment videoImageFragment;
    private List<ChapterData> chapterDataArrayList;
    /**
     * Keys are minute numbers as strings; a present key means that minute was already rewarded.
     */
    private HashMap<String, Boolean> pointsUpdate;
    private HashMap<String, Boolean> bonusPointsUpdate;

    private enum PLAYER {
        ImageSlider,
        Youtube,
        VideoImage;
    }

    public void swapVideos(PLAYER youtube, String url) {
        try {
            if (youtube == PLAYER.Youtube) {
                // INVISIBLE keeps the layout space, GONE removes it. Missing flags, or any values
                // other than the listed "1"/"0" pairs, show both the durations and the seek bar.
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

                // Only the spinner is visible at this point; the play, pause, previous and next
                // icons are hidden.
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
                // Resume point as a percentage, e.g. 90 s watched of a video converting to 360 s
                // gives 25.
                int seekPercentage=(lastSeekPosition*100)/Utils.convertStringToSec(rowItem.video_duration);
                sb_progress.setProgress(seekPercentage);
                ((ByjiBase) getActivity()).showToolbar();
                Log.e("last_watched_duration", rowItem.last_watched_duration);
            } else if (youtube == PLAYER.VideoImage) {


                videoImageFragment = new VideoImageFragment(getActivity(), rowItem, VideoTypeStatic, url, rowItem.share_url, rowItem);
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.replace(R.id.videoFrame, videoImageFragment, "VIDEOIMAGE");
                ft.addToBackStack(null);
                // Allowing state loss avoids an exception if this runs after the activity saved
                // its state.
                ft.commitAllowingStateLoss();
                videoImageFragment.setPlayPauseListener(this);
                Log.e("last_watched_duration", rowItem.last_watched_duration);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void swapVideos(PLAYER slider, List<String> urls) {
        try {
            if (slider == PLAYER.ImageSlider) {

                if (session.getChapterHelp())
                    ((ByjiBase) getActivity()).showToolbar();
                fullScreenSliderFarment = new FullScreenSliderFarment(urls, rowItem.total_watched,this);
                // Added rather than replaced, on top of whatever is in videoFrame; an exception
                // from a late commit is caught below.
                getChildFragmentManager().beginTransaction().add(R.id.videoFrame, fullScreenSliderFarment,
                        "slider_fragment").commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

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

    public void updateGamificationPoint(int lastSecond) {

        // lastSecond is read as milliseconds and last_watched_duration as seconds. Nothing is
        // awarded when the saved position is already at or past the current one, or the chapter is
        // fully watched, so replaying watched footage earns nothing.
        if (rowItem != null && rowItem.last_watched_duration != null
                && (Integer.parseInt(rowItem.last_watched_duration) >= TimeUnit.MILLISECONDS.toSeconds(lastSecond)
                || rowItem.watched_percentage.equalsIgnoreCase("100")))
            return;

        if (gamificationData != null && gamificationData.data.gamification_enabled.equalsIgnoreCase("Y")) {

            long lastMin = TimeUnit.MILLISECONDS.toMinutes(lastSecond);

            for (final GamificationData.Events events : gamificationData.data.events) {
                if (events.event_code.contains("VIDEOWATCHED")) {
                    for (final GamificationData.Event_value event_value : events.event_value) {
                        int valueEventMin = event_value.minutes;
                        // A zero interval ends this event's scan and also prevents the modulo by
                        // zero below.
                        if (valueEventMin == 0)
                            break;

                        if (customYoutubeView != null) {

                            label_current_anim = pointsInfo;

                            if (events.event_type == 2) {
                                // Repeating award: with lastSecond 330000 (lastMin 5) and minutes
                                // 2, minutes 2 and 4 qualify. The minute is recorded in
                                // pointsUpdate so later calls with a larger lastSecond do not pay
                                // it again.
                                for (int k = 1; k <= lastMin; k++) {
                                    if (k % valueEventMin == 0 && !pointsUpdate.containsKey(String.valueOf(k))
                                            && (Integer.parseInt(rowItem.last_watched_duration) <= TimeUnit.MILLISECONDS.toSeconds(lastSecond))) {
                                        // The total added comes from the first event_value, while
                                        // the label shows the value of the entry being scanned.
                                        session.setGamificationPoints(session.getGamificationPoint() + events.event_value.get(0).points);
                                        pointsUpdate.put(String.valueOf(k), true);
                                        // The point label and its animation are updated on the UI
                                        // thread because this method does not guarantee it is
                                        // called there.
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
                                // One-time bonus: awarded only on the minute equal to the
                                // configured value, tracked separately in bonusPointsUpdate.
                                for (int k = 1; k <= lastMin; k++) {
                                    if (k > 0 && k == valueEventMin && !bonusPointsUpdate.containsKey(String.valueOf(k))
                                            && (Integer.parseInt(rowItem.last_watched_duration) <= TimeUnit.MILLISECONDS.toSeconds(lastSecond))) {
                                        session.setGamificationPoints(session.getGamificationPoint() + events.event_value.get(0).points);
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
        // isInteractive exists from API 20; older devices use isScreenOn. Starting playback with
        // the screen off pauses it straight away.
        if (Build.VERSION.SDK_INT >= 20) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        if (!isScreenOn) {

            videoImageFragment.onChapterDetailonPause();

        }
        // The screen is kept awake only while playing; pause, completion and error clear it.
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
        // Only loss of connectivity is handled: the screen is reset and a localized message shown,
        // falling back to the string resource.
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
                    // The end message stays for 10 seconds. If a link in it was tapped meanwhile,
                    // the flag is reset and the screen is set up for the end instead of moving on.
                    handlerend.postDelayed(runnableend,10*1000);

                }
            } else {
                manageEndOfVideo();

            }
        }
    }

    /**
     * Auto-play needs a non-empty list and auto_play_next_video "1". The current chapter is
     * matched by chapter_video_id. The next entry starts after a countdown; the last one just
     * shows the end state.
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

    private void loadURL(String url) {
        // Cleared here so a tap from a previous end message does not affect this one.
        isClickOnUrl=false;
        downloadMenu.findItem(R.id.action_download).setVisible(false);
        videoImageFragment.onLoadUrl(url);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(url);
        // Only web URLs in the message become tappable. With none found, onLoadUrlSpan is never
        // called and only the plain text passed to onLoadUrl is shown.
        Linkify.addLinks(spannableStringBuilder, Linkify.WEB_URLS);

        URLSpan[] urls = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
                URLSpan.class);

        for (final URLSpan urlSpan : urls) {
            UnderlineSpannable span = new UnderlineSpannable(true) {

                @Override
                public void onClick(View view) {
                    // Marks the tap so the pending end-message runnable does not auto-advance
                    // while the browser is open.
                    isClickOnUrl=true;
                    setUpEveryThing();
                    pauseVideos();

                    Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
                    intent.putExtra("url_to_load", urlSpan.getURL());
                    // The link itself is also used as the browser header.
                    intent.putExtra("header", urlSpan.getURL());
                    intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
                    startActivity(intent);

                    videoImageFragment.removeUrlLink();
                }
            };
            spannableStringBuilder.setSpan(span, spannableStringBuilder.getSpanStart(urlSpan),
                    spannableStringBuilder.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Called once per link with the same builder, so each call carries every span added so
            // far.
            videoImageFragment.onLoadUrlSpan(spannableStringBuilder);
        }
    }
    // For auto playlist functions
    private void checkToLoadPlayList() {

        videoImageFragment.oncheckToLoadPlayList();

        progress = 0;
        isTicking = true;
        videoImageFragment.hideShare();
        // delay_time_video_change is in seconds, e.g. "5" gives 5000 ms with one tick per 1000 ms,
        // and progress climbs by 1000 on each tick.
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
                    // The next chapter starts automatically only if the child fragment still
                    // reports its end-play control as enabled.
                    if (videoImageFragment.isivPlayEndEnable()) {
                        callNextItemInPlayList();
                    }
                }
            }
        }.start();
    }

    /**
     * Cancelling also nulls the timer so onFinish cannot later start the next chapter.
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
        // An empty path means no local copy, so the video is streamed.
        if (TextUtils.isEmpty(url)) {
            streamingVideo();
        } else {
            playVideo(url);
        }
    }

    @Override
    public void isType2() {
        // On mobile data playback waits for confirmation in dialog 2. That dialog appears only
        // when the help flag is set and both button labels exist; otherwise nothing is started.
        if (InternetUtils.isConnectedToMobile(getActivity())) {
            // Ask before using the cellular network
            if (session.getChapterHelp() && localizationData.ok != null && !localizationData.ok.isEmpty()
                    && localizationData.cancel != null && !localizationData.cancel.isEmpty()) {
                dataListDialogView.setDoubleBtnAlert(2, getActivity(), this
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

    @Override
    public void isType3_Autoplay() {
        if (InternetUtils.isConnected(getActivity())) {
            isVideoImagePlayButtonClicked = true;
            youtubeVideo();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The snackbar action checks the connection again before playing.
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
            // The Vimeo id is the last path segment, e.g. ".../video/12345" gives "12345"; a
            // stored response skips the lookup.
            String videoId[] = rowItem.video.split("/");
            vimeoVideoExtrator(videoId[videoId.length - 1]);
        } else {
            loadVideo(rowItem.vimeo_response);
        }
    }

    @Override
    public void iv_ShareClick() {
        // Sharing does nothing without a share URL.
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
        // The countdown is stopped first so the next chapter is not started twice.
        dismissCounter();
        callNextItemInPlayList();
    }

    @Override
    public void autoPlayForChapterByUrl() {
        // Only image chapters flagged external with "1" are opened this way.
        if (FileUtils.isFileImage(rowItem.video)
                && rowItem.is_external != null
                && !rowItem.is_external.isEmpty()
                && rowItem.is_external.equals("1")) {
            videoThumbnailClickForChapterByUrl();
        }
    }
}
