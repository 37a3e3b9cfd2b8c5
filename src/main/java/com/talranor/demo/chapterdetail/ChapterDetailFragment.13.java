package com.talranor.demo.chapterdetail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.talranor.demo.models.ReportAbuseList;
import com.talranor.demo.models.UserData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.List;
import org.json.JSONObject;

/**
 * Chapter detail screen that plays a chapter through one of three players (image slider, YouTube,
 * video/image fragment), awards gamification points for likes, favourites and comments, and
 * handles sharing, reporting and screen-lock events.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner,
        CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {

    TextView label_like_point;
    TextView label_fav_point;
    TextView label_comment_point;
    GamificationData gamificationData;
    private enum PLAYER {
        ImageSlider, Youtube, VideoImage
    }
    private ChapterData rowItem;
    private View rootView;
    private VideoDetails obj_videoDetails;
    private LocalizationData localizationData;
    private GmTextView btn_ok;
    private CustromYouTubeView customYoutubeView;
    private Handler youtubeGamificationhandler;
    private Boolean isCompleted;
    ByjiShareDialog byjiShareDialog;
    private CoordinatorLayout root_layout;
    private int youtubeTotal;
    private int lastSeekPosition;
    private FrameLayout flv_youtubeIcons;
    private boolean isVideoImagePlayButtonClicked;
    private int intScreenLockStatus;
    private VideoImageFragment videoImageFragment;
    private CourseData courseData;
    private ProgressBar pb_youtubeProgress;
    private RelativeLayout rlv_tranparent;
    private boolean stopYoutubeGamificationHamdler;

    private SparkButton ic_like_anim;
    private SparkButton ic_favourite_anim;
    private SparkButton ic_comment_anim;

    /**
     * Walks up every ancestor ViewGroup and turns off child and padding clipping, so a child such
     * as a spark animation can draw outside its parent's bounds. A null view returns at once;
     * enableParentsClip reverses this.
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
     * Adds the points of the first event whose code matches LIKE (case-insensitive) to the stored
     * session total. Only event_value's first entry counts, so that list must not be empty.
     * Without gamification data the total stays unchanged, but the animation still plays.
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
        // The button is unchecked first and checked again 300 ms later, so every call shows a
        // fresh unchecked-to-checked transition even if it was already checked.
        ic_like_anim.setChecked(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view is looked up again when the delayed task runs, so rootView must still
                // be set 300 ms later.
                SparkButton button = rootView.findViewById(R.id.ic_like_anim);
                button.setChecked(true);
                SparkButton sparkButton = rootView.findViewById(R.id.ic_like_anim);
                sparkButton.playAnimation(label_like_point);
            }
        }, 300);
    }

    /**
     * Same flow as playLikeAnimation, keyed on the FAVORITE event and the favourite button.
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
     * Same flow as playLikeAnimation, keyed on the COMMENT event and the comment button.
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
     * Restores clipping on every ancestor that disableClipPadding opened up.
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
        // When offline, playback setup waits for the snackbar action, which checks connectivity
        // again before continuing.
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
        // PAUSED and ENDED both set the stop flag and remove the pending gamification runnable, so
        // no points tick while the video is not playing.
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
            // The end handling touches views, so it is posted to the UI thread.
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
            // Each PLAYING state makes a new Handler and posts the runnable at once; the stop flag
            // is cleared first so the runnable keeps running.
            youtubeGamificationhandler = new Handler();
            stopYoutubeGamificationHamdler = false;
            youtubeGamificationhandler.post(youtubeGamificationRunnable);
        } else if (state.equals(CustromYouTubeView.STATE.BUFFERING)) {
            // Buffering while offline falls back to the VideoImage player instead of waiting on a
            // stalled stream.
            if (!InternetUtils.isConnected(getActivity())) {
                // The localized message is used when present and non-empty; otherwise the bundled
                // string resource is used.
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
        // Each reported second is boxed into message.obj as a Double and handed to
        // curretnPositionHandler, which must be set before playback starts.
        Message message = new Message();
        message.obj = v;
        curretnPositionHandler.sendMessage(message);

    }

    @Override
    public void onDuration(double v) {

    }

    private boolean isCustomYotubeVideoPlaying;
    private Runnable youtubeGamificationRunnable;
    private Handler curretnPositionHandler;

    /**
     * youtubeTotal is in seconds. If the duration cannot be converted, the outer catch skips both
     * the UI setup and the tracking event.
     */
    private void onCustomYoutubeReady() {
        try {
            youtubeTotal = Utils.convertStringToSec(rowItem.video_duration);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkIsMuted();
                    pb_youtubeProgress.setVisibility(View.GONE);
                    // With no autoplay setting, nothing in this block runs: no pending seek is
                    // applied and the player is neither started nor paused.
                    if (courseData.app_settings.autoplay_for_chapter != null && !courseData.app_settings.autoplay_for_chapter.isEmpty()) {
                        // Autoplay needs both the session's chapter-help flag and the setting "1";
                        // otherwise playback starts only if the video/image play button was
                        // pressed.
                        if (session.getChapterHelp() && courseData.app_settings.autoplay_for_chapter.equals("1")) {

                            // A lastSeekPosition of -1 means no pending seek; it is reset after
                            // use so the seek is applied only once.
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

    private void onCustomYoutubeVideoEnded() {
        try {
            // Duration converted to milliseconds, for example 90 seconds gives 90000. A zero
            // duration skips the whole end sequence.
            int total = Utils.convertStringToSec(rowItem.video_duration) * 1000;
            lastSeekPosition = -1;
            if (total != 0) {
                // Watched progress is sent only when online, with the full duration passed as both
                // the position and the total; isCompleted is set only in that case.
                if (InternetUtils.isConnected(getActivity())) {

                    obj_videoDetails.addVideoWatched(getActivity(), rowItem.chapter_video_id, total + "", total + "");
                    isCompleted = true;
                }
                removeCustomYoutubeRelatedViews();
                showImageView("fromYoutube");
                showUserViews();
                // The end message is delayed 250 ms, after the image view and the user views are
                // shown.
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
     * Hides the transparent overlay, the icons and the player, and pauses it, so audio stops along
     * with the view.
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
        // Only YouTube chapters are paused when the drawer opens, and only if they are playing.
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

    /**
     * Player previous/next buttons share the same chapter navigation as the chapter buttons.
     */
    @Override
    public void onPreviousClicked() {
        onPreviousChapterClicked();
    }

    @Override
    public void onNextClicked() {
        onNextChapterClicked();
    }

    /**
     * Lists report reasons and marks the selected ones. Colours come from the course theme
     * strings; Color.parseColor throws IllegalArgumentException if a string is not a valid colour.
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
            // A new row is inflated on every call; the recycled view argument is not reused.
            View contentView = LayoutInflater.from(context).inflate(R.layout.report_item, null);
            GmTextView ivSelect = contentView.findViewById(R.id.ivSelect);
            TextView tv_reason = contentView.findViewById(R.id.tv_reason);
            View llReport = contentView.findViewById(R.id.ll_report);
            llReport.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));
            ivSelect.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_background_color));
            ivSelect.setText(R.string.icon_unselected);
            tv_reason.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            tv_reason.setText(reportList.get(i).name);
            // The selected state overrides the unselected icon and colour set just above.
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
        // Stores the player's position in Utils.pausedTime, narrowed from long to int, only when
        // both the fragment's video view and its player exist.
        if (videoImageFragment != null && videoImageFragment.getVideoView() != null) {
            if (videoImageFragment.getVideoView().getPlayer() != null)
                Utils.pausedTime = (int) videoImageFragment.getVideoView().getPlayer().getCurrentPosition();
        }
    }

    public void OnShareClicked() {
        byjiShareDialog = new ByjiShareDialog("", Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, "Check", rowItem.share_url),
                getActivity(), ChapterDetailFragment.this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, "Check"));
        byjiShareDialog.showDialog();
    }

    /**
     * Animates btn_ok's layout height from start to end, updating its layout params on every
     * frame.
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

    private void expand() {
        // The button is made visible before measuring so it takes part in layout while its height
        // grows from 0.
        btn_ok.setVisibility(View.VISIBLE);
        // Unspecified specs measure the button's natural height, which is used as the target of
        // the expand animation.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        btn_ok.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, btn_ok.getMeasuredHeight());
        mAnimator.start();
    }

    /**
     * Animates from the current height to 0. GONE is set only when the animation ends, so the
     * button stops taking up space afterwards.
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

    /**
     * Reacts only while the fragment tagged "chapterDetail" is visible. An mp3 chapter keeps
     * playing and records intScreenLockStatus = 1; any other media is paused.
     */
    public class ScreenReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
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

    @Override
    public void sparkAnimationCompleted() {

    }

}
