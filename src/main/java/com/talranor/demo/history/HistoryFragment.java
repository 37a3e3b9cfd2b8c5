/*
 * Shows the user's viewing history as a paged list loaded from a web service, and lets the user
 * open an entry, delete one entry or clear them all. After the activity is created, init is posted
 * with a delay; it themes the toolbar and views from course data kept in the session, then
 * fetchChapterDetails requests a page at an offset. Replies come back through onSuccessResponse or
 * onErrorResponse into parseResponse, which fills favoriteArray (the list handed to the adapter)
 * and switches between the list and the empty-state view. Deletes go through a confirmation dialog
 * whose positive button reaches deleteApi. Opening an entry may first launch a quiz activity, and
 * the quiz result decides whether the chapter detail screen is shown.
 */
package com.talranor.demo.history;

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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.chapterdetail.ChapterDetailFragment;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.pagechapterdetail.PageChapterDetailFragment;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.recyclerviewutils.ListSpacingItemDecoration;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's click listener, the swipe-refresh listener and the back-press listener,
 * while network replies and dialog buttons arrive through overridden FragmentParent callbacks.
 */
public class HistoryFragment extends FragmentParent implements ChapterAdapter.OnItemClickListner, SwipeRefreshLayout.OnRefreshListener, OnBackPressedListener {


    private static final String TAG = "TodayFragment";
    private final String TAG_FETCH_HISTORY = "fetchHistory";
    private final String TAG_DELETE_HISTORY = "delete_history";
    /**
     * Request code for the quiz activity; onActivityResult only acts on results carrying this
     * code.
     */
    private final int TO_DETAILS = 532;
    /**
     * Dialog flags passed to setDoubleBtnAlert and read back in alertPositiveBtn to tell a
     * single-row delete from a clear-all.
     */
    private final int DELETE_ROW = 981;
    private final int DELETE_ALL = 231;
    /**
     * Handed to the adapter at construction; the code changes it in place and then notifies the
     * adapter. While the next page loads, its last element is a null placeholder row.
     */
    private List<ChapterData> favoriteArray = new ArrayList<>();
    private RecyclerView recyclerView;
    private ChapterAdapter adapter;
    private View rootView;
    private GmTextView txt_noNote, tv_no_fav;
    private LocalizationData localizationData;
    private RelativeLayout root_layout, rlv_no_history;
    private CourseData courseData;
    /**
     * Stays null until a reply carries has_records. onLoadMore uses Boolean.TRUE.equals, so null
     * and false both stop further paging.
     */
    private Boolean is_hasRecords;
    /**
     * Offset of the most recently requested page; the next page is requested at this value plus
     * limit.
     */
    private int fav_details_count = 0;

    private String course_id, before_quiz_id, chapter_video_id, after_quiz_id, section_id, section_name;
    private ImageView img_no_fav;
    /**
     * Adapter position of the row picked for deletion, set in OnDeleteClick and used when the
     * single-delete reply succeeds.
     */
    private int selectedItem = 0;
    private ChapterData selected_chapter_data;
    /**
     * Page size. With 20, successive pages ask for offsets 0, 20, 40 and so on.
     */
    private final int limit = 20;
    private ProgressBar progress_bar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * True from the moment the delayed init is posted until the runnable starts.
     */
    private boolean initPending;
    /**
     * Holds the whole options menu, not one item. It is null until onCreateOptionsMenu runs, so
     * every visibility update checks it first.
     */
    private Menu deleteAll;
    /**
     * Dialog flag for a forced-redirect message; its positive button backs out of this screen.
     */
    private int FORCE_REDIRECT = 342;
    /**
     * Records which delete request is in flight, so the reply handler knows whether to clear the
     * list or remove only selectedItem.
     */
    private boolean isDeleteAll;
    private ChapterData selectedChapter;
    private int current_offset = 0;

    public HistoryFragment() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides two generic menu items and replaces the delete-all icon with an inflated text
        // label. The label uses the localized delete_all text when it is non-empty, otherwise the
        // string resource, and takes the theme's header icon color.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.action_menu);
            item.setVisible(false);
            item = menu.findItem(R.id.menu_gamification_point);
            item.setVisible(false);
            item = menu.findItem(R.id.action_deleteAll);
            if (item != null) {

                // Inflated with no parent because it is used as a standalone action view.
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_reset, null);
                TextView tv_reset = linearLayout.findViewById(R.id.tv_reset);
                localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

                if (localizationData != null && localizationData.delete_all != null && !localizationData.delete_all.isEmpty()) {
                    tv_reset.setText(localizationData.delete_all);
                } else {
                    tv_reset.setText(getString(R.string.delete_all));
                }

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the theme value must be a valid color.
                tv_reset.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));

                item.setActionView(linearLayout);
                item.setIcon(null);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping the label only opens a confirmation with DELETE_ALL; the
                        // deletion itself starts in alertPositiveBtn.
                        if (localizationData.delete_all_content_history != null && !localizationData.delete_all_content_history.isEmpty()) {
                            dataListDialogView.setDoubleBtnAlert(DELETE_ALL, getActivity(), HistoryFragment.this, localizationData.delete_all_content_history, localizationData.ok, localizationData.cancel);
                        } else {
                            dataListDialogView.setDoubleBtnAlert(DELETE_ALL, getActivity(), HistoryFragment.this, getString(R.string.delete_all_content_history), localizationData.ok, localizationData.cancel);
                        }

                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only looks up views and reads course data from the session; the adapter is attached
        // later in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        root_layout = rootView.findViewById(R.id.root_layout);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        txt_noNote = rootView.findViewById(R.id.txt_noNote);
        // Parsed from session JSON; init returns early when the result is null.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        rlv_no_history = rootView.findViewById(R.id.rlv_no_fav);
        img_no_fav = (ImageView) rootView.findViewById(R.id.iv_no_fav);
        tv_no_fav = (GmTextView) rootView.findViewById(R.id.tv_no_fav);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Portrait is locked here and again in onResume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).fabHide();
        // Gap passed to the item decoration between rows.
        int verticalSpaceHeight = 10;
        RecyclerView.ItemDecoration itemDecoration = new ListSpacingItemDecoration(verticalSpaceHeight);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the same favoriteArray instance, and this fragment as its click
        // listener.
        adapter = new ChapterAdapter(getActivity(), this, favoriteArray, recyclerView, true, true, false, courseData.general_settings);
        // list layout
        adapter.changeLayout(1, recyclerView);
        recyclerView.setAdapter(adapter);


        // Clears initPending before calling init, so a later onResume does not post it again.
        runnable = new Runnable() {
            @Override
            public void run() {
                initPending = false;
                init();
            }
        };
        // init runs 250 ms after the activity is created. onPause cancels a pending run so init
        // does not execute while the fragment is paused, and onResume posts it again.
        initPending = true;
        handler.postDelayed(runnable, 250);


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_delete, menu);
        // Delete-all stays hidden until a reply shows at least one entry.
        MenuItem deleteAll = menu.findItem(R.id.action_deleteAll);
        deleteAll.setVisible(false);
        // The menu is kept so that parseResponse can toggle the delete-all item later.
        this.deleteAll = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {

        // Cancels a delayed init that has not run yet; initPending remains true, so onResume posts
        // it again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    private void init() {
        // Localization is read again from the session on each init, so the texts follow the
        // current session data.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle(getString(R.string.my_history));
        // Returns before any theming when the session has no course or localization data; the
        // title keeps the resource string set just above.
        if (courseData == null) {
            return;
        }

        if (localizationData == null) {
            return;
        }

        int color = Color.parseColor(courseData.course.theme.global_settings.icon_background_color);
        swipeRefreshLayout.setColorSchemeColors(color, color, color);

        // TextUtils.isEmpty treats null and an empty string alike, so either one keeps the
        // fallback title.
        if (!TextUtils.isEmpty(localizationData.my_history)) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.my_history);
        }

        if (!TextUtils.isEmpty(localizationData.no_history_to_display))
            txt_noNote.setText(Html.fromHtml(localizationData.no_history_to_display));

        img_no_fav.setImageResource(R.drawable.history_default_image);
        tv_no_fav.setText((localizationData.history_nocontent));

        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myfavorites.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.myfavorites.header_text_color));

        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), android.graphics.PorterDuff.Mode.SRC_IN);
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myfavorites.body_background_color));
        txt_noNote.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        tv_no_fav.setTextColor(Color.parseColor(courseData.course.theme.screens.myfavorites.body_text_color));
        recyclerView.setVisibility(View.VISIBLE);

        // Online, the list is emptied and the first page is requested at offset 0. Offline, the
        // list is hidden and a snackbar is shown whose action fetches offset 0 only if a
        // connection is back by then.
        if (InternetUtils.isConnected(getActivity())) {
            if (favoriteArray.size() > 0) {
                favoriteArray.clear();
            }
            fetchChapterDetails(0);
        } else {
            recyclerView.setVisibility(View.GONE);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        fetchChapterDetails(0);
                    }
                }
            });
        }

        // Status bar uses the same color as the header.
        Utils.applyStatusBarColor(getActivity(), courseData.course.theme.screens.myfavorites.header_background_color);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ByjiBase) getActivity()).hideDrawer();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // If the first delayed init never ran, for example because the fragment was paused within
        // 250 ms, it is rescheduled to run 250 ms from now.
        if (initPending) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 250);
        }
        // When the static quiz_complete flag is set, the list is hidden and init runs at once,
        // which requests offset 0 again.
        if (Utils.quiz_complete) {
            recyclerView.setVisibility(View.INVISIBLE);
            init();
        }
    }

    private void fetchChapterDetails(int details_count) {
        // Remembered so the next page is requested at this offset plus limit.
        this.fav_details_count = details_count;
        // Shows the full-screen spinner only for the first page and only when the swipe spinner is
        // not already visible; later pages show the placeholder row instead.
        if(details_count == 0 && !swipeRefreshLayout.isRefreshing()){
            Utils.showView(progress_bar);
        }
        current_offset = details_count;
        // The query holds the user parameters from UserData plus offset and limit; the second
        // page, for example, ends with offset=20&limit=20. The reply comes back tagged
        // TAG_FETCH_HISTORY.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_HISTORY, "https://api.learning-app.example/v2.0/app/appuser/my_history" + UserData.extraParamsForGet(getActivity()) + "&offset=" + details_count + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        // Both reply paths hide the spinner; the error path also drops a trailing placeholder row
        // so it does not stay on screen.
        Utils.hideView(progress_bar);
        parseResponse(tag, response);
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        super.onErrorResponse(tag, statusCode, response);
        Utils.hideView(progress_bar);
        removeLoadMore();
    }

    private void parseResponse(String tag, String response) {

        // Stops the swipe spinner for either tag.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        GsonBuilder builder = new GsonBuilder();
        // Date fields in entries are parsed with a month/day/year, 12-hour pattern that includes
        // an AM/PM marker.
        builder.setDateFormat("M/dd/yyyy hh:mm a");
        Gson gson = builder.create();
        try {
            JSONObject object = new JSONObject(response);
            if (tag.equals(TAG_FETCH_HISTORY)) {

                // favorite_chapter_videos carries the entries, and has_records says whether more
                // pages exist. The placeholder is removed before appending, so new rows follow the
                // real ones. A reply without the key empties the list.
                if (object.has("favorite_chapter_videos")) {
                    if (object.has("has_records")) {
                        is_hasRecords = object.getBoolean("has_records");
                    }
                    // getJSONArray throws JSONException when the value is not an array, and the
                    // catch below handles it.
                    JSONArray array = object.getJSONArray("favorite_chapter_videos");
                    ChapterData chapterData;
                    removeLoadMore();
                    for (int i = 0; i < array.length(); i++) {
                        chapterData = gson.fromJson(array.get(i).toString(), ChapterData.class);
                        favoriteArray.add(chapterData);
                    }
                    if (adapter != null) {
                        adapter.notifyItemInserted(favoriteArray.size());
                        adapter.setLoaded();
                    }
                } else {
                    if (favoriteArray.size() != 0) {
                        favoriteArray.clear();
                    }
                }

                // List-or-empty visibility and the delete-all item follow the list size before
                // valid is checked.
                if (favoriteArray.size() == 0) {
                    if (deleteAll != null) {
                        MenuItem deleteAll = this.deleteAll.findItem(R.id.action_deleteAll);
                        deleteAll.setVisible(false);
                    }
                    rlv_no_history.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (deleteAll != null) {
                        MenuItem deleteAll = this.deleteAll.findItem(R.id.action_deleteAll);
                        deleteAll.setVisible(true);
                    }
                    rlv_no_history.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                Utils.hideView(progress_bar);

                // getBoolean throws when valid is missing, which leads to the catch. An invalid
                // reply drops the placeholder, then shows one message: an access check for
                // force_logout, a one-button FORCE_REDIRECT dialog when force_redirect is 1, or
                // otherwise a snackbar.
                if (object.getBoolean("valid")) {
                    assignToView();
                } else {
                    if (favoriteArray.size() != 0 && favoriteArray.get(favoriteArray.size() - 1) == null && adapter != null) {
                        int index = favoriteArray.size() - 1;
                        favoriteArray.remove(index);
                        adapter.notifyItemRemoved(favoriteArray.size());
                        adapter.setLoaded();
                    }
                    if (object.has("force_logout")) {
                        UserData.Force_Logout = object.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), object.getString("message"), false, UserData.Force_Logout);
                    } else if (object.has("force_redirect") && object.getInt("force_redirect") == 1) {
                        dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, getActivity(), this, object.getString("message"), localizationData.ok);
                    } else
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, object.getString("message"), root_layout);
                }
            } else if (tag.equals(TAG_DELETE_HISTORY)) {
                // Delete replies read valid through Utils.getBooleanFromObj rather than
                // getBoolean.
                if (Utils.getBooleanFromObj(object, "valid")) {
                    // isDeleteAll decides between clearing everything and resetting the flag, or
                    // removing the row at selectedItem and notifying the removal at that position.
                    if (isDeleteAll) {
                        favoriteArray.clear();
                        isDeleteAll = false;
                    } else {
                        // selectedItem must still point at the confirmed row; List.remove(int)
                        // throws IndexOutOfBoundsException for an index past the end.
                        favoriteArray.remove(selectedItem);
                        adapter.notifyItemRemoved(selectedItem);
                    }
                    // Uses the same empty-state switch as a fetch; the non-empty branch also
                    // redraws every row.
                    if (favoriteArray.size() == 0) {
                        if (deleteAll != null) {
                            MenuItem deleteAll = this.deleteAll.findItem(R.id.action_deleteAll);
                            deleteAll.setVisible(false);
                        }
                        rlv_no_history.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        if (deleteAll != null) {
                            MenuItem deleteAll = this.deleteAll.findItem(R.id.action_deleteAll);
                            deleteAll.setVisible(true);
                        }
                        rlv_no_history.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }   else if (object.has("force_logout")) {
                    UserData.Force_Logout = object.getInt("force_logout");
                    Utils.checkIfAccessDenied(getActivity(), object.getString("message"), false, UserData.Force_Logout);
                } else if (object.has("force_redirect") && object.getInt("force_redirect") == 1) {
                    dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, getActivity(), this, object.getString("message"), localizationData.ok);
                } else
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, object.getString("message"), root_layout);
            }
        } catch (JSONException e) {
            // Malformed JSON is kept in the session together with the parser message. It is then
            // handled as an error response, which hides the spinner and drops a load-more row.
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
            e.printStackTrace();
        }

    }

    // drops the trailing load-more placeholder row
    private void removeLoadMore() {

        // Only a null in the last slot counts as the placeholder. For example, [a, b, null]
        // becomes [a, b], and the removal is notified at index 2.
        if (favoriteArray.size() != 0 && favoriteArray.get(favoriteArray.size() - 1) == null && adapter != null) {
            int index = favoriteArray.size() - 1;
            favoriteArray.remove(index);
            adapter.notifyItemRemoved(favoriteArray.size());
        }
    }

    private void assignToView() {
        // Runs after a valid fetch reply. A non-empty list gets a refresh and a load-more
        // listener.
        if (favoriteArray.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            rlv_no_history.setVisibility(View.VISIBLE);
        } else {
            rlv_no_history.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.setOnLoadMoreListener(new ChapterAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Pages only while the server reported more records: it appends a null
                        // placeholder, notifies its index and requests the next offset. After the
                        // first page, fav_details_count is 0, so it requests 20, and that request
                        // sets the field to 20.
                        if (Boolean.TRUE.equals(is_hasRecords)) {
                            favoriteArray.add(null);
                            adapter.notifyItemInserted(favoriteArray.size() - 1);
                            fetchChapterDetails(fav_details_count + limit);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void OnItemClick(ChapterData object, int pos) {

        // The analytics event name depends on is_watched; a second event carries the device OS,
        // the device key and the chapter video id.
        session.setNotesRedirect(false);
        if (object.is_watched)
            mixpanel.track(getActivity(), "History-Old-Video", false);
        else
            mixpanel.track(getActivity(), "History-New-Video", false);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Device_os", "android");
            jsonObject.put("Device_key", UserData.getDeviceKey(getActivity()));
            jsonObject.put("chapter_video_id", object.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("History-Selected-Video", jsonObject);

        UserData.UserSelectedPosition = pos;
        course_id = object.course_id;
        before_quiz_id = object.before_quiz_id;
        chapter_video_id = object.chapter_video_id;
        after_quiz_id = object.after_quiz_id;
        section_id = object.section_id;
        selectedChapter = object;
        // Opens the chapter directly when there is no pre-quiz ("0") or the pre-quiz is completed.
        // Otherwise it launches the quiz when online, and opens the chapter anyway when offline.
        // When the id is "0", the status is not read.
        if (object.before_quiz_id.equals("0") || object.before_quiz_status.equals("completed")) {
            callChapterDetails(object);
        } else if (InternetUtils.isConnected(getActivity())) {
            callQuizActivity();
        } else {
            callChapterDetails(object);
        }


    }

    @Override
    public void OnDeleteClick(ChapterData object, int pos) {
        // Keeps the row and its position for deleteApi and for the reply; nothing is sent until
        // the user confirms.
        selected_chapter_data = object;
        selectedItem = pos;
        if (localizationData.delete_content_history != null && !localizationData.delete_content_history.isEmpty()) {
            dataListDialogView.setDoubleBtnAlert(DELETE_ROW, getActivity(), this, localizationData.delete_content_history, localizationData.ok, localizationData.cancel);
        } else {
            dataListDialogView.setDoubleBtnAlert(DELETE_ROW, getActivity(), this, getString(R.string.delete_content_history), localizationData.ok, localizationData.cancel);
        }
    }

    @Override
    public void alertPositiveBtn(int flag, int view_id, String str_id) {
        // flag says which dialog was confirmed; FORCE_REDIRECT leads to this fragment's
        // onBackPressed.
        super.alertPositiveBtn(flag, view_id, str_id);
        if (flag == DELETE_ROW) {
            // The flag is set before the request so the reply handler sees the matching mode.
            isDeleteAll = false;
            deleteApi(false);
        } else if (flag == DELETE_ALL) {
            isDeleteAll = true;
            deleteApi(true);
        } else if(flag == FORCE_REDIRECT){
            onBackPressed();
        }
    }

    /**
     * Builds a body of the form {"my_history": {"chapter_id": id, "source": "android"}, "device":
     * key}; the delete-all request differs only by leaving out chapter_id.
     */
    private void deleteApi(boolean isDeleteAll) {
        UserData data = new UserData();
        JSONObject jsonObject = new JSONObject();
        JSONObject objectData = new JSONObject();
        try {
            if (!isDeleteAll) {
                objectData.put("chapter_id", selected_chapter_data.chapter_video_id);
            }
            objectData.put("source", "android");
            jsonObject.put("my_history", objectData);
            jsonObject.put("device", data.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with TAG_DELETE_HISTORY so that parseResponse routes the reply to the delete
        // branch.
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_DELETE_HISTORY, "https://api.learning-app.example/v2.0/app/appuser/delete_my_history", jsonObject, Utils.getHeaderUser(getActivity()), this, true);
    }


    /**
     * Reads before_quiz_id, chapter_video_id and course_id from the fields set in OnItemClick, so
     * it must run after a tap has set them.
     */
    private void callQuizActivity() {
        Intent intent = new Intent(getActivity(), QuizActivity.class);
        intent.putExtra("quiz_id", before_quiz_id);
        intent.putExtra("target_id", chapter_video_id);
        intent.putExtra("target_type", "4");
        intent.putExtra("course_id", course_id);
        startActivityForResult(intent, TO_DETAILS);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The quiz finished, so the chapter it guarded is opened.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_DETAILS) {
                callChapterDetails(selectedChapter);
            }
        } else {
            // On a non-OK result, the quiz starts again when the static Utils.result is false.
            // When it is true, the flag is reset and nothing opens.
            if (requestCode == TO_DETAILS) {
                if (!Utils.result) {
                    callQuizActivity();
                } else {
                    Log.e(TAG, "onActivityResult: result True");
                    Utils.result = false;
                }
            }
        }
    }

    private void callChapterDetails(ChapterData object) {

        // isFromHis marks the detail screen as opened from history, and onBackPressed clears it.
        // The current list is copied into the bundle and into the static arrayHistoryList, which
        // is emptied first so it holds only this list.
        Utils.isFromHis = true;
        session.setMyHistoryRefresh(false);
        Bundle bundle = new Bundle();
        bundle.putString("chapter_id", object.chapter_video_id);
        bundle.putString("section_id", object.section_id);
        bundle.putParcelable("selectedChapter", object);
        List<ChapterData> array = new ArrayList<>();
        array.addAll(favoriteArray);
        if (Utils.arrayHistoryList.size() > 0) {
            Utils.arrayHistoryList.clear();
        }
        Utils.arrayHistoryList.addAll(array);
        // The copy is an ArrayList, so this cast holds.
        bundle.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) array);
        // "Property" and "Page" pick their own detail fragments; any other video_type opens the
        // general chapter detail.
        switch (object.video_type) {
            case "Property":
                ((ByjiBase) getActivity()).setFragment(new PropertyChapterDetailFragment(), "propertychapterDetail", bundle);
                break;
            case "Page":
                ((ByjiBase) getActivity()).setFragment(new PageChapterDetailFragment(), "pagechapterDetail", bundle);
                break;
            default:
                ((ByjiBase) getActivity()).setFragment(new ChapterDetailFragment(), "chapterDetail", bundle);
                break;
        }

    }

    @Override
    public void onDestroyView() {
        // Restores the drawer that onResume hid and hides the base menu.
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
        ((ByjiBase) getActivity()).hidebaseMenu();
    }

    @Override
    public void onBackPressed() {
        // Sets the static flags before handing off to the activity; isFromHis is cleared after the
        // hand-off returns.
        session.setNotesRedirect(true);
        Utils.isbackpressed = true;
        getActivity().onBackPressed();
        Utils.isFromHis = false;
    }

    @Override
    public void onRefresh() {
        // When offline, it stops the spinner at once and offers a retry through a snackbar.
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

    private void callRefreshAPI() {
        // Turns the spinner on first, so fetchChapterDetails skips the full-screen progress bar.
        // is_hasRecords is set to false so no paging starts during the reload, and the list is
        // emptied and the adapter notified before offset 0 is requested.
        swipeRefreshLayout.setRefreshing(true);
        is_hasRecords = false;
        if (favoriteArray != null && favoriteArray.size() > 0) {
            favoriteArray.clear();
        }
        adapter.notifyDataSetChanged();
        fetchChapterDetails(0);
        // Marks the session as refreshed; callChapterDetails sets it back to false.
        session.setMyHistoryRefresh(true);
    }


}
