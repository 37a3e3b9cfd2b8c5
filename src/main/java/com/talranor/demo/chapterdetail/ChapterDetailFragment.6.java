package com.talranor.demo.chapterdetail;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.ArrayList;
import java.util.List;

/**
 * Chapter detail screen: plays or shows the chapter's media, shows like, favourite and comment
 * counts, previews comments and lists related chapters. It also answers the many callbacks it
 * implements for those parts.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener,
        ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity,
        ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend,
        OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener,
        CustromYouTubeView.YouTubeListener, PreviousNextClicks {

    private CourseData courseData;
    private ChapterAdapter adapterOtherVideo;
    private CommentAdapter adapterComment;
    private RecyclerView commentRecyclerView;
    private List<CommentData> commentDataArrayList, arrCommentTemp;
    private LinearLayout sub_base_layout, hidelayout;
    private FrameLayout videoFrame;
    private GmTextView txt_noComments, txt_like, txt_favorites, txt_comments, txt_commentTitle, txt_overAllComment, txt_relatedVideosTitle, ic_favourite, ic_like, ic_comment;
    private SparkButton ic_like_anim, ic_favourite_anim, ic_comment_anim;
    private ChapterData rowItem;
    private LocalizationData localizationData;
    private FloatingActionButton floatingActionButton;
    private Boolean isUpdateReceiverRegistered;
    private VideoImageFragment videoImageFragment;
    private CommentData comment_row_item, userCommentData;
    private String comments_overall_rating;
    BottomSheetDialogFragment likeBottomSheet, commentsBottomSheet, favoritesBottomSheet;
    private Handler handler;
    private Runnable runnable;
    private Dialog sendReport, quizAlert;
    private View rootView, bottomSheetView;
    private Menu menu;
    private int intScreenLockStatus;

    private enum PLAYER{
        ImageSlider, Youtube,VideoImage
    }
    /**
     * Binds the chapter to the views. A feature shows and stays tappable only when its
     * app_settings flag equals "1". Any other value greys it out and disables it. Localized labels
     * replace layout text only when they are non-null and non-empty.
     */
    private void userView() {

        // Color.parseColor throws IllegalArgumentException on an unparseable string, so the
        // warning colour is applied only when one is given.
        if (courseData.course.theme.global_settings.warning_text_color != null && !courseData.course.theme.global_settings.warning_text_color.isEmpty())
            txt_noComments.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));

        if(localizationData.comments != null && !localizationData.comments.isEmpty())
            txt_commentTitle.setText(localizationData.comments);
        if(localizationData.first_to_comment != null && !localizationData.first_to_comment.isEmpty())
            txt_noComments.setText(localizationData.first_to_comment);
        if(localizationData.related_chapters != null && !localizationData.related_chapters.isEmpty())
            txt_relatedVideosTitle.setText(localizationData.related_chapters);
        // The count label is set before the feature check, so a disabled feature still shows its
        // count text.
        updateFavCount(rowItem.fav_count);
        if (courseData.app_settings.favorites.equals("1")){
            if (rowItem.is_fav){
                ic_favourite_anim.setChecked(true);
                ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));
            }else {
                ic_favourite_anim.setChecked(false);
                ic_favourite.setTextColor(getResources().getColor(R.color.grey));
            }
            // Only the exact string "0" disables the label; "0.0" or any other string leaves it
            // enabled.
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
            // Must run before the overall-rating block below, which may hide txt_overAllComment
            // again.
            assignValuesComment();
            // Both "0" and "0.0" count as no comments here, unlike the exact "0" check above.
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
        // The receiver is registered only when the file named by the URL's last path segment is
        // not already in the root folder. For ".../media/ch1.mp4" the name checked is "ch1.mp4".
        // The flag stops a second registration.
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
        // For an image slider, only each slide's image string is passed on. With no slides, the
        // list is empty rather than null.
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
     * Same check as in userView, also run from onResume. download_url takes precedence; video is
     * used only when download_url is empty and video ends in ".pdf". Nothing happens once
     * isUpdateReceiverRegistered is true.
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
     * When comments, favourites and likes are all "0", the bottom bar is hidden. The scroll view
     * then takes the full weight with 20 px margins on each side.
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
     * Chooses the wording by count: "0" shows the no-likes text alone and disables the label, and
     * "1" uses the singular label. Anything else uses the plural, e.g. "12" with "Likes" gives "12
     * Likes", and leaves the enabled state as it was.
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
     * Same wording rules as updateLikeCount, for favourites.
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
     * Rebuilds the comment preview and toggles between the list and the empty-comments message.
     */
    private void assignValuesComment() {
        rootView.findViewById(R.id.llv_commentSection).setBackgroundColor(Color.parseColor(
                courseData.course.theme.screens.favs_comments_likes.alternative_row_background_color));
        try {

            if (commentDataArrayList.size() > 0) {

                // A non-empty comment list still shows the empty message when comments_count is
                // exactly "0".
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

            // arrCommentTemp is reused across rebuilds, so it is emptied first to avoid appending
            // to the previous preview.
            if (arrCommentTemp != null) {
                arrCommentTemp.clear();
            }
            // Only the first three comments are shown in the preview
            for (int i = 0; i < commentDataArrayList.size(); i++) {
                comment_row_item  = new CommentData();
                comment_row_item = commentDataArrayList.get(i);

                userCommentData = comment_row_item;
                arrCommentTemp.add(comment_row_item);
                // Breaking after index 2 keeps entries 0, 1 and 2.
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
     * Only makes the rating visible. With ratings on and a rating of "0" or "0.0", visibility is
     * left as it was.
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


    /**
     * Runs on every resume, so the download check and delayed tasks repeat each time the screen
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            setHasOptionsMenu(true);
            // While chapter help is on, orientation is forced to portrait, then handed back to the
            // sensor 250 ms later.
            if (session.getChapterHelp()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                runnable = new Runnable() {
                    public void run() {
                        ChapterDetailFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                };
                handler.postDelayed(runnable, 250);
            }
            // After 100 ms, an mp3 chapter whose intScreenLockStatus is 1 has that status reset.
            // Playback is paused unless the audio setting is on. rowItem is read when the task
            // runs, not when it is posted.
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
        // Outside the try, so the notes redirect flag is cleared even if a step above throws.
        session.setNotesRedirect(false);
    }

    /**
     * Each dialog is dismissed only when it exists and is showing.
     */
    public void dissmissQuizmenuAlerts(){
        if(sendReport != null && sendReport.isShowing())
            sendReport.dismiss();
        if(quizAlert != null && quizAlert.isShowing())
            quizAlert.dismiss();
    }

    /**
     * Landscape gives the video the whole screen: menu, keyboard, full-screen image, bottom
     * sheets, dialogs, bottom bar, toolbar and FAB are hidden, and both weights become 100.
     * Portrait restores weights of 35 and 91 and the bars.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // menu is null until it has been assigned, hence the guard in both branches.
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
                // The FAB is hidden here only if visible and restored in portrait only if GONE.
                // Without notes set to "1" it stays hidden in both orientations.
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
            // Mirrors showUserViews: with all three features off, the bottom bar stays hidden
            // after rotating back.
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

            // Below API 20 the support action bar is hidden in portrait as well.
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

        // Rebinds the related-chapters rows after the layout change.
        if(adapterOtherVideo != null)
            adapterOtherVideo.notifyDataSetChanged();
    }
}
