/*
 * Shows a paged list of courses, preceded by sticky posts, in a RecyclerView; pages come from a
 * web service, and the merged JSON is cached in the Session so the list can be rebuilt offline.
 * Paging state lives in the static Utils.CourseOffset and Utils.totalCountCourse, which other
 * screens can also touch. fetchCourseDetails sends the request, onSuccessResponse hands the reply
 * to parseResponse, and parseResponse merges rows into courseValues and skickyPostDatas and
 * rewrites the cache. A tap in OnItemClick either gates a private course behind a pricing screen
 * or an access-request dialog, or runs a pre-quiz and then opens the section or chapter screen.
 * onActivityResult continues those flows, and onStop and rangeOfOffset rewind the offset so a
 * later refresh can refetch every loaded row in one request.
 */
package com.talranor.demo.course;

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
import com.talranor.demo.course.adapter.CourseAdapter;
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
 * The adapter calls back into this fragment for taps, shares and load-more. MainActivity calls it
 * for FAB clicks, and the swipe layout calls it for pull-to-refresh.
 */
public class CourseFragment extends FragmentParent implements CourseAdapter.OnItemClickListner,
        SwipeRefreshLayout.OnRefreshListener, OnBackPressedListener, SameScreenReload, MainActivity.FabClickListner {
    private RecyclerView recyclerView;
    private ProgressBar progress_bar;
    private RelativeLayout root_layout;
    private GmTextView txt_noCourse;
    private CourseAdapter adapter;
    /**
     * App-wide settings parsed from the session in onActivityCreated. Theme colours, the notes
     * flag, the in-app purchase flag and share templates are read from it.
     */
    private CourseData courseData;
    private Session session;
    /**
     * course_id, section_id and before_quiz_id are copied from the tapped course in OnItemClick.
     * They are read later by launchSectionFragment, launchChapterFragment and callQuizActivity,
     * which may run only after the quiz returns.
     */
    private String course_id;
    private String section_id;
    private String before_quiz_id;
    private View rootView;
    private LocalizationData localizationData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static final String TAG = "CourseFragment";
    /**
     * Tag for course-list requests. parseResponse treats any tag other than PRIVATE_ACCESS_API as
     * a course-list reply.
     */
    private final String TAG_FETCH_COURSE_DETAILS = "fetchCourseDetails";
    /**
     * Request code for the pre-quiz screen, handled in onActivityResult.
     */
    private final int TO_SECTIONS = 569;

    /**
     * Page size.
     */
    private final int limit = 20;
    /**
     * Rows of the list. A trailing null is the load-more spinner row, and sticky posts come first
     * in the adapter, so adapter position = skickyPostDatas.size() + index here.
     */
    public ArrayList<SubCourseData> courseValues = new ArrayList<>();
    public ArrayList<SubscriptionCourses> subScriptions = new ArrayList<>();
    public ArrayList<SkickyPostData> skickyPostDatas = new ArrayList<>();
    /**
     * True while the null spinner row sits at the end of courseValues; removeLoadMoreProgres
     * clears it.
     */
    private Boolean is_loading_loadmore = false;
    private String name;
    private Boolean isLoading;
    /**
     * Scroll state saved when a course is tapped and restored on every parsed response.
     */
    private Parcelable recyclerViewState;
    /**
     * Index into courseValues of the last tapped course, read by launchSectionFragment.
     */
    private int position;
    /**
     * Server's has_records flag, which gates load-more. callFreshAPI resets it to false.
     */
    private Boolean is_hasRecords;
    private GeneralSettinsCourseDetail lGeneralSettinsCourseDetail;
    /**
     * Copied from the tapped course so that onActivityResult can choose between the chapter and
     * section screens after the quiz, using the same rule as OnItemClick.
     */
    private int is_contains_only_content = 0, no_of_default_sections = 0;
    /**
     * Response codes passed to dialogs; alertPositiveBtn dispatches on them.
     */
    private int FORCE_REDIRECT = 1010, PRIVATE_ACCESS = 12345, ALREADY_REQUESTED = 54321;
    /**
     * Tag of the private-access POST. parseResponse uses it to pick the private-access branch.
     */
    private String PRIVATE_ACCESS_API = "private_api_access";
    /**
     * Set by reload() and consumed once by rangeOfOffset.
     */
    private boolean isSameReload = false;
    /**
     * Offset of the course request in flight. parseResponse checks it for 0 before deciding
     * whether to clear the list.
     */
    private int current_offset = 0;
    /**
     * courseValues index of the private course whose access request is pending. The reply updates
     * this row.
     */
    private int private_access_position = -1;
    private String is_private_content_display = "0", private_content_display_text = "";
    /**
     * "0" or "1" from the last access request. It is written into the row when the server accepts
     * the request.
     */
    private String is_wish_list = "";
    ByjiShareDialog byjiShareDialog;
    /**
     * Snapshot of Utils.CourseOffset when a request starts. 0 means the reply replaces the cache
     * whole; otherwise its items are appended to the cached JSON.
     */
    private int course_details_count = 0;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Gates response parsing and FAB visibility. onDestroyView clears it so a late reply is
     * ignored, and clearSortValuesInFilter sets it again.
     */
    private boolean isCourseFragment = true;
    /**
     * Count of locked private courses in the last parsed page, compared in parseResponse with the
     * number of listed rows.
     */
    private int coursePrvateCount = 0;

    /**
     * Does nothing unless the static Utils.quiz_complete flag is set. It then reloads fully if the
     * session asks for a course refresh, else it only marks the current course's pre-quiz as
     * completed in place.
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
     * Finds the cached course whose course_id equals the session's course id and sets
     * before_quiz_status to "completed" both in the parsed row and in the cached JSON. It replaces
     * courseValues at the same index, which assumes the cached array and courseValues share order.
     * Example: cached [A, B, C] with session id B updates index 1. Utils.quiz_complete is cleared
     * only when a match is found, and the loop stops at the first match.
     */
    private void updateValuesInCourseList() {
        try {
            String response = session.getOfflineCourseDetails();
            if (response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("courses")) {
                    JSONObject coursesObj = jsonObject.getJSONObject("courses");
                    if (coursesObj.has("course")) {
                        JSONArray subCourseArray = coursesObj.getJSONArray("course");
                        for (int subCourse = 0; subCourse < subCourseArray.length(); subCourse++) {
                            SubCourseData subCourseData = getGson().fromJson(subCourseArray.getJSONObject(subCourse).toString(), SubCourseData.class);
                            if (subCourseData.course_id.equals(session.getCourseID())) {
                                subCourseData.before_quiz_status = "completed";
                                subCourseArray.getJSONObject(subCourse).put("before_quiz_status", "completed");
                                courseValues.remove(subCourse);
                                courseValues.add(subCourse, subCourseData);
                                adapter.notifyDataSetChanged();
                                Utils.quiz_complete = false;
                                session.setOfflineCourseDetails(jsonObject.toString());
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
     * Only inflates and binds views. All data work waits for onActivityCreated, where session is
     * created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        root_layout = rootView.findViewById(R.id.root_layout);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        txt_noCourse = rootView.findViewById(R.id.txt_noCourse);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When opened from a notification, the notification id is reported for tracking before
        // anything else.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("notification_id")) {
                Log.e("CourseFragment", "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
                NotificationDetails notificationDetails = new NotificationDetails();
                notificationDetails.notificationTracking(getActivity(), bundle.getString("notification_id"));
            }
        }

        // session is first assigned here, so every method that uses it must run after this point.
        session = new Session(getActivity());
        session.setisChapterGrid(false);
        // The theme colours used below and in init come from this object; a missing theme section
        // would throw here.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), android.graphics.PorterDuff.Mode.MULTIPLY);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is given these same list instances, so later mutations show up once a notify
        // call follows.
        adapter = new CourseAdapter(getActivity(), this, courseValues, skickyPostDatas, recyclerView, courseData.general_settings);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new CourseAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // More pages are requested only after the server has reported has_records true.
                if (is_hasRecords) {
                    if (InternetUtils.isConnected(getActivity())) {
                        // A null row is added as a spinner, then announced at its adapter
                        // position. Example: 2 sticky posts and 20 courses plus the null make a
                        // size of 21, so the position is 2 + 21 - 1 = 22.
                        courseValues.add(null);
                        adapter.notifyItemInserted(skickyPostDatas.size() + courseValues.size() - 1);
                        // The offset moves by one page before the fetch, e.g. 0 to 20, so the
                        // request asks for the next 20 rows.
                        Utils.CourseOffset = Utils.CourseOffset + limit;

                        is_loading_loadmore = true;
                        fetchCourseDetails();
                    } else {
                        // Offline, the retry repeats the same steps, but only if a connection
                        // exists when it is tapped.
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    courseValues.add(null);
                                    adapter.notifyItemInserted(skickyPostDatas.size() + courseValues.size() - 1);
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

        // init starts the first load; the sort preset is reset afterwards.
        init();
        clearSortValuesInFilter();
    }

    /**
     * Stores the default sort (ascending, type 0) in the session and marks the fragment active
     * again.
     */
    private void clearSortValuesInFilter() {
        SortData sortData = new SortData();
        sortData.is_ascending = true;
        sortData.sort_type = 0;
        session.setSortData(sortData);
        isCourseFragment = true;
    }

    /**
     * Applies theme colours and then loads data. It returns early, without loading, when
     * localization or course data is missing.
     */
    private void init() {
        String response = session.getStringValues("localization_data");
        localizationData = ((MainActivity) getActivity()).getGson().fromJson(response, LocalizationData.class);
        if (localizationData == null) {
            return;
        }
        if (courseData == null) {
            return;
        }
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        int color = Color.parseColor(courseData.course.theme.global_settings.icon_background_color);
        swipeRefreshLayout.setColorSchemeColors(color, color, color);
        txt_noCourse.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));

        // Online, it fetches at the current Utils.CourseOffset rather than resetting it, so the
        // offset left by onStop or rangeOfOffset decides which branch fetchCourseDetails takes.
        if (InternetUtils.isConnected(getActivity())) {
            Utils.showView(progress_bar);
            fetchCourseDetails();
        } else {
            if (!session.getOfflineCourseDetails().isEmpty()) {
                snackBarUtil.OfflineDataAvailable(root_layout);
                // The cache is parsed only into an empty list, so rows already shown are not added
                // twice.
                if (courseValues.size() <= 0) {
                    parseResponse(TAG_FETCH_COURSE_DETAILS, session.getOfflineCourseDetails());
                }
            } else {
                // With neither a connection nor a cache, the retry starts over from offset 0 with
                // a course refresh.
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
     * Touches the FAB only when the host has one and app_settings.notes is "1"; otherwise it
     * leaves it as is. The cast requires MainActivity as host.
     */
    private void showOrHideFab() {
        if (((MainActivity) getActivity()).fab != null) {
            if (courseData.app_settings.notes.equals("1")) {
                if (isCourseFragment) {
                    ((MainActivity) getActivity()).fab.setVisibility(View.VISIBLE);
                    Utils.animationFAB(((MainActivity) getActivity()).fab);
                } else {
                    ((MainActivity) getActivity()).fab.setVisibility(View.GONE);
                }
            }
        }
    }

    private void fetchCourseDetails() {
        try {
            WebService serviceObj;
            // Remembers which page this request is for. parseResponse uses it to decide between
            // replacing and appending to the cache.
            course_details_count = Utils.CourseOffset;

            // The centre spinner shows only for a first page that is not already showing the
            // pull-to-refresh spinner.
            if (Utils.CourseOffset == 0 && !swipeRefreshLayout.isRefreshing()) {
                Utils.showView(progress_bar);
            }

            // Refresh path: with the refresh flag set, a known total and offset 0, all previously
            // loaded rows come back in one request. Example: 45 rows earlier made totalCountCourse
            // 60, so this asks for offset 0 and limit 60. The flag is cleared so the next call
            // pages normally.
            if (session.getCourseRefresh() && Utils.totalCountCourse > 0 && Utils.CourseOffset == 0) {
                session.setCourseRefresh(false);
                this.current_offset = 0;
                serviceObj = WebService.getInstance(getActivity());
                serviceObj.doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS, "https://api.course-host.example/v2.0/app/appuser/course_details" + UserData.extraParamsForGet(getActivity()) + "&offset=" + 0 + "&limit=" + Utils.totalCountCourse, Utils.getHeaderUser(getActivity()), this, false);
            } else {
                // Normal paging: one page of 20 starting at Utils.CourseOffset.
                this.current_offset = Utils.CourseOffset;
                serviceObj = WebService.getInstance(getActivity());
                serviceObj.doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS, "https://api.course-host.example/v2.0/app/appuser/course_details" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.CourseOffset + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);
            }
        } catch (Exception e) {
            // A failure while building the request is only logged; no callback follows.
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        // Replies that arrive after onDestroyView are dropped, because isCourseFragment is then
        // false.
        if (isCourseFragment) {
            parseResponse(tag, response);
        }
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        // The load-more flag and the refresh spinner are reset first, whatever path follows.
        is_loading_loadmore = false;
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Online errors go to the base class only. Offline errors fall back to the cache.
        if (InternetUtils.isConnected(getActivity())) {
            super.onErrorResponse(tag, statusCode, response);
        } else {
            if (!session.getOfflineCourseDetails().isEmpty()) {
                // Offline with rows on screen: the base class reports the error and a trailing
                // spinner row is removed at its adapter position, sticky count plus the new size.
                if (courseValues != null && courseValues.size() > 0) {
                    super.onErrorResponse(tag, statusCode, response);
                    if (adapter != null && courseValues.get(courseValues.size() - 1) == null) {
                        courseValues.remove(courseValues.size() - 1);
                        adapter.notifyItemRemoved(skickyPostDatas.size() + courseValues.size());
                    }
                } else {
                    // Offline with a cache but an empty list: the list is rebuilt from the cache.
                    snackBarUtil.OfflineDataAvailable(root_layout);
                    parseResponse(TAG_FETCH_COURSE_DETAILS, session.getOfflineCourseDetails());
                }
            } else {
                // No cache at all: the retry resets both paging counters and forces a refresh
                // before fetching.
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
        // The centre spinner is hidden on every error path.
        Utils.hideView(progress_bar);

    }

    /**
     * Handles two kinds of reply, private-access results and course pages. Any JSON or null
     * failure is routed into the catch at the end.
     */
    private void parseResponse(String tag, String response) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        Utils.hideView(progress_bar);
        // Puts the list back at the scroll position saved at the last tap.
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        try {
            JSONObject object = new JSONObject(response);
            if (tag.equalsIgnoreCase(PRIVATE_ACCESS_API)) {
                if (object.getBoolean("valid")) {
                    // On success the tapped private row gets the server's is_pending flag and the
                    // requested wish-list flag.
                    courseValues.get(private_access_position).is_pending_approval = object.getString("is_pending");
                    courseValues.get(private_access_position).is_wish_list = is_wish_list;
                    adapter.notifyDataSetChanged();
                    // The same row in the cached JSON, found at the same index, is re-serialized
                    // with both flags so the offline list matches.
                    String responseFromOff = session.getOfflineCourseDetails();
                    if (responseFromOff != null && responseFromOff.length() > 0) {
                        JSONObject jsonObjectOff = new JSONObject(responseFromOff);
                        if (jsonObjectOff.has("courses")) {
                            JSONObject coursesObject = jsonObjectOff.getJSONObject("courses");
                            if (coursesObject.has("course")) {
                                JSONArray subCourseArray = coursesObject.getJSONArray("course");
                                SubCourseData subCourseData = getGson().fromJson(subCourseArray.getJSONObject(private_access_position).toString(), SubCourseData.class);
                                subCourseData.is_pending_approval = object.getString("is_pending");
                                subCourseData.is_wish_list = is_wish_list;
                                subCourseArray.put(private_access_position, new JSONObject(getGson().toJson(subCourseData)));
                                session.setOfflineCourseDetails(jsonObjectOff.toString());
                            }
                        }
                    }
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, object.getString("message"), root_layout);
                } else {
                    // A refused request either forces logout, shows a single-button redirect
                    // alert, or only shows the message.
                    if (object.has("force_logout")) {
                        UserData.Force_Logout = object.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), object.getString("message"), true,UserData.Force_Logout);
                    } else {
                        if (object.has("force_redirect") && object.getInt("force_redirect") == 1) {
                            dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, object.getString("message"), localizationData.ok);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, object.getString("message"), root_layout);
                        }
                    }
                }
            } else {
                if (object.getBoolean("valid")) {
                    // The cached JSON is loaded so that items of a later page can be appended to
                    // it.
                    String responseFromOff = session.getOfflineCourseDetails();
                    JSONObject jsonObjectOff = null;
                    if (responseFromOff != null && responseFromOff.length() > 0) {
                        jsonObjectOff = new JSONObject(responseFromOff);
                    }
                    Utils.hideView(txt_noCourse);
                    // For the first page, sticky posts are cleared because the reply carries them
                    // again.
                    if (Utils.CourseOffset == 0) {
                        if (skickyPostDatas.size() > 0) {
                            skickyPostDatas.clear();
                        }
                    }
                    // The spinner row must go before new rows are inserted, or the computed insert
                    // indexes would be off by one.
                    removeLoadMoreProgres();
                    if (current_offset == 0) {
                        // At offset 0, old rows are cleared only when the expected total exceeds
                        // the rows held. Example: totalCountCourse 60 with 45 rows clears them.
                        // After callFreshAPI the total is 0, but the lists were already cleared
                        // there.
                        if (Utils.totalCountCourse > courseValues.size()) {
                            courseValues.clear();
                            skickyPostDatas.clear();
                        }
                    }
                    if (object.has("general_settings")) {
                        JSONObject generalSettings = object.getJSONObject("general_settings");
                        is_private_content_display = generalSettings.getString("is_private_content_display");
                        private_content_display_text = generalSettings.getString("private_content_display_text");
                    }

                    if (object.has("sticky_posts")) {
                        JSONArray skickyPostArray = object.getJSONArray("sticky_posts");

                        for (int i = 0; i < skickyPostArray.length(); i++) {
                            SkickyPostData skickyPostData = getGson().fromJson(skickyPostArray.getJSONObject(i).toString(), SkickyPostData.class);


                            // For pages after the first, each raw sticky post is also appended to
                            // the cached sticky_posts array.
                            if (course_details_count != 0) {
                                if (responseFromOff != null && responseFromOff.length() > 0) {
                                    jsonObjectOff.getJSONArray("sticky_posts").put(skickyPostArray.getJSONObject(i));
                                }
                            }
                            // Inserts at CourseOffset + i while the lists are long enough, else
                            // appends. At offset 0 the i-th post lands at index i.
                            if (skickyPostDatas.size() >= Utils.CourseOffset
                                    && courseValues.size() >= Utils.CourseOffset + i) {
                                skickyPostDatas.add((Utils.CourseOffset + i), skickyPostData);
                            } else {
                                skickyPostDatas.add(skickyPostData);
                            }
                        }
                        // For the first page the whole reply becomes the cache; for later pages
                        // the merged cache is saved.
                        if (course_details_count == 0) {
                            session.setOfflineCourseDetails(response);
                        } else {
                            session.setOfflineCourseDetails(jsonObjectOff.toString());
                        }

                    }
                    if (object.has("general_settings")) {
                        // Parsed settings are kept for the pricing screen's description extra.
                        lGeneralSettinsCourseDetail = getGson().fromJson(object.getJSONObject("general_settings").toString(), GeneralSettinsCourseDetail.class);
                    }
                    if (object.has("courses")) {
                        // Counted per reply, not across pages.
                        coursePrvateCount = 0;
                        JSONObject courseObject = object.getJSONObject("courses");
                        if (courseObject.has("has_records")) {
                            is_hasRecords = courseObject.getBoolean("has_records");
                        }
                        if (courseObject.has("course")) {
                            JSONArray jsonArray = courseObject.getJSONArray("course");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubCourseData subCourseData = getGson().fromJson(jsonArray.getJSONObject(i).toString(), SubCourseData.class);
                                // A course counts as locked when its type is "private" and
                                // is_authorized is "false".
                                if(subCourseData.course_type.equalsIgnoreCase("private") && subCourseData.is_authorized.equals("false")) {
                                    coursePrvateCount++;
                                }
                                // For later pages the cached has_records is updated and the raw
                                // course object is appended, which keeps the cache in the same
                                // order as courseValues.
                                if (course_details_count != 0) {
                                    if(responseFromOff != null && responseFromOff.length() > 0) {
                                        if (jsonObjectOff.has("courses")) {
                                            JSONObject coursesObjectOff = jsonObjectOff.getJSONObject("courses");
                                            if(coursesObjectOff.has("has_records")){
                                                coursesObjectOff.put("has_records", is_hasRecords);
                                            }
                                            coursesObjectOff.getJSONArray("course").put(jsonArray.getJSONObject(i));
                                        }
                                    }
                                }
                                // The first clause is implied by the second, so a row is inserted
                                // at CourseOffset + i when the list has at least that many rows,
                                // and appended otherwise. Example: offset 20 with 20 rows puts i=0
                                // at 20 and i=1 at 21, which is the end each time.
                                if (courseValues.size() >= Utils.CourseOffset
                                        && courseValues.size() >= Utils.CourseOffset + i) {
                                    courseValues.add((Utils.CourseOffset + i), subCourseData);
                                } else {
                                    courseValues.add(subCourseData);
                                }
                            }
                            if (course_details_count == 0) {
                                session.setOfflineCourseDetails(response);
                            } else {
                                session.setOfflineCourseDetails(jsonObjectOff.toString());
                            }
                        }
                    }

                    if (object.has("subscription_courses")) {
                        // Subscriptions are replaced as a whole by each valid reply.
                        subScriptions.clear();
                        JSONArray subscriptionArray = object.getJSONArray("subscription_courses");
                        for (int i = 0; i < subscriptionArray.length(); i++) {
                            SubscriptionCourses subscriptionCourses = getGson().fromJson(subscriptionArray.get(i).toString(), SubscriptionCourses.class);

                            subScriptions.add(subscriptionCourses);
                        }
                    } else {
                        // A valid response without "subscription_courses" has no subscriptions.
                        subScriptions.clear();
                    }
                        isLoading = false;
                        showOrHideFab();
                        assignToView();
                    // When the locked rows of this reply equal all listed rows, the pricing screen
                    // opens. Example: a first page of 5 rows, all locked, gives 5 == 5. An empty
                    // list also matches, but allPrivateSubscription does nothing without
                    // subscriptions.
                    if(coursePrvateCount == courseValues.size()) {
                        allPrivateSubscription();
                    }
                } else {
                    // An invalid course reply empties both lists and shows the server message in
                    // place of the list.
                    if (courseValues != null && courseValues.size() > 0) {
                        courseValues.clear();
                    }
                    if (skickyPostDatas != null && skickyPostDatas.size() > 0) {
                        skickyPostDatas.clear();
                    }

                    recyclerView.setVisibility(View.GONE);
                    txt_noCourse.setText(object.getString("message"));
                    Utils.showView(txt_noCourse);
                    // For forced logout or redirect the message text is hidden again and the alert
                    // handling takes over.
                    if (object.has("force_logout")) {
                        Utils.hideView(txt_noCourse);
                        UserData.Force_Logout = object.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), object.getString("message"), true,UserData.Force_Logout);
                    } else {
                        if (object.has("force_redirect") && object.getInt("force_redirect") == 1) {
                            Utils.hideView(txt_noCourse);
                            dataListDialogView.setSingleBtnAlert(-1, getActivity(), this, object.getString("message"), localizationData.ok);
                        }
                    }
                }
            }

        } catch (JSONException | NullPointerException e) {
            byjiLog.Error(TAG, e.getMessage());
            // The failing reply and the error text are stored in the session.
            session.setResponse(response+e.getMessage());
            // When the cached text itself failed to parse, the base class handles the error
            // directly. This class's onErrorResponse would, offline with an empty list, parse the
            // same cache again.
            if (response.equals(session.getOfflineCourseDetails()))
                super.onErrorResponse(tag, 200, getActivity().getResources().getString(R.string.unable_to_call_api));
            else
                onErrorResponse(tag, 200, getActivity().getResources().getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Opens pricing with the first subscription and the parsed settings under request code 12.
     * Does nothing when there are no subscriptions.
     */
    private void allPrivateSubscription() {
        Bundle bundle = new Bundle();
        if(subScriptions != null && subScriptions.size() > 0) {
            bundle.putSerializable("subscription_check", subScriptions.get(0));
            bundle.putSerializable("private_content_description", lGeneralSettinsCourseDetail);
            startActivityForResult(new Intent(getContext(), PricingActivity.class).putExtras(bundle), 12);
        }
    }

    @Override
    public void alertPositiveBtn(int responseCode, final int position, final String course_id) {
        super.alertPositiveBtn(responseCode, position, course_id);
        // FORCE_REDIRECT runs this class's onBackPressed. For PRIVATE_ACCESS, button 1 sends an
        // access request and button 2 sends a wish-list request. Other codes are left to the base
        // class.
        if (responseCode == FORCE_REDIRECT) {
            onBackPressed();
        } else if (responseCode == PRIVATE_ACCESS) {
            switch (position) {
                case 1:
                    if (InternetUtils.isConnected(getActivity())) {
                        requestPrivateAccess(course_id, "0");
                    } else {
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    requestPrivateAccess(course_id, "0");
                                }
                            }
                        });
                    }
                    break;

                case 2:
                    if (InternetUtils.isConnected(getActivity())) {
                        requestPrivateAccess(course_id, "1");
                    } else {
                        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    requestPrivateAccess(course_id, "1");
                                }
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the wish-list flag for the reply handler. The body is {"device": {device_key, source
     * "android"}}, and is_wish_list is added only when it is "1". The POST is tagged
     * PRIVATE_ACCESS_API.
     */
    private void requestPrivateAccess(String id, String is_wish_list) {
        this.is_wish_list = is_wish_list;
        String url = "https://api.course-host.example/v2.0/app/appuser/send_private_course_access_request/" + id;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject object = new JSONObject();
            try {
                object.put("device_key", UserData.getDeviceKey(getActivity()));
                object.put("source", "android");
                if (is_wish_list.equals("1")) {
                    object.put("is_wish_list", is_wish_list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonObject.put("device", object);
            Utils.showView(progress_bar);
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), PRIVATE_ACCESS_API, url, jsonObject, Utils.getHeaderUser(getActivity()), this, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the last row, assumed to be the spinner row, and notifies at the old last adapter
     * position. Example: 2 sticky posts and 21 rows become 20 rows, notified at 22.
     */
    private void removeLoadMoreProgres() {
        if (is_loading_loadmore) {
            is_loading_loadmore = false;
            if (courseValues.size() != 0) {
                if (adapter != null) {
                    courseValues.remove(courseValues.size() - 1);
                    adapter.notifyItemRemoved(skickyPostDatas.size() + courseValues.size());
                }
            }

        }
    }

    /**
     * Re-registers the FAB icon and listener each time a page arrives, because other screens may
     * have changed them.
     */
    private void assignToView() {
        ((MainActivity) getActivity()).setFabIcon(R.drawable.note);
        ((MainActivity) getActivity()).setFabClickListner(this);
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            // The item count is read before the notify and is used as the scroll target
            // afterwards.
            int currentPos = adapter.getItemCount();
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(currentPos);
            adapter.setLoaded();
        }
    }

    /**
     * The argument is an adapter position; subtracting the sticky count gives the courseValues
     * index. Example: 3 sticky posts and position 5 give index 2.
     */
    @Override
    public void OnItemClick(int skickyPostSize) {
        recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        skickyPostSize = skickyPostSize - skickyPostDatas.size();
        // is_sequence_order must be numeric, because it is parsed into a global flag for later
        // screens.
        Utils.isSequence = Integer.valueOf(courseValues.get(skickyPostSize).is_sequence_order);
        position = skickyPostSize;
        if (courseValues.get(skickyPostSize).course_type.equals("private") && courseValues.get(skickyPostSize).is_authorized.equals("false")) {
            private_access_position = skickyPostSize;
            // A course already on the wish list or pending review shows an "already requested"
            // dialog instead of a new request.
            if (courseValues.get(skickyPostSize).is_wish_list != null && courseValues.get(skickyPostSize).is_wish_list.equals("1")) {
                dataListDialogView.setPrivateContentAlert(getActivity(), "", localizationData.wishlist_message, "", this, ALREADY_REQUESTED, courseValues.get(skickyPostSize).course_id, false, localizationData.add_to_wishlist);
            } else {
                if (courseValues.get(skickyPostSize).is_pending_approval != null && courseValues.get(skickyPostSize).is_pending_approval.equals("1")) {
                    dataListDialogView.setPrivateContentAlert(getActivity(), localizationData.private_review, courseValues.get(skickyPostSize).category_lock_inst, "", this, ALREADY_REQUESTED, courseValues.get(skickyPostSize).course_id, false, localizationData.add_to_wishlist);
                } else if (courseData.is_inapp_purchase.equalsIgnoreCase("1")) {
                    String courseID = courseValues.get(skickyPostSize).course_id;
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < subScriptions.size(); i++) {
                        SubscriptionCourses subscriptionCourses = subScriptions.get(i);
                        if(courseID.equalsIgnoreCase(subscriptionCourses.course_id)) {
                            bundle.putSerializable("subscription_check", subscriptionCourses);
                            bundle.putSerializable("private_content_description", lGeneralSettinsCourseDetail);
                        }
                    }
                    if (!bundle.isEmpty()) {
                        startActivityForResult(new Intent(getContext(), PricingActivity.class).putExtras(bundle), 12);
                    } else {
                        startActivityForResult(new Intent(getContext(), PricingActivity.class), 12);
                    }
                } else {
                    // Otherwise a request dialog opens, and its buttons return through
                    // alertPositiveBtn with PRIVATE_ACCESS.
                    dataListDialogView.setPrivateContentAlert(getActivity(), localizationData.private_unlock, courseValues.get(skickyPostSize).category_lock_inst, localizationData.send_req, this, PRIVATE_ACCESS, courseValues.get(skickyPostSize).course_id, true, localizationData.add_to_wishlist);
                }
            }
        } else {
            // Before leaving, the spinner row is dropped and the paging counters are rewound by
            // rangeOfOffset.
            if (is_loading_loadmore) {
                removeLoadMoreProgres();
            }
            rangeOfOffset();
            // Two analytics events are sent: a generic click and one carrying device data and the
            // course id.
            mixpanel.track(getActivity(), "Course-Single-Click", false);
            JSONObject object = new JSONObject();
            try {
                object.put("Device_os", "android");
                object.put("Device_key", UserData.getDeviceKey(getActivity()));
                object.put("course_id", courseValues.get(skickyPostSize).course_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mixpanel.track("Course-Particular-Click", object);
            before_quiz_id = courseValues.get(skickyPostSize).before_quiz_id;
            course_id = courseValues.get(skickyPostSize).course_id;


            section_id = courseValues.get(skickyPostSize).section_id;
            name = courseValues.get(skickyPostSize).name;
            // The session course id is what updateValuesInCourseList matches after a quiz.
            session.setCourseID(course_id);
            is_contains_only_content = courseValues.get(skickyPostSize).is_contains_only_content;
            no_of_default_sections = Integer.parseInt(courseValues.get(skickyPostSize).no_of_default_sections);
            // Content-only courses with no chapters just show a message. The properties text is
            // chosen when section properties are enabled, falling back to a string resource when
            // no localized text exists.
            if (courseValues.get(skickyPostSize).is_contains_only_content == 1) {
                if (courseValues.get(skickyPostSize).no_of_chapters.equals("0")) {
                    if (courseValues.get(skickyPostSize).section_property_is_enabled != null && courseValues.get(skickyPostSize).section_property_is_enabled.equals("1")) {
                        if (localizationData.no_properties_to_display != null && !localizationData.no_properties_to_display.isEmpty()) {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_properties_to_display, root_layout);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, getString(R.string.no_properties_to_display), root_layout);
                        }
                    } else {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_chapters_alert, root_layout);
                    }
                } else {
                    // Content-only courses with 0 or 1 default sections go straight to chapters;
                    // others go to sections.
                    if (no_of_default_sections == 0 ||
                            no_of_default_sections == 1) {
                        // A pre-quiz is due when before_quiz_id is not "0" and its status is not
                        // "completed". Online it runs first; offline the quiz is skipped and the
                        // screen opens directly.
                        if (courseValues.get(skickyPostSize).before_quiz_id.equals("0") || courseValues.get(skickyPostSize).before_quiz_status.equals("completed")) {
                            launchChapterFragment();
                        } else {
                            if (InternetUtils.isConnected(getActivity())) {
                                callQuizActivity();
                            } else {
                                launchChapterFragment();
                            }
                        }
                    } else {
                        if (courseValues.get(skickyPostSize).before_quiz_id.equals("0") || courseValues.get(skickyPostSize).before_quiz_status.equals("completed")) {
                            launchSectionFragment();
                        } else {
                            if (InternetUtils.isConnected(getActivity())) {
                                callQuizActivity();
                            } else {
                                launchSectionFragment();
                            }
                        }
                    }
                }
            } else {
                // Courses with neither chapters nor sections show an alert only when both the
                // alert and the ok texts are localized.
                if (courseValues.get(skickyPostSize).no_of_chapters.equals("0") && courseValues.get(skickyPostSize).no_of_sections.equals("0")) {
                    if ((localizationData.no_sections_alert != null && !localizationData.no_sections_alert.isEmpty()) && (localizationData.ok != null && !localizationData.ok.isEmpty())) {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_sections_alert, root_layout);
                    }
                } else {
                    if (courseValues.get(skickyPostSize).before_quiz_id.equals("0") || courseValues.get(skickyPostSize).before_quiz_status.equals("completed")) {
                        launchSectionFragment();
                    } else {
                        if (InternetUtils.isConnected(getActivity())) {
                            callQuizActivity();
                        } else {
                            launchSectionFragment();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the link in the in-app browser, using the URL as its header and the theme icon colour.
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
     * Sends the tapped course, indexed by position, to the ByjiBase activity, which is told to
     * open the section screen.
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
     * Also stores the section id in the session before opening the chapter screen.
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

    @Override
    public void OnShareClicked(int skickyPostSize) {
        // The position is converted to a course index exactly as in OnItemClick. The share text
        // and subject come from the app's share templates, filled with the course name and link.
        skickyPostSize = skickyPostSize - skickyPostDatas.size();
        byjiShareDialog = new ByjiShareDialog(courseValues.get(skickyPostSize).background, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, courseValues.get(skickyPostSize).name, courseValues.get(skickyPostSize).share_url), getActivity(), this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, courseValues.get(skickyPostSize).name));
        byjiShareDialog.showDialog();
    }

    @Override
    public void showAlertDialogForWebView(int position) {
        // The index is used on skickyPostDatas as is, since sticky posts fill the first adapter
        // positions.
        dataListDialogView.setWebViewAlert(getActivity(), skickyPostDatas.get(position).name, skickyPostDatas.get(position).description, skickyPostDatas.get(position).image);
    }

    @Override
    public void navigateToBrowser(String link) {
        Intent intent = new Intent(getActivity(), BrowserEvrimex.class);
        intent.putExtra("url_to_load", link);
        intent.putExtra("header", link);
        getActivity().startActivity(intent);
    }

    /**
     * Runs the course's pre-quiz with target type "2"; the result returns under TO_SECTIONS.
     */
    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", before_quiz_id);
        intent.putExtra("target_id", course_id);
        intent.putExtra("target_type", "2");
        startActivityForResult(intent, TO_SECTIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 12:
                // After pricing succeeds, rows from the current offset onward are dropped and that
                // page is refetched. Example: offset 20 and 35 rows remove rows 20 to 34 and then
                // ask for offset 20, limit 20. Math.min keeps the sublist valid when the offset is
                // past the end.
                if (resultCode == Activity.RESULT_OK) {
                    // The current page's rows are dropped first, so the refetched ones replace
                    // them instead of being added a second time.
                    courseValues.subList(Math.min(Utils.CourseOffset, courseValues.size()), courseValues.size()).clear();
                    adapter.notifyDataSetChanged();
                    this.current_offset = Utils.CourseOffset;
                    WebService serviceObj = WebService.getInstance(getActivity());
                    serviceObj.doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS, "https://api.course-host.example/v2.0/app/appuser/course_details" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.CourseOffset + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);
                }
                break;
            case TO_SECTIONS:
                if (resultCode == Activity.RESULT_OK) {
                    // Applies the same chapter-or-section rule as OnItemClick, using the values
                    // saved at the tap.
                    if ((no_of_default_sections != 0 &&
                            no_of_default_sections != 1) || is_contains_only_content != 1) {
                        launchSectionFragment();
                    } else {
                        launchChapterFragment();
                    }
                } else {
                    // While the quiz returns without success and Utils.result is false, the quiz
                    // is opened again. Otherwise Utils.result is reset for next time.
                    if (!Utils.result && before_quiz_id != null && !before_quiz_id.isEmpty()) {
                        callQuizActivity();
                    } else {
                        Utils.result = false;
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        is_loading_loadmore = false;
        // The share dialog is dismissed so it does not outlive the view.
        if (byjiShareDialog != null && byjiShareDialog.dialog != null && byjiShareDialog.dialog.isShowing())
            byjiShareDialog.dialog.dismiss();
        // From here on, replies are ignored by onSuccessResponse.
        isCourseFragment = false;
    }

    @Override
    public void onPause() {
        // Removes any pending callbacks of runnable from the handler.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only after paging past the first page with a known total, the offset rewinds to 0. The
        // total becomes the next multiple of 20 above the row count: 45 rows give 60, and 40 rows
        // also give 60.
        if (Utils.CourseOffset != 0 && Utils.totalCountCourse != 0) {
            Utils.CourseOffset = 0;
            Utils.totalCountCourse = ((courseValues.size() / limit) + 1) * limit;
        }
    }

    /**
     * Rewinds paging as in onStop, but unconditionally. The refresh flag stays true only when
     * reload() was called and the flag was already set; otherwise it is cleared so returning does
     * not refetch.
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

    @Override
    public void onRefresh() {
        // Offline, the pull spinner is stopped at once and a retry is offered instead.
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
     * Starts over: both lists are emptied and the counters zeroed. Because totalCountCourse is 0,
     * fetchCourseDetails takes the normal paging branch at offset 0, limit 20.
     */
    private void callFreshAPI() {
        is_hasRecords = false;
        courseValues.clear();
        skickyPostDatas.clear();
        adapter.notifyDataSetChanged();
        Utils.CourseOffset = 0;
        Utils.totalCountCourse = 0;
        session.setCourseRefresh(true);
        fetchCourseDetails();
    }

    @Override
    public void onBackPressed() {
        // Only records the course id and sets Utils.isbackpressed; no navigation happens here.
        session.setCourseID(course_id);
        Utils.isbackpressed = true;
    }

    @Override
    public void reload() {
        // Only sets the flag that rangeOfOffset reads on the next course tap.
        isSameReload = true;
    }

    @Override
    public void onfabClick() {
        // Opens the notes screen in the ByjiBase activity, tagged with fragment "course". The same
        // bundle is reused by the offline retry.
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
