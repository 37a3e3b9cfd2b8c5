/*
 * Loads the user's "today" list of watched chapters from a web service, shows it in a vertical
 * RecyclerView, and, when a row is tapped, opens either a quiz that must come before the chapter
 * or the chapter detail screen. onCreateView binds the views, onActivityCreated reads the course
 * theme from Session and builds the adapter over the shared todayValues list, and init applies
 * colors and starts the fetch. Responses arrive through the inherited
 * onSuccessResponse/onErrorResponse callbacks, and parseResponse fills todayValues in place.
 * OnItemClick stores the tapped chapter's ids in fields that callDetailsActivity, callQuizActivity
 * and onActivityResult read later, so it must run before them.
 */
package com.talranor.demo.today;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.today.adapter.TodayAdapter;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayFragment extends FragmentParent implements SwipeRefreshLayout.OnRefreshListener, OnBackPressedListener, TodayAdapter.OnItemClickListner {
    private static final String TAG = "TodayFragment";
    private final String TAG_FETCH_COURSE_DETAILS = "fetchTodayDetails";
    /**
     * The adapter is given this same list object, so rows change only by mutating it in place and
     * then calling notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    public ArrayList<ChapterData> todayValues = new ArrayList<>();
    private View rootView;
    private ProgressBar progress_bar;
    private RelativeLayout root_layout;
    private LocalizationData localizationData;
    private CourseData courseData;
    private GmTextView txt_noToday, btn_course_viewcategory;
    /**
     * Request code passed to the single-button alert and matched again in alertPositiveBtn.
     */
    private int FORCE_REDIRECT = 1010;
    private RecyclerView recyclerView;
    private ImageView iv_no_search;
    private GmTextView tv_no_search, txt_noSearch;
    /**
     * parseResponse clears the list only while this is 0; any other value would make new items
     * append to the existing rows.
     */
    private int current_offset = 0;
    private RelativeLayout rl_course_nodata;
    /**
     * Copied from the tapped chapter in OnItemClick and read later by the intent builders and by
     * onActivityResult.
     */
    private String course_id, section_id, after_quiz_id, before_quiz_id;
    private String chapter_video_id;
    /**
     * Page size appended to the request URL as "&limit=10".
     */
    private final int limit = 10;
    private TodayAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Runnable runnable;
    private Session session;
    private Handler handler = new Handler();
    /**
     * Gates parseResponse; it is cleared in onDestroyView so that a response arriving after the
     * views are gone does not touch them.
     */
    private boolean isTodayFragment = true;
    private ChapterData selectedChapter;
    /**
     * Request code for the quiz; onActivityResult reacts only to this code.
     */
    private final int TO_DETAILS = 796;

    public TodayFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces portrait each time the fragment becomes visible again, not only on first
        // creation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course, container, false);
        setHasOptionsMenu(true);
        MainActivity activity = ((MainActivity) getActivity());

        recyclerView = rootView.findViewById(R.id.recyclerView);
        root_layout = rootView.findViewById(R.id.root_layout);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        txt_noToday = rootView.findViewById(R.id.txt_noCourse);
        rl_course_nodata = rootView.findViewById(R.id.rl_course_nodata);
        iv_no_search = rootView.findViewById(R.id.iv_no_search);
        tv_no_search = rootView.findViewById(R.id.tv_no_search);
        txt_noSearch = rootView.findViewById(R.id.txt_noSearch);
        btn_course_viewcategory = rootView.findViewById(R.id.btn_course_viewcategory);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh gesture calls onRefresh on this fragment.
        swipeRefreshLayout.setOnRefreshListener(this);


        // Button in the empty-state panel; it does nothing unless the host activity is a
        // MainActivity.
        btn_course_viewcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).loadCourse();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = new Session(getActivity());
        // The course JSON stored in Session supplies every theme color used in this class, so it
        // must be parsed before init or parseResponse run.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // MULTIPLY tints the indeterminate spinner with the theme's icon color.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // Built here rather than in onCreateView because it needs the activity; the final false is
        // passed straight to TodayAdapter.
        adapter = new TodayAdapter(getActivity(), TodayFragment.this, this.todayValues, recyclerView, false);
        recyclerView.setAdapter(adapter);
        isTodayFragment = true;

        // When opened from a notification, the notification id is reported for tracking before the
        // list loads.
        if (getArguments() != null) {
            if (getArguments().containsKey("notification_id")) {
                Log.e(TAG, "onActivityCreated: Notificationid  = " + getArguments().containsKey("notification_id"));
                NotificationDetails details = new NotificationDetails();
                details.notificationTracking(getActivity(), getArguments().getString("notification_id"));

            }
        }
        init();
    }

    /**
     * Reads localized strings, applies theme colors, then fetches if online; offline, it shows a
     * snackbar whose action retries the fetch only if a connection exists by then.
     */
    private void init() {
        String localization_data = session.getStringValues("localization_data");
        localizationData = ((MainActivity) getActivity()).getGson().fromJson(localization_data, LocalizationData.class);

        //set theme colors
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.hot_updates.body_background_color));
        int color = Color.parseColor(courseData.course.theme.global_settings.icon_background_color);
        // The swipe spinner cycles through three colors; passing one color three times keeps it a
        // single color.
        swipeRefreshLayout.setColorSchemeColors(color, color, color);
        txt_noToday.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
        if (InternetUtils.isConnected(getActivity())) {
            Utils.showView(progress_bar);
            fetchTodayDetails();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        Utils.showView(progress_bar);
                        fetchTodayDetails();
                    }
                }
            });
        }
    }

    private void fetchTodayDetails() {
        try {
            // During a pull-to-refresh the swipe spinner is already showing, so the center
            // progress bar is skipped to avoid two spinners.
            if (!swipeRefreshLayout.isRefreshing()) {
                Utils.showView(progress_bar);
            }
            // Always asks for the first page: offset 0 and limit 10, after the user query
            // parameters from UserData.
            String url = "https://api.lessons.example/v2.0/app/appuser/get_watched_todays_list" + UserData.extraParamsForGet(getActivity()) + "&offset=0&limit="+ limit;
            // The response is delivered back to this fragment tagged TAG_FETCH_COURSE_DETAILS.
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_COURSE_DETAILS, url, Utils.getHeaderUser(getActivity()), this, false);
        } catch (Exception e) {
            // A failure here is only logged; the progress bar shown above stays visible.
            byjiLog.Error(TAG, e.getMessage());
        }
    }


    @Override
    public void onSuccessResponse(String tag, int code, String response) {
        super.onSuccessResponse(tag, code, response);
        if (isTodayFragment) {
            parseResponse(tag, response);
        }

    }

    @Override
    public void onErrorResponse(String tag, int code, String response) {
        // The refresh spinner is stopped and the progress bar hidden on every error; with a
        // connection the parent class handles the error, without one a localized no-internet
        // snackbar is shown.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        if (InternetUtils.isConnected(getActivity())) {
            super.onErrorResponse(tag, code, response);
        } else {
            snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
        }
        Utils.hideView(progress_bar);
    }

    /**
     * Stops both spinners first, then either fills the list (valid true) or builds the themed
     * empty-state panel (valid false); parse or null errors are routed to onErrorResponse.
     */
    private void parseResponse(String tag, String response) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        Utils.hideView(progress_bar);
        try {
            JSONObject mainResponse = new JSONObject(response);

            if (mainResponse.getBoolean("valid")) {
                Utils.hideView(txt_noToday);
                // With current_offset 0, a valid response replaces the rows rather than adding to
                // them.
                if (current_offset == 0) {
                    this.todayValues.clear();
                }

                // A valid response without content_list empties the list, so the view shows no
                // rows.
                if (mainResponse.has("content_list")) {
                    JSONArray courseDataArray = mainResponse.getJSONArray("content_list");
                    for (int i = 0; i < courseDataArray.length(); i++) {
                        JSONObject courseDataObject = courseDataArray.getJSONObject(i);

                        // Each array element is turned back into a JSON string so Gson can map it
                        // onto ChapterData.
                        ChapterData chapterData = getGson().fromJson(courseDataObject.toString(), ChapterData.class);

                        todayValues.add(chapterData);
                    }

                } else {
                    if (this.todayValues != null && this.todayValues.size() > 0) {
                        this.todayValues.clear();
                    }
                }
                assignToView();

            } else {
                // Invalid response: the list is emptied, the RecyclerView hidden, and the
                // empty-state panel filled with localized text and theme colors.
                if (this.todayValues != null && this.todayValues.size() > 0) {
                    this.todayValues.clear();
                }
                recyclerView.setVisibility(View.GONE);
                txt_noToday.setText(mainResponse.getString("message"));
                tv_no_search.setText(localizationData.hotupdate_nocontent);
                txt_noSearch.setText(localizationData.hotupdate_nocontent_description);
                btn_course_viewcategory.setBackgroundResource(R.drawable.rounded_button);
                btn_course_viewcategory.setText(localizationData.view_course);
                btn_course_viewcategory.setTextColor(getResources().getColor(R.color.white));
                // The cast relies on rounded_button being a shape drawable; its fill is set to the
                // theme's button color.
                GradientDrawable background1 = (GradientDrawable) btn_course_viewcategory.getBackground();
                background1.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));

                Utils.showView(rl_course_nodata);
                tv_no_search.setTextColor(Color.parseColor(courseData.course.theme.screens.hot_updates.body_text_color));
                txt_noSearch.setTextColor(Color.parseColor(courseData.course.theme.screens.hot_updates.body_text_color));

                // force_logout takes precedence; force_redirect is checked only when force_logout
                // is absent, and acts only when its value is 1.
                if (mainResponse.has("force_logout")) {
                    Utils.hideView(txt_noToday);
                    UserData.Force_Logout = mainResponse.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), mainResponse.getString("message"), true, UserData.Force_Logout);
                } else if (mainResponse.has("force_redirect")) {
                    if (mainResponse.getInt("force_redirect") == 1) {
                        Utils.hideView(txt_noToday);
                        // Answered through alertPositiveBtn with the FORCE_REDIRECT request code.
                        dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, this.getActivity(), this, mainResponse.getString("message"), localizationData.ok);
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    @Override
    public void alertPositiveBtn(int request_code, int respond_code, String title) {
        super.alertPositiveBtn(request_code, respond_code, title);
        // OK on the forced-redirect dialog calls onBackPressed, which only sets the shared
        // Utils.isbackpressed flag.
        if (request_code == FORCE_REDIRECT) {
            onBackPressed();
        }
    }

    private void assignToView() {

        recyclerView.setVisibility(View.VISIBLE);

        // The adapter holds todayValues itself, so a notify is all it needs to redraw.
        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late network responses are ignored after this point; see parseResponse gating.
        isTodayFragment = false;
    }


    @Override
    public void onPause() {
        // Removes any pending posts of runnable from the handler before pausing.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Offline, the spinner is stopped at once and the snackbar action retries only if a connection
     * has appeared.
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

    private void callFreshAPI() {
        // Clearing and notifying before the request removes stale rows while the new list loads.
        this.todayValues.clear();
        adapter.notifyDataSetChanged();
        fetchTodayDetails();
    }

    @Override
    public void onBackPressed() {
        Utils.isbackpressed = true;
    }


    /**
     * Example: before_quiz_id "0" opens details; "12" with status "completed" opens details; "12"
     * with another status opens the quiz when online, and details when offline.
     */
    @Override
    public void OnItemClick(ChapterData chapterData, int position) {
        before_quiz_id = chapterData.before_quiz_id;
        chapter_video_id = chapterData.chapter_video_id;
        course_id = chapterData.course_id;
        section_id = chapterData.section_id;
        after_quiz_id = chapterData.after_quiz_id;
        selectedChapter = chapterData;
        if (chapterData.before_quiz_id.equals("0") || (chapterData.before_quiz_status.equals("completed"))) {
            callDetailsActivity(chapterData);
        } else {
            if (InternetUtils.isConnected(getActivity())) {
                callQuizActivity();
            } else {
                callDetailsActivity(chapterData);
            }
        }
    }

    private void callDetailsActivity(ChapterData chapterData) {
        Bundle bundle_chapters = new Bundle();
        bundle_chapters.putString("course_id", course_id);
        bundle_chapters.putString("section_id", section_id);
        bundle_chapters.putString("chapter_id", chapter_video_id);
        bundle_chapters.putString("after_quiz_id", after_quiz_id);
        bundle_chapters.putParcelable("selectedChapter", chapterData);
        // The chapters are copied into a new list, so the bundle does not hold todayValues itself;
        // the cast relies on ChapterData being Parcelable.
        List<ChapterData> chapterDataList = new ArrayList<>();
        chapterDataList.addAll(todayValues);
        bundle_chapters.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) chapterDataList);
        Intent mIntent = new Intent(getActivity(), ByjiBase.class);
        mIntent.putExtras(bundle_chapters);
        mIntent.putExtra("direct", true);
        // video_type picks the detail screen: "Property" and "Page" have their own, and any other
        // value uses chapterDetail.
        switch (chapterData.video_type) {
            case "Property":
                mIntent.putExtra("redirectTo", "propertychapterDetail");
                break;
            case "Page":
                mIntent.putExtra("redirectTo", "pagechapterDetail");
                break;
            default:
                mIntent.putExtra("redirectTo", "chapterDetail");
                break;
        }
        startActivity(mIntent);
    }

    /**
     * Target type "4" is sent with the chapter video id; the course id comes from Session, not
     * from the tapped chapter.
     */
    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", before_quiz_id);
        intent.putExtra("target_id", chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("course_id", session.getCourseID());
        startActivityForResult(intent, TO_DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_DETAILS) {
                callDetailsActivity(selectedChapter);
            }
        } else {
            if (requestCode == TO_DETAILS) {
                if (Utils.result || (before_quiz_id == null || before_quiz_id.isEmpty())) {
                    Utils.result = false;
                    init();
                } else {
                    callQuizActivity();
                }
            }
        }

    }


}
