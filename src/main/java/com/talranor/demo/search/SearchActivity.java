/*
 * Runs a search screen over the current course. Searches start from a popular-tag chip built from
 * the session's course data, from a typed query sent with the keyboard's search action, or from a
 * tapped recent search. Each search sends a GET request for 20 items at a time, and parseResponse
 * appends the results to todayValues, which TodayAdapter shows with infinite scroll while
 * has_records stays true. fetchTagDetails sets the shared fields type, value and
 * offSetLimitSearch, which callSearchAPI reads, and the recent-search list is stored as JSON in
 * the Session. Touching the search field swaps the RecyclerView to SearchAdapter to list recent
 * searches, and tapping a result opens chapter details, or a quiz first when a before-quiz is
 * still pending and the device is online.
 */
package com.talranor.demo.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.ChapterData;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.search.adapter.SearchAdapter;
import com.talranor.demo.session.Session;
import com.talranor.demo.today.adapter.TodayAdapter;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.FlowLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for text changes, network callbacks, clicks, result taps,
 * touches and recent-search row events, so every callback below reads and writes the same fields.
 */
public class SearchActivity
        extends AppCompatParent
        implements TextWatcher,
        RequestListener,
        View.OnClickListener,
        TodayAdapter.OnItemClickListner,
        View.OnTouchListener, SearchAdapter.OnItemClick {
    private ImageView ivSearchBack, ivSearchSearch;
    private FlowLayout flSearchTags;
    private EditText etSearchSearch;
    private String TAG = SearchActivity.class.getSimpleName();
    private Context context;
    private ProgressBar pbSearch;
    private RecyclerView rlChapater;
    private TodayAdapter adapter;
    /**
     * TodayAdapter is given this list itself, so any change here must be followed by an adapter
     * notify. onLoadMore appends a null entry as a loading row, and removeLoadMoreProgres removes
     * it before the next page is added.
     */
    public ArrayList<ChapterData> todayValues = new ArrayList<>();
    private View viewSnackbar;
    RelativeLayout rlv_no_search;
    /**
     * Has one slot per content tag, and the slot stays null when its tag is null or empty.
     */
    TextView[] buttonchapter;
    private CourseData courseData;
    private LocalizationData localizationData;
    private RelativeLayout rlv_header;
    private TextView tv_no_search, tv_cancel, txt_noSearch;
    private LinearLayout llChapterContainer;
    private String chapter_video_id, section_id, course_id;
    private String before_quiz_id;
    private String after_quiz_id;
    private ChapterData selectedChapter;
    /**
     * TO_DETAILS is the request code for the quiz launch, and FORCE_REDIRECT tags the
     * single-button alert whose positive press closes this screen.
     */
    private final int TO_DETAILS = 796, FORCE_REDIRECT = 2947;
    private InputMethodManager imm;
    private TextView txt_serach_populartag;
    private ScrollView sv_tags;
    /**
     * Set to true when a load-more request is sent, and set back to false by the next successful
     * parse, which also removes the loading row.
     */
    private boolean is_load_more = false;
    /**
     * Sent as the request offset. It is reset to 0 for each new search and grows by 20 per page to
     * match limit=20, giving 0, 20, 40 and so on.
     */
    private int offSetLimitSearch = 0;
    private RelativeLayout rlContainderSerach;
    private SearchAdapter searchAdapter;
    /**
     * storedListRecentSearch is the deduplicated list read from the session by searchResults.
     * listRecentSearch is the list SearchAdapter shows, and onDelteClick edits it.
     */
    private ArrayList<String> storedListRecentSearch, listRecentSearch = new ArrayList<>();
    /**
     * type is "tag" for chip searches and "content" for typed or recent searches, and value holds
     * the query after URI encoding.
     */
    private String type, value;
    /**
     * Copied from the response's has_records and checked by onLoadMore before asking for another
     * page.
     */
    private boolean hasRecords;
    private final int REQUESTCODE_SEARCHACITIVITY = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Loads the saved recent-search list into storedListRecentSearch before the views are
        // bound.
        searchResults();
        context = this;
        flSearchTags = findViewById(R.id.fl_search_tags);
        ivSearchBack = findViewById(R.id.iv_search_back);
        ivSearchSearch = findViewById(R.id.icon_search_search);
        etSearchSearch = findViewById(R.id.et_search_search);
        pbSearch = findViewById(R.id.pb_search_loading);
        rlChapater = findViewById(R.id.recyclerView);
        viewSnackbar = findViewById(R.id.ll_search_root);
        rlv_no_search = findViewById(R.id.rlv_no_search);
        tv_no_search = findViewById(R.id.tv_no_search);
        txt_noSearch = findViewById(R.id.txt_noSearch);
        tv_cancel = findViewById(R.id.tv_cancel);
        rlv_header = findViewById(R.id.rlv_header);
        txt_serach_populartag = findViewById(R.id.txt_serach_populartag);
        sv_tags = findViewById(R.id.sv_tags);
        rlContainderSerach = findViewById(R.id.rl_lablecontainer_recentsearch);
        llChapterContainer = findViewById(R.id.ll_chapter_container);
        session = new Session(this);
        // Course theme and localization data come from JSON in the session, and createTags plus
        // the arrow tint below depend on them, so this must run first. Every theme color string
        // must be parseable by Color.parseColor.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        sv_tags.setVisibility(View.VISIBLE);
        txt_serach_populartag.setVisibility(View.VISIBLE);
        createTags();
        setListeners();
        Drawable arrow = this.ivSearchBack.getDrawable();
        if (arrow != null) {
            // mutate gives this drawable its own state, so tinting it does not change other views
            // that use the same resource.
            arrow.mutate().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
        }
        // callChapterApi installs its own vertical layout manager when it first creates the
        // results adapter.
        rlChapater.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void alertPositiveBtn(int requestCode, int value, String message) {
        super.alertPositiveBtn(requestCode, value, message);

        // Only the force-redirect alert closes the screen on its positive button.
        if (requestCode == FORCE_REDIRECT) {
            finish();
        }
    }

    @Override
    public void onSuccessResponse(String url, int requestCode, String response) {
        super.onSuccessResponse(url, requestCode, response);
        Utils.hideView(pbSearch);
        // This class sends only the search request, so every success response is parsed as search
        // results whatever its request code.
        parseResponse(response);
    }

    private void parseResponse(String response) {
        try {
            // The results area is shown and the recent-search list hidden before validity is
            // checked, so an invalid response still leaves the results container visible, with the
            // no-results view inside it.
            llChapterContainer.setVisibility(View.VISIBLE);
            rlContainderSerach.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("valid")) {
                rlv_no_search.setVisibility(View.GONE);
                rlChapater.setVisibility(View.VISIBLE);
                JSONArray jsonArray = object.getJSONArray("content_list");
                // The loading row has to go before new items are appended, or a null entry would
                // sit between two pages.
                removeLoadMoreProgres();
                // hasRecords ends up equal to has_records. If the key is missing, getBoolean
                // throws, the catch below logs it and nothing is appended.
                if (object.getBoolean("has_records")) {
                    hasRecords = object.getBoolean("has_records");
                } else {
                    hasRecords = false;
                }
                // Items are appended and not replaced, so pages add up. A new query empties the
                // list first in fetchTagDetails.
                for (int i = 0; i < jsonArray.length(); i++) {
                    ChapterData chapter = getGson().fromJson(jsonArray.getJSONObject(i).toString(), ChapterData.class);
                    todayValues.add(chapter);
                }
                // Creates the adapter on the first page and only refreshes it on later ones.
                callChapterApi();
            } else {
                // An invalid response hides the results and the tags and shows the no-content
                // message. force_logout is checked before force_redirect, so when both are present
                // only the logout path runs.
                rlv_no_search.setVisibility(View.VISIBLE);
                sv_tags.setVisibility(View.INVISIBLE);
                txt_serach_populartag.setVisibility(View.INVISIBLE);
                rlChapater.setVisibility(View.GONE);
                if (object.has("force_logout")) {
                    UserData.Force_Logout = object.getInt("force_logout");
                    Utils.checkIfAccessDenied(this, object.getString("message"), true, UserData.Force_Logout);
                }
                else if (object.has("force_redirect")) {
                    int forceRedirect = object.getInt("force_redirect");
                    if (forceRedirect == 1) {
                        // Only force_redirect == 1 shows the alert, and its FORCE_REDIRECT request
                        // code makes alertPositiveBtn finish the activity.
                        dataListDialogView.setSingleBtnAlert(FORCE_REDIRECT, this, this, object.getString("message"), localizationData.ok);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the spinner was already hidden in onSuccessResponse.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String url, int requestCode, String response) {
        super.onErrorResponse(url, requestCode, response);
        // On a failed request the spinner is hidden and the error logged, and the result list is
        // left as it was.
        Utils.hideView(pbSearch);
        Log.e(TAG, "onErrorResponse: check>" + response);
    }

    private void callTagsApi(String value) {
        // When offline, the spinner is hidden and a snackbar shown, so no request is sent.
        if (InternetUtils.isConnected(this)) {
            Utils.showView(pbSearch);
            fetchTagDetails(value, "tag");
        } else {
            Utils.hideView(pbSearch);
            snackBarUtil.shortSnack(viewSnackbar, localizationData.no_internet_connection);
        }
    }

    private void callSearchAPI() {
        try {
            // Builds the URL from the shared fields. For example, the second page of the tag
            // "java" carries offset=20&limit=20&search_type=tag&search_value=java. The reply comes
            // back through onSuccessResponse or onErrorResponse because this activity is passed as
            // the listener, and exceptions thrown while setting up the request are only logged.
            WebService.getInstance(context).doRequestwithGET(context, "", "https://api.learnapp.example/v2.0/app/appuser/app_search" + UserData.extraParamsForGet(this) + "&offset=" + offSetLimitSearch + "&limit=20" + "&search_type=" + type + "&search_value=" + value, Utils.getHeaderUser(this), this, false);
        } catch (Exception e) {
            byjiLog.Error("", e.getMessage());
        }
    }

    private void fetchTagDetails(String searchValue, String type) {
        // Starts a new search, and the callers pass type "tag" from chips and "content" from typed
        // or recent queries.
        this.type = type;
        // Spaces become %20 and other reserved characters are percent-encoded because value is
        // joined straight into the GET query string in callSearchAPI. For example, "data science"
        // is sent as "data%20science".
        if (searchValue.contains(" ")) {
            this.value = Uri.encode(searchValue);
        } else {
            this.value = Uri.encode(searchValue);
        }
        // The offset is reset and old results cleared, with the adapter notified, so the first
        // page of the new query replaces the previous results instead of being appended after
        // them.
        offSetLimitSearch = 0;
        todayValues.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        callSearchAPI();
    }

    private void setListeners() {

        // Cancel only empties the field and hides itself, and it leaves the current results on
        // screen.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearchSearch.getText().clear();
                tv_cancel.setVisibility(View.GONE);
            }
        });
        etSearchSearch.addTextChangedListener(this);
        etSearchSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed. Any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hidekeyborad();
                    // Empty or whitespace-only text sends no search, but the action is still
                    // consumed and the keyboard hidden.
                    if (!TextUtils.isEmpty(v.getText()) && v.getText().toString().trim().length() != 0) {
                        if (InternetUtils.isConnected(context)) {

                            ArrayList<String> listValue = new ArrayList<>();

                            llChapterContainer.setVisibility(View.GONE);
                            rlv_no_search.setVisibility(View.GONE);
                            pbSearch.setVisibility(View.VISIBLE);
                            tv_cancel.setVisibility(View.VISIBLE);
                            flSearchTags.setVisibility(View.INVISIBLE);
                            String storeValue = v.getText().toString();

                            // Build the recent searches list that is saved in the session
                            searchResults();
                            // A query already in the saved list leaves that list unchanged, in its
                            // old order. A new query is put in front of the stored entries: stored
                            // [a, b] with query c is saved as [c, a, b]. In the else branch,
                            // listRecentSearch gets the query only when it is empty.
                            if (storedListRecentSearch != null && storedListRecentSearch.contains(storeValue)) {
                                listRecentSearch.addAll(storedListRecentSearch);
                                listValue.addAll(storedListRecentSearch);
                            } else {
                                listValue.add(storeValue);
                                if (storedListRecentSearch != null) {
                                    listValue.addAll(storedListRecentSearch);
                                }
                                if (listRecentSearch != null && !listRecentSearch.contains(storeValue)) {
                                    if (listRecentSearch.size() == 0) {
                                        listRecentSearch.add(storeValue);
                                    }
                                }
                            }
                            // The recent list is saved before the request is sent, so it is
                            // recorded even if the search then fails.
                            session.setSearchResults(getGson().toJson(listValue));
                            fetchTagDetails(storeValue, "content");
                        } else {
                            snackBarUtil.shortSnack(viewSnackbar, localizationData.no_internet_connection);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // The edit field and the RecyclerView share one touch listener, and onTouch tells them
        // apart by view id.
        ivSearchBack.setOnClickListener(this);
        etSearchSearch.setOnTouchListener(this);
        rlChapater.setOnTouchListener(this);
    }

    private void createTags() {
        // Applies localized labels and theme colors to the header, body and cancel text.
        tv_cancel.setText(localizationData.cancel);
        flSearchTags.setGravity(Gravity.CENTER);

        llChapterContainer.setVisibility(View.GONE);
        txt_serach_populartag.setVisibility(View.VISIBLE);

        tv_cancel.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));


        rlv_header.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.search.header_background_color));

        viewSnackbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.search.body_background_color));

        // Builds one TextView chip per non-empty tag and adds them to the flow layout in the
        // list's order.
        if (courseData.content_tags.size() > 0) {
            buttonchapter = new TextView[courseData.content_tags.size()];

            for (int index = 0; index < courseData.content_tags.size(); index++) {

                if (courseData.content_tags.get(index) != null && !courseData.content_tags.get(index).isEmpty()) {
                    buttonchapter[index] = new TextView(this);
                    buttonchapter[index].setText(courseData.content_tags.get(index));
                    buttonchapter[index].setTextColor(Color.parseColor(courseData.course.theme.screens.search.tag_body_text_color));

                    // getDimension returns pixels, and dividing by density turns that back into a
                    // dp number, which setTextSize uses as sp. For example, 16dp at density 2.0
                    // gives 32px / 2 = 16, and the int cast drops any fraction.
                    buttonchapter[index].setTextSize((int) (getResources().getDimension(R.dimen.text_medium_size) / getResources().getDisplayMetrics().density));

                    // Padding and margins here are raw pixels, so their on-screen size changes
                    // with screen density.
                    buttonchapter[index].setPadding(40, 15, 40, 15);
                    FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 15;
                    params.bottomMargin = 15;
                    buttonchapter[index].setLayoutParams(params);

                    buttonchapter[index].setBackgroundResource(R.drawable.byji_tags_search);
                    // The cast depends on the tag background resource being a GradientDrawable,
                    // whose fill is then set to the theme's tag color.
                    GradientDrawable drawable = (GradientDrawable) buttonchapter[index].getBackground();
                    drawable.setColor(Color.parseColor(courseData.course.theme.screens.search.tag_view_background_color));


                    buttonchapter[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(context)) {
                                tv_cancel.setVisibility(View.VISIBLE);
                                // The chip's text is copied into the field first, so the tag
                                // search reads it back from there.
                                etSearchSearch.setText(((TextView) v).getText());
                                callTagsApi(etSearchSearch.getText().toString());
                                pbSearch.setVisibility(View.VISIBLE);
                                flSearchTags.setVisibility(View.INVISIBLE);
                                txt_serach_populartag.setVisibility(View.GONE);
                            } else {
                                snackBarUtil.shortSnack(viewSnackbar, localizationData.no_internet_connection);
                            }
                        }
                    });

                    flSearchTags.addView(buttonchapter[index]);

                }
            }
        } else {
            // With no tags, any existing chips are removed and the popular-tags heading is hidden.
            if (flSearchTags.getChildCount() > 0) {
                flSearchTags.removeAllViews();
            }
            txt_serach_populartag.setVisibility(View.GONE);
        }

        // The no-results texts are set once here and shown later by parseResponse when a response
        // is invalid.
        tv_no_search.setText(localizationData.search_nocontent);
        txt_noSearch.setText(localizationData.search_nocontent_description);

    }

    private void callChapterApi() {
        rlChapater.setVisibility(View.VISIBLE);
        pbSearch.setVisibility(View.GONE);
        // The first call creates the adapter around todayValues and later calls only notify it.
        if (adapter == null) {
            rlChapater.setHasFixedSize(true);
            rlChapater.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            rlChapater.setNestedScrollingEnabled(false);
            adapter = new TodayAdapter(context, this, todayValues, rlChapater, true);
            adapter.setOnLoadMoreListener(new TodayAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A page is requested only while the last response reported more records. The
                    // null entry becomes a loading row at the end, and is_load_more makes the next
                    // parse remove it.
                    if (hasRecords) {

                        if (InternetUtils.isConnected(getApplicationContext())) {
                            todayValues.add(null);
                            adapter.notifyItemInserted(todayValues.size() - 1);
                            offSetLimitSearch = offSetLimitSearch + 20;
                            is_load_more = true;
                            callSearchAPI();
                        } else {
                            // When offline, the snackbar's action retries the same steps, but only
                            // if the connection has come back by then.
                            snackBarUtil.internetSnackBar(viewSnackbar, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (InternetUtils.isConnected(getApplicationContext())) {
                                        todayValues.add(null);
                                        adapter.notifyItemInserted(todayValues.size() - 1);
                                        offSetLimitSearch = offSetLimitSearch + 20;
                                        is_load_more = true;
                                        callSearchAPI();
                                    }
                                }
                            });
                        }


                    }

                }

            });

            rlChapater.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            // The adapter is set again because onTouch may have put SearchAdapter into this same
            // RecyclerView.
            rlChapater.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, and it hides the keyboard before
        // closing the screen.
        switch (view.getId()) {
            case R.id.iv_search_back:
                hidekeyborad();
                finish();
                break;

            default:
                Log.e(TAG, "onClick: default");
        }
    }

    private void removeLoadMoreProgres() {
        if (is_load_more) {
            is_load_more = false;
            // Removes the last item, which relies on the null loading row added by onLoadMore
            // still being at the end of the list.
            if (todayValues.size() != 0 && adapter != null) {
                int position = todayValues.size() - 1;
                todayValues.remove(position);
                adapter.notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void OnItemClick(ChapterData chapter, int position) {
        // The ids are kept in fields because callQuizActivity and onActivityResult need them after
        // the quiz returns.
        before_quiz_id = chapter.before_quiz_id;
        chapter_video_id = chapter.chapter_video_id;
        course_id = chapter.course_id;
        section_id = chapter.section_id;
        after_quiz_id = chapter.after_quiz_id;
        selectedChapter = chapter;
        // Details open directly when before_quiz_id is "0" or before_quiz_status is "completed".
        // Otherwise the quiz opens when online, and details open when offline.
        if (chapter.before_quiz_id.equals("0")) {
            callDetailsActivity(chapter);
        } else {
            if (chapter.before_quiz_status.equals("completed")) {
                callDetailsActivity(chapter);
            } else {
                if (InternetUtils.isConnected(this))
                    callQuizActivity();
                else
                    callDetailsActivity(chapter);
            }
        }
    }


    private void callDetailsActivity(ChapterData chapter) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", course_id);
        bundle.putString("section_id", section_id);
        bundle.putString("chapter_id", chapter_video_id);
        bundle.putString("after_quiz_id", after_quiz_id);
        bundle.putParcelable("selectedChapter", chapter);
        // Copies the whole current result list into a new list, so the details screen gets a
        // separate list with the selected chapter alongside it.
        List<ChapterData> tempValues = new ArrayList<>();
        tempValues.addAll(todayValues);

        bundle.putParcelableArrayList("chapters", (ArrayList<? extends Parcelable>) tempValues);
        Intent i = new Intent(this, ByjiBase.class);
        i.putExtras(bundle);
        i.putExtra("direct", true);
        // video_type "Property" or "Page" picks a matching details target, and any other value
        // falls back to "chapterDetail".
        switch (chapter.video_type) {
            case "Property":
                i.putExtra("redirectTo", "propertychapterDetail");
                break;
            case "Page":
                i.putExtra("redirectTo", "pagechapterDetail");
                break;
            default:
                i.putExtra("redirectTo", "chapterDetail");
        }
        startActivityForResult(i, REQUESTCODE_SEARCHACITIVITY);
    }

    private void callQuizActivity() {
        // Uses the session's course id and not the one stored from the chapter, and is launched
        // with TO_DETAILS so that onActivityResult can react when the quiz returns.
        Intent i = new Intent(this, QuizActivity.class);
        i.putExtra("quiz_id", before_quiz_id);
        i.putExtra("target_id", chapter_video_id);
        i.putExtra("target_type", "4");
        i.putExtra("course_id", session.getCourseID());
        startActivityForResult(i, TO_DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A quiz that returns RESULT_OK opens details for the chapter stored in OnItemClick.
        // Results from the details screen are not handled here.
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_DETAILS) {
                callDetailsActivity(selectedChapter);
            }
        } else {
            if (requestCode == TO_DETAILS) {
                    // For a quiz that did not return OK, the quiz is launched again when
                    // Utils.result is false and a before-quiz id is set. Otherwise Utils.result is
                    // reset to false.
                    if (!Utils.result && before_quiz_id != null && !before_quiz_id.isEmpty()) {
                        callQuizActivity();
                    } else {
                        Utils.result = false;
                    }
            }
        }
    }


    private void searchResults() {
        // Deduplicates the saved list while keeping first-occurrence order, so ["a","b","a"]
        // becomes [a, b]. If parsing yields null, storedListRecentSearch keeps its previous value.
        String results = session.getSerchResults();
        ArrayList<String> listt = getGson().fromJson(results, new TypeToken<ArrayList<String>>() {

        }.getType());
        if (listt != null) {
            storedListRecentSearch = new ArrayList<String>(new LinkedHashSet<String>(listt));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for the edit field skips its own touch handling, which is why focus,
        // keyboard and cursor placement are done by hand here. The RecyclerView case returns false
        // so that scrolling still works.
        switch (v.getId()) {
            case R.id.et_search_search:
                etSearchSearch.requestFocus();
                displayKeyboard(etSearchSearch);
                etSearchSearch.setSelection(etSearchSearch.getText().toString().length());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchResults();
                    // In this branch, listRecentSearch is refilled with a copy of the stored list.
                    // In the next branch it becomes the stored list itself, so later deletions
                    // change both.
                    if (listRecentSearch != null && listRecentSearch.size() > 0) {
                        visibilityRecenSearch();
                        sv_tags.setVisibility(View.GONE);
                        txt_serach_populartag.setVisibility(View.GONE);

                        ArrayList<String> temp = storedListRecentSearch;
                        listRecentSearch.clear();
                        listRecentSearch.addAll(temp);

                        rlContainderSerach.setVisibility(View.VISIBLE);
                        Log.e(TAG, "onTouch:if " + listRecentSearch);
                        // Both branches put SearchAdapter into the results RecyclerView, and the
                        // next search result puts TodayAdapter back in callChapterApi.
                        searchAdapter = new SearchAdapter(getApplicationContext(), listRecentSearch, this);
                        rlChapater.setAdapter(searchAdapter);
                    } else if (storedListRecentSearch != null && storedListRecentSearch.size() > 0) {
                        visibilityRecenSearch();
                        sv_tags.setVisibility(View.GONE);
                        txt_serach_populartag.setVisibility(View.GONE);
                        rlContainderSerach.setVisibility(View.VISIBLE);
                        listRecentSearch = storedListRecentSearch;
                        Log.e(TAG, "onTouch: else" + listRecentSearch);
                        searchAdapter = new SearchAdapter(getApplicationContext(), listRecentSearch, this);
                        rlChapater.setAdapter(searchAdapter);
                    }


                }

                break;

            case R.id.recyclerView:
                hidekeyborad();
                return false;
            default:
                Log.d(TAG, "onTouch: default");
                return true;
        }
        return true;
    }

    private void displayKeyboard(EditText searchEdittext) {
        // Stores the manager so hidekeyborad can use it. Before the field has been touched,
        // hidekeyborad falls back to Utils.hideKeyBoard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdittext, InputMethodManager.SHOW_FORCED);
    }

    private void hidekeyborad() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            Utils.hideKeyBoard(this);
        }

    }

    private ArrayList removeDuplicates(ArrayList<String> list) {
        // LinkedHashSet drops later duplicates and keeps the order in which items first appear.
        Set<String> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);

    }

    /**
     * These three TextWatcher methods are empty, so typing alone does nothing, and a search runs
     * only on the keyboard action, a chip tap or a recent-search tap.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemClick(int position) {
        // A tapped recent entry fills the field with the cursor at its end and runs a "content"
        // search for it. The saved recent list is not reordered.
        Utils.hideKeyBoard(this);
        {
            if (InternetUtils.isConnected(this)) {
                pbSearch.setVisibility(View.VISIBLE);
                rlContainderSerach.setVisibility(View.INVISIBLE);
                rlChapater.setVisibility(View.GONE);
                // fetchTagDetails overwrites this raw text with its encoded form before any
                // request is built.
                value = listRecentSearch.get(position);
                etSearchSearch.setText(listRecentSearch.get(position));
                etSearchSearch.setSelection(listRecentSearch.get(position).length());
                fetchTagDetails(listRecentSearch.get(position), "content");

            } else {
                snackBarUtil.shortSnack(viewSnackbar, localizationData.no_internet_connection);
            }
        }

    }

    @Override
    public void onDelteClick(int position) {
        // The remaining list is saved right away, so the session then holds exactly the rows
        // shown.
        listRecentSearch.remove(position);
        searchAdapter.notifyDataSetChanged();
        session.setSearchResults(getGson().toJson(listRecentSearch));
    }

    private void visibilityRecenSearch() {
        // Shows the shared results area and hides the no-results view, so the recent-search rows
        // placed in the same RecyclerView can be seen.
        llChapterContainer.setVisibility(View.VISIBLE);
        rlChapater.setVisibility(View.VISIBLE);
        rlv_no_search.setVisibility(View.GONE);
    }
}
