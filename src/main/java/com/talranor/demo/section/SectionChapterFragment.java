/*
 * Shows a course's sections and chapters in one RecyclerView, with two tabs that filter the list
 * by item type. Data is loaded page by page through SectionChapterPresenter, either from the
 * server or from the cached JSON that Session keeps per course. The fragment copies the
 * type-filtered subset into its own list, which the adapter displays. Tapping a section opens
 * ChapterFragment and tapping a chapter opens a detail fragment chosen by video_type, and either
 * path may first go through a pre-quiz in QuizActivity. Static flags in Utils and the session's
 * section-refresh flag are shared with other screens; they decide whether the next entry refetches
 * from the server or rebuilds from the cache, and where paging restarts.
 */
package com.talranor.demo.section;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.chapter.ChapterFragment;
import com.talranor.demo.chapterdetail.ChapterDetailFragment;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.customshare.ByjiShareDialog;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SectionChapter;
import com.talranor.demo.models.SortData;
import com.talranor.demo.models.SubCourseData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.section.adapter.SectionChapterAdapter;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.MenuAdapter;
import com.talranor.demo.utils.SameScreenReload;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.TriangleShapeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view and also as the listener for list taps, the FAB, back presses,
 * clicks, pull-to-refresh, reload requests and tab changes.
 */
public class SectionChapterFragment extends FragmentParent implements SectionChapterView, SectionChapterAdapter.OnItemClickListner, ByjiBase.FabClickListner, OnBackPressedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SameScreenReload, TabLayout.OnTabSelectedListener {
    private static final String TAG = "SectionChapterFragment";
    private View view;
    private Dialog sortAlert;
    private SectionChapterPresenter presenter;
    private SectionChapterAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout root_layout, rlv_root;
    /**
     * Ids and names of the last tapped section or chapter; onActivityResult and
     * callDetailsActivity read them after a quiz returns.
     */
    private String course_id, section_id, name, section_name, chapter_video_id, before_quiz_id, after_quiz_id;
    private ProgressBar progressBar;
    private GmTextView txt_course_name, txt_share;
    protected Session session;
    private LinearLayout llv_sectiontitleLayout;
    private SectionChapter selectedChapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CollapsingToolbarLayout collapsing_toolbar;
    private TabLayout tab_section_chapter;
    private ByjiShareDialog byjiShareDialog;
    private SubCourseData subCourseData;
    /**
     * Query fragment built in callAPIBasedOnResults and passed to every presenter fetch; it stays
     * empty until a sort option is picked.
     */
    private String sort_value = "";
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Request codes that onActivityResult and alertPositiveBtn use to tell the flows apart:
     * TO_CHAPTERS follows a section's pre-quiz, and FORCE_REDIRECT marks the force-register alert.
     */
    private int TO_CHAPTERS = 0x20D, FORCE_REDIRECT = 0x7b;
    /**
     * Request code for a chapter's pre-quiz, which is launched from callQuizActivity and
     * relaunched from onActivityResult.
     */
    private final int TO_DETAILS = 0x214;
    /**
     * Static, so it is shared by every instance; initialize sets it and onDestroyView clears it.
     * showOrHideFab and the offline branch of fetchSectionDetails read it.
     */
    public static boolean isSectionFragment = true;
    /**
     * isReload is set by reload() and consumed once by rangeOfOffset.
     */
    private boolean isBackToCourse, isReload = false;
    private CourseData courseData;
    private LocalizationData localizationData;
    /**
     * The visible, type-filtered subset of the presenter's full list. The adapter is given this
     * same list object, so it must be refilled in place rather than replaced.
     */
    private ArrayList<SectionChapter> sectionChapterList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up views here; theming and data wait for initialize, which needs courseData
        // from the session.
        view = inflater.inflate(R.layout.fragment_section_new, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        root_layout = (RelativeLayout) view.findViewById(R.id.root_layout);
        rlv_root = (RelativeLayout) view.findViewById(R.id.rlv_root);
        llv_sectiontitleLayout = (LinearLayout) view.findViewById(R.id.llv_sectiontitleLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        tab_section_chapter = (TabLayout) view.findViewById(R.id.tab_section_chapter);
        // These two text views are looked up inside root_layout rather than the whole inflated
        // view.
        txt_course_name = (GmTextView) root_layout.findViewById(R.id.txt_course_name);
        txt_share = (GmTextView) root_layout.findViewById(R.id.txt_share);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before onActivityCreated, because parseDataFromIntent calls
        // presenter.setCourseID.
        presenter = new SectionChapterPresenter(getActivity(), this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar's navigation click is routed to the activity's back handling below.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");

        ((ByjiBase)getActivity()).setFabClickListner(this);
        // Arguments are parsed before initialize, because fetchSectionDetails reads course_id.
        parseDataFromIntent();
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        // The session is created here, after arguments are parsed and before anything that reads
        // the cache or the refresh flag.
        session = new Session(getActivity());
        session.setisChapterGrid(false);
        session.setNotesRedirect(false);
        // Theme and localization data are deserialized from JSON strings stored in the session;
        // initialize skips all theming and fetching when courseData is null.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        // Order matters here: the layout manager is set first, initialize starts the fetch, the
        // adapter is attached, and then the stored sort resets to the first field ascending.
        initializeList();
        initialize();
        setSectionChapterAdapter();
        clearSortValuesInFilter();
    }

    @Override
    public void initialize() {
        // Marks this screen as active and clears the flag that callDetailsActivity sets when a
        // chapter is opened from this list.
        isSectionFragment = true;
        Utils.isChapterFromSectionList = false;
        // Without course data there is nothing to theme, so the fetch and the tab setup are
        // skipped as well.
        if (courseData == null)
            return;

        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.section.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.section.header_text_color));


        txt_share.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_text_color));
        txt_share.setOnClickListener(this);

        // The same color is used for all three steps of the pull-to-refresh spinner.
        int color = Color.parseColor(courseData.course.theme.global_settings.icon_background_color);
        swipeRefreshLayout.setColorSchemeColors(color, color, color);
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.section.body_background_color));
        rlv_root.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_background_color));

        txt_course_name.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_text_color));
        txt_course_name.setGravity(Gravity.LEFT);
        // MULTIPLY tints the indeterminate drawable with the theme's icon color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);

        // The title style depends on the length of the localized sections label. A length strictly
        // between the min and max resources gets text_appear, a length above max gets
        // text_appear_min, and a length equal to max, or at most min, keeps the current style.
        if (localizationData.sections.length() > getResources().getInteger(R.integer.Header_char_count_min) && localizationData.sections.length() < getResources().getInteger(R.integer.Header_char_count_max))
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), R.style.text_appear);
        else if (localizationData.sections.length() > getResources().getInteger(R.integer.Header_char_count_max))
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), R.style.text_appear_min);


        // Starts loading before the tabs are rebuilt; updateAdapter skips the refresh while the
        // adapter has not yet been created.
        fetchSectionDetails(false);
        // initialize runs again from onResume and onActivityResult, so the old listener is removed
        // first so that scroll callbacks don't stack.
        if (scrollListener != null)
            recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The null check avoids unboxing a null Boolean. When the presenter reports false,
                // scrolling down always shows the FAB, while other scrolls show it only if notes
                // are enabled ("1"); nothing in this listener hides it.
                if (presenter != null && presenter.getIsContainsContent() != null && !presenter.getIsContainsContent()) {
                    if (dy > 0)
                        ((ByjiBase) getActivity()).fab.setVisibility(View.VISIBLE);
                    else if (courseData.app_settings.notes.equals("1"))
                        ((ByjiBase) getActivity()).fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        /*Tab*/
        if (subCourseData != null)
            txt_course_name.setText(subCourseData.name);
        // The listener is detached while the tabs are rebuilt, because adding the first tab to an
        // empty TabLayout selects it and would trigger a filter pass.
        tab_section_chapter.setOnTabSelectedListener(null);
        tab_section_chapter.removeAllTabs();
        tab_section_chapter.addTab(tab_section_chapter.newTab().setText(localizationData.section_heading));
        tab_section_chapter.addTab(tab_section_chapter.newTab().setText(localizationData.post_heading));
        tab_section_chapter.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_background_color));
        tab_section_chapter.setSelectedTabIndicatorColor(Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_line_color));
        // The indicator height is in pixels.
        tab_section_chapter.setSelectedTabIndicatorHeight(10);
        // Unselected tabs are white, and the selected tab uses the theme's tab-line color.
        tab_section_chapter.setTabTextColors(Color.WHITE, Color.parseColor(courseData.course.theme.screens.redeem.redeem_tab_line_color));

        tab_section_chapter.setOnTabSelectedListener(this);
        // Restores the chapter tab remembered in a static flag; select() fires onTabSelected,
        // which filters to chapters.
        if (Utils.isChapterSelected)
            tab_section_chapter.getTabAt(1).select();
    }

    /**
     * Rebuilds the visible list in place from the presenter's full list, keeping only entries
     * whose type matches case-insensitively. Null entries and entries without a type are skipped,
     * and the adapter is then notified.
     */
    void getFilteredResults(String type){
        if (sectionChapterList.size() > 0)
            sectionChapterList.clear();

        for (int i = 0; i < presenter.getSectionChapterLists().size(); i++) {
            if(presenter.getSectionChapterLists().get(i) != null) {
                if (presenter.getSectionChapterLists().get(i).type != null && presenter.getSectionChapterLists().get(i).type.equalsIgnoreCase(type)) {
                    sectionChapterList.add(presenter.getSectionChapterLists().get(i));
                }
            }
        }
        updateAdapter();
    }

    /**
     * Counts entries of the given type in the presenter's list; the temporary list is used only
     * for its size.
     */
    int getFilteredResultsCount(String type){
        ArrayList<SectionChapter> chapterList =  new ArrayList<>();

        for (int i = 0; i < presenter.getSectionChapterLists().size(); i++) {
                if (presenter.getSectionChapterLists().get(i).type.equalsIgnoreCase(type)) {
                    chapterList.add(presenter.getSectionChapterLists().get(i));
                }

        }
        return chapterList.size();
    }

    /**
     * Returns true unless the setting is exactly "0", so null or empty means the total duration is
     * displayed.
     */
    private boolean getTotalDurationIsDisplay(){
        return (courseData.general_settings.is_total_duration_display == null || courseData.general_settings.is_total_duration_display.isEmpty() || !courseData.general_settings.is_total_duration_display.equals("0"));

    }
    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested again on every resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs only after a quiz has completed: the whole screen is rebuilt if the section-refresh
        // flag is set, otherwise only the cached entry is patched.
        if (Utils.quiz_complete) {
            if (session.getSectionRefresh())
                initialize();
            else
                updateValuesInSectionList();
        }
    }

    /**
     * Marks the session's current section as having its pre-quiz completed, without a network
     * call. It finds the section in the cached "sections"/"section" array by matching section_id
     * and replaces the entry at the same index in the presenter's list. This relies on both lists
     * being in the same order. If no entry matches, Utils.quiz_complete stays true, so the next
     * onResume tries again.
     */
    private void updateValuesInSectionList() {
        try {
            // Uses the session's course id, not the course_id argument field.
            String response = session.getOfflineSectionDetails(session.getCourseID());
            if (response != null && response.length() > 0) {
                JSONObject dataObj = new JSONObject(response);

                if (dataObj.has("sections")) {
                    JSONObject dataObject = dataObj.getJSONObject("sections");

                    if (dataObject.has("section")) {
                        JSONArray dataArray = dataObject.getJSONArray("section");

                        for (int i = 0; i < dataArray.length(); i++) {
                            SectionChapter sectionChapter = getGson().fromJson(dataArray.getJSONObject(i).toString(), SectionChapter.class);
                            if (sectionChapter.section_id.equals(session.getSectionID())) {
                                // The completed status is set on the parsed object and on the
                                // cached JSON that is written back below.
                                sectionChapter.before_quiz_status = "completed";
                                // The cached JSON is patched as well, so later rebuilds from the
                                // cache keep the completed status.
                                dataArray.getJSONObject(i).put("before_quiz_status", "completed");
                                presenter.getSectionChapterLists().remove(i);
                                presenter.getSectionChapterLists().add(i, sectionChapter);
                                // The visible list is emptied so that refreshList refills it from
                                // the updated presenter list.
                                sectionChapterList.clear();

                                refreshList();
                                Utils.quiz_complete = false;
                                // The cache is written back only after a match is found; the early
                                // return stops at the first match.
                                session.setOfflineSectionDetails(session.getCourseID(), dataObj.toString());

                                return;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed cached response leaves the list and the quiz flag unchanged.
            e.printStackTrace();
        }
    }


    @Override
    public void parseDataFromIntent() {
        // Each key is optional; a missing course_id leaves the field null for later fetches.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("course_id")) {
                course_id = bundle.getString("course_id");
                presenter.setCourseID(course_id);
            }
            if (bundle.containsKey("course_data")) {
                subCourseData = (SubCourseData) bundle.getSerializable("course_data");
            }
            if (bundle.containsKey("notification_id")) {
                // When the screen is opened from a notification, its id is reported for tracking.
                new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
            }
            if (bundle.containsKey("courseIntro")){
                isBackToCourse = bundle.getBoolean("courseIntro");
            }
        }

    }

    /**
     * Online with refresh on, or with nothing cached yet: fetch from the server with the current
     * sort. Online with refresh off: rebuild from the cached response. Offline: use the cache if
     * there is one, else show the no-offline-data message.
     */
    @Override
    public void fetchSectionDetails(Boolean isRefresh) {
        if (InternetUtils.isConnected(getActivity())) {
            // A forced refresh or an empty cache sends the request to the server with the current
            // sort and paging.
            if (session.getSectionRefresh() || session.getOfflineSectionDetails(course_id).isEmpty()) {
                presenter.fetchSectionChapterDetails(sort_value, isRefresh);
            } else {
                // Both lists and the offset are reset before parsing the cache, so the parsed
                // entries replace the old ones rather than being appended.
                if (presenter.getSectionChapterLists().size() > 0)
                    presenter.getSectionChapterLists().clear();

                presenter.offset = 0;
                if (sectionChapterList.size() > 0)
                    sectionChapterList.clear();

                presenter.parseResponse(session.getOfflineSectionDetails(course_id));

                if (Utils.isRedirectionToChapter){
                }
            }
        } else {
            // Offline with a cache: parse it only if the presenter holds nothing; otherwise keep
            // the presenter's list and just refilter.
            if (!session.getOfflineSectionDetails(course_id).isEmpty()) {
                showOfflineDataAvailableSnack();
                if (presenter.getSectionCount() <= 0) {
                    presenter.offset = 0;
                    presenter.parseResponse(session.getOfflineSectionDetails(course_id));
                } else {
                    if (isSectionFragment) {
                        try {
                            // Reapplies the section title from the cache only while this screen is
                            // the active section screen.
                            presenter.setSectionTitle(new JSONObject(session.getOfflineSectionDetails(course_id)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    progressBar.setVisibility(View.GONE);

                    if (sectionChapterList.size() > 0)
                        sectionChapterList.clear();
                    refreshList();
                }
            } else {

                progressBar.setVisibility(View.GONE);

                // Two separate tracking events record that the section screen had no connection
                // and no cache.
                mixpanel.track(getActivity(), "Section-No-Internet", false);
                mixpanel.track(getActivity(), "Section-User-No-Internet", true);

                snackBarUtil.noOfflineDataAvailable(root_layout, getActivity());
            }
        }

    }


    @Override
    public void initializeList() {
        // A vertical linear list with default item animations.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setSectionChapterAdapter() {
        // The adapter receives the same list object that getFilteredResults and refreshList fill.
        adapter = new SectionChapterAdapter(sectionChapterList, getActivity(), recyclerView, this, courseData.general_settings);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new SectionChapterAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // The "more records" check depends on the view: with tabs shown and the chapter
                // tab active it asks hasChapterRecord, otherwise hasSectionRecord. Offline, a
                // snackbar replaces the load. With 10 or fewer visible rows the load is posted
                // after 250 ms; otherwise it runs at once.
                if (tab_section_chapter.getVisibility() == View.VISIBLE) {
                    if (Utils.isChapterSelected) {
                        Log.d(TAG, "onLoadMore: if");
                        if (presenter.hasChapterRecord()) {
                            if (InternetUtils.isConnected(getContext())) {
                                if (sectionChapterList.size() <= 10) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleLoadMore();
                                        }
                                    }, 250);
                                } else {
                                    handleLoadMore();
                                }
                            } else {
                                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
                            }
                        }
                    } else {
                        if (presenter.hasSectionRecord()) {
                            if (InternetUtils.isConnected(getContext())) {
                                if (sectionChapterList.size() <= 10) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleLoadMore();
                                        }
                                    }, 250);
                                } else {
                                    handleLoadMore();
                                }
                            } else
                                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
                        }
                    }

                } else {
                    // Without tabs the list holds a single type, so only the section-record check
                    // applies.
                    if (presenter.hasSectionRecord()) {
                        if (InternetUtils.isConnected(getActivity())) {
                            if (sectionChapterList.size() <= 10) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleLoadMore();
                                    }
                                }, 250);
                            } else {
                                handleLoadMore();
                            }
                        } else
                            snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
                    }
                }

            }
        });
    }

    /**
     * Appends a null placeholder row, asks the presenter to add its own load-more entry, and
     * advances the shared offset by one page of 20 before fetching. For example, an offset of 20
     * becomes 40 for the next request.
     */
    private void handleLoadMore() {
        sectionChapterList.add(null);

        presenter.addLoadMoreView();
        // The inserted position is the new last row of the visible list that the adapter shows.
        adapter.notifyItemInserted(sectionChapterList.size() - 1);
        Utils.SectionOffset = Utils.SectionOffset + 20;
        presenter.fetchSectionChapterDetails(sort_value, false);
    }

    @Override
    public void fetchingSuccess() {
        // Stops the pull-to-refresh spinner if this load came from a pull.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        showOrHideFab();
    }

    @Override
    public void showCourseName(String course_name, Boolean isSortingAvailable) {
        // Putting the filter icon text on txt_share is what makes onClick open the sort dialog
        // instead of the share dialog.
        if (isSortingAvailable)
            txt_share.setText(getString(R.string.icon_chapter_filter));

        // Used for both the sorting flag and the course name, which replaces any name set from
        // subCourseData in initialize.
        txt_course_name.setText(course_name);
    }

    @Override
    public void fetchingFailure(String message) {
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        // On failure the list is hidden, and the FAB state is reevaluated as on success.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        showOrHideFab();
    }

    @Override
    public void callSectionListAPiStarted() {
        // The full-screen progress bar shows only for the first page and not during a
        // pull-to-refresh, which has its own spinner.
        if (Utils.SectionOffset == 0 && !swipeRefreshLayout.isRefreshing())
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void callSectionListAPIEnd() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void removeLoadMoreProgress() {
        // Tells the adapter to remove the row at the presenter's current count, which is where the
        // load-more row sits.
        adapter.notifyItemRemoved(presenter.getSectionCount());
    }

    @Override
    public void refreshList() {
        // Tabs appear only when both types are present. If either count is zero, the tabs are
        // hidden and chapter mode is cleared. Then chapters are shown when there are no sections
        // or the chapter tab is chosen. For example, 5 sections and 0 chapters hides the tabs and
        // shows sections, while 0 sections and 3 chapters hides them and shows chapters.
        if (presenter.getSectionCount() > 0) {
            if (getFilteredResultsCount("chapter") == 0 || getFilteredResultsCount("section") == 0) {
                tab_section_chapter.setVisibility(View.GONE);
                Utils.isChapterSelected = false;
            }else {
                tab_section_chapter.setVisibility(View.VISIBLE);
            }

            if (getFilteredResultsCount("section") == 0 || Utils.isChapterSelected)
                getFilteredResults("chapter");
            else getFilteredResults("section");
        }

        // With an empty presenter list, only the adapter is refreshed with the current visible
        // list.
        updateAdapter();
    }

    private void updateAdapter() {
        if (adapter != null) {
            // Hands over the same list, notifies, and calls setLoaded after every refresh.
            adapter.refreshSectionChapters(sectionChapterList);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    /**
     * On RESULT_OK, the quiz is marked completed in the cache before navigating: TO_CHAPTERS opens
     * the remembered section's chapters, and TO_DETAILS opens the remembered chapter. On other
     * results, a false Utils.result relaunches the same quiz for the same request code, while a
     * true result resets it and rebuilds the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bundle is filled only in the TO_CHAPTERS branch.
        Bundle bundle = new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_CHAPTERS) {
                bundle.putString("section_name", name);
                bundle.putString("section_id", section_id);
                Utils.isRedirectionToChapter = false;
                Utils.quiz_complete = false;
                updateValuesInSectionList();
                ((ByjiBase) getActivity()).setFragment(new ChapterFragment(), "chapter", bundle);
            }else if(requestCode == TO_DETAILS){

                updateValuesInSectionList();
                callDetailsActivity(selectedChapter);
            }
        } else {
            if(requestCode == TO_DETAILS){
                if(!Utils.result) {
                    Log.e(TAG, "onActivityResult: result False");
                    Intent i = new Intent(getActivity(), QuizActivity.class);
                    i.putExtra("quiz_id", before_quiz_id);
                    i.putExtra("target_id", chapter_video_id);
                    i.putExtra("target_type", "4");
                    i.putExtra("course_id", session.getCourseID());
                    startActivityForResult(i, TO_DETAILS);
                }else{
                    Log.e(TAG, "onActivityResult: result True");
                    Utils.result = false;
                    initialize();
                }
            }else if (requestCode == TO_CHAPTERS) {
                // The section quiz is relaunched only when a pre-quiz id is known; unlike the
                // chapter relaunch, no course_id extra is sent.
                if (!Utils.result && before_quiz_id != null && !before_quiz_id.isEmpty()) {
                    Log.e(TAG, "onActivityResult: result False");
                    Intent i = new Intent(getActivity(), QuizActivity.class);
                    i.putExtra("quiz_id", before_quiz_id);
                    i.putExtra("target_id", section_id);
                    i.putExtra("target_type", "3");
                    startActivityForResult(i, TO_CHAPTERS);
                } else {
                    Log.e(TAG, "onActivityResult: result True");
                    Utils.result = false;
                    initialize();
                }
            }
        }
    }

    @Override
    public void showOrHideFab() {
            // Only acts when notes are enabled ("1"): the FAB is shown with its animation while
            // this screen is active, and hidden otherwise.
            if (((ByjiBase) getActivity()).fab != null && courseData.app_settings.notes.equals("1")) {
                if (isSectionFragment) {
                    ((ByjiBase) getActivity()).fab.setVisibility(View.VISIBLE);
                    Utils.animationFAB(((ByjiBase) getActivity()).fab);
                } else {
                    ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
                }
            }
    }

    @Override
    public void showOfflineDataAvailableSnack() {
        snackBarUtil.OfflineDataAvailable(root_layout);
    }

    @Override
    public void showInternetSnackbar() {
        // Stops both progress indicators before the snackbar offers a retry.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry reloads only if a connection is present at tap time.
                if (InternetUtils.isConnected(getActivity())) {
                    fetchSectionDetails(false);
                }

            }
        });
    }

    @Override
    public void launchChapterListFragment(SectionChapter selectedChapter) {
        // Records the tap, then stores the section's ids; session.setSectionID is what
        // updateValuesInSectionList later matches on. A section with "0" chapters shows an alert
        // instead of navigating. Otherwise a pending pre-quiz opens QuizActivity for TO_CHAPTERS
        // when online. When offline the quiz is skipped and the chapter list opens directly.
        mixpanel.track(getActivity(), "Section-Single-Click", false);

        JSONObject properties = new JSONObject();
        try {
            properties.put("Device_os", "android");
            properties.put("Device_key", UserData.getDeviceKey(getActivity()));
            properties.put("section_id", selectedChapter.section_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track("Section-Particular-Click", properties);


        before_quiz_id = selectedChapter.before_quiz_id;
        section_id = selectedChapter.section_id;
        session.setSectionID(selectedChapter.section_id);
        name = selectedChapter.name;
        // The chapter count is compared as the string "0".
        if (selectedChapter.no_of_chapters.equals("0")) {
            // For sections with properties enabled, the localized no-properties text is used when
            // present, and the string resource otherwise.
            if (selectedChapter.section_property_is_enabled != null && selectedChapter.section_property_is_enabled.equals("1")) {
                if (localizationData.no_properties_to_display != null && !localizationData.no_properties_to_display.isEmpty())
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_properties_to_display, root_layout);
                else
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, getString(R.string.no_properties_to_display), root_layout);
            } else
                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_chapters_alert, root_layout);
        } else {
            // A pre-quiz is pending when before_quiz_id is not "0" and its status is not
            // "completed".
            if (!selectedChapter.before_quiz_id.equals("0") && !selectedChapter.before_quiz_status.equals("completed")) {
                if (InternetUtils.isConnected(getActivity())) {
                    Intent i = new Intent(getActivity(), QuizActivity.class);
                    i.putExtra("quiz_id", selectedChapter.before_quiz_id);
                    i.putExtra("target_id", selectedChapter.section_id);
                    i.putExtra("target_type", "3");
                    startActivityForResult(i, TO_CHAPTERS);
                } else
                {
                    // Offline, the chapter list opens without the quiz, with the same bundle as
                    // the no-quiz path.
                    Bundle bundle = new Bundle();
                    bundle.putString("course_id", course_id);

                    bundle.putString("section_id", section_id);
                    bundle.putString("section_name", name);
                    Utils.isRedirectionToChapter = false;
                    ((ByjiBase) getActivity()).setFragment(new ChapterFragment(), "chapter", bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("course_id", course_id);
                bundle.putString("section_id", section_id);
                bundle.putString("section_name", name);
                Utils.isRedirectionToChapter = false;
                ((ByjiBase) getActivity()).setFragment(new ChapterFragment(), "chapter", bundle);
            }
        }
    }

    @Override
    public void launchDetailsFragment(SectionChapter selectedChapter) {
        // The shared paused time is reset before a new chapter is opened.
        Utils.pausedTime = 0;

        if (selectedChapter.is_watched) {
            mixpanel.track(getActivity(), "Chapter-Old-Video", false);
        } else {
            mixpanel.track(getActivity(), "Chapter-New-Video", false);
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("Device_os", "android");
            properties.put("Device_key", UserData.getDeviceKey(getActivity()));
            properties.put("chapter_video_id", selectedChapter.chapter_video_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mixpanel.track("Chapter-Selected-Video", properties);

        // Index in the presenter's full list, not the visible list; indexOf gives -1 when the
        // entry is not found.
        UserData.UserSelectedPosition = getPositionFromID(selectedChapter);

        before_quiz_id = selectedChapter.before_quiz_id;
        chapter_video_id = selectedChapter.chapter_video_id;
        after_quiz_id = selectedChapter.after_quiz_id;
        this.selectedChapter = selectedChapter;

        // The section and chapter ids go to the session so that the quiz result path can find the
        // entry again.
        section_id = selectedChapter.section_id;
        session.setChapterID(selectedChapter.chapter_video_id);
        session.setSectionID(selectedChapter.section_id);
        // Same pre-quiz rule as for sections; offline, the details open directly without the quiz.
        if (!selectedChapter.before_quiz_id.equals("0") && !selectedChapter.before_quiz_status.equals("completed")) {
            if (InternetUtils.isConnected(getActivity())) {
                callQuizActivity();
            } else {
                callDetailsActivity(this.selectedChapter);
            }
        } else {
            callDetailsActivity(this.selectedChapter);
        }
    }

    @Override
    public void showDialogToForceRegister(String offline_valid_hours) {
        // FORCE_REDIRECT comes back through alertPositiveBtn when the button is tapped.
        dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, getActivity(), this, offline_valid_hours, localizationData.ok);
    }

    @Override
    public void callMaintainanceAPI(String varString, int code, String id) {
        // The inherited error handling runs only when online; offline, only the progress bar is
        // hidden.
        progressBar.setVisibility(View.GONE);
        if (InternetUtils.isConnected(getActivity()))
            super.onErrorResponse(varString, code, id);
    }

    /**
     * Sets the static flags that mark a chapter as opened from this list and puts the remembered
     * ids and a ChapterData copy in a bundle. It then picks the detail fragment from video_type,
     * which must be non-null because a switch on a null String throws.
     */
    private void callDetailsActivity(SectionChapter selectedChapter) {
        Utils.isChapterFromSectionList = true;
        Utils.isRedirectionToChapter = true;
        Bundle mBundle = new Bundle();
        mBundle.putString("course_id", course_id);
        mBundle.putString("section_id", section_id);
        mBundle.putString("chapter_id", chapter_video_id);
        mBundle.putString("after_quiz_id", after_quiz_id);
        mBundle.putParcelable("selectedChapter", new ChapterData(selectedChapter));

        switch (selectedChapter.video_type) {
            case "Property":
                ((ByjiBase) getActivity()).setFragment(new PropertyChapterDetailFragment(), "propertychapterDetail", mBundle);
                {
                    break;
                }
            case "Page":
                ((ByjiBase) getActivity()).setFragment(new PageChapterDetailFragment(), "pagechapterDetail", mBundle);
                {
                    break;
                }
            // For other types, when the selected entry is found in the presenter's list, every
            // "chapter" entry is passed in list order, so the detail screen can move between
            // chapters.
            default:
                ArrayList<ChapterData> chapterList = new ArrayList<>();
                int position = presenter.getSectionChapterLists().indexOf(selectedChapter);
                if (position >= 0) {
                    for (int iterator = 0; iterator < presenter.getSectionCount(); iterator++) {
                        if (presenter.getSectionChapterLists().get(iterator).type.equalsIgnoreCase("chapter"))
                            chapterList.add(new ChapterData(presenter.getSectionChapterLists().get(iterator)));
                    }

                    // The "chapters" key is absent when the selected entry is not in the
                    // presenter's list.
                    mBundle.putParcelableArrayList("chapters", chapterList);

                }

                ((ByjiBase) getActivity()).setFragment(new ChapterDetailFragment(), "chapterDetail", mBundle);


        }

    }

    /**
     * Chapter pre-quizzes are sent with target_type "4" and the chapter id; section pre-quizzes
     * use "3" and the section id.
     */
    private void callQuizActivity() {
        Intent i = new Intent(getActivity(), QuizActivity.class);
        i.putExtra("quiz_id", before_quiz_id);
        i.putExtra("target_id", chapter_video_id);
        i.putExtra("target_type", "4");
        i.putExtra("course_id", session.getCourseID());
        startActivityForResult(i, TO_DETAILS);

    }


    @Override
    public void OnItemClick(SectionChapter sectionChapter) {
        // The load-more row is removed and paging is saved before navigating. The type check is an
        // exact, case-sensitive "section", while the tab filters compare case-insensitively.
        presenter.removeLoadMoreProgress();
        rangeOfOffset();
        if (sectionChapter.type.equals("section"))
            launchChapterListFragment(sectionChapter);
        else
            launchDetailsFragment(sectionChapter);


    }


    private int getPositionFromID(SectionChapter selectedChapter) {
        // Relies on SectionChapter's equals to find the entry; the result is -1 when absent.
        return presenter.getSectionChapterLists().indexOf(selectedChapter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A zero total also resets the offset. When both are non-zero, the offset resets and the
        // total is rounded up past the list size in pages of 20; for example, 45 rows gives
        // (2+1)*20 = 60 and 40 rows gives 60.
        if (Utils.totalCountSection == 0)
            Utils.SectionOffset = 0;
        if (Utils.SectionOffset == 0 || Utils.totalCountSection == 0) {

        } else {
            Utils.SectionOffset = 0;
            Utils.totalCountSection = ((presenter.getSectionChapterLists().size() / 20) + 1) * 20;
        }


    }

    /**
     * Saves paging the same way as onStop. The refresh flag stays true only when a reload was
     * requested and refresh was already set, which consumes the reload; otherwise it is cleared,
     * so returning to this screen rebuilds from the cache.
     */
    private void rangeOfOffset() {
        Utils.SectionOffset = 0;
        Utils.totalCountSection = ((presenter.getSectionChapterLists().size() / 20) + 1) * 20;
        if (isReload && session.getSectionRefresh()) {
            isReload = false;
            session.setSectionRefresh(true);
        } else
            session.setSectionRefresh(false);
    }

    @Override
    public void OnShareClicked(int position) {
        // The position indexes the visible list; only sections can be shared.
        SectionChapter selectedSection = sectionChapterList.get(position);
        if (selectedSection.type.equals("section")) {
            byjiShareDialog = new ByjiShareDialog(selectedSection.background, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, selectedSection.name, selectedSection.share_url), getActivity(), this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, selectedSection.name));
            byjiShareDialog.showDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);

        if (byjiShareDialog != null && byjiShareDialog.dialog != null && byjiShareDialog.dialog.isShowing())
            byjiShareDialog.dialog.dismiss();
        // Clears the static flag so that showOrHideFab and the offline path treat this screen as
        // inactive.
        isSectionFragment = false;
    }

    @Override
    public void onfabClick() {
        // Notes open only when online; otherwise the snackbar's retry repeats the same
        // connectivity check.
        final Bundle bundle = new Bundle();
        bundle.putString("fragment", "section");
        bundle.putBoolean("is_course", true);
        if (InternetUtils.isConnected(getActivity()))
            ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), ((ByjiBase) getActivity()).fab, "note", bundle);
        else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity()))
                        ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), ((ByjiBase) getActivity()).fab, "note", bundle);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

        // Resets the shared paging, forces a server refresh on the next entry, and clears chapter
        // mode before handing the back press to the activity.
        Utils.SectionOffset = 0;
        Utils.totalCountSection = 0;
        session.setSectionRefresh(true);
        Utils.isChapterSelected = false;
        Utils.isbackpressed = true;
        getActivity().onBackPressed();
    }


    @Override
    public void alertPositiveBtn(int requestCode, int status, String errorMessage) {
        super.alertPositiveBtn(requestCode, status, errorMessage);
        // Confirming the force-register alert leaves the screen through the same reset path as a
        // back press.
        if (requestCode == FORCE_REDIRECT) {
            onBackPressed();
        }
    }

    /**
     * Replaces any open sort dialog with a new one, anchored to the top-right at half the screen
     * width. Its vertical offset is toolbar height + rlv_root/2 + txt_share/2; for example, 168,
     * 120 and 60 pixels give 168 + 60 + 30 = 258. The options are the values of
     * sorting_fields_list in order, so a tapped position is that field's index.
     */
    private void sortAlert() {
        try {
            if (sortAlert != null && sortAlert.isShowing()) {
                sortAlert.dismiss();
            }
            sortAlert = new Dialog(getActivity());
            sortAlert.getWindow();
            /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
            sortAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sortAlert.setContentView(R.layout.sort_list_alert);
            WindowManager.LayoutParams lp = sortAlert.getWindow().getAttributes();
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            lp.y = ((ByjiBase) getActivity()).getBaseToolbar().getHeight() + rlv_root.getHeight() / 2 + txt_share.getHeight() / 2;
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp.width = (metrics.widthPixels / 2);
            sortAlert.getWindow().setAttributes(lp);
            sortAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            sortAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sortAlert.setCancelable(true);
            ArrayList<String> title_alert = new ArrayList<>();

            for (int i = 0; i < courseData.sorting_fields_list.size(); i++) {
                title_alert.add(courseData.sorting_fields_list.get(i).value);
            }
            ListView listView = (ListView) sortAlert.findViewById(R.id.lv_sort);
            TriangleShapeView shapeView = (TriangleShapeView) sortAlert.findViewById(R.id.tv_shape);
            shapeView.setTriangleColor(Color.parseColor(courseData.course.theme.screens.chapters_list.sorting_alert_bg_color));

            listView.setBackgroundResource(R.drawable.byji_roundedborder);
            // The rounded-border drawable is cast to GradientDrawable so that its fill can take
            // the theme color.
            GradientDrawable shape = (GradientDrawable) listView.getBackground();
            shape.setColor(Color.parseColor(courseData.course.theme.screens.chapters_list.sorting_alert_bg_color));

            MenuAdapter alertAdapter = new MenuAdapter(getActivity(), title_alert, courseData.course.theme.screens.chapters_list.sorting_alert_icon_color, courseData.course.theme.screens.chapters_list.sorting_alert_bg_color);

            listView.setAdapter(alertAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // The dialog closes on any tap; the sort request runs only when online.
                    sortAlert.dismiss();
                    if (InternetUtils.isConnected(getActivity())) {
                        callAPIBasedOnResults(position);
                    } else
                        snackBarUtil.shortSnack(root_layout, localizationData.internet_alert);
                }
            });

            sortAlert.show();

        } catch (Exception e) {
            // Any failure while building the dialog is logged, and no dialog is shown.
            e.printStackTrace();
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Picking the current field again flips the direction; a new field starts ascending only when
     * its key is "content", and descending otherwise. Position 0 drops the order part: toggling
     * field 2 from ascending gives "&order=desc&sort=<key>", while field 0 gives just
     * "&sort=<key>". Data and paging are then cleared, and the refresh flag routes the fetch to
     * the server.
     */
    private void callAPIBasedOnResults(int position) {
        SortData sortData = session.getSortData();

        if (sortData.sort_type == position) {
            sortData.is_ascending = !sortData.is_ascending;
        } else {
            sortData.is_ascending = courseData.sorting_fields_list.get(position).key.equals("content");
        }

        sortData.sort_type = position;
        session.setSortData(sortData);
        if (sortData.is_ascending) {
            sort_value = "&order=asc";
        } else {
            sort_value = "&order=desc";
        }

        if (position != 0) {
            sort_value = sort_value + "&sort=" + courseData.sorting_fields_list.get(position).key;
        } else {
            sort_value = "&sort=" + courseData.sorting_fields_list.get(position).key;
        }

        presenter.clearSectionChapters();
        presenter.setHasNextRecords(false);

        Utils.SectionOffset = 0;
        Utils.totalCountSection = 0;
        session.setSectionRefresh(true);
        fetchSectionDetails(true);
    }

    /**
     * The default stored sort is field 0 ascending, so the first pick of field 0 switches to
     * descending.
     */
    private void clearSortValuesInFilter() {
        SortData sortData = new SortData();
        sortData.is_ascending = true;
        sortData.sort_type = 0;
        session.setSortData(sortData);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_share:

                // txt_share works as the sort button when its text is the filter icon set by
                // showCourseName; otherwise it shares the sub-course, if one was passed in.
                if (txt_share.getText().equals(getString(R.string.icon_chapter_filter))) {
                    if (InternetUtils.isConnected(getActivity())) {
                        sortAlert();
                    } else
                        snackBarUtil.shortSnack(root_layout, localizationData.internet_alert);
                } else {
                    if (subCourseData != null) {
                        byjiShareDialog = new ByjiShareDialog(subCourseData.background, Utils.getEmailDesp(getActivity(), courseData.general_settings.app_share_description, subCourseData.name, subCourseData.share_url), getActivity(), this, Utils.getEmailSubject(getActivity(), courseData.general_settings.app_share_subject, subCourseData.name));
                        byjiShareDialog.showDialog();
                    }

                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        // Offline, the spinner stops and the snackbar's retry refreshes only once a connection is
        // present.
        if (InternetUtils.isConnected(getActivity())) {
            callRefreshAPI();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callRefreshAPI();
                    }
                }
            });
        }
    }

    /**
     * Resets paging and sets the refresh flag so that fetchSectionDetails goes to the server. Both
     * lists are emptied and the adapter is notified so no stale rows remain, and the list stays
     * hidden until fetchingSuccess shows it.
     */
    private void callRefreshAPI() {

        Utils.SectionOffset = 0;
        Utils.totalCountSection = 0;
        session.setSectionRefresh(true);
        presenter.clearSectionChapters();
        sectionChapterList.clear();
        adapter.notifyDataSetChanged();
        presenter.setHasNextRecords(false);
        recyclerView.setVisibility(View.GONE);

        fetchSectionDetails(true);
    }

    @Override
    public void hideLbView() {
        // Nothing to hide on this screen.
        return;
    }

    @Override
    public void reload() {
        // Only records the request; rangeOfOffset consumes it on the next item tap.
        isReload = true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs are matched by their text, so any tab whose text is not section_heading counts as
        // the chapter tab, and the choice is stored in the static flag that refreshList and
        // initialize read.
        if (tab.getText().equals(localizationData.section_heading)) {
            Utils.isChapterSelected = false;
            getFilteredResults("section");
        } else {
            Utils.isChapterSelected = true;
            getFilteredResults("chapter");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
