/*
 * Shows a change-password form for the logged-in user, validates its three fields, sends the
 * request to the server and logs the user out after the server accepts it. Setup runs in
 * onActivityCreated, which must load the localization strings before init() because init() and
 * every validator read them. Each field is re-checked on every edit through the TextWatcher
 * callbacks. The fields are checked again in order when the button or the keyboard's done action
 * calls sendChangePassword. The server reply comes back through onSuccessResponse or
 * onErrorResponse, and the success dialog's positive button leads to the logout.
 */
package com.talranor.demo.profile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.LoadingButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends FragmentParent implements View.OnClickListener, TextWatcher {

    private static final String TAG = "ChangePassword";
    /**
     * Request tag passed to WebService with the change-password call; the reply hands it back as
     * volleyTag.
     */
    private final String TAG_CHANGE_PASSWORD = "changePasswordTag";
    /**
     * Request id of the success dialog; alertPositiveBtn acts on this value alone.
     */
    private final int TAG_CHANGE_DONE = 123;
    private View rootView;
    private GmEdittext et_oldPas, et_newPas, et_conPas;
    private UserData obj_userData;
    private String str_currentPwd, str_newPwd, str_confirmPwd;
    private IntentFilter infLogoutFilter;
    private IntentFilter infExitFilter;
    private CourseData courseData;
    private TextInputLayout edt_LayoutCurrentPassword, edt_LayoutNewPassword, edt_LayoutConfirmPassword;
    private LoadingButton ChangePasswordbutton;
    private RelativeLayout rlv_changePassword;
    /**
     * Holds the last new-password text read by validatePassword. validateConfirmPwd compares
     * against it, so it is current only after validatePassword has run.
     */
    private String password;
    private GmTextView changePasIcon;
    private LocalizationData localizationData;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* Show the up button in the toolbar */
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(rootView);
                getActivity().onBackPressed();
            }
        });
        // Hide fab, base menu, drawer and gamification icon
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).hidebaseMenu();
        ((ByjiBase) getActivity()).hideDrawer();
        ((ByjiBase) getActivity()).setInVisibleGamificationIcon();
        // Must be loaded before init() and before any field is edited, since the title, the hints
        // and every validation message come from it.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.change_password);

        rlv_changePassword = (RelativeLayout) rootView.findViewById(R.id.rlv_changePassword);
        et_oldPas = (GmEdittext) rootView.findViewById(R.id.et_currentPassword);
        et_newPas = (GmEdittext) rootView.findViewById(R.id.et_newPassword);
        et_conPas = (GmEdittext) rootView.findViewById(R.id.et_conformPassword);
        changePasIcon = (GmTextView) rootView.findViewById(R.id.changePasIcon);
        ChangePasswordbutton = (LoadingButton) rootView.findViewById(R.id.ChangePasswordbutton);
        edt_LayoutCurrentPassword = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutCurrentPassword);
        edt_LayoutNewPassword = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutNewPassword);
        edt_LayoutConfirmPassword = (TextInputLayout) rootView.findViewById(R.id.edt_LayoutConfirmPassword);

        /* initialize view */
        init();
        /* initialize listener */
        initListener();
    }

    /**
     * Switches field text, hints and the icon to white only when the course theme name equals
     * "Dark" ignoring case; other themes keep the layout's colours.
     */
    private void setDarkThemeColorsEditText() {
        if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
            et_oldPas.setTextColor(Color.WHITE);
            et_newPas.setTextColor(Color.WHITE);
            et_conPas.setTextColor(Color.WHITE);
            edt_LayoutCurrentPassword.setDefaultHintTextColor(ColorStateList.valueOf(Color.WHITE));
            edt_LayoutConfirmPassword.setDefaultHintTextColor(ColorStateList.valueOf(Color.WHITE));
            edt_LayoutNewPassword.setDefaultHintTextColor(ColorStateList.valueOf(Color.WHITE));
            changePasIcon.setTextColor(Color.WHITE);
        }
    }


    /**
     * Initialize view
     */
    private void init() {
        // Together with the 8-character minimum in the validators, this limits a password to 8 to
        // 20 characters.
        et_oldPas.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The fragment is the watcher for all three fields; afterTextChanged tells them apart by
        // their Editable.
        et_oldPas.addTextChangedListener(this);
        et_newPas.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_newPas.addTextChangedListener(this);
        et_conPas.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_conPas.addTextChangedListener(this);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        obj_userData = new UserData();
        // Without stored course data, the theming, localized hints, done-key action and dark
        // colours below are all skipped. The length filters and watchers above are already in
        // place.
        if (courseData == null)
            return;

        /* set course theme */
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.change_password.header_text_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.change_password.header_background_color));
        Utils.setThemeToLoadingButton(getActivity(), ChangePasswordbutton, courseData.course.theme.screens.change_password.button_background_color, courseData.course.theme.screens.change_password.button_text_color);

        rlv_changePassword.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.change_password.body_background_color));


        // Each localized string replaces the layout's text only when it is present and non-empty,
        // e.g. a null new_password keeps the layout's own hint.
        if ((localizationData.new_password != null) && (!localizationData.new_password.isEmpty())) {
            edt_LayoutNewPassword.setHint(localizationData.new_password);
        }
        if ((localizationData.current_password != null) && (!localizationData.current_password.isEmpty())) {
            edt_LayoutCurrentPassword.setHint(localizationData.current_password);
        }
        if ((localizationData.confirm_password != null) && (!localizationData.confirm_password.isEmpty())) {
            edt_LayoutConfirmPassword.setHint(localizationData.confirm_password);
        }

        if ((localizationData.change_password_hint != null) && (!localizationData.change_password_hint.isEmpty())) {
            changePasIcon.setText(localizationData.change_password_hint);
        }

        if ((localizationData.change_password != null) && (!localizationData.change_password.isEmpty())) {
            ChangePasswordbutton.setText(localizationData.change_password);
        }


        et_conPas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the confirm field submits the form like the button. Returning false does
                // not consume the action, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendChangePassword();
                }

                return false;
            }
        });


        setDarkThemeColorsEditText();
    }

    /**
     * Initialize listener
     */
    private void initListener() {
        // Only the submit button is wired here; onClick checks its id.
        rootView.findViewById(R.id.ChangePasswordbutton).setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can hide the shared menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the host's menu_gamification_point and action_menu items while this screen is
        // shown.
        menu.findItem(R.id.menu_gamification_point).setVisible(false);
        menu.findItem(R.id.action_menu).setVisible(false);
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.ChangePasswordbutton)) {
            // Submission runs before the keyboard is hidden, so a failing validator has already
            // moved focus to the field it rejected.
            sendChangePassword();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(et_conPas.getWindowToken(), 0);
        }
    }

    /**
     * Sending password to server
     */
    private void sendChangePassword() {
        // Validation stops at the first failing field, so only that field gets a new error and
        // focus on each attempt. This order also makes validatePassword refresh password before
        // the confirm check uses it.
        if (!validateCurrentPassword())
            return;
        if (!validatePassword())
            return;
        if (!validateConfirmPwd())
            return;
        // The values are trimmed the same way the validators trimmed them, so surrounding spaces
        // are not sent.
        str_currentPwd = et_oldPas.getText().toString().trim();
        str_newPwd = et_newPas.getText().toString().trim();
        str_confirmPwd = et_conPas.getText().toString().trim();
        if (InternetUtils.isConnected(getActivity())) {
            changePasswordCall();
        } else {
            // When offline, nothing is sent. The snackbar's action retries only if a connection
            // exists when it is tapped, and it uses the values read above.
            snackBarUtil.internetSnackBar(rlv_changePassword, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        changePasswordCall();
                    }
                }
            });
        }
    }

    @Override
    public void onSuccessResponse(String volleyTag, int callType, String response) {
        super.onSuccessResponse(volleyTag, callType, response);
        parseResponse(volleyTag, response);
        // Re-enabled after parsing whatever the outcome, undoing the disable done in
        // changePasswordCall.
        ChangePasswordbutton.setEnabled(true);

    }


    /**
     * Calling changePassword API
     */
    private void changePasswordCall() {
        // Disabled and showing progress while the request is in flight; onSuccessResponse and
        // onErrorResponse enable it again.
        ChangePasswordbutton.setEnabled(false);
        ChangePasswordbutton.startLoading();
        try {
            JSONObject jsonChild = new JSONObject();
            jsonChild.put("user_access_token", session.getUserAccessToken());
            // Both passwords are sent through Utils.getMD5Password rather than as typed.
            jsonChild.put("old_password", Utils.getMD5Password(str_currentPwd));
            jsonChild.put("new_password", Utils.getMD5Password(str_newPwd));
            jsonChild.put("login_type", session.getLoginType());
            jsonChild.put("source", "android");

            // The outer body is {"user": {...}, "device": ...}. It is sent as a PUT tagged
            // TAG_CHANGE_PASSWORD, with this fragment receiving the reply.
            JSONObject jsonMain = new JSONObject();
            jsonMain.put("user", jsonChild);
            jsonMain.put("device", obj_userData.deviceKey(getActivity()));

            // calling service
            WebService.getInstance(getActivity()).doRequestwithPUT(getActivity(), TAG_CHANGE_PASSWORD, "https://api.learnapp.example/v2.0/app/appuser/change_password", jsonMain, Utils.getHeaderUser(getActivity()), this, false);

        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * parse the changePassword API response
     *
     * @param volleyTag - tag of the request
     * @param response  - Response of service call
     */
    private void parseResponse(String volleyTag, String response) {
        try {
            // A reply that is not JSON, or that has no boolean "valid", lands in the catch below
            // and is treated as a failed call.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("valid")) {
                ChangePasswordbutton.loadingSuccessful();
                mixpanel.track(getActivity(), "ChangePassword-Success", false);

                // The success dialog carries TAG_CHANGE_DONE, so its positive button leads to the
                // logout in alertPositiveBtn.
                dataListDialogView.setSingleBtnAlert(TAG_CHANGE_DONE, getActivity(), this, jsonObject.getString("message"), localizationData.ok);
            } else {
                ChangePasswordbutton.loadingFailed();

                // A "force_logout" value is stored in the shared static UserData.Force_Logout and
                // handed to Utils.checkIfAccessDenied with the server message. Without that field,
                // the message only shows as a snackbar.
                if (jsonObject.has("force_logout")) {
                    UserData.Force_Logout = jsonObject.getInt("force_logout");
                    mixpanel.track(getActivity(), "ChangePassword-Failed", false);

                    Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObject.getString("message"), rlv_changePassword);
                }
            }
        } catch (Exception e) {
            byjiLog.Error(TAG, e.getMessage());
            // The raw response and the error text are saved to the session. The call is then
            // reported through onErrorResponse with call type 200, which resets the button.
            session.setResponse(response + e.getMessage());
            onErrorResponse(volleyTag, 200, getString(R.string.unable_to_call_api));
        }
    }

    @Override
    public void alertPositiveBtn(int resultCall, int requestId, String message) {
        super.alertPositiveBtn(resultCall, requestId, message);
        // Only the success dialog's id leads anywhere: the init screen is started, this activity
        // is finished and the user is logged out.
        switch (resultCall) {
            case (TAG_CHANGE_DONE):
                Intent intent = new Intent(getActivity(), InitActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
                Utils.userLogout(getActivity());
                break;
        }
    }

    /**
     * validating current password when button is clicked
     *
     * @return - true if password is valid
     */
    private boolean validateCurrentPassword() {
        // Checks run on the trimmed text in this order: empty, then shorter than 8, then missing a
        // letter or a digit. For example, "abcdefgh" passes the length check but fails for lacking
        // a digit, while "abcdef12" passes.
        String currentPwd = et_oldPas.getText().toString().trim();
        if (TextUtils.isEmpty(currentPwd)) {
            edt_LayoutCurrentPassword.setError(localizationData.current_password_valid_alert);
            et_oldPas.requestFocus();
            return false;
        } else {
            if (currentPwd.length() < 8) {
                edt_LayoutCurrentPassword.setError(localizationData.password_min_validation);
                et_oldPas.requestFocus();
                return false;
            } else {
                // matches needs the whole string to match, so ".*" on both sides lets a single
                // letter or digit appear anywhere.
                if (!currentPwd.matches(".*[a-zA-Z]+.*") || !currentPwd.matches(".*[0-9]+.*")) {
                    edt_LayoutCurrentPassword.setError(localizationData.password_validation);
                    et_oldPas.requestFocus();
                    return false;
                } else {
                    // Disabling the error clears any message left by an earlier failed check.
                    edt_LayoutCurrentPassword.setErrorEnabled(false);
                }
            }

        }
        return true;

    }

    /**
     * validating new password when button is clicked
     *
     * @return - true if password is valid
     */
    private boolean validatePassword() {
        // Same rules as for the current password, but the trimmed text is kept in password for
        // validateConfirmPwd.
        password = et_newPas.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            edt_LayoutNewPassword.setError(localizationData.new_password_valid_alert);
            et_newPas.requestFocus();
            return false;
        } else {
            if (password.length() < 8) {
                edt_LayoutNewPassword.setError(localizationData.password_min_validation);
                et_newPas.requestFocus();
                return false;
            } else if (!password.matches(".*[a-zA-Z]+.*") || !password.matches(".*[0-9]+.*")) {
                edt_LayoutNewPassword.setError(localizationData.password_validation);
                et_newPas.requestFocus();
                return false;
            } else {
                edt_LayoutNewPassword.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * validating Confirm password when button is clicked
     *
     * @return - true if password is valid
     */
    private boolean validateConfirmPwd() {
        String confirmPwd = et_conPas.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            edt_LayoutConfirmPassword.setError(localizationData.confirm_password_alert);
            et_conPas.requestFocus();
            return false;
        } else {
            // Compared exactly, case included, with the last value validatePassword stored. If the
            // new-password field has never been validated, password is still null and this check
            // fails.
            if (!confirmPwd.equals(password)) {
                edt_LayoutConfirmPassword.setError(localizationData.password_confirmpassword_validation_alert);
                et_conPas.requestFocus();
                return false;
            } else {
                edt_LayoutConfirmPassword.setErrorEnabled(false);
            }
        }
        return true;
    }

    @Override
    public void onErrorResponse(String volleyTag, int callType, String errorCode) {
        super.onErrorResponse(volleyTag, callType, errorCode);
        // Marks the button as failed and enables it again; parseResponse also routes unreadable
        // replies here.
        ChangePasswordbutton.loadingFailed();
        ChangePasswordbutton.setEnabled(true);
    }

    /**
     * Required by TextWatcher; validation waits until afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Matches the Editable by identity to find which field changed, so each edit re-runs only
        // that field's validator and shows its error as the user types.
        if (s == et_oldPas.getEditableText()) {  //validating Current password  when text changes
            validateCurrentPassword();
        } else if (s == et_newPas.getEditableText()) {  //validating password  when text changes
            validatePassword();
        } else if (s == et_conPas.getEditableText()) {  //validating confirmPwd when text changes
            validateConfirmPwd();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restore base menu, drawer and gamification icon
        ((ByjiBase) getActivity()).showBaseMenu();
        ((ByjiBase) getActivity()).showDrawer();
        ((ByjiBase) getActivity()).setVisibleGamificationIcon();
    }
}
