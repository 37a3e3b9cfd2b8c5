package com.talranor.demo.chapterdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.setting.SettingFragment;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chapter detail screen. It shows the chapter's player and comments, and writes the watched state
 * back to the source the chapter was opened from.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener,
        ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener,
        SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {

    private LocalizationData localizationData;
    private List<CommentData> commentDataArrayList;
    private List<ChapterData> chapterDataArrayList;
    private String course_id, sectionId;
    private FloatingActionButton floatingActionButton;
    private Menu attachMenu;
    private FrameLayout flv_youtubeIcons;
    private GmTextView ic_comment;
    /**
     * Index into commentDataArrayList of the comment waiting for delete confirmation.
     */
    private int commentSelected;
    private CoordinatorLayout root_layout;
    /**
     * lastSeekPosition and youtubeTotal must use the same unit, because their ratio gives the
     * YouTube percentage.
     */
    private int youtubeTotal, lastSeekPosition;
    private Boolean isUpdateReceiverRegistered;
    private Boolean isRelated;
    private Boolean isCompleted;
    private Bundle RelateVideoBundle;
    private ChapterData rowItem; //This is the current chapter
    BottomSheetDialogFragment commentsBottomSheet;
    private CommentData userCommentData;
    CommentsHandlingDialog commentsHandlingDialog;
    private VideoImageFragment videoImageFragment;
    private SparkButton ic_comment_anim;

    /**
     * Player kinds that swapVideos and removeVideoFragment switch between.
     */
    private enum PLAYER {
        ImageSlider, Youtube, VideoImage
    }

    private void updateChapterValues() {
        //Write the watched state of the current chapter back into the offline data it came from.
        try {
            // The flags are checked in this order, so at most one of the four stores is updated
            // per call.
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
                                        long percentage = getWatchPercentage();
                                        // watched_percentage must parse as an int. Otherwise
                                        // NumberFormatException escapes, since only JSONException
                                        // is caught.
                                        int rowItemPercentage = Integer.parseInt(rowItem.watched_percentage);
                                        // The stored percentage only ever rises. A result of 0
                                        // never overwrites it.
                                        if (percentage > 0) {
                                            if (percentage > rowItemPercentage) {
                                                sectionChapter.watched_percentage = "" + percentage;
                                            }
                                        }
                                        jsonArray.put(i, new JSONObject(getGson().toJson(sectionChapter)));
                                        session.setOfflineSectionDetails(session.getCourseID(), jsonObject.toString());
                                        // Only the first matching section entry is updated.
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
                                        // This loop has no break, so every matching entry gets +1
                                        // and the session is rewritten after each one.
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
                                // Entries without chapter_video_id are skipped instead of failing
                                // the equals call.
                                if (rowItem != null && data.chapter_video_id != null) {
                                    if (data.chapter_video_id.equals(rowItem.chapter_video_id)) {
                                        rowItem.section_id = sectionId;
                                        rowItem.is_new = 0;
                                        // Only this branch and the chapter list above raise
                                        // total_watched. The favourite and history branches leave
                                        // it unchanged.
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

            // A null isCompleted or videoImageFragment throws here, and the catch below turns that
            // into a result of 0.
            if (rowItem.video_type.equals("Youtube") && !isCompleted) {
                // The *1000 factors cancel, so this is lastSeekPosition * 100 / youtubeTotal: 45
                // of 180 gives 4,500,000 / 180,000 = 25. The product is int arithmetic, so it
                // stays in range only while lastSeekPosition is at most 21474.
                double percentValue = Math.ceil((lastSeekPosition * 1000) * 100);
                percentage = (long) (percentValue / (youtubeTotal * 1000));
            } else if (videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer().getPlayWhenReady()) {
                // Position times 100 over totalDuration. For example 30000 of 120000 gives 25.
                // This assumes totalDuration uses the same unit as the player position.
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

    private void callQuizActivityBefore(ChapterData data) {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", data.before_quiz_id);
        intent.putExtra("target_id", data.chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("isAfterQuiz", false);
        intent.putExtra("course_id", data.course_id);
        intent.putExtra("chapterdata", (Serializable) data);
        // The result comes back through onActivityResult with request code 569.
        startActivityForResult(intent, 569);
    }

    //Reload this screen with another chapter
    private void callDetailsActivity(ChapterData data) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        // The chapter's own section wins. The current sectionId is only the fallback.
        if (data.section_id != null && data.section_id.length() > 0)
            bundle.putString("section_id", data.section_id);
        else
            bundle.putString("section_id", sectionId);
        bundle.putString("chapter_id", data.chapter_video_id);
        bundle.putString("after_quiz_id", data.after_quiz_id);
        if (chapterDataArrayList != null && chapterDataArrayList.size() != 0)
            bundle.putParcelableArrayList("chapters", (ArrayList) chapterDataArrayList);
        bundle.putParcelable("selectedChapter", data);

        // initMain runs 250 ms later on this thread's looper. isRelated and RelateVideoBundle must
        // be set before that.
        isRelated = true;
        RelateVideoBundle = bundle;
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
            // The snackbar retry checks connectivity again. If the device is still offline the
            // click does nothing.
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
     * message is an index into commentDataArrayList.
     */
    private void updateComment(int message) {
        setUpEveryThing();
        pauseVideos();
        mixpanel.track(getActivity(), "Detail-Comment-Edit", false);
        //sending data to mixpanel
        JSONObject obj = new JSONObject();
        // Payload errors are only printed. The event is still tracked with the fields added so
        // far.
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

    private void deleteCommentAlert(int position) {
        setUpEveryThing();
        pauseVideos();
        // Kept in a field because deleteComment reads the index from here, not from the alert
        // callback.
        commentSelected = position;

        mixpanel.track(getActivity(), "Detail-Comment-Delete", false);

        // With no alert text no dialog opens. The video stays paused and commentSelected is still
        // set.
        if (localizationData.delete_comment_alert != null && !localizationData.delete_comment_alert.isEmpty())
            dataListDialogView.setDoubleBtnAlert(1, getActivity(), this, localizationData.delete_comment_alert, localizationData.ok, localizationData.cancel);
    }

    @Override
    public void alertPositiveBtn(int dialogType, int itemPosition, String type) {
        // The parent handler runs first for every dialog type.
        super.alertPositiveBtn(dialogType, itemPosition, type);
        // Connectivity is checked again at confirm time, since it may have dropped while the alert
        // was open.
        if (dialogType == 1) {
            if (InternetUtils.isConnected(getActivity()))
                deleteComment();
            else
                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
        } else if (dialogType == 2) {
            setUpEveryThing();
            setnulltoChild();
            ((ByjiBase) getActivity()).setFragment(new SettingFragment(), "appSetting", null);
        } else if (dialogType == 85) {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
            startActivity(marketIntent);
        } else if (dialogType == 423) {
            onBackPressed();
        } else if (dialogType == 424) {
            onBackPressed();
        }
    }

    private void deleteComment() {
        UserData userData = new UserData();
        JSONObject internaljsonObject = new JSONObject();
        JSONObject objectT = new JSONObject();
        // A JSON failure is only printed. The request is still sent with whatever fields were
        // added.
        try {
            objectT.put("comment_id", commentDataArrayList.get(commentSelected).comment_id);
            objectT.put("chapter_video_id", rowItem.chapter_video_id);
            objectT.put("source", "android");

            internaljsonObject.put("comment", objectT);
            internaljsonObject.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply comes back to this fragment under the "commentDelete" tag.
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), "commentDelete",
                "https://api.learnapp.example/v2.0/app/appuser/comment_details/delete", internaljsonObject, Utils.getHeaderUser(getActivity()),
                ChapterDetailFragment.this, true);
    }

    @Override
    public void passValues(Bundle bundle, String type) {
        // A null bundle means the dialog was cancelled. Both comment icons are enabled again.
        if (bundle != null) {
            if (commentsBottomSheet != null && commentsBottomSheet.isVisible()) {
                commentsBottomSheet.dismiss();
            }
            // commentData is stored before the response is parsed, so parsing can read it.
            if (bundle.containsKey("commentData")) {
                userCommentData = (CommentData) bundle.getSerializable("commentData");
            }
            if (bundle.containsKey("response")) {
                // The animation plays only for the first comment on this chapter.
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
        // The player position is saved before setnulltoChild runs. getWatchPercentage reads
        // Utils.pausedTime in its paused branch.
        if (videoImageFragment != null && videoImageFragment.getVideoView() != null && videoImageFragment.getVideoView().getPlayer() != null)
            Utils.pausedTime = (int) videoImageFragment.getVideoView().getPlayer().getCurrentPosition();
        setnulltoChild();
        // final so the snackbar retry below can reuse the same bundle.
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
        // A null flag here throws on unboxing. Clearing it stops a second stop from unregistering
        // again.
        if (isUpdateReceiverRegistered) {
            unRegisterUpdatePercentageReceiver();
            isUpdateReceiverRegistered = false;
        }
        root_layout.setKeepScreenOn(false);
    }

    /**
     * Hides every attached menu item and stops options menu callbacks.
     */
    public void hideMenu() {
        if (attachMenu != null) {
            for (int i = 0; i < attachMenu.size(); i++)
                attachMenu.getItem(i).setVisible(false);
        }
        setHasOptionsMenu(false);
    }

    public void showYoutubeVideo() {
        if (videoImageFragment != null) {
            removeVideoFragment(PLAYER.VideoImage);
            // The swap waits 250 ms after the old player is removed. The catch covers the fragment
            // being gone by then.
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
            // Without a previous player, the icons and toolbar are left as they are.
            swapVideos(PLAYER.Youtube, rowItem.video_id);
        }
    }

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

    /**
     * Unlike the overload above, this does not remove the current player first.
     */
    public void showImageView(String url) {
        swapVideos(PLAYER.VideoImage, url);
    }

}
