/*
 * Runs an email and password sign-in screen hosted by InitActivity. onCreateView binds the views,
 * and onActivityCreated styles the toolbar and background from the session's CourseData before
 * calling init, which applies LocalizationData labels and theme colors. Sign-in starts from the
 * button, the keyboard Done action or a reconnect callback, passes through validateEmail and
 * validatePassword, and reaches authentication, which posts JSON through WebService with this
 * fragment as the callback. onSuccessResponse hands the reply to parseResponse, which stores the
 * user in the session and then shows an alert or starts a reveal animation; when the reveal ends,
 * the next activity is launched. Validation writes the shared email and password fields that
 * authentication and callResendActivationAPI read, so validation must run first.
 */
package com.talranor.demo.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.talranor.demo.AnimationShake;
import com.talranor.demo.R;
import com.talranor.demo.Techniques;
import com.talranor.demo.buisness.ResendEmailActivation;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.imageslider.ImageSliderActivity;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.initscreen.RevealEffects;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.User;
import com.talranor.demo.models.UserData;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.register.RegisterFragment;
import com.talranor.demo.utils.DownloadCourseService;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.image.ViewGroupTarget;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.LoadingButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the back-press, click, touch, text-watch and reveal-end callbacks itself, so a single
 * instance is registered on several views and is also passed as the callback to WebService and the
 * dialog helpers.
 */
public class LoginFragment extends FragmentParent implements OnBackPressedListener, View.OnClickListener, View.OnTouchListener, TextWatcher, RevealEffects.RevealListener {
    private static final String TAG = "LoginFragment";
    /**
     * Request id for the login call; parseResponse compares the echoed requestId with it to choose
     * the login branch.
     */
    private final String APPLOGIN = "login";
    /**
     * Request id for the sign-in support mail call; parseResponse shows the server's message in an
     * alert when it sees this id.
     */
    private final String setSupportMail = "supportMail";
    private GmTextView txt_forgetPassword, txt_CreateAccount, txt_terms;
    private GmTextView btn_sigin_problem;
    private LoadingButton btn_signIn;
    private TextInputLayout edt_LayoutEmail, edt_LayoutPassword;
    private GmEdittext edt_Email, edt_Password;
    private LocalizationData localizationData;
    /**
     * Filled from the trimmed field text by validateEmail and validatePassword; authentication
     * reads both, so they stay null until validation has run at least once.
     */
    private String email, password;
    private TextView tv_sign_email;
    private UserData userData;
    private CoordinatorLayout base_layout;
    private View rootView;
    /**
     * Parsed from the session in onActivityCreated and read later by init, onClick,
     * alertPositiveBtn and callProfileDetails, so none of those may run before onActivityCreated.
     */
    private CourseData courseData;
    /**
     * Request code checked in onReConnect to decide whether to retry authentication.
     */
    private final int NO_INTERNET = 100;
    /**
     * Request codes handed to the dialog helpers and returned to alertPositiveBtn, which uses them
     * to choose between continuing to the next page, revealing the social sign-in flow and
     * resending the activation mail.
     */
    private final int IS_APP_NEW = 2;
    private final int IS_SIGN_UP = 3;
    private final int IS_ACTIVATE_RESEND = 4;
    /**
     * Request code for the sign-in problem dialog and for the alert shown after the support mail
     * succeeds; alertPositiveBtn only logs when this code comes back.
     */
    private int whichViewEmailFill = 120;
    /**
     * Tags passed to RevealEffects.toNextPage and returned to onRevealEnd to choose the
     * destination once the animation finishes.
     */
    private final static String GotoByjiBase = "GotoByjiBase";
    private final static String GoToSocial = "CallToProfile";


    public LoginFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates and binds views. Listeners that need course or localization data are attached
     * afterwards, in onActivityCreated and init.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        edt_LayoutEmail = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutEmail);
        edt_LayoutPassword = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutPassword);
        edt_Email = (GmEdittext) rootView.findViewById(R.id.edt_Email);
        edt_Password = (GmEdittext) rootView.findViewById(R.id.edt_Password);
        txt_forgetPassword = (GmTextView) rootView.findViewById(R.id.txt_forgetPassword);
        txt_terms = (GmTextView) rootView.findViewById(R.id.txt_terms);
        txt_CreateAccount = (GmTextView) rootView.findViewById(R.id.txt_CreateAccount);
        base_layout = (CoordinatorLayout) rootView.findViewById(R.id.base_layout);
        tv_sign_email = (TextView) rootView.findViewById(R.id.tv_sign_email);
        btn_sigin_problem = (GmTextView) rootView.findViewById(R.id.btn_sigin_problem);

        // Any touch on the background layout reaches onTouch, which hides the soft keyboard.
        base_layout.setOnTouchListener(this);
        btn_sigin_problem.setOnClickListener(this);

        // The create-account link cannot hold focus, but it still responds to clicks through the
        // listener set in onActivityCreated.
        txt_CreateAccount.clearFocus();
        txt_CreateAccount.setFocusable(false);

        return rootView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The support action bar is needed for the up arrow; init later casts the same activity to
        // InitActivity.
        final AppCompatActivity activity = ((AppCompatActivity) getActivity());
        setupToolbar(activity, rootView);

        // Toolbar navigation hides the keyboard and then reuses onBackPressed, which swaps in
        // SocialLoginFragment.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                onBackPressed();
            }
        });

        // Force Potrait mode
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The later theme lookups read deep into courseData.course, so the session must already
        // hold course data at this point.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        // Back arrow toggle
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.arrow);
        // mutate gives this drawable its own state, so tinting it white does not recolor other
        // uses of the same arrow resource.
        if (upArrow != null) {
            byjiLog.Info("Drawable", "NOT null");
            upArrow.mutate();
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            byjiLog.Info("Drawable", "null");
        }
        // The indicator is set even when the drawable lookup returned null.
        activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Uses the course's remote auth background only when the URL is non-empty and its file
        // part is not the literal "/null"; for example, a URL whose path is exactly /null falls
        // back to the bundled user_background. A malformed URL is caught and leaves the background
        // unchanged.
        try {
            if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()
                    && !new URL(courseData.course.course_intro.app_auth_background).getFile().equalsIgnoreCase("/null")) {
                if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()) {
                    // Glide loads the image asynchronously; ViewGroupTarget lets the loaded
                    // drawable become the layout background instead of going into an ImageView.
                    Glide.with(this).load(courseData.course.course_intro.app_auth_background).into(new ViewGroupTarget<GlideDrawable>(base_layout) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            base_layout.setBackground(resource);
                        }
                    });
                }
            } else {
                base_layout.setBackgroundResource(R.drawable.user_background);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        // Both fields share this fragment as their TextWatcher; afterTextChanged tells them apart
        // by comparing Editable instances.
        edt_Email.addTextChangedListener(this);
        edt_Password.addTextChangedListener(this);
        txt_forgetPassword.setOnClickListener(this);
        txt_CreateAccount.setOnClickListener(this);

        init();

    }

    /**
     * Applies theme colors from courseData and labels from LocalizationData, and each label
     * replaces the layout default only when it is non-null and non-empty. Color.parseColor throws
     * on a malformed color string, so every theme color read here must be a valid color value.
     */
    private void init() {
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        getToolbar().setTitleTextAppearance(getActivity(), R.style.toolbar_title);
        // Walks the toolbar's children and sets the Roboto asset font on each TextView it finds,
        // which includes the title view.
        for (int i = 0; i < getToolbar().getChildCount(); i++) {
            if (getToolbar().getChildAt(i) instanceof TextView) {
                ((TextView) getToolbar().getChildAt(i)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
            }
        }
        getToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.auth.header_text_color));

        tv_sign_email.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_text_color));

        // The sign-in button is bound here, not in onCreateView, so btn_signIn stays null until
        // init runs.
        btn_signIn = (LoadingButton) rootView.findViewById(R.id.btn_signIn);
        btn_signIn.setOnClickListener(this);
        Utils.setThemeToLoadingButton(getActivity(), btn_signIn, courseData.course.theme.screens.auth.button_background_color, courseData.course.theme.screens.auth.button_text_color);

        txt_forgetPassword.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_link_color));
        txt_CreateAccount.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_link_color));
        txt_terms.setAlpha(0.7f);

        String text;

        // Wraps the hint in bold tags and renders it through Html.fromHtml, so the floating label
        // appears bold.
        if (localizationData.email_address != null && !localizationData.email_address.isEmpty()) {
            text = "<b>" + localizationData.email_address + "</b>";
            edt_LayoutEmail.setHint(Html.fromHtml(text));
        }

        if (localizationData.password != null && !localizationData.password.isEmpty()) {
            edt_LayoutPassword.setHint(localizationData.password);
        }

        if (localizationData.sign_in != null && !localizationData.sign_in.isEmpty()) {

            btn_signIn.setText(localizationData.sign_in);
        }

        if (localizationData.signin_with_email != null && !localizationData.signin_with_email.isEmpty()) {
            tv_sign_email.setText(localizationData.signin_with_email);
        }

        if (localizationData.create_new_account != null && !localizationData.create_new_account.isEmpty()) {
            txt_CreateAccount.setText(localizationData.create_new_account);
        }

        if (localizationData.forgot_password != null && !localizationData.forgot_password.isEmpty()) {
            txt_forgetPassword.setText(localizationData.forgot_password);
        }

        if (localizationData.signin_with_email != null && !localizationData.signin_with_email.isEmpty()) {
            tv_sign_email.setText(localizationData.signin_with_email);
        }

        Bundle bundle = getArguments();

        // An "email" argument prefills the field and moves focus to the password. With no
        // arguments at all, the email field and its error are cleared; arguments without that key
        // leave the field alone.
        if (bundle != null) {
            if (bundle.containsKey("email")) {
                edt_Email.setText(bundle.getString("email"));
                edt_Password.requestFocus();
            }
        } else {
            edt_Email.getText().clear();
            edt_LayoutEmail.setErrorEnabled(false);
        }

        getToolbar().setTitle(localizationData.signin_with_email);
        txt_terms.setMovementMethod(LinkMovementMethod.getInstance());

        // Joins three localized pieces, for example "By signing in Terms & Privacy". InitActivity
        // turns the result into a spannable with links, and the LinkMovementMethod set above makes
        // those spans clickable.
        String temp = localizationData.by_signing_in_short + " " + localizationData.terms + " & " + localizationData.privacy;
        txt_terms.setText(((InitActivity) getActivity()).getTermsPrivacySpannable(getActivity(), temp), TextView.BufferType.SPANNABLE);
        txt_terms.setSelected(true);

        // Falls back to the bundled string when the localized trouble title is null or only
        // whitespace.
        if (localizationData.trouble_title == null || localizationData.trouble_title.trim().length() == 0)
            btn_sigin_problem.setText(getString(R.string.cant_access_account));
        else
            btn_sigin_problem.setText(localizationData.trouble_title);

        // Used only to build the device parameters in authentication.
        userData = new UserData();


        // Pressing Done on the password keyboard runs the same validation and sign-in as the
        // button; returning false leaves the keyboard's default handling in place.
        edt_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    signinEmailProcess();
                }
                return false;
            }
        });
    }

    /**
     * Dispatches on the view id. Forgot-password passes the current trimmed email so
     * ForgotPasswordFragment can prefill it, and each navigation branch hides the keyboard after
     * swapping fragments.
     */
    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        switch (view.getId()) {

            case R.id.txt_forgetPassword:
                Bundle bundle = new Bundle();
                bundle.putString("email", edt_Email.getText().toString().trim());
                ((InitActivity) getActivity()).setFragment(new ForgotPasswordFragment(), "forgetPassword", bundle, true);
                inputMethodManager.hideSoftInputFromWindow(txt_forgetPassword.getWindowToken(), 0);
                break;
            case R.id.txt_CreateAccount:
                byjiLog.Info("LoginFragment", "Clicked for 'Registration");
                ((InitActivity) getActivity()).setFragment(new RegisterFragment(), "register", null, true);
                inputMethodManager.hideSoftInputFromWindow(txt_CreateAccount.getWindowToken(), 0);
                break;
            case R.id.btn_signIn:
                byjiLog.Info("LoginFragment", "Clicked on 'Signin' Button");
                signinEmailProcess();
                inputMethodManager.hideSoftInputFromWindow(btn_signIn.getWindowToken(), 0);
                break;
            case R.id.btn_sigin_problem:
                // Passes this fragment, the whichViewEmailFill request code, the typed email and
                // the theme button color to the sign-in problem dialog.
                dataListDialogView.showLoginProblemDialog(getActivity(), this, whichViewEmailFill, LoginFragment.this, edt_Email.getText().toString(), courseData.course.theme.screens.auth.button_background_color);
                break;
        }

    }

    /**
     * The click is tracked before validation, so clicks that fail validation are still counted.
     * The email is checked before the password and the method stops at the first failure; for
     * example, an empty email shakes the email field and leaves the password unchecked. With both
     * fields valid, a connected device authenticates and an offline one gets a no-internet
     * snackbar.
     */
    private void signinEmailProcess() {
        mixpanel.track(getActivity(), "Email-Login-Clicks", false);
        if (!validateEmail()) {
            return;
        } else if (!validatePassword())
            return;

        if (InternetUtils.isConnected(getActivity())) {
            authentication();
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection, rootView);
        }

    }

    /**
     * A reconnect reported for NO_INTERNET retries the login with the email and password captured
     * by the last validation.
     */
    @Override
    public void onReConnect(int request) {
        super.onReConnect(request);
        if (request == NO_INTERNET) {
            authentication();
        }
    }

    /**
     * Builds and posts a support request from the problem dialog's inputs. The dialog is dismissed
     * only when the device is online; offline, it stays open and the snackbar is anchored to the
     * given view. The sent body nests the device key under "device" and the mail fields under
     * "mail_data".
     */
    public void setData(String fromAddress, String fromName, String mailContent, String phoneNumber, Dialog mAlert, View view) {

        if (InternetUtils.isConnected(getActivity())) {
            JSONObject device = new JSONObject();
            JSONObject device_obj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            JSONObject user_data = new JSONObject();
            JSONObject body = new JSONObject();
            mAlert.dismiss();
            try {
                device.put("device_key", UserData.getDeviceKey(getContext()));
                device_obj.put("device", device);
                jsonObject.put("subject", "Signin Support Request");
                jsonObject.put("from_name", fromName);
                jsonObject.put("from_address", fromAddress);
                jsonObject.put("mail_type", "signin_support");
                jsonObject.put("phone_number", phoneNumber);
                jsonObject.put("mail_content", mailContent);
                jsonObject.put("source", "android");
                body.put("device", device);
                body.put("mail_data", jsonObject);
                // Request id setSupportMail makes parseResponse show the server's message in the
                // whichViewEmailFill alert.
                WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), setSupportMail, "https://api.service.example/v2.0/app/appuser/send_signin_support_email", body, Utils.getHeaderCourseAuthToken(), this, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection, view);
        }

    }

    /**
     * Reports through the snackbar helper that no offline data is available, anchored to this
     * fragment's root view.
     */
    @Override
    public void onOffline() {
        super.onOffline();
        snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
    }

    /**
     * Disables the button and starts its spinner before building the request; the spinner is
     * resolved in parseResponse or onErrorResponse. The body is {"device": device params, "user":
     * {email, source, login_type, password}}. A JSONException is only logged, which leaves the
     * button disabled and loading.
     */
    private void authentication() {
        JSONObject jsonObject, result;
        try {
            btn_signIn.setEnabled(false);
            btn_signIn.startLoading();
            jsonObject = new JSONObject();
            jsonObject.put("device", new JSONObject(userData.deviceParams(getActivity())));
            result = new JSONObject();
            result.put("email", email);
            result.put("source", "android");
            result.put("login_type", "email");
            // An empty password is sent unchanged, and any other value first goes through
            // Utils.getMD5Password. On the signinEmailProcess path the password is never empty,
            // because validatePassword rejects empty input.
            if (password.equals("")) {
                result.put("password", password);
            } else {
                result.put("password", Utils.getMD5Password(password));
            }
            jsonObject.put("user", result);

            // Request id APPLOGIN sends the reply to the login branch of parseResponse.
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), APPLOGIN, "https://api.service.example/v2.0/app/appuser/login", jsonObject, Utils.getHeaderCourseAuthToken(), this, true);
        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());

        }

    }

    /**
     * Stores the trimmed text in email before checking it, so the field is updated even when
     * validation fails. Empty input sets the email_alert error and shakes the layout. Input that
     * fails Utils.isValidEmail sets enter_valid_email without a shake. Valid input turns the error
     * off, and both failure cases request focus on the field.
     */
    private boolean validateEmail() {
        email = edt_Email.getText().toString().trim();

        if (email.isEmpty()) {
            // The error is set only when a localized message exists; focus and shake happen either
            // way.
            if (localizationData.email_alert != null && !localizationData.email_alert.isEmpty())
                edt_LayoutEmail.setError(localizationData.email_alert);
            edt_Email.requestFocus();
            AnimationShake.with(Techniques.Shake)
                    .playOn(getActivity().findViewById(R.id.edt_LayoutEmail));
            return false;
        } else if (!Utils.isValidEmail(email)) {
            if (localizationData.enter_valid_email != null && !localizationData.enter_valid_email.isEmpty())
                edt_LayoutEmail.setError(localizationData.enter_valid_email);
            edt_Email.requestFocus();
            return false;
        } else {
            edt_LayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Follows the validateEmail pattern, with a minimum of 8 characters after trimming. For
     * example, "abc" fails with password_min_validation, "abcdefgh" passes, and "  abcdefg " trims
     * to 7 characters and fails.
     */
    private boolean validatePassword() {
        password = edt_Password.getText().toString().trim();
        if (password.isEmpty()) {
            if (localizationData.password_alert != null && !localizationData.password_alert.isEmpty())
                edt_LayoutPassword.setError(localizationData.password_alert);
            edt_Password.requestFocus();
            AnimationShake.with(Techniques.Shake)
                    .playOn(getActivity().findViewById(R.id.edt_LayoutPassword));
            return false;
        } else if (password.length() < 8) {
            if (localizationData.password_min_validation != null && !localizationData.password_min_validation.isEmpty())
                edt_LayoutPassword.setError(localizationData.password_min_validation);
            edt_Password.requestFocus();
            return false;
        } else {
            edt_LayoutPassword.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * Re-enables the button and hands off to parseResponse, which decides from the JSON "valid"
     * flag whether the call succeeded; a successful response can still be a login failure.
     */
    @Override
    public void onSuccessResponse(String requestId, int statusCode, String response) {
        super.onSuccessResponse(requestId, statusCode, response);
        btn_signIn.setEnabled(true);
        parseResponse(requestId, response);

    }

    /**
     * Marks the loading button as failed and re-enables it; parseResponse also calls this, with
     * status 200, when parsing throws.
     */
    @Override
    public void onErrorResponse(String request, int statusCode, String response) {
        super.onErrorResponse(request, statusCode, response);
        btn_signIn.loadingFailed();
        btn_signIn.setEnabled(true);
    }

    /**
     * Re-enables the three controls; parseResponse calls this first, whatever the outcome.
     */
    private void clickEnable() {
        btn_signIn.setEnabled(true);
        txt_CreateAccount.setEnabled(true);
        txt_forgetPassword.setEnabled(true);
    }

    private void clickDisable() {
        btn_signIn.setEnabled(false);
        txt_CreateAccount.setEnabled(false);
        txt_forgetPassword.setEnabled(false);
    }


    /**
     * Re-reads course data from the session into a local that shadows the field. On a valid login
     * it copies the user's tokens and profile into the session, along with the password still in
     * the field, then applies optional settings, may start course downloads, identifies the user
     * for analytics, and either shows the new-access alert or starts the reveal. Any exception,
     * including a missing key, is logged, the raw response plus the message is saved, and
     * onErrorResponse is called.
     */
    private void parseResponse(String requestId, String response) {
        clickEnable();
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getBoolean("valid")) {
                btn_signIn.loadingSuccessful();
                byjiLog.Info(TAG, "Email Login Service Ended");

                if (TextUtils.equals(requestId, APPLOGIN)) {

                    if (json.has("user")) {

                        // Gson maps the "user" object onto User; any field absent from the JSON
                        // keeps its default value.
                        User user = getGson().fromJson(json.getJSONObject("user").toString(), User.class);

                        session.setUserAccessToken(user.user_access_token);
                        session.setAppAuthAccessToken(user.app_authorization_access_token);
                        session.setReferralCode(user.referral_code);
                        session.setReferralMessage(user.referral_message);
                        session.setShareUrl(user.share_url);
                        session.setLoginType(user.login_type);
                        session.setEmail(user.email);
                        session.setPassword(edt_Password.getText().toString().trim());
                        session.setFirstName(user.first_name);
                        session.setLastName(user.last_name);
                        session.setEmailUnSubcride(user.is_email_subscribed);

                        // Users without a profile picture get the theme's default profile icon
                        // URL.
                        if (TextUtils.isEmpty(user.profile_pic_url)) {
                            session.setProfilePictureUrl(courseData.course.theme.screens.my_profile.profile_default_icon);
                        } else {
                            session.setProfilePictureUrl(user.profile_pic_url);
                        }


                        session.setIsUserLogin(true);
                        session.putStringValues("time_zone", TimeZone.getDefault().getID());

                        // The two mappings differ: videos_wifi "0" stores true, while
                        // audio_enabled "1" stores true, and any other value stores false.
                        if (json.has("videos_wifi")) {
                            session.setVideosWifi(json.getString("videos_wifi").equals("0"));
                        }
                        if (json.has("audio_enabled")) {
                            session.setAudioSetting(json.getString("audio_enabled").equals("1"));
                        }
                        if (json.has("course_urls")) {

                            // The whole login response is saved under course_urls, not just the
                            // array.
                            session.putStringValues("course_urls", response);
                            ArrayList<String> courseUrls = new ArrayList<>();
                            JSONArray courseUrlsArray = json.getJSONArray("course_urls");
                            // Downloads start only for a non-empty array on a connected device;
                            // for example, ["u1","u2"] becomes a two-item list passed as the
                            // "urls" extra to DownloadCourseService.
                            if (courseUrlsArray != null && courseUrlsArray.length() != 0) {
                                for (int i = 0; i < courseUrlsArray.length(); i++) {
                                    courseUrls.add(courseUrlsArray.getString(i));
                                }
                                if (InternetUtils.isConnected(getActivity())) {
                                    Intent intent = new Intent(getActivity(), DownloadCourseService.class);
                                    intent.putExtra("urls", courseUrls);
                                    getActivity().startService(intent);
                                }
                            }
                        }

                    }

                    // Runs even when the response had no "user" object, in which case the session
                    // keeps whatever access token it already held.
                    mixpanel.identify(session.getUserAccessToken());
                    mixpanel.track(getActivity(), "Email-Login-User", true);
                    mixpanel.track(getActivity(), "Email-Login-Success", false);

                    // When "is_app_new_access" is "1", navigation waits for the alert's positive
                    // button, which alertPositiveBtn handles as IS_APP_NEW; otherwise the reveal
                    // starts now.
                    if (json.has("is_app_new_access") && json.getString("is_app_new_access").equals("1")) {

                        dataListDialogView.setSingleBtnAlert(IS_APP_NEW, getActivity(), this, json.getString("message"), localizationData.ok);

                    } else {

                        // The reveal takes the button background color and ends in onRevealEnd
                        // with GotoByjiBase, which calls callProfileDetails.
                        new RevealEffects(this).toNextPage(GotoByjiBase, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());

                    }

                } else if (TextUtils.equals(requestId, setSupportMail)) {

                    JSONObject jsonObject = new JSONObject(response);

                    dataListDialogView.setSingleBtnAlert(whichViewEmailFill, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
                }
            } else {
                // Clearing the password fires afterTextChanged with an empty Editable, which skips
                // validation, so no empty-password error or shake appears.
                btn_signIn.loadingFailed();
                edt_Password.getText().clear();
                edt_LayoutPassword.setErrorEnabled(false);
                mixpanel.track(getActivity(), "Email-Login-Failed", false);

                // A true "socialmailalreadyexists" offers social sign-in (IS_SIGN_UP), and
                // "account_not_activated" equal to 1 offers to resend activation
                // (IS_ACTIVATE_RESEND). The first matching flag wins, and any other failure shows
                // the server message in a snackbar.
                if (json.has("socialmailalreadyexists") && json.getBoolean("socialmailalreadyexists")) {
                    dataListDialogView.setDoubleBtnAlert(IS_SIGN_UP, getActivity(), this, json.getString("message"), localizationData.sign_in, localizationData.cancel);
                } else if (json.has("account_not_activated") && json.getInt("account_not_activated") == 1) {
                    dataListDialogView.setDoubleBtnAlert(IS_ACTIVATE_RESEND, getActivity(), this, json.getString("message"), localizationData.yes, localizationData.cancel);
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, json.getString("message"), rootView);
                }
            }
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(requestId, 200, getString(R.string.unable_to_call_api));
        }
    }


    /**
     * Any touch on the background hides the keyboard; returning false lets the touch continue to
     * other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Revalidates a field as the user types, so errors appear and clear live. An emptied field is
     * skipped, so deleting all text never shows the empty-field error or shake. Each edit also
     * rewrites the shared email or password value.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable == edt_Email.getEditableText()) {
            if (edt_Email.getEditableText().length() > 0) {
                validateEmail();
            }
        } else if (editable == edt_Password.getEditableText()) {
            if (edt_Password.getEditableText().length() > 0) {
                validatePassword();
            }
        }
    }


    /**
     * Replaces this screen with SocialLoginFragment through the three-argument setFragment,
     * whereas the forward navigations in onClick pass true as a fourth argument.
     */
    @Override
    public void onBackPressed() {
        ((InitActivity) getActivity()).setFragment(new SocialLoginFragment(), "socialLogin", null);
    }


    /**
     * Dispatches on the request code given when the alert was shown. IS_APP_NEW continues to the
     * next page, IS_SIGN_UP reveals toward SocialLoginFragment, IS_ACTIVATE_RESEND resends the
     * activation mail, and whichViewEmailFill only logs.
     */
    @Override
    public void alertPositiveBtn(int requestCode, int serviceNumber, String params) {
        super.alertPositiveBtn(requestCode, serviceNumber, params);
        if (requestCode == IS_APP_NEW) {

            new RevealEffects(this).toNextPage(GotoByjiBase, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());

        } else if (requestCode == IS_SIGN_UP) {

            new RevealEffects(this).toNextPage(GoToSocial, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());

        } else if (requestCode == IS_ACTIVATE_RESEND) {
            callResendActivationAPI();
        } else if (requestCode == whichViewEmailFill) {
            Log.e(TAG, "alertPositiveBtn: ");

        }
    }

    @Override
    public void alertNegativeBtn(int requestCode, int serviceNumber) {
        super.alertNegativeBtn(requestCode, serviceNumber);
    }

    /**
     * Uses the email captured by the last validateEmail call, which is the address whose login
     * just failed as not activated.
     */
    private void callResendActivationAPI() {
        if (InternetUtils.isConnected(getActivity())) {
            new ResendEmailActivation().reSendActivation(getActivity(), email, localizationData.ok, false);
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection, rootView);
        }
    }

    /**
     * Chooses the first screen after login. The image slider opens when the session flag
     * appear_first is false and skip_app_sliders is "0". Otherwise the notification permission
     * screen opens when it has not been shown and "not now" was not clicked. In all other cases
     * MainActivity opens. The hosting activity is then finished, so back does not return to
     * sign-in.
     */
    private void callProfileDetails() {

        if (!session.getBooleanValues("appear_first") && courseData.general_settings.skip_app_sliders.equals("0")) {
            startActivity(new Intent(getActivity(), ImageSliderActivity.class));
        } else if (!session.getPushNotificationScreen() && !session.getisClickedNotNow()) {
            startActivity(new Intent(getActivity(), NotificationPermission.class));
        } else {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }

        getActivity().finish();
    }

    /**
     * Runs when the reveal animation finishes, with the tag given to toNextPage; any tag other
     * than the two shown is ignored.
     */
    @Override
    public void onRevealEnd(String reveal) {
        if (reveal.equals(GoToSocial)) {
            ((InitActivity) getActivity()).setFragment(new SocialLoginFragment(), "socialLogin", null);
        } else if (reveal.equals(GotoByjiBase)) {
            callProfileDetails();
        }

    }

}
