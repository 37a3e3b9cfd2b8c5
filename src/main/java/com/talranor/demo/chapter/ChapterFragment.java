/*
 * Shows the chapters of one section as a list or a two-column grid, loaded 20 at a time from the
 * chapter_details web service or from a JSON copy of the section kept in the session.
 * onActivityCreated calls init, which calls fetchchapter; fetchchapter either sends a request
 * through fetchChapterDetails or passes the stored copy straight to parseResponse. parseResponse
 * fills chapterArray, updates the stored copy and calls assignToView, which installs the load-more
 * listener that asks for the next page. Paging state lives in the static Utils fields
 * ChapterOffset and totalCountChapter together with the session's chapter-refresh flag, so
 * lifecycle and navigation methods reset or round them before leaving. Tapping a chapter may first
 * launch its before quiz, and the sort dialog or the filter screen rebuilds the request query and
 * reloads from offset 0.
 */
package com.talranor.demo.chapter;

import static com.talranor.demo.utils.Utils.ChapterOffset;
import static com.talranor.demo.utils.Utils.animationFAB;
import static com.talranor.demo.utils.Utils.isSequence;
import static com.talranor.demo.utils.Utils.isbackpressed;
import static com.talranor.demo.utils.Utils.pausedTime;
import static com.talranor.demo.utils.Utils.quiz_complete;
import static com.talranor.demo.utils.Utils.totalCountChapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.ChapterDetailFragment;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.filter.ChapterFilter;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SortData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.search.SearchActivity;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.MenuAdapter;
import com.talranor.demo.utils.SameScreenReload;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.recyclerviewutils.ListSpacingItemDecoration;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.TriangleShapeView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * ********************************************************
 * ***********    BYJI - Chapter Fragment    **************
 * ********************************************************
 */
public class ChapterFragment extends FragmentParent implements ChapterAdapter.OnItemClickListner, ByjiBase.FabClickListner, OnBackPressedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SameScreenReload {

    private static final String TAG = "ChapterFragment";

    private View rootView;

    /**
     * WIDGETS
     */
    private RelativeLayout root_layout;
    private LinearLayout rlv_ChaptertitleLayout;
    private RecyclerView recyclerView;
    private ProgressBar progress_bar;
    private GmTextView course_title, txt_noChapter;
    /**
     * Kept from OnItemClick so that onActivityResult can open the same chapter's detail screen
     * once the before quiz returns.
     */
    private ChapterData selectedChapter;
    private ByjiFontIcons ic_filter;

    /**
     * DECLARATION
     */
    private String course_id, section_id, before_quiz_id, after_quiz_id, chapter_video_id, section_name;

    /**
     * Request codes matched in onActivityResult: TO_DETAILS for the quiz activity and
     * CHAPTER_FILTER for the filter screen.
     */
    private final int TO_DETAILS = 532, CHAPTER_FILTER = 830;

    private CourseData courseData;
    private LocalizationData localizationData;
    /**
     * Backing list handed to the adapter in initRecy, so every add, remove or clear here must be
     * followed by a notify call. While a load-more is pending, its last entry is a null
     * placeholder.
     */
    private List<ChapterData> chapterArray = new ArrayList<>();
    private ChapterAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Passed as the custom tag of every request and handed back in onSuccessResponse and
     * onErrorResponse.
     */
    private final String TAG_FETCH_CHAPTER_DETAILS = "fetchChapterDetails";
    /**
     * Last has_records value from the server. onLoadMore asks for another page only while it is
     * true, and sort, filter and refresh reset it to false.
     */
    private Boolean is_hasRecords;
    private ListSpacingItemDecoration listSpacingItemDecoration;
    private Dialog sortAlert;
    /**
     * FORCE_REDIRECT is the alert tag matched in alertPositiveBtn. chapter_details_count copies
     * ChapterOffset when a request is sent; zero tells parseResponse to store the whole response
     * instead of merging it into the stored copy.
     */
    private int FORCE_REDIRECT = 156, chapter_details_count = 0;
    /**
     * Page size.
     */
    private final int limit = 20;
    /**
     * sort_value and ZipOrAddress are query fragments that begin with "&" and are appended to the
     * request URL as they are; an empty value adds nothing.
     */
    private String sort_value = "", ZipOrAddress = "";
    /**
     * str_zipCode is the zip or address label shown in the title. str_zip_adr_tag holds the filter
     * query used when is_only_zip is set, in place of the session's query URL.
     */
    private String str_zipCode = "", property_filter_id = "", str_zip_adr_tag = "";
    /**
     * is_global sends is_global=1 and switches titles to the all-properties label. is_property
     * decides whether the filter icon opens the filter screen or the sort dialog.
     * is_loading_loadmore is true while a load-more placeholder sits in the list.
     */
    private Boolean isBackToCourse = false, is_property = false, is_only_zip = false, is_loading_loadmore = false, is_global = false, is_zip_address = false;
    /**
     * isChapterFragment becomes false in onDestroyView and gates title and FAB updates.
     * isCallFilters is set when the arguments carry courseIntro and suppresses the stored query
     * and the filter label once. is_sort_action is also a one-shot flag, read in
     * fetchChapterDetails.
     */
    boolean isChapterFragment = true, isCallFilters = false, is_sort_action = false;
    private Menu menu;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by reload() and consumed by rangeOfOffset, which then keeps the chapter-refresh flag
     * set.
     */
    private boolean isReload = false;
    /**
     * Offset actually sent in the last request. It can be 0 while ChapterOffset is not, when a
     * full reload is requested in one page.
     */
    private int current_offset = 0;

    @Override
    public void onResume() {
        // Orientation is locked to portrait on every resume.
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // quiz_complete is a shared flag. If a chapter refresh is pending, the whole list reloads;
        // otherwise only the current chapter's before-quiz status is patched in place.
        if (quiz_complete) {
            if (session.getChapterRefresh()) {
                init();
            } else {
                updateQuizValues(false);
            }
        }
    }
/**
 * UPDATE QUIZ VALUES
 * Marks the before quiz of the current chapter as completed
 * in the list and in the offline chapter details.
 */
private void updateQuizValues(boolean isDeleted) {
    try {
        // Despite its name, sectionID holds the stored JSON text of the session's current section,
        // not an id.
        String sectionID = session.getOfflineChapterDetails(session.getSectionID());
        if (sectionID != null && sectionID.length() > 0) {
            JSONObject result = new JSONObject(sectionID);
            if (result.has("chapters")) {
                JSONObject chapter = result.getJSONObject("chapters");
                if (chapter.has("chapter")) {
                    JSONArray chapter_array = chapter.getJSONArray("chapter");
                    for (int i = 0; i < chapter_array.length(); i++) {
                        // Each stored chapter is parsed until one matches the chapter id that
                        // OnItemClick saved to the session.
                        ChapterData data = getGson().fromJson(chapter_array.getJSONObject(i).toString(), ChapterData.class);
                        if (data.chapter_video_id.equals(session.getChapterID())) {
                            data.before_quiz_status = "completed";
                            chapter_array.getJSONObject(i).put("before_quiz_status", "completed");
                            /**
                             * UPDATE CHAPTER OFFLINE DETAILS
                             */
                            chapterArray.remove(i);
                            chapterArray.add(i, data);
                            adapter.notifyDataSetChanged();
                            // The flag is cleared only on a match, so when nothing matches it
                            // stays set and the next onResume tries again.
                            quiz_complete = false;
                            session.setOfflineChapterDetails(session.getSectionID(), result.toString());
                            // Only the first matching chapter is updated.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initializaViews must run before initRecy, because initRecy and setThemeAndLocalization
        // write to the views it finds.
        rootView = inflater.inflate(R.layout.fragment_chapter, container, false);
        setHasOptionsMenu(true);
        initializaViews();
        getValuesFromIntent();
        initRecy();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflated through the activity's inflater; the inflater argument is not used.
        getActivity().getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search item is visible only when the setting equals "1", ignoring case.
        if (courseData.general_settings.is_search_feature_display.equalsIgnoreCase("1")) {
            menu.findItem(R.id.action_search_list).setVisible(true);
        } else {
            menu.findItem(R.id.action_search_list).setVisible(false);
        }

        // tint menu icons with the header icon color
        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                // mutate keeps the tint from spreading to other drawables loaded from the same
                // resource.
                drawable.mutate();
                // Color.parseColor takes strings such as "#RRGGBB" and throws
                // IllegalArgumentException on an unknown format.
                drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled, and super is still returned for every item, including
        // search.
        if (item.getItemId() == R.id.action_search_list) {
            if (InternetUtils.isConnected(getActivity())) {
                viewSearchActivity();
            } else {
                // When offline, the snackbar's retry action checks connectivity again and opens
                // search only if the device is now online.
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity())) {
                            viewSearchActivity();
                        }
                    }
                });
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewSearchActivity() {
        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(searchIntent);
    }

    private void getValuesFromIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {

            // The filter's display name becomes section_name. parseResponse leaves it alone
            // because property_filter_id is then non-empty.
            if (bundle.containsKey("property_filter_id")) {
                property_filter_id = bundle.getString("property_filter_id");
                section_name = bundle.getString("property_filter_name");
            }
            if (bundle.containsKey("section_id")) {
                section_id = bundle.getString("section_id");
            }

            if (bundle.containsKey("course_id")) {
                course_id = bundle.getString("course_id");
            }

            // The presence of the courseIntro key alone sets isCallFilters; its boolean value goes
            // to isBackToCourse.
            if (bundle.containsKey("courseIntro")) {
                isCallFilters = true;
                isBackToCourse = bundle.getBoolean("courseIntro");
            }

            // The tracking id rides along as an extra query parameter, because property_filter_id
            // is pasted into the request URL. For example, "12" with notification "n9" becomes
            // "12&notify_tracking_id=n9". property_filter_notify_id wins over notification_id.
            if (property_filter_id != null && !property_filter_id.isEmpty()) {
                if (bundle.containsKey("property_filter_notify_id")) {
                    property_filter_id = property_filter_id + "&notify_tracking_id=" + bundle.getString("property_filter_notify_id");
                } else if (bundle.containsKey("notification_id")) {
                    property_filter_id = property_filter_id + "&notify_tracking_id=" + bundle.getString("notification_id");
                }
            }

            // Notification tracking runs whether or not a property filter was passed.
            if (bundle.containsKey("notification_id")) {
                new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
            }
        }
    }

    private void initializaViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        rlv_ChaptertitleLayout = (LinearLayout) rootView.findViewById(R.id.rlv_ChaptertitleLayout);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        course_title = (GmTextView) rootView.findViewById(R.id.course_title);
        txt_noChapter = (GmTextView) rootView.findViewById(R.id.txt_noChapter);
        ic_filter = (ByjiFontIcons) rootView.findViewById(R.id.ic_filter);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

         /* Setup refresh listener which triggers new data loading */
        swipeRefreshLayout.setOnRefreshListener(this);

        // The empty-list message stays hidden until a response says the list is empty.
        Utils.hideView(txt_noChapter);

        ((ByjiBase)getActivity()).fab.setVisibility(View.GONE);
    }
    /**
     * INIT RECYCLER VIEW
     */
    private void initRecy() {
        // Both layout managers are created once, and the grid flag in the session picks which one
        // is attached.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        //Grid Layout Initialization
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // The spacing decoration is added once here; each further addItemDecoration call would add
        // another spacing.
        listSpacingItemDecoration = new ListSpacingItemDecoration(10);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(listSpacingItemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Must run before the adapter is built, because courseData, whose general_settings the
        // adapter receives, is parsed from the session there.
        setThemeAndLocalization();
        adapter = new ChapterAdapter(getActivity(), this, chapterArray, recyclerView, false, false, false,courseData.general_settings);
        // The grid choice is kept in the session. changeLayout is told 2 for the grid and 1 for
        // the list.
        if (session.getisChapterGrid()) {
            recyclerView.setLayoutManager(gridLayoutManager);
            // grid layout
            adapter.changeLayout(2, recyclerView);
            // The menu icon is swapped only when menu is already set; otherwise the icon is left
            // as inflated.
            if (menu != null) {
                menu.getItem(0).setIcon(R.drawable.list_icon);
            }
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            // linear layout
            adapter.changeLayout(1, recyclerView);
            if (menu != null) {
                menu.getItem(0).setIcon(R.drawable.grid_icon);
            }
        }
        recyclerView.setAdapter(adapter);
    }
    /**
     * SET THEME AND LOCALIZATION
     * Sets to the fragment
     */
    private void setThemeAndLocalization() {
        String localizationData = session.getStringValues("localization_data");
        // Both models are parsed again from session JSON on each call, using the host activity's
        // Gson.
        courseData = ((ByjiBase) getActivity()).getGson().fromJson(session.getCourseData(), CourseData.class);
        this.localizationData = ((ByjiBase) getActivity()).getGson().fromJson(localizationData, LocalizationData.class);
        // If either model fails to parse, the method returns before any theming and before
        // ic_filter gets its click listener.
        if (courseData == null) {
            return;
        } else if (this.localizationData == null) {
            return;
        }
        session.setNotesRedirect(false);

        //swipeRefresh layout color
        int refresh_color=Color.parseColor(courseData.course.theme.global_settings.icon_background_color);
        // The same color is passed three times, so the refresh spinner shows a single color.
        swipeRefreshLayout.setColorSchemeColors(refresh_color,refresh_color,refresh_color);

        //set toolbar color
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.header_background_color));
        //set toolbar title color
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.header_text_color));
        //set background color
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.body_background_color));
        //set title layout color
        rlv_ChaptertitleLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_background_color));
        ///set title text color
        course_title.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_text_color));

        //set title warning color
        txt_noChapter.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
        //set color to progress bar
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.MULTIPLY);
        // The title style depends on the length of the localized chapters label. Strictly between
        // the two bounds gives text_appear, above the max gives text_appear_min, and a length
        // equal to the max or at most the min leaves the style unchanged.
        if ((this.localizationData.chapters.length() > getResources().getInteger(R.integer.Header_char_count_min)) && (this.localizationData.chapters.length() < getResources().getInteger(R.integer.Header_char_count_max))) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), R.style.text_appear);
        } else if (this.localizationData.chapters.length() > getResources().getInteger(R.integer.Header_char_count_max)) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), R.style.text_appear_min);
        }
        //setting localize contents
        if (this.localizationData.no_chapters_alert != null && !this.localizationData.no_chapters_alert.isEmpty()) {
            // When the alert text is empty, the layout's own text stays.
            txt_noChapter.setText(this.localizationData.no_chapters_alert);
        }
        // Starts with the sort glyph; setchapterTitle switches it to the property-filter glyph for
        // property sections.
        ic_filter.setText(getResources().getString(R.string.icon_chapter_filter));
        ic_filter.setTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.title_text_color));
        ic_filter.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar's back arrow is routed to onBackPressed, so the shared paging fields are
        // reset before the activity goes back.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).setFabClickListner(this);
        // The first load starts here, once the host activity exists, and not in onCreateView.
        init();
    }

    private void init() {
        // Marks the fragment as active again after onDestroyView cleared the flag.
        isChapterFragment = true;
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("");
        course_title.setGravity(Gravity.LEFT);

        Handler handler = new Handler();
        // The fetch is posted with a 500 ms delay on the Handler of the calling thread. onResume
        // and onActivityResult also call init, and each call schedules its own fetch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchchapter();
            }
        }, 500);
    }

    private void fetchchapter() {
        // The filter icon is hidden while loading; setchapterTitle calls setFilter to decide
        // whether it shows again.
        ic_filter.setVisibility(View.GONE);
        Utils.hideView(txt_noChapter);
        if (InternetUtils.isConnected(getActivity())) {
            // Online without the refresh flag, the list is rebuilt from the stored section copy
            // once there is one. chapter_details_count 0 makes parseResponse treat it as a first
            // page and store it again unchanged.
            if (session.getChapterRefresh() || session.getOfflineChapterDetails(section_id).isEmpty()) {
                // A pending refresh, or nothing stored yet, sends a server request with the
                // current sort fragment.
                fetchChapterDetails(sort_value);
            } else {
                if (chapterArray.size() > 0) {
                    chapterArray.clear();
                }
                chapter_details_count = 0;
                parseResponse(session.getOfflineChapterDetails(section_id));
            }
        } else if (!session.getOfflineChapterDetails(section_id).isEmpty()) {
            snackBarUtil.OfflineDataAvailable(root_layout);
            if (chapterArray.size() <= 0) {
                parseResponse(session.getOfflineChapterDetails(section_id));
            } else {
                if (isChapterFragment) {
                    try {
                        setchapterTitle(new JSONObject(session.getOfflineChapterDetails(section_id)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                progress_bar.setVisibility(View.GONE);
            }
        } else {
            // Offline with nothing stored: the spinner is hidden and the no-offline-data snackbar
            // is shown.
            progress_bar.setVisibility(View.GONE);
            snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
        }
    }

    void setFilter() {
        // The icon is visible only when the filter feature is "1" and the shared isSequence is not
        // 1.
        if (courseData.general_settings.is_filter_posts_feature_display.equals("1")) {
            if (isSequence == 1) {
                ic_filter.setVisibility(View.GONE);
            } else {
                ic_filter.setVisibility(View.VISIBLE);
            }
        } else {
            ic_filter.setVisibility(View.GONE);
        }
    }

    /*
    * show or hide fab button
    * */
    private void showOrHideFab() {
        // Acts only when the host has a FAB and the notes setting is "1"; visibility then follows
        // isChapterFragment.
        if (((ByjiBase) getActivity()).fab != null && courseData.app_settings.notes.equals("1")) {
            if (isChapterFragment) {
                ((ByjiBase) getActivity()).fab.setVisibility(View.VISIBLE);
                animationFAB(((ByjiBase) getActivity()).fab);
            } else {
                ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetch Chapter Details
     */
    private void fetchChapterDetails(String sort_value) {
        try {
              // Records the offset of this request so that parseResponse can tell a first page
              // from a later one.
              chapter_details_count = ChapterOffset;
                // A first page that is not a pull-to-refresh clears the list and shows the
                // progress bar. A swipe refresh shows its own spinner, and callRefreshAPI has
                // already cleared the list.
                if (ChapterOffset == 0 && !swipeRefreshLayout.isRefreshing()) {
                if (chapterArray.size() > 0) {
                    chapterArray.clear();
                }
                Utils.showView(progress_bar);
            }
            String url, str_isGlobal = is_global ? "&is_global=1" : "&is_global=0";

            // This local shadows the field. It comes from the field in only-zip mode, is empty
            // right after course-intro filters or a sort, and otherwise comes from the session's
            // query URL.
            String str_zip_adr_tag;
            if (is_only_zip) {
                str_zip_adr_tag = this.str_zip_adr_tag;
            } else if (isCallFilters || is_sort_action) {
                is_sort_action = false;
                str_zip_adr_tag = "";
            } else {
                str_zip_adr_tag = session.getQueryURL();
            }

            int CURRENT_OFFSET = ChapterOffset, CURRENT_LIMIT = limit;
            // Reloads every loaded row in one request. For example, 45 rows lead onStop to set
            // totalCountChapter to 60; with refresh pending and offset 0, the request asks for
            // offset 0 and limit 60 instead of 20.
            if (session.getChapterRefresh() && totalCountChapter > 0 && ChapterOffset == 0) {
                CURRENT_LIMIT = totalCountChapter;
                CURRENT_OFFSET = 0;
            }

            // Saved so that parseResponse can tell a full reload from offset 0 apart from a later
            // page.
            current_offset = CURRENT_OFFSET;

            // The property-filter path turns the refresh flag off, drops the sort and zip
            // fragments, and always sends is_global=1.
            if (property_filter_id != null && !property_filter_id.isEmpty()) {
                session.setChapterRefresh(false);
                url = "https://api.service.example/v2.0/app/appuser/chapter_details/" + this.section_id + UserData.extraParamsForGet(getActivity()) + "&offset=" + CURRENT_OFFSET + "&limit=" + CURRENT_LIMIT + "&property_filter_id=" + property_filter_id + "&is_global=1";
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_CHAPTER_DETAILS, url, Utils.getHeaderUser(getActivity()), this, false);
            } else {
                // The fragments are joined as they are. For example, sort_value
                // "&order=desc&sort=price", an empty tag, "&is_global=0" and an empty ZipOrAddress
                // follow the limit in that order.
                url = "https://api.service.example/v2.0/app/appuser/chapter_details/" + this.section_id + UserData.extraParamsForGet(getActivity()) + "&offset=" + CURRENT_OFFSET + "&limit=" + CURRENT_LIMIT + sort_value + str_zip_adr_tag + str_isGlobal + ZipOrAddress;
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_CHAPTER_DETAILS, url, Utils.getHeaderUser(getActivity()), this, false);
            }
        } catch (Exception e) {
            // Any exception while building the request is only logged, and no request is sent.
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccessResponse(String customTag, int statusCode, String response) {
        super.onSuccessResponse(customTag, statusCode, response);
        // Every success goes to parseResponse without checking the tag, since this fragment sends
        // only one kind of request.
        parseResponse(response);
    }

    @Override
    public void onErrorResponse(String customTag, int statusCode, String response) {
        Utils.hideView(progress_bar);
        // The load-more and refresh states are cleared first, so the next scroll or swipe can
        // start a new request.
        is_loading_loadmore = false;
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        // When online, the base class handles the error.
        if (InternetUtils.isConnected(getActivity())) {
            super.onErrorResponse(customTag, statusCode, response);
        } else if (!session.getOfflineChapterDetails(section_id).isEmpty()) {
            // Offline with a stored copy and an empty list: the stored copy is shown instead.
            if (chapterArray == null || !(chapterArray.size() > 0)) {
                snackBarUtil.OfflineDataAvailable(root_layout);
                parseResponse(session.getOfflineChapterDetails(section_id));
            } else {
                super.onErrorResponse(customTag, statusCode, response);
                if (adapter != null) {
                    // The list has rows, so its last entry is removed; after a failed load-more
                    // that entry is the null placeholder added by onLoadMore.
                    chapterArray.remove(chapterArray.size() - 1);
                    adapter.notifyItemRemoved(chapterArray.size());
                }
            }
        } else {
            // Offline with nothing stored: the retry resets the shared paging fields, forces a
            // refresh and fetches again from offset 0.
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        ChapterOffset = 0;
                        totalCountChapter = 0;
                        session.setChapterRefresh(true);
                        fetchChapterDetails(sort_value);
                    }
                }
            });
        }
        Utils.hideView(progress_bar);
        // The FAB is only re-checked while the list holds at most one page of 20 rows.
        if (chapterArray != null && chapterArray.size() <= 20) {
            showOrHideFab();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void parseResponse(String response) {
        // Runs for both network responses and stored copies, so the loading indicators are cleared
        // first.
        is_loading_loadmore = false;

        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }

        Utils.hideView(progress_bar);
        try {
            JSONObject result = new JSONObject(response);
            // section_name comes from the response only without a property filter: course_name
            // when is_contains_only_content is 1, section_name otherwise, and "" when the key is
            // missing.
            if (property_filter_id == null || property_filter_id.isEmpty()) {
                if (result.has("is_contains_only_content") && result.getInt("is_contains_only_content") == 1) {
                    section_name = result.has("course_name") ? result.getString("course_name") : "";
                } else {
                    section_name = result.has("section_name") ? result.getString("section_name") : "";
                }
            }

            // The title is set before the valid check, so error responses that carry section data
            // still update it.
            if (isChapterFragment) {
                setchapterTitle(result);
            }

            if (result.getBoolean("valid")) {
                // The stored copy is read before any change, so later pages can be appended to it
                // below.
                String last_section_value = session.getOfflineChapterDetails(section_id);
                JSONObject section = null;
                if (last_section_value != null && last_section_value.length() > 0) {
                    section = new JSONObject(last_section_value);
                }

                // For global results, both names in the copy to be stored are replaced by the
                // all-properties label.
                if (is_global) {
                    result.put("course_name", localizationData.all_properties);
                    result.put("section_name", localizationData.all_properties);
                }
                if (result.has("chapters")) {
                    JSONObject chapter = result.getJSONObject("chapters");
                    if (chapter.has("has_records")) {
                        // A response without has_records keeps the previous value.
                        is_hasRecords = chapter.getBoolean("has_records");
                    }

                    if (chapter.has("chapter")) {
                        JSONArray chapter_array = chapter.getJSONArray("chapter");
                        // Drop the trailing null placeholder that onLoadMore appended. Load-more
                        // offsets are always multiples of the page size (20, 40, ...).
                        if (chapterArray.size() != 0 && (ChapterOffset != 0) && ChapterOffset % limit == 0) {
                            if (adapter != null) {
                                chapterArray.remove(chapterArray.size() - 1);
                                adapter.notifyItemRemoved(chapterArray.size());
                            }
                        }

                        // Full-reload case: with 45 rows shown and totalCountChapter 60, the list
                        // is cleared and refilled from this single response. After sort, filter or
                        // refresh, totalCountChapter is 0, and those paths have already cleared
                        // the list.
                        if (current_offset == 0 && totalCountChapter > chapterArray.size()) {
                            chapterArray.clear();
                        }

                        for (int i = 0; i < chapter_array.length(); i++) {
                            ChapterData data = getGson().fromJson(chapter_array.get(i).toString(), ChapterData.class);
                            // After a load-more, the list size equals ChapterOffset, so item i
                            // goes to ChapterOffset + i, which appends in order. With
                            // ChapterOffset 0 and rows left in the list, the new rows go to
                            // positions 0, 1, 2 and so on, ahead of the old ones.
                            if ((chapterArray.size() >= ChapterOffset) && (chapterArray.size() >= (ChapterOffset + i))) {
                                chapterArray.add(ChapterOffset + i, data);
                            } else {
                                chapterArray.add(data);
                            }
                            // For later pages, each new chapter object is appended to the stored
                            // section's chapter array and has_records is updated. Without a stored
                            // copy, or one lacking chapters, nothing is merged.
                            if (chapter_details_count != 0 && last_section_value != null && last_section_value.length() > 0) {
                                if (section != null && section.has("chapters")) {
                                    JSONObject chapter_ = section.getJSONObject("chapters");
                                    if (chapter_.has("has_records")) {
                                        chapter_.put("has_records", is_hasRecords);
                                    }
                                    chapter_.getJSONArray("chapter").put(chapter_array.getJSONObject(i));
                                }
                            }
                        }

                        if (adapter != null) {
                            // The insert is announced at the final size, and setLoaded is then
                            // called on the adapter after every parsed page.
                            adapter.notifyItemInserted(chapterArray.size());
                            adapter.setLoaded();
                        }
                        // A first page replaces the stored copy with this response, while later
                        // pages store the merged copy; that is null when nothing was stored
                        // before.
                        if (chapter_details_count == 0) {
                            session.setOfflineChapterDetails(this.section_id, result.toString());
                        } else {
                            session.setOfflineChapterDetails(this.section_id, section != null ? section.toString() : null);
                        }
                    }
                } else {
                    // A valid response without chapters empties the list, and assignToView then
                    // shows the empty message.
                    if (chapterArray != null && chapterArray.size() > 0) {
                        chapterArray.clear();
                    }
                }

                if (chapterArray != null && chapterArray.size() <= 20) {
                    showOrHideFab();
                }
                // assignToView also installs the load-more listener, so this must run after the
                // list is filled.
                assignToView();

            } else {
                // Invalid response: the list is emptied, the recycler is hidden and the server
                // message is shown.
                if (chapterArray != null && chapterArray.size() > 0) {
                    chapterArray.clear();
                }
                recyclerView.setVisibility(View.GONE);
                setFilter();
                txt_noChapter.setText(result.getString("message"));
                Utils.showView(txt_noChapter);
                // force_logout is checked before force_redirect. The inline message is hidden and
                // Utils.checkIfAccessDenied receives the text.
                if (result.has("force_logout")) {
                    Utils.hideView(txt_noChapter);
                    UserData.Force_Logout = result.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), result.getString("message"), true, UserData.Force_Logout);
                } else if (result.has("force_redirect")) {
                    if (result.getInt("force_redirect") == 1) {
                        Utils.hideView(txt_noChapter);
                        // A force_redirect of 1 shows a one-button alert tagged FORCE_REDIRECT,
                        // whose positive button leads to onBackPressed through alertPositiveBtn.
                        dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, getActivity(), this, result.getString("message"), localizationData.ok);
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse failure, the raw response and the error text are saved in the session,
            // and the error path runs with status 200.
            e.printStackTrace();
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(TAG_FETCH_CHAPTER_DETAILS, 200, getString(R.string.unable_to_call_api));
        }
    }

    private boolean isItemAlreadyAdded(ChapterData chapterData) {
        for (int i = 0; i < chapterArray.size(); i++) {
            if (chapterArray.get(i).chapter_video_id == chapterData.chapter_video_id && chapterArray.get(i).title.equals(chapterData.title)) {
                return true;
            }
        }
        return false;
    }

    private void setchapterTitle(JSONObject result) {
        setFilter();
        try {
            // Property sections are marked by the string "1" in section_property_is_enabled.
            if (result.has("section_property_is_enabled") && result.getString("section_property_is_enabled").equals("1")) {
                is_property = true;
                ic_filter.setText(getResources().getString(R.string.icon_property_filter));
                ((ByjiBase) getActivity()).getBaseToolbar().setTitle(courseData.chapter_properties_plural);
                // When opened with a property filter, the plain filter name passed in the
                // arguments is shown.
                if (property_filter_id != null && !property_filter_id.isEmpty()) {
                    course_title.setText(section_name);
                } else {
                    if (!is_global && session.getFilterType() != null && !session.getFilterType().isEmpty()) {
                        // The first title after opening from the course intro shows the plain name
                        // and clears the flag; later titles add the filter line.
                        if (isCallFilters) {
                            isCallFilters = false;
                            course_title.setText(section_name);
                        } else {
                            // For example, section "Oak Street", label "Filter by" and type
                            // "Condo" give "Oak Street \nFilter by: Condo", styled by getSpanText.
                            course_title.setText(getSpanText(section_name + " \n" + localizationData.filter_by + ": " + session.getFilterType(), section_name, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                        }
                    } else if (is_global && !is_zip_address && session.getFilterType() != null && !session.getFilterType().isEmpty()) {
                        if (ZipOrAddress == null || ZipOrAddress.isEmpty()) {
                            course_title.setText(getSpanText(localizationData.all_properties + " \n" + localizationData.filter_by + ": " + session.getFilterType(), localizationData.all_properties, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                        } else {
                            course_title.setText(getSpanText(localizationData.all_properties + " \n" + localizationData.filter_by + ": " + session.getFilterType() + ", " + str_zipCode, localizationData.all_properties, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                        }
                    } else if (is_global && ZipOrAddress != null && !ZipOrAddress.isEmpty()) {
                        course_title.setText(getSpanText(localizationData.all_properties + " \n" + localizationData.filter_by + ": " + str_zipCode, localizationData.all_properties, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                    } else if (is_global && (session.getFilterType() == null || session.getFilterType().isEmpty())) {
                        course_title.setText(localizationData.all_properties);
                    } else {
                        course_title.setText(section_name);
                    }
                }
            } else {
                ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.post_heading);
                // Non-property sections use the post heading, and is_property false makes the
                // filter icon open the sort dialog.
                is_property = false;
                course_title.setText(section_name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Assign values to view
     */
    private void assignToView() {
        // An empty list shows the message but leaves the recycler's visibility as it was.
        if (chapterArray.size() == 0) {
            Utils.showView(txt_noChapter);
        } else {
            Utils.hideView(txt_noChapter);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // The listener is replaced on every call, so only the latest one is active.
                adapter.setOnLoadMoreListener(new ChapterAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Stops paging once the server reports no more records.
                        if (is_hasRecords) {
                            if (InternetUtils.isConnected(getActivity())) {
                                // The null entry is the placeholder that parseResponse or
                                // onErrorResponse later removes.
                                chapterArray.add(null);
                                adapter.notifyItemInserted(chapterArray.size() - 1);
                                // The next offset is the number of items already loaded, not
                                // counting the placeholder. For example, 40 loaded items give 40.
                                ChapterOffset = chapterArray.size() - 1;
                                is_loading_loadmore = true;
                                fetchChapterDetails(sort_value);
                            } else {
                                snackBarUtil.shortSnack(getView().getRootView(), localizationData.no_internet_connection);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * ALERT POSITIVE BUTTONS
     */
    @Override
    public void alertPositiveBtn(int Tag, int REQUEST_CODE, String selectedContent) {
        super.alertPositiveBtn(Tag, REQUEST_CODE, selectedContent);
        // After the base handling, the force-redirect alert's button leaves the screen.
        if (Tag == FORCE_REDIRECT) {
            onBackPressed();
        }
    }

    /**
     * @param chapterData selected object
     * @param position    selected position
     */
    @Override
    public void OnItemClick(ChapterData chapterData, int position) {
        // Resets the shared offset and rounds the row count up to whole pages before leaving. For
        // example, 33 rows give totalCountChapter 40, so a later reload can fetch them all in one
        // request.
        rangeOfOffset();
        // A pending load-more's null placeholder is removed so it is not passed on in the chapters
        // bundle.
        if ((is_loading_loadmore) && adapter != null) {
            chapterArray.remove(chapterArray.size() - 1);
            adapter.notifyItemRemoved(chapterArray.size());
        }
        // Playback position is reset only when a different position than the last tap is opened.
        if (UserData.UserSelectedPosition != position) {
            pausedTime = 0;
        }

        // Separate events are recorded for watched and new videos, followed by a selection event
        // carrying the device and chapter ids.
        if (chapterData.is_watched) {
            mixpanel.track(getActivity(), "Chapter-Old-Video", false);
        } else {
            mixpanel.track(getActivity(), "Chapter-New-Video", false);
        }

        JSONObject props = new JSONObject();
        try {
            props.put("Device_os", "android");
            props.put("Device_key", UserData.getDeviceKey(getActivity()));
            props.put("chapter_video_id", chapterData.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mixpanel.track("Chapter-Selected-Video", props);

        UserData.UserSelectedPosition = position;
        this.before_quiz_id = chapterData.before_quiz_id;
        this.chapter_video_id = chapterData.chapter_video_id;
        session.setChapterID(chapterData.chapter_video_id);
        // section_id is overwritten with the chapter's own section, which later fetches and
        // bundles use.
        this.section_id = chapterData.section_id;
        this.after_quiz_id = chapterData.after_quiz_id;
        this.selectedChapter = chapterData;
        // A before quiz with id other than "0" that is not completed is launched first, but only
        // online; offline the detail screen opens directly.
        if (!chapterData.before_quiz_id.equals("0") && !chapterData.before_quiz_status.equals("completed")) {
            if (InternetUtils.isConnected(getActivity())) {
                callQuizActivity();
            } else {
                callDetailsActivity(chapterData);
            }
        } else {
            callDetailsActivity(chapterData);
        }
    }

    @Override
    public void OnDeleteClick(ChapterData chapterData, int position) {

    }

    /*
   * call chapter detail activity*/
    private void callDetailsActivity(ChapterData chapterData) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        bundle.putString("section_id", section_id);
        bundle.putString("chapter_id", chapter_video_id);
        bundle.putString("after_quiz_id", after_quiz_id);
        // Copied into an ArrayList because Bundle.putParcelableArrayList takes an ArrayList and
        // chapterArray is declared as a List.
        ArrayList<ChapterData> parce = new ArrayList<>();
        parce.addAll(chapterArray);
        bundle.putParcelableArrayList("chapters", parce);
        bundle.putParcelable("selectedChapter", chapterData);
        // The detail screen depends on video_type: "Page", "Property" or any other value.
        switch (chapterData.video_type) {
            case "Page":
                ((ByjiBase) getActivity()).setFragment(new PageChapterDetailFragment(), "pagechapterDetail", bundle);
                break;
            case "Property":
                ((ByjiBase) getActivity()).setFragment(new PropertyChapterDetailFragment(), "propertychapterDetail", bundle);
                break;
            default:
                ((ByjiBase) getActivity()).setFragment(new ChapterDetailFragment(), "chapterDetail", bundle);
                break;
        }
    }

    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", before_quiz_id);
        intent.putExtra("target_id", chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("course_id", session.getCourseID());
        // The result comes back to onActivityResult under TO_DETAILS.
        startActivityForResult(intent, TO_DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            // A passed quiz opens the detail screen; here after_quiz_id travels under the key
            // "quiz_id" instead of "after_quiz_id".
            if (requestCode == TO_DETAILS) {
                bundle.putString("course_id", course_id);
                bundle.putString("section_id", section_id);
                bundle.putString("chapter_id", chapter_video_id);
                bundle.putString("quiz_id", after_quiz_id);
                ArrayList<ChapterData> parce = new ArrayList<>();
                parce.addAll(chapterArray);
                bundle.putParcelableArrayList("chapters", parce);
                bundle.putParcelable("selectedChapter", selectedChapter);
                switch (selectedChapter.video_type) {
                    case "Page":
                        ((ByjiBase) getActivity()).setFragment(new PageChapterDetailFragment(), "pagechapterDetail", bundle);
                        break;
                    case "Property":
                        ((ByjiBase) getActivity()).setFragment(new PropertyChapterDetailFragment(), "propertychapterDetail", bundle);
                        break;
                    default:
                        ((ByjiBase) getActivity()).setFragment(new ChapterDetailFragment(), "chapterDetail", bundle);
                        break;
                }
            } else if (requestCode == CHAPTER_FILTER) {
                // The filter screen's extras rebuild the query and reload the list.
                getFilteringValues(data.getExtras());
            }
        } else if (requestCode == TO_DETAILS) {
            // A quiz closed without RESULT_OK is launched again with the same extras when
            // Utils.result is false and a before-quiz id exists; otherwise the flag is reset and
            // the list reloads.
            if (!Utils.result && before_quiz_id != null && !before_quiz_id.isEmpty()) {
                Log.e(TAG, "onActivityResult: result False");
                Intent intent = new Intent(getActivity(), QuizActivity.class);
                intent.putExtra("quiz_id", before_quiz_id);
                intent.putExtra("target_id", chapter_video_id);
                intent.putExtra("target_type", "4");
                intent.putExtra("course_id", session.getCourseID());
                startActivityForResult(intent, TO_DETAILS);
            } else {
                Log.e(TAG, "onActivityResult: result True");
                Utils.result = false;
                init();
            }
        }
    }

    private void getFilteringValues(Bundle extras) {
        if (extras != null) {
            // Every call starts with no property filter and no zip fragment.
            property_filter_id = "";
            String filter_query = "";
            ZipOrAddress = "";
            if (extras.containsKey("search_only_zip")) {
                is_only_zip = extras.getBoolean("search_only_zip");
            }
            // The session query is cleared unless this is a zip-only search, which keeps its query
            // in str_zip_adr_tag.
            if (!is_only_zip) {
                session.setQueryURL("");
            }
            if (extras.containsKey("ZipOrAddress")) {
                is_zip_address = true;
                // The one-argument URLEncoder.encode uses the platform's default charset, so "10
                // Main St" becomes "&za=10+Main+St".
                ZipOrAddress = "&za=" + URLEncoder.encode(extras.getString("ZipOrAddress"));
                str_zipCode = extras.getString("ZipOrAddress") + " (" + localizationData.zip_address + ")";
            }
            // The query is built only when all nine keys are present; otherwise filter_query stays
            // empty and sort_value is left as it was.
            if (extras.containsKey("price_min") && extras.containsKey("price_max") && extras.containsKey("square_min") && extras.containsKey("square_max") && extras.containsKey("no_of_beds") && extras.containsKey("no_of_baths") && extras.containsKey("property_status") && extras.containsKey("property_type") && extras.containsKey("property_sort")) {
                is_zip_address = false;
                sort_value = "";
                // property_sort is appended without encoding and must already begin with "&".
                filter_query = "&pmin=" + extras.getString("price_min") + "&pmax=" + extras.getString("price_max") + "&sqftmin=" + extras.getString("square_min") + "&sqftmax=" + extras.getString("square_max") + "&beds=" + extras.getString("no_of_beds") + "&baths=" + extras.getString("no_of_baths") + "&ptype=" + URLEncoder.encode(extras.getString("property_type")) + "&pstatus=" + URLEncoder.encode(extras.getString("property_status")) + extras.getString("property_sort");
            }
            // Filter results are always fetched as global.
            is_global = true;
            if (!is_only_zip) {
                session.setQueryURL(filter_query);
            } else {
                str_zip_adr_tag = filter_query;
            }
            // The list, paging fields and refresh flag are reset so that fetchchapter goes to the
            // server from offset 0.
            is_hasRecords = false;
            if (chapterArray.size() != 0) {
                chapterArray.clear();
                adapter.notifyDataSetChanged();
            }
            ChapterOffset = 0;
            totalCountChapter = 0;
            session.setChapterRefresh(true);
            // The title is set at once only when online; offline, fetchchapter shows the stored
            // copy and its title.
            if (InternetUtils.isConnected(getActivity())) {
                if (is_zip_address || (session.getFilterType() == null || session.getFilterType().isEmpty())) {
                    if (ZipOrAddress != null && !ZipOrAddress.isEmpty()) {
                        course_title.setText(getSpanText(localizationData.all_properties + " \n" + localizationData.filter_by + ": " + str_zipCode, localizationData.all_properties, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                    } else {
                        course_title.setText(localizationData.all_properties);
                    }
                } else {
                    if (ZipOrAddress == null || ZipOrAddress.isEmpty()) {
                        course_title.setText(getSpanText(localizationData.all_properties + " \n" + localizationData.filter_by + ": " + session.getFilterType(), localizationData.all_properties, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                    } else {
                        course_title.setText(getSpanText(localizationData.all_properties + " \n" + localizationData.filter_by + ": " + session.getFilterType() + ", " + str_zipCode, localizationData.all_properties, localizationData.filter_by + ": "), TextView.BufferType.SPANNABLE);
                    }
                }
            }
            fetchchapter();
        }
    }

    /**
     * Styles a two-line title in three spans. For "All Properties \nFilter by: Condo", the first
     * word "All" covers 0 to 3 in span_bold_big, 4 up to the start of "Filter by: " at 16 is
     * span_bold, and 17 to the end is span_normal. The localization text must occur in
     * course_title_name, since a lastIndexOf of -1 gives setSpan an invalid range.
     */
    public Spannable getSpanText(String course_title_name, String name, String localization) {
        SpannableString spannableString = new SpannableString(course_title_name);
        String courseName = getFirstWord(course_title_name);
        int span_count = courseName.length();
        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.span_bold_big), 0, span_count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.span_bold), span_count + 1, course_title_name.lastIndexOf(localization), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.span_normal), course_title_name.lastIndexOf(localization) + 1, course_title_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String getFirstWord(String text) {
        // Newlines are removed before the split, so "Oak\nStreet rd" gives "OakStreet".
        if (text.contains("\n")) {
            text = text.replace("\n", "");
        }
        int index = text.indexOf(' ');
        if (index > -1)
            return text.substring(0, index);
        else
            return text;
    }

    @Override
    public void onfabClick() {
        // The bundle is final so the snackbar's retry closure can reuse it.
        final Bundle bundle = new Bundle();
        bundle.putString("fragment", "chapter");
        bundle.putBoolean("is_section", true);
        bundle.putString("section_id", section_id);
        if (InternetUtils.isConnected(getActivity())) {
            // The layout menu item is hidden before the note screen opens, and only when online.
            hideMenu();
            ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), ((ByjiBase) getActivity()).fab, "note", bundle);
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        hideMenu();
                        ((ByjiBase) getActivity()).setNoteFragment(new NoteFragment(), ((ByjiBase) getActivity()).fab, "note", bundle);
                    }
                }
            });
        }
    }

    public void hideMenu() {
        if (menu != null) {
            menu.findItem(R.id.action_layout_type).setVisible(false);
            // setHasOptionsMenu(false) also removes this fragment's items from the options menu.
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The shared paging fields and the global and zip flags are reset, and the shared
        // isbackpressed flag is set before the activity handles back.
        ChapterOffset = 0;
        totalCountChapter = 0;
        is_zip_address = false;
        is_global = false;
        isbackpressed = true;
        getActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the toolbar's default title style, hides the FAB and closes any open alert.
        // Clearing isChapterFragment makes late callbacks skip title and FAB updates.
        is_loading_loadmore = false;
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextAppearance(getContext(), android.R.style.TextAppearance_DeviceDefault_Medium);
        ((ByjiBase) getActivity()).fab.setVisibility(View.GONE);
        Log.d("title cleared", "title cleared");
        dataListDialogView.forceCloseAlert();
        isChapterFragment = false;

    }

    @Override
    public void onClick(View v) {
        // Only the filter icon is handled: property sections open the filter screen, other
        // sections open the sort dialog.
        switch (v.getId()) {
            case R.id.ic_filter:
                if (InternetUtils.isConnected(getActivity())) {
                    if (is_property) {
                        startActivityForResult(new Intent(getActivity(), ChapterFilter.class), CHAPTER_FILTER);
                    } else {
                        sortAlert();
                    }
                } else {
                    snackBarUtil.shortSnack(rootView, localizationData.internet_alert);
                }
        }
    }

    /**
     * ************************************
     * *********Sort Alert view **********
     * ************************************
     */
    private void sortAlert() {
        try {
            // Any open sort dialog is dismissed, and a new one is built on each tap.
            if (sortAlert != null && sortAlert.isShowing()) {
                sortAlert.dismiss();
            }
            sortAlert = new Dialog(getActivity());
            sortAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sortAlert.setContentView(R.layout.sort_list_alert);
            WindowManager.LayoutParams layoutParams = sortAlert.getWindow().getAttributes();
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            // The dialog hangs below the toolbar at the icon's middle. A toolbar of 168, a title
            // row of 120 and an icon of 48 give y = 168 + 60 + 24 = 252.
            layoutParams.y = ((ByjiBase) getActivity()).getBaseToolbar().getHeight() + ((rlv_ChaptertitleLayout.getHeight() / 2) + (ic_filter.getHeight() / 2));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The dialog is half the screen width, anchored to the top right.
            layoutParams.width = displayMetrics.widthPixels / 2;

            sortAlert.getWindow().setAttributes(layoutParams);
            sortAlert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            sortAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sortAlert.setCancelable(true);
            ListView list = (ListView) sortAlert.findViewById(R.id.lv_sort);
            TriangleShapeView triangle = (TriangleShapeView) sortAlert.findViewById(R.id.tv_shape);
            triangle.setTriangleColor(Color.parseColor(courseData.course.theme.screens.chapters_list.sorting_alert_bg_color));
            list.setBackgroundResource(R.drawable.byji_roundedborder);
            GradientDrawable shape = (GradientDrawable) list.getBackground();
            shape.setColor(Color.parseColor(courseData.course.theme.screens.chapters_list.sorting_alert_bg_color));
            ArrayList<String> VALUE = new ArrayList<>();
            // One row per sorting field, so a row position is also the index into
            // sorting_fields_list.
            for (int i = 0; i < courseData.sorting_fields_list.size(); i++) {
                VALUE.add(courseData.sorting_fields_list.get(i).value);
            }
            list.setAdapter(new MenuAdapter(getActivity(), VALUE, courseData.course.theme.screens.chapters_list.sorting_alert_icon_color, courseData.course.theme.screens.chapters_list.sorting_alert_bg_color));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sortAlert.dismiss();
                    if (InternetUtils.isConnected(getActivity())) {
                        callAPIBasedOnResults(position);
                    } else {
                        snackBarUtil.shortSnack(rootView, localizationData.internet_alert);
                    }
                }
            });
            sortAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    private void callAPIBasedOnResults(int position) {
        SortData sortData = session.getSortData();
        // Tapping the current field toggles the direction; a new field starts ascending only when
        // its key is "content".
        if (sortData.sort_type == position) {
            sortData.is_ascending = !sortData.is_ascending;
        } else {
            sortData.is_ascending = (courseData.sorting_fields_list.get(position).key.equals("content"));
        }
        sortData.sort_type = position;
        session.setSortData(sortData);
        if (sortData.is_ascending) {
            sort_value = "&order=asc";
        } else {
            sort_value = "&order=desc";
        }
        // Position 0 replaces the order part, leaving just "&sort=" plus its key. Another position
        // keeps it, so with field 2 keyed "price" and ascending turned off the result is
        // "&order=desc&sort=price".
        if (position != 0) {
            sort_value += "&sort=" + courseData.sorting_fields_list.get(position).key;
        } else {
            sort_value = "&sort=" + courseData.sorting_fields_list.get(position).key;
        }
        // The list and paging are reset, and is_sort_action makes the next request skip the stored
        // filter query.
        is_hasRecords = false;
        if (chapterArray.size() != 0) {
            chapterArray.clear();
            adapter.notifyDataSetChanged();
        }
        ChapterOffset = 0;
        totalCountChapter = 0;
        session.setChapterRefresh(true);
        is_sort_action = true;
        fetchchapter();
    }

    /**
     * Dismiss the action dialog
     */
    @Override
    public void onPause() {
        super.onPause();
        // The sort dialog is dismissed whenever the fragment pauses.
        if (sortAlert != null && sortAlert.isShowing()) {
            sortAlert.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only after a load-more has moved the offset, it resets to 0 and rounds the row count up
        // to whole pages, so 45 rows give 60 for a one-request reload.
        if (ChapterOffset != 0 && totalCountChapter != 0) {
            ChapterOffset = 0;
            totalCountChapter = (chapterArray.size() / limit + 1) * limit;
        }
    }

    private void rangeOfOffset() {
        ChapterOffset = 0;
        totalCountChapter = (chapterArray.size() / limit + 1) * limit;
        // A pending reload keeps the refresh flag set; otherwise the flag is turned off, so coming
        // back rebuilds the list from the stored copy.
        if (isReload && session.getChapterRefresh()) {
            isReload = false;
            session.setChapterRefresh(true);
        } else {
            session.setChapterRefresh(false);
        }
    }

    @Override
    public void onRefresh() {
        if (InternetUtils.isConnected(getActivity())) {
            callRefreshAPI();
        } else {
            // Offline, the spinner stops at once, and the snackbar's retry refreshes only if the
            // device is online by then.
            swipeRefreshLayout.setRefreshing(false);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(InternetUtils.isConnected(getActivity())){
                        callRefreshAPI();
                    }
                }
            });
        }
    }

    private void callRefreshAPI() {
        // Clears everything and forces a server fetch from offset 0 with the current sort.
        is_hasRecords=false;
        chapterArray.clear();
        adapter.notifyDataSetChanged();
        ChapterOffset = 0;
        totalCountChapter = 0;
        session.setChapterRefresh(true);
        fetchchapter();
    }

    @Override
    public void reload() {
        // Only raises the flag; it takes effect in rangeOfOffset on the next chapter tap.
        isReload = true;
    }
}
