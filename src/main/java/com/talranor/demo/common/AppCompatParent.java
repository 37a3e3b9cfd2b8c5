/*
 * Base activity that builds the per-screen helpers (session, snackbar, analytics, logger, list
 * dialog) in onCreate and registers itself as the application's current activity while resumed,
 * clearing that on pause and destroy. On each resume it may push the device time zone to the
 * server, and it compares the system notification setting with the stored one, posting the
 * device's push settings when they differ. That request's result comes back through the
 * RequestListener callbacks under this class's TAG. Request errors lead to a maintenance call, a
 * one-button alert with the server error, or a localized offline message. The remaining dialog and
 * connection callbacks are empty, so subclasses override only what they need.
 */
package com.talranor.demo.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.talranor.demo.R;
import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.buisness.MaintainceCall;
import com.talranor.demo.buisness.TimeZoneUpdate;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.DataSelectionCallback;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Mixpanel;
import com.talranor.demo.utils.NotificationsUtils;
import com.talranor.demo.utils.SnackBarUtil;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.webservice.api.WebserviceConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * This class is used for other activities to extend. It implements the basic functionality
 * of an activity.
 */
public class AppCompatParent extends AppCompatActivity implements DataSelectionCallback, WebserviceConstants, RequestListener {
    /**
     * Shared analytics instance, initialised for this activity in onCreate and flushed in
     * onDestroy.
     */
    protected Mixpanel mixpanel;
    protected ByjiLog byjiLog;
    /**
     * Weak reference to the application, set in onCreate; onResume and clearReferences dereference
     * it with get().
     */
    private WeakReference<ByjiApp> app;
    /**
     * Notification state last read in onResume; onSuccessResponse reads it to set the
     * push-notification screen flag to the value that was sent.
     */
    private boolean isNotificationEnable = false;
    public Session session;
    protected SnackBarUtil snackBarUtil;
    protected DataListDialogView dataListDialogView;
    private int TAG_FINISH_ALT = 1140;
    /**
     * Passed as the tag of the push-settings request, so onSuccessResponse can tell that response
     * apart from others delivered to this listener.
     */
    private static final String TAG = "AppCompatParent";

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // Session is created first because onResume and both response callbacks read from it.
        session = new Session(this);
        snackBarUtil=new SnackBarUtil(this);
        mixpanel = Mixpanel.getInstance();
        mixpanel.init(this);
        byjiLog = new ByjiLog(this);
        // The application object is cast to ByjiApp, so the manifest must declare that application
        // class or this throws ClassCastException.
        app = new WeakReference<>((ByjiApp) getApplication());

        // onDestroy closes this dialog view, and the error callback uses it to show alerts.
        dataListDialogView = new DataListDialogView(this);
    }

    @Override
    protected void onDestroy() {
        // Flush queued analytics events before the activity goes away.
        if (mixpanel != null)
            mixpanel.flush();
        super.onDestroy();
        clearReferences();
        dataListDialogView.forceCloseAlert();
    }

    /**
     * Clears the application's current activity only when it still points at this instance; if
     * another activity has already resumed and registered itself, its registration is kept. Called
     * from onPause and onDestroy.
     */
    private void clearReferences() {
        if (app != null) {
            Activity currActivity = app.get().getCurrentActivity();
            if (this.equals(currActivity))
                app.get().setCurrentActivity(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as current; clearReferences undoes it on pause.
        if (app != null)
            app.get().setCurrentActivity(this);
        // While the appear_first flag is false, the stored phone setting is seeded from the
        // current system state and the push screen and Wi-Fi video flags are turned off.
        if (!session.getBooleanValues("appear_first")) {
            session.setPhoneSettings(NotificationsUtils.isNotificationEnabled(this));
            session.setPushNotificationScreen(false);
            session.setVideosWifi(false);
        }

        String access = session.getStringValues("App_Authorization_AccessToken");
        // A time-zone update is sent only for a session with a non-empty access token, when the
        // stored zone ID differs from the device's ID and the device is online; for example,
        // stored Asia/Kolkata against device Europe/London triggers it.
        if (access != null && !access.isEmpty()) {
            if (!session.getStringValues("time_zone").equals(TimeZone.getDefault().getID()) && InternetUtils.isConnected(this)) {
                TimeZoneUpdate timeZoneUpdate = new TimeZoneUpdate();
                timeZoneUpdate.setTimeZome(this, TimeZone.getDefault().getID());
            }
        }
        // Kept in the field so the success callback knows which state the request carried.
        isNotificationEnable = NotificationsUtils.isNotificationEnabled(this);
        // Sync the push notification preference with the server when the system setting changed
        if (session.getPhoneSettings()!= isNotificationEnable) {
            // Stored before the request is sent, so a failed request is not retried on the next
            // resume unless the system setting changes again.
            session.setPhoneSettings(isNotificationEnable);
            JSONObject deviceObject = new JSONObject();
            JSONObject mainObject = new JSONObject();
            try {
                // An empty token is sent when notifications are off and the stored GCM token when
                // on; active is "1" in both cases.
                deviceObject.put("device_gcm_token", isNotificationEnable ? session.getGcmToken() : "");
                deviceObject.put("source", "android");
                deviceObject.put("active", "1");
                // The device's Android ID is sent as device_key.
                String device_id = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                deviceObject.put("device_key", device_id);
                // Payload shape: {"device": {device_gcm_token, source, active, device_key}}.
                mainObject.put("device", deviceObject);
                // This activity is the listener and TAG the tag, so the result arrives in
                // onSuccessResponse or onErrorResponse below.
                WebService.getInstance(this).doRequestwithPOST(this, TAG, "https://api.learnapp.example/v2.0/app/appuser/push_notification_settings", mainObject, Utils.getHeaderUser(this), this, false);

            } catch (Exception e) {
                // Failures while building or sending are only printed; the stored phone setting
                // was already updated above.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearReferences();
    }

    /**
     * Method for Global date format
     */
    public Gson getGson() {
        // A new Gson is built on each call; dates use one- or two-digit month and day, a two-digit
        // year, 12-hour time and an AM/PM marker.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        return gson;
    }

    /**
     * Empty default; subclasses override it to react to list selections.
     */
    @Override
    public void dataSelection(int dialogId, int postion) {

    }

    @Override
    public void onSuccessResponse(String tag,int id, String response) {
       // Only the push-settings response is handled; the push-notification screen flag is set to
       // the notification state that was sent.
       if (tag.equals(TAG)){
           if (isNotificationEnable)
               session.setPushNotificationScreen(true);
               else
                   session.setPushNotificationScreen(false);
       }
    }

    @Override
    public void onErrorResponse(String tag, int id, String error) {
        // Online, the session's maintenance flag decides between handing the error to the
        // maintenance call and showing it in a one-button alert. Offline, the localized
        // no-internet text is shown when present, otherwise the raw error.
        if (InternetUtils.isConnected(this)) {
            if (session.getBooleanValues("is_call_maintainance")) {
                MaintainceCall maintainceCall = new MaintainceCall();
                maintainceCall.maintainceApi(this, error);
            } else {
                dataListDialogView.setSingleBtnAlertWithOutCallBack(this, error, getString(R.string.ok));
            }
        } else {
            // Localization data is parsed from the session on every offline error; null data or
            // empty text falls back to the error string.
            LocalizationData localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                dataListDialogView.setSingleBtnAlertWithOutCallBack(this, localizationData.no_internet_connection, getString(R.string.ok));
            } else {
                dataListDialogView.setSingleBtnAlertWithOutCallBack(this, error, getString(R.string.ok));
            }
        }

    }

    /**
     * Layers the given drawable over a transparent oval background.
     */
    public LayerDrawable getOverlayBackgroundIcon(Drawable d) {
        // The oval at index 0 is drawn first, so the given drawable appears on top of it.
        Drawable[] layers = new Drawable[2];
        Resources resources = getResources();
        layers[0] = resources.getDrawable(R.drawable.transperent_oval);
        layers[1] = d;
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        return layerDrawable;
    }
    /**
     * Empty hook for subclasses.
     */
    public void clearImageCatch(){

    }
    /**
     * This and the callbacks below are empty defaults for subclasses to override.
     */
    @Override
    public void alertPositiveBtn(int dialogId, int pasition, String result) {

    }

    @Override
    public void alertNegativeBtn(int dialogId, int position) {

    }

    @Override
    public void alertNeutralBtn(int dialogId, int position) {

    }

    @Override
    public void alertPositiveBtnWithValue(int id, int position, String value) {

    }

    @Override
    public void onResetWebservice(Boolean reset) {

    }

    @Override
    public void onReConnect(int id) {

    }

    @Override
    public void onOffline() {

    }

}
