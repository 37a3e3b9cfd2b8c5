/*
 * Shows a paged, pull-to-refresh list of courses, with sticky posts in the rows ahead of them, and
 * routes taps on those rows to other screens. fetchCourseDetails requests a page and WebService
 * calls back into onSuccessResponse or onErrorResponse. parseResponse then fills courseValues and
 * skickyPostDatas, which are the same lists the adapter draws, and stores the reply in Session as
 * an offline copy that is read back when there is no connection. Paging state lives in the static
 * Utils.CourseOffset and Utils.totalCountCourse plus the session refresh flag. onStop and
 * rangeOfOffset round the loaded count into totalCountCourse, so a later first-page fetch can
 * reload every loaded course in one request. A tap on a private, unauthorized course leads to
 * wishlist or pending alerts, the pricing screen or an access request. Other taps may pass through
 * a pre-course quiz and then open a section or chapter screen.
 */
package com.talranor.demo.course.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.customshare.ByjiShareDialog;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GeneralSettinsCourseDetail;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SkickyPostData;
import com.talranor.demo.models.SortData;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.models.SubscriptionCourses;
import com.talranor.demo.models.UserData;
import com.talranor.demo.pricing.PricingActivity;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.SameScreenReload;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.evrimex.inappbrowser.BrowserEvrimex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as the adapter's click listener, the swipe refresh listener, the
 * back-press and same-screen reload hook, and the FAB listener, so all of these events are handled
 * in this one class.
 */
public class CourseFragment extends FragmentParent implements CourseAdapter.OnItemClickListner,
        SwipeRefreshLayout.OnRefreshListener, OnBackPressedListener, SameScreenReload, MainActivity.FabClickListner {

    private static final String TAG = "CourseFragment";
    /**
     * Used as the request tag for course detail calls. parseResponse checks only for
     * PRIVATE_ACCESS_API, so any other tag is parsed as a course details reply.
     */
    private final String TAG_FETCH_COURSE_DETAILS = "fetchCourseDetails";
    private final int TO_SECTIONS = 569;  // request code for QuizActivity
    /**
     * Page size for each load-more request. It is also the unit used to round the loaded count up,
     * so 45 loaded courses give (45 / 20 + 1) * 20 = 60.
     */
    private final int limit = 20;
    private RecyclerView recyclerView;
    /**
     * Holds courses only. Adapter positions put sticky posts first, so an adapter index equals
     * skickyPostDatas.size() plus the course index. A trailing null entry is the load-more footer
     * row.
     */
    public ArrayList<SubCourseData> courseValues = new ArrayList<>();
    public ArrayList<SubscriptionCourses> subScriptions = new ArrayList<>();
    public ArrayList<SkickyPostData> skickyPostDatas = new ArrayList<>();
    /**
     * Only is_loading_loadmore gets an initial value here. is_hasRecords is set from a response's
     * has_records or by callFreshAPI.
     */
    private Boolean isLoading, is_hasRecords, is_loading_loadmore = false;
    private CourseAdapter adapter;
    private ProgressBar progress_bar;
    private CourseData courseData;
    ByjiShareDialog byjiShareDialog;
    /**
     * Copied from the tapped course in OnItemClick so that the quiz and launch methods, and
     * onActivityResult after the quiz returns, can use them.
     */
    private String before_quiz_id, section_id, course_id, name;
    private Session session;
    private LocalizationData localizationData;
    /**
     * position is the course index of the last tap with the sticky posts already subtracted.
     * is_contains_only_content and no_of_default_sections decide between the chapter and section
     * screens.
     */
    private int position, is_contains_only_content = 0;
    private int no_of_default_sections = 0;
    private RelativeLayout root_layout;
    private GmTextView txt_noCourse;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The codes below are handed to the dialog helpers and matched again in alertPositiveBtn.
     */
    private int FORCE_REDIRECT = 1010;
    private int PRIVATE_ACCESS = 12345, ALREADY_REQUESTED = 54321;
    private String PRIVATE_ACCESS_API = "private_api_access";
    private View rootView;
    private boolean isSameReload = false;
    /**
     * The offset of the request now in flight. parseResponse treats a value of 0 as a first page
     * and rebuilds the lists.
     */
    private int current_offset = 0;
    /**
     * The course index whose private access request is pending. A PRIVATE_ACCESS_API reply updates
     * this entry and the same index in the cache.
     */
    private int private_access_position = -1;
    /**
     * Saved on each item tap and restored at the start of parseResponse, so a reload keeps the
     * scroll position.
     */
    private Parcelable recyclerViewState;
    private GeneralSettinsCourseDetail lGeneralSettinsCourseDetail;
    private String is_private_content_display = "0";
    private String private_content_display_text = "";
    /**
     * Holds the "0" or "1" wishlist flag from the last access request. It is written into the
     * course once the request succeeds.
     */
    private String is_wish_list = "";
    private Runnable runnable;
    /**
     * Snapshot of the offset taken when a fetch starts. When it is 0 the reply replaces the
     * offline cache. When it is not 0 the reply is appended to the cached JSON.
     */
    private int course_details_count = 0;
    private Handler handler = new Handler();
    /**
     * Cleared in onDestroyView. While it is false, onSuccessResponse drops replies and
     * showOrHideFab hides the FAB.
     */
    private boolean isCourseFragment = true;
    /**
     * Counts private courses with is_authorized "false" in the last courses payload. When it
     * equals the list size, the pricing screen is opened.
     */
    private int coursePrvateCount = 0;

    /**
     * After a quiz completes, this reloads fully when the session refresh flag is set. Otherwise
     * it only marks the current course's quiz as completed in the list and the cache.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Utils.quiz_complete) {
            if (session.getCourseRefresh()) {
                init();
            } else {
                updateValuesInCourseList();
            }
        }
    }

    /**
     * Finds the course whose id matches the session course id in the cached JSON and marks
     * before_quiz_status "completed" in both the cache and courseValues. It assumes cached index i
     * matches list index i. Utils.quiz_complete is cleared only when a match is found, so a miss
     * retries on the next resume.
     */
    private void updateValuesInCourseList() {
        try {
            String offline = session.getOfflineCourseDetails();
            if (offline != null && offline.length() > 0) {
                JSONObject returnObj = new JSONObject(offline);
                if (returnObj.has("courses")) {
                    JSONObject jsonObject = returnObj.getJSONObject("courses");
                    // Parsing COURSE DATA
                    if (jsonObject.has("course")) {
                        JSONArray courseArray = jsonObject.getJSONArray("course");

                        for (int i = 0; i < courseArray.length(); i++) {
                            SubCourseData course = getGson().fromJson(courseArray.getJSONObject(i).toString(), SubCourseData.class);
                            if (course.course_id.equals(session.getCourseID())) {
                                course.before_quiz_status = "completed";
                                courseArray.getJSONObject(i).put("before_quiz_status", "completed");
                                // The parsed object replaces the list entry at the same index
                                // rather than editing it, and the adapter is then told the data
                                // changed.
                                courseValues.remove(i);
                                courseValues.add(i, course);
                                adapter.notifyDataSetChanged();
                                Utils.quiz_complete = false;
                                session.setOfflineCourseDetails(returnObj.toString());
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only inflates and binds views here. The session, theme and adapter need the activity and are
     * set up in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        txt_noCourse = (GmTextView) rootView.findViewById(R.id.txt_noCourse);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reports a notification open when the fragment was started from one, before any
            // course data is loaded.
            if (bundle.containsKey("notification_id")) {
                Log.e(TAG, "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
                new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
            }
        }

        // The session must exist before anything below reads course data, sort data or the offline
        // cache.
        session = new Session(getActivity());

        session.setisChapterGrid(false); //set grid is off

        // Theme colors are read from the cached CourseData JSON and parsed with Color.parseColor.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter receives the very list instances this class mutates, so every add, remove or
        // clear needs a matching notify call.
        adapter = new CourseAdapter(getActivity(), this, courseValues, skickyPostDatas, recyclerView, courseData.general_settings);
        recyclerView.setAdapter(adapter);

        // Load-more appends a null footer row and notifies at its adapter position, then advances
        // the shared offset by 20 and flags load-more so removeLoadMoreProgres removes the footer
        // later. Example: with 3 sticky posts and 20 courses, the null makes 21 entries,
        // notifyItemInserted(23) is called, and the offset goes from 0 to 20.
        adapter.setOnLoadMoreListener(new CourseAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (is_hasRecords) {
                    if (InternetUtils.isConnected(getActivity())) {

                        courseValues.add(null);
                        adapter.notifyItemInserted(courseValues.size() + skickyPostDatas.size() - 1);
                        Utils.CourseOffset = Utils.CourseOffset + limit;
                        is_loading_loadmore = true;
                        fetchCourseDetails();
                    } else {
                        // When offline, the snackbar retry repeats the same footer, offset and
                        // fetch steps once the connection is back.
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    courseValues.add(null);
                                    adapter.notifyItemInserted(courseValues.size() + skickyPostDatas.size() - 1);
                                    Utils.CourseOffset = Utils.CourseOffset + limit;
                                    is_loading_loadmore = true;
                                    fetchCourseDetails();
                                }
                            }
                        });
                    }
                }
            }
        });

        // init runs after the adapter exists, because parsing notifies it. The sort reset follows.
        init();
        clearSortValuesInFilter();
    }

    /**
     * Each time the view is set up, the stored sort is reset to ascending with type 0, and the
     * fragment is marked active again.
     */
    private void clearSortValuesInFilter() {
        SortData sortData = new SortData();
        sortData.is_ascending = true;
        sortData.sort_type = 0;
        session.setSortData(sortData);
        isCourseFragment = true;
    }

    /**
     * Returns early without localization or course data. It applies theme colors, then fetches
     * when online. Offline, it parses the cached reply only if the list is empty. With no cache,
     * it offers a retry that forces a refresh from offset 0.
     */
    private void init() {
        String data = session.getStringValues("localization_data");
        localizationData = ((MainActivity) getActivity()).getGson().fromJson(data, LocalizationData.class);
        if (localizationData == null) {
            return;
        }
        if (courseData == null) return;
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        int color = Color.parseColor(courseData.course.theme.global_settings.icon_background_color);
        swipeRefreshLayout.setColorSchemeColors(color, color, color);
        txt_noCourse.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
        if (InternetUtils.isConnected(getActivity())) {
            Utils.showView(progress_bar);
            fetchCourseDetails();
        } else {
            // get offline data if internet is not available
            String courseDetails = session.getOfflineCourseDetails();
            if (!courseDetails.isEmpty()) {
                snackBarUtil.OfflineDataAvailable(root_layout);
                // A non-empty list is left as it is, so cached data is not parsed twice into the
                // same lists.
                if (courseValues.size() <= 0) {
                    parseResponse(TAG_FETCH_COURSE_DETAILS, session.getOfflineCourseDetails());
                }
            } else {
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity())) {
                            Utils.CourseOffset = 0;
                            session.setCourseRefresh(true);
                            fetchCourseDetails();
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only when MainActivity has a FAB and the notes setting is "1". The FAB is shown with an
     * animation while this fragment is active and hidden otherwise.
     */
    private void showOrHideFab() {
        if (((MainActivity) getActivity()).fab != null && courseData.app_settings.notes.equals("1")) {
            if (isCourseFragment) {
                ((MainActivity) getActivity()).fab.setVisibility(View.VISIBLE);
                Utils.animationFAB(((MainActivity) getActivity()).fab);
            } else {
                ((MainActivity) getActivity()).fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Has two request shapes. When the refresh flag is set, totalCountCourse is above 0 and the
     * offset is 0, one request loads offset 0 with limit totalCountCourse and the flag is cleared.
     * Example: 45 courses loaded earlier give totalCountCourse 60, so the request is
     * offset=0&limit=60. Otherwise a normal page of 20 is requested at CourseOffset.
     */
    private void fetchCourseDetails() {
        try {
            course_details_count = Utils.CourseOffset;
            // The spinner is shown only for a first page, and only when the swipe indicator is not
            // already showing.
            if (Utils.CourseOffset == 0 && !swipeRefreshLayout.isRefreshing())
                Utils.showView(progress_bar);
            if (session.getCourseRefresh() && Utils.totalCountCourse > 0 && Utils.CourseOffset == 0) {
                session.setCourseRefresh(false);
                current_offset = 0;
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS, "https://api.service.example/v2.0/app/appuser/course_details" +
                        UserData.extraParamsForGet(getActivity()) + "&offset=" + 0 + "&limit=" + Utils.totalCountCourse, Utils.getHeaderUser(getActivity()), CourseFragment.this, false);
            } else {
                current_offset = Utils.CourseOffset;
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS,
                        "https://api.service.example/v2.0/app/appuser/course_details" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.CourseOffset + "&limit=" + limit,
                        Utils.getHeaderUser(getActivity()), CourseFragment.this, false);
            }
        } catch (Exception e) {
            // Failures while building the request are only logged, and nothing is retried.
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Replies that arrive after onDestroyView are ignored because isCourseFragment is false by
     * then.
     */
    @Override
    public void onSuccessResponse(String tag, int requestCode, String response) {
        super.onSuccessResponse(tag, requestCode, response);
        if (isCourseFragment)
            parseResponse(tag, response);
    }

    /**
     * Always clears the load-more flag, the swipe indicator and the spinner. Online, the base
     * class handles the error. Offline with a cache, a populated list gets base handling plus
     * footer removal, while an empty list is filled from the cache. With no cache, the retry
     * resets both paging counters and forces a refresh.
     */
    @Override
    public void onErrorResponse(String tag, int requestCode, String errorMsg) {
        is_loading_loadmore = false;
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        if (InternetUtils.isConnected(getActivity())) {
            super.onErrorResponse(tag, requestCode, errorMsg);
        } else {
            // get offline data if internet is not available
            String courseDetails = session.getOfflineCourseDetails();
            if (!courseDetails.isEmpty()) {
                if (courseValues != null && courseValues.size() > 0) {
                    super.onErrorResponse(tag, requestCode, errorMsg);
                    if (adapter != null && courseValues.get(courseValues.size() - 1) == null) {
                        // When the last entry is the null load-more footer row, it is taken off
                        // instead of showing cached data again.
                        courseValues.remove(courseValues.size() - 1);
                        // After the removal, courseValues.size() equals the footer's old course
                        // index. Adding the sticky count gives its adapter row: 3 sticky posts and
                        // 21 entries give notifyItemRemoved(23).
                        adapter.notifyItemRemoved(skickyPostDatas.size() + courseValues.size());
                    }
                } else {
                    snackBarUtil.OfflineDataAvailable(root_layout);
                    parseResponse(TAG_FETCH_COURSE_DETAILS, session.getOfflineCourseDetails());
                }
            } else {
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity())) {
                            Utils.CourseOffset = 0;
                            Utils.totalCountCourse = 0;
                            session.setCourseRefresh(true);
                            fetchCourseDetails();
                        }
                    }
                });
            }
        }
        Utils.hideView(progress_bar);
    }

    /**
     * Handles both reply tags and restores the saved scroll state first. On a JSON or null error
     * it logs the error, stores the raw reply plus the message in the session, and reports a
     * failure. A failure in the cached copy goes straight to the base handler, so
     * onErrorResponse's offline path does not parse that same cache again.
     */
    private void parseResponse(String tag, String response) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        Utils.hideView(progress_bar);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        try {
            JSONObject returnObj = new JSONObject(response);
            // On a valid reply, the access result updates the in-memory course and the same index
            // in the cache. On an invalid reply it leads to a forced logout, a single-button
            // alert, or a plain snackbar.
            if (tag.equalsIgnoreCase(PRIVATE_ACCESS_API)) {
                if (returnObj.getBoolean("valid")) {
                    courseValues.get(private_access_position).is_pending_approval = returnObj.getString("is_pending");
                    courseValues.get(private_access_position).is_wish_list = is_wish_list;
                    adapter.notifyDataSetChanged();
                    String checkItInSession = session.getOfflineCourseDetails();
                    if (checkItInSession != null && checkItInSession.length() > 0) {
                        JSONObject jsOffline = new JSONObject(checkItInSession);
                        if (jsOffline.has("courses")) {
                            JSONObject jsonObject = jsOffline.getJSONObject("courses");
                            if (jsonObject.has("course")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("course");
                                // The cached course array is indexed with the list position, so
                                // the cache order must match courseValues.
                                SubCourseData sectionCourses = getGson().fromJson(jsonArray.getJSONObject(private_access_position).toString(), SubCourseData.class);
                                sectionCourses.is_pending_approval = returnObj.getString("is_pending");
                                sectionCourses.is_wish_list = is_wish_list;
                                jsonArray.getJSONObject(private_access_position).put("is_pending_approval", sectionCourses.is_pending_approval);
                                jsonArray.getJSONObject(private_access_position).put("is_wish_list", is_wish_list);
                                session.setOfflineCourseDetails(jsOffline.toString());
                            }
                        }
                    }
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, returnObj.getString("message"), root_layout);
                } else {
                    if (returnObj.has("force_logout")) {
                        UserData.Force_Logout = returnObj.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), returnObj.getString("message"), true, UserData.Force_Logout);
                    } else if (returnObj.has("force_redirect") && returnObj.getInt("force_redirect") == 1) {
                        dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, returnObj.getString("message"), localizationData.ok);
                    } else {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, returnObj.getString("message"), root_layout);
                    }
                }
            } else {
                // Course details reply. The cached JSON is loaded up front so that later pages can
                // be merged into it.
                if (returnObj.getBoolean("valid")) {
                    JSONArray jsonArray;
                    JSONObject checkItInSession = null;
                    String checkItInSessionCourse = session.getOfflineCourseDetails();
                    if (checkItInSessionCourse != null && checkItInSessionCourse.length() > 0) {
                        checkItInSession = new JSONObject(checkItInSessionCourse);
                    }
                    Utils.hideView(txt_noCourse);
                    // Sticky posts are rebuilt whenever the shared offset is 0.
                    if (Utils.CourseOffset == 0 && skickyPostDatas.size() > 0) {
                        skickyPostDatas.clear();
                    }
                    // The footer is removed before new items are inserted, so the insert indexes
                    // count real entries only.
                    removeLoadMoreProgres();
                    // On a first page, both lists are emptied when the expected total exceeds what
                    // is held.
                    if (current_offset == 0) {
                        if (Utils.totalCountCourse > courseValues.size()) {
                            courseValues.clear();
                            skickyPostDatas.clear();
                        }
                    }

                    // The private-content display settings are read here. The same object is
                    // parsed again below for the pricing screen.
                    if (returnObj.has("general_settings")) {
                        JSONObject general_settings = returnObj.getJSONObject("general_settings");
                        is_private_content_display = general_settings.getString("is_private_content_display");
                        private_content_display_text = general_settings.getString("private_content_display_text");
                    }

                    // On later pages with a cache, each sticky post is also appended to the cached
                    // sticky_posts array. A post is inserted at CourseOffset + i when both lists
                    // are long enough and appended otherwise, so offset 0 on empty lists inserts
                    // at 0, 1, 2 in order.
                    if (returnObj.has("sticky_posts")) {
                        jsonArray = returnObj.getJSONArray("sticky_posts");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SkickyPostData skickyPostData = getGson().fromJson(jsonArray.getJSONObject(i).toString(), SkickyPostData.class);
                            if (course_details_count != 0 && checkItInSessionCourse != null && checkItInSessionCourse.length() > 0) {
                                checkItInSession.getJSONArray("sticky_posts").put(jsonArray.getJSONObject(i));
                            }
                            if (skickyPostDatas.size() >= Utils.CourseOffset && courseValues.size() >= Utils.CourseOffset + i) {
                                skickyPostDatas.add(Utils.CourseOffset + i, skickyPostData);
                            } else {
                                skickyPostDatas.add(skickyPostData);
                            }
                        }

                        // A first page is stored verbatim as the cache. Later pages store the
                        // merged cache object instead.
                        if (course_details_count == 0)
                            session.setOfflineCourseDetails(response);
                        else
                            session.setOfflineCourseDetails(checkItInSession.toString());
                    }

                    if (returnObj.has("general_settings")) {
                        JSONObject general_settings = returnObj.getJSONObject("general_settings");
                        lGeneralSettinsCourseDetail = getGson().fromJson(general_settings.toString(), GeneralSettinsCourseDetail.class);
                    }
                    // Parsing COURSE DATA
                    if (returnObj.has("courses")) {
                        // The private counter restarts for each courses payload, so it reflects
                        // only the newest reply.
                        coursePrvateCount = 0;
                        JSONObject jsonObject = returnObj.getJSONObject("courses");
                        // A first-page courses payload rebuilds the course list from empty.
                        if (current_offset == 0) {
                            courseValues.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // has_records decides whether load-more fetches again, and it is kept from
                        // the last reply that had it.
                        if (jsonObject.has("has_records")) {
                            is_hasRecords = jsonObject.getBoolean("has_records");
                        }
                        if (jsonObject.has("course")) {
                            jsonArray = jsonObject.getJSONArray("course");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubCourseData courseData = getGson().fromJson(jsonArray.getJSONObject(i).toString(), SubCourseData.class);
                                // Only private courses whose is_authorized is exactly "false" are
                                // counted.
                                if (courseData.course_type.equalsIgnoreCase("private")) {
                                    if (courseData.is_authorized.equals("false")) {
                                        coursePrvateCount++;
                                    }
                                }
                                // On later pages, each course is appended to the cached
                                // courses.course array and has_records is refreshed, so the cache
                                // mirrors every page loaded.
                                if (course_details_count != 0 && checkItInSessionCourse != null && checkItInSessionCourse.length() > 0) {
                                    if (checkItInSession.has("courses")) {
                                        JSONObject coursesObject = checkItInSession.getJSONObject("courses");
                                        if (coursesObject.has("has_records")) {
                                            coursesObject.put("has_records", is_hasRecords);
                                        }
                                        coursesObject.getJSONArray("course").put(jsonArray.getJSONObject(i));
                                    }
                                }
                                // A course is inserted at CourseOffset + i while the list holds at
                                // least that many entries and appended otherwise. Example: offset
                                // 20 with 20 held courses puts the new ones at 20, 21 and onward.
                                // The list grows with each add, so the condition stays true.
                                if (courseValues.size() >= Utils.CourseOffset && courseValues.size() >= Utils.CourseOffset + i) {
                                    courseValues.add(Utils.CourseOffset + i, courseData);
                                } else {
                                    courseValues.add(courseData);
                                }
                            }
                            if (course_details_count == 0)
                                session.setOfflineCourseDetails(response);
                            else
                                session.setOfflineCourseDetails(checkItInSession.toString());
                        }
                    }
                    // Each response's subscriptions replace the ones held before.
                    if (returnObj.has("subscription_courses")) {
                        subScriptions.clear();
                        jsonArray = returnObj.getJSONArray("subscription_courses");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SubscriptionCourses courses = getGson().fromJson(jsonArray.get(i).toString(), SubscriptionCourses.class);
                            subScriptions.add(courses);
                        }
                    } else {
                        // A valid response without subscription_courses has no subscriptions.
                        subScriptions.clear();
                    }
                    // After parsing, the FAB and the list are refreshed. An empty list also
                    // triggers the check because 0 == 0, but allPrivateSubscription then acts only
                    // if subscriptions exist.
                    isLoading = false;
                    showOrHideFab();
                    assignToView();
                    if (coursePrvateCount == courseValues.size()) {
                        allPrivateSubscription();
                    }
                } else {
                    // An invalid reply empties both lists, hides the list and shows the server
                    // message. A forced logout or a redirect hides that text again and hands off
                    // to the dialog path.
                    if (courseValues != null && courseValues.size() > 0) {
                        courseValues.clear();
                    }
                    if (skickyPostDatas != null && skickyPostDatas.size() > 0) {
                        skickyPostDatas.clear();
                    }
                    recyclerView.setVisibility(View.GONE);
                    txt_noCourse.setText(returnObj.getString("message"));
                    Utils.showView(txt_noCourse);
                    if (returnObj.has("force_logout")) {
                        Utils.hideView(txt_noCourse);
                        UserData.Force_Logout = returnObj.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), returnObj.getString("message"), true, UserData.Force_Logout);
                    } else if (returnObj.has("force_redirect") && returnObj.getInt("force_redirect") == 1) {
                        Utils.hideView(txt_noCourse);
                        dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, returnObj.getString("message"), localizationData.ok);
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            if (response.equals(session.getOfflineCourseDetails()))
                super.onErrorResponse(tag, 200, getActivity().getResources().getString(R.string.unable_to_call_api));
            else
                onErrorResponse(tag, 200, getActivity().getResources().getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Opens the pricing screen with the first subscription and the course-detail settings, using
     * request code 12. It does nothing when there are no subscriptions.
     */
    private void allPrivateSubscription() {
        Bundle bundle = new Bundle();
        if (subScriptions != null && subScriptions.size() > 0) {
            bundle.putSerializable("subscription_check", subScriptions.get(0));
            bundle.putSerializable("private_content_description", lGeneralSettinsCourseDetail);
            startActivityForResult(new Intent(getContext(), PricingActivity.class).putExtras(bundle), 12);
        }
    }

    /**
     * Only PRIVATE_ACCESS dialogs are handled beyond the base class. Button 1 sends the request
     * without the wishlist and button 2 with it, and offline taps retry from the snackbar.
     */
    @Override
    public void alertPositiveBtn(int requestCode, int whichBtn, String id) {
        super.alertPositiveBtn(requestCode, whichBtn, id);
        if (requestCode == FORCE_REDIRECT) {
            onBackPressed();
        } else if (requestCode == PRIVATE_ACCESS) {
            switch (whichBtn) {
                case 1: // 0 means don't keep wishlist
                    if (InternetUtils.isConnected(getActivity()))
                        requestPrivateAccess(id, "0");
                    else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity()))
                                    requestPrivateAccess(id, "0");
                            }
                        });
                    break;
                case 2:// 1 means adding to wishlist
                    if (InternetUtils.isConnected(getActivity()))
                        requestPrivateAccess(id, "1");
                    else
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity()))
                                    requestPrivateAccess(id, "1");
                            }
                        });
                    break;
            }
        }
    }

    /*
    * here wish_lst = 0 and 1
    * wish_lst as binary value
    * */
    private void requestPrivateAccess(String id, String wish_lst) {

        is_wish_list = wish_lst;

        String url = "https://api.service.example/v2.0/app/appuser/send_private_course_access_request/" + id;
        try {
            JSONObject paramsObject = new JSONObject();
            JSONObject deviceObject = new JSONObject();
            try {
                deviceObject.put("device_key", UserData.getDeviceKey(getActivity()));
                deviceObject.put("source", "android");
                if (wish_lst.equals("1")) {
                    deviceObject.put("is_wish_list", wish_lst);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            paramsObject.put("device", deviceObject);
            Utils.showView(progress_bar);
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), PRIVATE_ACCESS_API, url, paramsObject, Utils.getHeaderUser(getActivity()), CourseFragment.this, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while a load-more is in flight. It takes the last entry to be the footer and
     * notifies at the sticky count plus the remaining courses.
     */
    private void removeLoadMoreProgres() {
        if (is_loading_loadmore) {
            is_loading_loadmore = false;
            if (courseValues.size() != 0 && adapter != null) {
                courseValues.remove(courseValues.size() - 1);
                adapter.notifyItemRemoved(courseValues.size() + skickyPostDatas.size());
            }
        }
    }

    /**
     * Points the activity FAB at the notes icon and this listener. The item count read before
     * notifyDataSetChanged is passed to scrollToPosition, and setLoaded is called last.
     */
    private void assignToView() {
        ((MainActivity) getActivity()).setFabIcon(R.drawable.note);
        ((MainActivity) getActivity()).setFabClickListner(this);
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            int sizeuptoNow = adapter.getItemCount();
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(sizeuptoNow);
            adapter.setLoaded();
        }
    }

    /**
     * Converts the adapter row to a course index. Example: with 2 sticky posts, row 5 is course 3.
     * Private, unauthorized courses show a wishlist or pending alert, the pricing screen when
     * in-app purchase is "1", or an access request dialog. Any other course has its footer
     * removed, the offsets reset, analytics sent and its fields copied, and is then routed.
     */
    @Override
    public void OnItemClick(int position) {
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        // sticky posts come before the courses in the list
        position = position - skickyPostDatas.size();
        // The course's is_sequence_order is parsed and stored in a static field that later screens
        // can read.
        Utils.isSequence = Integer.valueOf(courseValues.get(position).is_sequence_order);
        this.position = position;
        if (courseValues.get(position).course_type.equals("private") && courseValues.get(position).is_authorized.equals("false")) {
            private_access_position = position;
            if (courseValues.get(position).is_wish_list != null && courseValues.get(position).is_wish_list.equals("1")) {
                dataListDialogView.setPrivateContentAlert(getActivity(), "", localizationData.wishlist_message, "", this, ALREADY_REQUESTED, courseValues.get(position).course_id, false, localizationData.add_to_wishlist);
            } else if (courseValues.get(position).is_pending_approval != null && courseValues.get(position).is_pending_approval.equals("1")) {
                dataListDialogView.setPrivateContentAlert(getActivity(), localizationData.private_review, courseValues.get(position).category_lock_inst, "", this, ALREADY_REQUESTED, courseValues.get(position).course_id, false, localizationData.add_to_wishlist);
            } else {
                if (courseData.is_inapp_purchase.equalsIgnoreCase("1")) {
                    String course_id = courseValues.get(position).course_id;
                    Bundle bundle = new Bundle();
                    // The loop keeps the last matching subscription. When nothing matches, a
                    // non-empty subscription list still sends an empty bundle.
                    for (int j = 0; j < subScriptions.size(); j++) {
                        SubscriptionCourses subscriptionCourses = subScriptions.get(j);
                        if (course_id.equalsIgnoreCase(subscriptionCourses.course_id)) {
                            bundle.putSerializable("subscription_check", subscriptionCourses);
                            bundle.putSerializable("private_content_description", lGeneralSettinsCourseDetail);
                        }
                    }
                    if (subScriptions.size() > 0) {
                        startActivityForResult(new Intent(getContext(), PricingActivity.class).putExtras(bundle), 12);
                    } else {
                        startActivityForResult(new Intent(getContext(), PricingActivity.class), 12);
                    }
                } else {
                    dataListDialogView.setPrivateContentAlert(getActivity(), localizationData.private_unlock, courseValues.get(position).category_lock_inst, localizationData.send_req, this, PRIVATE_ACCESS, courseValues.get(position).course_id, true, localizationData.add_to_wishlist);
                }
            }

        } else {
            // The footer is removed before rangeOfOffset, so the rounded count excludes the null
            // row.
            if (is_loading_loadmore)
                removeLoadMoreProgres();

            // set offset of any clicked item
            rangeOfOffset();
            mixpanel.track(getActivity(), "Course-Single-Click", false);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Device_os", "android");
                jsonObject.put("Device_key", UserData.getDeviceKey(getActivity()));
                jsonObject.put("course_id", courseValues.get(position).course_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track("Course-Particular-Click", jsonObject);
            before_quiz_id = courseValues.get(position).before_quiz_id;

            course_id = courseValues.get(position).course_id;

            section_id = courseValues.get(position).section_id;

            name = courseValues.get(position).name;

            session.setCourseID(course_id);

            is_contains_only_content = courseValues.get(position).is_contains_only_content;

            no_of_default_sections = Integer.parseInt(courseValues.get(position).no_of_default_sections);

            // For a content-only course with no chapters, an alert is shown. Otherwise 0 or 1
            // default sections open the chapter screen and more open the section screen. The quiz
            // comes first when before_quiz_id is not "0", its status is not "completed", and the
            // device is online. Offline, the quiz is skipped.
            if (courseValues.get(position).is_contains_only_content == 1) {
                if (courseValues.get(position).no_of_chapters.equals("0")) {
                    if (courseValues.get(position).section_property_is_enabled != null && courseValues.get(position).section_property_is_enabled.equals("1")) {
                        if (localizationData.no_properties_to_display != null && !localizationData.no_properties_to_display.isEmpty())
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_properties_to_display, root_layout);
                        else
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, getString(R.string.no_properties_to_display), root_layout);
                    } else {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_chapters_alert, root_layout);
                    }
                } else {
                    if (no_of_default_sections == 0 || no_of_default_sections == 1) {
                        if (!courseValues.get(position).before_quiz_id.equals("0") && !courseValues.get(position).before_quiz_status.equals("completed")) {
                            if (InternetUtils.isConnected(getActivity())) {
                                callQuizActivity();
                            } else {
                                launchChapterFragment();
                            }
                        } else {
                            launchChapterFragment();
                        }
                    } else {
                        if (!courseValues.get(position).before_quiz_id.equals("0") && !courseValues.get(position).before_quiz_status.equals("completed")) {
                            if (InternetUtils.isConnected(getActivity())) {
                                callQuizActivity();
                            } else {
                                launchSectionFragment();
                            }
                        } else {
                            launchSectionFragment();
                        }
                    }
                }

            } else {
                // For other courses, zero chapters and zero sections lead to an alert, shown only
                // when both localized texts are present. Otherwise the course goes through the
                // same quiz gate to the section screen.
                if (courseValues.get(position).no_of_chapters.equals("0") && courseValues.get(position).no_of_sections.equals("0")) {
                    if (localizationData.no_sections_alert != null && !localizationData.no_sections_alert.isEmpty() && localizationData.ok != null && !localizationData.ok.isEmpty()) {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_sections_alert, root_layout);
                    }
                } else {
                    if (!courseValues.get(position).before_quiz_id.equals("0") && !courseValues.get(position).before_quiz_status.equals("completed")) {
                        if (InternetUtils.isConnected(getActivity())) {
                            callQuizActivity();
                        } else {
                            launchSectionFragment();
                        }
                    } else {
                        launchSectionFragment();
                    }
                }
            }
        }
    }

    /**
     * Opens the in-app browser activity with the link as both the page and the header, tinted with
     * the theme icon color.
     */
    @Override
    public void OnActionBtnClick(String url) {
        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
        intent.putExtra("url_to_load", url);
        intent.putExtra("header", url);
        intent.putExtra("icon", courseData.course.theme.global_settings.icon_color);
        startActivity(intent);
    }

    /**
     * Depends on course_id and position having been set by OnItemClick. The whole course entry is
     * passed along.
     */
    private void launchSectionFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        bundle.putSerializable("course_data", courseValues.get(position));
        Intent intent = new Intent(getActivity(), ByjiBase.class);
        intent.putExtras(bundle);
        intent.putExtra("direct", true);
        intent.putExtra("redirectTo", "section");
        startActivity(intent);
    }

    /**
     * The section id goes into both the bundle and the session before the chapter screen opens.
     */
    private void launchChapterFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        bundle.putString("section_id", section_id);
        bundle.putBoolean("isCourse", true);
        session.setSectionID(section_id);
        Intent intent = new Intent(getActivity(), ByjiBase.class);
        intent.putExtras(bundle);
        intent.putExtra("direct", true);
        intent.putExtra("redirectTo", "chapter");
        startActivity(intent);
    }

    /**
     * Adjusts for the sticky rows, builds the share text from the app settings and the course, and
     * keeps the dialog so onDestroyView can dismiss it.
     */
    @Override
    public void OnShareClicked(int position) {
        position = position - skickyPostDatas.size();
        byjiShareDialog = new ByjiShareDialog(courseValues.get(position).background, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, courseValues.get(position).name, courseValues.get(position).share_url), getActivity(), this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, courseValues.get(position).name));
        byjiShareDialog.showDialog();
    }

    /**
     * The position is used directly as a sticky post index, because sticky posts occupy the first
     * adapter rows.
     */
    @Override
    public void showAlertDialogForWebView(int position) {
        dataListDialogView.setWebViewAlert(getActivity(), skickyPostDatas.get(position).name, skickyPostDatas.get(position).description, skickyPostDatas.get(position).image);
    }

    @Override
    public void navigateToBrowser(String url) {
        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
        intent.putExtra("url_to_load", url);
        intent.putExtra("header", url);
        getActivity().startActivity(intent);
    }

    /**
     * The quiz result comes back to onActivityResult under TO_SECTIONS, and target_type "2" goes
     * with the course id.
     */
    private void callQuizActivity() {
        Intent quiz_intent = new Intent(getActivity(), QuizActivity.class);
        quiz_intent.putExtra("quiz_id", before_quiz_id);
        quiz_intent.putExtra("target_id", course_id);
        quiz_intent.putExtra("target_type", "2");
        startActivityForResult(quiz_intent, TO_SECTIONS);
    }

    /**
     * After a passed quiz, this applies the same chapter-or-section rule as the tap. Otherwise the
     * quiz reopens unless Utils.result is set, and in that case the flag is just cleared. A
     * successful pricing result (code 12) refetches the current page of 20 at CourseOffset.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TO_SECTIONS:
                if (resultCode == Activity.RESULT_OK) {
                    // quiz done, open the course content
                    if ((no_of_default_sections == 0 || no_of_default_sections == 1) && is_contains_only_content == 1) {
                        launchChapterFragment();
                    } else {
                        launchSectionFragment();
                    }
                } else {
                    if (!Utils.result) {
                        if (before_quiz_id != null && !before_quiz_id.isEmpty())
                            callQuizActivity();
                    } else {
                        Utils.result = false;
                    }
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    current_offset = Utils.CourseOffset;
                    WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS,
                            "https://api.service.example/v2.0/app/appuser/course_details" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.CourseOffset + "&limit=" + limit,
                            Utils.getHeaderUser(getActivity()), CourseFragment.this, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses any open share dialog and marks the fragment inactive, so replies that arrive
     * after this are dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        is_loading_loadmore = false;
        if (byjiShareDialog != null) {
            if (byjiShareDialog.dialog != null) {
                if (byjiShareDialog.dialog.isShowing())
                    byjiShareDialog.dialog.dismiss();
            }
        }
        isCourseFragment = false;
    }

    @Override
    public void onPause() {
        // Pending callbacks for runnable are removed before the fragment pauses.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Acts only after at least one load-more, when a total has already been set. For example,
        // 45 courses at offset 40 become offset 0 with a total of 60.
        if (Utils.CourseOffset != 0 && Utils.totalCountCourse != 0) {
            // keep the loaded count so the next load fetches it in one request
            Utils.CourseOffset = 0;
            Utils.totalCountCourse = ((courseValues.size() / limit) + 1) * limit;
        }
    }

    /**
     * Uses the same rounding as onStop before leaving for a course. The refresh flag stays true
     * only when reload() was called and the flag was already set. Otherwise it is cleared, so the
     * next first-page fetch is a plain page of 20.
     */
    private void rangeOfOffset() {
        Utils.CourseOffset = 0;
        Utils.totalCountCourse = ((courseValues.size() / limit) + 1) * limit;
        if (isSameReload && session.getCourseRefresh()) {
            isSameReload = false;
            session.setCourseRefresh(true);
        } else {
            session.setCourseRefresh(false);
        }
    }

    /**
     * Online, the list is rebuilt through callFreshAPI. Offline, the indicator is stopped and a
     * retry is offered.
     */
    @Override
    public void onRefresh() {
        if (InternetUtils.isConnected(getActivity())) {
            callFreshAPI();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callFreshAPI();
                    }
                }
            });
        }

    }

    /**
     * Clears everything and zeroes both counters. Because totalCountCourse is 0,
     * fetchCourseDetails takes the plain branch at offset 0 with limit 20, and the refresh flag
     * stays true.
     */
    private void callFreshAPI() {
        is_hasRecords = false;
        courseValues.clear();
        skickyPostDatas.clear();
        adapter.notifyDataSetChanged();
        Utils.CourseOffset = 0;
        Utils.totalCountCourse = 0;
        session.setCourseRefresh(true);
        // fetch course details
        fetchCourseDetails();
    }

    @Override
    public void onBackPressed() {
        // Stores the last tapped course id and sets a static back-press flag for other screens.
        session.setCourseID(course_id);
        Utils.isbackpressed = true;
    }

    @Override
    public void reload() {
        // Only sets the flag that rangeOfOffset checks to decide whether the refresh flag stays
        // set.
        isSameReload = true;
    }

    @Override
    public void onfabClick() {
        // Opens the notes screen through ByjiBase, marked as coming from the course list. Offline,
        // it waits for a retry tap.
        Bundle bundle = new Bundle();
        bundle.putString("fragment", "course");
        if (InternetUtils.isConnected(getActivity())) {
            Intent intent = new Intent(getActivity(), ByjiBase.class);
            intent.putExtras(bundle);
            intent.putExtra("redirectTo", "note");
            startActivity(intent);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        Intent intent = new Intent(getActivity(), ByjiBase.class);
                        intent.putExtras(bundle);
                        intent.putExtra("redirectTo", "note");
                        startActivity(intent);
                    }

                }
            });
        }
    }
}
