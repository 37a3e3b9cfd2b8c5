/*
 * Shows a full-screen prompt asking the user to turn on push notifications, themed from course and
 * localization JSON kept in the `Session`. "Turn on" first checks whether notifications are
 * enabled at the system level. If they are, it broadcasts the status, sets session flags and posts
 * the device token to the server; otherwise it shows an alert whose positive button opens this
 * app's system settings page. "Not now" and a valid server response both move on to the course
 * intro or the main screen, unless the screen was opened from settings. Either way the activity
 * finishes and records the outcome in `setPushNotificationScreen`.
 */
package com.talranor.demo.notifypermission;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.courseintro.CourseIntroActivity;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.NotificationsUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmButton;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPermission extends AppCompatParent implements View.OnClickListener, RequestListener {

    /**
     * Identifies the settings request to `WebService` and labels log entries about it.
     */
    private final String TAG_PUSH_NOTIFICATION_SETTINGS = "push_notification_settings";
    /**
     * Dialog id passed to `setSingleBtnAlert` and matched again in `alertPositiveBtn` to tell this
     * alert apart from others.
     */
    private final int GO_TO_SETTINGS = 6484;
    private Button btnTurnOn;
    private GmButton lblNotNow;
    private ImageView imgAvatar, iv_notify_background;
    private TextView tv_content, tv_permissions;
    private RelativeLayout llv_root;
    private DataListDialogView dataListDialogView;
    private CourseData courseData;
    private Session session;
    private LocalizationData localizationData;
    private String timeZone;

    /**
     * Views and the session are set up before `init`, which reads both.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        iv_notify_background = (ImageView) findViewById(R.id.iv_notify_background);
        btnTurnOn = (Button) findViewById(R.id.btnTurnOn);
        lblNotNow = (GmButton) findViewById(R.id.lblNotNow);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_permissions = (TextView) findViewById(R.id.tv_permissions);
        llv_root = (RelativeLayout) findViewById(R.id.llv_root);
        dataListDialogView = new DataListDialogView(this);
        session = new Session(getApplicationContext());
        init();
    }

    /**
     * Sets "appear_first" on every creation. Both the localization and the course JSON must parse
     * to non-null objects, since their fields are read without checks.
     */
    private void init() {
        //to track it's first time appear page
        session.putBooleanValues("appear_first", true);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        //Set View
        if (courseData.general_settings.app_push_notification_image != null
                && !courseData.general_settings.app_push_notification_image.isEmpty()) {
            Utils.applyImageBackground(courseData.general_settings.app_push_notification_image, NotificationPermission.this, iv_notify_background, 0, 0);
        } else {
            iv_notify_background.setImageResource(R.drawable.notify_bg);
        }
        btnTurnOn.setBackgroundResource(R.drawable.rounded_button);
        // The cast relies on `rounded_button`, set just before, inflating to a `GradientDrawable`,
        // so that its fill colour can be themed.
        GradientDrawable bg = (GradientDrawable) btnTurnOn.getBackground();
        bg.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        btnTurnOn.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
        if (courseData.course.course_intro.author_profile_pic != null && !courseData.course.course_intro.author_profile_pic.isEmpty()) {
            Utils.applyBackground(courseData.course.course_intro.author_profile_pic, NotificationPermission.this, imgAvatar, 0, 0);
        } else {
            Utils.applyBackground(courseData.course.theme.screens.my_profile.profile_default_icon, NotificationPermission.this, imgAvatar, 0, 0);
        }
        //Set String
        if (localizationData.turn_on != null && !localizationData.turn_on.isEmpty()) {
            btnTurnOn.setText(localizationData.turn_on);
        }
        if (localizationData.not_now_caps != null && !localizationData.not_now_caps.isEmpty()) {
            lblNotNow.setText(localizationData.not_now_caps);
        }
        if (localizationData.push_notification_hint != null && !localizationData.push_notification_hint.isEmpty()) {
            // Each "*" in the hint becomes the author's name in bold on its own line, so "Tips
            // from * daily" renders as "Tips from", a bold author line, then "daily". The
            // localization object's hint field is overwritten in memory.
            localizationData.push_notification_hint = localizationData.push_notification_hint.replace("*", "<br/><b>" + courseData.course.course_intro.author + "</b><br/>");
            tv_content.setText(Html.fromHtml(localizationData.push_notification_hint));
        }
        if (localizationData.allow_push_notification != null && !localizationData.allow_push_notification.isEmpty()) {
            tv_permissions.setText(localizationData.allow_push_notification);
        }

        //SetListener
        btnTurnOn.setOnClickListener(this);
        lblNotNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTurnOn:
                // This only checks system-level notification enablement; the server request is
                // sent only when it is true.
                if (NotificationsUtils.isNotificationEnabled(NotificationPermission.this)) {
                    updateStatusInSettings();//Send notification status to settings screen
                    // Both flags are set before any network call, so they stay set even if the
                    // request fails.
                    session.setPhoneSettings(true);
                    session.setisClickedNotNow(true);
                    if (InternetUtils.isConnected(this)) {
                        callWebService();
                    } else {
                        // When offline, a snackbar offers a retry. The retry sends the request
                        // only if a connection exists at that moment; otherwise it does nothing.
                        snackBarUtil.internetSnackBar(llv_root, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(NotificationPermission.this)) {
                                    callWebService();
                                }
                            }
                        });
                    }
                } else {
                    //call dialog to enable notification in phone settings
                    session.setPhoneSettings(false);
                    // The alert's positive button arrives in `alertPositiveBtn` with
                    // `GO_TO_SETTINGS` as its id.
                    dataListDialogView.setSingleBtnAlert(GO_TO_SETTINGS, NotificationPermission.this, NotificationPermission.this, localizationData.phone_settings_alerts, localizationData.ok);
                }
                break;

            case R.id.lblNotNow:
                // Closes any snackbar, such as the offline retry, before leaving the screen.
                snackBarUtil.forceCloseSnackBar();
                snackBarUtil.nullforceCloseSnackBar();
                //navigate to next page
                if (!isSettings()) {
                    if (courseData.general_settings.skip_intro.equals("0")) {
                        startActivity(new Intent(this, CourseIntroActivity.class).putExtra("redirectTo", "CourseIntroActivity"));
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                }
                session.setPushNotificationScreen(false);
                session.setisClickedNotNow(true);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Broadcasts an intent with a custom action and the default category so that a receiver for
     * that action can pick up the new notification status.
     */
    private void updateStatusInSettings() {
        Intent intent = new Intent();
        intent.setAction("com.example.demoappSETTINGS_NOTIFICATION_STATUS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @SuppressLint("HardwareIds")
    private void callWebService() {
        // Request body: {"device": {"device_gcm_token": token, "source": "android", "device_key":
        // key}}, sent as a POST with the user headers. The result comes back through
        // `onSuccessResponse` under `TAG_PUSH_NOTIFICATION_SETTINGS`.
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonDevice = new JSONObject();
        try {
            jsonDevice.put("device_gcm_token", session.getGcmToken());
            jsonDevice.put("source", "android");
            jsonDevice.put("device_key", UserData.getDeviceKey(this));

            jsonRequest.put("device", jsonDevice);

            WebService.getInstance(NotificationPermission.this)
                    .doRequestwithPOST(
                            NotificationPermission.this, TAG_PUSH_NOTIFICATION_SETTINGS,
                            "https://api.coachapp.example/v2.0/app/appuser/push_notification_settings",
                            jsonRequest, Utils.getHeaderUser(NotificationPermission.this),
                            NotificationPermission.this, true);

        } catch (Exception ex) {
            // Any failure while building or sending the request is only logged; the screen stays
            // open.
            byjiLog.Error(TAG_PUSH_NOTIFICATION_SETTINGS, ex.getMessage());
        }
    }

    /**
     * Only `GO_TO_SETTINGS` is handled here. The app-details settings page for this package opens
     * in a new task that keeps no history and is excluded from recents, and then this screen
     * finishes.
     */
    @Override
    public void alertPositiveBtn(int id, int diaID, String message) {
        super.alertPositiveBtn(id, diaID, message);
        if (id == GO_TO_SETTINGS) {
            final Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//Open New Task
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);

            session.setPushNotificationScreen(false);
            finish();
        }
    }

    /**
     * A "valid" of true navigates onward (unless opened from settings) and records true. A false
     * value records false, copies any `force_logout` into `UserData` before the access-denied
     * check, and reads "message", which must exist. A response without "valid" changes nothing and
     * the screen stays.
     */
    @Override
    public void onSuccessResponse(String serviceType, int responseCode, String response) {
        super.onSuccessResponse(serviceType, responseCode, response);
        try {
            JSONObject jsonValue = new JSONObject(response);
            if (jsonValue.has("valid")) {
                if (jsonValue.getBoolean("valid")) {
                    //navigate to next screen
                    if (!isSettings()) {
                        if (courseData.general_settings.skip_intro.equals("0")) {
                            startActivity(new Intent(this, CourseIntroActivity.class).putExtra("redirectTo", "CourseIntroActivity"));
                        } else {
                            startActivity(new Intent(this, MainActivity.class));
                        }
                    }
                    session.setPushNotificationScreen(true);
                    finish();
                } else {
                    session.setPushNotificationScreen(false);
                    if (jsonValue.has("force_logout")) {
                        UserData.Force_Logout = jsonValue.getInt("force_logout");
                    }
                    Utils.checkIfAccessDenied(this, jsonValue.getString("message"), false, UserData.Force_Logout);
                }
            }
        } catch (JSONException ex) {
            byjiLog.Error(TAG_PUSH_NOTIFICATION_SETTINGS, ex.getMessage());
            // Stores the raw response together with the parse error, then reports failure through
            // `onErrorResponse` with code 200.
            session.setResponse(response + ex.getMessage());
            onErrorResponse(serviceType, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * True only when the launch extras exist, contain "is_settings" and that boolean is true.
     * Missing extras or a missing key give false.
     */
    private Boolean isSettings() {
        return getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_settings") &&
                getIntent().getExtras().getBoolean("is_settings");
    }
}
