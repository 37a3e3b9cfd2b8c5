package com.talranor.demo.chapterdetail;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.UpdateIsNew;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CommentData;
import com.talranor.demo.models.GamificationData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;
import com.google.gson.Gson;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle Chapter Detail Page
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener,PreviousNextClicks {

    private ChapterData rowItem;

    private List<ChapterData> relatedDataArrayList;

    private String chapterId, sectionId;
    private GmTextView ic_like;
    private SparkButton ic_like_anim;

    private GmTextView ic_favourite;
    private SparkButton ic_favourite_anim;

    private GmTextView ic_comment;
    private SparkButton ic_comment_anim;

    private LocalizationData localizationData;


    private void parseResponse(String actionName, String response) {
        try {
            JSONObject rootObject = new JSONObject(response);
            JSONArray jsonArray;
            switch (actionName) {
                case "fetchCommentsDetails":
                    // This toolbar and FAB setup runs for every detail response, valid or not, and
                    // before any redirect below.
                    session.setNotesRedirect(false);
                    showFabButton();
                    ((ByjiBase) getActivity()).setFabClickListner(this);
                    ((ByjiBase) getActivity()).removeScrollBehaviour();

                    ((ByjiBase) getActivity()).hideToolbar();
                    ((ByjiBase) getActivity()).setNavigationMenuIconWhite();
                    // The raw response is saved under sectionId and chapterId before "valid" is
                    // checked, so the stored copy is exactly what the server sent.
                    session.setOfflineChapterVideoDetails(sectionId, chapterId, response);
                    if (rootObject.getBoolean("valid")) {
                        // Both lists are cleared only on a valid response, so an invalid reply
                        // leaves the previous comments and related chapters in place.
                        commentDataArrayList.clear();
                        relatedDataArrayList.clear();
                        if (rootObject.has("comments_overall_rating")) {
                            comments_overall_rating = rootObject.getString("comments_overall_rating");
                        }
                        if (rootObject.has("chapter_video_details")) {
                            rowItem = getGson().fromJson(rootObject.getJSONObject("chapter_video_details").toString(), ChapterData.class);
                        }
                        // "Property" and "Page" chapters are handed to other fragments. This one
                        // is removed, and the replacement gets the same arguments without a back
                        // stack entry. The early return skips the comment and related lists, and
                        // isServiceCallingCompleted stays false.
                        switch (rowItem.video_type) {
                            case "Property":
                                ((ByjiBase) getActivity()).removeFragment(this);
                                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PropertyChapterDetailFragment(), "propertychapterDetail", getInitArguments());
                                return;
                            case "Page":
                                ((ByjiBase) getActivity()).removeFragment(this);
                                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PageChapterDetailFragment(), "propertychapterDetail", getInitArguments());
                                return;

                            default:
                                if (rootObject.has("comments")) {
                                    jsonArray = rootObject.getJSONArray("comments");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        CommentData commentData = getGson().fromJson(jsonArray.get(i).toString(), CommentData.class);
                                        commentDataArrayList.add(commentData);
                                    }
                                }
                                if (rootObject.has("related_chapters")) {
                                    jsonArray = rootObject.getJSONArray("related_chapters");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ChapterData chapterData = getGson().fromJson(jsonArray.get(i).toString(), ChapterData.class);
                                        relatedDataArrayList.add(chapterData);
                                    }

                                }
                                if (InternetUtils.isConnected(getActivity())) {
                                    // The "new" flag is reported only when online and only when
                                    // is_new is exactly 1.
                                    if (rowItem.is_new == 1)
                                        new UpdateIsNew().updateIsNewStatus(getActivity(), rowItem.chapter_video_id);

                                }
                                assignToView();
                                Log.e("Sample URL", rowItem.video);
                                // Set only after a default-type chapter has been parsed and
                                // assigned to the views.
                                isServiceCallingCompleted = true;
                        }
                    } else {
                        // When the server sends force_logout, its value is stored globally and the
                        // access-denied flow handles the message. Every other failure shows a
                        // single-button alert with request code 424. This same split repeats in
                        // each action below.
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }

                    break;
                case "commentAdd":
                    // The buttons are re-enabled before "valid" is checked, so a rejected or
                    // failed request still lets the user tap again.
                    ic_comment.setEnabled(true);
                    ic_comment_anim.setEnabled(true);
                    if (rootObject.getBoolean("valid")) {
                        rowItem.is_commented = true;
                        if (rootObject.has("comment_id")) {
                            rowItem.comment_id = rootObject.getString("comment_id");
                            ic_comment.setText(getString(R.string.icon_comment_filled));
                            ic_comment.setTextColor(getResources().getColor(R.color.comment_active));
                            // The user's comment is inserted at the top only when the server
                            // returned a comment_id. It then carries that same id, so a later edit
                            // can find it.
                            if (userCommentData != null) {
                                userCommentData.comment_id = rowItem.comment_id;
                                commentDataArrayList.add(0, userCommentData);
                            }
                        }
                        if (rootObject.has("comments_count")) {
                            rowItem.comments_count = rootObject.getString("comments_count");
                        }
                        allComments(0);
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    // Runs on failure too, so the counter is redrawn from the last known
                    // comments_count.
                    updateCommentCount(rowItem.comments_count);
                    break;
                case "commentEdit":
                    ic_comment.setEnabled(true);
                    ic_comment_anim.setEnabled(true);

                    if (rootObject.getBoolean("valid")) {
                        for (int i = 0; i < commentDataArrayList.size(); i++) {
                            // Finds the user's comment by comment_id and replaces only the first
                            // match. If no entry matches, the list is left as it was.
                            if (TextUtils.equals(rowItem.comment_id, commentDataArrayList.get(i).comment_id)) {
                                commentDataArrayList.set(i, userCommentData);
                                break;
                            }
                        }

                        if (rootObject.has("comments_count")) {
                            rowItem.comments_count = rootObject.getString("comments_count");
                        }
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, rootObject.getString("message"), ((ByjiBase) getActivity()).getRootLayout());
                        allComments(0);

                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }

                    }
                    updateCommentCount(rowItem.comments_count);
                    break;
                case "commentDelete":
                    if (rootObject.getBoolean("valid")) {
                        ic_comment.setTextColor(getResources().getColor(R.color.grey));
                        ic_comment_anim.setChecked(false);
                        int currentGamificationPoints = session.getGamificationPoint();

                        if(gamificationData!=null && gamificationData.data != null) {
                            for (GamificationData.Events event : gamificationData.data.events) {
                                if (event.event_code.equalsIgnoreCase("COMMENT")) {
                                    // Subtracts the points of the first event_value of the first
                                    // event whose code matches, ignoring case. For example, 120
                                    // points with a COMMENT value of 5 leaves 115. Without
                                    // gamification data the stored points stay unchanged.
                                    session.setGamificationPoints(currentGamificationPoints - event.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        // commentSelected is an int, so this is List.remove(int) and removes by
                        // position, not by object. It must be a valid index into
                        // commentDataArrayList; otherwise the exception reaches the outer catch
                        // and the whole delete is reported as failed.
                        commentDataArrayList.remove(commentSelected);
                        adapterComment.notifyDataSetChanged();
                        rowItem.is_commented = false;
                        // An empty string, not null, marks "no comment" for the edit lookup that
                        // compares ids with TextUtils.equals.
                        rowItem.comment_id = "";
                        if (rootObject.has("comments_count")) {
                            rowItem.comments_count = rootObject.getString("comments_count");
                        }
                        allComments(0);
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateCommentCount(rowItem.comments_count);
                    break;
                case "commentLL":
                    if (rootObject.getBoolean("valid")) {
                        if (rootObject.has("comments_overall_rating")) {
                            comments_overall_rating = rootObject.getString("comments_overall_rating");
                        }
                        if (rootObject.has("comments")) {
                            jsonArray = rootObject.getJSONArray("comments");
                            // The list is replaced only when "comments" is present. Without that
                            // key the old entries are shown again by assignValuesComment.
                            commentDataArrayList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CommentData commentData = getGson().fromJson(jsonArray.getJSONObject(i).toString(), CommentData.class);
                                commentDataArrayList.add(commentData);
                            }
                        }
                        assignValuesComment();
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            // In this action a non-logout failure hides the comment list and shows
                            // the empty-state text instead of an alert.
                            commentRecyclerView.setVisibility(View.GONE);
                            txt_noComments.setVisibility(View.VISIBLE);
                            txt_overAllComment.setText("");
                            txt_overAllComment.setVisibility(View.GONE);
                        }
                    }
                    break;
                case "likeAdd":
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);
                    if (rootObject.getBoolean("valid")) {
                        // The liked state and filled icon change only when like_id is returned.
                        // likes_count is applied independently of it.
                        if (rootObject.has("like_id")) {
                            rowItem.is_liked = true;
                            rowItem.like_id = rootObject.getString("like_id");
                            ic_like.setText(getString(R.string.icon_like_filled));
                            ic_like.setTextColor(getResources().getColor(R.color.like_active));

                        }
                        if (rootObject.has("likes_count")) {
                            rowItem.likes_count = rootObject.getString("likes_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateLikeCount(rowItem.likes_count);
                    break;
                case "likeUnlike":
                    ic_like.setEnabled(true);
                    ic_like_anim.setEnabled(true);


                    // Unliking clears like_id to an empty string and deducts the LIKE event
                    // points, mirroring comment deletion.
                    if (rootObject.getBoolean("valid")) {
                        rowItem.is_liked = false;
                        rowItem.like_id = "";
                        ic_like.setTextColor(getResources().getColor(R.color.grey));
                        ic_like_anim.setChecked(false);
                        int currentGamificationPoints = session.getGamificationPoint();

                        if(gamificationData!=null && gamificationData.data != null) {
                            for (GamificationData.Events event : gamificationData.data.events) {
                                if (event.event_code.equalsIgnoreCase("LIKE")) {
                                    session.setGamificationPoints(currentGamificationPoints - event.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        if (rootObject.has("likes_count")) {
                            rowItem.likes_count = rootObject.getString("likes_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateLikeCount(rowItem.likes_count);
                    break;
                case "favoritesAdd":
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);

                    if (rootObject.getBoolean("valid")) {
                        // The favourite state changes only when favorite_id is returned. Note that
                        // the count key is "favorites_count" while the model field is fav_count.
                        if (rootObject.has("favorite_id")) {
                            rowItem.is_fav = true;
                            rowItem.favorite_id = rootObject.getString("favorite_id");
                            ic_favourite.setText(getString(R.string.icon_favorite_filled));
                            ic_favourite.setTextColor(getResources().getColor(R.color.fav_active));

                        }
                        if (rootObject.has("favorites_count")) {
                            rowItem.fav_count = rootObject.getString("favorites_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateFavCount(rowItem.fav_count);
                    break;
                case "favoritesDelete":
                    ic_favourite.setEnabled(true);
                    ic_favourite_anim.setEnabled(true);

                    if (rootObject.getBoolean("valid")) {
                        rowItem.is_fav = false;
                        rowItem.favorite_id = "";
                        ic_favourite.setTextColor(getResources().getColor(R.color.grey));
                        ic_favourite_anim.setChecked(false);
                        int currentGamificationPoints = session.getGamificationPoint();

                        if(gamificationData!=null && gamificationData.data != null) {
                            for (GamificationData.Events event : gamificationData.data.events) {
                                if (event.event_code.equalsIgnoreCase("FAVORITE")) {
                                    session.setGamificationPoints(currentGamificationPoints - event.event_value.get(0).points);
                                    break;
                                }
                            }
                        }
                        if (rootObject.has("favorites_count")) {
                            rowItem.fav_count = rootObject.getString("favorites_count");
                        }
                    } else {
                        if(rootObject.has("force_logout")){
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        }
                        else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    updateFavCount(rowItem.fav_count);
                    break;
                case "vimeoApi":
                    // Pick the URL of the widest progressive stream
                    jsonArray = rootObject.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                    // Starts from the first entry's width, and ">=" lets a later entry of equal
                    // width win. For widths 640, 1280, 1280 the third URL is picked. An empty
                    // "progressive" array makes getJSONObject(0) throw, and the outer catch then
                    // reports the action as an error.
                    int width = jsonArray.getJSONObject(0).getInt("width");
                    String vimeoVideo = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject InnerrootObject = jsonArray.getJSONObject(i);
                        if (jsonArray.getJSONObject(i).getInt("width") >= width) {
                            width = jsonArray.getJSONObject(i).getInt("width");
                            vimeoVideo = InnerrootObject.getString("url");
                        }
                    }
                    // Playback starts only when at least one entry supplied a URL.
                    if (!vimeoVideo.equals("")) {
                        loadVideo(vimeoVideo);
                    }
                    break;
                case "reportAbuse":
                    if (rootObject.getBoolean("valid")) {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, rootObject.getString("message"), ((ByjiBase) getActivity()).getRootLayout());
                    } else {
                        if (rootObject.has("force_logout")) {
                            UserData.Force_Logout = rootObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setSingleBtnAlert(424, getActivity(), this, rootObject.getString("message"), localizationData.ok);
                        }
                    }
                    break;
                case "gamificationData":
                    // This inner catch keeps a malformed gamification payload from skipping
                    // enableGamification, which runs whether or not parsing succeeded.
                    try {
                        JSONObject rootObj = new JSONObject(response);
                        if (rootObj.has("gamification")) {
                            Gson gson = new Gson();
                            // This local shadows the field of the same name, so the field used by
                            // the deduction code is not updated here. The parsed data and points
                            // are written through a new Session.
                            GamificationData gamificationData = gson.fromJson(rootObj.getJSONObject("gamification").toString(), GamificationData.class);
                            Log.d("ChapterDetailFragment", gamificationData.data.gamification_enabled);
                            Session session = new Session(getActivity());
                            session.setGamificationData(gson.toJson(gamificationData));
                            session.setGamificationPoints(gamificationData.data.gamification_points);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    enableGamification();
                    break;
            }


        } catch (Exception e) {
            // Every action except gamificationData that throws while parsing is reported through
            // onErrorResponse with status 200. Before that, the raw response plus the exception
            // message is stored in the session.
            e.printStackTrace();
            if (!actionName.equals("gamificationData")) {
                session.setResponse(response + e.getMessage());
                onErrorResponse(actionName, 200, getString(R.string.unable_to_call_api));
            }
        }
    }

    /**
     * Returns the related-chapter bundle when this screen was opened from a related item,
     * otherwise the fragment's own arguments. isRelated must be set before this runs, because
     * unboxing a null Boolean throws.
     */
    private Bundle getInitArguments() {
        return isRelated ? RelateVideoBundle : getArguments();
    }



    /**
     * Stays false until a default-type chapter detail response has been applied.
     */
    private boolean isServiceCallingCompleted;


    private GmTextView txt_overAllComment, txt_noComments;
    private String comments_overall_rating;



    /**
     * Position in commentDataArrayList of the comment chosen for deletion, consumed by
     * "commentDelete".
     */
    private int commentSelected;

    private RecyclerView commentRecyclerView;
    private CommentAdapter adapterComment;


    /**
     * Comment built on the client. It is inserted at the top after an add and replaces the
     * matching entry after an edit.
     */
    private CommentData userCommentData;

    private List<CommentData> commentDataArrayList;

    /**
     * Read when points are deducted for unlike, unfavourite and comment deletion. When it is null,
     * no points are deducted.
     */
    GamificationData gamificationData;

    private Bundle RelateVideoBundle;
    private Boolean isRelated;

}
