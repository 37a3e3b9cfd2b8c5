/*
 * Base fragment that builds the session, snackbar, analytics, logger and dialog helpers in
 * onCreate and parses the stored localization and course data once. On resume it records the
 * fragment in the base container as the application's current fragment and, for a fixed set of
 * fragment types, sets the host activity's toolbar title from the localized strings. The current
 * fragment is cleared on pause, view destruction and destroy. Request errors follow online,
 * maintenance and offline branches, and a positive button on the dialog whose id is held in
 * onBackPressed navigates back. Other callbacks are empty defaults.
 */
package com.talranor.demo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.buisness.MaintainceCall;
import com.talranor.demo.favorites.FavoritesFragment;
import com.talranor.demo.help.ContactUsFragment;
import com.talranor.demo.help.FeatureRequestFragment;
import com.talranor.demo.history.HistoryFragment;
import com.talranor.demo.invitefriends.InviteFriends;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.notification.NotificationFragment;
import com.talranor.demo.profile.ChangePasswordFragment;
import com.talranor.demo.profile.ProfileFragment;
import com.talranor.demo.referalcode.ReferalCode;
import com.talranor.demo.session.Session;
import com.talranor.demo.setting.SettingFragment;
import com.talranor.demo.utils.ByjiLog;
import com.talranor.demo.utils.DataSelectionCallback;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Mixpanel;
import com.talranor.demo.utils.SnackBarUtil;
import com.talranor.demo.utils.dialog.DataListDialogView;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.api.WebserviceConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * This class implements the basic functionality of a fragment.
 */
public class FragmentParent extends Fragment implements DataSelectionCallback, WebserviceConstants, RequestListener {

    private IntentFilter nfilter;
    protected FragmentParent child;
    protected Session session;
    protected Mixpanel mixpanel;
    /**
     * Dialog id that alertPositiveBtn checks; a positive button on a dialog with this id calls the
     * activity's onBackPressed.
     */
    protected int onBackPressed = 1012;
    protected LocalizationData localizationData;
    protected CourseData courseData;
    protected ByjiLog byjiLog;
    protected SnackBarUtil snackBarUtil;
    protected DataListDialogView dataListDialogView;
    /**
     * Application object cast in onCreate; used to track the current fragment.
     */
    private ByjiApp app;
    private BroadcastReceiver nReceiver;
    /**
     * Set by setupToolbar and null until that runs.
     */
    private Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() is available and the helpers are
        // bound to the host activity.
        session = new Session(getActivity());
        snackBarUtil=new SnackBarUtil(getActivity());
        mixpanel = Mixpanel.getInstance();
        mixpanel.init(getActivity());
        byjiLog = new ByjiLog(getActivity());
        // The application context is cast to ByjiApp, which throws ClassCastException under a
        // different application class.
        app = (ByjiApp) getActivity().getApplicationContext();
        // Both are parsed once, at creation, so later session changes are not seen until the
        // fragment is recreated. Either can be null when the session holds no data. onResume and
        // the offline error path check localizationData for null before reading it.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        dataListDialogView = new DataListDialogView(getActivity());
    }

    /**
     * Method for Global date format
     */
    protected Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        return gson;
    }

    /**
     * The layout must hold a view with id toolbar; a NullPointerException from a missing view or
     * action bar is caught and printed, and the fragment continues without the toolbar setup.
     */
    protected void setupToolbar(AppCompatActivity mActivity, View parentView) {
        try {
            toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
            mActivity.setSupportActionBar(toolbar);
            // Hides the title text and shows the Up button on the installed action bar.
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected Toolbar getToolbar(){
        return toolbar;
    }
    /**
     * Throws ClassCastException if the host is not an AppCompatActivity.
     */
    protected AppCompatActivity getAppCompatActivity(){
        return (AppCompatActivity)getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment currently in base_container becomes the application's current fragment,
        // which need not be this instance.
        if (getActivity()!=null)
            app.setmCurrentFragment(getActivity().getSupportFragmentManager().findFragmentById(R.id.base_container));
        // The title depends on the type of that container fragment, so any subclass resuming there
        // sets the title for the screen shown.
        Fragment currentFragment = app.getmCurrentFragment();
        // Without localization data only the ReferalCode branch can run, since its title is a
        // fixed string; for example, a HistoryFragment with null localizationData returns here and
        // leaves the title unchanged.
        if (localizationData == null && !(currentFragment instanceof ReferalCode))
            return;
        // Each branch casts the host activity to ByjiBase, so these fragment types need that host;
        // types not listed leave the title as it is.
        if (currentFragment instanceof FavoritesFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.my_favorites);

        } else if (currentFragment instanceof HistoryFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.my_history);

        } else if (currentFragment instanceof ProfileFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.my_profile);

        } else if (currentFragment instanceof ChangePasswordFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.change_password);

        } else if (currentFragment instanceof ReferalCode) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle("Referral Code");

        } else if (currentFragment instanceof InviteFriends) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.invite_friends);

        } else if (currentFragment instanceof NotificationFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.notifications);

        } else if (currentFragment instanceof SettingFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.settings);

        } else if (currentFragment instanceof ContactUsFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.contact_us);

        } else if (currentFragment instanceof FeatureRequestFragment) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.feature_request);

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current fragment is cleared on pause and set again by onResume.
        clearReferences();
    }

    @Override
    public void onDestroy() {
        // Flush queued analytics events before the fragment goes away.
        if (mixpanel != null)
            mixpanel.flush();
        super.onDestroy();
        clearReferences();
    }

    /**
     * Unlike the activity version, this clears the current fragment whichever fragment it is.
     */
    private void clearReferences() {
        Fragment currentFragment = app.getmCurrentFragment();
        if (currentFragment != null)
            app.setmCurrentFragment(null);
    }

    @Override
    public void onSuccessResponse(String tag, int id, String response) {

    }

    @Override
    public void alertPositiveBtn(int dialogId, int position, String result) {
        // Only dialogs shown with the onBackPressed id trigger back navigation.
        if (dialogId == onBackPressed)
            getActivity().onBackPressed();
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
    public void onErrorResponse(String tag, int id, String error) {
        // Online, the session's maintenance flag decides between the maintenance call and a
        // one-button alert with the error. Offline, an alert appears only when localized
        // no-internet text exists; otherwise nothing is shown.
        if (InternetUtils.isConnected(getActivity())) {
            if (session.getBooleanValues("is_call_maintainance")){
                MaintainceCall maintainceCall = new MaintainceCall();
                maintainceCall.maintainceApi(getActivity(),error);
            }

            else
                dataListDialogView.setSingleBtnAlertWithOutCallBack(getActivity(), error, getString(R.string.ok));

        } else {
            // Uses the localization data parsed in onCreate, not a fresh parse.
            if (localizationData != null && localizationData.no_internet_connection != null && !localizationData.no_internet_connection.isEmpty()) {
                dataListDialogView.setSingleBtnAlertWithOutCallBack(getActivity(), localizationData.no_internet_connection, getString(R.string.ok));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Empty hook for subclasses.
     */
    public void addImageToPrpeline(final Uri uriImagePath) {
    }

    /**
     * On a connectivity-change broadcast while the device is online, any snackbar is marked not
     * showing and closed.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the connectivity-change action is handled; other actions are ignored.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (InternetUtils.isConnected(getActivity())) {
                    if (snackBarUtil != null) {
                        snackBarUtil.setShowing(false);
                        snackBarUtil.forceCloseSnackBar();
                        snackBarUtil.nullforceCloseSnackBar();
                    }
                }

            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the current fragment and closes the snackbar and alert so they do not outlive the
        // view.
        super.onDestroyView();
        clearReferences();
        snackBarUtil.forceCloseSnackBar();
        snackBarUtil.nullforceCloseSnackBar();
        Log.d("FragmentParent","FragmentParent"+getFragmentManager().getClass().getName());
        dataListDialogView.forceCloseAlert();
    }

    @Override
    public void dataSelection(int dialogId, int postion) {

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
