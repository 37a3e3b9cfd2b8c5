/*
 * Lists the user's course videos from a web request and lets the user either queue downloads or
 * delete stored files, depending on the boolean intent extra "isFromDownload". onCreate runs init,
 * which applies theme colours and labels and starts the request. The reply reaches parseResponse
 * through onSuccessResponse, and assignToView then builds the adapter over arrAppsListData. Row
 * taps and the select-all button change arrSelectedIndexes, and the bottom action button either
 * hands the selection to DownloadService or deletes it after a confirm dialog. In download mode,
 * two broadcast receivers refresh row progress from the static lists in Utils and DownloadService,
 * so the screen and the service share that queue state.
 */
package com.talranor.demo.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.DownloadData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.CenteredToolbar;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CheatSheet;
import com.talranor.demo.widgets.GmTextView;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves both modes, and it is also the click listener for the two bottom buttons, so
 * onClick tells them apart by view id.
 */
public class DownloadAll extends AppCompatParent implements OnClickListener {
    private static final String TAG = "DownloadAll";
    /**
     * Tag passed with the GET request and handed back in onSuccessResponse, where parseResponse
     * receives it along with the body.
     */
    private static final String TAG_GET_DOWNLOAD_VIDEOS = "getDownloadVideos";
    /**
     * Request codes given to the dialog helper, which hands them back to alertPositiveBtn and
     * alertNegativeBtn so each button can tell which dialog it came from.
     */
    private static final int TAG_DELETE_VIDEOS = 111;
    private static final int TAG_CELLULAR_NETWORK = 112;
    private ListView lv_Apps;
    /**
     * Rows shown by the adapter, kept in server order with no two entries sharing the same video
     * URL; getCount and getItem read this list directly.
     */
    private ArrayList<DownloadData> arrAppsListData;
    private LocalizationData localizationData;
    private CourseData courseData;

    private LinearLayout llv_bottom_layout;
    /**
     * Holds the selected DownloadData objects, not positions; contains and remove match entries
     * using DownloadData's equals, and the adapter draws the selected icon for every row found
     * here.
     */
    private ArrayList<DownloadData> arrSelectedIndexes;
    private DownloadsListAdapter objAdapter;
    /**
     * Written by the scroll listener with the latest AbsListView scroll state constant.
     */
    private int mScrollState;
    private TextView tv_noVideos;
    private GmTextView tv_performAction;
    private GmTextView tv_selectAll;
    /**
     * Set once in init from the intent; it selects the mode, the labels, the row layout state and
     * which receivers doubleBack registers and onDestroy unregisters.
     */
    private boolean isFromDownload;
    private String strRootFolderPath;
    private BroadcastReceiver brLogoutReceiver, brExitReceiver;
    private IntentFilter infLogoutFilter, infExitFilter;
    private LinearLayout llv_rootDownloadsList;

    /**
     * Last "isSingleVideoDownloadStatus" value from a percentage broadcast; while it equals 2,
     * progress broadcasts are ignored, and downloadSelectedVideos shows the added-to-queue alert.
     */
    private int currentVideosStatus = 0;
    /**
     * False while a list request is pending and true once assignToView has built the adapter, so
     * the percentage receiver never touches arrAppsListData or objAdapter before they are ready.
     */
    private boolean isServiceCompleted = false;
    /**
     * True while tv_selectAll shows the deselect label; a tap on tv_selectAll then clears the
     * selection instead of filling it.
     */
    private boolean isSelectAllClicked = false;
    private Dialog confirmDialog;
    /**
     * After the first lookup this stays true, so later nonzero percentages reuse the cached row;
     * only a 0% broadcast looks the row up again.
     */
    private boolean isIndexFetched = false;
    /**
     * Row position in arrAppsListData of the video DownloadService is reporting on, found by
     * getCurrentDownloadVideoIndex.
     */
    private int intCurretnVideoDowloadIndex;

    private IntentFilter countFilter;
    /**
     * Completion counter: when the reported count equals the number of queued URLs, the whole
     * batch is treated as finished, so the shared queue and chapter map are emptied and rows
     * redraw as stored or selectable.
     */
    BroadcastReceiver brDownloadCount = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Missing extra reads as 0, so with an empty queue any broadcast matches and clears.
            // Example: 3 URLs queued, count 2 leaves the queue alone, count 3 clears it.
            int count = intent.getIntExtra("com.example.videoappDOWNLOAD_COUNT", 0);
            if (count == Utils.arrAllVideosDownloadUrls.size()) {
                Utils.arrAllVideosDownloadUrls.clear();
                Utils.arrAllChapterIDs.clear();
                if (objAdapter != null) {
                    objAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private IntentFilter percentageFilter;
    /**
     * Progress receiver: stores the reported percentage on the row being downloaded and redraws
     * the list.
     */
    BroadcastReceiver brDownloadPercentage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // When offline, the broadcast only raises a snackbar, and neither status nor
            // percentage is recorded.
            if (InternetUtils.isConnected(DownloadAll.this)) {
                currentVideosStatus = intent.getIntExtra("isSingleVideoDownloadStatus", 0);
                int per1 = intent.getIntExtra("com.example.videoappDOWNLOAD_PERCENTAGE", 0);

                // Skips status 2 and any broadcast that arrives before the list is built, since
                // objAdapter is only set in assignToView.
                if (currentVideosStatus != 2 && isServiceCompleted) {
                    // A 0% report means a new item has started, so the current row is looked up
                    // again.
                    if (per1 == 0) {  // 0% case
                        intCurretnVideoDowloadIndex = getCurrentDownloadVideoIndex();
                        isIndexFetched = true;
                    } else if (per1 > 0 && per1 <= 100) {
                        if (!isIndexFetched) {
                            intCurretnVideoDowloadIndex = getCurrentDownloadVideoIndex();
                            isIndexFetched = true;
                        }
                        // The adapter shows this value only for the row whose video equals
                        // DownloadService.strDownloadAllCurrentItem. Example: 40 shows
                        // "downloading 40%" there.
                        arrAppsListData.get(intCurretnVideoDowloadIndex).download_percentage = per1;
                    }
                    objAdapter.notifyDataSetChanged();
                }
            } else
                snackBarUtil.shortSnack(llv_rootDownloadsList, localizationData.no_internet_connection);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which Android requires for window
        // features.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.download_all);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        lv_Apps = (ListView) this.findViewById(R.id.lv_Downloads);
        arrAppsListData = new ArrayList<>();
        arrSelectedIndexes = new ArrayList<>();
        llv_rootDownloadsList = (LinearLayout) this.findViewById(R.id.llv_rootDownloadsList);
        llv_bottom_layout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        tv_noVideos = (TextView) this.findViewById(R.id.tv_noVideos);
        tv_noVideos.setVisibility(View.GONE);
        tv_performAction = (GmTextView) this.findViewById(R.id.tv_performAction);
        tv_selectAll = (GmTextView) this.findViewById(R.id.tv_selectAll);
        // Root folder for stored videos; throughout the class, a null or empty result from
        // Utils.isFileExist for a file name means "not stored", and anything else is the stored
        // file's path.
        strRootFolderPath = Utils.getRootFolderPath(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Opened from a notification: reports the notification id before the screen is set up.
            if (extras.containsKey("notification_id")) {
                NotificationDetails n = new NotificationDetails();
                n.notificationTracking(this, extras.getString("notification_id"));
            }
        }


        // init must run first because doubleBack reads isFromDownload, which init sets.
        init();
        doubleBack();
    }

    /**
     * Registers the receivers; the same condition on isFromDownload guards their removal in
     * onDestroy, so the two methods must stay in step.
     */
    private void doubleBack() {
        if (isFromDownload) {
            // The count and percentage receivers are registered only in download mode, since
            // delete mode shows no progress.
            countFilter = new IntentFilter("com.example.videoappdownload_service.RESPONSE");
            countFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(brDownloadCount, countFilter);

            percentageFilter = new IntentFilter("com.example.videoappdownload_service.PERCENTAGE");
            percentageFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(brDownloadPercentage, percentageFilter);
        }

        // Logout and exit broadcasts both just close this screen.
        infLogoutFilter = new IntentFilter();
        infLogoutFilter.addAction("com.package.ACTION_LOGOUT");
        brLogoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(brLogoutReceiver, infLogoutFilter);

        infExitFilter = new IntentFilter();
        infExitFilter.addAction("com.package.ACTION_EXIT");
        brExitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(brExitReceiver, infExitFilter);
    }

    private void init() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gsonBuilder.create();

        // Both objects come from JSON cached in the session. Each label below falls back to a
        // literal when the localized field is null or empty, except delete_hint in delete mode,
        // which leaves the layout's own text.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        CenteredToolbar toolbar = (CenteredToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Color.parseColor throws IllegalArgumentException for a malformed string, so every theme
        // colour used here must be a valid colour string.
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.settings.header_text_color));
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.header_background_color));
        tv_performAction.setTextColor(Color.parseColor(courseData.course.theme.global_settings.link_color));
        tv_selectAll.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        findViewById(R.id.rl_downloadall_main).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        llv_rootDownloadsList.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));

        toolbar.setNavigationOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same arrow resource.
            final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow);
            if (upArrow != null) {
                byjiLog.Info("Drawable", "NOT null");
                upArrow.mutate();
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                byjiLog.Info("Drawable", "null");
            }
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        CheatSheet.setup(tv_performAction, "start download");
        CheatSheet.setup(tv_selectAll, "select all");

        // A missing extra means delete mode.
        Intent intent = getIntent();
        if (intent != null) {
            isFromDownload = intent.getBooleanExtra("isFromDownload", false);
        } else {
            isFromDownload = false;
        }

        // Download mode labels the action "start download"; delete mode labels it "delete".
        if (isFromDownload) {
            if (localizationData.start_download != null && !localizationData.start_download.isEmpty()) {
                tv_performAction.setText(localizationData.start_download);
            } else {
                tv_performAction.setText("start download");
            }
            if (localizationData.download_all_videos != null && !localizationData.download_all_videos.isEmpty()) {
                getSupportActionBar().setTitle(localizationData.download_all_videos);
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.download_videos));
            }
            if (localizationData.download_hint != null && !localizationData.download_hint.isEmpty()) {
                tv_noVideos.setText(localizationData.download_hint);
            } else {
                tv_noVideos.setText("download_hint");
            }
        } else {
            if (localizationData.delete != null && !localizationData.delete.isEmpty()) {
                tv_performAction.setText(localizationData.delete);
            } else {
                tv_performAction.setText("delete");
            }
            if (localizationData.delete_all_videos != null && !localizationData.delete_all_videos.isEmpty()) {
                getSupportActionBar().setTitle(localizationData.delete_all_videos);
            } else {
                getSupportActionBar().setTitle(getResources().getString(R.string.delete_videos));
            }
            if (localizationData.delete_hint != null && !localizationData.delete_hint.isEmpty()) {
                tv_noVideos.setText(localizationData.delete_hint);
            }
        }
        tv_noVideos.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
        if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
            tv_selectAll.setText(localizationData.select_all);
        } else {
            tv_selectAll.setText("select all");
        }

        tv_performAction.setOnClickListener(this);
        tv_selectAll.setOnClickListener(this);

        // Loads only when online; otherwise the snackbar's action checks the connection again
        // before loading.
        if (InternetUtils.isConnected(this)) {
            callDownloadApi();
        } else {
            snackBarUtil.internetSnackBar(llv_rootDownloadsList, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(DownloadAll.this)) {
                        callDownloadApi();
                    }
                }
            });
        }
    }

    /**
     * Resetting the flag pauses percentage handling until parseResponse rebuilds the adapter. The
     * reply returns through onSuccessResponse with TAG_GET_DOWNLOAD_VIDEOS.
     */
    private void callDownloadApi() {
        isServiceCompleted = false;
        String url = "https://api.sample-host.example/v2.0/app/appuser/get_app_download_videos" + UserData.extraParamsForGet(this);
        WebService.getInstance(DownloadAll.this).doRequestwithGET(DownloadAll.this, TAG_GET_DOWNLOAD_VIDEOS, "https://api.sample-host.example/v2.0/app/appuser/get_app_download_videos" + UserData.extraParamsForGet(this), Utils.getHeaderUser(this), DownloadAll.this, true);
    }

    /**
     * Every successful reply goes to parseResponse regardless of tag, since this screen issues
     * only one request type.
     */
    @Override
    public void onSuccessResponse(String tag, int status, String response) {
        super.onSuccessResponse(tag, status, response);
        parseResponse(tag, response);
    }

    @Override
    public void onErrorResponse(String tag, int status, String response) {
        super.onErrorResponse(tag, status, response);
    }

    /**
     * "valid" false gives either the force-logout handling or the empty hint. "valid" true with no
     * "download_videos" key changes nothing on screen. Download mode keeps every entry, while
     * delete mode keeps only entries whose file name is stored. Example: a video path ending
     * "/intro.mp4" is checked as "intro.mp4" in the root folder. A JSONException saves the raw
     * reply plus the message in the session and is reported as an error with status 200.
     */
    private void parseResponse(String tag, String loginResponse) {
        try {
            JSONObject loginObject = new JSONObject(loginResponse);
            if (!loginObject.getBoolean("valid")) {
                if (loginObject.has("force_logout")) {
                    UserData.Force_Logout = loginObject.getInt("force_logout");
                    Utils.checkIfAccessDenied(this, loginObject.getString("message"), false, UserData.Force_Logout);
                } else {
                    lv_Apps.setVisibility(View.GONE);
                    tv_noVideos.setVisibility(View.VISIBLE);
                }
            } else if (loginObject.has("download_videos")) {
                JSONArray jsonArrWeekly = loginObject.getJSONArray("download_videos");
                for (int i = 0; i < jsonArrWeekly.length(); i++) {
                    JSONObject appsObject = jsonArrWeekly.getJSONObject(i);
                    DownloadData data = getGson().fromJson(appsObject.toString(), DownloadData.class);
                    if (isFromDownload) {
                        // The first entry is added directly and later ones go through
                        // checkForExistance, so the first entry with a given video URL wins.
                        if (arrAppsListData.size() != 0) {
                            checkForExistance(data);
                        } else {
                            arrAppsListData.add(data);
                        }
                    } else {
                        String[] urlName = data.video.split("/");
                        String fileName = urlName[urlName.length - 1];
                        if (!TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath))) {
                            if (arrAppsListData.size() != 0) {
                                checkForExistance(data);
                            } else {
                                arrAppsListData.add(data);
                            }
                        }
                    }
                }
                // With nothing kept, the list is hidden and the hint text is shown instead.
                if (arrAppsListData.size() != 0) {
                    assignToView();
                } else {
                    lv_Apps.setVisibility(View.GONE);
                    tv_noVideos.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            session.setResponse(loginResponse + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Linear scan with case-sensitive String.equals on video URLs; adding n entries costs on the
     * order of n² comparisons.
     */
    public void checkForExistance(DownloadData users) {
        boolean isexists = false;
        for (int j = 0; j < arrAppsListData.size(); j++) {
            if (arrAppsListData.get(j).video.equals(users.video)) {
                isexists = true;
                break;
            }
        }
        if (!isexists) {
            arrAppsListData.add(users);
        }
    }

    /**
     * Builds a new adapter over the already filled list, then marks the service as completed so
     * progress broadcasts may update rows.
     */
    private void assignToView() {
        llv_bottom_layout.setVisibility(View.VISIBLE);
        lv_Apps.setVisibility(View.VISIBLE);
        tv_noVideos.setVisibility(View.GONE);
        tv_selectAll.setVisibility(View.VISIBLE);
        tv_performAction.setVisibility(View.VISIBLE);
        objAdapter = new DownloadsListAdapter(DownloadAll.this);
        lv_Apps.setAdapter(objAdapter);
        isServiceCompleted = true;
        // Download mode lets a row toggle only when its file is not stored and its status text is
        // not downloading, queued or downloaded; delete mode lets any row toggle.
        lv_Apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                String[] urlName = arrAppsListData.get(index).video.split("/");
                String fileName = urlName[urlName.length - 1];
                if (isFromDownload) {
                    if (v != null) {
                        TextView tv_downloadStatus = (TextView) v.findViewById(R.id.tv_downloadStatus);
                        // Uses the status text that getView wrote into this row, so it depends on
                        // the adapter having drawn the row first.
                        if (TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath)) && !isDownloadingorQueued(tv_downloadStatus.getText().toString())) {
                            addItem(index);
                        }
                    }
                } else {
                    addItem(index);
                }
            }
        });


        lv_Apps.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * The downloading label is matched with contains, because getView appends the percentage (for
     * example "downloading 40%"), while the queued and downloaded labels must match exactly.
     */
    private boolean isDownloadingorQueued(String downloadStaus) {
        String downloading = "", downloaded = "", queue = "";
        if (localizationData.downloading != null && !localizationData.downloading.isEmpty()) {
            downloading = localizationData.downloading;
        } else {
            downloading = "downloading";
        }
        if (localizationData.downloaded != null && !localizationData.downloaded.isEmpty()) {
            downloaded = localizationData.downloaded;
        } else {
            downloaded = "downloaded";
        }
        if (localizationData.queued != null && !localizationData.queued.isEmpty()) {
            queue = localizationData.queued;
        } else {
            queue = "queued";
        }
        return (downloadStaus.contains(downloading) || downloadStaus.equals(queue) || downloadStaus.equals(downloaded));
    }

    /**
     * Toggles one row in or out of the selection, then syncs tv_selectAll and isSelectAllClicked
     * with the new selection size.
     */
    private void addItem(int index) {
        if (arrSelectedIndexes.size() != 0 && (arrSelectedIndexes.contains(arrAppsListData.get(index)))) {
            if (arrSelectedIndexes.size() != 0 && (arrSelectedIndexes.contains(arrAppsListData.get(index)))) {
                arrSelectedIndexes.remove(arrAppsListData.get(index));
                objAdapter.notifyDataSetChanged();
            }
        } else {
            arrSelectedIndexes.add(arrAppsListData.get(index));
            objAdapter.notifyDataSetChanged();
        }
        // Zero or one selected always shows "select all", and this is checked before any
        // all-selected comparison.
        if (arrSelectedIndexes.size() == 0) {
            isSelectAllClicked = false;
            if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                tv_selectAll.setText(localizationData.select_all);
            } else {
                tv_selectAll.setText("select all");
            }
        } else if (arrSelectedIndexes.size() == 1) {
            isSelectAllClicked = false;
            if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                tv_selectAll.setText(localizationData.select_all);
            } else {
                tv_selectAll.setText("select all");
            }
        } else if (isFromDownload) {
            if (arrSelectedIndexes.size() == getDownloadableFileCount()) {
                isSelectAllClicked = true;
                if (localizationData.deselect_all != null && !localizationData.deselect_all.isEmpty()) {
                    tv_selectAll.setText(localizationData.deselect_all);
                } else {
                    tv_selectAll.setText("deselect all");
                }
            }
        } else if (arrSelectedIndexes.size() == arrAppsListData.size()) {
            isSelectAllClicked = true;
            if (localizationData.deselect_all != null && !localizationData.deselect_all.isEmpty()) {
                tv_selectAll.setText(localizationData.deselect_all);
            } else {
                tv_selectAll.setText("deselect all");
            }
        } else {
            isSelectAllClicked = false;
            if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                tv_selectAll.setText(localizationData.select_all);
            } else {
                tv_selectAll.setText("select all");
            }
        }
    }

    /**
     * Handles the bottom action button and the select-all button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_performAction:
                // With a selection, download mode starts queueing, or offers a retry snackbar when
                // offline. Delete mode asks for confirmation with TAG_DELETE_VIDEOS, but only if
                // the alert text exists.
                if (arrSelectedIndexes.size() > 0) {
                    if (isFromDownload) {
                        if (InternetUtils.isConnected(DownloadAll.this)) {
                            downloadSelectedVideos();
                        } else {
                            snackBarUtil.internetSnackBar(llv_rootDownloadsList, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (InternetUtils.isConnected(DownloadAll.this)) {
                                        downloadSelectedVideos();
                                    }
                                }
                            });
                        }
                    } else {
                        if (localizationData.delete_video_alert != null && !localizationData.delete_video_alert.isEmpty()) {
                            dataListDialogView.setDoubleBtnAlert(TAG_DELETE_VIDEOS, DownloadAll.this, DownloadAll.this, localizationData.delete_video_alert, localizationData.yes, localizationData.no);
                        }
                    }
                } else {
                    // With nothing selected, the alert depends on how many rows are already
                    // stored.
                    if (isFromDownload) {
                        if (checkAtLeastOneFileDownloaded() == arrAppsListData.size()) {
                            //all of the files are already downloaded
                            if (localizationData.no_videos_download_alert != null && !localizationData.no_videos_download_alert.isEmpty()) {
                                dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.no_videos_download_alert, localizationData.ok);
                            }
                        } else {
                            //select at least one file to download
                            if (localizationData.select_one_file_to_download_alert != null && !localizationData.select_one_file_to_download_alert.isEmpty()) {
                                dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.select_one_file_to_download_alert, localizationData.ok);
                            }
                        }
                    } else {
                        // Delete mode with nothing stored: shows the hint and drops any select-all
                        // state left over.
                        if (checkAtLeastOneFileDownloaded() == 0) {
                            //no files yet so alert message
                            if (localizationData.delete_hint != null && !localizationData.delete_hint.isEmpty()) {
                                dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.delete_hint, localizationData.ok);
                            }
                            if (isSelectAllClicked) {
                                arrSelectedIndexes.clear();
                                isSelectAllClicked = false;
                                if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                                    tv_selectAll.setText(localizationData.select_all);
                                }
                            }
                        } else {
                            //select at least one file to delete
                            if (localizationData.select_one_file_to_delete != null && !localizationData.select_one_file_to_delete.isEmpty()) {
                                dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.select_one_file_to_delete, localizationData.ok);
                            }
                        }
                    }
                }
                break;

            // Download mode: a second tap clears. Otherwise it selects only while some row is
            // neither queued nor stored; if every row is queued or stored, the tap does nothing.
            // Delete mode selects only when at least one row is stored.
            case R.id.tv_selectAll:
                if (isFromDownload) {
                    if (isSelectAllClicked) {
                        addToSelectedList();
                    } else if (!checkAllFilesAddedDownload()) {
                        if (checkAtLeastOneFileDownloaded() == arrAppsListData.size()) {
                            if (localizationData.no_videos_download_alert != null && !localizationData.no_videos_download_alert.isEmpty()) {
                                dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.no_videos_download_alert, localizationData.ok);
                            }
                        } else {
                            addToSelectedList();
                        }
                    }
                } else {
                    if (checkAtLeastOneFileDownloaded() == 0) {
                        if (localizationData.delete_hint != null && !localizationData.delete_hint.isEmpty()) {
                            dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.delete_hint, localizationData.ok);
                        }
                    } else {
                        addToSelectedList();
                    }
                }
                break;
        }
    }

    /**
     * Fills or clears the selection based on isSelectAllClicked. Filling adds rows without stored
     * files in download mode (queued ones included) and rows with stored files in delete mode.
     * Entries already present are not removed first.
     */
    private void addToSelectedList() {
        if (!isSelectAllClicked) {
            for (int i = 0; i < arrAppsListData.size(); i++) {
                String[] urlName = arrAppsListData.get(i).video.split("/");
                String fileName = urlName[urlName.length - 1];
                if (isFromDownload) {
                    if (TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath))) {
                        arrSelectedIndexes.add(arrAppsListData.get(i));
                    }
                } else {
                    if (!TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath))) {
                        arrSelectedIndexes.add(arrAppsListData.get(i));
                    }
                }
            }
            isSelectAllClicked = true;
            if (localizationData.deselect_all != null && !localizationData.deselect_all.isEmpty()) {
                tv_selectAll.setText(localizationData.deselect_all);
            } else {
                tv_selectAll.setText("deselect all");
            }
        } else {
            arrSelectedIndexes.clear();
            isSelectAllClicked = false;
            if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                tv_selectAll.setText(localizationData.select_all);
            } else {
                tv_selectAll.setText("select all");
            }
        }
        objAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the number of rows whose file is stored, not a boolean; callers compare it with 0
     * and with the list size. Example: 4 rows, 1 stored gives 1.
     */
    private int checkAtLeastOneFileDownloaded() {
        int count = 0;
        for (int i = 0; i < arrAppsListData.size(); i++) {
            String[] urlName = arrAppsListData.get(i).video.split("/");
            String fileName = urlName[urlName.length - 1];
            if (!TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath))) {
                count++;
            }
        }
        return count;

    }

    /**
     * Counts rows that are neither stored nor already in the shared download queue. Example: 5
     * rows, 2 stored, 1 queued gives 2.
     */
    private int getDownloadableFileCount() {
        int count = 0;
        for (int i = 0; i < arrAppsListData.size(); i++) {
            String videoPath = arrAppsListData.get(i).video;
            String[] urlName = videoPath.split("/");
            String fileName = urlName[urlName.length - 1];
            if (TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath)) && !(Utils.arrAllVideosDownloadUrls.contains(videoPath))) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when every row is either queued or stored, and also true for an empty list; it returns
     * false at the first row that is neither.
     */
    private boolean checkAllFilesAddedDownload() {
        for (int i = 0; i < arrAppsListData.size(); i++) {
            String[] urlName = arrAppsListData.get(i).video.split("/");
            String fileName = urlName[urlName.length - 1];
            if (!(Utils.arrAllVideosDownloadUrls.contains(arrAppsListData.get(i).video))) {
                if (TextUtils.isEmpty(Utils.isFileExist(fileName, strRootFolderPath))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Confirmed delete: each selected file is found by name in the root folder and deleted. Only
     * files actually deleted are removed from the single-download list and from arrAppsListData,
     * so rows that fail to delete stay listed.
     */
    @Override
    public void alertPositiveBtn(int requestCode, int position, String tag) {
        super.alertPositiveBtn(requestCode, position, tag);
        switch (requestCode) {
            case TAG_DELETE_VIDEOS:
                for (int i = 0; i < arrSelectedIndexes.size(); i++) {
                    String[] urlName = arrSelectedIndexes.get(i).video.split("/");
                    String fileName = urlName[urlName.length - 1];
                    File f1 = new File(Utils.isFileExist(fileName, Utils.getRootFolderPath(DownloadAll.this)));
                    boolean deleted = f1.delete();
                    if (deleted) {
                        if (Utils.arrSingleVideoDownloadUrls.size() != 0 && Utils.arrSingleVideoDownloadUrls.contains(arrSelectedIndexes.get(i).video)) {
                            Utils.arrSingleVideoDownloadUrls.remove(arrSelectedIndexes.get(i).video);
                        }
                        arrAppsListData.remove(arrSelectedIndexes.get(i));
                    }

                }
                if (objAdapter != null)
                    objAdapter.notifyDataSetChanged();
                // Deleting the last row hides the list and both buttons and shows the hint.
                if (arrAppsListData.size() == 0) {
                    lv_Apps.setVisibility(View.GONE);
                    tv_noVideos.setVisibility(View.VISIBLE);
                    tv_selectAll.setVisibility(View.GONE);
                    tv_performAction.setVisibility(View.GONE);
                }
                // The selection is always emptied after a delete, whether or not every file was
                // removed.
                arrSelectedIndexes.clear();
                if (isSelectAllClicked) {
                    isSelectAllClicked = false;
                    if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                        tv_selectAll.setText(localizationData.select_all);
                    } else {
                        tv_selectAll.setText("select all");
                    }
                }
                objAdapter.notifyDataSetChanged();
                if (localizationData.delete_success_alert != null && !localizationData.delete_success_alert.isEmpty()) {
                    dataListDialogView.setCustomAlertAsSnackBar(DownloadAll.this, true, localizationData.delete_success_alert, llv_rootDownloadsList);
                }
                break;

            // The positive button of the cellular alert closes this screen.
            case TAG_CELLULAR_NETWORK:
                finish();
                break;
        }
    }

    /**
     * Cancelling the delete confirmation drops the whole selection and resets the select-all
     * label.
     */
    @Override
    public void alertNegativeBtn(int requestCode, int position) {
        super.alertNegativeBtn(requestCode, position);
        if (requestCode == TAG_DELETE_VIDEOS) {
            arrSelectedIndexes.clear();
            isSelectAllClicked = false;
            objAdapter.notifyDataSetChanged();
            if (localizationData.select_all != null && !localizationData.select_all.isEmpty()) {
                tv_selectAll.setText(localizationData.select_all);
            } else {
                tv_selectAll.setText("select all");
            }
        }
    }


    /******************************************************************************************
     * Adapter class
     *******************************************************************************************/
    private class DownloadsListAdapter extends BaseAdapter {
        /**
         * Holder of the row most recently bound by getView.
         */
        ViewHolder holder;
        Context context;
        LayoutInflater inflater;
        /**
         * Maps list position to the holder drawn there; when a row view is reused, its holder's
         * old entry is removed first, so each holder is filed under only its current position.
         */
        SparseArray<ViewHolder> list_holderMap = new SparseArray<>();
        /**
         * Root folder read once when the adapter is built and used for all stored-file checks in
         * getView.
         */
        String root;

        /**
         * Needs a Context for the inflater, for Glide and for string and colour resources.
         */
        public DownloadsListAdapter(Context mContext) {
            this.context = mContext;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            root = Utils.getRootFolderPath(mContext);
        }

        @Override
        public int getCount() {
            return arrAppsListData.size();
        }

        @Override
        public Object getItem(int i) {
            return arrAppsListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses or inflates the row view, fills in title, description, duration and cover, then
         * sets the status line and icons from stored-file checks, the shared queue and the
         * selection.
         */
        @Override
        public View getView(int num, View view, ViewGroup parent) {
            // Only used for a newly inflated view; a reused view replaces it with the holder kept
            // in its tag.
            holder = new ViewHolder();
            if (view == null) {
                view = inflater.inflate(R.layout.downlaod_all_list_item, null);

                holder.iv_download_item = (ImageView) view.findViewById(R.id.iv_download_item);

                holder.tv_downloadsName = (TextView) view.findViewById(R.id.tv_downloadsName);

                holder.tv_downloadsDesp = (TextView) view.findViewById(R.id.tv_downloadsDesp);

                holder.tv_totalTime = (TextView) view.findViewById(R.id.tv_totalTime);

                holder.tv_downloadStatus = (TextView) view.findViewById(R.id.tv_downloadStatus);

                holder.selected_fontIcon = (GmTextView) view.findViewById(R.id.selected_fontIcon);

                holder.unSelected_fontIcon = (GmTextView) view.findViewById(R.id.unSelected_fontIcon);

                holder.llv_downloadStatus = (LinearLayout) view.findViewById(R.id.llv_downloadStatus);

                holder.download_indicator = (GmTextView) view.findViewById(R.id.download_indicator);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                // SparseArray.indexOfValue is a linear search over the stored holders.
                int index = list_holderMap.indexOfValue(holder);
                if (index >= 0) {
                    list_holderMap.removeAt(index);
                }
            }
            holder.tv_downloadsName.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
            holder.tv_downloadsDesp.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
            holder.tv_totalTime.setTextColor(Color.parseColor("#ffffff"));

            list_holderMap.put(num, holder);
            DownloadData mapValues = arrAppsListData.get(num);

            // Recycled rows may still show icons from their earlier position, so both are hidden
            // and then turned on again only where the state below calls for it.
            list_holderMap.get(num).selected_fontIcon.setVisibility(View.GONE);
            list_holderMap.get(num).unSelected_fontIcon.setVisibility(View.GONE);

            list_holderMap.get(num).tv_downloadsName.setText(mapValues.title);
            list_holderMap.get(num).tv_downloadsDesp.setText(mapValues.description);
            list_holderMap.get(num).tv_totalTime.setText(mapValues.video_duration);
            if (mapValues.cover != null && !TextUtils.isEmpty(mapValues.cover)) {
                Glide.with(context).load(mapValues.cover).placeholder(R.drawable.image_loading_holder).into(list_holderMap.get(num).iv_download_item);
            }
            // Stored files are found by the last path segment of the video URL.
            String[] urlName = mapValues.video.split("/");
            String fileName = urlName[urlName.length - 1];

            // Download mode states: stored gives downloaded with the theme icon colour; queued and
            // current gives downloading N%; queued but not current gives queued; not queued gives
            // the unselected circle.
            if (isFromDownload) {
                list_holderMap.get(num).llv_downloadStatus.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(Utils.isFileExist(fileName, root))) {
                    if (localizationData.downloaded != null && !localizationData.downloaded.isEmpty()) {
                        list_holderMap.get(num).tv_downloadStatus.setText(localizationData.downloaded);
                    } else {
                        list_holderMap.get(num).tv_downloadStatus.setText("Downloaded");
                    }
                    list_holderMap.get(num).selected_fontIcon.setVisibility(View.GONE);
                    list_holderMap.get(num).unSelected_fontIcon.setVisibility(View.GONE);
                    list_holderMap.get(num).download_indicator.setText(context.getString(R.string.icon_right_filled));
                    list_holderMap.get(num).download_indicator.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                } else {
                    list_holderMap.get(num).tv_downloadStatus.setText("");
                    list_holderMap.get(num).download_indicator.setText("");
                    // Queued rows show no selection icons, because they cannot be toggled.
                    if (Utils.arrAllVideosDownloadUrls.contains(mapValues.video)) {
                        list_holderMap.get(num).selected_fontIcon.setVisibility(View.GONE);
                        list_holderMap.get(num).unSelected_fontIcon.setVisibility(View.GONE);
                        if (DownloadService.strDownloadAllCurrentItem.equalsIgnoreCase(mapValues.video)) {
                            if (localizationData.downloading != null && !localizationData.downloading.isEmpty()) {
                                list_holderMap.get(num).tv_downloadStatus.setText(localizationData.downloading + " " + mapValues.download_percentage + "%");
                            } else {
                                list_holderMap.get(num).tv_downloadStatus.setText("downloading " + mapValues.download_percentage + "%");
                            }
                            list_holderMap.get(num).download_indicator.setText(context.getString(R.string.icon_right_filled));
                            list_holderMap.get(num).download_indicator.setTextColor(context.getResources().getColor(R.color.grey));
                        } else {
                            if (!TextUtils.isEmpty(Utils.isFileExist(fileName, root))) {
                                if (localizationData.downloaded != null && !localizationData.downloaded.isEmpty()) {
                                    list_holderMap.get(num).tv_downloadStatus.setText(localizationData.downloaded);
                                } else {
                                    list_holderMap.get(num).tv_downloadStatus.setText("Downloaded");
                                }
                                list_holderMap.get(num).download_indicator.setText(context.getString(R.string.icon_right_filled));
                                list_holderMap.get(num).download_indicator.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
                            } else {
                                if (localizationData.queued != null && !localizationData.queued.isEmpty()) {
                                    list_holderMap.get(num).tv_downloadStatus.setText(localizationData.queued);
                                } else {
                                    list_holderMap.get(num).tv_downloadStatus.setText("queued");
                                }
                                list_holderMap.get(num).download_indicator.setText(context.getString(R.string.icon_unselected));
                                list_holderMap.get(num).download_indicator.setTextColor(context.getResources().getColor(R.color.grey));
                            }
                        }
                    } else {
                        list_holderMap.get(num).unSelected_fontIcon.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                list_holderMap.get(num).llv_downloadStatus.setVisibility(View.GONE);
                list_holderMap.get(num).unSelected_fontIcon.setVisibility(View.VISIBLE);
            }
            // Rows in the selection also show the selected icon, on top of whatever the state
            // above set.
            if (arrSelectedIndexes.contains(mapValues)) {
                list_holderMap.get(num).selected_fontIcon.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /*************************************************************************************
         * View Holder
         *************************************************************************************/
        private class ViewHolder {

            /**
             * Views looked up once when a row is inflated, then reused through the view's tag.
             */
            private TextView tv_downloadsName;
            private TextView tv_downloadsDesp;
            private TextView tv_totalTime;
            private TextView tv_downloadStatus;
            private GmTextView selected_fontIcon;
            private GmTextView unSelected_fontIcon;
            private ImageView iv_download_item;
            private LinearLayout llv_downloadStatus;
            private GmTextView download_indicator;
        }
    }

    /**
     * Returns true only when session.getVideosWifi() is false and the device is online on a mobile
     * network; it is false when offline or when that setting is true.
     */
    private boolean isToShowAlertForCelluar() {
        Boolean isCelluarNetwork = false;
        if (!session.getVideosWifi()) {
            if (InternetUtils.isConnected(this)) {
                if (InternetUtils.isConnectedToMobile(this))//if phone added to cellular network then
                {
                    isCelluarNetwork = true;
                } else//if phone added to wifi network then
                {
                    isCelluarNetwork = false;
                }
            }
        } else {
            isCelluarNetwork = false;
        }

        return isCelluarNetwork;
    }


    /**
     * Adds each selected URL that is not already queued to the shared Utils queue, maps it to its
     * chapter_video_id, then starts DownloadService. The intent itself carries an empty url and
     * flags, not the video list.
     */
    private void downloadSelectedVideos() {
        if (!isToShowAlertForCelluar()) {
            for (int i = 0; i < arrSelectedIndexes.size(); i++) {
                if (!Utils.arrAllVideosDownloadUrls.contains(arrSelectedIndexes.get(i).video)) {
                    Utils.arrAllVideosDownloadUrls.add(arrSelectedIndexes.get(i).video);
                    Utils.arrAllChapterIDs.put(arrSelectedIndexes.get(i).video, arrSelectedIndexes.get(i).chapter_video_id);
                }
            }
            Intent mIntent = new Intent(DownloadAll.this, DownloadService.class);
            mIntent.putExtra("url", "");
            mIntent.putExtra("isAllVideosDownload", true);
            mIntent.putExtra("chapter_video_id", true);
            startService(mIntent);
            // The value 2 comes from the last percentage broadcast and gives the added-to-queue
            // alert.
            if (currentVideosStatus == 2) {
                if (localizationData.added_to_queue != null && !localizationData.added_to_queue.isEmpty()) {
                    dataListDialogView.setSingleBtnAlert(-1, DownloadAll.this, DownloadAll.this, localizationData.added_to_queue, localizationData.ok);
                }
            }
            // Redraw so newly queued rows switch to their queued or downloading state.
            objAdapter.notifyDataSetChanged();

        } else {
            /*show custom alert for celluar network*/
            if (localizationData.cellular_setting != null && !localizationData.cellular_setting.isEmpty()) {
                dataListDialogView.setDoubleBtnAlertWithTitle(TAG_CELLULAR_NETWORK, DownloadAll.this, DownloadAll.this, localizationData.cellular_setting, localizationData.settings, localizationData.cancel, localizationData.cellular_network);
            }
        }
    }

    /**
     * Matches the service's current URL ignoring case; when no row matches it returns 0, so the
     * percentage is stored on the first row.
     */
    private int getCurrentDownloadVideoIndex() {
        for (int i = 0; i < arrAppsListData.size(); i++) {
            if (arrAppsListData.get(i).video.equalsIgnoreCase((DownloadService.strDownloadAllCurrentItem))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Unregisters the same receivers doubleBack registered; isFromDownload does not change after
     * init, so the two conditions agree.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(brLogoutReceiver);
        unregisterReceiver(brExitReceiver);
        if (isFromDownload) {
            unregisterReceiver(brDownloadCount);
            unregisterReceiver(brDownloadPercentage);
        }
    }
}
