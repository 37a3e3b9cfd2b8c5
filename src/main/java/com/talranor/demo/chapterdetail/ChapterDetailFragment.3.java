package com.talranor.demo.chapterdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.List;

/**
 * Shows a chapter's video together with its details and comments.
 */

public class ChapterDetailFragment extends FragmentParent
        implements View.OnClickListener, ChapterAdapter.OnItemClickListner,
        CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity,
        ByjiBase.FabClickListner, ByjiBase.RedeemClickListner,
        VideoImageFragment.PlayPauseListener, CommentSend,
        OnBackPressedListener, SignOutListener,
        com.talranor.demo.widgets.sparkbutton.SparkButton.SparkAnimationEndListener,
        CustromYouTubeView.YouTubeListener, PreviousNextClicks {

    private Bundle RelateVideoBundle;
    private int VideoTypeStatic;
    private View bottomSheetView;
    private GmTextView btn_ok;
    private FrameLayout chapter_help;
    private CourseData courseData;
    private String course_id;
    private GradientDrawable drawable;
    private IntentFilter filter;
    private FloatingActionButton floatingActionButton;
    private View helpBottomView;
    private GmTextView ic_helpmenu;
    private IntentFilter intentFilter;
    private GmTextView ivSelect_completedworkout;
    private GmTextView iv_quizMenu;
    private LinearLayout ll_main_comments;
    private LinearLayout ll_main_favorites;
    private LinearLayout ll_main_like;
    private LocalizationData localizationData;
    private BroadcastReceiver mReceiver;
    private Menu menu;
    private VideoDetails obj_videoDetails;
    private ProgressBar pb_youtubeProgress;
    private View rootView;
    private CoordinatorLayout root_layout;
    private ChapterData rowItem;
    private SeekBar sb_progress;
    private LinearLayout sub_base_layout;
    private GmTextView tv_attachment;
    private GmTextView tv_download;
    private GmTextView tv_help_screen;
    private GmTextView tv_menu;
    private GmTextView tv_more;
    private TextView tv_reason_share;
    private GmTextView tv_tap;
    private GmTextView txt_commentTitle;
    private GmTextView txt_heading;
    private GmTextView txt_overAllComment;
    private GmTextView txt_relatedVideosTitle;
    private GmTextView txt_share;
    private FrameLayout videoFrame;
    Boolean isBackToCourse;
    private String sectionId;
    private String chapterId;
    private List<ChapterData> chapterDataArrayList;
    private Boolean isRelated;
    BroadcastReceiver DownloadProgressReceiver;
    private Boolean isClickOnUrl;

    /**
     * Pauses playback when the screen turns off; audio keeps playing and only
     * the lock status is noted.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered on the activity, so it can fire while another fragment is
            // on screen. It acts only when the fragment tagged "chapterDetail" is found and
            // visible.
            Fragment fragment = getFragmentManager().findFragmentByTag("chapterDetail");
            if (fragment != null && fragment.isVisible()) {
                // The counter is dismissed for audio and video alike.
                dismissCounter();
                // Audio chapters are not paused when the screen turns off. Only
                // intScreenLockStatus is set to 1, and playback continues.
                if (rowItem.video.endsWith(".mp3")) {
                    intScreenLockStatus = 1;
                } else {
                    pauseVideo();
                }
            }
        }
    }

    public void initMain() {
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        // Cleared on every load so that a URL click state from an earlier chapter does not carry
        // over.
        isClickOnUrl = false;
        // Reset so that a value from a previously opened chapter is not carried into this one.
        Utils.pausedTime = 0;
        Bundle arguments;
        // When a related video is opened, RelateVideoBundle is read instead of the fragment
        // arguments. isRelated is a Boolean that is unboxed here, so it must be set before
        // initMain runs.
        if (!isRelated) {
            arguments = getArguments();
        } else {
            arguments = RelateVideoBundle;
        }
        if (arguments != null) {
            // The chapter list is cleared when the key is absent, so a list from an earlier bundle
            // is not kept. The other keys below leave their previous values in place when missing.
            if (arguments.containsKey("chapters")) {
                chapterDataArrayList = arguments.getParcelableArrayList("chapters");
            } else {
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
                // Opening from a notification is reported with the id taken from the arguments.
                new NotificationDetails().notificationTracking(getActivity(), arguments.getString("notification_id"));
            }
        }
        // Any exception during setup is only printed. Views can be left partly themed if a colour
        // or setting fails to parse.
        try {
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

    private void registerUpdatePercentageReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.coursedownload_service.PERCENTAGE");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(DownloadProgressReceiver, intentFilter);
    }

    private void unRegisterUpdatePercentageReceiver() {
        // unregisterReceiver throws if this receiver was never registered, so this must follow
        // registerUpdatePercentageReceiver.
        if (DownloadProgressReceiver != null) {
            getActivity().unregisterReceiver(DownloadProgressReceiver);
        }
    }

    /**
     * Nothing changes until the chapter help has been seen. Until then the overlay keeps the FAB
     * hidden.
     */
    public void showFabButton() {
        if (!session.getChapterHelp()) {
            return;
        }

        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (courseData.app_settings.notes.equals("1")) {
                // The animation runs only on a GONE to VISIBLE change, so repeated calls do not
                // replay it.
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

        // Localized labels replace the layout text only when non-empty. For help and tap texts
        // there is an explicit resource fallback.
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
        // The help overlay appears only on first visit and only when online. It locks portrait and
        // hides the action bar, and the FAB stays hidden while it is shown.
        if (session.getChapterHelp()) {
            chapter_help.setVisibility(View.GONE);
        } else {
            if (InternetUtils.isConnected(getActivity())) {
                chapter_help.setVisibility(View.VISIBLE);
                floatingActionButton.setVisibility(View.GONE);
                // The bottom help hint is needed only if at least one of likes, favourites or
                // comments is enabled. The margins below are raw pixel values that differ for each
                // case.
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
        // SRC_ATOP replaces the seek bar colours with the icon colour. The spinner uses MULTIPLY,
        // which tints its existing shading.
        sb_progress.getThumb().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
        sb_progress.getProgressDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_ATOP);
        pb_youtubeProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
        if (InternetUtils.isConnected(getActivity())) {
            ((ByjiBase) getActivity()).setFabClickListner(this);
            ((ByjiBase) getActivity()).removeScrollBehaviour();
            ((ByjiBase) getActivity()).hideToolbar();
            ((ByjiBase) getActivity()).setNavigationMenuIconWhite();
            fetchComments();
        } else {
            if (!session.getOfflineChapterVideoDetails(sectionId, chapterId).isEmpty()) {
                // The delayed runnable runs one second later, after parseResponse below has
                // already finished on this thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snackBarUtil.OfflineDataAvailable(root_layout);
                    }
                }, 1000);
                // The offline path uses the same "fetchCommentsDetails" name as the online
                // request, so cached and fresh responses go through one parser.
                parseResponse("fetchCommentsDetails", session.getOfflineChapterVideoDetails(sectionId, chapterId));
            } else {
                // With no cache, the default toolbar, FAB anchor and scroll behaviour are
                // restored, undoing the online-mode changes.
                snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
                ((ByjiBase) getActivity()).setDefaultFabAnchor(Gravity.NO_GRAVITY);
                ((ByjiBase) getActivity()).setScrollBehaviour();
                ((ByjiBase) getActivity()).setNavigationMenuIcon();
                ((ByjiBase) getActivity()).showToolbar();
            }
        }
        // A blank or whitespace-only localized string falls back to the bundled resource text.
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
        // The sheet is hidden only when all three settings are exactly "0". Any other value hides
        // an individual row but keeps the sheet visible.
        if (courseData.app_settings.likes.equalsIgnoreCase("0") && courseData.app_settings.favorites.equalsIgnoreCase("0") && courseData.app_settings.comments.equalsIgnoreCase("0")) {
            bottomSheetView.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Content fills the space freed by the hidden sheet. The other branch does not restore
            // these params.
            sub_base_layout.setLayoutParams(params);
        } else {
            bottomSheetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the video details and comments of the chapter.
     */
    private void fetchComments() {
        // The path is built from sectionId and chapterId, so both must be set from the arguments
        // before this is called.
        String url = "https://api.app-host.example/v2.0/app/appuser/chapter_video_details/" + sectionId + "/" + chapterId + UserData.extraParamsForGet(getActivity());
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "fetchCommentsDetails", url, Utils.getHeaderUser(getActivity()), this, true);
    }

    @Override
    public void onSuccessResponse(String methodName, int statusCode, String response) {
        // The parent handler runs before parsing. Errors are only passed to the parent and never
        // parsed here.
        super.onSuccessResponse(methodName, statusCode, response);
        parseResponse(methodName, response);
    }

    @Override
    public void onErrorResponse(String methodName, int statusCode, String response) {
        super.onErrorResponse(methodName, statusCode, response);
    }



}
