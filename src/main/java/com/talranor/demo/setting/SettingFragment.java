/*
 * Builds the settings screen: it loads the user's notification, download and audio preferences
 * from the backend, shows them on themed switches and two hour spinners, and posts each change
 * back. Control starts in onActivityCreated, which themes the views through init and addItems and
 * prepares a runnable that calls getNotifyValues. onResume and NotificationStatusReceiver schedule
 * that runnable, and the GET reply reaches parseResponse and FetchDetails, which set the controls
 * and then call assignToView to attach change listeners. Those listeners send changes through
 * callNotifyTime, whose POST reply also returns to parseResponse. The fields startTime, endTime,
 * isWifiEnabled and isAudioEnable hold the state that each POST resends in full.
 */
package com.talranor.demo.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.NotificationsUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.CheatSheet;
import com.talranor.demo.widgets.GmTextView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the web service callback for both requests, since it passes this to WebService. It is
 * also the click listener for the navigation rows wired in initListeners.
 */
public class SettingFragment extends FragmentParent implements View.OnClickListener {

    /**
     * Action the receiver filters on; a broadcast carrying it triggers a fresh fetch of the
     * settings.
     */
    private static final String NOTIFICATION_STATUS_ACTION = "com.example.demoappSETTINGS_NOTIFICATION_STATUS";
    /**
     * Argument key; when present, its value is passed to notification tracking in
     * onActivityCreated.
     */
    private static final String NOTIFICATION_ID = "notification_id";
    /**
     * GET endpoint; getNotifyValues appends the query string from UserData.extraParamsForGet to
     * it.
     */
    private static final String URL_GET_SETTINGS = "https://api.appbackend.example/v2.0/app/appuser/get_app_user_settings";
    /**
     * POST endpoint that callNotifyTime sends the whole settings object to.
     */
    private static final String URL_SETTINGS = "https://api.appbackend.example/v2.0/app/appuser/app_user_settings";
    private final String TAG = "SettingFragment";
    /**
     * Request tags; parseResponse switches on them to tell the settings fetch apart from a
     * settings update.
     */
    private final String TAG_SETTINGS = "settings";
    private final String TAG_SETTINGS_POST = "settingsPost";
    /**
     * Dialog tags; alertPositiveBtn checks for TAG_SIGNOUT and treats any other tag as the
     * push-permission alert.
     */
    private final int TAG_SHOW_OK_PUSH = 123;
    private final int TAG_SIGNOUT = 6312;
    private View rootView;
    private StickySwitch switch_allowNotification, toggle_switch_onlywifi, toggle_switch, toggle_switch_audio;
    private RelativeLayout rlv_settings, rlv_delete, rl_getNotificationsBetween, rl_language, rlv_gdpr, rlv_sign_out;
    private Spinner sp_startTime, sp_endTime;
    /**
     * Raw values from the last fetch. startTime and endTime hold "HH:00" strings for the last
     * window the server returned or accepted, and the spinner listeners compare new selections
     * against them.
     */
    private String notification = "", startTime, endTime, str_isWifiEnabled, audio_enabled;
    private TextView tv_timeZone, tv_delete, tv_language, tv_aboutUs, tv_gdpr, tv_sign_out, tv_wifi, tv_getNotificationBetween, tv_getNotification, tv_startTime, tv_endTime, tv_recomended;
    private LocalizationData localizationData;
    private CourseData courseData;
    private GmTextView lang_icon, deleteall_icon, aboutUs, icon_downloadvideos, icon_push_notifications, icon_gdpr, ic_start, ic_end, icon_audio;
    private SpinnerAdapter adpSpinner, adpSpinnerupdate;
    /**
     * Holds 25 hourly labels. The start spinner uses the first 24 ("00:00" to "23:00") and the end
     * spinner the last 24 ("01:00" to "24:00"), so an end hour can be one past the latest start.
     */
    private String[] hours = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};
    /**
     * Used only to delay the settings fetch by 250 ms and to cancel that pending fetch.
     */
    private Handler handler = new Handler();
    /**
     * Assigned in onActivityCreated; its run method calls getNotifyValues.
     */
    private Runnable runnable;
    /**
     * Boxed values that stay null until FetchDetails or a toggle sets them. callNotifyTime unboxes
     * both and resends them with each POST.
     */
    private Boolean isWifiEnabled, isAudioEnable;
    private TextView txt_audioOption;
    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private NotificationStatusReceiver mReceiver;
    private LinearLayout llv_details;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host activity's menu items while the settings screen is shown.
        if (menu != null) {
            // hide action bar options
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view reference below comes from this root; init and the later methods assume these
        // lookups have already run.
        rootView = inflater.inflate(R.layout.settings, container, false);
        rlv_settings = (RelativeLayout) rootView.findViewById(R.id.rlv_settings);
        rl_getNotificationsBetween = (RelativeLayout) rootView.findViewById(R.id.rl_getNotificationsBetween);
        rl_language = (RelativeLayout) rootView.findViewById(R.id.rl_language);
        rlv_delete = (RelativeLayout) rootView.findViewById(R.id.deleteall);
        rlv_gdpr = (RelativeLayout) rootView.findViewById(R.id.rlv_gdpr);
        rlv_sign_out = (RelativeLayout) rootView.findViewById(R.id.rlv_sign_out);
        tv_delete = (TextView) rootView.findViewById(R.id.tv_deleteall);
        tv_language = (TextView) rootView.findViewById(R.id.tv_language);
        tv_aboutUs = (TextView) rootView.findViewById(R.id.tv_aboutUs);
        tv_wifi = (TextView) rootView.findViewById(R.id.tv_wifi);
        tv_recomended = (TextView) rootView.findViewById(R.id.tv_recomended);
        tv_startTime = (TextView) rootView.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) rootView.findViewById(R.id.tv_endTime);
        tv_getNotificationBetween = (TextView) rootView.findViewById(R.id.tv_getNotificationBetween);
        toggle_switch = (StickySwitch) rootView.findViewById(R.id.toggle_switch);
        tv_getNotification = (TextView) rootView.findViewById(R.id.tv_getNotification);


        tv_timeZone = (TextView) rootView.findViewById(R.id.tv_timeZone);
        tv_gdpr = (TextView) rootView.findViewById(R.id.tv_gdpr);
        tv_sign_out = (TextView) rootView.findViewById(R.id.tv_sign_out);
        sp_startTime = (Spinner) rootView.findViewById(R.id.sp_startTime);
        sp_endTime = (Spinner) rootView.findViewById(R.id.sp_endTime);
        switch_allowNotification = (StickySwitch) rootView.findViewById(R.id.switch_allowNotification);
        toggle_switch_onlywifi = (StickySwitch) rootView.findViewById(R.id.toggle_switch_onlywifi);
        txt_audioOption = (GmTextView) rootView.findViewById(R.id.txt_audioOption);
        toggle_switch_audio = (StickySwitch) rootView.findViewById(R.id.toggle_switch_audio);

        lang_icon = (GmTextView) rootView.findViewById(R.id.lang_icon);
        deleteall_icon = (GmTextView) rootView.findViewById(R.id.deleteall_icon);
        aboutUs = (GmTextView) rootView.findViewById(R.id.aboutUs);
        icon_audio = (GmTextView) rootView.findViewById(R.id.icon_audio);
        icon_downloadvideos = (GmTextView) rootView.findViewById(R.id.icon_downloadvideos);
        icon_push_notifications = (GmTextView) rootView.findViewById(R.id.icon_push_notifications);
        icon_gdpr = (GmTextView) rootView.findViewById(R.id.icon_gdpr);
        ic_start = (GmTextView) rootView.findViewById(R.id.ic_start);
        ic_end = (GmTextView) rootView.findViewById(R.id.ic_end);
        llv_details = (LinearLayout) rootView.findViewById(R.id.llv_details);
        // Registration runs on each view creation and uses the activity as the context.
        registerStatusReceiver();
        return rootView;
    }

    /**
     * Listens for NOTIFICATION_STATUS_ACTION so that another component can ask this screen to
     * reload its settings.
     */
    private void registerStatusReceiver() {
        mReceiver = new NotificationStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFICATION_STATUS_ACTION);
        // Adds the default category; an incoming intent that names categories must have all of
        // them listed in the filter to be delivered.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the screen is opened from a notification, the id in the arguments is reported
        // through NotificationDetails before the screen is built.
        Bundle b = this.getArguments();
        if (b != null && b.containsKey(NOTIFICATION_ID)) {
            Log.e(TAG, "onActivityCreated: Notificationid  = " + b.containsKey(NOTIFICATION_ID));
            new NotificationDetails().notificationTracking(getActivity(), b.getString(NOTIFICATION_ID));
        }
        // Shows the up arrow; the toolbar navigation click below routes it to the activity's back
        // handling.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        // Locks the activity to portrait while the settings screen is displayed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).hideDrawer();
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).setInVisibleGamificationIcon();
        // init must run before the runnable can fire, because getNotifyValues and the reply
        // handlers use the views, theme data and rlv_settings prepared there.
        init();
        // Created once here, so onPause, onResume and the receiver all post and remove the same
        // instance.
        runnable = new Runnable() {
            @Override
            public void run() {
                getNotifyValues();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView through the same activity.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onPause() {
        // Drops a fetch still waiting out its 250 ms delay, so it cannot run while the fragment is
        // paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches unless the notification switch already shows RIGHT and notifications are
        // enabled at system level. This covers returning from the system settings or from
        // NotificationPermission with a changed state.
        if (!switch_allowNotification.getDirection().equals(StickySwitch.Direction.RIGHT) || !NotificationsUtils.isNotificationEnabled(getActivity())) {
            Log.e("on Resume", "called");
            // The short delay lets the screen settle before the request is made; onPause cancels
            // it.
            handler.postDelayed(runnable, 250);
        }
    }

    /**
     * Reads the cached localization and course JSON from the session with Gson, then applies
     * texts, theme colours and spinner adapters. Color.parseColor throws IllegalArgumentException
     * on an unparseable colour string, so every theme colour used here must be a valid colour
     * string.
     */
    private void init() {
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // Falls back to the packaged string when the localized title is null or empty.
        if (localizationData.settings != null && !localizationData.settings.isEmpty()) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.settings);
        } else {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(getString(R.string.settings));
        }
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.settings.header_text_color));
        // The four switches share the global icon colour.
        switch_allowNotification.setSwitchColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        toggle_switch.setSwitchColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        toggle_switch_onlywifi.setSwitchColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        toggle_switch_audio.setSwitchColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));

        CheatSheet.setup(tv_wifi, localizationData.download_stream);
        CheatSheet.setup(tv_startTime, localizationData.stat_time);
        CheatSheet.setup(txt_audioOption, localizationData.audio_play_idle);
        // The label reads as the localized prefix plus the device zone id, for example "Time zone:
        // Europe/Berlin". Without a localized prefix, the layout text stays.
        if (localizationData.time_zone != null && !localizationData.time_zone.isEmpty()) {
            tv_timeZone.setText(localizationData.time_zone + ": " + (TimeZone.getDefault().getID()));
        }
        // The start choices are hours[0..23], so the start spinner never offers "24:00".
        adpSpinner = new SpinnerAdapter(getActivity(), R.layout.category,
                Arrays.copyOfRange(hours, 0, hours.length - 1), getActivity());
        // The end choices are hours[1..24], so the end spinner does not offer "00:00";
        // updateAdapter and updateAdapterEndTime later narrow this list further.
        adpSpinnerupdate = new SpinnerAdapter(getActivity(), R.layout.category,
                Arrays.copyOfRange(hours, 1, hours.length), getActivity());
        if (sp_startTime.getAdapter() != null) {
            sp_startTime.setAdapter(null);
        }
        sp_startTime.setAdapter(adpSpinner);
        if (sp_endTime.getAdapter() != null) {
            sp_endTime.setAdapter(null);
        }
        sp_endTime.setAdapter(adpSpinnerupdate);
        // Sets the default window shown before the server replies. Start index 8 is "08:00", and
        // end index 20 in the 01:00–24:00 list is "21:00".
        sp_startTime.setSelection(8);
        sp_endTime.setSelection(20);
        // addItems sets texts and icon colours, and initListeners wires only the navigation rows.
        // The switches and spinners get their listeners later, in assignToView.
        addItems();
        initListeners();
        // Paints the section rows with the body colour; rlv_settings itself gets the alternate
        // colour in addItems.
        rootView.findViewById(R.id.ll_setting_audiodownload).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        rootView.findViewById(R.id.ll_setting_aboutus).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        rootView.findViewById(R.id.rl_getNotification).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        rootView.findViewById(R.id.rl_getNotificationsBetween).setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
    }

    /**
     * Every row here routes to onClick, which dispatches on the view id.
     */
    private void initListeners() {
        rootView.findViewById(R.id.rlv_aboutUs).setOnClickListener(this);
        rlv_delete.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rlv_gdpr.setOnClickListener(this);
        rlv_sign_out.setOnClickListener(this);
    }

    /**
     * Each localized label replaces the layout text only when it is non-null and non-empty.
     */
    private void addItems() {
        if (localizationData.about_us != null && !localizationData.about_us.isEmpty()) {
            tv_aboutUs.setText(localizationData.about_us);
        }
        if (localizationData.delete_all_videos != null && !localizationData.delete_all_videos.isEmpty()) {
            tv_delete.setText(localizationData.delete_all_videos);
        } else {
            // Only the delete row has a hard-coded fallback for when no localized text exists.
            tv_delete.setText("delete all videos");
        }
        if (localizationData.audio_play_idle != null && !localizationData.audio_play_idle.isEmpty()) {
            txt_audioOption.setText(localizationData.audio_play_idle);
        }
        if (localizationData.get_notifications != null && !localizationData.get_notifications.isEmpty()) {
            tv_getNotification.setText(localizationData.get_notifications);
        }
        if (localizationData.recommended != null && !localizationData.recommended.isEmpty()) {
            tv_recomended.setText("(" + localizationData.recommended + ")");
        }
        if (localizationData.stat_time != null && !localizationData.stat_time.isEmpty()) {
            tv_startTime.setText(localizationData.stat_time);
        }
        if (localizationData.end_time != null && !localizationData.end_time.isEmpty()) {
            tv_endTime.setText(localizationData.end_time);
        }
        if (localizationData.download_stream != null && !localizationData.download_stream.isEmpty()) {
            tv_wifi.setText(localizationData.download_stream);
        }
        if (localizationData.get_notification_between != null && !localizationData.get_notification_between.isEmpty()) {
            tv_getNotificationBetween.setText(localizationData.get_notification_between);
        }
        if (localizationData.language != null && !localizationData.language.isEmpty()) {
            tv_language.setText(localizationData.language);
        }

        // The GDPR and sign-out labels are set without the null or empty check used above.
        tv_gdpr.setText(localizationData.gdpr);
        tv_sign_out.setText(localizationData.sign_out);

        // setting colour according to theme colour

        rlv_settings.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        lang_icon.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        aboutUs.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        deleteall_icon.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        ic_start.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        ic_end.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        icon_audio.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        icon_downloadvideos.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        icon_push_notifications.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));
        icon_gdpr.setTextColor(Color.parseColor(courseData.course.theme.screens.menu.icon_color));


        tv_language.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        txt_audioOption.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_wifi.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_delete.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_aboutUs.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_getNotification.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_getNotificationBetween.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_timeZone.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_startTime.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_endTime.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_recomended.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_gdpr.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        // Half opacity shows the recommended hint as secondary text.
        tv_recomended.setAlpha((float) 0.5);
    }

    /**
     * Runs from the delayed runnable. When online, it shows the details panel and issues the GET
     * tagged TAG_SETTINGS, whose reply comes back through onSuccessResponse.
     */
    private void getNotifyValues() {
        try {
            if (InternetUtils.isConnected(getActivity())) {
                // Made visible before the request goes out, so the panel shows even if the reply
                // later fails.
                llv_details.setVisibility(View.VISIBLE);
                WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_SETTINGS,
                        URL_GET_SETTINGS + UserData.extraParamsForGet(getActivity()), Utils.getHeaderUser(getActivity()), this, true);
            } else {
                // When offline, a snackbar offers a retry that repeats the same connectivity check
                // and request; if the device is still offline, the tap does nothing.
                snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (InternetUtils.isConnected(getActivity())) {
                            llv_details.setVisibility(View.VISIBLE);
                            WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_SETTINGS,
                                    URL_GET_SETTINGS + UserData.extraParamsForGet(getActivity()), Utils.getHeaderUser(getActivity()), SettingFragment.this, true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Lets the parent handle the reply first, then parses it by tag.
     */
    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        super.onSuccessResponse(tag, statusCode, response);
        parseResponse(tag, response);
    }

    /**
     * Both tags expect a JSON object with a boolean "valid". When it is false, "message" and an
     * optional "force_logout" value are passed to Utils.checkIfAccessDenied.
     */
    private void parseResponse(String tag, String response) {
        try {
            JSONObject object = new JSONObject(response);
            switch (tag) {
                // A valid POST reply makes the current spinner selections the confirmed window
                // that later selections are compared against.
                case TAG_SETTINGS_POST:
                    if (object.getBoolean("valid")) {
                        snackBarUtil.shortSnack(rlv_settings, object.getString("message"));
                        startTime = sp_startTime.getSelectedItem().toString();
                        endTime = sp_endTime.getSelectedItem().toString();
                    } else {
                        // On a rejected update, the wifi flag is realigned to what the toggle
                        // currently shows.
                        isWifiEnabled = toggle_switch_onlywifi.getDirection() == StickySwitch.Direction.RIGHT;
                        // "force_logout" is optional; without it, the previous
                        // UserData.Force_Logout value is passed on.
                        if (object.has("force_logout")) {
                            UserData.Force_Logout = object.getInt("force_logout");
                        }
                        Utils.checkIfAccessDenied(getActivity(), object.getString("message"), false, UserData.Force_Logout);
                    }
                    break;
                // A valid fetch reply goes to FetchDetails, which fills the controls and attaches
                // their listeners.
                case TAG_SETTINGS:
                    if (object.getBoolean("valid")) {
                        FetchDetails(object);
                    } else {
                        if (object.has("force_logout")) {
                            UserData.Force_Logout = object.getInt("force_logout");
                        }
                        Utils.checkIfAccessDenied(getActivity(), object.getString("message"), false, UserData.Force_Logout);
                    }
                    break;
            }
        } catch (Exception e) {
            // Missing keys or malformed JSON end up here. The raw reply plus the error text is
            // stored in the session, and the failure is reported as an error response with status
            // 200 and a generic message.
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Copies the "settings" object into the fields and controls, then calls assignToView, so
     * listeners are attached only after the fetched values have been applied.
     */
    private void FetchDetails(JSONObject jsonObject) {
        try {
            // The caller has already checked "valid"; if it were false here, the else branch would
            // record "force_logout".
            if (jsonObject.getBoolean("valid")) {
                if (jsonObject.has("settings")) {
                    notification = jsonObject.getJSONObject("settings").getString("is_push_notification_allow");
                    startTime = jsonObject.getJSONObject("settings").getString("start_time");
                    endTime = jsonObject.getJSONObject("settings").getString("end_time");
                    str_isWifiEnabled = jsonObject.getJSONObject("settings").getString("videos_wifi");
                    audio_enabled = jsonObject.getJSONObject("settings").getString("audio_enabled");
                    // Drops the seconds the server returns, so "08:00:00" becomes "08:00" and
                    // matches the spinner labels; callNotifyTime adds ":00" back.
                    startTime = startTime.substring(0, startTime.length() - 3);
                    endTime = endTime.substring(0, endTime.length() - 3);
                    // "0" sets the toggle to LEFT and stores the session wifi flag as true; any
                    // other value sets RIGHT and stores false. callNotifyTime writes the session
                    // flag with the same inverted sense.
                    if (str_isWifiEnabled.equals("0")) {
                        toggle_switch_onlywifi.setDirection(StickySwitch.Direction.LEFT);
                        session.setVideosWifi(true);
                        isWifiEnabled = false;
                    } else {
                        toggle_switch_onlywifi.setDirection(StickySwitch.Direction.RIGHT);
                        session.setVideosWifi(false);
                        isWifiEnabled = true;
                    }
                    // Only "0" and "1" change the switch; any other value leaves its direction and
                    // the window row as they were.
                    if (notification.equals("0")) {
                        switch_allowNotification.setDirection(StickySwitch.Direction.LEFT);
                        rl_getNotificationsBetween.setVisibility(View.GONE);
                    } else if (notification.equals("1")) {
                        switch_allowNotification.setDirection(StickySwitch.Direction.RIGHT);
                        session.setPushNotificationScreen(true);
                        rl_getNotificationsBetween.setVisibility(View.VISIBLE);
                    }

                    // The same rule applies to audio: any value other than "0" or "1" leaves the
                    // toggle, the session and isAudioEnable unchanged.
                    if (audio_enabled.equals("0")) {
                        toggle_switch_audio.setDirection(StickySwitch.Direction.LEFT);
                        session.setAudioSetting(false);
                        isAudioEnable = false;
                    } else if (audio_enabled.equals("1")) {
                        toggle_switch_audio.setDirection(StickySwitch.Direction.RIGHT);
                        session.setAudioSetting(true);
                        isAudioEnable = true;
                    }

                    // Selects the start hour by its index in the 00:00–23:00 list; a value not in
                    // that list gives -1.
                    sp_startTime.setSelection(Arrays.asList(Arrays.copyOfRange(hours, 0, hours.length - 1)).indexOf(startTime));
                    // Passes the end hour's index in the 01:00–24:00 list, and
                    // updateAdapterEndTime adds 1 to map it back to hours. For "21:00" the index
                    // is 20, and hours[21] is "21:00".
                    updateAdapterEndTime(Arrays.asList(Arrays.copyOfRange(hours, 1, hours.length)).indexOf(endTime));
                }
                // Runs on each fetch reply that parses without error, not only the first one.
                assignToView();
            } else {
                UserData.Force_Logout = jsonObject.getInt("force_logout");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the positive button of both dialogs this screen shows.
     */
    @Override
    public void alertPositiveBtn(int tag, int status, String message) {
        super.alertPositiveBtn(tag, status, message);
        // The sign-out confirmation hands control to the host activity.
        if (tag == TAG_SIGNOUT) {
            ((ByjiBase) getActivity()).signOutStarted();
        } else {
            // Any other tag, here the push-permission alert, opens this app's system details
            // screen so the user can enable notifications.
            Utils.startInstalledAppDetailsActivity(getActivity());
        }
    }

    /**
     * Installs the change listeners for the three switches and the two spinners. Each sends the
     * whole settings object through callNotifyTime, taking the values it does not change from the
     * fields.
     */
    private void assignToView() {
        // RIGHT tries to turn push on and LEFT turns it off. When system notifications are off, or
        // the push-screen flag is not yet set, the switch is flipped back to LEFT.
        switch_allowNotification.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction == StickySwitch.Direction.RIGHT) {
                    if (NotificationsUtils.isNotificationEnabled(getActivity())) {
                        // Until the session's push-screen flag is set, turning the switch on
                        // resets it and opens NotificationPermission with is_settings set.
                        if (!session.getPushNotificationScreen()) {
                            // The reset happens before the activity starts, so the switch shows
                            // off until a later fetch reports otherwise.
                            switch_allowNotification.setDirection(StickySwitch.Direction.LEFT);
                            Intent intent = new Intent(getActivity(), NotificationPermission.class);
                            intent.putExtra("is_settings", true);
                            startActivity(intent);
                        } else if (InternetUtils.isConnected(getActivity())) {
                            try {
                                rl_getNotificationsBetween.setVisibility(View.VISIBLE);
                                startTime = sp_startTime.getSelectedItem().toString();
                                endTime = sp_endTime.getSelectedItem().toString();
                                callNotifyTime("1", startTime, endTime, isWifiEnabled, isAudioEnable);
                                session.setPushNotificationScreen(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (InternetUtils.isConnected(getActivity())) {
                                        try {
                                            rl_getNotificationsBetween.setVisibility(View.VISIBLE);
                                            startTime = sp_startTime.getSelectedItem().toString();
                                            endTime = sp_endTime.getSelectedItem().toString();
                                            callNotifyTime("1", startTime, endTime, isWifiEnabled, isAudioEnable);
                                            session.setPushNotificationScreen(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        session.setPhoneSettings(false);
                        switch_allowNotification.setDirection(StickySwitch.Direction.LEFT);
                        // The tag TAG_SHOW_OK_PUSH makes alertPositiveBtn open the app details
                        // screen.
                        dataListDialogView.setSingleBtnAlert(TAG_SHOW_OK_PUSH, getActivity(), SettingFragment.this, "Please enable notification in your phone settings, that way you will receive notifications", localizationData.ok);
                    }
                } else {
                    // Turning push off hides the window row and posts "0" with the stored window,
                    // which keeps the hours the server last confirmed.
                    if (InternetUtils.isConnected(getActivity())) {
                        rl_getNotificationsBetween.setVisibility(View.GONE);
                        // Inside callNotifyTime the switch reads LEFT, so "0" is sent and the
                        // device token is sent as an empty string.
                        callNotifyTime("0", startTime, endTime, isWifiEnabled, isAudioEnable);
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    rl_getNotificationsBetween.setVisibility(View.GONE);
                                    callNotifyTime("0", startTime, endTime, isWifiEnabled, isAudioEnable);
                                }
                            }
                        });
                    }
                }
            }
        });

        // RIGHT sends videos_wifi "1" and LEFT sends "0". The "1" passed as pushAllow is replaced
        // by "0" inside callNotifyTime when the notification switch is LEFT, so this toggle does
        // not turn push on.
        toggle_switch_onlywifi.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction == StickySwitch.Direction.RIGHT) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callNotifyTime("1", startTime, endTime, true, isAudioEnable);
                        // The flag is updated as soon as the request is sent; if the reply is
                        // rejected, parseResponse re-reads the toggle.
                        isWifiEnabled = true;
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    callNotifyTime("1", startTime, endTime, true, isAudioEnable);
                                    isWifiEnabled = true;
                                }
                            }
                        });
                    }
                } else {
                    if (InternetUtils.isConnected(getActivity())) {
                        callNotifyTime("1", startTime, endTime, false, isAudioEnable);
                        isWifiEnabled = false;
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    callNotifyTime("1", startTime, endTime, false, isAudioEnable);
                                    isWifiEnabled = false;
                                }
                            }
                        });
                    }
                }
            }
        });
        // Posts the new audio flag and, right after sending, stores it in the session and in
        // isAudioEnable, ahead of the server reply.
        toggle_switch_audio.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String text) {
                if (direction == StickySwitch.Direction.RIGHT) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callNotifyTime("1", startTime, endTime, isWifiEnabled, true);
                        session.setAudioSetting(true);
                        isAudioEnable = true;
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    callNotifyTime("1", startTime, endTime, isWifiEnabled, true);
                                    session.setAudioSetting(true);
                                    isAudioEnable = true;
                                }
                            }
                        });
                    }
                } else {
                    if (InternetUtils.isConnected(getActivity())) {
                        callNotifyTime("1", startTime, endTime, isWifiEnabled, false);
                        session.setAudioSetting(false);
                        isAudioEnable = false;
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    callNotifyTime("1", startTime, endTime, isWifiEnabled, false);
                                    session.setAudioSetting(false);
                                    isAudioEnable = false;
                                }
                            }
                        });
                    }
                }
            }
        });

        // Checks the end hour against the start hour, and posts only when the end differs from the
        // confirmed endTime.
        sp_endTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the child with id view inside the row the spinner shows for the selection.
                view.findViewById(R.id.view).setVisibility(View.INVISIBLE);
                String spinnerEndTime = sp_endTime.getSelectedItem().toString();
                // Compares the first two characters of each label as integers. For example, start
                // "08:00" with end "06:00" gives 8 >= 6, so the choice is rejected.
                if (Integer.parseInt(sp_startTime.getSelectedItem().toString().substring(0, 2)) >= Integer.parseInt(spinnerEndTime.substring(0, 2))) {
                    snackBarUtil.shortSnack(rlv_settings, localizationData.end_time_message);
                    // On rejection, the selection moves to endTime's index in the 01:00–24:00
                    // list.
                    sp_endTime.setSelection(Arrays.asList(Arrays.copyOfRange(hours, 1, hours.length)).indexOf(endTime));
                } else if (!spinnerEndTime.equals(endTime)) {
                    // Posts the spinner's own selection; endTime changes only when a valid POST
                    // reply arrives.
                    if (InternetUtils.isConnected(getActivity())) {
                        callNotifyTime("1", sp_startTime.getSelectedItem().toString(), spinnerEndTime, isWifiEnabled, isAudioEnable);
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    callNotifyTime("1", sp_startTime.getSelectedItem().toString(), spinnerEndTime, isWifiEnabled, isAudioEnable);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Works like the end-time listener but for the start hour, and also rebuilds the end list
        // so that it begins after the new start.
        sp_startTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.findViewById(R.id.view).setVisibility(View.INVISIBLE);
                String spinnerStartTime = sp_startTime.getSelectedItem().toString();
                // Both labels are parsed as hours from their first two characters, so "21:00"
                // gives 21.
                int s_eTime = Integer.parseInt(sp_endTime.getSelectedItem().toString().substring(0, 2));
                int s_sTime = Integer.parseInt(spinnerStartTime.substring(0, 2));
                // A start equal to or after the end is rejected; for example, start 22 with end
                // 21.
                if (s_sTime >= s_eTime) {
                    snackBarUtil.shortSnack(rlv_settings, localizationData.start_time_message);
                    // Moves the start selection to startTime's index in the 00:00–23:00 list.
                    sp_startTime.setSelection(Arrays.asList(Arrays.copyOfRange(hours, 0, hours.length - 1)).indexOf(startTime));
                } else if (!spinnerStartTime.equals(startTime)) {
                    if (InternetUtils.isConnected(getActivity())) {
                        // Captures the end hour before updateAdapter swaps the end adapter.
                        endTime = sp_endTime.getSelectedItem().toString();
                        // Rebuilds the end list from the hour after the new start with the end
                        // hour s_eTime still selected, then posts both hours.
                        updateAdapter(s_eTime);
                        callNotifyTime("1", spinnerStartTime, sp_endTime.getSelectedItem().toString(), isWifiEnabled, isAudioEnable);
                    } else {
                        snackBarUtil.internetSnackBar(rlv_settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    endTime = sp_endTime.getSelectedItem().toString();
                                    updateAdapter(s_eTime);
                                    callNotifyTime("1", spinnerStartTime, sp_endTime.getSelectedItem().toString(), isWifiEnabled, isAudioEnable);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * etime is an hour number, so hours[etime] is its label: 21 gives "21:00". The end list
     * becomes the hours after the selected start. For example, start "10:00" gives s_Time 11 and
     * arr "11:00" to "24:00" (14 entries), where "21:00" sits at pos 10.
     */
    private void updateAdapter(int etime) {
        try {
            // An out-of-range etime makes this throw before the adapter is touched; the exception
            // is caught and printed.
            String endTimeIndex = hours[etime];
            String sTime = sp_startTime.getSelectedItem().toString();
            int s_Time = 0;
            String[] arr;
            // Searches the full 25-entry array, and +1 skips the start hour itself. A start label
            // that is not found gives -1 + 1 = 0, so arr holds all 25 labels.
            s_Time = Arrays.asList(hours).indexOf(sTime) + 1;
            // A start at the last index would leave no hours after it, giving an empty list.
            if (s_Time >= hours.length) {
                arr = new String[0];
            } else {
                arr = new String[hours.length - s_Time];
                System.arraycopy(hours, s_Time, arr, 0, hours.length - s_Time);
            }
            // pos is -1 when the end label is not in the new list.
            int pos = Arrays.asList(arr).indexOf(endTimeIndex);
            adpSpinnerupdate = new SpinnerAdapter(getActivity(), R.layout.category, arr, getActivity());
            sp_endTime.setAdapter(adpSpinnerupdate);
            sp_endTime.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same rebuild as updateAdapter, but n is an index into the 01:00–24:00 list, so
     * hours[n + 1] is the label and n 20 gives "21:00". With start "08:00", s_Time is 9, arr runs
     * from "09:00" to "24:00", and pos is 12.
     */
    private void updateAdapterEndTime(int n) {
        try {
            // If endTime was not found, n is -1 and the label becomes "00:00", which is never in
            // arr, so pos is -1.
            String endTimeIndex = hours[n + 1];
            String sTime = sp_startTime.getSelectedItem().toString();
            int s_Time = 0;
            String[] arr;
            s_Time = Arrays.asList(hours).indexOf(sTime) + 1;
            if (s_Time >= hours.length) {
                arr = new String[0];
            } else {
                arr = new String[hours.length - s_Time];
                System.arraycopy(hours, s_Time, arr, 0, hours.length - s_Time);
            }
            int pos = Arrays.asList(arr).indexOf(endTimeIndex);
            adpSpinnerupdate = new SpinnerAdapter(getActivity(), R.layout.category, arr, getActivity());
            sp_endTime.setAdapter(adpSpinnerupdate);
            sp_endTime.setSelection(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts {"settings": {...}, "device": {...}} tagged TAG_SETTINGS_POST, and the reply returns
     * through parseResponse. isWifiEnabled and is_Audio are unboxed while the object is built.
     */
    private void callNotifyTime(String pushAllow, String stime, String etime, Boolean isWifiEnabled, Boolean is_Audio) {
        try {
            JSONObject object = new JSONObject();
            JSONObject s_object = new JSONObject();
            JSONObject dev_obj = new JSONObject();
            s_object.put("audio_enabled", is_Audio ? "1" : "0");
            // pushAllow takes effect only while the notification switch shows RIGHT; otherwise "0"
            // is sent whatever the caller passed.
            s_object.put("is_push_notification_allow", switch_allowNotification.getDirection().equals(StickySwitch.Direction.RIGHT) ? pushAllow : "0");
            s_object.put("notification_send_time", "");
            // Appends seconds to the spinner labels, so "08:00" becomes "08:00:00", the form that
            // FetchDetails strips when reading.
            s_object.put("start_time", stime + ":00");
            s_object.put("end_time", etime + ":00");
            s_object.put("time_zone", Utils.getGMTTime());
            // The session wifi flag is stored inverted relative to videos_wifi, as in
            // FetchDetails: "1" stores false and "0" stores true.
            if (isWifiEnabled) {
                s_object.put("videos_wifi", "1");
                session.setVideosWifi(false);
            } else {
                s_object.put("videos_wifi", "0");
                session.setVideosWifi(true);
            }
            s_object.put("source", "android");
            object.put("settings", s_object);
            // The device token is sent only while push is on; otherwise an empty string is sent.
            dev_obj.put("device_gcm_token", switch_allowNotification.getDirection().equals(StickySwitch.Direction.RIGHT) ? session.getGcmToken() : "");
            dev_obj.put("device_key", UserData.getDeviceKey(getActivity()));
            object.put("device", dev_obj);
            Log.e(TAG, "callNotifyTime: " + "device_gcm_token present ===" + (session.getGcmToken() != null));
            // The session wifi flag is already written above, before this request is made.
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_SETTINGS_POST,
                    URL_SETTINGS, object, Utils.getHeaderUser(getActivity()), this, true);
        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Each row opens its screen with a clickedPosition extra; sign-out first asks for
     * confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_language:
                navigateTo(Language.class, 0);
                break;
            case R.id.deleteall:
                navigateTo(DownloadAll.class, 2);
                break;
            case R.id.rlv_aboutUs:
                navigateTo(AboutUs.class, 0);
                break;
            case R.id.rlv_gdpr:
                // AboutUs serves both the about row (index 0) and the GDPR row (index 1), which it
                // tells apart by clickedPosition.
                navigateTo(AboutUs.class, 1);
                break;
            case R.id.rlv_sign_out:
                // The confirmation reports back through alertPositiveBtn with TAG_SIGNOUT.
                dataListDialogView.showConfrimationForSignOut(TAG_SIGNOUT, getActivity(), SettingFragment.this);
                break;
        }
    }

    /**
     * Closes any open snackbar, such as an offline retry, after launching the next screen.
     */
    private void navigateTo(Class<?> cls, int index) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("clickedPosition", index);
        startActivity(intent);
        snackBarUtil.forceCloseSnackBar();
    }

    /**
     * Shows the drawer again after onActivityCreated hid it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
    }

    /**
     * Spinner adapter that draws both the closed view and the drop-down rows from
     * R.layout.category, using the settings theme colours.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        Context ctx;
        String[] spinnerValues;
        Activity act;
        int resorceid;

        SpinnerAdapter(Context context, int resourceid, String[] objects, Activity a) {
            super(context, resourceid, objects);
            ctx = context;
            act = a;
            spinnerValues = objects;
            resorceid = resourceid;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        /**
         * Inflates a new row on every call without reusing convertView, and fills it from
         * spinnerValues at the given position.
         */
        View getCustomView(int position, ViewGroup parent) {
            View view = act.getLayoutInflater().inflate(R.layout.category, parent, false);
            view.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
            TextView textView = (TextView) view.findViewById(R.id.tvCategory);
            textView.setText(spinnerValues[position]);
            textView.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
            return view;
        }
    }

    /**
     * Receives NOTIFICATION_STATUS_ACTION broadcasts for as long as it is registered.
     */
    private class NotificationStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Schedules the same delayed fetch as onResume; if one is already pending, a second
            // one is queued.
            if (intent.getAction().equals(NOTIFICATION_STATUS_ACTION)) {
                Log.e("called", "yes");
                handler.postDelayed(runnable, 250);
            }
        }
    }
}
