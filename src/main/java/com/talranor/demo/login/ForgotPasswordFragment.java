/*
 * Lets a user request a password-reset email, then returns to the login screen. onActivityCreated
 * reads course theme data from the session, styles the toolbar and background, and calls init,
 * which applies colors and localized texts that later steps rely on. A send, from the button or
 * the keyboard's Done action, validates the address, posts it and keeps the button loading until
 * onSuccessResponse or onErrorResponse. parseResponse turns the reply into a dialog or snackbar,
 * and the dialog callbacks either run a reveal animation ending in onRevealEnd or request a new
 * activation mail.
 */
package com.talranor.demo.login;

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
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.initscreen.RevealEffects;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.image.ViewGroupTarget;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.LoadingButton;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends FragmentParent implements OnBackPressedListener, View.OnClickListener, RevealEffects.RevealListener {

    private static final String TAG = "ForgotPasswordFragment";
    /**
     * Request tag sent with the POST, reused when a parse failure is reported through
     * onErrorResponse.
     */
    private static final String APPForgotPassword = "forgotPassword";
    /**
     * Event id that makes onReConnect repeat the request.
     */
    private final int NO_INTERNET = 100;
    /**
     * Dialog ids that alertPositiveBtn routes on: TAG_FORGOT_DONE marks the success dialog,
     * IS_ACTIVATE_RESEND the resend-activation question.
     */
    private final int TAG_FORGOT_DONE = 987;
    /**
     * Tag given to the reveal animation and matched again in onRevealEnd.
     */
    private final String TAG_DONE = "Forgot_done";
    private final int IS_ACTIVATE_RESEND = 3;
    private TextView tv_forgot_pwd;
    private GmEdittext edt_Email;
    private LoadingButton btn_sendPwd;
    private TextInputLayout edt_LayoutEmail;
    private TextView txt_forgot;
    private UserData userData;
    private CoordinatorLayout base_layout;
    private CourseData courseData;
    private LocalizationData localizationData;
    private View rootView;
    /**
     * Set on every validateEmail call; it survives the field being cleared on success, so
     * onRevealEnd can still pass the address on.
     */
    private String email;

    public ForgotPasswordFragment() {
        // required Default constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        tv_forgot_pwd = (TextView) rootView.findViewById(R.id.tv_forgot_pwd);
        txt_forgot = (TextView) rootView.findViewById(R.id.txt_forgot);
        edt_LayoutEmail = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutEmail);
        edt_Email = (GmEdittext) rootView.findViewById(R.id.edt_Email);
        btn_sendPwd = (LoadingButton) rootView.findViewById(R.id.btn_sendPwd);
        base_layout = (CoordinatorLayout) rootView.findViewById(R.id.base_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        setupToolbar(activity, rootView);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before leaving so it does not stay open over the login
                // screen.
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                onBackPressed();
            }
        });
        // init and the background code below read nested fields of courseData, so it has to be
        // parsed first.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // BACK ARROW

        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.arrow);


        if (upArrow != null) {
            byjiLog.Info("Drawable", "NOT null");
            // mutate gives this drawable its own state, so the white filter does not recolor the
            // same arrow elsewhere in the app.
            upArrow.mutate();
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            byjiLog.Info("Drawable", "null");
        }
        activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);

        btn_sendPwd.setOnClickListener(this);
        try {
            // A null or empty value, or a literal "/null" path, means no usable background was
            // configured, so the default image is used. A string that is not a URL throws
            // MalformedURLException and leaves the layout background unchanged.
            if (courseData.course.course_intro.app_auth_background != null && !courseData.course.course_intro.app_auth_background.isEmpty()
                    && !new URL(courseData.course.course_intro.app_auth_background).getFile().equalsIgnoreCase("/null")) {
                if (courseData.course.course_intro.app_auth_background != null) {
                    if (!courseData.course.course_intro.app_auth_background.isEmpty()) {
                        // A ViewGroupTarget makes the loaded image the layout's background rather
                        // than an ImageView's content.
                        Glide.with(this).load(courseData.course.course_intro.app_auth_background)
                                .into(new ViewGroupTarget<GlideDrawable>(base_layout) {
                                    @Override
                                    protected void setResource(GlideDrawable resource) {
                                        base_layout.setBackground(resource);
                                    }
                                });
                    }
                }
            } else {
                base_layout.setBackgroundResource(R.drawable.user_background);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
        // init runs last, once courseData and the toolbar are ready.
        init();
    }

    /**
     * Theme colors are color strings for Color.parseColor, which throws IllegalArgumentException
     * on text it cannot read. localizationData is first loaded here, and the send, dialog and
     * validation paths read it, so they depend on init having run.
     */
    private void init() {

        // text view color for ForgetPasswordScreen
        tv_forgot_pwd.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_text_color));


        // LoadingButton color for ForgottenPasswordForm and send
        Utils.setThemeToLoadingButton(getActivity(), btn_sendPwd,
                courseData.course.theme.screens.auth.button_background_color,
                courseData.course.theme.screens.auth.button_text_color);


        // text view color for the forgot password hint

        txt_forgot.setTextColor(Color.parseColor(courseData.course.theme.screens.auth.body_text_color));




        // localization
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);




        // actionbar
        getToolbar().setTitleTextAppearance(getActivity(), R.style.toolbar_title);

        // Each TextView child of the toolbar gets Roboto-Regular, loaded from assets again for
        // every match.
        for (int i = 0; i < getToolbar().getChildCount(); i++) {
            if (getToolbar().getChildAt(i) instanceof TextView) {
                TextView tvActionBar = (TextView) getToolbar().getChildAt(i);
                Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
                tvActionBar.setTypeface(font);
            }
        }

        getToolbar().setTitle(localizationData.forgot_password_heading);

        getToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.auth.header_text_color));

        Bundle b = getArguments();
        if (b != null && b.containsKey("email")) {
            edt_Email.setText(b.getString("email"));
            Selection.setSelection(edt_Email.getText(), edt_Email.getText().toString().trim().length());
        }

        // Only needed for deviceKey in the request body.
        userData = new UserData();

        edt_Email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendEmailForPassword();
                    // Returning false leaves the Done action unconsumed, so the default IME
                    // handling still runs after the send starts.
                    return false;
                }
                return false;
            }
        });

        // Each localized label replaces the layout text only when non-null and non-empty;
        // otherwise the layout's own text stays.
        if (localizationData.send_password != null)
            if (!localizationData.send_password.isEmpty())
                btn_sendPwd.setText(localizationData.send_password);

        if (localizationData.forgot_password_heading != null)
            if (!localizationData.forgot_password_heading.isEmpty())
                tv_forgot_pwd.setText(localizationData.forgot_password_heading);

        if (localizationData.email_address != null)
            if (!localizationData.email_address.isEmpty())
                edt_LayoutEmail.setHint(localizationData.email_address);

        if (localizationData.forgot_password_hint != null)
            if (!localizationData.forgot_password_hint.isEmpty())
                txt_forgot.setText(localizationData.forgot_password_hint);
    }

    private void sendEmailForPassword() {
        // The click is tracked before validation, so rejected attempts are counted too.
        mixpanel.track(getActivity(), "ForgotPassword-Clicks", false);
        if (!validateEmail()) {
            return;
        }
        // Offline, only a snackbar appears and no request is sent.
        if (InternetUtils.isConnected(getActivity())) {
            sendForgotEmail();
        } else
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection,rootView); // SnackBar
    }

    @Override
    public void onReConnect(int event_Id) {
        super.onReConnect(event_Id);
        // A reconnect with NO_INTERNET sends at once, without calling validateEmail again.
        if (event_Id == NO_INTERNET) {
            sendForgotEmail();
        }
    }

    @Override
    public void alertPositiveBtn(int dialog_Id, int event_Id, String message) {
        super.alertPositiveBtn(dialog_Id, event_Id, message);
        // The success dialog's positive button starts a reveal in the auth button color, and
        // onRevealEnd continues once it ends; the resend question's positive button mails a new
        // activation link.
        if (dialog_Id == TAG_FORGOT_DONE) {
            new RevealEffects(this).toNextPage(TAG_DONE, rootView.findViewById(R.id.animate_view),
                    courseData.course.theme.screens.auth.button_background_color, getActivity());
        } else if (dialog_Id == IS_ACTIVATE_RESEND) {
            callResendActivationAPI();
        }
    }

    @Override
    public void alertNegativeBtn(int dialog_Id, int event_Id) {
        super.alertNegativeBtn(dialog_Id, event_Id);
    }

    private void callResendActivationAPI() {
        if (InternetUtils.isConnected(getActivity())) {
            // Uses the field's current trimmed text, not the email field.
            new ResendEmailActivation().reSendActivation(getActivity(),
                    edt_Email.getText().toString().trim(), localizationData.ok, true);
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.no_internet_connection,rootView); // SnackBar
        }
    }

    @Override
    public void onOffline() {
        super.onOffline();
        snackBarUtil.noOfflineDataAvailable(rootView, getActivity());
    }

    private void sendForgotEmail() {

        // Keep animation till response get

        btn_sendPwd.startLoading();
        // Disabled alongside the loading state so a second tap cannot send another request; both
        // response callbacks enable it again.
        btn_sendPwd.setEnabled(false);

        try {
            JSONObject jsonObject = new JSONObject();

            JSONObject userObject = new JSONObject();
            // The body has the form {"user":{"email":…,"source":"android"},"device":deviceKey}.
            userObject.put("email", edt_Email.getText().toString().trim());
            userObject.put("source", "android");
            jsonObject.put("user", userObject);
            jsonObject.put("device", userData.deviceKey(getActivity()));

            // CALL THE RESPECTIVE API
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), APPForgotPassword,
                    "https://api.learning-app.example/v2.0/app/appuser/forgot_password", jsonObject,
                    Utils.getHeaderCourseAuthToken(), this, true);
        } catch (JSONException e) {
            // On a JSONException nothing is sent; the message is only logged.
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccessResponse(String Url, int requestId, String response) {
        super.onSuccessResponse(Url, requestId, response);
        // parseResponse sets the button's final success or failure look before it is enabled
        // again.
        parseResponse(response);
        btn_sendPwd.setEnabled(true);
    }

    @Override
    public void onErrorResponse(String url, int requestId, String response) {
        super.onErrorResponse(url, requestId, response);
        btn_sendPwd.loadingFailed();

        btn_sendPwd.setEnabled(true);
    }

    private void parseResponse(String response) {
        try {
            JSONObject mainJobj = new JSONObject(response);

            // getBoolean throws if "valid" is missing, which the catch below handles.
            if (mainJobj.getBoolean("valid")) {
                btn_sendPwd.loadingSuccessful();
                mixpanel.track(getActivity(), "ForgotPassword-Success", false);
                // OK BUTTON
                dataListDialogView.setSingleBtnAlert(TAG_FORGOT_DONE, getActivity(), this,
                        mainJobj.getString("message"), localizationData.ok);// Custom Dialog
                // Clearing the field does not lose the address, because email still holds it for
                // onRevealEnd.
                edt_Email.setText("");
                // ERROR MESSAGE
            } else {
                btn_sendPwd.loadingFailed();
                mixpanel.track(getActivity(), "ForgotPassword-Failed", false);
                // account_not_activated equal to 1 opens a Yes/Cancel dialog whose Yes resends
                // activation; any other failure shows the server message as a snackbar.
                if (mainJobj.has("account_not_activated")
                        && mainJobj.getInt("account_not_activated") == 1)
                    dataListDialogView.setDoubleBtnAlert(IS_ACTIVATE_RESEND, getActivity(), this
                            , mainJobj.getString("message"), localizationData.yes, localizationData.cancel);
                else
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(),false,mainJobj.getString("message"), rootView);
            }

        } catch (Exception e) {
            // Any parse failure, such as non-JSON text or a missing key, saves the raw response
            // with the error in the session and goes through onErrorResponse with request id 200,
            // so the button resets.
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(APPForgotPassword, 200, getString(R.string.unable_to_call_api));
        }
    }

    /**
     * Returns true only for a non-empty address that passes Utils.isValidEmail. An empty field
     * gets an error, focus and a shake; a malformed one gets an error and focus without the shake.
     */
    private boolean validateEmail() {

        email = edt_Email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            if (localizationData.email_alert != null) {
                if (!localizationData.email_alert.isEmpty())
                    edt_LayoutEmail.setError(localizationData.email_alert);
            }
            edt_Email.requestFocus();
            AnimationShake.with(Techniques.Shake).playOn(getActivity().findViewById(R.id.edt_LayoutEmail));
            return false;
        } else if (!Utils.isValidEmail(email)) {
            if (localizationData.enter_valid_email != null) {
                if (!localizationData.enter_valid_email.isEmpty())
                    edt_LayoutEmail.setError(localizationData.enter_valid_email);
            }
            edt_Email.requestFocus();
            return false;
        }  else {
            // Turning errors off removes the error text and the space it reserved.
            edt_LayoutEmail.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Replaces this screen with a new LoginFragment without arguments, so the typed address is not
     * carried back.
     */
    @Override
    public void onBackPressed() {
        ((InitActivity) getActivity()).setFragment(new LoginFragment(), "login",
                null, false);
    }

    @Override
    public void onClick(View v) {
        // The send path runs, then the keyboard is hidden whether or not validation passed.
        if (v.getId() == R.id.btn_sendPwd) {
            byjiLog.Info(TAG, "Clicked on 'Send Password' Button");
            sendEmailForPassword();
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edt_Email.getWindowToken(), 0);
        }
    }

    @Override
    public void onRevealEnd(String tag) {
        // Only the success reveal reaches this branch; the address goes under the same "email" key
        // that init reads from arguments.
        if (tag.equals(TAG_DONE)) {
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            ((InitActivity) getActivity()).setFragment(new LoginFragment(), "login",
                    bundle);
        }
    }
}
