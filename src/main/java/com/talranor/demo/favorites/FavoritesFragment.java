/*
 * Shows the user's favorite chapter videos as a paged list fetched from the web service, with
 * pull-to-refresh, adapter-driven load-more, removal of a favorite, and opening of a chapter or
 * its pending pre-chapter quiz. Requests go out through WebService with this fragment as the
 * callback. onSuccessResponse hands each reply to parseResponse, which splits on the request tag
 * and then calls assignToView to switch between the list and the empty-state panel. The paging
 * position is kept in static Utils fields (FavsOffset, totalCountFav) and a session refresh flag,
 * which outlive this fragment instance and are reset on back, refresh and stop. favoriteArray is
 * the list the adapter shows, and a null entry at its end marks the load-more row.
 */
package com.talranor.demo.favorites;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapter.adapter.ChapterAdapter;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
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
 * Implements the adapter's item callbacks, the swipe-to-refresh callback and a back listener.
 * Web-service replies and alert buttons arrive through overridden FragmentParent methods.
 */
public class FavoritesFragment extends FragmentParent implements ChapterAdapter.OnItemClickListner, SwipeRefreshLayout.OnRefreshListener, OnBackPressedListener {

    private static final String TAG = "FavoritesFragment";

    /**
     * Request tags passed to WebService and compared in parseResponse to tell a list fetch from a
     * delete reply.
     */
    private final String TAG_FETCH_FAVORITES = "fetchFavorites";
    private final String TAG_DELETE_FAVORITES = "deleteFav";

    private RelativeLayout root_layout;
    private RecyclerView recyclerView;
    private GmTextView txt_noNote;
    private ProgressBar progress_bar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlv_no_fav;
    private ImageView img_no_fav;
    private GmTextView tv_no_fav;

    /**
     * Each change to this list is followed by an adapter notify call so the rows stay in step.
     * Entries are ChapterData, except the trailing null that onLoadMore adds as the loading row.
     */
    private List<ChapterData> favoriteArray = new ArrayList<>();
    /**
     * Offset of the page most recently requested. onLoadMore adds limit to it to get the next
     * offset, so 20 becomes 40.
     */
    private int fav_details_count = 0;
    private String course_id, before_quiz_id, chapter_video_id;
    private String after_quiz_id, section_id, section_name;
    private ChapterData selectedChapter;
    private LocalizationData localizationData;
    private ChapterAdapter adapter;
    /**
     * Position of the row whose delete request is in flight, read back when the delete reply
     * arrives.
     */
    private int selectedItem = 0;
    /**
     * Page size for normal fetches, and the unit for the totalCountFav rounding in onStop and
     * rangeOfOffset.
     */
    private final int limit = 20;
    /**
     * Set from the reply's has_records flag. It stays null until a reply carries it, and
     * onLoadMore treats null like false.
     */
    private Boolean is_hasRecords;
    /**
     * True from a load-more request until its reply is parsed, so OnItemClick knows a placeholder
     * row sits at the end.
     */
    private Boolean is_loading_loadmore = false;
    /**
     * Gates onSuccessResponse: true from onResume until onDestroyView, so replies that land after
     * the view is gone are ignored.
     */
    private Boolean isFavsFragment = false;


    /**
     * Request codes for startActivityForResult, checked in onActivityResult: TO_DETAILS for the
     * quiz, TO_FAVORTES for the chapter detail screen.
     */
    private final int TO_DETAILS = 532;
    private final int TO_FAVORTES = 533;
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Alert id passed with the force-redirect dialog, which alertPositiveBtn matches in order to
     * go back.
     */
    private int FORCE_REDIRECT = 323;
    /**
     * Offset of the fetch in flight. parseResponse clears the list before filling it only when
     * this is 0.
     */
    private int current_offset = 0;

    public FavoritesFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only binds views and the refresh listener. The adapter and data loading wait for
        // onActivityCreated, when the host activity is attached.
        View view = inflater.inflate(R.layout.fragment_favs_history, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        root_layout = view.findViewById(R.id.root_layout);
        progress_bar = view.findViewById(R.id.progress_bar);
        txt_noNote = view.findViewById(R.id.txt_noNote);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        rlv_no_fav = view.findViewById(R.id.rlv_no_fav);
        img_no_fav = view.findViewById(R.id.iv_no_fav);
        tv_no_fav = view.findViewById(R.id.tv_no_fav);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Toolbar, back arrow, floating button and drawer setup apply only under ByjiBase. The
        // arrow goes through onBackPressed so the shared paging state is reset before leaving.
        if (getActivity() instanceof ByjiBase) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ((ByjiBase) getActivity()).fabHide();
            ((ByjiBase) getActivity()).hideDrawer();
        }


        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // courseData here is the inherited field, not the local one parsed in init. The adapter is
        // built before init so that rows added by the first reply can be notified to it.
        adapter = new ChapterAdapter(getActivity(), this, favoriteArray, recyclerView,
                true, true, true, courseData.general_settings);

        adapter.changeLayout(1, recyclerView);
        recyclerView.setAdapter(adapter);
        init();

    }

    @Override
    public void onPause() {
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides two activity menu items on this screen. findItem expects the activity's menu to
        // hold both ids.
        if (getActivity() instanceof ByjiBase && menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested only under ByjiBase, which matches the check in
        // onPrepareOptionsMenu.
        if (getActivity() instanceof ByjiBase) {
            setHasOptionsMenu(true);
        }
    }

    private void init() {
        // Localization and course theme come from JSON strings cached in the session. If either
        // does not parse to an object, init stops after setting the title and nothing is fetched.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        if (getActivity() instanceof ByjiBase) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(getString(R.string.my_favorites));
        }
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        if (courseData == null) {
            return;
        }
        if (localizationData == null) {
            return;
        }

        // Theme strings go through Color.parseColor, which throws IllegalArgumentException on a
        // string it cannot parse. The same icon color tints the refresh spinner, the progress bar
        // and the hint text.
        int color = Color.parseColor(courseData.course.theme.global_settings.icon_color);
        swipeRefreshLayout.setColorSchemeColors(color, color, color);

        if (localizationData.favorites_hint != null && !localizationData.favorites_hint.isEmpty()) {
            txt_noNote.setText(Html.fromHtml(localizationData.favorites_hint));
        }
        img_no_fav.setImageResource(R.drawable.favorites_default_img);
        tv_no_fav.setText(localizationData.fav_nocontent);

        if (getActivity() instanceof ByjiBase) {
            ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myfavorites.header_background_color));
            ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.myfavorites.header_text_color));
        }
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.myfavorites.body_background_color));
        txt_noNote.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        tv_no_fav.setTextColor(Color.parseColor(courseData.course.theme.screens.myfavorites.body_text_color));
        recyclerView.setVisibility(View.VISIBLE);
        // Online, stale rows are cleared and the first fetch starts. Offline, a snackbar offers a
        // retry that fetches only if the connection is back by then, and that path does not clear
        // the list.
        if (InternetUtils.isConnected(getActivity())) {
            if (favoriteArray.size() > 0) {
                favoriteArray.clear();
            }
            fetchChapterDetails();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        fetchChapterDetails();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Orientation is set again here because onActivityCreated runs once per view, while
        // onResume runs each time the fragment returns.
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        isFavsFragment = true;

        // When the static Utils.quiz_complete flag is set, the list is hidden and init rebuilds
        // it. init makes the list visible again once the cached data parses.
        if (Utils.quiz_complete) {
            recyclerView.setVisibility(View.INVISIBLE);
            init();
        }
    }

    @Override
    public void onErrorResponse(String requestCode, int errorCode, String jsonResponse) {
        // Network or parse failures stop the spinner and drop any trailing load-more row.
        super.onErrorResponse(requestCode, errorCode, jsonResponse);
        Utils.hideView(progress_bar);
        removeLoadMore();

    }

    private void fetchChapterDetails() {
        // Starts from the shared offset and is overridden below on the full-reload path.
        fav_details_count = Utils.FavsOffset;
        // The center spinner shows only for a first page that was not started by a pull, since the
        // refresh layout then shows its own spinner.
        if (Utils.FavsOffset == 0 && !swipeRefreshLayout.isRefreshing()) {
            Utils.showView(progress_bar);
        }
        // Full-reload path: when the session refresh flag is set and a rounded total from an
        // earlier visit exists, all rows up to that total come back in one request from 0. With
        // totalCountFav 60 the request is offset 0, limit 60, and fav_details_count becomes 40, so
        // the next load-more asks for offset 60. The flag is cleared so later fetches page
        // normally.
        if (session.getMyFavRefresh() && Utils.totalCountFav > 0 && Utils.FavsOffset == 0) {
            session.setMyFavRefresh(false);
            current_offset = 0;
            // The next page then starts right after the reloaded total.
            fav_details_count = Utils.totalCountFav - limit;
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_FAVORITES, "https://api.courseapp.example/v2.0/app/appuser/get_all_my_favorite_chapter_videos" +
                    UserData.extraParamsForGet(getActivity()) + "&offset=0&limit=" + Utils.totalCountFav, Utils.getHeaderUser(getActivity()), this, false);
        } else {
            // Normal path, one page of limit rows from the shared offset. FavsOffset 40 asks for
            // rows 40 to 59.
            current_offset = Utils.FavsOffset;
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_FAVORITES, "https://api.courseapp.example/v2.0/app/appuser/get_all_my_favorite_chapter_videos" + UserData.extraParamsForGet(getActivity())
                    + "&offset=" + Utils.FavsOffset + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);

        }


    }

    @Override
    public void onSuccessResponse(String requestcode, int statuscode, String jsonResponse) {
        super.onSuccessResponse(requestcode, statuscode, jsonResponse);
        // Replies are dropped while isFavsFragment is false, that is before onResume or after
        // onDestroyView.
        if (isFavsFragment)
            parseResponse(jsonResponse, requestcode);
    }

    private void parseResponse(String jsonResponse, String request_code) {
        // Any reply ends a pending load-more and a running pull-to-refresh before the body is
        // read.
        is_loading_loadmore = false;
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        ChapterData chapterData;

        // Favorite items are decoded with this date format, month/day/year with 12-hour time, for
        // Date fields in ChapterData.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/dd/yyyy hh:mm a");
        Gson gson = gsonBuilder.create();

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // Each tag has its own handling. A reply with any other tag is parsed as JSON and
            // otherwise ignored.
            if (TextUtils.equals(request_code, TAG_FETCH_FAVORITES)) {
                // getBoolean throws JSONException when valid is missing, and that lands in the
                // catch below.
                if (jsonObject.getBoolean("valid")) {

                    if (jsonObject.has("favorite_chapter_videos")) {

                        if (jsonObject.has("has_records")) {
                            is_hasRecords = jsonObject.getBoolean("has_records");
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("favorite_chapter_videos");

                        // The trailing placeholder is removed before new rows go in, so they are
                        // not placed after it.
                        removeLoadMore();

                        // On a first-page reply, leftover rows are cleared when the shared total
                        // exceeds what is on screen. After a return with totalCountFav 60 and 45
                        // rows, the reload of up to 60 replaces those 45 rows instead of appending
                        // to them.
                        if (current_offset == 0 && Utils.totalCountFav > favoriteArray.size()) {
                            favoriteArray.clear();
                        }

                        // Rows are placed at FavsOffset + i while that index is within the list,
                        // and appended otherwise. With FavsOffset 20 and 20 rows present, item 0
                        // goes to index 20 and item 1 to index 21, which matches appending.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            chapterData = gson.fromJson(jsonArray.get(i).toString(), ChapterData.class);

                            if (favoriteArray.size() >= Utils.FavsOffset && favoriteArray.size() >= Utils.FavsOffset + i) {
                                favoriteArray.add(Utils.FavsOffset + i, chapterData);
                            } else
                                favoriteArray.add(chapterData);
                        }
                        if (adapter != null) {
                            // assignToView below follows this with a full notifyDataSetChanged.
                            adapter.notifyItemInserted(favoriteArray.size());
                            adapter.setLoaded();
                        }
                    } else {
                        // A valid reply without the array means there are no favorites, so the
                        // list is emptied and assignToView shows the empty panel.
                        if (favoriteArray != null && favoriteArray.size() > 0) {
                            favoriteArray.clear();
                        }
                    }

                    Utils.hideView(progress_bar);
                    assignToView();
                } else {
                    // An invalid reply drops the last row when it is the load-more
                    // placeholder.
                    if (favoriteArray.size() != 0 && adapter != null && favoriteArray.get(favoriteArray.size() - 1) == null) {
                        favoriteArray.remove(favoriteArray.size() - 1);
                        adapter.notifyItemRemoved(favoriteArray.size());
                        adapter.setLoaded();
                    }
                    // Invalid replies for both tags are handled alike. force_logout is stored on
                    // UserData and passed to Utils.checkIfAccessDenied. force_redirect 1 shows a
                    // one-button alert whose OK goes back through alertPositiveBtn. Anything else
                    // shows the server message as a snackbar.
                    if (jsonObject.has("force_logout")) {
                        UserData.Force_Logout = jsonObject.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"),
                                false, UserData.Force_Logout);
                    } else {
                        if (jsonObject.has("force_redirect") && jsonObject.getInt("force_redirect") == 1) {
                            dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObject.getString("message"), root_layout);
                        }
                    }

                }
            } else if (TextUtils.equals(request_code, TAG_DELETE_FAVORITES)) {
                if (Utils.getBooleanFromObj(jsonObject, "valid")) {
                    // Removes the row recorded in OnDeleteClick. The full notify below rebinds the
                    // rows whose positions moved down by one.
                    favoriteArray.remove(selectedItem);
                    adapter.notifyItemRemoved(selectedItem);

                    // A list left empty by the delete switches to the empty-state panel, as
                    // assignToView would.
                    if (favoriteArray.size() == 0) {
                        rlv_no_fav.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        rlv_no_fav.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (jsonObject.has("force_logout")) {
                        UserData.Force_Logout = jsonObject.getInt("force_logout");
                        Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"),
                                false, UserData.Force_Logout);
                    } else {
                        if (jsonObject.has("force_redirect") && jsonObject.getInt("force_redirect") == 1) {
                            dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObject.getString("message"), root_layout);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // The raw reply and the parse error are saved to the session. The failure is then
            // handled as an error with the parse-failure message, which hides the spinner and the
            // load-more row.
            session.setResponse(jsonResponse + e.getMessage());
            onErrorResponse(request_code, 200, getString(R.string.unable_to_call_api));
            e.printStackTrace();
        }
    }

    private void removeLoadMore() {
        // The placeholder is only looked for after a load-more, meaning a nonzero FavsOffset that
        // is a whole number of pages (40, but not 0 or 45), and only when the last row is null.
        if (favoriteArray.size() != 0 && Utils.FavsOffset != 0) {
            if (Utils.FavsOffset % limit == 0 && adapter != null && favoriteArray.get(favoriteArray.size() - 1) == null) {
                favoriteArray.remove(favoriteArray.size() - 1);
                adapter.notifyItemRemoved(favoriteArray.size());
            }
        }
    }

    private void assignToView() {
        // Chooses the list or the empty panel from the row count, and registers the load-more
        // listener again each time rows are present.
        if (favoriteArray.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            rlv_no_fav.setVisibility(View.VISIBLE);
        } else {
            rlv_no_fav.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.setOnLoadMoreListener(new ChapterAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Loads more only while the last reply reported has_records true. It adds
                        // the null loading row, moves the shared offset one page past the last
                        // requested offset (0 to 20), and fetches that page.
                        if (Boolean.TRUE.equals(is_hasRecords)) {
                            favoriteArray.add(null);
                            adapter.notifyItemInserted(favoriteArray.size() - 1);
                            Utils.FavsOffset = fav_details_count + limit;
                            is_loading_loadmore = true;
                            fetchChapterDetails();
                        }
                    }
                });
            }

        }

    }

    @Override
    public void OnItemClick(ChapterData chapter, int position) {
        // The paging state is rounded up to whole pages before leaving, so a return visit can
        // reload every row already seen.
        rangeOfOffset(position);
        // A pending load-more row is removed here because the list is copied into the detail
        // screen below.
        if (is_loading_loadmore && adapter != null) {
            favoriteArray.remove(favoriteArray.size() - 1);
            adapter.notifyItemRemoved(favoriteArray.size());
        }

        session.setNotesRedirect(false);
        // Records whether the chosen video was already watched, then a selection event with the
        // device details and the video id.
        if (chapter.is_watched) {
            mixpanel.track(getActivity(), "Favorites-Old-Video", false);
        } else {
            mixpanel.track(getActivity(), "Favorites-New-Video", false);
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("Device_os", "android");
            obj.put("Device_key", UserData.getDeviceKey(getActivity()));
            obj.put("chapter_video_id", chapter.chapter_video_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mixpanel.track("Favorites-Selected-Video", obj);
        UserData.UserSelectedPosition = position;
        /**start the activity after setting it's data**/
        course_id = chapter.course_id;
        before_quiz_id = chapter.before_quiz_id;
        chapter_video_id = chapter.chapter_video_id;
        after_quiz_id = chapter.after_quiz_id;
        section_id = chapter.section_id;
        selectedChapter = chapter;

        // A before-quiz id other than "0" whose status is not "completed" opens the quiz first
        // when online. Offline, or with no pending quiz, the chapter opens directly.
        if (!chapter.before_quiz_id.equals("0")
                && !chapter.before_quiz_status.equals("completed")) {
            if (InternetUtils.isConnected(getActivity())) {
                callQuizActivity();
            } else {
                callChapterDetails(chapter);
            }
        } else {
            callChapterDetails(chapter);
        }

    }

    @Override
    public void OnDeleteClick(ChapterData learning, int position) {
        // The position is kept for parseResponse, which removes that row only after the server
        // confirms the delete.
        if (InternetUtils.isConnected(getActivity())) {
            selectedItem = position;
            callAPIToUnFav(learning);
        } else {
            snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
        }
    }

    private void callAPIToUnFav(ChapterData chapterData) {

        UserData userData = new UserData();
        // Request body shape: {"favorite": {chapter_video_id, source, favorite_id}, "device":
        // device key}. A JSONException while building it is only logged, and the request still
        // goes out.
        JSONObject chapterVideo = new JSONObject();
        JSONObject childObject = new JSONObject();
        try {
            chapterVideo.put("chapter_video_id", chapterData.chapter_video_id);
            chapterVideo.put("source", "android");
            chapterVideo.put("favorite_id", chapterData.favorite_id);
            childObject.put("favorite", chapterVideo);
            childObject.put("device", userData.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_DELETE_FAVORITES,
                "https://api.courseapp.example/v2.0/app/appuser/favorite_details/delete", childObject, Utils.getHeaderUser(getActivity()), this, true);
    }


    /**
     * Call the Quiz Activity for chapters with quiz yet to be answered
     */
    private void callQuizActivity() {
        // The quiz targets this chapter video with target_type "4", and its result returns to
        // onActivityResult under TO_DETAILS. The ids come from the fields set in OnItemClick.
        Intent quizActivity = new Intent(getActivity(), QuizActivity.class);
        quizActivity.putExtra("quiz_id", before_quiz_id);
        quizActivity.putExtra("target_id", chapter_video_id);
        quizActivity.putExtra("target_type", "4");
        quizActivity.putExtra("course_id", course_id);
        startActivityForResult(quizActivity, TO_DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A quiz that returns OK opens the chapter. Otherwise the quiz is launched again while
        // Utils.result is false, or the flag is reset when it is true. Coming back from the
        // chapter screen without OK reloads the list through init.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == TO_DETAILS) {
                callChapterDetails(selectedChapter);
            }
        } else {
            if (requestCode == TO_DETAILS) {
                if (!Utils.result) {
                    Log.e(TAG, "onActivityResult: result False");
                    callQuizActivity();
                } else {
                    Log.e(TAG, "onActivityResult: result True");
                    Utils.result = false;
                }
            } else if (requestCode == TO_FAVORTES) {
                init();
            }
        }
    }

    private void callChapterDetails(ChapterData chapter) {
        // Utils.isFromFav is set true here and false in onBackPressed. The current list is copied
        // both into the shared Utils.arrayFavList and into the bundle.
        Utils.isFromFav = true;
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedChapter", chapter);
        List<ChapterData> list = new ArrayList<>();
        list.addAll(favoriteArray);

        if (Utils.arrayFavList.size() > 0)
            Utils.arrayFavList.clear();
        Utils.arrayFavList.addAll(list);
        // The cast needs the list to be an ArrayList and ChapterData to be Parcelable, which
        // putParcelable above already requires.
        bundle.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) list);
        bundle.putString("course_id", course_id);
        bundle.putString("section_id", section_id);
        bundle.putString("chapter_id", chapter_video_id);
        bundle.putString("after_quiz_id", after_quiz_id);
        Intent intent = new Intent(getActivity(), ByjiBase.class);

        intent.putExtras(bundle);
        intent.putExtra("direct", true);
        // Picks the detail screen from video_type: "Property" and "Page" get their own targets,
        // and any other value gets the default chapter detail. On both call paths selectedChapter
        // is the same object as chapter.
        switch (selectedChapter.video_type) {
            case "Property":
                intent.putExtra("redirectTo", "propertychapterDetail");
                break;

            case "Page":
                intent.putExtra("redirectTo", "pagechapterDetail");
                break;

            default:
                intent.putExtra("redirectTo", "chapterDetail");

                break;
        }
        startActivityForResult(intent, TO_FAVORTES);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isFavsFragment keeps replies that arrive later from touching the old views.
        is_loading_loadmore = false;
        isFavsFragment = false;
        //Making drawer enable / visible again
        if (getActivity() instanceof ByjiBase) {
            ((ByjiBase) getActivity()).showDrawer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen after a load-more puts the shared offset back to 0 and stores a total
        // rounded up to whole pages. 45 rows gives (45 / 20 + 1) * 20 = 60, and 40 rows also gives
        // 60 because the division truncates.
        if (Utils.FavsOffset != 0 && Utils.totalCountFav != 0) {
            Utils.FavsOffset = 0;
            Utils.totalCountFav = (favoriteArray.size() / limit + 1) * limit;
        }
    }

    private void rangeOfOffset(int position) {
        Utils.FavsOffset = 0;
        // Uses the same rounding as onStop but without a condition. The refresh flag is cleared,
        // so the next fetch takes the normal paged path unless the flag is set again.
        Utils.totalCountFav = (favoriteArray.size() / limit + 1) * limit;
        session.setMyFavRefresh(false);
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner stops at once and a snackbar offers a retry.
        if (InternetUtils.isConnected(getActivity())) {
            callRefreshAPI();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callRefreshAPI();
                    }
                }
            });
        }

    }

    private void callRefreshAPI() {
        // A refresh wipes the rows and the shared paging state, sets the session refresh flag and
        // fetches page one. With totalCountFav at 0 the full-reload branch is skipped, so the flag
        // stays set. is_hasRecords false blocks load-more until the reply arrives.
        swipeRefreshLayout.setRefreshing(true);
        is_hasRecords = false;
        favoriteArray.clear();
        adapter.notifyDataSetChanged();
        Utils.FavsOffset = 0;
        Utils.totalCountFav = 0;
        session.setMyFavRefresh(true);
        fetchChapterDetails();

    }


    /*---Resets the favorites paging state before going back---*/
    @Override
    public void onBackPressed() {
        // Clearing totalCountFav means the next visit starts with a normal first page.
        // Utils.isbackpressed is set before the activity handles the back press.
        Utils.FavsOffset = 0;
        Utils.totalCountFav = 0;
        Utils.isFromFav = false;
        Utils.isbackpressed = true;
        getActivity().onBackPressed();
    }


    @Override
    public void alertPositiveBtn(int id, int which, String values) {
        super.alertPositiveBtn(id, which, values);
        // OK on the force-redirect alert leaves the screen through onBackPressed, which also
        // resets the shared paging state.
        if (id == FORCE_REDIRECT) {
            onBackPressed();
        }
    }
}
