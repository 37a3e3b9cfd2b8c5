/*
 * Shows a screen that lists gamification redeem offers, or the user's redeem history, and lets the
 * user redeem an offer or open a redeemed course. Views are bound in onCreateView, and the course
 * theme and localization held in the session are parsed in onViewCreated, which then starts the
 * first fetch through init. Every network reply comes back through onSuccessResponse and is routed
 * by its request tag in parseResponse. That method fills the list, pushes the point total to the
 * parent fragment through SessionChange, shows alerts, or navigates. The course-details reply
 * fills fields that callQuizActivity, the two launch methods and onActivityResult read later, so
 * that reply must arrive before any of them run.
 */
package com.talranor.demo.redeem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.ChapterFragment;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.RedeemOptionsData;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.redeem.adapter.RedeemOptionsAdapter;
import com.talranor.demo.section.SectionChapterFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.GetGamificationDetails;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row clicks from the adapter come back to this fragment as a View.OnClickListener, and onClick
 * tells them apart by view id.
 */
public class RedeemOffers extends FragmentParent implements View.OnClickListener {

    private RelativeLayout root_layout;
    private RecyclerView recyclerView;
    private GmTextView txt_noRedeemOffers;

    /**
     * Holds "redeemHistory" or "redeemOffers", which selects both the endpoint in
     * fetchRedeemOptions and the empty-list message in parseResponse; with any other value
     * fetchRedeemOptions sends no request.
     */
    private String redeemScreen;
    private Bundle redeemData;
    /**
     * Is the parent fragment cast to SessionChange, so the cast throws ClassCastException in
     * onCreateView if the parent does not implement it.
     */
    private SessionChange sessionChange;

    private RedeemOptionsData redeemOptionsData;
    private CourseData courseData;
    private LocalizationData localizationData;

    private static final String TAG = "RedeemOffers";
    private View rootView;

    private RedeemOptionsAdapter redeemOptionsAdapter;
    /**
     * Each request is sent with one of these tags, and parseResponse compares the reply's tag
     * against them to decide how to read the JSON.
     */
    private final String TAG_FETCH_REDEEM_OPTIONS = "fetchRedeemOptions";
    private final String TAG_REQUEST_REDEEM = "requestRedeem";
    private final String TAG_FETCH_REDEEM_HISTORY = "fetchRedeemHistory";
    private final String TAG_FETCH_REDEEM_COURSE = "fetchRedeemCourse";
    /**
     * Request code passed to startActivityForResult in callQuizActivity and matched again in
     * onActivityResult.
     */
    private int TO_SECTIONS = 5264;

    /**
     * Holds the row most recently clicked; the offline retry listener in onClick reads this field
     * when pressed, so a later click on another row changes which offer that retry redeems.
     */
    private RedeemOptionsData.Redeem_option redeem_option;

    /**
     * These five values are copied from the course-details reply and must survive until the quiz
     * activity returns, because onActivityResult uses them to pick the next screen.
     */
    private String before_quiz_id;
    private String section_id;
    private String course_id;
    private int is_contains_only_content = 0;
    private int no_of_default_sections = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, since the fragment manager adds the returned
        // view itself.
        rootView = inflater.inflate(R.layout.fragment_redeem_offers, container, false);
        // Needed so that onPrepareOptionsMenu is called and can hide the two toolbar items.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        txt_noRedeemOffers = (GmTextView) rootView.findViewById(R.id.txt_noRedeemOffers);
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        ((ByjiBase) getActivity()).hideDrawer();
        // Without arguments, redeemScreen and sessionChange both stay null, and fetchRedeemOptions
        // and parseResponse dereference them later.
        redeemData = getArguments();
        if (redeemData != null) {
            redeemScreen = redeemData.getString("redeemData");
            sessionChange = (SessionChange) getParentFragment();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new Session(getActivity());
        // init and parseResponse read nested theme colors and labels from these parsed objects
        // without null checks, so the stored JSON must contain them.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getStringValues("localization_data"), LocalizationData.class);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with no items and is filled by refreshAdapter; passing this makes
        // onClick receive the clicks from its rows.
        redeemOptionsAdapter = new RedeemOptionsAdapter(getActivity(), null, this);
        recyclerView.setAdapter(redeemOptionsAdapter);
        init();
    }

    /**
     * Sets the toolbar title and background, then loads the redeem data
     */
    private void init() {
        // A localized label is used when it is non-null and non-empty, and otherwise the string
        // resource is used; the same fallback recurs for the messages below.
        if (localizationData.redeem_points != null && !localizationData.redeem_points.isEmpty())
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.redeem_points);
        else
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(getString(R.string.redeem_points));
        // Color.parseColor throws IllegalArgumentException if the theme value is not a parsable
        // color string.
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.redeem.body_background_color));
        fetchRedeemOffers();
    }

    /**
     * This method is used to fetch redeem offers or history, offering a retry when offline
     */
    private void fetchRedeemOffers() {
        // When offline, a snackbar is shown whose action checks connectivity again; if the device
        // is still offline, that tap does nothing and shows no new snackbar.
        if (InternetUtils.isConnected(getActivity())) {
            fetchRedeemOptions();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        fetchRedeemOptions();
                    }
                }
            });
        }
    }

    /**
     * This method helps in calling api to fetch user's redeem options or redeem history, depending on the screen
     */
    private void fetchRedeemOptions() {
        if (redeemScreen.equals("redeemHistory")) {
            try {
                // The URL is the endpoint followed by the shared user parameters from UserData,
                // and TAG_FETCH_REDEEM_HISTORY routes the reply into the same parsing branch as
                // the offers fetch.
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_REDEEM_HISTORY,
                        "https://api.learnapp.example/v2.0/app/appuser/gamification/redeem_history" + UserData.extraParamsForGet(getActivity()), Utils.getHeaderUser(getActivity()), this, true);
            } catch (Exception e) {
                // A failure while sending is only logged, so the screen shows no message for it.
                byjiLog.Error(TAG, e.getMessage());
            }
        } else if (redeemScreen.equals("redeemOffers")) {
            try {
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_REDEEM_OPTIONS,
                        "https://api.learnapp.example/v2.0/app/appuser/gamification/redeem_option" + UserData.extraParamsForGet(getActivity()), Utils.getHeaderUser(getActivity()), this, true);
            } catch (Exception e) {
                byjiLog.Error(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onSuccessResponse(String requestTag, int requestCode, String response) {
        super.onSuccessResponse(requestTag, requestCode, response);
        // The whole response body is written to the log at error level.
        Log.e("REDEEM RESPONSE", "REDEEM RESPONSE  " + response);
        parseResponse(requestTag, response);
    }

    /**
     * This method is used to parse response associated with requestTag
     */
    private void parseResponse(String requestTag, String response) {
        try {
            final JSONObject rootObject = new JSONObject(response);
            // Both fetches share this branch because each reply carries its list and points inside
            // a "gamification" object with the same shape.
            if (TextUtils.equals(requestTag, TAG_FETCH_REDEEM_OPTIONS) || (TextUtils.equals(requestTag, TAG_FETCH_REDEEM_HISTORY))) {
                // getBoolean throws JSONException if "valid" is missing or not a boolean, which
                // sends control to the catch block at the end.
                if (rootObject.getBoolean("valid")) {
                    if (rootObject.has("gamification")) {
                        JSONObject po = rootObject.getJSONObject("gamification");
                        redeemOptionsData = new Gson().fromJson(po.toString(), RedeemOptionsData.class);
                        // The point total is saved and pushed to the parent tab before the list is
                        // checked, so it updates even when the list is empty.
                        session.setGamificationPoints(redeemOptionsData.user_points);
                        sessionChange.onSessionChanged(redeemOptionsData.user_points);
                        // With an empty redeem_option list the list is hidden and a
                        // warning-colored message is shown, for example no_history_found on the
                        // history screen or no_offers_available on the offers screen.
                        if (redeemOptionsData.redeem_option.size() == 0) {
                            if (redeemScreen.equals("redeemHistory")) {
                                recyclerView.setVisibility(View.GONE);
                                txt_noRedeemOffers.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
                                txt_noRedeemOffers.setVisibility(View.VISIBLE);
                                if (localizationData.no_history_found != null && !localizationData.no_history_found.isEmpty())
                                    txt_noRedeemOffers.setText(localizationData.no_history_found);
                                else
                                    txt_noRedeemOffers.setText(getResources().getString(R.string.no_history));
                            } else if (redeemScreen.equals("redeemOffers")) {
                                recyclerView.setVisibility(View.GONE);
                                txt_noRedeemOffers.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
                                txt_noRedeemOffers.setVisibility(View.VISIBLE);
                                if (localizationData.no_offers_available != null && !localizationData.no_offers_available.isEmpty())
                                    txt_noRedeemOffers.setText(localizationData.no_offers_available);
                                else
                                    txt_noRedeemOffers.setText(getResources().getString(R.string.no_offers));
                            }
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            txt_noRedeemOffers.setVisibility(View.GONE);
                            // The new list is handed to the adapter first, and then
                            // notifyDataSetChanged redraws the rows.
                            redeemOptionsAdapter.refreshAdapter(redeemOptionsData.redeem_option);
                            redeemOptionsAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (rootObject.has("force_logout")) {
                    // The force-logout value is stored in the shared UserData field before
                    // checkIfAccessDenied is called with it.
                    UserData.Force_Logout = rootObject.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                } else {
                    new GetGamificationDetails(getActivity()).getGamificationData();
                    // With GO_TO_BACK, pressing OK on this alert makes alertPositiveBtn leave the
                    // screen. The gamification details are reloaded
                    // first.
                    dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this,
                            rootObject.getString("message"), localizationData.ok);
                }
            } else if (TextUtils.equals(requestTag, TAG_REQUEST_REDEEM)) {
                // A successful redeem shows the server message and then reloads the list so that
                // points and statuses refresh; if the reply has no "message", neither of these
                // happens.
                if (rootObject.getBoolean("valid")) {
                    if (rootObject.has("message")) {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, rootObject.getString("message"), root_layout);
                        fetchRedeemOffers();
                    }
                } else if (rootObject.has("force_logout")) {
                    UserData.Force_Logout = rootObject.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                } else {
                    // A failed redeem without force_logout shows a one-button alert; its
                    // GO_TO_BACK code makes alertPositiveBtn leave the screen.
                    dataListDialogView.setSingleBtnAlert(GO_TO_BACK, getActivity(), this,
                            rootObject.getString("message"), localizationData.ok);
                }

            } else if (TextUtils.equals(requestTag, TAG_FETCH_REDEEM_COURSE)) {
                // Both "valid" and "course" must hold; a valid reply without "course" falls
                // through to the force_logout check and then the message branch.
                if (rootObject.getBoolean("valid") && rootObject.has("course")) {
                    SubCourseData subCourseData = getGson().fromJson(rootObject.getJSONObject("course").toString(), SubCourseData.class);
                    before_quiz_id = subCourseData.before_quiz_id;
                    course_id = subCourseData.course_id;
                    section_id = subCourseData.section_id;
                    is_contains_only_content = subCourseData.is_contains_only_content;
                    no_of_default_sections = Integer.parseInt(subCourseData.no_of_default_sections);
                    // Example: with is_contains_only_content 1, no_of_chapters "3",
                    // no_of_default_sections 1, before_quiz_id "42" and status "pending", an
                    // online device opens the quiz and an offline one opens the chapter screen
                    // directly.
                    if (is_contains_only_content == 1) {
                        // A content-only course with no chapters only shows a snackbar; the
                        // properties message is used when section_property_is_enabled is "1", and
                        // the chapters alert otherwise.
                        if (subCourseData.no_of_chapters.equals("0")) {
                            if (subCourseData.section_property_is_enabled != null && subCourseData.section_property_is_enabled.equals("1")) {
                                if (localizationData.no_properties_to_display != null && !localizationData.no_properties_to_display.isEmpty())
                                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_properties_to_display, root_layout);
                                else
                                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, getString(R.string.no_properties_to_display), root_layout);
                            } else
                                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_chapters_alert, root_layout);
                        } else {
                            // Zero or one default sections lead straight to the chapter screen,
                            // while more lead to the section screen.
                            if ((no_of_default_sections == 0 || no_of_default_sections == 1)) {
                                // A pre-quiz is pending when its id is not "0" and its status is
                                // not "completed"; online it runs first, and offline it is
                                // skipped.
                                if (!(subCourseData.before_quiz_id.equals("0")) && (!subCourseData.before_quiz_status.equals("completed"))) { //pending
                                    if (InternetUtils.isConnected(getActivity())) {
                                        callQuizActivity();
                                    } else {
                                        launchChapterFragment();
                                    }
                                } else
                                    launchChapterFragment();
                            } else {
                                if (!(subCourseData.before_quiz_id.equals("0")) && (!subCourseData.before_quiz_status.equals("completed"))) { //pending
                                    if (InternetUtils.isConnected(getActivity())) {
                                        callQuizActivity();
                                    } else {
                                        launchSectionFragment();
                                    }
                                } else
                                    launchSectionFragment();
                            }
                        }
                    } else
                        if (subCourseData.no_of_chapters.equals("0") && subCourseData.no_of_sections.equals("0")) { //simple alert
                            // The alert appears only when both no_sections_alert and ok are
                            // non-empty; otherwise the tap produces no feedback.
                            if (localizationData.no_sections_alert != null && !localizationData.no_sections_alert.isEmpty() && localizationData.ok != null && !localizationData.ok.isEmpty())
                                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_sections_alert, root_layout);
                        } else if (!(subCourseData.before_quiz_id.equals("0")) && (!subCourseData.before_quiz_status.equals("completed"))) { //pending
                            if (InternetUtils.isConnected(getActivity())) {
                                callQuizActivity();
                            } else {
                                launchSectionFragment();
                            }
                        } else
                            launchSectionFragment();
                } else if (rootObject.has("force_logout")) {
                    UserData.Force_Logout = rootObject.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), rootObject.getString("message"), false, UserData.Force_Logout);
                } else {
                    // An invalid course-details reply reloads the list and shows the server
                    // message as a snackbar.
                    fetchRedeemOffers();
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, rootObject.getString("message"), root_layout);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The raw response and the parse error are saved in the session, and the failure is
            // then reported through onErrorResponse with code 200 and a generic message.
            session.setResponse(response + e.getMessage());
            onErrorResponse(requestTag, 200, getString(R.string.unable_to_call_api));
        }
    }

    @Override
    public void alertPositiveBtn(int requestCode, int which, String reqTag) {
        super.alertPositiveBtn(requestCode, which, reqTag);
        // GO_TO_BACK leaves the screen and RECALL_API fetches again; any other code only reaches
        // the parent's handling.
        if (requestCode == GO_TO_BACK) {
            getActivity().onBackPressed();
        } else if (requestCode == RECALL_API) {
            fetchRedeemOffers();
        }
    }

    @Override
    public void onErrorResponse(String requestTag, int requestCode, String response) {
        // Only delegates, so error display is left to the parent class.
        super.onErrorResponse(requestTag, requestCode, response);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_redeem_course:
                // The image is disabled for 250 ms to drop rapid repeat taps, and the Handler
                // created on the main thread enables it again.
                v.setEnabled(false);
                // The row's data object is read from the view tag stored under the key
                // R.id.lblRedeemStatus.
                redeem_option = (RedeemOptionsData.Redeem_option) v.getTag(R.id.lblRedeemStatus);
                fetchRedeemCourseDetails(redeem_option.course_id);
                final View finalV = v;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finalV.setEnabled(true);
                    }
                }, 250);
                break;
            case R.id.lnrRedeem:
                redeem_option = (RedeemOptionsData.Redeem_option) v.getTag(R.id.lblRedeemStatus);
                // A redeem POST is sent only when online; otherwise the snackbar's retry checks
                // connectivity again before sending.
                if (InternetUtils.isConnected(getActivity())) {
                    callRequestRedeem(redeem_option.id);
                } else {
                    snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (InternetUtils.isConnected(getActivity())) {
                                callRequestRedeem(redeem_option.id);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * This method is used to fetch redeem course details
     */
    private void fetchRedeemCourseDetails(final String redeem_course_id) {
        // Same offline handling as fetchRedeemOffers; the retry captures the course id rather than
        // the field.
        if (InternetUtils.isConnected(getActivity()))
            fetchRedeemCourseAPI(redeem_course_id);
        else
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        fetchRedeemCourseAPI(redeem_course_id);
                    }
                }
            });
    }

    /**
     * This method helps in calling api to fetch the details of a particular redeemed course
     */
    private void fetchRedeemCourseAPI(String redeem_course_id) {
        try {
            // The course id is joined with "&" after the shared user parameters, and the reply
            // returns under TAG_FETCH_REDEEM_COURSE.
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_REDEEM_COURSE,
                    "https://api.learnapp.example/v2.0/app/appuser/gamification/redeem_course_details" + UserData.extraParamsForGet(getActivity())
                            + "&course_id=" + redeem_course_id, Utils.getHeaderUser(getActivity()), this, true);
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * This method is used to navigate user to chapter
     */
    private void launchChapterFragment() {
        Bundle bundle = new Bundle();
        // The chapter screen gets the course id, the section id and the isCourse flag, all taken
        // from the last course-details reply.
        bundle.putString("course_id", course_id);
        bundle.putString("section_id", section_id);
        bundle.putBoolean("isCourse", true);
        ((ByjiBase) getActivity()).setFragment(new ChapterFragment(), "chapter", bundle);
    }

    /**
     * This method is used to navigate user to SectionChapterFragment
     */
    private void launchSectionFragment() {
        Bundle bundle = new Bundle();
        // The section screen receives only the course id.
        bundle.putString("course_id", course_id);
        ((ByjiBase) getActivity()).setFragment(new SectionChapterFragment(), "section", bundle);
    }

    /**
     * This method is used to navigate user to QuizActivity
     */
    private void callQuizActivity() {
        Intent quizIntent = new Intent(getActivity(), QuizActivity.class);
        // The quiz receives the pending pre-quiz id and the course id as its target, and its
        // result returns under TO_SECTIONS.
        quizIntent.putExtra("quiz_id", before_quiz_id);
        quizIntent.putExtra("target_id", course_id);
        quizIntent.putExtra("target_type", "2");
        startActivityForResult(quizIntent, TO_SECTIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful quiz, the same rule as in parseResponse applies: a content-only
        // course with 0 or 1 default sections opens chapters, and every other course opens
        // sections.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SECTIONS) {
                if ((no_of_default_sections == 0 || no_of_default_sections == 1) && is_contains_only_content == 1) {
                    launchChapterFragment();
                } else {
                    launchSectionFragment();
                }
            }
        } else {
            // Any result other than RESULT_OK, whatever its request code, reopens the quiz unless
            // Utils.result is set; in that case the flag is cleared and nothing opens.
            if (!Utils.result) {
                callQuizActivity();
            } else {
                Utils.result = false;
            }
        }
    }

    /**
     * This method helps in calling api to request redeemption marked by user
     */
    private void callRequestRedeem(String requestTag) {
        try {
            JSONObject rootObject = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            // The body has the form {"redeem":{"device_key","source":"android","redeem_id"}}, and
            // the parameter named requestTag carries the offer's redeem id.
            jsonObject.put("device_key", UserData.getDeviceKey(getActivity()));
            jsonObject.put("source", "android");
            jsonObject.put("redeem_id", requestTag);
            rootObject.put("redeem", jsonObject);
            Log.e("Request", rootObject.toString());
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_REQUEST_REDEEM,
                    "https://api.learnapp.example/v2.0/app/appuser/gamification/request_redeem", rootObject, Utils.getHeaderUser(getActivity()), this, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The drawer hidden in onCreateView is shown again when this view is destroyed.
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
    }

    private Handler handler = new Handler();
    private Runnable runnable;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the general menu and the points item on this screen.
        if (menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    /**
     * Request codes for the one-button alerts, checked in alertPositiveBtn to decide between
     * leaving the screen and fetching again.
     */
    private final int GO_TO_BACK = 111;
    private final int RECALL_API = 2342;
}
