/*
 * Runs the launch screen: it plays a looping dot-and-donut logo animation while a chain of steps
 * runs, then opens the next screen. The chain fetches localization, checks the app version at most
 * once per HOURS_COUNT hours, fetches app details, and downloads images. Each step is a WebService
 * request tagged with a callingFrom string; replies come back through onSuccessResponse into
 * parseResponse, which switches on that tag and starts the next step. Offline, responses cached in
 * session are parsed instead, or the retry view is shown. Deep links and notification extras read
 * in onCreate and onNewIntent decide intentToRedirect, which callInItActivity opens once the chain
 * ends.
 */
package com.talranor.demo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.talranor.demo.buisness.MaintainceCall;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.imageslider.ImageSliderActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.URLData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.permission.PermissionsActivity;
import com.talranor.demo.redirect.RedirectionHandler;
import com.talranor.demo.updateapp.UpdateAppActivity;
import com.talranor.demo.utils.DownloadCourseService;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.DonutProgress;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.TyperTextView;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatParent implements NetworkView, View.OnClickListener{
    private static final String TAG = "SplashScreen";
    /**
     * URLs that DownLoadFileFromUrls fetches inside this screen before it moves on.
     * checkItAlreadyAdded fills it without duplicates, and the background download loop reads it.
     */
    private final ArrayList<String> arrDownloadUrls = new ArrayList<>();
    /**
     * Request code handed to PermissionsActivity; onActivityResult finishes the splash when this
     * code returns PERMISSIONS_DENIED.
     */
    private final int REQUEST_NEEDED_PERMISSION = 213;
    /**
     * Dialog tags from here to FORCE_LOGOUT are passed to dataListDialogView alerts and matched in
     * alertPositiveBtn and alertNegativeBtn to choose between retrying a step and closing the
     * screen.
     */
    private final int NOINTERNET_VERIFY = 2;
    private final int NOINTERNET_COURSE = 3;
    private final int NOTVALID = 4;
    private final int ISREQUIRED0 = 5;
    private final int ISREQUIRED1 = 6;
    private final int NOINTERNET_DOWNLOAD = 7;
    private final int LOCALIZATION_ = 8;
    private final int FORCE_LOGOUT = 9;
    /**
     * callingFrom tags given to WebService and echoed back to onSuccessResponse and
     * onErrorResponse. Because they are final Strings set from literals, they are compile-time
     * constants, which is what lets parseResponse use them as switch case labels.
     */
    private final String APPVERIFICATION = "appVerification";
    private final String APPDETAILS = "appDetails";
    private final String LOCALIZATION = "localization";
    private final String SHORT_CODE = "shortCode";
    /**
     * Minimum age in hours of the last version check before callcheckAppVersion asks the server
     * again; the age comes from Utils.getTimeDifference and is reset in the APPVERIFICATION case.
     */
    public static final int HOURS_COUNT = 24;
    /**
     * Request code for the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created in onCreate, registered in registerNetworkBroadcastForNougat and unregistered in
     * onDestroy; it reports connectivity changes through onNetworkChanged.
     */
    private BroadcastReceiver fCheckConnectivity;
    /**
     * Request code for UpdateAppActivity; its result in onActivityResult moves the chain on to the
     * course details step.
     */
    private int REQUESTCODE_UPDATE_LATER = 12;
    /**
     * handler and runnable drive DotsRunnable; stopAniamtion and onDestroy remove the pending tick
     * so it stops touching the views.
     */
    private Handler handler;
    private Runnable runnable;
    private DonutProgress pbr_custom;
    private LinearLayout llv_logoViews;
    private LinearLayout llv_horizontalDots, llv_verticalDots;
    /**
     * Set once the donut reaches 100 and has been held; on the next tick DotsRunnable clears the
     * dots and restarts the cycle.
     */
    private boolean isEndofAniamtion = false;
    private RedirectionHandler redirectionHandler;
    /**
     * Screen opened after the splash for a logged-in user. onCreate sets it to the notification
     * permission screen or MainActivity; notification extras and deep link parameters may replace
     * it through redirectionHandler.
     */
    private Intent intentToRedirect;
    /**
     * Step counter of the dot animation. Values 0 to 4 each add one dot; above 4 the donut phase
     * runs.
     */
    private int intCurrentIndex = 0;
    private View ll_retry;
    private View fl_retry;
    private ProgressBar progress_bar;
    private GmTextView btn_sigin_problem;
    private CourseData courseData;
    private URLData url_data;
    private LocalizationData localizationData;
    private String short_code;
    /**
     * Set by ApplinkandDeeplink when a deep link opens a login, register or activate page.
     * callInItActivity then calls the short code API for a logged-out user instead of going
     * straight to InitActivity.
     */
    private boolean isCallShortCodeAPI = false;
    private TyperTextView txtloading;
    private GmTextView txtOwnerName, txtAppTitle;
    private TextView txt_looks_like_offline;
    private TranslateAnimation startAnim, reverseAnim;
    /**
     * Permissions requested through startPermissionsActivity.
     */
    private static final String[] PERMISSIONS= {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lets the layout draw behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When this activity is not the root of its task, the app is already running underneath
        // it. A plain launcher start (CATEGORY_LAUNCHER with ACTION_MAIN) then just finishes,
        // which brings the existing task forward instead of stacking a second splash on it.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            boolean isSentTimeEmpty;

            final String intentAction = intent.getAction();
            // With a "google.sent_time" extra, the launcher case finishes only when that value is
            // empty. A non-empty value lets the splash run so the extras can be routed below.
            if (extras != null && extras.containsKey("google.sent_time")) {
                String sentData = intent.getExtras().getString("google.sent_time");
                isSentTimeEmpty = TextUtils.isEmpty(sentData);

                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        intentAction != null && intentAction.equals(Intent.ACTION_MAIN) &&
                        isSentTimeEmpty) {
                    finish();
                    return;
                }
            } else if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // The receiver calls onNetworkChanged on this activity. That callback is what starts the
        // localization step, and from it the rest of the chain.
        fCheckConnectivity = new CheckConnectivity(this, this);
        registerNetworkBroadcastForNougat();
        // Resets the shared slider index so the slider screen opened later starts at its first
        // page.
        Utils.intCurretnSliderIndex = 0;
        initIds();
        initLogoViews();
        redirectionHandler = new RedirectionHandler(SplashScreen.this);
        /*check if download pending if case of image download fails*/
        if (session.getIsUserLogin() && session.getStringValues("course_urls") != null && !session.getStringValues("course_urls").isEmpty()) {
            JSONObject object = null;
            try {
                object = new JSONObject(session.getStringValues("course_urls"));
                if (object.has("course_urls")) {
                    // Keeps only the stored URLs whose file name is not yet in the root folder, so
                    // files finished on an earlier run are not fetched again.
                    ArrayList<String> arrurlLists = new ArrayList<>();
                    JSONArray jsonArray = object.getJSONArray("course_urls");
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (checkNotDownloaded(jsonArray.getString(i))) {
                                arrurlLists.add(jsonArray.getString(i));
                            }
                        }
                        // DownloadCourseService starts only when more than one stored URL is still
                        // missing and the device is online. With zero or one missing, the stored
                        // list is cleared. For example, 3 stored with 2 missing starts the
                        // service, while 3 stored with 1 missing clears "course_urls".
                        if (arrurlLists.size() > 1) {
                            if (InternetUtils.isConnected(getApplicationContext())) {
                                Intent intent =  new Intent(SplashScreen.this, DownloadCourseService.class);
                                intent.putExtra("urls", arrurlLists);
                                startService(intent);
                            }
                        }else {
                            session.putStringValues("course_urls", null);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The notification permission screen comes first until the user has passed it or chosen
        // not now. After that, MainActivity is the default target.
        if (!session.getPushNotificationScreen() && !session.getisClickedNotNow()) {
            intentToRedirect = new Intent(SplashScreen.this, NotificationPermission.class);
        } else {
            intentToRedirect = new Intent(SplashScreen.this, MainActivity.class);
            try {
                // Notification extras are read only when there is no "profile" extra and a
                // non-empty "notify_tracking_id". A non-empty "screen_id" then redirects by screen
                // id and tracking id; otherwise the whole extras bundle goes to the redirect
                // handler. Any exception leaves the default MainActivity target in place.
                if (getIntent().getExtras() != null && getIntent().getExtras().get("profile") == null) {
                    String dataString;
                    if (getIntent().getExtras().containsKey("notify_tracking_id")) {
                        dataString = getIntent().getExtras().get("notify_tracking_id").toString();
                    }else {
                        dataString = "";
                    }
                    if (dataString != null && dataString.length() > 0) {
                        if (getIntent().getExtras().containsKey("screen_id")) {
                            String screenId = getIntent().getExtras().getString("screen_id");

                            if (screenId != null && !screenId.isEmpty()) {
                                intentToRedirect = redirectionHandler.redirect(screenId, dataString);
                            }else {
                                intentToRedirect = redirectionHandler.redirect(getIntent().getExtras());
                            }
                        } else {
                            intentToRedirect = redirectionHandler.redirect(getIntent().getExtras());
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The launch intent goes through onNewIntent so it is handled exactly like a later intent:
        // referral query values are stored and deep link parameters can change intentToRedirect.
        onNewIntent(getIntent());
        // init loads the cached courseData. callLocalizationData reads courseData.languages from
        // it when it picks the request language.
        init();
        // The push token is registered only when Play services report SUCCESS. Otherwise
        // checkPlayServices has shown a dialog or finished the activity.
        if (checkPlayServices()) {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token != null && !token.isEmpty())
                registerToken(token);

        }
    }

    /**
     * Returns true when no file named after the URL's last path segment exists in the root folder.
     * For example, "a/b/c.png" looks for "c.png". Because split drops trailing empty parts, "a/b/"
     * looks for "b".
     */
    private Boolean checkNotDownloaded(String readLine) {
        String[] url_split = readLine.split("/");
        String imageName = url_split[url_split.length - 1];
        String checkImage = FileUtils.isFileExist(imageName, FileUtils.getRootFolderPath(this));
        return TextUtils.isEmpty(checkImage);
    }

    private void initLogoViews() {
        handler = new Handler();
        runnable = new SplashScreen.DotsRunnable();
        llv_horizontalDots = (LinearLayout) findViewById(R.id.llv_horizontalDots);
        llv_verticalDots = (LinearLayout) findViewById(R.id.llv_verticalDots);
        pbr_custom = (DonutProgress) findViewById(R.id.pbr_custom);
        // The first animation tick runs 400 ms after the views are found.
        handler.postDelayed(runnable, 400);
    }

    /**
     * A reconnect restarts the chain from the localization step. A disconnect hides the logo,
     * shows the retry view and clears the typed loading text.
     */
    @Override
    public void onNetworkChanged(boolean isConnected) {
        if (isConnected) {
            ll_retry.setVisibility(View.GONE);
            llv_logoViews.setVisibility(View.VISIBLE);
            callLocalizationData();
        } else {
            llv_logoViews.setVisibility(View.GONE);
            ll_retry.setVisibility(View.VISIBLE);
            txtloading.setText("");
            txtloading.animateText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fl_retry) {
            // The retry button restarts at the localization step; offline, that step falls back to
            // cached data or shows the retry view again.
            callLocalizationData();
        }
    }

    private void removeDots() {
        llv_horizontalDots.removeAllViews();
        llv_verticalDots.removeAllViews();
    }

    /**
     * One animation cycle: at 400 ms intervals, indexes 0 and 1 add a horizontal dot, 2 adds a
     * white horizontal dot, and 3 and 4 add vertical dots. The donut then grows by 5 every 25 ms,
     * so 20 ticks (about 500 ms) take it to 100. It holds for 1000 ms, after which the dots are
     * cleared and the index returns to 0. Each run posts the next one, so the loop lasts until its
     * callbacks are removed.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private class DotsRunnable implements Runnable {
        @Override
        public void run() {
            if (intCurrentIndex <= 4) {
                // The donut is reset and hidden while dots are being added, so each cycle's donut
                // phase starts from 0.
                pbr_custom.setProgress(0);
                pbr_custom.setVisibility(View.GONE);
                if (intCurrentIndex <= 2) {
                    if (intCurrentIndex == 2) {
                        LinearLayout loading_dot = (LinearLayout) LayoutInflater.from(SplashScreen.this).inflate(R.layout.white_horizontal_dot, llv_horizontalDots);
                    } else {
                        LinearLayout loading_dot = (LinearLayout) LayoutInflater.from(SplashScreen.this).inflate(R.layout.horizontal_dot, llv_horizontalDots);
                    }
                } else {
                    LinearLayout loading_dot = (LinearLayout) LayoutInflater.from(SplashScreen.this).inflate(R.layout.vertical_dot, llv_verticalDots);
                }
                intCurrentIndex++;
                handler.postDelayed(runnable, 400);
            } else {
                // The donut has already been held at 100. Clearing the dots and the flag starts
                // the next cycle from index 0.
                if (isEndofAniamtion) {
                    pbr_custom.setVisibility(View.GONE);
                    removeDots();
                    intCurrentIndex = 0;
                    isEndofAniamtion = false;
                    handler.postDelayed(runnable, 400);
                } else {
                    pbr_custom.setVisibility(View.VISIBLE);

                    // The colour is set again on every growth tick; at 100 the flag is raised and
                    // the 1000 ms hold is scheduled.
                    if (pbr_custom.getProgress() < 100) {
                        pbr_custom.setProgress(pbr_custom.getProgress() + 5);
                        pbr_custom.setFinishedStrokeColor(Color.parseColor("#FFFB6600"));
                        handler.postDelayed(runnable, 25);
                    } else {
                        isEndofAniamtion = true;
                        handler.postDelayed(runnable, 1000);
                    }
                }
            }
        }
    }

    /**
     * The token is stored whenever it differs from the saved one. It is sent to the server on
     * every start after the push notification screen has been passed (FirebaseInstanceIDService
     * stores a refreshed token first); otherwise it is just saved.
     */
    private void registerToken(final String token) {
        // The stored token is replaced only when the new one differs from it.
        if (!session.getGcmToken().equals(token)) {
            session.setGcmToken(token);
        }
            if (session.getPushNotificationScreen()) {
                // The request body has the form {"device": {"device_gcm_token": ..., "device_key":
                // ...}}. It is tagged with TAG, which matches no case in parseResponse, so a valid
                // JSON reply goes no further than the switch there.
                JSONObject object = new JSONObject();
                JSONObject deviceObject = new JSONObject();
                try {
                    deviceObject.put("device_gcm_token", session.getGcmToken());
                    deviceObject.put("device_key", UserData.getDeviceKey(SplashScreen.this));
                    object.put("device", deviceObject);
                    WebService.getInstance(this).doRequestwithPOST(this, TAG, "https://api.coursehub.example/v2.0/app/appuser/push_notification_settings", object, Utils.getHeaderUser(SplashScreen.this), SplashScreen.this, true);
                } catch (Exception e) {
                    byjiLog.Error(TAG, e.getMessage());
                }
            }
        Log.e(TAG, "registerToken: " + token);
    }

    private void initIds() {
        // View lookups must run before onNetworkChanged or any step touches txtloading, ll_retry
        // or llv_logoViews.
        txtloading = (TyperTextView) findViewById(R.id.txtloading);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        ll_retry = findViewById(R.id.ll_retry);
        llv_logoViews = (LinearLayout) findViewById(R.id.llv_logoViews);
        fl_retry = findViewById(R.id.fl_retry);
        fl_retry.setOnClickListener(this);
        txt_looks_like_offline = (TextView) findViewById(R.id.txt_looks_like_offline);
    }

    private void startPermissionsActivity() {
        // Opens PermissionsActivity for PERMISSIONS; its result comes back to onActivityResult
        // under REQUEST_NEEDED_PERMISSION.
        PermissionsActivity.startActivityForResult(this, REQUEST_NEEDED_PERMISSION, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PERMISSIONS_DENIED from the permissions screen closes the splash.
        if (requestCode == REQUEST_NEEDED_PERMISSION && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        } else if (requestCode == REQUESTCODE_UPDATE_LATER) {
            if (InternetUtils.isConnected(SplashScreen.this)) {
                callCourseDetails();
            } else {
                if (!session.getOfflineAppDetails().isEmpty() && !session.getLocalizationData().isEmpty()) {
                    callCourseDetails();
                } else {
                    ll_retry.setVisibility(View.VISIBLE);
                    llv_logoViews.setVisibility(View.GONE);
                }
            }
        } else {
            // Any other result runs init again, which logs another visit event and re-reads the
            // cached course data.
            init();
        }
    }

    private void init() {
        // Sends the "Splashscreen-Visits" event through both mixpanel helper calls.
        mixpanel.trackClient(SplashScreen.this, "Splashscreen-Visits", false);
        mixpanel.track(SplashScreen.this, "Splashscreen-Visits", false);
        // Parses the cached course JSON. Gson returns null for null input, so courseData can be
        // null on a first start; callLocalizationData checks for that.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
    }

    /**
     * Copies every query parameter of the intent's data URI into a Bundle. A "page" of applogin,
     * appregister or enduser_activate marks the short code call and keeps "short_code", or "" when
     * it is absent. Any other link replaces intentToRedirect with the handler's redirect for the
     * bundle. For example, "?page=applogin&short_code=abc" sets isCallShortCodeAPI to true and
     * short_code to "abc". Without a data URI, nothing changes.
     */
    private void ApplinkandDeeplink() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                Log.e("Splash", "init() called with: " + data.getQueryParameterNames());
                Set<String> setParam = data.getQueryParameterNames();
                Bundle bundle = new Bundle();
                Iterator<String> iterator = setParam.iterator();
                while (iterator.hasNext()) {
                    String s = iterator.next();
                    bundle.putString(s, data.getQueryParameter(s));
                    Log.e(TAG, "ApplinkandDeeplink:   " + s + " ====> " + data.getQueryParameter(s));
                }
                boolean checkPage = bundle.containsKey("page") && bundle.getString("page") !=null && (bundle.getString("page").equals("applogin") || bundle.getString("page").equals("appregister") || bundle.getString("page").equals("enduser_activate"));
                if (checkPage) {
                    isCallShortCodeAPI = true;
                    short_code = bundle.getString("short_code") == null ? "" : bundle.getString("short_code");
                } else {
                    isCallShortCodeAPI = false;
                    intentToRedirect = redirectionHandler.redirect(bundle);
                }
            }else {
                Log.e("Splash", "init() called with: Uri Null  " + intent.getExtras());
            }
        }else {
            Log.e("Splash", "init() called with: Intent null");
        }

        // Only logs an app link target URL when the inbound intent carries one.
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        }
    }

    private void callcheckAppVersion() {
        // Example: a last check 30 hours ago with a connection runs checkAppVersion. At 5 hours,
        // the chain goes straight to course details. Offline and due, it goes on only when both
        // cached app details and cached localization exist.
        if (Utils.getTimeDifference(SplashScreen.this) >= HOURS_COUNT) {
            if (InternetUtils.isConnected(SplashScreen.this)) {
                checkAppVersion();
            } else {
                if (!session.getOfflineAppDetails().isEmpty() && !session.getLocalizationData().isEmpty()) {
                    callCourseDetails();
                } else {
                    ll_retry.setVisibility(View.VISIBLE);
                    llv_logoViews.setVisibility(View.GONE);
                    txtloading.setText("");
                }
            }
        } else {
            callCourseDetails();
        }
    }

    /**
     * Shows the verify text from localizationData, or the string resource when that text is empty,
     * then sends the version request tagged APPVERIFICATION. localizationData must already be set;
     * the LOCALIZATION case sets it before the chain gets here.
     */
    private void checkAppVersion() {
        try {
            if(localizationData.verify_loading != null && !localizationData.verify_loading.isEmpty()) {
                txtloading.setText(localizationData.verify_loading);
                txtloading.animateText(localizationData.verify_loading);
            }else {
                txtloading.setText(getResources().getString(R.string.verify_data));
                txtloading.animateText(getResources().getString(R.string.verify_data));
            }
            WebService.getInstance(SplashScreen.this).doRequestwithGET(this, APPVERIFICATION, "https://api.coursehub.example/v2.0/app/appuser/verify_update" + UserData.extraParamsForGet(this) + "&version_number=7", Utils.getHeaderCourseAuthToken(), this, false);
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows the details loading text, then fetches app details online. Offline, it parses the
     * cached app details as if they had just arrived, or shows the retry view when none are
     * cached. localizationData must already be set, because this method reads it outside any try
     * block.
     */
    private void callCourseDetails() {
        if(localizationData.details_loading != null && !localizationData.details_loading.isEmpty()) {
            txtloading.setText(localizationData.details_loading);
            txtloading.animateText(localizationData.details_loading);
        }else {
            txtloading.setText(getResources().getString(R.string.details_data));
            txtloading.animateText(getResources().getString(R.string.details_data));
        }
        if (InternetUtils.isConnected(SplashScreen.this)) {
            courseDetail();
        } else {
            if (!session.getOfflineAppDetails().isEmpty()) {
                parseResponse(APPDETAILS, session.getOfflineAppDetails(), true);
            } else {
                ll_retry.setVisibility(View.VISIBLE);
                llv_logoViews.setVisibility(View.GONE);
            }
        }
    }

    private void courseDetail() {
        try {
            // Both requests use the same app details URL. A logged-in user is sent with the user
            // header and a logged-out one with the course auth token header.
            if (session.getIsUserLogin()) {
                WebService.getInstance(SplashScreen.this).doRequestwithGET(this, APPDETAILS, "https://api.coursehub.example/v2.0/app/appuser/app_details_new" + UserData.extraParamsForGet(this) + "&app_version_number=1.0&api_version=1.4&app_version_code=7", Utils.getHeaderUser(this), this, false);
            } else {
                WebService.getInstance(SplashScreen.this).doRequestwithGET(this, APPDETAILS, "https://api.coursehub.example/v2.0/app/appuser/app_details_new" + UserData.extraParamsForGet(this) + "&app_version_number=1.0&api_version=1.4&app_version_code=7", Utils.getHeaderCourseAuthToken(), this, false);
            }
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void alertPositiveBtn(int tag, int which, String callingFrom) {
        super.alertPositiveBtn(tag, which, callingFrom);
        if(tag == NOINTERNET_VERIFY || tag == NOINTERNET_COURSE || tag == NOTVALID) {
            finish();
        } else if (tag == ISREQUIRED0 || tag == ISREQUIRED1) {
            gotoPlaystore();
            finish();
        } else if (tag == NOINTERNET_DOWNLOAD) {
            session.setOfflineAppDetails("");
            finish();
        } else if (tag == FORCE_LOGOUT) {
            stopAniamtion();
            startActivity(new Intent(SplashScreen.this, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
            Utils.userLogout(SplashScreen.this);
            finish();
        } else if (tag == LOCALIZATION_) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void alertNegativeBtn(int tag, int which) {
        super.alertNegativeBtn(tag, which);
        if (tag == NOINTERNET_VERIFY) {
            if (InternetUtils.isConnected(this)) {
                checkAppVersion();
            } else {
                callcheckAppVersion();
            }
        } else if (tag == NOINTERNET_COURSE) {
            if (InternetUtils.isConnected(this)) {
                courseDetail();
            } else {
                callCourseDetails();
            }
        } else if (tag == LOCALIZATION_) {
            callLocalizationData();
        } else if (tag == ISREQUIRED0) {
            callCourseDetails();
        } else if (tag == NOINTERNET_DOWNLOAD) {
            if (InternetUtils.isConnected(this)) {
                new DownLoadFileFromUrls(SplashScreen.this).execute();
            } else {
                ll_retry.setVisibility(View.VISIBLE);
            }
            llv_logoViews.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows Google's
     * dialog under request code 9000; any other error finishes the activity. Both failure cases
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops DotsRunnable from touching views after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is caught here.
        try {
            if (fCheckConnectivity != null) {
                unregisterReceiver(fCheckConnectivity);
            }
        } catch (IllegalArgumentException e) {
            Toast.makeText(dataListDialogView,"Exception Catched",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onSuccessResponse(String callingFrom, int statusCode, String responseStr) {
        super.onSuccessResponse(callingFrom, statusCode, responseStr);
        // Every successful reply is parsed with isoffline false, including the token registration
        // reply tagged TAG.
        parseResponse(callingFrom, responseStr, false);
    }

    /**
     * Online, the error goes to the maintenance call when the "is_call_maintainance" flag is set,
     * and otherwise to a one-button alert with no callback, which leaves the splash where it is.
     * Offline, any of the three chain steps shows the retry view; other tags change nothing.
     * parseResponse also lands here, with status 200, when a reply cannot be parsed.
     */
    @Override
    public void onErrorResponse(String callingFrom, int statusCode, String errorStr) {
        if (InternetUtils.isConnected(SplashScreen.this)) {
            if (session.getBooleanValues("is_call_maintainance")) {
                new MaintainceCall().maintainceApi(this, errorStr);
            } else {
                dataListDialogView.setSingleBtnAlertWithOutCallBack(this, errorStr, getString(R.string.ok));
            }
        } else {
            if (callingFrom.equals(APPDETAILS)) {
                ll_retry.setVisibility(View.VISIBLE);
                llv_logoViews.setVisibility(View.GONE);
            } else if (callingFrom.equals(APPVERIFICATION)) {
                ll_retry.setVisibility(View.VISIBLE);
                llv_logoViews.setVisibility(View.GONE);
            } else if (callingFrom.equals(LOCALIZATION)) {
                ll_retry.setVisibility(View.VISIBLE);
                llv_logoViews.setVisibility(View.GONE);
            }
        }
    }

    private void gotoPlaystore() {
        // The market: scheme opens the store app. When no activity handles it,
        // ActivityNotFoundException falls back to the store web page. Both paths stop the
        // animation and finish the splash.
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        stopAniamtion();
        finish();
    }

    /**
     * Each case first reads the boolean "valid". A missing key or malformed JSON throws
     * JSONException; the catch stores the raw response with the error message in session, then
     * reports the failure through onErrorResponse with the unable_to_call_api text.
     */
    private void parseResponse(String callingFrom, final String responseStr, final Boolean isoffline) {
        try {
            JSONObject parObject = new JSONObject(responseStr);
            switch (callingFrom) {

                case SHORT_CODE:
                    // A valid reply parses "url_data" into URLData and opens InitActivity with it
                    // on a cleared task. An invalid reply with a non-empty message shows a
                    // NOTVALID alert, and closing that alert finishes the splash.
                    if (parObject.getBoolean("valid")) {
                        JSONObject object = parObject.getJSONObject("url_data");
                        url_data = getGson().fromJson(object.toString(), URLData.class);
                        Intent initActivityIntent = new Intent(SplashScreen.this, InitActivity.class);
                        initActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        initActivityIntent.putExtra("url_data", url_data);
                        startActivity(initActivityIntent);
                        finish();
                    } else {
                        if (parObject.has("message") && !TextUtils.isEmpty(parObject.getString("message"))) {
                            dataListDialogView.setSingleBtnAlert(NOTVALID, this, this, parObject.getString("message"), getString(R.string.ok));
                        }
                    }
                    break;
                case APPVERIFICATION:
                    // The timestamp is saved before "valid" is checked, so even an invalid reply
                    // resets the HOURS_COUNT window for the next version check.
                    session.setAppVersionTimestamp(String.valueOf(System.currentTimeMillis()));
                    if (parObject.getBoolean("valid")) {
                        callCourseDetails();
                    } else {
                        // A reply with both "is_required" and "display_message" opens
                        // UpdateAppActivity for a result, with the raw response inside a Bundle
                        // under "Update app". A reply without them shows its "message" instead.
                        if (parObject.has("is_required") && parObject.has("display_message")) {
                            Intent intent = new Intent(SplashScreen.this, UpdateAppActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("Update app", responseStr);
                            intent.putExtra("Update app", bundle);
                            startActivityForResult(intent, REQUESTCODE_UPDATE_LATER);
                        } else if (parObject.has("message") && !TextUtils.isEmpty(parObject.getString("message"))) {
                            dataListDialogView.setSingleBtnAlert(NOTVALID, this, this, parObject.getString("message"), getString(R.string.ok));
                        }
                    }
                    break;
                case APPDETAILS:
                    if (parObject.getBoolean("valid")) {
                        // The raw reply is cached for offline starts, and the parsed CourseData is
                        // written back to session in Gson's form, which is what init reads on
                        // later starts.
                        session.setOfflineAppDetails(responseStr);
                        courseData = getGson().fromJson(responseStr, CourseData.class);
                        session.setCourseData(getGson().toJson(courseData));
                        // The intro video URL is tracked across starts. When it differs from the
                        // stored one, "play_first" is set to false and the new URL is stored. The
                        // very first URL is stored without touching "play_first".
                        if(session.getStringValues("first_intro_video") != null && !session.getStringValues("first_intro_video").isEmpty()) {
                            if(!session.getStringValues("first_intro_video").equals(courseData.course.course_intro.intro_video)) {
                                session.putBooleanValues("play_first", false);
                                session.putStringValues("first_intro_video", courseData.course.course_intro.intro_video);
                            }
                        }else {
                            session.putStringValues("first_intro_video", courseData.course.course_intro.intro_video);
                        }

                        if(courseData.course.course_intro.author_profile_pic != null && !courseData.course.course_intro.author_profile_pic.isEmpty()){
                            String [] urlSplit = courseData.course.course_intro.author_profile_pic.split("/");
                            // The author picture is saved under its last path segment in the root
                            // folder, the same name the file-exists checks look for.
                            Utils.downloadImageOnlyGlide(getApplicationContext(), courseData.course.course_intro.author_profile_pic, FileUtils.getRootFolderPath(this), urlSplit[urlSplit.length - 1]);
                        }

                        // Assets are split between two lists. The local list, downloaded before
                        // leaving this screen, takes the first-run splash images, the auth
                        // buttons, the auth background or splash image, the notification images
                        // and the author picture. The shared Utils list takes the slider, the
                        // intro video when it is an image, the watermark, cover, profile icon,
                        // invite, banner and quiz images.
                        if (InternetUtils.isConnected(SplashScreen.this)) {
                            if (!session.getBooleanValues("appear_first")) {
                                if (courseData.splash_slider.splash_slider_type.equals("image")) {
                                    for (int i = 0; i < courseData.splash_slider.splash_images.length; i++) {
                                        checkItAlreadyAdded(courseData.splash_slider.splash_images[i]);
                                    }
                                }
                            }
                            checkItAlreadyAdded(courseData.course.theme.screens.auth.facebook_button);
                            checkItAlreadyAdded(courseData.course.theme.screens.auth.google_button);

                            if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()) {
                                checkItAlreadyAdded(courseData.course.course_intro.app_auth_background);
                            }else if (courseData.course.course_intro.splash_screen != null) {
                                if (!courseData.course.course_intro.splash_screen.isEmpty())
                                    checkItAlreadyAdded(courseData.course.course_intro.splash_screen);
                            }
                            /*----- Push Notification Image if Exists ------*/
                            if(courseData.general_settings.app_push_notification_image != null){
                                checkItAlreadyAdded(courseData.general_settings.app_push_notification_image);
                            }
                            if(courseData.general_settings.notification_icon != null){
                                checkItAlreadyAdded(courseData.general_settings.notification_icon);
                            }
                            if (courseData.course.course_intro.author_profile_pic != null) {
                                checkItAlreadyAdded(courseData.course.course_intro.author_profile_pic);
                            }
                            for (int i = 0; i < courseData.course.course_intro.intro_sliders.slider.length; i++) {
                                checkItAlreadyAddedToService(courseData.course.course_intro.intro_sliders.slider[i]);
                            }
                            if(courseData.course.course_intro.intro_video != null && FileUtils.isFileImage(courseData.course.course_intro.intro_video)){
                                checkItAlreadyAddedToService(courseData.course.course_intro.intro_video);
                            }
                            if(courseData.general_settings.video_water_mark_logo_url != null && !courseData.general_settings.video_water_mark_logo_url.isEmpty()){
                                checkItAlreadyAddedToService(courseData.general_settings.video_water_mark_logo_url);
                            }
                            checkItAlreadyAddedToService(courseData.course.course_intro.cover);
                            checkItAlreadyAddedToService(courseData.course.theme.screens.my_profile.profile_default_icon);
                            if(courseData.general_settings.app_invite_image != null){
                                checkItAlreadyAddedToService(courseData.general_settings.app_invite_image);
                            }
                            if(courseData.general_settings.contact_permission_banner != null){
                                checkItAlreadyAddedToService(courseData.general_settings.contact_permission_banner);
                            }
                            if (courseData.quiz_result_images.excellent_url != null) {
                                checkItAlreadyAddedToService(courseData.quiz_result_images.excellent_url);
                            }
                            if (courseData.quiz_result_images.good_url != null) {
                                checkItAlreadyAddedToService(courseData.quiz_result_images.good_url);
                            }
                            if (courseData.quiz_result_images.average_url != null) {
                                checkItAlreadyAddedToService(courseData.quiz_result_images.average_url);
                            }
                            if (courseData.quiz_result_images.poor_url != null) {
                                checkItAlreadyAddedToService(courseData.quiz_result_images.poor_url);
                            }
                            // Example with 3 local and 4 service URLs, a total of 7 above 5. If
                            // all 3 local files exist, a logged-in user gets both lists merged and
                            // downloaded here, or routed on when everything is present. A
                            // logged-out user gets any missing files handed to DownloadService and
                            // is routed on at once. If local files are missing, the local download
                            // and the service start together. A total of 5 or less, such as 2 and
                            // 3, is merged and downloaded here.
                            if(arrDownloadUrls.size() == 0 && Utils.arrAllVideosDownloadUrls.size() == 0){
                                callInitScreen();
                            }else if(arrDownloadUrls.size() + Utils.arrAllVideosDownloadUrls.size() > 5){
                                if(getDownlaodedImageCoutnInAsyntask(arrDownloadUrls) == arrDownloadUrls.size()){
                                    if(session.getIsUserLogin()){
                                        arrDownloadUrls.addAll(Utils.arrAllVideosDownloadUrls);
                                        Utils.arrAllVideosDownloadUrls.clear();
                                        if(getDownlaodedImageCoutnInAsyntask(arrDownloadUrls) < arrDownloadUrls.size()){
                                            new DownLoadFileFromUrls(SplashScreen.this).execute();
                                        }else {
                                            callInitScreen();
                                        }
                                    }else {
                                        /*---------- All videos image download from here ----------------*/
                                        Utils.arrAllVideosDownloadUrls.addAll(arrDownloadUrls);
                                        if(getDownlaodedImageCoutnInAsyntask(Utils.arrAllVideosDownloadUrls) < Utils.arrAllVideosDownloadUrls.size()) {
                                            Intent intent = new Intent(SplashScreen.this, DownloadService.class);
                                            intent.putExtra("isSplash", true);
                                            intent.putExtra("isAllVideosDownload", true);
                                            intent.putExtra("url","");
                                            startService(intent);
                                        }
                                        callInitScreen();
                                    }
                                }else {
                                    if(getDownlaodedImageCoutnInAsyntask(arrDownloadUrls) < arrDownloadUrls.size()){
                                        new DownLoadFileFromUrls(SplashScreen.this).execute();
                                        Intent intent = new Intent(SplashScreen.this, DownloadService.class);
                                        intent.putExtra("isSplash", true);
                                        intent.putExtra("isAllVideosDownload", true);
                                        intent.putExtra("url","");
                                        startService(intent);
                                    }
                                }
                            }else {
                                arrDownloadUrls.addAll(Utils.arrAllVideosDownloadUrls);
                                Utils.arrAllVideosDownloadUrls.clear();
                                new DownLoadFileFromUrls(SplashScreen.this).execute();
                            }
                        } else {
                            // Offline, including when cached details are replayed, the screen
                            // routes on without queuing or downloading anything.
                            callInitScreen();
                        }
                    } else {
                        if (parObject.has("message") && !TextUtils.isEmpty(parObject.getString("message"))) {
                            dataListDialogView.setSingleBtnAlert(NOTVALID, this, this, parObject.getString("message"), getString(R.string.ok));
                        }
                    }
                    break;
                case LOCALIZATION:
                    if (parObject.getBoolean("valid")) {
                        // The whole reply is cached for offline starts, while the inner
                        // "localization" object is stored separately. Its "localization_loading"
                        // text is kept so the next start's localization step can show it before
                        // any reply arrives.
                        session.setOfflineLocalizationData(responseStr);
                        JSONObject localization = parObject.getJSONObject("localization");
                        localizationData = getGson().fromJson(localization.toString(), LocalizationData.class);
                        session.setLocalizationData(localization.toString());
                        session.putStringValues("localization_loading", localizationData.localization_loading);
                        // A valid localization reply is the only way the chain moves on to the
                        // version check.
                        callcheckAppVersion();
                    } else {
                        if (parObject.has("message") && !TextUtils.isEmpty(parObject.getString("message"))) {
                            dataListDialogView.setSingleBtnAlert(NOTVALID, this, this, parObject.getString("message"), getString(R.string.ok));
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(responseStr + e.getMessage());
            onErrorResponse(callingFrom, 200, getString(R.string.unable_to_call_api));
        }
    }

    private void callInItActivity() {
        // A logged-in user with force_logout equal to 1 is logged out and sent to InitActivity on
        // a cleared task. Otherwise the slider opens when it has not been seen and
        // skip_app_sliders is "0", and intentToRedirect opens in every other case. A logged-out
        // user with a marked deep link and a connection waits for the short code reply; without
        // either, InitActivity opens.
        if (session.getIsUserLogin()) {
            if(courseData.force_logout == 1){
                stopAniamtion();
                startActivity(new Intent(SplashScreen.this, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                Utils.userLogout(SplashScreen.this);
                finish();
            }else {
                stopAniamtion();
                if (!session.getBooleanValues("appear_first") && courseData.general_settings.skip_app_sliders.equals("0")) {
                    startActivity(new Intent(SplashScreen.this, ImageSliderActivity.class));
                } else {
                    startActivity(intentToRedirect);
                }
                finish();
            }
        } else {
            stopAniamtion();
            if (isCallShortCodeAPI && InternetUtils.isConnected(SplashScreen.this)) {
                callShortCodeAPI();
            } else {
                startActivity(new Intent(SplashScreen.this, InitActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        }
    }

    private void callShortCodeAPI() {
        // The reply is tagged SHORT_CODE; a valid one opens InitActivity with the link's URLData.
        String url = "https://api.coursehub.example/v2.0/app/appuser/fetch_share_url_data" + UserData.extraParamsForGet(this) + "&short_code=" + short_code;
        WebService.getInstance(this).doRequestwithGET(this, SHORT_CODE, url, Utils.getHeaderCourseAuthToken(), this, false);
    }

    /**
     * Picks the request language in this order. First comes the device language, when it changed
     * since the last start and the course lists it (compared without case). Then comes the stored
     * locale, then the device language if listed, then "en". For example, last start "en", device
     * now "fr", and "fr" listed gives "fr"; if "fr" is not listed, the stored locale stays. The
     * device language is then saved for the next comparison.
     */
    private void callLocalizationData() {
        if (InternetUtils.isConnected(SplashScreen.this)) {
            // The loading text saved from the previous localization reply is shown when present;
            // otherwise the string resource is shown.
            if(session.getStringValues("localization_loading") != null && !session.getStringValues("localization_loading").isEmpty()) {
                txtloading.setText(session.getStringValues("localization_loading"));
                txtloading.animateText(session.getStringValues("localization_loading"));
            }else {
                txtloading.setText(getResources().getString(R.string.localization_data));
                txtloading.animateText(getResources().getString(R.string.localization_data));
            }
            try {
                String url, locale, device_locale;
                locale = session.getStringValues("locale");
                device_locale = session.getStringValues("device_locale");
                String device_new_locale = Locale.getDefault().getLanguage();
                boolean supported = false;
                // courseData is null until app details have been cached once. supported then stays
                // false, so the request uses the stored locale or "en".
                if(courseData != null) {
                    for (int i = 0; i < courseData.languages.size(); i++) {
                        supported = device_new_locale.equalsIgnoreCase(courseData.languages.get(i).locale);
                        if (supported) {
                            break;
                        }
                    }
                }
                if(device_locale != null && !device_locale.isEmpty() && supported && !device_new_locale.equals(device_locale)){
                    session.putStringValues("locale", device_new_locale);
                    url = "https://api.coursehub.example/v2.0/app/appuser/app_localization?language_code=" + device_new_locale ;
                }else {
                    if (locale != null && !locale.isEmpty()) {
                        session.putStringValues("locale", locale);
                        url = "https://api.coursehub.example/v2.0/app/appuser/app_localization?language_code=" + locale;
                    } else {
                        if (supported) {
                            session.putStringValues("locale", device_new_locale);
                            url = "https://api.coursehub.example/v2.0/app/appuser/app_localization?language_code=" + device_new_locale ;
                        } else {
                            session.putStringValues("locale", "en");
                            url = "https://api.coursehub.example/v2.0/app/appuser/app_localization?language_code=" + "en";
                        }
                    }
                }
                session.putStringValues("device_locale", device_new_locale);
                WebService.getInstance(SplashScreen.this).doRequestwithGET(this, LOCALIZATION, url + UserData.extraParamsForGetLocalization(this), Utils.getHeaderCourseAuthToken(), this, false);
            } catch (Exception e) {
                byjiLog.Error(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Offline, the cached localization reply is replayed through parseResponse, which
            // continues the chain from cache; with no cache, the retry view is shown.
            if (!session.getOfflineLocalizationData().isEmpty()) {
                parseResponse(LOCALIZATION, session.getOfflineLocalizationData(), true);
            } else {
                ll_retry.setVisibility(View.VISIBLE);
                llv_logoViews.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads every entry of arrDownloadUrls whose file is missing in the root folder.
     * doInBackground returns "error" when the device is offline at the end and "" otherwise. On
     * "error", onPostExecute starts a fresh task if the connection is back, and that task skips
     * files that already exist; if still offline, the retry view is shown. On "", the screen
     * routes on through callInitScreen.
     */
    private class DownLoadFileFromUrls extends AsyncTask<String, String, String> {
        final Context context;
        final String root;

        DownLoadFileFromUrls(Context con) {
            context = con;
            root = FileUtils.getRootFolderPath(context);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-empty result means the device was offline when the pass ended.
            if (!TextUtils.isEmpty(result)) {
                if(localizationData.downlaoding_loading != null && !localizationData.downlaoding_loading.isEmpty()){
                    txtloading.setText(localizationData.downlaoding_loading);
                }else {
                    txtloading.setText(getResources().getString(R.string.downloading_data));
                }
                if (InternetUtils.isConnected(SplashScreen.this)) {
                    new DownLoadFileFromUrls(SplashScreen.this).execute();
                } else {
                    ll_retry.setVisibility(View.VISIBLE);
                    llv_logoViews.setVisibility(View.GONE);
                    txtloading.setText("");
                    txtloading.animateText("");
                }
            } else {
                Log.e("Asyntask", "finished");
                // Ends the "Downloading-Duration" timer started in onPreExecute and logs a success
                // event before routing on.
                mixpanel.track("Downloading-Duration", null);
                mixpanel.track(SplashScreen.this, "Dowloading-Success", false);
                callInitScreen();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {

            int count;
            try {
                if (arrDownloadUrls.size() != 0) {
                    // Each URL sits in its own try block, so one failing URL is logged and the
                    // loop moves on to the next.
                    for (int i = 0; i < arrDownloadUrls.size(); i++) {
                        try {
                            String[] url_split = arrDownloadUrls.get(i).split("/");
                            String imageName = url_split[url_split.length - 1];
                            String checkImage = FileUtils.isFileExist(imageName, root);
                            if (TextUtils.isEmpty(checkImage)) {
                                URL url = new URL(arrDownloadUrls.get(i));
                                URLConnection conection = url.openConnection();
                                conection.connect();
                                conection.getContentLength();

                                // download the file into a temp file, then rename it
                                InputStream input = new BufferedInputStream(conection.getInputStream(), 8192);
                                // Data is written to a "temp"-prefixed file first, so an
                                // interrupted download never sits under the final name that the
                                // file-exists checks look for.
                                File tempLocal = new File(root, "temp" + url_split[url_split.length - 1]);
                                OutputStream output = null;
                                try {
                                    output = new FileOutputStream(tempLocal.getAbsolutePath());

                                    // A 1 KB buffer is copied at a time from the 8 KB buffered
                                    // stream until read returns -1.
                                    byte data[] = new byte[1024];

                                    while ((count = input.read(data)) != -1) {
                                        output.write(data, 0, count);
                                    }

                                    output.flush();
                                } finally {
                                    // The nested finally blocks close the input stream even if
                                    // closing the output throws.
                                    try {
                                        if (output != null) {
                                            output.close();
                                        }
                                    } finally {
                                        input.close();
                                    }
                                }
                                // Any existing file under the final name is deleted before the
                                // temp file is renamed onto it.
                                File localFile = new File(root, url_split[url_split.length - 1]);
                                localFile.delete();
                                tempLocal.renameTo(localFile);

                            } else {
                                byjiLog.Info(TAG, arrDownloadUrls.get(i) + " image already downloaded");
                                Log.e(TAG, arrDownloadUrls.get(i) + " image already downloaded");
                            }
                            // Progress is published for skipped files as well, so the counter
                            // advances once per list entry.
                            publishProgress("" + i);
                        } catch (Exception e) {
                            byjiLog.Error(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                byjiLog.Error(TAG, e.getMessage());
                e.printStackTrace();
            }

            // The connection state at the end of the pass decides the result, whatever happened to
            // the individual files.
            if (!InternetUtils.isConnected(SplashScreen.this)) {
                return "error";
            }

            return "";
        }

        @Override
        protected void onPreExecute() {
            // Starts the timer that onPostExecute ends with the "Downloading-Duration" event.
            mixpanel.timeEvent("Downloading-Duration");
            super.onPreExecute();
            if(localizationData.downlaoding_loading != null && !localizationData.downlaoding_loading.isEmpty()){
                txtloading.setText(localizationData.downlaoding_loading);
            }else {
                txtloading.setText(getResources().getString(R.string.downloading_data));
            }
        }

        /**
         * Shows the download progress in the loading text
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The published value is a 0-based list index, so the text shows index plus one out of
            // the list size. For example, index 2 of 7 URLs shows "3/7".
            int downloadValue = Integer.parseInt(progress[0]);
            Log.v("onProgressUpdate", "" + downloadValue);

            if(localizationData.downlaoding_loading != null && !localizationData.downlaoding_loading.isEmpty()) {
                txtloading.setText(localizationData.downlaoding_loading + " " + (downloadValue + 1) + "/" + arrDownloadUrls.size());
            }else {
                txtloading.setText(getResources().getString(R.string.downloading_data) + " " + (downloadValue + 1) + "/" + arrDownloadUrls.size());
            }
        }
    }

    /**
     * Counts the URLs whose last path segment exists as a file in the root folder. Callers compare
     * this count with the list size to test whether every file is already on disk.
     */
    private int getDownlaodedImageCoutnInAsyntask(ArrayList<String> arrUrls) {
        String root = FileUtils.getRootFolderPath(this);
        int gerImageCount = 0;
        for(int i=0;i<arrUrls.size();i++){
            String[] url_split = arrUrls.get(i).split("/");
            String imageName = url_split[url_split.length - 1];
            String checkImage = FileUtils.isFileExist(imageName, root);
            if (!TextUtils.isEmpty(checkImage)) {
                gerImageCount = gerImageCount + 1;
            }
        }
        return gerImageCount;
    }

    /**
     * Spaces are turned into %20 before the duplicate check, so "a b.png" and "a%20b.png" become
     * one entry. Empty paths are ignored.
     */
    private void checkItAlreadyAdded(String path) {
        if (!path.isEmpty()) {
            if(path.contains(" ")) {
                path = path.replace(" ", "%20");
            }
            if (arrDownloadUrls.size() == 0 || !arrDownloadUrls.contains(path)) {
                arrDownloadUrls.add(path);
            }
        }
    }

    /**
     * Works like checkItAlreadyAdded, but on the static Utils.arrAllVideosDownloadUrls list. That
     * list is shared outside this activity and is cleared here only when it is merged into the
     * local list.
     */
    private void checkItAlreadyAddedToService(String path) {
        if (!path.isEmpty()) {
            if(path.contains(" ")) {
                path = path.replace(" ", "%20");
            }
            if (Utils.arrAllVideosDownloadUrls.size() == 0 || !Utils.arrAllVideosDownloadUrls.contains(path)) {
                Utils.arrAllVideosDownloadUrls.add(path);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getAction();
        intent.getDataString();
        Uri uri = intent.getData();
        Log.v("intent","intent: " + intent);
        // setIntent makes later getIntent calls, in ApplinkandDeeplink and getApLinkData, see this
        // intent rather than the one that first started the activity.
        setIntent(intent);
        // For a logged-out user, first_name, last_name and email_address query values are saved in
        // session. "referred_by" is saved as referral data; when it is absent, a deferred app link
        // is looked up instead.
        if (!session.getIsUserLogin()) {
            if(uri != null && uri.getQueryParameter("first_name") != null)
                session.setFirstName(uri.getQueryParameter("first_name"));
            if(uri != null && uri.getQueryParameter("last_name") != null)
                session.setLastName(uri.getQueryParameter("last_name"));
            if(uri != null && uri.getQueryParameter("email_address") != null)
                session.setEmail(uri.getQueryParameter("email_address"));
            if (uri != null && uri.getQueryParameter("referred_by") != null) {
                Log.v("deep","deep: "+uri.getQueryParameterNames());
                Log.v("deep","deep: "+uri);
                session.setReferralData(uri.getQueryParameter("referred_by"));
            }
            else
                getApLinkData();
        }
        // Deep link parsing runs for every intent, whatever the login state, and can change
        // intentToRedirect or mark the short code call.
        ApplinkandDeeplink();
    }

    /**
     * Initializes the Facebook SDK, then checks the intent for an app link target, which is only
     * logged when present. Without one, deferred app link data is fetched asynchronously, and a
     * non-empty promotion code from it is saved as referral data when the callback runs.
     */
    private void getApLinkData(){
        FacebookSdk.sdkInitialize(this);
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
        } else {
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if(appLinkData!=null) {
                                String promotionCode = appLinkData.getPromotionCode();
                                if(!TextUtils.isEmpty(promotionCode)) {
                                    session.setReferralData(promotionCode);
                                    Log.i("REFERAL_DATA", promotionCode);
                                }
                            }
                        }
                    });
        }
    }

    private void callInitScreen() {
        // The slider opens straight from here only when all of these hold: it has not been seen,
        // app_slider_location is "1", there are splash images or splash text, and skip_app_sliders
        // is "0". For any other location, callInItActivity decides, and it may still show the
        // slider to a logged-in user.
        if (!session.getBooleanValues("appear_first")) {
            if(courseData.general_settings.app_slider_location.equals("1")) {
                if (((courseData.splash_slider.splash_images != null && courseData.splash_slider.splash_images.length != 0)
                        || (courseData.splash_slider.splash_text != null && courseData.splash_slider.splash_text.length != 0))
                        && courseData.general_settings.skip_app_sliders.equals("0")) {
                    stopAniamtion();
                    startActivity(new Intent(SplashScreen.this, ImageSliderActivity.class));
                    finish();
                } else {
                    callInItActivity();
                }
            }else {
                callInItActivity();
            }
        } else {
            callInItActivity();
        }
    }

    private void stopAniamtion() {
        // Hides the logo views and removes the pending animation tick. It runs before each screen
        // change so the runnable stops after the splash leaves.
        findViewById(R.id.llv_logoViews).setVisibility(View.GONE);
        handler.removeCallbacks(runnable);
    }

    /**
     * Logs the package name, then for each signing signature a Base64 text of its "SHA" digest;
     * Java resolves the name "SHA" to SHA-1. Flag 0 is Base64.DEFAULT, which ends the text with a
     * newline. Each failure type is caught and logged.
     */
    public static void printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        }

        catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Registers the connectivity receiver for CONNECTIVITY_ACTION. Both branches register the same
     * filter, so the result is the same on every SDK level.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= 23) {
            registerReceiver(fCheckConnectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        else
            registerReceiver(fCheckConnectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
