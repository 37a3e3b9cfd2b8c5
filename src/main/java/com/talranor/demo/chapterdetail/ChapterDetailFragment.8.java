package com.talranor.demo.chapterdetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.adapter.CommentAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.slidingmenu.interfaces.SignOutListener;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CustromYouTubeView;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.sparkbutton.SparkButton;

import evrimex.exoplayer.PreviousNextClicks;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one chapter: shows the chapter, its related chapters and comments, and handles
 * favourite, like, comment, report and related-chapter clicks through the listener interfaces it
 * implements.
 */
public class ChapterDetailFragment extends FragmentParent implements View.OnClickListener, ChapterAdapter.OnItemClickListner, CommentAdapter.OnItemClickListner, CommentsHandlingDialog.CommunicateToActivity, ByjiBase.FabClickListner, ByjiBase.RedeemClickListner, VideoImageFragment.PlayPauseListener, CommentSend, OnBackPressedListener, SignOutListener, SparkButton.SparkAnimationEndListener, CustromYouTubeView.YouTubeListener, PreviousNextClicks {

    private ChapterData rowItem;

    private GmTextView txt_favorites;

    private GmTextView txt_like;
    CommentsHandlingDialog commentsHandlingDialog;
    ReportAdapter reportAdapter;
    int mPreviousIndex;
    private CourseData courseData;

    private CoordinatorLayout root_layout;

    private VideoImageFragment videoImageFragment;

    private Dialog sendReport;

    private Boolean commentClicked;
    private String course_id;
    private GmTextView ic_favourite;
    private GmTextView ic_like;
    private GmTextView ic_comment;
    private SparkButton ic_favourite_anim;
    private SparkButton ic_like_anim;
    private SparkButton ic_comment_anim;
    private ChapterData selectedChapterItem;
    private String reportSeclectedItem;
    private LocalizationData localizationData;

    private List<ChapterData> arrTemp;
    private String sectionId;
    private RelativeLayout rlv_tranparent;

    private List<ChapterData> chapterDataArrayList;
    private FrameLayout flv_youtubeIcons;
    private int lastSeekPosition;

    private void showReportSpam() {

        // Selection state lives on the shared report_abuse items, so every tick is cleared first
        // and each opening of the dialog starts with nothing selected.
        for (int i = 0; i < courseData.report_abuse.size(); i++) {
            courseData.report_abuse.get(i).isSelected = false;
        }
        try {
            // Only one report dialog exists at a time; a visible one is closed before a new one is
            // built.
            if (sendReport != null && sendReport.isShowing())
                sendReport.dismiss();

            sendReport = new Dialog(getActivity());
            // The no-title feature has to be requested before setContentView, or Android throws.
            sendReport.requestWindowFeature(sendReport.getWindow().FEATURE_NO_TITLE);
            sendReport.setContentView(R.layout.report_alert);
            sendReport.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            sendReport.getWindow().setGravity(Gravity.BOTTOM);
            sendReport.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            sendReport.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sendReport.setCancelable(true);

            final View iv_close = sendReport.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendReport.dismiss();
                }
            });


            // Same view as iv_close, fetched again to tint the close icon with the theme colour.
            final GmTextView textView = sendReport.findViewById(R.id.iv_close);
            // Color.parseColor throws on a malformed theme colour; the catch below then swallows
            // it and the dialog is never shown.
            textView.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));


            final Button btn_report = sendReport.findViewById(R.id.btn_report);
            btn_report.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            btn_report.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));


            sendReport.findViewById(R.id.rrl_listView_report).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_background_color));

            final TextView tv_header = (TextView) sendReport.findViewById(R.id.tv_header);
            final TextView tv_report_des = (TextView) sendReport.findViewById(R.id.tv_report_description);

            if (localizationData.report_abuse_description != null && !localizationData.report_abuse_description.isEmpty()) {
                tv_report_des.setText(localizationData.report_abuse_description);
            }


            if (localizationData.submit != null && !localizationData.submit.isEmpty()) {
                btn_report.setText(localizationData.submit);
            }

            if (localizationData.report != null && !localizationData.report.isEmpty()) {
                tv_header.setText(localizationData.report);
            }
            btn_report.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.button_text_color));
            btn_report.setTextColor(getResources().getColor(R.color.white));
            tv_header.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));
            tv_report_des.setTextColor(Color.parseColor(courseData.course.theme.screens.chapter_menu.body_text_color));


            ListView listView_report = sendReport.findViewById(R.id.listView_report);
            listView_report.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Log.d("ChapterVideoFullScreen", "ChapterVideoFullScreen : " + position);
                            // Single choice: tapping the selected row again toggles it off, and
                            // tapping another row moves the tick there. mPreviousIndex is the last
                            // row ticked, and -1 means none.
                            if (position == mPreviousIndex) {
                                courseData.report_abuse.get(position).isSelected = !courseData.report_abuse.get(position).isSelected;
                            } else {
                                // De-activating previous one.
                                if (mPreviousIndex != -1)
                                    courseData.report_abuse.get(mPreviousIndex).isSelected = false;
                                // Marking new position.
                                courseData.report_abuse.get(position).isSelected = true;
                                // Remember the selected position.
                                mPreviousIndex = position;
                            }
                            // The rows read isSelected from the items, so the adapter must redraw
                            // after every change.
                            reportAdapter.notifyDataSetChanged();
                        }
                    });


            btn_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first ticked reason wins; with single choice there is at most one.
                    for (int i = 0; i < courseData.report_abuse.size(); i++) {
                        if (courseData.report_abuse.get(i).isSelected) {
                            reportSeclectedItem = courseData.report_abuse.get(i).id;
                            break;
                        }
                    }
                    // An empty id means no reason was chosen. The alert appears only when its
                    // localized text exists, so otherwise the tap does nothing.
                    if (reportSeclectedItem.length() == 0) {
                        if (localizationData.report_abuse_alert != null && !localizationData.report_abuse_alert.isEmpty()) {
                            dataListDialogView.setSingleBtnAlert(-1, getActivity(), ChapterDetailFragment.this,
                                    localizationData.report_abuse_alert,
                                    localizationData.ok);
                        }


                    } else {
                        sendReport.dismiss();
                        reportAbuseApi(reportSeclectedItem);
                        // Reset so the next submit works out the reason afresh instead of reusing
                        // this one.
                        reportSeclectedItem = "";
                    }
                }
            });


            reportAdapter = new ReportAdapter(courseData.report_abuse);
            listView_report.setAdapter(reportAdapter);


            sendReport.show();

        } catch (Exception e) {
            e.printStackTrace();
            byjiLog.Error("ChapterDetailFragment", e.getMessage());
        }
    }

    /**
     * Posts {"abuse": {device_key, source, abuse_report_id, chapter_id}}. The response comes back
     * to this fragment under the key "reportAbuse".
     */
    private void reportAbuseApi(String report_id) {

        JSONObject jsonObject_user_session = new JSONObject();
        try {

            JSONObject jsonobject_user = new JSONObject();

            jsonobject_user.put("device_key", UserData.getDeviceKey(getActivity()));
            jsonobject_user.put("source", "android");
            jsonobject_user.put("abuse_report_id", report_id);
            jsonobject_user.put("chapter_id", rowItem.chapter_video_id);

            jsonObject_user_session.put("abuse", jsonobject_user);

            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), "reportAbuse", "https://api.app.example/v2.0/app/appuser/report_abuse", jsonObject_user_session,
                    Utils.getHeaderUser(getActivity()), this, true);

        } catch (JSONException e) {
            byjiLog.Error("ChapterDetailFragment", e.getMessage());
        }
    }

    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", rowItem.after_quiz_id);
        intent.putExtra("target_id", rowItem.chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("isAfterQuiz", true);
        intent.putExtra("course_id", rowItem.course_id);
        // The quiz result returns to onActivityResult with request code 569.
        startActivityForResult(intent, 569);
    }

    // Favorates Calling
    private void clickedFavorites() {

        // Marks the favourites list for refresh whatever the request's outcome.
        session.setMyFavRefresh(true);
        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_favorites.setText(localizationData.updating);
            txt_favorites.setPadding(0, 0, 0, 0);
        }
        String Api = null;


        // Analytics payload only; a failure while building it is logged and the request still goes
        // out.
        JSONObject jsonobject_events = new JSONObject();
        try {
            jsonobject_events.put("Device_os", "android");
            jsonobject_events.put("Device_key", UserData.getDeviceKey(getActivity()));
            jsonobject_events.put("user_access_token", session.getUserAccessToken());
            jsonobject_events.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String keyMethod = null;
        UserData UserDevice = new UserData();
        JSONObject jsonobject_user = new JSONObject();
        JSONObject jsonObject_user_session = new JSONObject();
        try {
            jsonobject_user.put("chapter_video_id", rowItem.chapter_video_id);
            jsonobject_user.put("source", "android");

            // The current state picks the call: already a favourite deletes by favorite_id,
            // otherwise add sends the date and time zone. The key sent with the request tells the
            // response handler which call it was.
            if (rowItem.is_fav) {
                mixpanel.track("Detail-Video-UnFavorite", jsonobject_events);
                // Both favourite controls are disabled as soon as the request is built, so a
                // second tap cannot send a duplicate add or delete.
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                jsonobject_user.put("favorite_id", rowItem.favorite_id);
                Api = "https://api.app.example/v2.0/app/appuser/favorite_details/delete";
                keyMethod = "favoritesDelete";
            } else {

                jsonobject_user.put("date", Utils.checkDate());
                jsonobject_user.put("time_zone", Utils.getGMTTime());
                mixpanel.track("Detail-Video-Favorite", jsonobject_events);
                ic_favourite.setEnabled(false);
                ic_favourite_anim.setEnabled(false);
                Api = "https://api.app.example/v2.0/app/appuser/favorite_details/add";
                keyMethod = "favoritesAdd";
            }

            jsonObject_user_session.put("favorite", jsonobject_user);

            // The device block is sent beside the favourite block in the same request body.
            jsonObject_user_session.put("device", UserDevice.deviceKey(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).
                doRequestwithPOST(getActivity(), keyMethod, Api, jsonObject_user_session,
                        Utils.getHeaderUser(getActivity()), this, false);
    }

    /**
     * Mirrors clickedFavorites: liked deletes by like_id under "likeUnlike", and not liked adds
     * under "likeAdd" with the date and time zone.
     */
    private void clickedLike() {

        if (localizationData.updating != null && !localizationData.updating.isEmpty()) {
            txt_like.setText(localizationData.updating);
            txt_like.setPadding(0, 0, 0, 0);
        }
        String Api = null;

        JSONObject jsonobject_events = new JSONObject();
        try {
            jsonobject_events.put("Device_os", "android");
            jsonobject_events.put("Device_key", UserData.getDeviceKey(getActivity()));
            jsonobject_events.put("user_access_token", session.getUserAccessToken());
            jsonobject_events.put("chapter_video_id", rowItem.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }


        UserData UserDevice = new UserData();
        JSONObject jsonobject_user = new JSONObject();
        JSONObject jsonObject_user_session = new JSONObject();
        String keyMethod = null;
        try {

            jsonobject_user.put("chapter_video_id", rowItem.chapter_video_id);
            jsonobject_user.put("source", "android");

            if (rowItem.is_liked) {
                mixpanel.track("Detail-Video-Disliked", jsonobject_events);
                // Disabled before the request goes out so repeated taps cannot send a second like
                // or unlike.
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);
                jsonobject_user.put("like_id", rowItem.like_id);
                Api = "https://api.app.example/v2.0/app/appuser/like_details/delete";
                keyMethod = "likeUnlike";
            } else {

                jsonobject_user.put("date", Utils.checkDate());
                jsonobject_user.put("time_zone", Utils.getGMTTime());
                mixpanel.track("Detail-Video-Liked", jsonobject_events);
                ic_like.setEnabled(false);
                ic_like_anim.setEnabled(false);
                Api = "https://api.app.example/v2.0/app/appuser/like_details/add";
                keyMethod = "likeAdd";
            }

            jsonObject_user_session.put("like", jsonobject_user);

            jsonObject_user_session.put("device", UserDevice.deviceKey(getActivity()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).
                doRequestwithPOST(getActivity(), keyMethod, Api, jsonObject_user_session,
                        Utils.getHeaderUser(getActivity()), this, false);
    }

    private void clickedComment() {

        // The add-comment dialog opens only if the user has not commented yet; otherwise the tap
        // does nothing.
        if (!rowItem.is_commented) {
            mixpanel.track(getActivity(), "Detail-VideoPlay-Add-Comment", false);

            JSONObject jsonobject_events = new JSONObject();
            try {
                jsonobject_events.put("Device_os", "android");
                jsonobject_events.put("Device_key", UserData.getDeviceKey(getActivity()));
                jsonobject_events.put("user_access_token", session.getUserAccessToken());
                jsonobject_events.put("chapter_video_id", rowItem.chapter_video_id);
            } catch (Exception e) {
                e.printStackTrace();
            }


            mixpanel.track("Detail-Video-Comment", jsonobject_events);
            ic_comment.setEnabled(false);
            ic_comment_anim.setEnabled(false);
            // Records that the comment dialog was opened from this screen.
            commentClicked = true;
            commentsHandlingDialog = new CommentsHandlingDialog(rowItem, null, getActivity(), "commentAdd", ((ByjiBase) getActivity()).getBaseToolbar());
            commentsHandlingDialog.show();

            // Results from the dialog come back to this fragment through CommunicateToActivity.
            commentsHandlingDialog.setCommunicateToActivity(ChapterDetailFragment.this);
        }
    }

    /**
     * Offline taps show a snackbar instead. Its action checks connectivity again and does nothing
     * if the device is still offline.
     */
    @Override
    public void OnItemClick(final ChapterData rowItemSelected,
                            final int position) {

        if (InternetUtils.isConnected(getActivity())) {
            setOnItemClick(rowItemSelected, position);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        setOnItemClick(rowItemSelected, position);
                    }
                }
            });
        }

    }

    private void setOnItemClick(final ChapterData rowItemSelected,
                                final int position) {
        // Saves the current chapter's state and reports it as watched before the views and list
        // are reset for the new chapter.
        updateChapterValues();

        Utils.isMuteFirstTime = false;
        if (InternetUtils.isConnected(getActivity())) {
            callVideoWatched();
        }

        // Emptied before setUpEveryThing rebuilds the screen.
        if (chapterDataArrayList != null && chapterDataArrayList.size() != 0)
            chapterDataArrayList.clear();
        setUpEveryThing();
        // If the YouTube overlay is showing, its seek position is dropped (-1) and the image view
        // and user controls come back, so the next chapter does not inherit them.
        if (rlv_tranparent.getVisibility() == View.VISIBLE || flv_youtubeIcons.getVisibility() == View.VISIBLE) {
            lastSeekPosition = -1;
            removeCustomYoutubeRelatedViews();
            showImageView("fromYoutube");
            showUserViews();
        }

        // Playback is stopped before navigating so the old video does not keep playing behind the
        // next screen.
        if (videoImageFragment != null) {
            if (videoImageFragment.getVideoView() != null) {
                videoImageFragment.getVideoView().getPlayer().stop();
                videoImageFragment.getVideoView().invalidate();
            }

            videoImageFragment.OnmanageEndOfVideoEnteredIfelse();
        }
        mixpanel.track(getActivity(), "Related-Video-Selected", false);

        // Taken from arrTemp, not from rowItemSelected, so arrTemp must be indexed the same way as
        // the list that reported the position.
        selectedChapterItem = arrTemp.get(position);
        UserData.UserSelectedPosition = position;

        session.setMyHistoryRefresh(true);
        Log.d("ChapterDetailFragment", "OnItemClick: " + rowItemSelected.title);
        // video_type must not be null; a switch on a null String throws NullPointerException. Page
        // and Property chapters get their own fragments, and every other type goes through the
        // quiz check below.
        switch (rowItemSelected.video_type) {
            case "Page": {
                Bundle bandle = new Bundle();

                bandle.putString("course_id", course_id);
                // Falls back to this screen's sectionId when the chapter carries no section of its
                // own.
                if (rowItemSelected.section_id != null && rowItemSelected.section_id.length() > 0)
                    bandle.putString("section_id", rowItemSelected.section_id);
                else
                    bandle.putString("section_id", sectionId);
                bandle.putString("chapter_id", rowItemSelected.chapter_video_id);
                bandle.putString("after_quiz_id", rowItemSelected.after_quiz_id);
                bandle.putParcelable("selectedChapter", rowItemSelected);
                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PageChapterDetailFragment(), "pagechapterDetail", bandle);
                break;
            }
            case "Property": {
                Bundle bandle = new Bundle();

                bandle.putString("course_id", course_id);
                if (rowItemSelected.section_id != null && rowItemSelected.section_id.length() > 0)
                    bandle.putString("section_id", rowItemSelected.section_id);
                else
                    bandle.putString("section_id", sectionId);
                bandle.putString("chapter_id", rowItemSelected.chapter_video_id);
                bandle.putString("after_quiz_id", rowItemSelected.after_quiz_id);
                bandle.putParcelable("selectedChapter", rowItemSelected);
                ((ByjiBase) getActivity()).setFragmentWithOutBackStack(new PropertyChapterDetailFragment(), "propertychapterDetail", bandle);
                break;
            }
            default: {
                // With no before-quiz data, or a quiz id of "0", or a completed status, the
                // chapter opens directly. Otherwise the quiz runs first when online, and offline
                // the chapter opens anyway.
                if (TextUtils.isEmpty(rowItemSelected.before_quiz_id) && TextUtils.isEmpty(rowItemSelected.before_quiz_status)) {
                    callDetailsActivity(rowItemSelected);
                } else if (rowItemSelected.before_quiz_id.equals("0") || rowItemSelected.before_quiz_status.equals("completed")) {
                    callDetailsActivity(rowItemSelected);
                } else {
                    if (InternetUtils.isConnected(getActivity()))
                        callQuizActivityBefore(rowItemSelected);
                    else {
                        callDetailsActivity(rowItemSelected);
                    }
                }

            }
        }
    }
}
