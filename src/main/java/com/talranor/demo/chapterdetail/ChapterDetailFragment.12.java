package com.talranor.demo.chapterdetail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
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
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.google.gson.Gson;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to perform the operations related to attachment and item in the chapter/video
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {
    private CourseData courseData;
    private Menu attachMenu;
    private Menu downloadMenu;
    private String sectionId, chapterId;
    private ChapterData rowItem;
    private GmTextView ic_like, txt_overAllComment, ic_comment, ic_favourite;
    private SparkButton ic_like_anim, ic_favourite_anim, ic_comment_anim;
    private LocalizationData localizationData;
    private CommentData userCommentData;
    private VideoImageFragment videoImageFragment;
    private CoordinatorLayout root_layout;
    ByjiShareDialog byjiShareDialog;
    private BroadcastReceiver mReceiver;
    private VideoDetails obj_videoDetails;
    private Menu shareMenu;
    private Boolean isRelated, isCompleted, isUpdateReceiverRegistered;
    private Bundle RelateVideoBundle;
    GamificationData gamificationData;
    private LinearLayout hidelayout;
    private String course_id;
    TextView label_like_point, label_fav_point, label_comment_point;
    CommentsHandlingDialog commentsHandlingDialog;
    private Runnable youtubeRunnable;
    private int youtubeTotal;
    private int lastSeekPosition;
    private boolean stopYoutubeGamificationHamdler;
    private CustromYouTubeView customYoutubeView;
    private boolean isCustomYotubeVideoPlaying;
    private List<CommentData> commentDataArrayList;
    private List<ChapterData> chapterDataArrayList;
    private OrientationEventListener myOrientationEventListener;
    private int intScreenLockStatus;
    private Handler youtubeHandler;
    private Runnable runnable;
    private Handler handler;
    private Boolean isTicking;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Runs for every result, including cancelled ones, before the RESULT_OK check, so the
        // player child always hears about returns while a downloaded video is shown.
        if (rowItem.video_type.equals("Download")) {
            Log.e("called", " yes");
            if (videoImageFragment != null)
                videoImageFragment.OnActivityResult();

        }

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 321) {


                if (data != null) {
                    Bundle bundle = data.getExtras();

                    if (bundle != null) {
                        if (bundle.containsKey("commentData")) {

                            // Only overwritten when the key is present; otherwise the previous
                            // is_commented state stays.
                            if (bundle.containsKey("is_commented"))
                                rowItem.is_commented = bundle.getBoolean("is_commented");

                            userCommentData = (CommentData) bundle.getSerializable("commentData");

                            // The comment list reloads from position 0 only when the user's
                            // comment is already in the loaded list; otherwise nothing reloads
                            // here.
                            if (rowItem.is_commented) {

                                for (int i = 0; i < commentDataArrayList.size(); i++) {

                                    if (TextUtils.equals(rowItem.comment_id, commentDataArrayList.get(i).comment_id)) {

                                        allComments(0);

                                        break;
                                    }

                                }
                            } else {

                                // The comment was removed: grey the icon, drop the first entry
                                // with the matching id, then clear comment_id so later lookups do
                                // not match it.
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

                        // These updates run whenever extras exist, even without commentData.
                        rowItem.comments_count = bundle.getString("commentsCount");

                        // A rating of "0" is shown as blank text.
                        txt_overAllComment.setText(bundle.getString("overall_rating").equals("0")? "": bundle.getString("overall_rating"));

                        overallCommentView();

                        assignValuesComment();

                        updateCommentCount(rowItem.comments_count);

                    }
                }
            } else if (requestCode == 569) {

                // Default bundle to reopen the current chapter; section_id falls back to the
                // fragment's sectionId when the chapter has none.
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
                // The list is added only when non-empty, and the cast requires it to be an
                // ArrayList, or a ClassCastException is thrown.
                if (chapterDataArrayList != null && chapterDataArrayList.size() != 0) {
                    bundle.putParcelableArrayList("chapters",
                            (ArrayList<? extends Parcelable>) chapterDataArrayList);
                }
                bundle.putParcelable("selectedChapter", rowItem);
                isRelated = true;
                RelateVideoBundle = bundle;
                // When the result carries a chapter, its own extras replace the default bundle, so
                // the returned chapter is the one opened next.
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

                // Progress for the chapter being left is sent before initMain reloads the screen.
                if ((rowItem.video_type.equals("Youtube") || videoImageFragment != null) && InternetUtils.isConnected(getActivity()))
                    callVideoWatched();

                // The reload is posted 250 ms later on the calling thread's looper instead of
                // running inside the result callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMain();
                    }
                }, 250);




            } else if (requestCode == 999) {
                // total_watched must hold an integer or parsing throws; for example "41" becomes
                // 42 in the view and "42" in rowItem.
                if (videoImageFragment != null)
                    videoImageFragment.updateViewsCount(Integer.parseInt(rowItem.total_watched) + 1);

                rowItem.total_watched = String.valueOf(Integer.parseInt(rowItem.total_watched) + 1);
            } else if (requestCode == 425) {
                // Online, the reload waits 250 ms; offline it runs at once.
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

        // Cleared after every result, including cancelled ones.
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


        // Pending YouTube callbacks are removed and the stop flag is set before the player view is
        // destroyed.
        if (rowItem != null && rowItem.video_type != null && rowItem.video_type.equals("Youtube")) {
            youtubeHandler.removeCallbacks(youtubeRunnable);
            stopYoutubeGamificationHamdler = true;
            customYoutubeView.destroy();
        }

        if (videoImageFragment != null) {
            videoImageFragment.stopPlayer();
            videoImageFragment = null;
        }
        // The action bar is shown again only below API 20.
        if (Build.VERSION.SDK_INT < 20) {
            getAppCompatActivity().getSupportActionBar().show();
        }

        // Unregistered only if registered, and the flag is reset so a repeated call does nothing.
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
        // mReceiver is released here, apart from the update receiver handled in onDestroyView.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }


    /**
     * Saves the position in Utils.pausedTime before pausing, so callVideoWatched can still report
     * it; does nothing unless playing.
     */
    private void pauseVideo() {

        if (videoImageFragment != null && videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer().getPlayWhenReady()) {
            Utils.pausedTime = (int) videoImageFragment.getVideoView().getPlayer().getCurrentPosition();
            videoImageFragment.getVideoView().getPlayer().setPlayWhenReady(false);

        }
    }

    private void downlaodAll() {

        Intent intent = new Intent(getActivity(), DownloadService.class);

        intent.putExtra("url", "");
        intent.putExtra("isAllVideosDownload", true);

        getActivity().startService(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Progress is reported here, before the players are paused further down, because
        // callVideoWatched reads whether the player is still playing and its current position.
        updateChapterValues();

        Log.e(" on  pause","yes");

        handler.removeCallbacks(runnable);

        if (rowItem != null && (rowItem.video_type != null && !rowItem.video_type.equals("Property") || !rowItem.video_type.equals("Page") || !FileUtils.isFileImage(rowItem.video) || !rowItem.video.endsWith("pdf"))) {

            if (!session.getNotesRedirect()) {
                if ((rowItem.video_type.equals("Youtube") || videoImageFragment != null) && InternetUtils.isConnected(getActivity()))
                    callVideoWatched();
            } else {
                // Inside this branch the notes redirect flag is already true, so only is_watched
                // decides the last argument: false while the chapter is not yet watched, true
                // otherwise.
                if (session.getNotesRedirect() && !rowItem.is_watched) {
                    if (rowItem.video_type.equals("Youtube")) {
                        // YouTube counters are kept in seconds and sent as milliseconds; for
                        // example 90 s total and 30 s seek become "90000" and "30000".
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
                // For mp3 items, records 1 when the app went to the background and 0 otherwise.
                intScreenLockStatus = Utils.isApplicationSentToBackground(getActivity()) ? 1 : 0;
                Log.e("value is", "" + intScreenLockStatus);
            }

        }

    }

    /**
     * Reports watch progress. YouTube is skipped once isCompleted is set. Other types send the
     * live position while playing, else the saved pausedTime when it is non-zero. Exceptions are
     * caught and printed.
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
        // Reset on every path, so a saved pause position is reported at most once.
        Utils.pausedTime = 0;
    }

    /**
     * Stops and drops the player fragment; the YouTube views are torn down only when no player
     * fragment exists and YouTube is playing.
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
     * Does nothing while isTicking is true; exceptions are caught and printed.
     */
    public void pauseVideos() {
        try {
            if (!isTicking) {
                if (videoImageFragment != null) {
                    // Pauses when playing or merely attached, so an attached but already paused
                    // player is set again.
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

        // The menu icon is styled only when online or when offline details exist for this section
        // and chapter.
        if (InternetUtils.isConnected(getActivity())
                || !session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {

            Utils.showRoundedMenuIcon(menu, getActivity(), "#FFFFFF");

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Menus are added only under the same condition as onPrepareOptionsMenu; all three fields
        // point to the same Menu object.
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

            // On mobile data the download goes only through alert 2, and only when getChapterHelp
            // is true; otherwise nothing happens. Other connections download directly.
            if (InternetUtils.isConnectedToMobile(getActivity())) {
                if (localizationData.cellular_network_alert != null && !localizationData.cellular_network_alert.isEmpty()) {
                    if (session.getChapterHelp()) {
                        dataListDialogView.setDoubleBtnAlert(2, getActivity(), this,
                                localizationData.cellular_network_alert, localizationData.ok,
                                localizationData.cancel);
                    }
                }

            } else {
                downloadableVideo();

            }

        }
        // Always defers to the parent's result, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the gamification points for like, favourite and comment when gamification is enabled
     */
    private void enableGamification() {
        // Labels are reset to "0" before reading events, so events that are missing or disabled
        // show 0. Only the first event_value of each event is used, so each listed event needs at
        // least one value. An animated button replaces its plain icon only for positive points.
        // The enabled flag is compared with "Y" ignoring case.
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
     * Skips when the label is null or holds zero; for example "+5" animates and "+0" does not.
     * Empty text still animates, and any other non-numeric text throws NumberFormatException.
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

        // Parents' clipping is turned off so the label can be drawn outside them while rising; it
        // is restored in onAnimationEnd, not on cancel.
        disableClipPadding(targetPoint);

        hidelayout.setVerticalScrollbarPosition(0);

        targetPoint.setVisibility(View.VISIBLE);
        // X goes from 0 to 0, so only Y moves: 200 px upward over 500 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(targetPoint, "translationX", 0, 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(targetPoint, "translationY", 0, -200);
        animSetYXSwitcher.playTogether(animatorX, animatorY);
        animSetYXSwitcher.setInterpolator(new LinearInterpolator());
        animSetYXSwitcher.setDuration(500);
        animSetYXSwitcher.start();

        // The listener is added after start(); it still gets the end callback, because the 500 ms
        // animation ends on a later frame.
        animSetYXSwitcher.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("ChapterDetailFragment", "onAnimationStart() ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The label is hidden again once it has risen, ready for the next tap.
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

}
