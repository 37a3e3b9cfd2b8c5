/*
 * Shows a paged list of the user's progress per course, fetched from a web service, and turns a
 * tap on a course into a pre-course quiz, a section screen, a chapter screen or a private-access
 * request. onCreateView binds the views, onActivityCreated reads theme and localization data from
 * the session and wires the adapter, and every onResume calls init, which applies the theme and
 * requests the page at the shared Utils.CourseOffset. Replies arrive in onSuccessResponse or
 * onErrorResponse; list replies go to parseResponse, which rewrites courseValues from the
 * request's offset onward and refreshes the adapter. Load-more, pull-to-refresh, retry snackbars
 * and back presses all move Utils.CourseOffset, which lives outside this class. Quiz results come
 * back through onActivityResult, which reuses the tapped course's saved fields to pick the next
 * screen.
 */
package com.talranor.demo.progress;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.customshare.ByjiShareDialog;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.progress.adapter.ProgressAdapter;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.SameScreenReload;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh listener, back-press listener, reload target and adapter click
 * listener, and passes itself as the callback for both web requests, so every reply lands in the
 * overridden onSuccessResponse and onErrorResponse.
 */
public class MyProgressFragment extends FragmentParent implements SwipeRefreshLayout.OnRefreshListener, OnBackPressedListener, SameScreenReload, ProgressAdapter.OnItemClickListner {


    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout rlv_no_progress;
    private static final String TAG = "TodayFragment";
    private ProgressBar progress_bar;
    private Session session;

    private LocalizationData localizationData;
    private Button btn_view_courses;
    private TextView txt_noProgress, tv_no_progress;

    private CourseData courseData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout root_layout;
    /**
     * Copied from the tapped row in OnItemClick and read later by the launch methods and
     * callQuizActivity, including after a quiz returns.
     */
    private String section_id, course_id;
    private String name;
    private final String TAG_FETCH_COURSE_DETAILS = "fetchCourseDetails";
    private Boolean is_hasRecords;
    private ProgressAdapter adapter;
    /**
     * Backing list handed to the adapter: the fetched courses plus, while a load-more is pending,
     * one trailing null row.
     */
    public ArrayList<SubCourseData> courseValues = new ArrayList<>();
    /**
     * True from a load-more request until its reply or error is handled; it tells
     * removeLoadMoreProgres that a trailing null row exists and tells onErrorResponse to roll the
     * offset back.
     */
    private Boolean is_loading_loadmore = false;
    /**
     * Request code of the quiz started in callQuizActivity, matched in onActivityResult.
     */
    private int TO_SECTIONS = 569;
    ByjiShareDialog byjiShareDialog;
    private Runnable runnable;
    private int is_contains_only_content = 0;
    private int no_of_default_sections = 0;
    /**
     * Request codes given to dialogs; alertPositiveBtn acts on FORCE_REDIRECT and PRIVATE_ACCESS,
     * and has no branch for ALREADY_REQUESTED.
     */
    private int FORCE_REDIRECT = 1010;
    private String before_quiz_id;
    private int PRIVATE_ACCESS = 12345;
    private int ALREADY_REQUESTED = 54321;
    /**
     * Tag of the access-request POST, which lets onSuccessResponse tell its reply apart from a
     * list reply.
     */
    private String PRIVATE_ACCESS_API = "private_api_access";
    private boolean isSameReload = false;
    /**
     * Offset of the request in flight, captured in fetchCourseDetails and used by parseResponse to
     * truncate the list.
     */
    private int current_offset = 0;
    /**
     * Read from general_settings of a list reply; only "1" lets OnItemClick show the
     * private-access dialogs.
     */
    private String is_private_content_display = "0";
    private String private_content_display_text = "";
    /**
     * Set by requestPrivateAccess and copied onto the tapped row when the access reply is valid.
     */
    private String is_wish_list = "";
    /**
     * Index of the last tapped row; the access reply updates whichever row this holds when it
     * arrives.
     */
    private int position;
    private int course_details_count = 0;

    /**
     * Page size sent with every list request and the step by which the offset moves.
     */
    private final int limit = 20;
    private Handler handler = new Handler();
    /**
     * Cleared in onDestroyView so that onSuccessResponse ignores replies arriving after the view
     * is gone.
     */
    private boolean isMyProgressFragment = true;

    public MyProgressFragment() {
        // Required empty public constructor
    }

    /**
     * Runs init on each resume, so coming back from another screen re-themes the views and
     * requests the page at the current offset again instead of trusting the rows already held.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        init();
    }

    /**
     * Only binds views and the refresh listener; colors are applied later in init, because
     * courseData is first read from the session in onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_progress, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        root_layout = rootView.findViewById(R.id.root_layout);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        rlv_no_progress = rootView.findViewById(R.id.rlv_no_progress);
        btn_view_courses = rootView.findViewById(R.id.btn_view_courses);
        tv_no_progress = rootView.findViewById(R.id.tv_no_progress);
        txt_noProgress = rootView.findViewById(R.id.txt_noProgress);
        swipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    /**
     * When hosted by ByjiBase, the toolbar's navigation icon acts as a back press and the drawer,
     * fab and gamification icon are hidden; onDestroyView restores the toolbar style and drawer.
     * The adapter is built over courseValues itself, so later adds and removes on the list reach
     * it after a notify call.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ByjiBase) {
            getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            ((ByjiBase) getActivity()).hideDrawer();
            ((ByjiBase) getActivity()).fabHide();
            ((ByjiBase) getActivity()).setInVisibleGamificationIcon();
        }
        session = new Session(getActivity());
        session.setisChapterGrid(false);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        if (getActivity() instanceof ByjiBase) {
            ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myprogress.header_background_color));
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.header_text_color));
        }

        // Tints the indeterminate spinner with the theme's icon color using MULTIPLY blending.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ProgressAdapter(getActivity(), (ProgressAdapter.OnItemClickListner) this, courseValues, recyclerView);
        recyclerView.setAdapter(adapter);
        isMyProgressFragment = true;
        // A next page is requested only if the last reply reported has_records; offline, a
        // snackbar is shown and the offset stays unchanged.
        adapter.setOnLoadMoreListener(new ProgressAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (is_hasRecords) {
                    if (InternetUtils.isConnected(getActivity())) {
                        // A null row is appended as a placeholder at the end;
                        // removeLoadMoreProgres takes the last row off again when the page's reply
                        // or error is handled.
                        courseValues.add(null);
                        adapter.notifyItemInserted(courseValues.size() - 1);
                        // Utils.CourseOffset is shared static state and advances by the page size:
                        // 0, then 20, then 40.
                        Utils.CourseOffset = Utils.CourseOffset + limit;
                        is_loading_loadmore = true;
                        fetchCourseDetails();
                    } else
                        snackBarUtil.shortSnack(getView().getRootView(), localizationData.network_failed);

                }
            }
        });
    }

    /**
     * Applies theme colors and localized texts, then requests the page at the current offset; it
     * depends on courseData and localizationData set in onActivityCreated.
     */
    private void init() {
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myprogress.body_background_color));
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), Color.parseColor(courseData.course.theme.global_settings.icon_background_color), Color.parseColor(courseData.course.theme.global_settings.icon_background_color));

        tv_no_progress.setText(localizationData.progress_nocontent);
        txt_noProgress.setText(localizationData.progress_nocontent_description);
        btn_view_courses.setText(localizationData.view_course);
        // The rounded background is set first so that getBackground returns the GradientDrawable
        // that the next line casts and tints.
        btn_view_courses.setBackgroundResource(R.drawable.rounded_button);
        ((GradientDrawable) btn_view_courses.getBackground()).setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        btn_view_courses.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
        tv_no_progress.setTextColor(Color.parseColor(courseData.course.theme.screens.myprogress.body_text_color));
        txt_noProgress.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        btn_view_courses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "view courses" button on the empty-progress view simply goes back.
                getActivity().onBackPressed();
            }
        });

        if (getActivity() instanceof ByjiBase) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(getString(R.string.my_progress));
            // Title style follows the length of localizationData.courses: strictly between the min
            // and max resource counts gets text_appear, above max gets text_appear_min, and a
            // length at or below min, or exactly max, keeps the current style.
            if (localizationData.courses.length() > getResources().getInteger(R.integer.Header_char_count_min) && localizationData.courses.length() < getResources().getInteger(R.integer.Header_char_count_max)) {
                ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), R.style.text_appear);
            } else if (localizationData.courses.length() > getResources().getInteger(R.integer.Header_char_count_max)) {
                ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), R.style.text_appear_min);
            }
        }
        // Online, the centre spinner is shown and the page requested; offline, a retry snackbar is
        // shown instead.
        if (InternetUtils.isConnected(getActivity())) {
            Utils.showView(progress_bar);
            fetchCourseDetails();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        // A retry starts over from the first page and raises the session's
                        // course-refresh flag before fetching.
                        Utils.CourseOffset = 0;
                        session.setCourseRefresh(true);
                        fetchCourseDetails();
                    }
                }
            });
        }

    }

    /**
     * Sends one GET for the page at Utils.CourseOffset; the reply carries TAG_FETCH_COURSE_DETAILS
     * and reaches parseResponse through onSuccessResponse.
     */
    private void fetchCourseDetails() {
        try {
            // The offset is captured before sending so parseResponse truncates against this
            // request's offset even if Utils.CourseOffset moves before the reply.
            course_details_count = Utils.CourseOffset;
            // The centre spinner is for a first page without pull-to-refresh, whose own indicator
            // is already visible; later pages rely on the placeholder row.
            if (Utils.CourseOffset == 0 && !swipeRefreshLayout.isRefreshing())
                Utils.showView(progress_bar);
            current_offset = Utils.CourseOffset;
            // offset and limit select the page.
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS, "https://api.learning-platform.example/v2.0/app/appuser/course_wise_my_progress_list" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.CourseOffset + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);
        } catch (Exception e) {
            // A failure while building or sending the request is only logged, so no reply and no
            // error callback follow.
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * The base class sees every reply first; here, replies are handled only while the view exists.
     */
    @Override
    public void onSuccessResponse(String requestTag, int responseCode, String response_message) {
        super.onSuccessResponse(requestTag, responseCode, response_message);
        if (isMyProgressFragment && requestTag.equals(PRIVATE_ACCESS_API)) {
            // The access-request reply holds no list: its message is shown, and a valid one marks
            // the tapped course as the reply says.
            Utils.hideView(progress_bar);
            try {
                JSONObject reply = new JSONObject(response_message);
                if (reply.getBoolean("valid")) {
                    // position is the row tapped in OnItemClick, and is_wish_list is the value
                    // requestPrivateAccess sent with the request.
                    courseValues.get(position).is_pending_approval = reply.getString("is_pending");
                    courseValues.get(position).is_wish_list = is_wish_list;
                }
                // The reply's message is shown whether or not it is valid, with valid passed along
                // to style the alert.
                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), reply.getBoolean("valid"), reply.getString("message"), root_layout);
            } catch (JSONException e) {
                byjiLog.Error(TAG, e.getMessage());
            }
        } else if (isMyProgressFragment) {
            // Any other tag is treated as a list reply.
            parseResponse(requestTag, response_message);
        }
    }

    /**
     * Example: a load-more moved the offset from 20 to 40; the failure moves it back to 20, so the
     * next load-more asks for the same page.
     */
    @Override
    public void onErrorResponse(String requestTag, int responseCode, String responseError) {
        // Every failure clears the load-more state, so another page can be requested later.
        if (is_loading_loadmore)
            Utils.CourseOffset = Utils.CourseOffset - limit;
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        // removeLoadMoreProgres drops the placeholder only while the flag is still set, so it has
        // to run before the flag is cleared.
        removeLoadMoreProgres();
        is_loading_loadmore = false;
        // Online, the base class handles the error; offline, a retry snackbar restarts from the
        // first page.
        if (InternetUtils.isConnected(getActivity()))
            super.onErrorResponse(requestTag, responseCode, responseError);
        else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        Utils.CourseOffset = 0;
                        session.setCourseRefresh(true);
                        fetchCourseDetails();
                    }
                }
            });
        }
        Utils.hideView(progress_bar);
    }

    /**
     * Handles a list reply: a valid one replaces rows from current_offset on with the page's
     * courses and refreshes the list; an invalid one clears the list, shows the empty view and
     * handles a forced logout.
     */
    private void parseResponse(String requestTag, String response_message) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        Utils.hideView(progress_bar);

        try {
            JSONObject jsonObject = new JSONObject(response_message);
            if (jsonObject.getBoolean("valid")) {
                Utils.hideView(rlv_no_progress);
                removeLoadMoreProgres();
                // current_offset was captured when the request was sent. A page replaces the rows
                // from its offset on (the whole list for the first page), so a page fetched again
                // on return (onResume) is not added twice.
                while (courseValues.size() > current_offset)
                    courseValues.remove(courseValues.size() - 1);
                // Private-content settings are kept in fields for OnItemClick.
                if (jsonObject.has("general_settings")) {
                    JSONObject general_settings = jsonObject.getJSONObject("general_settings");
                    is_private_content_display = general_settings.getString("is_private_content_display");
                    private_content_display_text = general_settings.getString("private_content_display_text");
                }
                if (jsonObject.has("courses")) {
                    JSONObject course = jsonObject.getJSONObject("courses");
                    // has_records gates the next load-more; when the key is absent the previous
                    // value is kept.
                    if (course.has("has_records")) {
                        is_hasRecords = course.getBoolean("has_records");
                    }

                    if (course.has("course")) {
                        JSONArray jsonArray = course.getJSONArray("course");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SubCourseData course_data = (getGson().fromJson(jsonArray.getJSONObject(i).toString(), SubCourseData.class));
                            // After truncation to 20 rows with Utils.CourseOffset 20, row i=0 goes
                            // to index 20 and i=1 to index 21, so the page lands in reply order;
                            // if the list is shorter than the offset (say 0 rows at offset 20)
                            // each row is appended instead.
                            if (courseValues.size() >= Utils.CourseOffset && courseValues.size() >= (Utils.CourseOffset + i))
                                courseValues.add((Utils.CourseOffset + i), course_data);
                            else
                                courseValues.add(course_data);
                        }
                    }
                } else if (courseValues != null && courseValues.size() > 0) {
                    courseValues.clear();
                }

                assignToView();
            } else {
                if (courseValues != null && courseValues.size() > 0) {
                    courseValues.clear();
                }

                // An invalid reply hides the list and shows the empty-progress view.
                recyclerView.setVisibility(View.GONE);
                Utils.showView(rlv_no_progress);

                // With force_logout, the empty view is hidden again, the value is stored in
                // UserData.Force_Logout and passed with the reply's message to
                // Utils.checkIfAccessDenied.
                if (jsonObject.has("force_logout")) {
                    Utils.hideView(rlv_no_progress);
                    UserData.Force_Logout = jsonObject.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), true, UserData.Force_Logout);
                }
            }
        } catch (JSONException | NullPointerException e) {
            // A malformed reply or missing field is logged, the raw reply plus error text is saved
            // in the session, and the failure then takes the same path as a failed request, with
            // code 200 and a generic message.
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response_message + e.getMessage());
            onErrorResponse(requestTag, 200, getString(R.string.unable_to_call_api));
        }
    }


    /**
     * For PRIVATE_ACCESS, button 1 sends a plain access request and button 2 sends one that also
     * asks for the wish list; other values do nothing. FORCE_REDIRECT calls this class's
     * onBackPressed, which resets shared state without navigating.
     */
    @Override
    public void alertPositiveBtn(int requestCode, int which, String alert_id) {
        super.alertPositiveBtn(requestCode, which, alert_id);
        if (requestCode == FORCE_REDIRECT) {
            onBackPressed();
        } else if (requestCode == PRIVATE_ACCESS) {
            switch (which) {
                case 1:
                    requestPrivateAccess(alert_id, "0");
                    break;
                case 2:
                    requestPrivateAccess(alert_id, "1");
                    break;
            }
        }
    }

    /**
     * Posts a body of the form {"device": {device_key, source, plus is_wish_list only when it is
     * "1"}} for the given course id; the reply comes back under PRIVATE_ACCESS_API. If filling the
     * device object throws, the request still goes out with whatever fields were set.
     */
    private void requestPrivateAccess(String id, String is_wish) {
        is_wish_list = is_wish;
        String URl = "https://api.learning-platform.example/v2.0/app/appuser/send_private_course_access_request/" + id;
        JSONObject object = new JSONObject();
        JSONObject device = new JSONObject();
        try {
            try {
                device.put("device_key", UserData.getDeviceKey(getActivity()));
                device.put("source", "android");
                if (is_wish.equals("1")) {
                    device.put("is_wish_list", is_wish);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            object.put("device", device);
            Utils.showView(progress_bar);
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), PRIVATE_ACCESS_API, URl, object, Utils.getHeaderUser(getActivity()), this, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the last row, which is the placeholder added in onLoadMore while a load-more is
     * pending, and clears the flag; on an empty list only the flag is cleared.
     */
    private void removeLoadMoreProgres() {
        if (is_loading_loadmore) {
            is_loading_loadmore = false;
            if (!(courseValues.size() == 0) && adapter != null) {
                int lastIndex = courseValues.size() - 1;
                courseValues.remove(lastIndex);
                adapter.notifyItemRemoved(lastIndex);
            }

        }
    }

    /**
     * Makes the list visible, redraws all rows and calls setLoaded on the adapter after each valid
     * page.
     */
    private void assignToView() {
        recyclerView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    /**
     * A private course that is not authorized, when the display flag is "1", opens a dialog
     * instead of navigating: a wish-listed or pending course gets an informational dialog under
     * ALREADY_REQUESTED with no send button, any other gets the send-request dialog under
     * PRIVATE_ACCESS.
     */
    @Override
    public void OnItemClick(final int position) {
        this.position = position;


        if (courseValues.get(position).course_type.equals("private") && courseValues.get(position).is_authorized.equals("false") && is_private_content_display.equals("1")) {
            if (courseValues.get(position).is_wish_list != null && courseValues.get(position).is_wish_list.equals("1")) {
                dataListDialogView.setPrivateContentAlert(getActivity(), "", localizationData.wishlist_message, "", MyProgressFragment.this, ALREADY_REQUESTED, courseValues.get(position).course_id, false, localizationData.add_to_wishlist);
            } else {
                if (courseValues.get(position).is_pending_approval != null && courseValues.get(position).is_pending_approval.equals("1")) {
                    dataListDialogView.setPrivateContentAlert(getActivity(), localizationData.private_review, localizationData.private_body, "", MyProgressFragment.this, ALREADY_REQUESTED, courseValues.get(position).course_id, false, localizationData.add_to_wishlist);
                } else {
                    dataListDialogView.setPrivateContentAlert(getActivity(), localizationData.private_unlock, private_content_display_text, localizationData.send_req, MyProgressFragment.this, PRIVATE_ACCESS, courseValues.get(position).course_id, true, localizationData.add_to_wishlist);
                }
            }
        } else {
            // A pending placeholder row is removed before leaving the screen.
            if (is_loading_loadmore)
                removeLoadMoreProgres();
            // The tapped row's fields are copied into members because the launch methods and
            // onActivityResult read them later.
            before_quiz_id = courseValues.get(position).before_quiz_id;
            course_id = courseValues.get(position).course_id;
            section_id = courseValues.get(position).section_id;
            name = courseValues.get(position).name;
            session.setCourseID(course_id);
            is_contains_only_content = courseValues.get(position).is_contains_only_content;
            no_of_default_sections = Integer.parseInt(courseValues.get(position).no_of_default_sections);
            // Utils.isSequence is shared state set from the row's is_sequence_order: 1 for "1",
            // else 0.
            if (courseValues.get(position).is_sequence_order.equals("1")) {
                Utils.isSequence = 1;
            } else {
                Utils.isSequence = 0;
            }
            // Content-only courses branch on chapter and default-section counts; other courses go
            // to sections.
            if (courseValues.get(position).is_contains_only_content == 1) {
                // With no chapters only a snackbar is shown; its text depends on
                // section_property_is_enabled and falls back to the string resource when the
                // localized text is null or empty.
                if (courseValues.get(position).no_of_chapters.equals("0")) {
                    if (courseValues.get(position).section_property_is_enabled != null && courseValues.get(position).section_property_is_enabled.equals("1")) {
                        if (localizationData.no_properties_to_display != null && !localizationData.no_properties_to_display.isEmpty())
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_properties_to_display, root_layout);
                        else
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, getString(R.string.no_properties_to_display), root_layout);

                    } else
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_chapters_alert, root_layout);

                } else if (no_of_default_sections == 0 || no_of_default_sections == 1) {
                    // With zero or one default section the chapter screen opens directly; a
                    // before-quiz that is set (id not "0") and not completed comes first when
                    // online, while offline the quiz is skipped.
                    if (!(courseValues.get(position).before_quiz_id.equals("0")) && !(courseValues.get(position).before_quiz_status.equals("completed"))) {
                        if (InternetUtils.isConnected(getActivity())) {
                            callQuizActivity();
                        } else {
                            launchChapterFragment();
                        }
                    } else
                        launchChapterFragment();
                } else {
                    // With more default sections the section screen opens, under the same
                    // before-quiz rule.
                    if (!(courseValues.get(position).before_quiz_id.equals("0")) && !(courseValues.get(position).before_quiz_status.equals("completed"))) {
                        if (InternetUtils.isConnected(getActivity())) {
                            callQuizActivity();
                        } else {
                            launchSectionFragment();
                        }
                    } else
                        launchSectionFragment();
                }
            } else if (courseValues.get(position).no_of_chapters.equals("0") && courseValues.get(position).no_of_sections.equals("0")) {

                // Nothing is shown unless both the localized alert and ok texts are non-empty.
                if (localizationData.no_sections_alert != null && !localizationData.no_sections_alert.isEmpty() && localizationData.ok != null && !localizationData.ok.isEmpty()) {
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_sections_alert, root_layout);
                }

            } else if (!(courseValues.get(position).before_quiz_id.equals("0")) && !(courseValues.get(position).before_quiz_status.equals("completed"))) {
                // Same before-quiz rule for ordinary courses: quiz when online, otherwise straight
                // to the sections.
                if (InternetUtils.isConnected(getActivity())) {
                    callQuizActivity();
                } else {
                    launchSectionFragment();
                }
            } else
                launchSectionFragment();
        }


    }
    /**
     * Opens ByjiBase with redirectTo "section", passing the course id and the tapped SubCourseData
     * row as a Serializable extra.
     */
    private void launchSectionFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        bundle.putSerializable("course_data", courseValues.get(position));
        Intent intent = new Intent(getActivity(), ByjiBase.class);
        intent.putExtras(bundle);
        intent.putExtra("direct", true);
        intent.putExtra("redirectTo","section");
        startActivity(intent);
    }

    /**
     * Opens ByjiBase with redirectTo "chapter" for the saved course and section, and also stores
     * the section id in the session.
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
        intent.putExtra("redirectTo","chapter");
        startActivity(intent);
    }

    /**
     * Starts the before-quiz for the saved course with request code TO_SECTIONS, so its result
     * comes back to onActivityResult.
     */
    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", before_quiz_id);
        intent.putExtra("target_id", course_id);
        intent.putExtra("target_type", "2");
        startActivityForResult(intent, TO_SECTIONS);
    }


    /**
     * On RESULT_OK the saved fields pick the next screen as OnItemClick would: a content-only
     * course with zero or one default section goes to chapters, anything else to sections.
     * Otherwise, unless Utils.result is set, a non-empty before_quiz_id reopens the quiz; if not,
     * Utils.result is reset and init requests the page again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_SECTIONS) {
                if ((no_of_default_sections == 0 || no_of_default_sections == 1) && is_contains_only_content == 1) {
                    launchChapterFragment();
                } else
                    launchSectionFragment();
            }
        } else {
            if (requestCode == TO_SECTIONS) {
                if (!Utils.result && before_quiz_id != null && !before_quiz_id.isEmpty()) {
                    callQuizActivity();
                }else {
                    Utils.result = false;
                    init();
                }
            }
        }
    }

    /**
     * Clears the load-more flag, restores the toolbar's default title style and the drawer, and
     * stops later replies from being handled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        is_loading_loadmore = false;
        if (getActivity() instanceof ByjiBase) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
            ((ByjiBase) getActivity()).showDrawer();
        }
        isMyProgressFragment = false;
    }

    @Override
    public void onPause() {
        // Removes any posts of runnable still queued on handler before the fragment pauses.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Online, pull-to-refresh restarts paging; offline, the indicator is stopped and a snackbar
     * retry restarts paging once a connection exists.
     */
    @Override
    public void onRefresh() {
        if (InternetUtils.isConnected(getActivity())) {
            callFreshAPI();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callFreshAPI();
                    }
                }
            });
        }
    }

    /**
     * Restarts paging: has_records is set false so no load-more fires until a reply sets it, and
     * with offset 0 and an empty list the reply fills rows from index 0.
     */
    private void callFreshAPI() {
        is_hasRecords = false;
        Utils.CourseOffset = 0;
        courseValues.clear();
        adapter.notifyDataSetChanged();
        fetchCourseDetails();
    }

    /**
     * Resets the shared offset so the next visit starts at the first page, and sets
     * Utils.isbackpressed; navigation is left to the caller.
     */
    @Override
    public void onBackPressed() {
        Utils.CourseOffset = 0;
        Utils.isbackpressed = true;
    }

    /**
     * Only records the request in isSameReload; no fetch is started here.
     */
    @Override
    public void reload() {
        isSameReload = true;

    }

    /**
     * Hides the action and gamification menu items while hosted by ByjiBase.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() instanceof ByjiBase && menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    /**
     * Options-menu callbacks, including onPrepareOptionsMenu, are enabled only when the host is
     * ByjiBase.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ByjiBase) {
            setHasOptionsMenu(true);
        }
    }
}
