/*
 * An Android settings screen for two account actions: switching email subscription on or off, and
 * permanently deleting the account. onCreate binds the views and then calls init, which themes
 * them with colors and text read from the Session. Row taps go through onClick. Every web reply
 * comes back through onSuccessResponse or onErrorResponse, keyed by a request tag, and
 * parseResponse branches on that tag. Dialog confirmations return through alertPositiveBtn, where
 * the request code decides whether to log out, send the unsubscribe request or post the delete
 * request. The isFromWeb flag stops the delete dialog from opening when the profile is reloaded
 * from onActivityResult.
 */
package com.talranor.demo.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.User;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmTextView;

import io.ghyeok.stickyswitch.widget.StickySwitch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and web callback target. session, dataListDialogView,
 * snackBarUtil and byjiLog are not declared here, so they come from AppCompatParent.
 */
public class AccountManagement extends AppCompatParent implements View.OnClickListener
{
    private RelativeLayout rlv_email, rlv_push,rlv_delete_my_account;
    private StickySwitch toggle_switch_email,toggle_switch_notify;
    /**
     * Request codes handed to dialogs and matched again in alertPositiveBtn to tell which dialog
     * was confirmed.
     */
    private final int DELETE_ACCOUNT_SUCCESS = 1255;
    private final int EMAIL_UNSUBCRIBE =1256;

    /**
     * Tags passed to WebService as the filename and returned in the callbacks. TAG_DELETE_ACCOUNT
     * is not a case label in parseResponse, so delete replies land in its default branch.
     */
    private final String TAG_DELETE_ACCOUNT ="deleteAccount";
    private final String TAG_FETCH_PROFILE ="fetchProfile";
    private final String TAG_EMAIL_UNSUBSCRIBE ="emailUnSubscribe";
    private TextView tv_email,tv_delete_my_account,tv_push;
    private GmTextView  iv_licence, iv_account_managment, iv_privacy;
    private LinearLayout llv_root_layoout,rlv_about_us,ll_accountmanagement_main;
    private LocalizationData localizationData;
    /**
     * Holds the status ("0" or "1") sent by the latest unsubscribe request. callUnSubcribeAPI sets
     * it, and a successful reply reads it to flip the stored session value.
     */
    private String email_unsubscribe;
    /**
     * True only while a profile reload started by onActivityResult is pending. It stops
     * parseResponse from opening the delete dialog, and both the reply and an error reset it.
     */
    private boolean isFromWeb = false;
    /**
     * Filled from the optional profile field of the same name, trimmed, and passed to the delete
     * confirmation dialog. It is empty when the field is absent.
     */
    private String delete_my_account_link;
    private boolean isNotLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_account_management);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rlv_email = (RelativeLayout)findViewById(R.id.rlv_email);
        rlv_push = (RelativeLayout)findViewById(R.id.rlv_push);
        rlv_delete_my_account = (RelativeLayout)findViewById(R.id.rlv_delete_my_account);
        llv_root_layoout = (LinearLayout)findViewById(R.id.llv_root_layoout);
        tv_email = (TextView)findViewById(R.id.tv_email);
        tv_delete_my_account = (TextView)findViewById(R.id.tv_delete_my_account);
        tv_push = (TextView)findViewById(R.id.tv_push);
        iv_licence = (GmTextView)findViewById(R.id.iv_licence);
        iv_account_managment=(GmTextView)findViewById(R.id.iv_account_managment);
        iv_privacy=(GmTextView)findViewById(R.id.iv_privacy);
        toggle_switch_email=(StickySwitch)findViewById(R.id.toggle_switch_email);
        ll_accountmanagement_main = (LinearLayout)findViewById(R.id.ll_accountmanagement_main);
        toggle_switch_notify = (StickySwitch)findViewById(R.id.toggle_switch_notify);

        // init runs after every findViewById because it colors and labels those views.
        init();
    }

    private void init() {
        Session session = new Session(AccountManagement.this);

        // Localization and course theme are kept in the Session as JSON strings and parsed with
        // Gson each time the screen opens. Color.parseColor then turns theme strings such as
        // "#RRGGBB" into ints and throws IllegalArgumentException for unknown formats.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Cleared here; the profile reply fills it later.
        delete_my_account_link = "";

        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.header_background_color));
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.settings.header_text_color));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = ContextCompat.getDrawable(AccountManagement.this, R.drawable.arrow);

            if(upArrow != null) {
                byjiLog.Info("Drawable", "NOT null");
                // mutate gives this drawable its own state, so the color filter does not tint
                // other uses of the same arrow resource.
                upArrow.mutate();
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            }else{
                byjiLog.Info("Drawable", "null");
            }

            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        llv_root_layoout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        ll_accountmanagement_main.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        tv_email.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_delete_my_account.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_push.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        toggle_switch_notify.setSwitchColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        tv_email.setText(localizationData.email_unsubscribe);
        tv_push.setText(localizationData.allow_push_notification);
        tv_delete_my_account.setText(localizationData.delete_myaccount);
        getSupportActionBar().setTitle(localizationData.account_management);
        // The push row is hidden. Its listener is still attached, but onClick has no case for it,
        // so taps on it do nothing.
        rlv_push.setVisibility(View.GONE);

        rlv_email.setOnClickListener(this);
        rlv_push.setOnClickListener(this);
        rlv_delete_my_account.setOnClickListener(this);
        // The email switch is hidden; the row's text alone shows the subscription state, and
        // chengeEmailSubscribeUnScribe sets that text from the stored value.
        toggle_switch_email.setVisibility(View.GONE);
        chengeEmailSubscribeUnScribe();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            // When the stored value is "0", the row shows the subscribe text and a tap sends
            // status "0" at once. Otherwise a confirmation dialog opens first, and its positive
            // button leads to status "1" via alertPositiveBtn.
            case R.id.rlv_email:
                if(session.getEmailUnSubcride().equals("0")){
                    callEmailUnSubcribeAPI(true);
                }else {
                    dataListDialogView.setEmailUnSubcribe(this, this, EMAIL_UNSUBCRIBE);
                }
                break;

            case R.id.rlv_delete_my_account:
                // Deletion starts with a profile fetch, so the login type and delete link are
                // fresh before the confirmation dialog opens.
                callProfileAPI();
                break;
        }
    }

    private void callProfileAPI() {
        // When offline, the snackbar action checks connectivity again. If still offline, tapping
        // it does nothing.
        if(InternetUtils.isConnected(this)){
            fetchUserDetails();
        }else {
            snackBarUtil.internetSnackBar(llv_root_layoout, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(InternetUtils.isConnected(AccountManagement.this)){
                        fetchUserDetails();
                    }
                }
            });
        }
    }

    private void fetchUserDetails() {
        // The reply returns with TAG_FETCH_PROFILE and is handled in the TAG_FETCH_PROFILE case of
        // parseResponse.
        WebService.getInstance(this).doRequestwithGET(this,TAG_FETCH_PROFILE, "https://api.coursehub.example/v2.0/app/appuser/profile_details"+ UserData.extraParamsForGet(this), Utils.getHeaderUser(this),this,true);
    }

    @Override
    public void onSuccessResponse(String filename, int status, String response)
    {
        // The parent callback runs first, then the reply is routed by its tag.
        super.onSuccessResponse(filename, status, response);
        parseResponse(filename, response);
    }

    @Override
    public void onErrorResponse(String filename, int status, String response)
    {
        super.onErrorResponse(filename, status, response);
        // A failed profile fetch clears isFromWeb so a later manual fetch still opens the dialog.
        // A failed unsubscribe re-renders the row from the session, undoing the text set early in
        // callEmailUnSubcribeAPI.
        if(TAG_FETCH_PROFILE.equals(filename)){
            isFromWeb = false;
        }else if(TAG_EMAIL_UNSUBSCRIBE.equals(filename)){
            chengeEmailSubscribeUnScribe();
        }
    }

    private void parseResponse(String filename, String response)
    {
        try{
            // Malformed JSON or any missing key throws here or below and is handled in the catch
            // block.
            JSONObject jsonObject = new JSONObject(response);

            switch (filename){
                // Handles the delete reply and any tag not listed. A valid reply opens a
                // one-button alert tagged DELETE_ACCOUNT_SUCCESS, and its OK logs the user out in
                // alertPositiveBtn.
                default:
                    // account deletion response
                    session.setProfileRefresh(false);
                    if(jsonObject.getBoolean("valid")) {
                        dataListDialogView.setSingleBtnAlert(DELETE_ACCOUNT_SUCCESS, this, this, jsonObject.getString("message"), localizationData.ok);
                    } else {
                        // With force_logout present, the value is stored in the static
                        // UserData.Force_Logout and handed to Utils.checkIfAccessDenied. Otherwise
                        // the server message is shown as a snackbar.
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(AccountManagement.this, jsonObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(AccountManagement.this, false, jsonObject.getString("message"), llv_root_layoout);
                        }
                    }
                    break;
                case TAG_FETCH_PROFILE:
                    if(jsonObject.getBoolean("valid"))
                    {
                        // The raw profile JSON is cached in the session.
                        session.setProfileOfflineData(jsonObject.toString());
                        User user = getGson().fromJson(jsonObject.getJSONObject("user").toString(), User.class);

                        // These fields are read again with getString, which throws when a key is
                        // absent, so a profile missing any of them goes to the catch block instead
                        // of the dialog.
                        user.first_name = jsonObject.getJSONObject("user").getString("first_name");
                        user.last_name = jsonObject.getJSONObject("user").getString("last_name");
                        user.email = jsonObject.getJSONObject("user").getString("email");
                        user.login_type = jsonObject.getJSONObject("user").getString("login_type");
                        user.social_auth_id = jsonObject.getJSONObject("user").getString("social_auth_id");

                        user.profile_pic_url = jsonObject.getJSONObject("user").getString("profile_pic_url").trim();

                        // The link is optional; without it the dialog gets an empty string.
                        if(jsonObject.getJSONObject("user").has("delete_my_account_link")){
                            delete_my_account_link = jsonObject.getJSONObject("user").getString("delete_my_account_link").trim();
                        }else {
                            delete_my_account_link = "";
                        }
                        // The login type is stored before the dialog opens because deleteMyAccount
                        // reads it back from the session.
                        session.setLoginType(user.login_type);
                        session.setEmail(user.email);
                        session.setSocialId(user.social_auth_id);
                        session.setFirstName(user.first_name);
                        session.setLastName(user.last_name);
                        if(!isFromWeb) {
                            // Facebook and Google logins get the dialog variant flagged true. For
                            // these, deleteMyAccount sends the entered text as email rather than
                            // as a hashed password.
                            if (user.login_type.equals("facebook") || user.login_type.equals("google")) {
                                dataListDialogView.setDeleteConfirmation(this, this, true,delete_my_account_link);
                            } else {
                                dataListDialogView.setDeleteConfirmation(this, this, false,delete_my_account_link);
                            }
                        }else {
                            // A reload after the web page only refreshes the cached profile, then
                            // clears the flag.
                            isFromWeb = false;
                        }
                    }
                    else
                    {
                        isFromWeb = false;
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(AccountManagement.this, jsonObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(AccountManagement.this, false, jsonObject.getString("message"), llv_root_layoout);
                        }
                    }
                    break;

                case TAG_EMAIL_UNSUBSCRIBE:
                    if(jsonObject.getBoolean("valid")) {
                        // The stored value becomes the opposite of the sent status. Sending "0"
                        // stores "1", and sending "1" stores "0".
                        session.setEmailUnSubcride(email_unsubscribe.equals("1") ? "0" : "1");
                        dataListDialogView.setCustomAlertAsSnackBar(this, true,  jsonObject.getString("message"), llv_root_layoout);
                        chengeEmailSubscribeUnScribe();
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(AccountManagement.this,  jsonObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(this, false, jsonObject.getString("message"), llv_root_layoout);
                        }

                    }
                    // This runs after both branches, so the row text matches the session even when
                    // the server rejects the change.
                    chengeEmailSubscribeUnScribe();
                    isNotLoad = false;
                    break;
            }
        }catch (Exception e){
            // The raw response plus the exception message go into the session. The failure is then
            // reported through onErrorResponse with status 200, so its per-tag cleanup also runs
            // for parse errors.
            session.setResponse(response+e.getMessage());
            onErrorResponse(filename, 200, getString(R.string.unable_to_call_api));
            e.printStackTrace();
        }
    }

    private void chengeEmailSubscribeUnScribe() {
        // A stored "0" shows the subscribe label; any other value, including "1", shows the
        // unsubscribe label.
        if(session.getEmailUnSubcride().equalsIgnoreCase("0")){
            tv_email.setText(localizationData.email_subscribe);
        }  else{
            tv_email.setText(localizationData.email_unsubscribe);
        }
    }

    @Override
    public void alertPositiveBtn(int tag_request_code, int whichActivity, String message) {
        super.alertPositiveBtn(tag_request_code, whichActivity, message);
        // EMAIL_UNSUBCRIBE with whichActivity 1 sends status "1", and with 2 does nothing. Every
        // other combination not caught by the first branch reaches deleteMyAccount, and the
        // dialog's message is used as the entered credential.
        if(tag_request_code == DELETE_ACCOUNT_SUCCESS){
            Utils.userLogout(this);
        }else  if(tag_request_code == EMAIL_UNSUBCRIBE && whichActivity == 1){
            callEmailUnSubcribeAPI(false);
        }else  if(!(tag_request_code == EMAIL_UNSUBCRIBE && whichActivity == 2)){
            deleteMyAccount(message);
        }
    }

    /**
     * isEnabled true sends status "0", and false sends "1". The online path sets the unsubscribe
     * label before the reply; the offline retry path skips that.
     */
    private void callEmailUnSubcribeAPI(final Boolean isEnabled)
    {
        if(InternetUtils.isConnected(this)){
            tv_email.setText(localizationData.email_unsubscribe);
            callUnSubcribeAPI(isEnabled);
        }else {
            snackBarUtil.internetSnackBar(llv_root_layoout, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(InternetUtils.isConnected(AccountManagement.this)){
                        callUnSubcribeAPI(isEnabled);
                    }
                }
            });
        }
    }

    private void callUnSubcribeAPI(Boolean isEnabled)
    {
        // Kept in the field so parseResponse can flip the session value once the server accepts
        // it.
        email_unsubscribe = isEnabled ? "0" : "1";
        String url = "https://api.coursehub.example/v2.0/app/appuser/unsubscribe_email" + UserData.extraParamsForGet(this) + "&status=" + email_unsubscribe;
        WebService.getInstance(this).doRequestwithGET(this,TAG_EMAIL_UNSUBSCRIBE, url, Utils.getHeaderUser(this),this,true);
    }

    private void deleteMyAccount(String message) {
        try {

            // Social logins send the entered text as the email. Other logins send its MD5 from
            // Utils.getMD5Password as the password. The body is
            // {"user":{...,"login_type"},"device":...}.
            UserData userData = new UserData();
            JSONObject user_details = new JSONObject();
            String login_mode =session.getLoginType();
            if(login_mode.equals("facebook") || login_mode.equals("google")) {
                user_details.put("email",message);
            }else {
                user_details.put("password", Utils.getMD5Password(message));
            }
            user_details.put("login_type",login_mode);
            JSONObject object = new JSONObject();
            object.put("user", user_details);
            object.put("device",userData.deviceKeysource(this));
            // The reply is tagged TAG_DELETE_ACCOUNT and handled by the default branch of
            // parseResponse.
            WebService.getInstance(this).doRequestwithPOST(this,TAG_DELETE_ACCOUNT,"https://api.coursehub.example/v2.0/app/appuser/permanent_delete_single_app_user_access",object,Utils.getHeaderUser(this),this,true);
            } catch (JSONException e)
        {
            // A JSONException is only logged, so no request is sent and no message appears.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the web delete page: reload the profile without showing the dialog
        if(requestCode==341 && InternetUtils.isConnected(this)){
            // The flag is set before the request so the profile reply sees it and skips the
            // dialog. When offline, returning from the page does nothing.
            isFromWeb = true;
            fetchUserDetails();
        }
    }

}
