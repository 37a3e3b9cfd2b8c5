/*
 * Runs the account sign-up screen. It builds the form, styles it from course theme and localized
 * text kept in the session, and validates fields as they change and again on sign-up. Valid input
 * is posted as JSON through WebService, with this fragment as the callback. The reply picks one of
 * three alert dialogs (request ids 0, 1 and 2). The dialog's button callbacks start a reveal
 * animation, and onRevealEnd then swaps in the login, forgot-password or social-login fragment.
 * The validators store trimmed values in shared fields, which userRegistration and assignValues
 * later read, so validation must run before a request is built.
 */
package com.talranor.demo.register;

import android.app.Dialog;
import android.content.Context;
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
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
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
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.initscreen.RevealEffects;
import com.talranor.demo.login.ForgotPasswordFragment;
import com.talranor.demo.login.LoginFragment;
import com.talranor.demo.login.SocialLoginFragment;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.image.ViewGroupTarget;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.LoadingButton;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends FragmentParent implements View.OnTouchListener, View.OnClickListener, OnBackPressedListener, TextWatcher, RevealEffects.RevealListener {

    /**
     * Log label used when the sign-up button is clicked.
     */
    private final static String TAG = "RegisterFragment";
    /**
     * Request code compared in onReConnect; only this code triggers a retry of the registration
     * request.
     */
    private final int NO_INTERNET = 100;
    /**
     * Request name given to WebService and handed back to the response callbacks; parseResponse
     * handles the success path only when the name matches.
     */
    private final String APPREGISTER = "register";
    private final int isRegisterSuccess = 0, isAppNew = 1, isAppNewSocial = 2;

    /**
     * Transition tags passed to RevealEffects.toNextPage and received back in onRevealEnd. Being
     * final fields with literal values, they are constants, so they can serve as switch case
     * labels there.
     */
    private final String TAG_Sucess = "isRegisterSuccess";
    private final String TAG_New = "isAppNew";
    private final String TAG_SOCIAL_NEW = "isAppNewSocial";
    private View rootView;
    private CoordinatorLayout base_layout;
    private GmEdittext edt_FirstName, edt_LastName, edt_Email, edt_Password, edt_ConfirmPwd, edt_ReferralCode;
    private TextInputLayout edt_LayoutFirstName, edt_LayoutLastName, edt_LayoutEmail, edt_LayoutPassword, edt_LayoutConfirmPwd, edt_LayoutReferralCode;
    private LoadingButton btn_signUp;
    private GmTextView txt_login, txt_terms,registertitle;
    private LocalizationData localizationData;
    private CourseData courseData;
    /**
     * Filled by the validators from trimmed field text. userRegistration sends them and
     * assignValues writes them back, so they hold the values from the last validation run, not
     * necessarily the current field text.
     */
    private String firstName, lastName, email, password;
    /**
     * Used only to build the device object sent with the registration request.
     */
    private UserData userData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_register, container, false);

        base_layout = (CoordinatorLayout) rootView.findViewById(R.id.base_layout);
        // Touching the background hides the soft keyboard through onTouch.
        base_layout.setOnTouchListener(this);

        edt_LayoutFirstName = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutFirstName);
        edt_LayoutLastName = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutLastName);
        edt_LayoutEmail = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutEmail);
        edt_LayoutPassword = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutPassword);
        edt_LayoutConfirmPwd = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutConfirmPwd);
        edt_LayoutReferralCode = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutReferralCode);


        edt_FirstName = (GmEdittext) rootView.findViewById(R.id.edt_FirstName);
        // Name and email are prefilled from values stored in the session; passed-in arguments can
        // later overwrite them in init.
        edt_FirstName.setText(session.getFirstName());
        edt_LastName = (GmEdittext) rootView.findViewById(R.id.edt_LastName);
        edt_LastName.setText(session.getLastName());
        edt_Email = (GmEdittext) rootView.findViewById(R.id.edt_Email);
        edt_Email.setText(session.getEmail());
        edt_Password = (GmEdittext) rootView.findViewById(R.id.edt_Password);
        edt_ConfirmPwd = (GmEdittext) rootView.findViewById(R.id.edt_ConfirmPwd);
        edt_ReferralCode = (GmEdittext) rootView.findViewById(R.id.edt_ReferralCode);
        // The referral code comes from the session; onStop clears that stored value when the
        // screen stops.
        edt_ReferralCode.setText(session.getReferralData());

        txt_terms = (GmTextView) rootView.findViewById(R.id.txt_terms);
        txt_login = (GmTextView) rootView.findViewById(R.id.txt_login);

        // Localization and course data are parsed from JSON strings held in the session. Later
        // code dereferences both without null checks, so the session must already contain them.
        session = new Session(getActivity());
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        btn_signUp = (LoadingButton) rootView.findViewById(R.id.btn_signUp);
        // Button and link colours come from the course's auth screen theme; Color.parseColor
        // throws IllegalArgumentException for a colour string it cannot parse.
        Utils.setThemeToLoadingButton(getActivity(), btn_signUp, courseData.course.theme.screens.auth.button_background_color, courseData.course.theme.screens.auth.button_text_color);
        txt_login.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_link_color));

        txt_terms.setAlpha(0.7f);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // The bundled background is set first, so the screen has one while a remote image loads or
        // when none is configured.
        base_layout.setBackgroundResource(R.drawable.user_background);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        setupToolbar(activity, rootView);

        // The toolbar's up button hides the keyboard and then behaves like system back, which
        // opens the social login screen.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                onBackPressed();
            }
        });

        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // mutate() gives this drawable its own state, so the white filter does not tint other
        // drawables loaded from the same resource.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.arrow);
        if (upArrow != null) {
            byjiLog.Info("Drawable", "NOT null");
            upArrow.mutate();
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            byjiLog.Info("Drawable", "null");
        }
        activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Input value change listener
        edt_FirstName.addTextChangedListener(this);
        edt_LastName.addTextChangedListener(this);
        edt_Email.addTextChangedListener(this);
        edt_Password.addTextChangedListener(this);
        edt_ConfirmPwd.addTextChangedListener(this);

        // Button click listener
        btn_signUp.setOnClickListener(this);
        txt_login.setOnClickListener(this);

        try {
            // Falls back to the bundled background when the URL is null, empty, or has the path
            // "/null" (for example a URL ending in "/null"). A string without a known protocol
            // makes new URL throw MalformedURLException; the catch only prints it, so the
            // background set earlier remains.
            if (courseData.course.course_intro.app_auth_background == null || courseData.course.course_intro.app_auth_background.isEmpty() || new URL(courseData.course.course_intro.app_auth_background).getFile().equalsIgnoreCase("/null")) {
                base_layout.setBackgroundResource(R.drawable.user_background);
            } else {
                if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()) {
                    // Glide loads into a custom target that sets the image as the layout's
                    // background. Glide.with(this) ties the request to this fragment's lifecycle.
                    Glide.with(this).load(courseData.course.course_intro.app_auth_background).into(new ViewGroupTarget<GlideDrawable>(base_layout) {
                        @Override
                        protected void setResource(GlideDrawable resource) {
                            base_layout.setBackground(resource);
                        }
                    });
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The text watchers are attached before this call, so the setText calls in init that use
        // argument values run the matching validator immediately.
        init();


    }


    private void init() {
        getToolbar().setTitleTextAppearance(getActivity(), R.style.toolbar_title);
        // Walks the toolbar's children and applies the bundled Roboto font to every TextView,
        // which includes the title view.
        for (int i = 0; i < getToolbar().getChildCount(); i++) {
            View v = getToolbar().getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf"));
            }
        }
        getToolbar().setTitle(localizationData.create_account_header);
        getToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.auth.header_text_color));
        // Each hint is replaced only when its localized string is non-empty. The string is wrapped
        // in <b> and parsed with Html.fromHtml, so it shows bold, and any markup inside the
        // localized text is interpreted as well.
        if (localizationData.first_name != null && !localizationData.first_name.isEmpty()) {
            String mark_up = "<b>" + localizationData.first_name + "</b>";
            edt_LayoutFirstName.setHint(Html.fromHtml(mark_up));
        }
        if (localizationData.last_name != null && !localizationData.last_name.isEmpty()) {
            String mark_up = "<b>" + localizationData.last_name + "</b>";
            edt_LayoutLastName.setHint(Html.fromHtml(mark_up));
        }
        if (localizationData.email_address != null && !localizationData.email_address.isEmpty()) {
            String mark_up = "<b>" + localizationData.email_address + "</b>";
            edt_LayoutEmail.setHint(Html.fromHtml(mark_up));
        }
        if (localizationData.password != null && !localizationData.password.isEmpty()) {
            String mark_up = "<b>" + localizationData.password + "</b>";
            edt_LayoutPassword.setHint(Html.fromHtml(mark_up));
        }
        if (localizationData.confirm_password != null && !localizationData.confirm_password.isEmpty()) {
            String mark_up = "<b>" + localizationData.confirm_password + "</b>";
            edt_LayoutConfirmPwd.setHint(Html.fromHtml(mark_up));
        }
        if (localizationData.referral_code != null && !localizationData.referral_code.isEmpty()) {
            String mark_up = "<b>" + localizationData.referral_code + "</b>";
            edt_LayoutReferralCode.setHint(Html.fromHtml(mark_up));
        }
        if (localizationData.sign_up != null && !localizationData.sign_up.isEmpty()) {
            btn_signUp.setText(localizationData.sign_up);
        }
        if (localizationData.already_have_account != null && !localizationData.already_have_account.isEmpty()) {
            txt_login.setText(localizationData.already_have_account);
        }
        // LinkMovementMethod is needed for the clickable spans in the terms text to respond to
        // taps.
        txt_terms.setMovementMethod(LinkMovementMethod.getInstance());
        // The source text is the short sign-up notice, a space, the terms label, " & " and the
        // privacy label; the activity turns it into a spannable with links.
        txt_terms.setText(((InitActivity) getActivity()).getTermsPrivacySpannable(getActivity(), localizationData.by_clicking_on_sign_up_short + " " + localizationData.terms + " & " + localizationData.privacy), TextView.BufferType.SPANNABLE);
        txt_terms.setSelected(true);

        // Arguments from the caller prefill the fields. When an email is supplied, focus jumps to
        // the password field, since the earlier fields are likely already filled.
        Bundle bundle = getArguments();
        if (bundle != null) {

            if (bundle.containsKey("firstName"))
                edt_FirstName.setText(bundle.getString("firstName"));
            if (bundle.containsKey("lastName"))
                edt_LastName.setText(bundle.getString("lastName"));
            if (bundle.containsKey("email")) {
                edt_Email.setText(bundle.getString("email"));
                edt_Password.requestFocus();
            }
            if (bundle.containsKey("referred_by"))
                edt_ReferralCode.setText(bundle.getString("referred_by"));

        } else {
            // With no arguments, the error areas are switched off and focus is dropped from the
            // first-name field.
            edt_LayoutReferralCode.setErrorEnabled(false);
            edt_LayoutEmail.setErrorEnabled(false);
            edt_LayoutLastName.setErrorEnabled(false);
            edt_LayoutFirstName.setErrorEnabled(false);
            edt_FirstName.clearFocus();

        }

        // Caps both password fields at 20 characters. Together with the minimum of 8 in
        // validatePassword, accepted passwords are 8 to 20 characters long. Any filters already on
        // these fields are replaced.
        edt_Password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        edt_ConfirmPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        userData = new UserData();

        // When reward is "0", the referral field is hidden and the keyboard's Done key on
        // confirm-password submits the form. Otherwise Done on the referral field submits.
        // Returning false lets the default Done handling run as well.
        if (courseData.general_settings.reward.equals("0")) {  // disable reward
            edt_LayoutReferralCode.setVisibility(View.GONE);

            edt_ConfirmPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        signUpClickProcess();
                    }
                    return false;
                }
            });
        } else {
            edt_LayoutReferralCode.setVisibility(View.VISIBLE);
            edt_ReferralCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        signUpClickProcess();
                    }
                    return false;
                }
            });

        }

    }


    /**
     * Validators run in a fixed order and stop at the first failure, so each click reports only
     * one field's error and focuses it. Each validator also stores its trimmed value. After that,
     * email confirmation, connectivity and the request itself are considered in that order.
     */
    private void signUpClickProcess() {
        // The click event is tracked before any validation, so invalid attempts are counted too.
        mixpanel.track(getActivity(), "Registration-Clicks", false);
        if (!validateFirstName()) {
            return;
        } else if (!validateLastName()) {
            return;
        } else if (!validateEmail()) {
            return;
        } else if (!validatePassword()) {
            return;
        } else if (!validateConfirmPwd()) {
            return;
        } else if (courseData.general_settings.is_email_confirm.equalsIgnoreCase("1")) {
            dataListDialogView.showDialogConfirmationEmail(getActivity(), email, this, courseData.course.theme.screens.auth.button_background_color);
        } else if (InternetUtils.isConnected(getActivity())) {
            userRegistration();
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection, base_layout);
        }
    }

    /**
     * Registers with a given address and closes the given dialog, but only when online. The
     * address replaces both the stored email and the field text; setting the field also re-runs
     * validateEmail through the watcher. When offline, a snackbar appears on the supplied view and
     * the dialog stays open.
     */
    public void updateEmail(String updatedEmail, Dialog dialog, View view) {
        if (InternetUtils.isConnected(getContext())) {
            email = updatedEmail;
            edt_Email.setText(updatedEmail);
            userRegistration();
            dialog.dismiss();
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection, view);
        }
    }


    @Override
    public void onReConnect(int requestCode) {
        super.onReConnect(requestCode);
        // Retries with the values from the last validation, without re-reading the fields.
        if (requestCode == NO_INTERNET) {
            userRegistration();
        }
    }

    @Override
    public void onOffline() {
        super.onOffline();
        snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
    }

    /**
     * Disables the button and shows loading; the response callbacks re-enable it. The body has the
     * shape {"user":{...},"device":...}. An empty password is sent unchanged and any other
     * password is passed through Utils.getMD5Password first. On a JSONException the error is only
     * logged, and the button keeps its disabled, loading state.
     */
    private void userRegistration() {
        btn_signUp.setEnabled(false);
        btn_signUp.startLoading();

        try {
            JSONObject parent = new JSONObject();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("email", email);
            if (password.equals("")) {
                jsonObject.put("password", password);
            } else {
                jsonObject.put("password", Utils.getMD5Password(password));
            }


            jsonObject.put("login_type", "email");
            jsonObject.put("source", "android");
            // The referral code is trimmed, and an empty string is sent when it is blank.
            jsonObject.put("referred_by", !TextUtils.isEmpty(edt_ReferralCode.getText().toString().trim()) ? edt_ReferralCode.getText().toString().trim() : "");
            parent.put("user", jsonObject);
            parent.put("device", userData.deviceKey(getActivity()));

            // The reply arrives in onSuccessResponse or onErrorResponse under the name
            // APPREGISTER.
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), APPREGISTER, "https://api.service.example/v2.0/app/appuser/register", parent, Utils.getHeaderCourseAuthToken(), this, true);

        } catch (JSONException e) {
            byjiLog.Error("RegisterFragment", e.getMessage());
        }
    }

    /**
     * Trims and stores the first name. When it is empty, the field's layout shakes, the localized
     * alert is shown if one exists, focus moves to the field and false is returned. When it is not
     * empty, the error area is cleared.
     */
    private boolean validateFirstName() {
        firstName = edt_FirstName.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            AnimationShake.with(Techniques.Shake).playOn(getActivity().findViewById(R.id.edt_LayoutFirstName));
            if (localizationData.first_name_alert != null && !localizationData.first_name_alert.isEmpty()) {
                edt_LayoutFirstName.setError(localizationData.first_name_alert);
            }
            edt_FirstName.requestFocus();
            return false;
        } else {
            edt_LayoutFirstName.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same flow as validateFirstName, applied to the last name and its alert.
     */
    private boolean validateLastName() {
        lastName = edt_LastName.getText().toString().trim();
        if (TextUtils.isEmpty(lastName)) {
            AnimationShake.with(Techniques.Shake).playOn(getActivity().findViewById(R.id.edt_LayoutLastName));
            if (localizationData.last_name_alert != null && !localizationData.last_name_alert.isEmpty()) {
                edt_LayoutLastName.setError(localizationData.last_name_alert);
            }
            edt_LastName.requestFocus();
            return false;
        } else {
            edt_LayoutLastName.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Two checks. An empty value shakes the layout and shows email_alert. A value rejected by
     * Utils.isValidEmail shows email_invalid_alert without shaking. Both cases move focus to the
     * field.
     */
    private boolean validateEmail() {
        email = edt_Email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            AnimationShake.with(Techniques.Shake).playOn(getActivity().findViewById(R.id.edt_LayoutEmail));
            if (localizationData.email_alert != null && !localizationData.email_alert.isEmpty()) {
                edt_LayoutEmail.setError(localizationData.email_alert);
            }
            edt_Email.requestFocus();
            return false;
        } else if (!Utils.isValidEmail(email)) {
            if (localizationData.email_invalid_alert != null && !localizationData.email_invalid_alert.isEmpty()) {
                edt_LayoutEmail.setError(localizationData.email_invalid_alert);
            }
            edt_Email.requestFocus();
            return false;
        } else {
            edt_LayoutEmail.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Three checks on the trimmed value: not empty, at least 8 characters, and at least one ASCII
     * letter plus one digit. For example, "abcdefgh" fails the letter-and-digit check, "abcd1234"
     * passes, and "  ab12  " trims to "ab12" and fails the length check.
     */
    private boolean validatePassword() {
        password = edt_Password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            AnimationShake.with(Techniques.Shake).playOn(getActivity().findViewById(R.id.edt_LayoutPassword));
            if (localizationData.password_alert != null && !localizationData.password_alert.isEmpty()) {
                edt_LayoutPassword.setError(localizationData.password_alert);
            }
            edt_Password.requestFocus();
            return false;
        } else if (password.length() < 8) {
            if (localizationData.password_alert != null && !localizationData.password_alert.isEmpty()) {
                edt_LayoutPassword.setError(localizationData.password_min_validation);
            }
            edt_Password.requestFocus();
            return false;
        } else if (!(password.matches(".*[a-zA-Z]+.*") && password.matches(".*[0-9]+.*"))) {
            if (localizationData.password_validation != null && !localizationData.password_validation.isEmpty()) {
                edt_LayoutPassword.setError(localizationData.password_validation);
            }
            edt_Password.requestFocus();
            return false;
        } else {
            edt_LayoutPassword.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Re-reads the password itself rather than relying on validatePassword having run. An empty
     * password reports its error on the password field. Then the confirmation must be non-empty
     * and must equal the password after both are trimmed, so "abc12345 " matches "abc12345".
     */
    private boolean validateConfirmPwd() {
        String confirmPwd = edt_ConfirmPwd.getText().toString().trim();
        password = edt_Password.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            if (localizationData.password_alert != null && !localizationData.password_alert.isEmpty()) {
                edt_LayoutPassword.setError(localizationData.password_alert);
            }
            edt_Password.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            AnimationShake.with(Techniques.Shake).playOn(getActivity().findViewById(R.id.edt_LayoutConfirmPwd));
            if (localizationData.confirm_password_alert != null && !localizationData.confirm_password_alert.isEmpty()) {
                edt_LayoutConfirmPwd.setError(localizationData.confirm_password_alert);
            }
            edt_ConfirmPwd.requestFocus();
            return false;
        } else if (!password.equals(confirmPwd)) {
            if (localizationData.password_confirmpassword_validation_alert != null && !localizationData.password_confirmpassword_validation_alert.isEmpty()) {
                edt_LayoutConfirmPwd.setError(localizationData.password_confirmpassword_validation_alert);
            }
            edt_ConfirmPwd.requestFocus();
            return false;
        } else {
            edt_LayoutConfirmPwd.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Returns false, so the touch is not consumed and normal handling continues after the keyboard
     * is hidden.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signUp:
                byjiLog.Info(TAG, "Clicked on 'Signup' Button");
                signUpClickProcess();

                break;
            case R.id.txt_login:
                ((InitActivity) getActivity()).setFragment(new SocialLoginFragment(), "socialLogin", null);
                break;
        }
    }

    /**
     * The reply is parsed before the button is re-enabled; parseResponse sets the button's loading
     * result.
     */
    @Override
    public void onSuccessResponse(String requestName, int actionType, String response) {
        super.onSuccessResponse(requestName, actionType, response);
        parseResponse(requestName, response);
        btn_signUp.setEnabled(true);
    }

    /**
     * Also reached from parseResponse when the reply cannot be handled, with action type 200.
     */
    @Override
    public void onErrorResponse(String requestName, int actionType, String errorMsg) {
        super.onErrorResponse(requestName, actionType, errorMsg);
        btn_signUp.loadingFailed();
        btn_signUp.setEnabled(true);
    }

    /**
     * With "valid" true for the register request, a "0" is_app_new_access combined with
     * socialmailalreadyexists false opens the three-button alert with id 1. The same flag combined
     * with socialmailalreadyexists true opens the two-button alert with id 2. Anything else opens
     * the single OK alert with id 0. With "valid" false, the server message appears in a snackbar
     * and the fields are refilled. Any exception, such as a missing "valid" or "message" key, is
     * logged, the raw reply plus the error is stored in the session, and the error path runs.
     */
    private void parseResponse(String requestName, String response) {
        try {
            JSONObject jObj = new JSONObject(response);

            if (jObj.getBoolean("valid")) {


                if (TextUtils.equals(requestName, APPREGISTER)) {

                    btn_signUp.loadingSuccessful();

                    mixpanel.track(getActivity(), "Registration-Success", false);

                    if (jObj.has("is_app_new_access") && jObj.getString("is_app_new_access").equals("0") && jObj.has("socialmailalreadyexists") && !jObj.getBoolean("socialmailalreadyexists")) {
                        // The button is reset for the two choice dialogs; for id 0 it keeps the
                        // success state until the reveal moves on.
                        btn_signUp.reset();
                        dataListDialogView.setTribleBtnAlert(1, getActivity(), this, jObj.getString("message"), localizationData.cancel, localizationData.sign_in, localizationData.forgot_password);
                    } else if (jObj.has("is_app_new_access") && jObj.getString("is_app_new_access").equals("0") && jObj.has("socialmailalreadyexists") && jObj.getBoolean("socialmailalreadyexists")) {
                         btn_signUp.reset();
                        dataListDialogView.setDoubleBtnAlert(2, getActivity(), this, jObj.getString("message"),localizationData.sign_in, localizationData.cancel );
                    } else {
                        dataListDialogView.setSingleBtnAlert(0, getActivity(), this, jObj.getString("message"), localizationData.ok);
                    }
                }
            } else {
                btn_signUp.loadingFailed();
                mixpanel.track(getActivity(), "Registration-Failed", false);
                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jObj.getString("message"), base_layout);
                assignValues();
            }

        } catch (Exception e) {
            byjiLog.Error("RegisterFragment", e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(requestName, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Writes the last validated values back into the fields and puts the cursor at the end of
     * each. The confirm field receives the password. Each setText also re-runs that field's
     * validator through the watcher.
     */
    private void assignValues() {
        edt_FirstName.setText(firstName);
        Selection.setSelection(edt_FirstName.getText(), edt_FirstName.getText().length());
        edt_LastName.setText(lastName);
        Selection.setSelection(edt_LastName.getText(), edt_LastName.getText().length());
        edt_Email.setText(email);
        Selection.setSelection(edt_Email.getText(), edt_Email.getText().length());
        edt_Password.setText(password);
        Selection.setSelection(edt_Password.getText(), edt_Password.getText().length());
        edt_ConfirmPwd.setText(password);
        Selection.setSelection(edt_ConfirmPwd.getText(), edt_ConfirmPwd.getText().length());
    }

    @Override
    public void alertPositiveBtn(int requestId, int dismissId, String tag) {
        super.alertPositiveBtn(requestId, dismissId, tag);
        // Request id 0 leads to the login screen through TAG_Sucess, and id 2 to the social login
        // screen through TAG_SOCIAL_NEW. Any other id only resets the button.
        if(requestId == 0){
            new RevealEffects(this).toNextPage(TAG_Sucess, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());
        } else if(requestId == 2){
            new RevealEffects(this).toNextPage(TAG_SOCIAL_NEW, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());
        }else {
            btn_signUp.reset();
        }
    }

    @Override
    public void alertNegativeBtn(int requestId, int dismissId) {
        super.alertNegativeBtn(requestId, dismissId);
        // For the three-button alert (id 1), this button goes to the login screen with the
        // registered email.
        if(requestId == 1){
            new RevealEffects(this).toNextPage(TAG_Sucess, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());
        }else {
            btn_signUp.reset();
        }
    }

    @Override
    public void alertNeutralBtn(int requestId, int dismissId) {
        // For the three-button alert (id 1), this button goes to forgot-password with the email
        // currently in the field.
        if (requestId == 1) {
            new RevealEffects(this).toNextPage(TAG_New, rootView.findViewById(R.id.animate_view), courseData.course.theme.screens.auth.button_background_color, getActivity());
        } else {
            btn_signUp.reset();
        }
    }

    /**
     * Back always replaces this screen with the social login screen, whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        ((InitActivity) getActivity()).setFragment(new SocialLoginFragment(), "socialLogin", null);
    }

    /**
     * Only afterTextChanged is used for validation; this callback and onTextChanged do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Finds the edited field by comparing the Editable instance with each field's own Editable,
     * then runs only that field's validator.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable == edt_FirstName.getEditableText()) {
            validateFirstName();
        } else if (editable == edt_LastName.getEditableText()) {
            validateLastName();
        } else if (editable == edt_Email.getEditableText()) {
            validateEmail();
        } else if (editable == edt_Password.getEditableText()) {
            validatePassword();
        } else if (editable == edt_ConfirmPwd.getEditableText()) {
            validateConfirmPwd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the stored referral code, so a later visit to this screen does not prefill it in
        // onCreateView.
        session.setReferralData("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onRevealEnd(String transitionFrom) {
        Bundle bundle = new Bundle();
        switch (transitionFrom) {
            case TAG_Sucess:
                bundle.putString("email", email);
                ((InitActivity) getActivity()).setFragment(new LoginFragment(), "login", bundle);
                break;
            case TAG_New:
                bundle.putString("email", edt_Email.getText().toString().trim());
                ((InitActivity) getActivity()).setFragment(new ForgotPasswordFragment(), "forgetPassword", bundle);
                break;
            case TAG_SOCIAL_NEW:
                ((InitActivity) getActivity()).setFragment(new SocialLoginFragment(), "socialLogin", null);
                break;
        }


    }
}
