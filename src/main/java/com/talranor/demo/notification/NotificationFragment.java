/*
 * Shows a paged list of push notification log entries fetched from the backend, with
 * pull-to-refresh, scroll-triggered load-more, long-press multi-select, deletion and tap-to-open
 * redirection. onActivityCreated builds the adapter over the shared list and then calls
 * initListeners and init; init themes the views and starts the first request through
 * callNotificationAPI. Results come back through onSuccessResponse into parseResponse, which
 * routes on the caller tag. The static Utils.NotificationOffset and Utils.totalCountNotify and the
 * session refresh flag carry paging state between visits, so a later visit can reload every
 * earlier page in one request. isNotificationFragment blocks response handling while the view is
 * not active.
 */
package com.talranor.demo.notification;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.InterestedPropertiesData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.PushNotificationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.notification.adapter.NotificationAdapter;
import com.talranor.demo.redirect.RedirectionHandler;
import com.talranor.demo.utils.FragmentTAG;
import com.talranor.demo.utils.GetBatchCountTask;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.RecyclerItemClickListener;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.GmTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for adapter item taps, back presses and swipe refresh, and receives network
 * results through the onSuccessResponse and onErrorResponse overrides inherited from
 * FragmentParent.
 */
public class NotificationFragment extends FragmentParent implements NotificationAdapter.OnItemClickListner, FragmentTAG, OnBackPressedListener, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "NotificationFragment";
    /**
     * Caller tags passed to WebService and matched by the switch in parseResponse; they are
     * constant strings, which lets them serve as case labels.
     */
    private final String TAG_GET_NOTIFICATION_LOG = "getNotificationLogs";
    private final String TAG_DELETE_SOME_NOTIFICATIONS = "deleteSomeNotification";
    /**
     * Alert tags passed to setDoubleBtnAlert and compared in alertPositiveBtn to tell the two
     * confirmation dialogs apart; the two values only need to differ.
     */
    private final int DELETEALL = 864;
    private final int DELETE_SELECTED = 4522;
    private boolean isDeleteAll;
    /**
     * Offset used by the last request; load-more asks for this plus limit next. For example, after
     * the first page at offset 0, the next request starts at offset 20.
     */
    private int notification_details_count = 0;
    /**
     * Page size for normal requests and the unit used when rounding totalCountNotify up to whole
     * pages.
     */
    private final int limit = 20;
    private View rootView;
    private RelativeLayout rlv_no_notify;
    private RecyclerView recyclerView;
    private RelativeLayout root_layout;
    private ByjiFontIcons delete_all;
    private ProgressBar progress_bar;
    private Button btn_view_settings;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Boolean isLoading;
    /**
     * Backing list shared with the adapter. While a load-more request is in flight, its last
     * element is a null placeholder row.
     */
    private List<PushNotificationData> notificationAryList = new ArrayList<PushNotificationData>();
    /**
     * Mirrors the server's has_next flag and gates load-more; callRefreshAPI sets it false until a
     * fresh response arrives.
     */
    private Boolean is_hasRecords;
    /**
     * True only while the null placeholder row sits at the end of notificationAryList, so
     * removeLoadMoreProgress removes it only once.
     */
    private boolean is_loading_loadmore = false;
    private LocalizationData localizationData;
    private CourseData courseData;
    private GmTextView txt_noNotification, tv_no_notify;
    private Handler handler = new Handler();
    private Runnable runnable;
    private NotificationAdapter adapter;
    /**
     * Selection mode flag; taps toggle selection only while it is set.
     */
    boolean isMultiSelect = false;
    /**
     * Selected entries. A long press may replace this list with a new one, so refreshAdapter
     * re-points the adapter's selectArray each time.
     */
    private List<PushNotificationData> multiselect_list = new ArrayList<PushNotificationData>();
    /**
     * Offset of the latest list request; parseResponse treats 0 as a first-page response that may
     * need the list cleared.
     */
    private int current_offset = 0;
    private int selectedNotification;
    private RedirectionHandler redirectionHandler;
    /**
     * True from onActivityCreated or onResume until onPause or onDestroyView; responses that
     * arrive while it is false are ignored.
     */
    private boolean isNotificationFragment = false;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        txt_noNotification = (GmTextView) rootView.findViewById(R.id.txt_noNotification);
        tv_no_notify = (GmTextView) rootView.findViewById(R.id.tv_no_notify);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        btn_view_settings = (Button) rootView.findViewById(R.id.btn_view_settings);
        rlv_no_notify = (RelativeLayout) rootView.findViewById(R.id.rlv_no_notify);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Course theme and settings read from the session as JSON; they are later used for the
        // hot-update check in OnItemClick.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A back key-down with nothing selected goes to onBackPressed and is consumed.
                // With a selection it returns false, so the event carries on to other handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (multiselect_list.size() == 0) {
                        onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                } else
                    return false;
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before any request goes out, so the first response is not dropped by
        // onSuccessResponse.
        isNotificationFragment = true;
        Bundle bundle = getArguments();
        // When opened with a notification_id argument, reports the open for tracking before
        // loading the list.
        if (bundle != null && bundle.containsKey("notification_id")) {
            Log.e(TAG, "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
            new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
        }
        redirectionHandler = new RedirectionHandler(getActivity().getBaseContext());

        // init returns early when this is null, which skips both theming and the first request.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        recyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets the same list instances, so changes made here show once the adapter is
        // notified.
        adapter = new NotificationAdapter(getActivity(), this, notificationAryList, multiselect_list, recyclerView);
        recyclerView.setAdapter(adapter);

        // Order matters: initListeners registers load-more on the adapter created above, and init
        // then starts the first request.
        initListeners();
        init();
    }

    private void initListeners() {

        adapter.setOnLoadMoreListener(new NotificationAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Adds a null row as the load-more spinner and advances the shared offset by one
                // page before requesting it.
                if (is_hasRecords) {
                    notificationAryList.add(null);
                    adapter.notifyItemInserted(notificationAryList.size() - 1);
                    Utils.NotificationOffset = notification_details_count + limit;
                    is_loading_loadmore = true;
                    callNotificationAPI();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("click", "" + position);
                // A plain tap only toggles selection while multi-select is active; once the
                // selection is empty, the tap ends multi-select mode instead.
                if (multiselect_list.size() == 0) {
                    isMultiSelect = false;
                } else if (isMultiSelect) {
                    multi_select(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Entering multi-select starts a fresh list; multi_select then pushes it to the
                // adapter through refreshAdapter.
                if (!isMultiSelect) {
                    multiselect_list = new ArrayList<PushNotificationData>();
                    isMultiSelect = true;
                }
                multi_select(position);
            }
        }));


        btn_view_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens app settings through ByjiBase with the redirectTo extra set to appSetting.
                Intent intent = new Intent(getActivity(), ByjiBase.class);
                intent.putExtra("redirectTo", "appSetting");
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The first back press only clears the selection. Otherwise it resets the shared paging
        // statics so the next visit starts at offset 0 with no stored total, and it raises the
        // notes-redirect and back-pressed flags.
        if (multiselect_list.size() > 0) {
            multiselect_list.clear();
            adapter.notifyDataSetChanged();
        } else {
            Utils.NotificationOffset = 0;
            Utils.totalCountNotify = 0;
            session.setNotesRedirect(true);
            Utils.isbackpressed = true;
        }
    }

    @Override
    public void onPause() {
        isNotificationFragment = false;
        handler.removeCallbacks(runnable);
        super.onPause();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    private void showHamburger(MenuItem item) {
        item.setIcon(R.drawable.ic_menu_white_24dp);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void alertPositiveBtn(int tag, int position, String object) {
        super.alertPositiveBtn(tag, position, object);
        if (tag == DELETEALL) {
            isDeleteAll = true;
            if (InternetUtils.isConnected(getActivity())) {
                deleteApi();
            } else {
                // Offline delete-all shows a snackbar whose action retries once connectivity
                // returns; offline delete-selected only shows a short message.
                snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity())) {
                            deleteApi();
                        }
                    }
                });
            }
        } else if (tag == DELETE_SELECTED) {
            if (InternetUtils.isConnected(getActivity())) {
                deleteApi();
            } else {
                snackBarUtil.shortSnack(root_layout, localizationData.no_internet_connection);
                return;
            }
        }
    }

    /**
     * Joins the selected ids, each followed by a comma; for example, ids 5 and 9 give "5,9,".
     */
    private void deleteApi() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < multiselect_list.size(); i++) {
            stringBuilder.append(multiselect_list.get(i).id);
            stringBuilder.append(",");
        }
        deleteApi(stringBuilder.toString());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }


    private void init() {
        // Re-reads the course theme locally. Color.parseColor throws IllegalArgumentException if
        // any theme color string is malformed.
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        if (localizationData == null)
            return;

        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), android.graphics.PorterDuff.Mode.SRC_IN);

        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_background_color));
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(courseData.course.theme.global_settings.icon_background_color),
                Color.parseColor(courseData.course.theme.global_settings.icon_background_color),
                Color.parseColor(courseData.course.theme.global_settings.icon_background_color));

        txt_noNotification.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        tv_no_notify.setTextColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_text_color));
        txt_noNotification.setText(localizationData.notification_hint);
        tv_no_notify.setText(localizationData.notification_nocontent);

        btn_view_settings.setText(localizationData.view_settings);
        // The background is set from the resource first, so getBackground returns that drawable;
        // the cast expects it to be a GradientDrawable.
        btn_view_settings.setBackgroundResource(R.drawable.rounded_button);
        GradientDrawable bgShape = (GradientDrawable) btn_view_settings.getBackground();
        bgShape.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        btn_view_settings.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));

        // The delete icon belongs to the host activity's toolbar, so this cast requires the host
        // to be MainActivity.
        delete_all = ((MainActivity) getActivity()).getIv_delete();

        delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (multiselect_list.size() > 0) {
                    // Replaces "*" in the localized prompt with the selection size; for example, 3
                    // selected items put "3" into the message.
                    String string = localizationData.notification_delete_multiple.replace("*", String.valueOf(multiselect_list.size()));
                    dataListDialogView.setDoubleBtnAlert(DELETE_SELECTED, getActivity(), NotificationFragment.this, string, localizationData.ok, localizationData.cancel);
                } else {
                    String string = localizationData.delete_all_notification_alert + "\n" + localizationData.notification_delete_note;
                    dataListDialogView.setDoubleBtnAlert(DELETEALL, getActivity(), NotificationFragment.this, string, localizationData.ok, localizationData.cancel);
                }
            }
        });
        // Starts the first page when online; offline, it hides the spinner and offers a retry
        // snackbar.
        if (InternetUtils.isConnected(getActivity())) {
          callNotificationAPI();
        } else {
            Utils.hideView(progress_bar);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                       callNotificationAPI();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isNotificationFragment = true;
    }

    private void callNotificationAPI() {
        // Records the offset being fetched so load-more can compute the next one.
        notification_details_count = Utils.NotificationOffset;
        // The center progress bar appears only for the first page and not while the swipe spinner
        // is already showing.
        if (Utils.NotificationOffset <= 0 && !swipeRefreshLayout.isRefreshing())
            Utils.showView(progress_bar);
        // Reload mode runs when the session refresh flag is set, a total was stored and the offset
        // is 0. It fetches everything in one request and clears the flag. For example, with a
        // stored total of 60 it requests offset 0 and limit 60, and notification_details_count
        // becomes 40.
        if (session.getNotificationRefresh() && Utils.totalCountNotify > 0 && Utils.NotificationOffset == 0){
            session.setNotificationRefresh(false);
            current_offset = 0;
            // The next page then starts right after the reloaded total.
            notification_details_count = Utils.totalCountNotify - limit;
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_GET_NOTIFICATION_LOG, "https://api.backend.example/v2.0/app/appuser/get_app_notification_logs" + UserData.extraParamsForGet(getActivity()) + "&offset=" + 0 + "&limit=" + Utils.totalCountNotify, Utils.getHeaderUser(getActivity()), this, false);
        } else {
            // Normal mode fetches one page of 20 at the shared offset.
            current_offset = Utils.NotificationOffset;
            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_GET_NOTIFICATION_LOG, "https://api.backend.example/v2.0/app/appuser/get_app_notification_logs" + UserData.extraParamsForGet(getActivity()) + "&offset=" + Utils.NotificationOffset + "&limit=" + limit, Utils.getHeaderUser(getActivity()), this, false);
        }
    }

    @Override
    public void onSuccessResponse(String caller, int statusCode, String response) {
        super.onSuccessResponse(caller, statusCode, response);
        if (isNotificationFragment)
            parseResponse(caller, response);
    }

    @Override
    public void onErrorResponse(String caller, int statusCode, String response) {
        super.onErrorResponse(caller, statusCode, response);
        Utils.hideView(progress_bar);
        removeLoadMoreProgress();
    }

    private void parseResponse(String caller, String response) {
        ((MainActivity) getActivity()).fab.setVisibility(View.GONE);
        isLoading = false;
        Utils.hideView(progress_bar);
        try {
            JSONObject parentObj = new JSONObject(response);
            switch (caller) {
                case TAG_GET_NOTIFICATION_LOG:
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    if (parentObj.getBoolean("valid")) {
                        if (parentObj.has("notifications")) {
                            // has_next is only updated when the key is present; otherwise the
                            // previous value stays.
                            if (parentObj.has("has_next"))
                                is_hasRecords = parentObj.getBoolean("has_next");
                            JSONArray notificationListJA = parentObj.getJSONArray("notifications");
                            // The placeholder row is removed before insertion, so new items land
                            // at the expected indexes.
                            removeLoadMoreProgress();
                            // On a first-page response the list is rebuilt only when the stored
                            // total exceeds what is shown; for example, a 60-item reload with 40
                            // shown clears the list and refills it.
                            if (current_offset == 0 && Utils.totalCountNotify > notificationAryList.size())
                                notificationAryList.clear();

                            for (int i = 0; i < notificationListJA.length(); i++) {
                                PushNotificationData pushNotificationData = getGson().fromJson(notificationListJA.getJSONObject(i).toString(), PushNotificationData.class);
                                // Applies only to entries flagged "Y" that have no section id of
                                // their own; a malformed property_list is only logged, and
                                // section_id stays unchanged.
                                if (pushNotificationData.property_search_filter != null &&
                                        !pushNotificationData.property_search_filter.isEmpty() &&
                                        pushNotificationData.property_search_filter.equals("Y") &&
                                        (pushNotificationData.section_id == null || pushNotificationData.section_id.isEmpty())) {
                                    if (pushNotificationData.property_list != null && !pushNotificationData.property_list.isEmpty()) {
                                        try {
                                            // Take the section id from the first listed property
                                            JSONArray propertyJA = new JSONArray(pushNotificationData.property_list);
                                            InterestedPropertiesData dataObj;
                                            dataObj = getGson().fromJson(propertyJA.getJSONObject(0).toString(), InterestedPropertiesData.class);
                                            pushNotificationData.section_id = dataObj.section_id;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Inserts at NotificationOffset plus i while the list has reached
                                // that index, otherwise appends. For example, at offset 20 with 20
                                // items shown, items go to 20, 21 and so on; at offset 0 with
                                // items already shown, new items are inserted at the front
                                // positions.
                                if (notificationAryList.size() >= Utils.NotificationOffset && notificationAryList.size() >= Utils.NotificationOffset + i)
                                    notificationAryList.add(Utils.NotificationOffset + i, pushNotificationData);
                                else
                                    notificationAryList.add(pushNotificationData);
                            }
                            if (adapter != null) {
                                adapter.notifyItemInserted(notificationAryList.size());
                                adapter.setLoaded();
                            }
                        } else {
                            // A valid reply without a notifications key shows the empty state only
                            // if nothing was loaded earlier.
                            removeLoadMoreProgress();
                            if (notificationAryList == null || notificationAryList.size() == 0) {
                                delete_all.setVisibility(View.GONE);
                                rlv_no_notify.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                        // Every valid list response updates visibility and then refreshes the
                        // badge count.
                        assignToView();
                        callBadgeCount();
                    } else {
                        // An invalid response clears the list and shows the empty state, then
                        // applies any force_logout value before the access-denied check.
                        if (notificationAryList != null && notificationAryList.size() > 0)
                            notificationAryList.clear();
                        delete_all.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        rlv_no_notify.setVisibility(View.VISIBLE);
                        if(notificationAryList.size() != 0 && adapter !=null){
                            notificationAryList.remove(notificationAryList.size() - 1);
                            adapter.notifyItemRemoved(notificationAryList.size());
                            adapter.setLoaded();
                        }
                        if(parentObj.has("force_logout")){
                            UserData.Force_Logout = parentObj.getInt("force_logout");
                        }
                        Utils.checkIfAccessDenied(getActivity(), parentObj.getString("message"), false, UserData.Force_Logout);
                    }
                    break;
                case TAG_DELETE_SOME_NOTIFICATIONS:
                    // Removes each selected entry by equality and leaves selection mode; a
                    // delete-all request has no selection, so the whole list is cleared instead.
                    if (parentObj.getBoolean("valid")) {
                        if (multiselect_list.size() != 0) {
                            for (int i = 0; i < multiselect_list.size(); i++) {
                                int pos = notificationAryList.contains(multiselect_list.get(i)) ? notificationAryList.indexOf(multiselect_list.get(i)) : -1;
                                if (pos != -1)
                                    notificationAryList.remove(multiselect_list.get(i));
                            }
                            adapter.notifyDataSetChanged();
                            isMultiSelect = false;
                            multiselect_list.clear();

                        } else {
                            notificationAryList.clear();
                        }
                        if (notificationAryList.size() == 0) {
                            delete_all.setVisibility(View.GONE);
                            rlv_no_notify.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else{
                            // The delete icon is shown again only if this screen is still active.
                            if (isNotificationFragment)
                                delete_all.setVisibility(View.VISIBLE);
                            rlv_no_notify.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if(parentObj.has("force_logout")){
                            UserData.Force_Logout = parentObj.getInt("force_logout");
                        }
                        Utils.checkIfAccessDenied(getActivity(), parentObj.getString("message"), false, UserData.Force_Logout);
                    }
                    break;

            }


        } catch (Exception e) {
            // Any parse or field error saves the raw response plus the error message to the
            // session and goes through onErrorResponse with a generic message.
            session.setResponse(response + e.getMessage());
            onErrorResponse(caller, 200, getString(R.string.unable_to_call_api));
            byjiLog.Error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private void removeLoadMoreProgress() {
        // Assumes the placeholder is the last element; resetting the flag first means later calls
        // leave real entries alone.
        if (is_loading_loadmore) {
            is_loading_loadmore = false;
            if (notificationAryList.size() > 0 && adapter != null) {
                notificationAryList.remove(notificationAryList.size() - 1);
                adapter.notifyItemRemoved(notificationAryList.size());
            }
        }
    }

    private void callBadgeCount() {
        GetBatchCountTask getBatchCountTask = new GetBatchCountTask(getActivity());
        getBatchCountTask.getBatchCount();
    }

    /**
     * Switches between the empty-state panel and the list and redraws every row; this also covers
     * the insert notification above, whose index is past the last item.
     */
    private void assignToView() {
        if (notificationAryList.size() == 0) {
            delete_all.setVisibility(View.GONE);
            rlv_no_notify.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            rlv_no_notify.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();

    }

    public void multi_select(int position) {
        // Negative positions, such as a touch outside any row, are ignored; contains and remove
        // match entries using the item's equals.
        if (position >= 0) {
            if (multiselect_list.contains(notificationAryList.get(position))) {
                multiselect_list.remove(notificationAryList.get(position));
            } else {
                multiselect_list.add(notificationAryList.get(position));
            }
            refreshAdapter();
        }
    }

    public void refreshAdapter() {
        // Re-points the adapter at the current selection list, since a long press may have
        // replaced it.
        adapter.selectArray = multiselect_list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnItemClick(int position) {
        // Opening an entry is ignored while selecting. rangeOfOffset runs first, so returning to
        // this screen reloads every page seen so far.
        if (!isMultiSelect) {
            rangeOfOffset(position);
            removeLoadMoreProgress();
            session.setNotesRedirect(false);
            PushNotificationData data = notificationAryList.get(position);
            // Marks the entry opened locally and redraws; the server is not told here except
            // through the tracking calls below.
            data.notification_open_status = "Y";
            adapter.notifyDataSetChanged();
            // Screen ids "7", "38" and "6" are handled here. Other non-empty ids other than "0" go
            // to RedirectionHandler with the screen id and entry id, and entries without a screen
            // id are resolved from the whole entry.
            if (data.screen_id != null && !data.screen_id.isEmpty() && !data.screen_id.equals("0")) {
                switch (data.screen_id) {
                    case "7":
                        new NotificationDetails().notificationTracking(getActivity(), data.id);
                        // Tracks the open and then hands a back press to the activity.
                        getActivity().onBackPressed();
                        break;
                    case "38":
                        new NotificationDetails().notificationTracking(getActivity(), data.id);
                        // Opens hot updates only when the course setting equals "1" (case
                        // ignored).
                        if (courseData.general_settings.is_hot_updates_feature_display.equalsIgnoreCase("1")) {
                            ((MainActivity) getActivity()).setFragmentHotUpdate();
                        }
                        break;
                    case "6": {
                        Intent intent = new Intent(getActivity(), CourseIntroActivity.class);
                        // Forwards the tracking id to CourseIntroActivity only when present.
                        if (data.notify_tracking_id !=null && !data.notify_tracking_id.isEmpty())
                            intent.putExtra("notification_id", data.notify_tracking_id);
                        startActivity(intent);
                        break;
                    }
                    default:
                        redirect(redirectionHandler.redirect(data.screen_id, data.id));
                        break;
                }
            } else {
                redirect(redirectionHandler.redirect(data));
            }
        }
    }


    private void redirect(Intent intent) {
        // If the target's redirectTo extra is "notification", the target is this same screen: it
        // tracks any notification_id and shows a snackbar, and no activity starts. Any other
        // non-empty redirectTo relaunches through ByjiBase with all extras copied. An intent
        // without extras or with an empty redirectTo starts as it is.
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("redirectTo"))) {
                if (bundle.getString("redirectTo") != null) {
                    boolean isNotification = false;
                    if (bundle.getString("redirectTo").equals("notification")) {
                        isNotification = true;
                        if (bundle.containsKey("notification_id")) {
                            new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
                        }
                        snackBarUtil.shortSnack(root_layout, localizationData.notification_sent_to_same_screen);
                    }

                    if (!isNotification) {
                        Intent intent1 = new Intent(getActivity(), ByjiBase.class);
                        intent1.putExtra("redirectTo", bundle.getString("redirectTo"));
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                    }
                } else {
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    private void deleteApi(String id) {
        // Sends {"notification":{"id":ids,"source":"android"},"device":key}; a JSON error is only
        // logged, and the request is still sent with whatever fields were set.
        UserData user = new UserData();
        JSONObject jsonObject = new JSONObject();
        JSONObject notification = new JSONObject();
        try {
            notification.put("id", id);
            notification.put("source", "android");
            jsonObject.put("notification", notification);
            jsonObject.put("device", user.deviceKey(getActivity()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_DELETE_SOME_NOTIFICATIONS, "https://api.backend.example/v2.0/app/appuser/app_notification_logs/delete",
                jsonObject, Utils.getHeaderUser(getActivity()), this, true);
    }

    @Override
    public void onDestroyView() {
        // Clears selection state and pushes the empty selection to the adapter, so a recreated
        // view starts with nothing selected.
        super.onDestroyView();
        isNotificationFragment = false;
        is_loading_loadmore = false;
        isMultiSelect = false;
        multiselect_list.clear();
        refreshAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs only when the user went past the first page and a total exists. It resets the
        // offset and rounds the shown count up to whole pages using integer division: 45 items
        // give (2+1)*20 = 60, and 40 items also give 60.
        if (Utils.NotificationOffset != 0 && Utils.totalCountNotify != 0) {
            Utils.NotificationOffset = 0;
            Utils.totalCountNotify = ((notificationAryList.size() / limit) + 1) * limit;
        }
    }

    private void rangeOfOffset(int position) {
        // Applies the same whole-page rounding without conditions and clears the session refresh
        // flag before leaving for the tapped entry.
        Utils.NotificationOffset = 0;
        Utils.totalCountNotify = ((notificationAryList.size() / limit) + 1) * limit;
        session.setNotificationRefresh(false);
    }

    @Override
    public void onPropertyClicked(InterestedPropertiesData interestedPropertiesData, int position) {
    }

    @Override
    public void onRefresh() {
        // Offline, it stops the swipe spinner and offers a retry snackbar instead.
        if (InternetUtils.isConnected(getActivity()))
            callRefreshAPI();
        else {
            swipeRefreshLayout.setRefreshing(false);
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity()))
                        callRefreshAPI();
                }
            });
        }
    }

    private void callRefreshAPI() {
        if (multiselect_list.size() != 0)
            multiselect_list.clear();
        // The spinner is turned on first, so callNotificationAPI keeps the center progress bar
        // hidden. Clearing the list, resetting the statics and setting the session refresh flag
        // make the request fetch the first page from offset 0.
        swipeRefreshLayout.setRefreshing(true);
        is_hasRecords = false;
        notificationAryList.clear();
        adapter.notifyDataSetChanged();
        Utils.NotificationOffset = 0;
        Utils.totalCountNotify = 0;
        session.setNotificationRefresh(true);
        callNotificationAPI();
    }
}
