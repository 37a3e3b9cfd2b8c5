/*
 * Runs the sign-in screen. It shows the social-login fragment in base_container, reads
 * localization and course data from the session, and prepares Facebook and Google sign-in. A
 * deep-link URLData extra can swap in the login or register fragment. Either provider fills the
 * shared str_* fields and imageUrl, then socialAuthentication posts them under tag
 * "socialApiCall". The inherited onSuccessResponse/onErrorResponse callbacks bring the reply back.
 * parseResponse either stores the user in Session and leaves the screen, or opens a dialog whose
 * id constant routes the user's answer back through the alert callbacks.
 */
package com.talranor.demo.initscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.talranor.demo.R;
import com.talranor.demo.buisness.MaintainceCall;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.imageslider.ImageSliderActivity;
import com.talranor.demo.login.LoginFragment;
import com.talranor.demo.login.SocialLoginFragment;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.URLData;
import com.talranor.demo.models.User;
import com.talranor.demo.models.UserData;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.register.RegisterFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.termsprivacy.TermsPrivacyActivity;
import com.talranor.demo.utils.DownloadCourseService;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start-up screen handling login, including Facebook and Google social login.
 */
public class InitActivity extends AppCompatParent implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Log tag passed to both Log and byjiLog calls throughout the screen.
     */
    private final String TAG = "InitActivity";

    // For Gplus SignIn Intent Result
    private static final int RC_SIGN_IN = 9001;
    /**
     * Deep-link data from the latest intent; set only when the extras contain "url_data", and left
     * at its old value otherwise.
     */
    private URLData urlData;
    /**
     * Used only to build the "device" part of the social_login request body.
     */
    private UserData userData;
    /**
     * Parsed from session JSON in initialize; every alert, snackbar text and the terms/privacy
     * matching reads it, so it must be set before any provider callback or
     * getTermsPrivacySpannable runs.
     */
    private LocalizationData localizationData;
    /**
     * Parsed from session JSON; supplies the background images, theme text colour, default profile
     * icon, the reward switch and the slider-skip setting.
     */
    private CourseData courseData;
    private Session session;
    /**
     * Holds every fragment swapped in by setFragment and anchors every snackbar.
     */
    private FrameLayout base_container;

    /**
     * Dialog ids: each dialog opens with one of these, and the alert callbacks branch on the same
     * id to know which dialog was answered, so the six values must stay distinct.
     */
    private final int FORCEREGISTER = 1;
    private final int SOCIALMAILMISSED_ALREADYEXIST = 2;
    private final int IS_APP_NEW = 3;
    private final int NODATA = 4;
    private final int NODATA2 = 5;
    private final int LOGIN = 6;

    /**
     * Filled by whichever provider signed in last; both request builders read these fields, so a
     * provider must set them before a request is built.
     */
    private String str_firstname;
    private String str_lastname;
    private String str_email;
    private String str_id;
    /**
     * Either "facebook" or "google"; parseResponse acts only when it equals one of these, and
     * logoutIfAlreadyExist uses it to pick which provider to sign out.
     */
    private String str_loginType;

    /**
     * Profile photo sent as profile_picture_url; an empty string means no usable photo was found.
     */
    private String imageUrl;
    /**
     * Keeps the server message so the email dialog can reopen with the same title after the NODATA
     * alert is dismissed.
     */
    private String titleMsg = "";
    /**
     * True until the first force_register reply; that reply shows the plain referral prompt, and
     * every later one in this activity shows the invalid-code prompt, because nothing sets it back
     * to true.
     */
    private Boolean isForceLogoutFirstTime = true;
    /**
     * Sent as 1 or 0; set true only when the server reports fbmailmissed, and cleared on every
     * response and on cancelling the email dialog, so it applies to one follow-up request.
     */
    private Boolean is_custom_email = false;

    //=================FB Login-Integration========================
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * Kept current both by the login callback and by accessTokenTracker; fetchUserDetails sends
     * whatever token is here.
     */
    private AccessToken accessToken;
    /**
     * Receives activity results forwarded from onActivityResult; without that forwarding the
     * Facebook login callbacks never fire.
     */
    private CallbackManager callbackManager;

    /**
     * Built in initGplus with enableAutoManage, so its connection follows this activity's start
     * and stop.
     */
    private GoogleApiClient mGoogleApiClient;
    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Session must exist before initialize because initialize reads localization and course data
     * from it; the Facebook SDK is initialised before initFB registers its callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        base_container = (FrameLayout) findViewById(R.id.base_container);
        session = new Session(this);

        // Initializing FB SDK
        FacebookSdk.sdkInitialize(this);

        initialize();
    }

    /**
     * Parses session data before initFB and initGplus, because their callbacks show texts from
     * localizationData; init runs last so a deep link can replace the default fragment.
     */
    private void initialize() {

        // Dynamic launcher shortcuts exist from API 25; every time this screen is created it
        // clears any that are present.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            if (shortcutManager.getDynamicShortcuts().size() > 0) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }

        // Default content; init may replace it at once when the intent carries a login or register
        // deep link.
        setFragment(new SocialLoginFragment(), "socialLogin", null);

        // User Data Class Object Creation
        userData = new UserData();

        // Getting Localization Data From Session
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        // Getting Course Data From Session
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        // Background precedence: app_auth_background if non-empty, else splash_screen, else none;
        // the chain assumes the session holds course data with course and course_intro, or a
        // NullPointerException follows.
        if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()) {
            Utils.applyBackground(courseData.course.course_intro.app_auth_background, this, base_container);
        } else if (courseData.course.course_intro.splash_screen != null && !courseData.course.course_intro.splash_screen.isEmpty()) {
            Utils.applyBackground(courseData.course.course_intro.splash_screen, this, base_container);
        }

        // FB initialization
        initFB();

        // Gplus initialization
        initGplus();

        // Routes on the launching intent; onNewIntent routes later intents the same way.
        init(getIntent());
    }

    /**
     * Runs when the activity is reused for a new intent; getIntent still returns the old one, so
     * the new intent is passed straight to init.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    /**
     * Chooses a fragment from the "url_data" extra: "applogin" or "enduser_activate" opens
     * LoginFragment, "appregister" opens RegisterFragment, and any other page keeps the current
     * fragment; a null page throws.
     */
    private void init(Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null && bundle.containsKey("url_data")) {

            urlData = (URLData) bundle.getSerializable("url_data");

            if (urlData != null && (urlData.page.equals("applogin") || urlData.page.equals("enduser_activate"))) {

                Bundle data = new Bundle();

                if (urlData.app_user_email != null && !urlData.app_user_email.isEmpty()) {
                    data.putString("email", urlData.app_user_email);
                } else if (urlData.email_address != null && !urlData.email_address.isEmpty()) {
                    data.putString("email", urlData.email_address);
                } else if (urlData.email != null && !urlData.email.isEmpty()) {
                    data.putString("email", urlData.email);
                }

                setFragment(new LoginFragment(), "login", data);

            } else if (urlData != null && urlData.page.equals("appregister")) {

                // Each non-empty field is copied under its own key; empty ones are omitted, so the
                // register fragment sees no key rather than an empty value.
                Bundle bundle2 = new Bundle();

                if (urlData.first_name != null && !urlData.first_name.isEmpty()) {
                    bundle2.putString("firstName", urlData.first_name);
                }

                if (urlData.last_name != null && !urlData.last_name.isEmpty()) {
                    bundle2.putString("lastName", urlData.last_name);
                }

                if (urlData.referred_by != null && !urlData.referred_by.isEmpty()) {
                    bundle2.putString("referred_by", urlData.referred_by);
                }

                if (urlData.email_address != null && !urlData.email_address.isEmpty()) {
                    bundle2.putString("email", urlData.email_address);
                }

                setFragment(new RegisterFragment(), "register", bundle2);
            }
        }
    }

    /**
     * Forwards back presses to each attached fragment implementing OnBackPressedListener; the
     * activity's default back handling is not invoked, so closing is left to those fragments.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof OnBackPressedListener) {
                    ((OnBackPressedListener) fragment).onBackPressed();
                }
            }
        }
    }

    /**
     * Set Fragment to this Page
     *
     * @param fragment - New Fragment add to the Page
     * @param bundle   - Bundle Data from the Intent
     */
    public void setFragment(Fragment fragment, String tag, Bundle bundle) {
        // replace removes whatever is in base_container, and nothing is added to the back stack,
        // so back never restores the earlier fragment. commit is asynchronous and, per the support
        // library, throws IllegalStateException if state has already been saved.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        transaction.replace(R.id.base_container, fragment, tag);
        transaction.commit();
    }

    /**
     * Set Fragment to this Page
     *
     * @param fragment - New Fragment add to the Page
     * @param bundle   - Bundle Data from the Intent
     */
    public void setFragment(Fragment fragment, String tag, Bundle bundle, Boolean isSlideLeft) {
        // isSlideLeft true makes the new fragment enter from the right while the old exits left;
        // false mirrors it. A null Boolean would throw on unboxing. Otherwise it matches the
        // three-argument variant.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isSlideLeft) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_right, R.anim.exit_to_left);
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_left, R.anim.exit_to_right);
        }
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        transaction.replace(R.id.base_container, fragment, tag);
        transaction.commit();
    }

    public SpannableString getTermsPrivacySpannable(final Context context, String string) {
        SpannableString spannableString = new SpannableString(string);
        String tempStr = string.trim();
        if (tempStr.contains(localizationData.terms)) {
            ClickableSpan termsClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Records an analytics event, then opens TermsPrivacyActivity with the flag
                    // that selects the terms page.
                    mixpanel.track(context, "Social-Login-Terms", false);
                    Intent intent = new Intent(context, TermsPrivacyActivity.class);
                    intent.putExtra("isTermsAndCondition", true);
                    startActivity(intent);
                }
            };
            int termsIndex = string.indexOf(localizationData.terms);
            spannableString.setSpan(termsClick, termsIndex, (termsIndex + localizationData.terms.length()), 0);
            // Color.parseColor throws IllegalArgumentException if the theme's body_text_color is
            // not a valid colour string.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(courseData.course.theme.screens.auth.body_text_color)), termsIndex, (termsIndex + localizationData.terms.length()), 0);
            spannableString.setSpan(new UnderlineSpan(), termsIndex, (termsIndex + localizationData.terms.length()), 0);
        }
        if (tempStr.contains(localizationData.privacy)) {
            ClickableSpan privacyClick = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Same as the terms click, but the extra selects the privacy page.
                    mixpanel.track(context, "Social-Login-TermsPrivacyActivity", false);
                    Intent intent = new Intent(context, TermsPrivacyActivity.class);
                    intent.putExtra("isPrivacyPolicy", true);
                    startActivity(intent);
                }
            };
            int privacyIndex = string.indexOf(localizationData.privacy);
            spannableString.setSpan(privacyClick, privacyIndex, (privacyIndex + localizationData.privacy.length()), 0);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(courseData.course.theme.screens.auth.body_text_color)), privacyIndex, (privacyIndex + localizationData.privacy.length()), 0);
            spannableString.setSpan(new UnderlineSpan(), privacyIndex, (privacyIndex + localizationData.privacy.length()), 0);
        }

        return spannableString;
    }

    /**
     * FB initialization
     */
    private void initFB() {
        // Registers the login callback on the LoginManager singleton; results reach it only
        // through callbackManager, fed from onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login stores the token and, when online, requests the Graph
                        // profile that fills the str_* fields.
                        accessToken = loginResult.getAccessToken();
                        byjiLog.Info(TAG, loginResult.getAccessToken() + "");
                        Log.e("access token is ", loginResult.getAccessToken() + "");
                        if (InternetUtils.isConnected(InitActivity.this)) {
                            fetchUserDetails();
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this,
                                    true, localizationData.no_internet_connection, base_container);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only logs and hides the keyboard; the user stays on the current
                        // fragment.
                        Log.e(TAG, "onCancel: FB");
                        byjiLog.Error(TAG, "onCancel: FB");
                        Utils.hideKeyBoard(InitActivity.this);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e(TAG, "onERROR: FB === " + exception.getMessage());
                        byjiLog.Error(TAG, "onERROR: FB === " + exception.getMessage());
                        Utils.hideKeyBoard(InitActivity.this);
                        // Errors show a snackbar only when offline; other errors are just logged.
                        if (!InternetUtils.isConnected(InitActivity.this)) {
                            dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this,
                                    true, localizationData.no_internet_connection, base_container);
                        }

                    }
                });

        // Keeps accessToken in step with the SDK's current token, including changes from outside
        // this login flow.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                InitActivity.this.accessToken = newToken;
            }
        };

        accessTokenTracker.startTracking();
        // Stops itself after the first profile change, so it asks for the current profile once.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Profile.fetchProfileForCurrentAccessToken();
                Profile.getCurrentProfile();
                profileTracker.stopTracking();
            }
        };
        profileTracker.startTracking();
    }

    /**
     * FB Login Button Action
     */
    public void facebookLogin() {
        // Requests profile, friends and email permissions; the outcome arrives later via
        // onActivityResult and callbackManager in the callback from initFB.
        if (InternetUtils.isConnected(this)) {
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("public_profile", "user_friends", "email"));
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this,
                    true, localizationData.no_internet_connection, base_container);
        }
    }

    private void initGplus() {
        // DEFAULT_SIGN_IN gives the account id and basic profile; the builder also asks for an ID
        // token and the email, which handleSignInResult reads.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // enableAutoManage connects in onStart, disconnects in onStop, and reports unresolved
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * The sign-in intent is built before the connectivity check; if building it throws, the
     * exception message is shown as a snackbar.
     */
    public void GplusLogin() {
        try {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            if (InternetUtils.isConnected(this)) {
                // The result returns to onActivityResult with RC_SIGN_IN.
                startActivityForResult(signInIntent, RC_SIGN_IN);
            } else {
                dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this,
                        true, localizationData.no_internet_connection, base_container);
            }
        } catch (Exception e) {
            dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this,
                    false, e.getMessage(), base_container);
        }
    }

    /**
     * Only calls super; the Google client connects on its own through enableAutoManage.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    // Facebook Logout Session
    private void facebookLogout() {
        // Clears the Facebook login so the next attempt prompts again; parseResponse calls it
        // after every social_login reply for Facebook.
        LoginManager.getInstance().logOut();
    }

    // Gplus Logout Session
    private void GplusLogout() {
        // Sign-out is asynchronous; the callback logs the same line whatever the returned status.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.e(TAG, "onResult: Signout Successfully");
                    }
                });
    }

    /**
     * Fetch User Details From Facebook
     */
    private void fetchUserDetails() {
        // Asks the Graph API for the fields listed below; a missing email becomes "". A silhouette
        // picture clears imageUrl; otherwise it is rebuilt as the large picture URL for str_id. A
        // JSON failure leaves imageUrl at whatever was assigned before the failure.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object, as on a Graph error, shows the no-internet snackbar and sends
                // nothing.
                if (InternetUtils.isConnected(InitActivity.this) && object != null) {
                    Log.e("FBobject", "" + object);
                    byjiLog.Info(TAG, "" + object);
                    str_loginType = "facebook";

                    str_firstname = object.optString("first_name");
                    str_lastname = object.optString("last_name");
                    str_id = object.optString("id");

                    if (object.has("email"))
                        str_email = object.optString("email");
                    else
                        str_email = "";

                    if (object.has("picture")) {
                        try {
                            JSONObject pictureObject = object.getJSONObject("picture");
                            JSONObject data = pictureObject.getJSONObject("data");
                            imageUrl = data.getString("url");
                            Boolean isSilhouette = data.getBoolean("is_silhouette");
                            if (isSilhouette) {
                                imageUrl = "";
                            } else {
                                imageUrl = "http://graph.facebook.com/" + str_id + "/picture?type=large";
                            }
                        } catch (JSONException e) {
                            byjiLog.Error(TAG, e.getMessage());
                        }
                    }

                    socialAuthentication();
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this, true, localizationData.no_internet_connection, base_container);
                }
            }
        });

        Bundle parameters = new Bundle();
        // The field list decides which keys the callback can read.
        parameters.putString("fields", "id,name, email, birthday,gender,first_name,last_name,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds {"device": ..., "user": {...}} from the str_* fields, is_custom_email and imageUrl,
     * then posts it under tag "socialApiCall", which parseResponse uses to recognise the reply. If
     * deviceParams yields invalid JSON, the error is logged and no request is sent.
     */
    private void socialAuthentication() {
        try {
            JSONObject paramsObject = new JSONObject();

            JSONObject deviceObject = new JSONObject(userData.deviceParams(this));
            paramsObject.put("device", deviceObject);

            JSONObject userObject = new JSONObject();
            userObject.put("first_name", str_firstname);
            userObject.put("last_name", str_lastname);
            userObject.put("email", str_email);
            userObject.put("login_type", str_loginType);
            userObject.put("is_custom_email", is_custom_email ? 1 : 0);
            userObject.put("social_auth_id", str_id);
            userObject.put("source", "android");
            userObject.put("profile_picture", "");
            userObject.put("profile_picture_url", imageUrl);

            paramsObject.put("user", userObject);

            Log.e("TAG", "socialAuthentication: " + paramsObject);

            // Passes this activity as listener, so the reply comes back through onSuccessResponse
            // or onErrorResponse.
            WebService.getInstance(this).doRequestwithPOST(this, "socialApiCall",
                    "https://api.learnapp.example/v2.0/app/appuser/social_login", paramsObject, Utils.getHeaderCourseAuthToken(), this, true);

        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Same body as socialAuthentication plus referred_by; callers pass "" when the user skips or
     * rewards are off, and the typed code otherwise.
     */
    private void socialAuthenticationReferredBy(String referred_by) {
        try {
            JSONObject paramsObject = new JSONObject();

            JSONObject deviceObject = new JSONObject(userData.deviceParams(this));
            paramsObject.put("device", deviceObject);

            JSONObject userObject = new JSONObject();
            userObject.put("first_name", str_firstname);
            userObject.put("last_name", str_lastname);
            userObject.put("email", str_email);
            userObject.put("login_type", str_loginType);
            userObject.put("is_custom_email", is_custom_email ? 1 : 0);
            userObject.put("social_auth_id", str_id);
            userObject.put("source", "android");
            userObject.put("profile_picture", "");
            userObject.put("profile_picture_url", imageUrl);
            userObject.put("referred_by", referred_by);

            paramsObject.put("user", userObject);

            Log.e("TAG", "socialAuthenticationReferredBy: " + paramsObject);

            WebService.getInstance(this).doRequestwithPOST(this, "socialApiCall",
                    "https://api.learnapp.example/v2.0/app/appuser/social_login", paramsObject, Utils.getHeaderCourseAuthToken(), this, true);

        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Success Response from the Webservice call
     */
    @Override
    public void onSuccessResponse(String tag, int code, String response) {
        // is_custom_email is cleared before parsing so the flag from an email prompt covers only
        // the request that carried it; parseResponse may set it again.
        super.onSuccessResponse(tag, code, response);
        is_custom_email = false;
        parseResponse(tag, response);
    }

    /**
     * Error Response from the Webservice call
     */
    @Override
    public void onErrorResponse(String tag, int code, String response) {
        // Online with the session's maintenance flag set hands the error body to MaintainceCall;
        // online without it shows the body as a snackbar; offline shows the no-internet text. The
        // flag is cleared in every case.
        if (InternetUtils.isConnected(this)) {
            if (session.getBooleanValues("is_call_maintainance")) {
                new MaintainceCall().maintainceApi(this, response);
            } else {
                dataListDialogView.setCustomAlertAsSnackBar(this, false, response, base_container);
            }
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(this, true,
                    localizationData.no_internet_connection, base_container);
        }
        is_custom_email = false;
    }

    /**
     * Parse the Webservice Response
     */
    private void parseResponse(String tag, String response) {
        // Handles replies tagged "socialApiCall" for the provider in str_loginType; that provider
        // is signed out first, whatever the outcome. Any exception, such as invalid JSON or a
        // missing "message", stores the raw response and error text in the session and goes to
        // onErrorResponse with the generic text.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (TextUtils.equals(tag, "socialApiCall")) {
                if(TextUtils.equals(str_loginType, "facebook")) {
                    // Here FB Logout
                    facebookLogout();
                    // Valid with a "user" object logs the user in; valid without one shows the
                    // server message.
                    if (jsonObject.has("valid") && jsonObject.getBoolean("valid")) {

                        if(jsonObject.has("user")) {
                            // Gson maps the user object onto User; every field below is copied
                            // into Session before the user is marked logged in.
                            User user = getGson().fromJson(jsonObject.getJSONObject("user").toString(), User.class);
                            // If successfully FB login, Set the session values.
                            session.setUserAccessToken(user.user_access_token);
                            session.setAppAuthAccessToken(user.app_authorization_access_token);
                            session.setReferralCode(user.referral_code);
                            session.setReferralMessage(user.referral_message);
                            session.setShareUrl(user.share_url);
                            session.setLoginType(user.login_type);
                            session.setEmail(user.email);
                            session.setSocialId(user.social_auth_id);
                            session.setFirstName(user.first_name);
                            session.setLastName(user.last_name);
                            session.setEmailUnSubcride(user.is_email_subscribed);
                            // An empty profile_pic_url falls back to the theme's default profile
                            // icon.
                            if (TextUtils.isEmpty(user.profile_pic_url)) {
                                session.setProfilePictureUrl(courseData.course.theme.screens.my_profile.profile_default_icon);
                            } else {
                                session.setProfilePictureUrl(user.profile_pic_url);
                            }
                            session.setIsUserLogin(true);
                            // Stores the device's default time-zone ID at login.
                            session.putStringValues("time_zone", TimeZone.getDefault().getID());

                            if (jsonObject.has("videos_wifi")) {
                                // "0" means videos are limited to Wi-Fi: "0" stores true, and any
                                // other value stores false.
                                session.setVideosWifi(jsonObject.getString("videos_wifi").equals("0"));
                            }

                            if (jsonObject.has("audio_enabled")) {
                                // "1" turns audio on; any other value turns it off.
                                session.setAudioSetting(jsonObject.getString("audio_enabled").equals("1"));
                            }

                            // The whole response, not just the array, is saved under
                            // "course_urls"; a non-empty list is handed to DownloadCourseService
                            // only when online.
                            if (jsonObject.has("course_urls")) {
                                session.putStringValues("course_urls", response);
                                ArrayList<String> listUrls = new ArrayList<>();
                                JSONArray json = jsonObject.getJSONArray("course_urls");
                                if (json != null && json.length() != 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        listUrls.add(json.getString(i));
                                    }

                                    if (InternetUtils.isConnected(getApplicationContext())) {
                                        Intent intent = new Intent(this, DownloadCourseService.class);
                                        intent.putExtra("urls", listUrls);
                                        startService(intent);
                                    }
                                }
                            }

                            mixpanel.track(this, "Facebook-Login-Success", false);
                            mixpanel.track(this, "Facebook-Login-User", true);

                            // "1" shows an alert with id IS_APP_NEW, whose OK leads to
                            // callProfileDetails through alertPositiveBtn; otherwise navigation
                            // happens at once.
                            if (jsonObject.has("is_app_new_access") && jsonObject.getString("is_app_new_access").equals("1")) {
                                dataListDialogView.setSingleBtnAlert(IS_APP_NEW, this, this,
                                        jsonObject.getString("message"), localizationData.ok);
                            } else {
                                callProfileDetails();
                            }
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(this, false,
                                    jsonObject.getString("message"), base_container);
                        }

                    } else {
                        // Invalid User or User not exist
                        mixpanel.track(this, "Facebook-Login-Failed", false);
                        // The key's presence alone triggers this; reward "1" asks for a referral
                        // code, and any other value re-posts at once with an empty referrer.
                        if (jsonObject.has("force_register")) {
                            if (courseData.general_settings.reward.equals("1")) {
                                if (isForceLogoutFirstTime) {
                                    isForceLogoutFirstTime = false;
                                    showReferralCodeDialogBox(localizationData.enter_referral_code, localizationData.referral_code);
                                } else {
                                    showReferralCodeDialogBox(localizationData.valid_referral_code, localizationData.invalid_referral_code);
                                }
                            } else {
                                socialAuthenticationReferredBy("");
                            }
                        } else if ((jsonObject.has("fbmailmissed") && jsonObject.getBoolean("fbmailmissed"))
                                || (jsonObject.has("socialmailalreadyexists") && jsonObject.getBoolean("socialmailalreadyexists"))) {
                            // Getting All The Conditions For Enter Email
                            mixpanel.track(this, "Facebook-Email-Exits", false); // If Email Id not exist
                            // optBoolean yields false when the key is absent, so a
                            // socialmailalreadyexists reply leaves the flag false while
                            // fbmailmissed sets it true.
                            is_custom_email = jsonObject.optBoolean("fbmailmissed"); // Social return mail(or) Enter Mail by us
                            // Without a message no dialog is shown and the flow stops here.
                            if (jsonObject.has("message")) {
                                titleMsg = jsonObject.getString("message");
                                showEmailDialogBox(titleMsg);
                            }
                        } else if (jsonObject.has("normalmailalreadyexists") && jsonObject.getBoolean("normalmailalreadyexists")) {
                            // The LOGIN alert's button opens LoginFragment prefilled with
                            // str_email.
                            dataListDialogView.setSingleBtnAlert(LOGIN, this, this,
                                    jsonObject.getString("message"), localizationData.sign_in);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(this, false,
                                    jsonObject.getString("message"), base_container);
                        }
                    }
                }else if(TextUtils.equals(str_loginType, "google")) {
                    // Here Gplus Logout
                    GplusLogout();
                    // Mirrors the Facebook branch step for step, with Google sign-out and Google
                    // event names.
                    if (jsonObject.has("valid") && jsonObject.getBoolean("valid")) {

                        if(jsonObject.has("user")) {
                            User user = getGson().fromJson(jsonObject.getJSONObject("user").toString(), User.class);
                            // If successfully Gplus login, Set the session values.
                            session.setUserAccessToken(user.user_access_token);
                            session.setAppAuthAccessToken(user.app_authorization_access_token);
                            session.setReferralCode(user.referral_code);
                            session.setReferralMessage(user.referral_message);
                            session.setShareUrl(user.share_url);
                            session.setLoginType(user.login_type);
                            session.setEmail(user.email);
                            session.setSocialId(user.social_auth_id);
                            session.setFirstName(user.first_name);
                            session.setLastName(user.last_name);
                            session.setEmailUnSubcride(user.is_email_subscribed);
                            if (TextUtils.isEmpty(user.profile_pic_url)) {
                                session.setProfilePictureUrl(courseData.course.theme.screens.my_profile.profile_default_icon);
                            } else {
                                session.setProfilePictureUrl(user.profile_pic_url);
                            }
                            session.setIsUserLogin(true);
                            session.putStringValues("time_zone", TimeZone.getDefault().getID());

                            if (jsonObject.has("videos_wifi")) {
                                session.setVideosWifi(jsonObject.getString("videos_wifi").equals("0"));
                            }

                            if (jsonObject.has("audio_enabled")) {
                                session.setAudioSetting(jsonObject.getString("audio_enabled").equals("1"));
                            }

                            if (jsonObject.has("course_urls")) {
                                session.putStringValues("course_urls", response);

                                ArrayList<String> listUrls = new ArrayList<>();
                                JSONArray json = jsonObject.getJSONArray("course_urls");
                                if (json != null && json.length() != 0) {
                                    for (int i = 0; i < json.length(); i++) {
                                        listUrls.add(json.getString(i));
                                    }

                                    // Checks connectivity with the activity context rather than
                                    // the application context; the outcome is the same check.
                                    if (InternetUtils.isConnected(this)) {
                                        Intent intent = new Intent(this, DownloadCourseService.class);
                                        intent.putExtra("urls", listUrls);
                                        startService(intent);
                                    }
                                }
                            }

                            mixpanel.track(this, "Google-Login-Success", false);
                            mixpanel.track(this, "Google-Login-User", true);

                            if (jsonObject.has("is_app_new_access") && jsonObject.getString("is_app_new_access").equals("1")) {
                                dataListDialogView.setSingleBtnAlert(IS_APP_NEW, this, this,
                                        jsonObject.getString("message"), localizationData.ok);
                            } else {
                                callProfileDetails();
                            }
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(this, false,
                                    jsonObject.getString("message"), base_container);
                        }

                    } else {
                        // Invalid User or User is not exist
                        mixpanel.track(this, "Google-Login-Failed", false);
                        // Same force_register handling as the Facebook branch, sharing
                        // isForceLogoutFirstTime between providers.
                        if (jsonObject.has("force_register")) {
                            if (courseData.general_settings.reward.equals("1")) {
                                if (isForceLogoutFirstTime) {
                                    isForceLogoutFirstTime = false;
                                    showReferralCodeDialogBox(localizationData.enter_referral_code, localizationData.referral_code);
                                } else {
                                    showReferralCodeDialogBox(localizationData.valid_referral_code, localizationData.invalid_referral_code);
                                }
                            } else {
                                socialAuthenticationReferredBy("");
                            }
                        } else if ((jsonObject.has("fbmailmissed") && jsonObject.getBoolean("fbmailmissed"))
                                || (jsonObject.has("socialmailalreadyexists") && jsonObject.getBoolean("socialmailalreadyexists"))) {
                            // Getting All The Conditions For Enter Email
                            mixpanel.track(this, "Facebook-Email-Exits", false); // If Email Id not exist
                            is_custom_email = jsonObject.optBoolean("fbmailmissed"); // Social return mail(or) Enter Mail by us
                            if (jsonObject.has("message")) {
                                titleMsg = jsonObject.getString("message");
                                showEmailDialogBox(titleMsg);
                            }
                        } else if (jsonObject.has("normalmailalreadyexists") && jsonObject.getBoolean("normalmailalreadyexists")) {
                            dataListDialogView.setSingleBtnAlert(LOGIN, this, this,
                                    jsonObject.getString("message"), localizationData.sign_in);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(this, false,
                                    jsonObject.getString("message"), base_container);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Runs for any failure in the branches above, including a "message" missing where
            // getString expects it.
            e.printStackTrace();
            session.setResponse(response+e.getMessage());
            // Reports code 200 with the generic string, so the user sees that text instead of the
            // raw body.
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * If the session has no "appear_first" flag and sliders are not skipped ("0"), the slider
     * opens; otherwise MainActivity opens when the push screen was shown or "not now" was clicked,
     * else NotificationPermission. finish runs on every path, so back never returns here.
     */
    private void callProfileDetails() {
        if (!session.getBooleanValues("appear_first") && courseData.general_settings.skip_app_sliders.equals("0")) {
            startActivity(new Intent(InitActivity.this, ImageSliderActivity.class));
            finish();
        } else {
            if (session.getPushNotificationScreen() || session.getisClickedNotNow()) {
                startActivity(new Intent(InitActivity.this, MainActivity.class));
            } else {
                startActivity(new Intent(InitActivity.this, NotificationPermission.class));
            }
            finish();
        }
    }

    // ASKS THE USER TO ENTER AN EMAIL ID
    private void showEmailDialogBox(String msgTitle) {
        // Email entry dialog with OK and cancel and an empty hint; answers return as
        // SOCIALMAILMISSED_ALREADYEXIST through alertPositiveBtnWithValue or alertNegativeBtn.
        dataListDialogView.setDoubleBtnAlertWithTitleWithEdittext(SOCIALMAILMISSED_ALREADYEXIST,
                this, this, msgTitle, localizationData.ok, localizationData.cancel, "", true);
    }

    // WHEN PRESS REGISTER HERE CONFIGURING REFERRAL CODE
    private void showReferralCodeDialogBox(String msgTitle, String hintText) {
        // Referral dialog with submit and skip; the hint is the second argument, and answers
        // return as FORCEREGISTER.
        dataListDialogView.setDoubleBtnAlertWithTitleWithEdittext(FORCEREGISTER, this,
                this, msgTitle, localizationData.submit, localizationData.skip, hintText, false);
    }

    /**
     * A value of "NoData" is treated as no entry: the provider is signed out and, if the localized
     * text is non-empty, a single-button alert shows whose OK reopens the matching dialog. An
     * empty localized text shows nothing and the flow stops.
     */
    @Override
    public void alertPositiveBtnWithValue(int id, int position, String value){
        super.alertPositiveBtnWithValue(id, position, value);
        if(id == FORCEREGISTER) {
            if(TextUtils.equals(value, "NoData")) {
                logoutIfAlreadyExist();
                if(localizationData.valid_referral_code != null && !localizationData.valid_referral_code.isEmpty()) {
                dataListDialogView.setSingleBtnAlert(NODATA2, this, this, localizationData.valid_referral_code, localizationData.ok);
                }
            } else if (InternetUtils.isConnected(this)) {
                // A typed referral code is re-posted with the same social details.
                socialAuthenticationReferredBy(value);
            } else {
                dataListDialogView.setCustomAlertAsSnackBar(this, true,
                        localizationData.no_internet_connection, base_container);
            }
        } else if(id == SOCIALMAILMISSED_ALREADYEXIST){
            if(TextUtils.equals(value, "NoData")) {
                logoutIfAlreadyExist();
                if(localizationData.enter_valid_email != null && !localizationData.enter_valid_email.isEmpty())
                dataListDialogView.setSingleBtnAlert(NODATA, this, this, localizationData.enter_valid_email, localizationData.ok);
            } else {
                // The typed email replaces the provider's email for the re-post; is_custom_email
                // keeps the value set from the reply.
                str_email = value;
                if (InternetUtils.isConnected(InitActivity.this)) {
                    socialAuthentication();
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this, true,
                            localizationData.no_internet_connection, base_container);
                }
            }
        }
    }

    /**
     * Routes single-button alerts by id; ids it does not know are ignored, and the parent method
     * is not called.
     */
    @Override
    public void alertPositiveBtn(int id, int position, String value) {
        if(id == IS_APP_NEW){
            callProfileDetails();
        } else if(id == NODATA){
            showEmailDialogBox(titleMsg);
        } else if(id == NODATA2){
            showReferralCodeDialogBox(localizationData.valid_referral_code, localizationData.invalid_referral_code);
        } else if(id == LOGIN){
            Bundle data = new Bundle();
            data.putString("email", str_email);
            setFragment(new LoginFragment(), "login", data, true);
        }
    }

    // IF CLICK ON SKIP BUTTON CONFIGURING HERE
    @Override
    public void alertNegativeBtn(int id, int position) {
        // Skipping the referral prompt still registers, with an empty referrer; cancelling the
        // email prompt signs out and clears the custom-email flag.
        super.alertNegativeBtn(id, position);
        if(id == FORCEREGISTER) {
            socialAuthenticationReferredBy("");
        } else if(id == SOCIALMAILMISSED_ALREADYEXIST){
            logoutIfAlreadyExist();
            is_custom_email = false;
        }
    }

    /**
     * Signs out only the provider named by str_loginType; before any login it does nothing.
     */
    private void logoutIfAlreadyExist() {
        if(TextUtils.equals(str_loginType, "facebook")) {
            facebookLogout();
        } else if(TextUtils.equals(str_loginType, "google")) {
            GplusLogout();
        }
    }

    /**
     * While offline the whole result is dropped, including Facebook's, and a snackbar shows
     * instead. A Google result is handled first, then every result also goes to callbackManager,
     * which ignores request codes it did not issue. Exceptions are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (InternetUtils.isConnected(this)) {
            try {
                if (requestCode == RC_SIGN_IN) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(result);
                }
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                byjiLog.Error(TAG, e.getMessage());
            }
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(this, true, localizationData.no_internet_connection, base_container);
        }
    }

    // Google Sign-In Result Callback
    private void handleSignInResult(GoogleSignInResult result) {
        // On success, fills the shared fields from the account and posts them when online; on
        // failure, clears the Google session.
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e(TAG, "handleSignInResult: ID  " + acct.getId());
            Log.e(TAG, "handleSignInResult: DisplayName  " + acct.getDisplayName());
            Log.e(TAG, "handleSignInResult: Email  " + acct.getEmail());
            Log.e(TAG, "handleSignInResult: FamilyName  " + acct.getFamilyName());
            Log.e(TAG, "handleSignInResult: GivenName  " + acct.getGivenName());
            Log.e(TAG, "handleSignInResult: PhotoURI  " + acct.getPhotoUrl());

            // A missing photo URI becomes "", which skips the size rewrite below.
            imageUrl = acct.getPhotoUrl() == null ? "" : acct.getPhotoUrl().toString();

            // Signed in successfully, authenticate with the server.
            str_loginType = "google";
            str_id = acct.getId();
            str_email = acct.getEmail();
            str_firstname = acct.getGivenName();
            str_lastname = acct.getFamilyName();

            // Request a larger photo; the default placeholder photo is dropped
            if(!TextUtils.isEmpty(imageUrl) && imageUrl.contains("?sz=50")) {
                imageUrl = imageUrl.replace("?sz=50", "?sz=300");
                if(imageUrl.equals("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg")) {
                    imageUrl = "";
                }
            }

            if (InternetUtils.isConnected(this)) {
                socialAuthentication();
            } else {
                dataListDialogView.setCustomAlertAsSnackBar(InitActivity.this, true,
                        localizationData.no_internet_connection, base_container);
            }

        } else {
            // Sign-in failed, clear the Google session.
            GplusLogout();
        }
    }

    /**
     * Stops both trackers, so they no longer receive token or profile changes after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }

        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    /**
     * Only logs; a later sign-in attempt can then fail and be reported in GplusLogin's catch or
     * handleSignInResult.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Removes any pending posts of runnable from handler when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }
}
