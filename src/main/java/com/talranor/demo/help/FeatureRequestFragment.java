/*
 * Collects a name, email, phone and description, and posts them as a feature-request mail through
 * the shared WebService. onActivityCreated adjusts the host activity's toolbar and chrome, then
 * after a 100 ms delay init applies theme colors and localized labels from session JSON and
 * prefills name and email. Submitting, by button or the Done key on the description, validates
 * name, then email, then description, and sends only when online. The reply arrives in
 * onSuccessResponse or onErrorResponse; a valid reply swaps the form for the server's message and
 * a confetti burst, and onDestroyView restores the host chrome.
 */
package com.talranor.demo.help;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.LoadingButton;
import com.talranor.demo.widgets.MutliLineEditText;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureRequestFragment extends FragmentParent implements View.OnClickListener {

    private static final String TAG = "FeatureRequestFragment";
    private View rootView;
    private GmEdittext et_names, et_emailId, et_phone;
    private MutliLineEditText et_des;
    private LoadingButton btn_submit;

    /**
     * Request tag passed to doRequestwithPOST along with this fragment as the callback;
     * parseResponse itself does not branch on the tag.
     */
    String TAG_SEND_EMAIL = "sendMail";
    private RelativeLayout root_layout;
    private TextInputLayout edt_fr_emailAddress, edt_fr_phoneNumber, edt_fr_Name;
    private LocalizationData localizationData;
    private CourseData courseData;
    /**
     * Filled by the validators and again in submit; the payload uses only the description, while
     * from_name is rebuilt from the session.
     */
    private String str_email, str_description, str_name;
    private GmTextView tv_success;
    private KonfettiView viewKonfetti;
    private RelativeLayout rlv_viewKonfetti;
    /**
     * Request code that alertPositiveBtn matches to leave the screen with onBackPressed.
     */
    private  final int BUG_REPORT_SUCCESS = 1235;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_featurerequest, container, false);
        et_names = (GmEdittext) rootView.findViewById(R.id.et_names);
        et_emailId = (GmEdittext) rootView.findViewById(R.id.et_emailId);
        et_phone = (GmEdittext) rootView.findViewById(R.id.et_phone);
        et_des = (MutliLineEditText) rootView.findViewById(R.id.et_des);
        btn_submit = (LoadingButton) rootView.findViewById(R.id.btn_submit);
        // The fragment is the click listener; onClick dispatches on the view id.
        btn_submit.setOnClickListener(this);
        root_layout = (RelativeLayout) rootView.findViewById(R.id.root_layout);
        edt_fr_Name = (TextInputLayout) rootView.findViewById(R.id.edt_fr_Name);
        edt_fr_emailAddress = (TextInputLayout) rootView.findViewById(R.id.edt_fr_emailAddress);
        edt_fr_phoneNumber = (TextInputLayout) rootView.findViewById(R.id.edt_fr_phoneNumber);
        tv_success = (GmTextView) rootView.findViewById(R.id.tv_success);
        viewKonfetti = (KonfettiView) rootView.findViewById(R.id.viewKonfetti);
        rlv_viewKonfetti = (RelativeLayout) rootView.findViewById(R.id.rlv_viewKonfetti);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // When opened from a notification, its id is reported for tracking; the log line prints
        // the containsKey result, so it always shows true here.
        if (arguments != null && arguments.containsKey("notification_id")) {
            Log.e(TAG, "onActivityCreated: Notificationid  = " + arguments.containsKey("notification_id"));
            NotificationDetails notificationDetails = new NotificationDetails();
            notificationDetails.notificationTracking(getActivity(), arguments.getString("notification_id"));
        }
        // The screen is locked to portrait for as long as the host keeps this request.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyBoard(rootView);
                getActivity().onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).hidebaseMenu();
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).setInVisibleGamificationIcon();
        // init runs 100 ms later on the main thread's Handler; it reads views bound in
        // onCreateView and the session data.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 100);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            // Hides the host's action_menu item while this screen is shown.
            menu.findItem(R.id.action_menu).setVisible(false);
        }
    }

    private void init() {
        // Both objects are parsed from JSON strings kept in the session.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        // Without course data init stops here: no theme colors, labels, Done-key handler or
        // prefilled fields are applied.
        if (courseData == null) {
            return;
        }
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.contact_feature.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.contact_feature.header_text_color));

        Utils.setThemeToLoadingButton(getActivity(), btn_submit, courseData.course.theme.screens.contact_feature.button_background_color, courseData.course.theme.screens.contact_feature.button_text_color);
        tv_success.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));
        // Each label below uses the localized string when it is non-null and non-empty, else the
        // bundled resource; e.g. an empty feature_request falls back to R.string.feature_request.
        if (localizationData.feature_request != null && !localizationData.feature_request.isEmpty()) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.feature_request);
        } else
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(R.string.feature_request);
        if (localizationData.name != null && !localizationData.name.isEmpty()) {
            edt_fr_Name.setHint(localizationData.name);

        } else {
            edt_fr_Name.setHint(getString(R.string.name));
        }
        if (localizationData.email_address != null && !localizationData.email_address.isEmpty()) {
            edt_fr_emailAddress.setHint(localizationData.email_address);
        } else {
            edt_fr_emailAddress.setHint(getString(R.string.emailAddress));
        }
        if (localizationData.phone_number != null && !localizationData.phone_number.isEmpty()) {
            edt_fr_phoneNumber.setHint(localizationData.phone_number);

        } else {
            edt_fr_phoneNumber.setHint(getString(R.string.phone_number));
        }
        if (localizationData.description_hint != null && !localizationData.description_hint.isEmpty()) {
            et_des.setHint(localizationData.description_hint);
        } else {
            et_des.setHint(R.string.description);
        }
        if (localizationData.submit != null && !localizationData.submit.isEmpty()) {
            btn_submit.setText(localizationData.submit);
        } else {
            btn_submit.setText(getString(R.string.submit));
        }
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.contact_feature.body_background_color));

        // Done on the description keyboard submits the form; returning false still lets the editor
        // run its default handling for the action.
        et_des.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    submit();
                return false;
            }
        });
        // Floating hint colors for all three input layouts come from the theme's body_text_color.
        edt_fr_phoneNumber.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.screens.contact_feature.body_text_color)));
        edt_fr_Name.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.screens.contact_feature.body_text_color)));
        edt_fr_emailAddress.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.screens.contact_feature.body_text_color)));
        setDarkThemeColorsEditText();
        assignValuesToEditText();
    }

    private void setDarkThemeColorsEditText() {
        // The match ignores case, so "dark" or "DARK" also switch the input text to white; any
        // other theme keeps the layout's colors.
        if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
            et_names.setTextColor(Color.WHITE);
            et_emailId.setTextColor(Color.WHITE);
            et_phone.setTextColor(Color.WHITE);
            et_des.setTextColor(Color.WHITE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((ByjiBase) getActivity()).hideDrawer();
    }

    /**
     * Fields start non-focusable so the prefill does not pull focus or open the keyboard; the
     * touch listeners below make a field focusable again on its first touch.
     */
    private void assignValuesToEditText() {
        et_names.setFocusable(false);
        et_emailId.setFocusable(false);
        et_phone.setFocusable(false);
        et_des.setFocusable(false);
        // Name is first and last name from the session joined by one space, e.g. "Ana" and "Lee"
        // give "Ana Lee".
        et_names.setText(session.getFirstName() + " " + session.getLastName());
        // Places the cursor at the end of the prefilled text.
        Selection.setSelection(et_names.getText(), et_names.getText().length());
        et_emailId.setText(session.getEmail());
        Selection.setSelection(et_emailId.getText(), et_emailId.getText().length());
        et_phone.requestFocus();
        // The email field stays disabled and has no touch listener, so it keeps the session email.
        et_emailId.setEnabled(false);

        et_des.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_des.setFocusableInTouchMode(true);
                // Returning false lets the same touch continue to the EditText, so it can take
                // focus immediately.
                return false;
            }
        });

        et_names.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_names.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_phone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_phone.setFocusableInTouchMode(true);
                return false;
            }
        });
    }


    /**
     * Validation stops at the first failure, so only one error is shown at a time; the phone
     * number is never validated.
     */
    private void submit() {

        if (!validateName()) {
            return;
        }

        if (!validateEmail()) {
            return;
        }
        if (!validateDiscription()) {
            return;
        }

        str_description = et_des.getText().toString().trim();
        str_email = et_emailId.getText().toString().trim();
        str_name = et_names.getText().toString().trim();

        // When offline, a snackbar offers a retry that sends only if the connection is back at
        // that moment; otherwise the tap does nothing.
        if (InternetUtils.isConnected(getActivity())) {
            Mailcompose();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        Mailcompose();
                    }
                }
            });
        }
    }

    /**
     * Blank or whitespace-only names fail; a valid name clears any earlier error on the layout.
     */
    private boolean validateName() {
        str_name = et_names.getText().toString().trim();
        if (TextUtils.isEmpty(str_name)) {
            edt_fr_Name.setError(localizationData.first_name_alert);
            edt_fr_Name.requestFocus();
            return false;
        } else {
            edt_fr_Name.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The snackbar appears only when a localized message exists; otherwise the only feedback is
     * focus moving to the description.
     */
    private boolean validateDiscription() {
        str_description = et_des.getText().toString().trim();
        if (TextUtils.isEmpty(str_description)) {
            if (localizationData.please_enter_description != null && !localizationData.please_enter_description.isEmpty()) {
                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, localizationData.please_enter_description, root_layout);
            }
            et_des.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Two failure cases with separate messages: empty input, then a format check through
     * Utils.isValidEmail; success clears the layout's error.
     */
    private boolean validateEmail() {
        str_email = et_emailId.getText().toString().trim();
        if (TextUtils.isEmpty(str_email)) {
            edt_fr_emailAddress.setError(localizationData.email_alert);
            et_emailId.requestFocus();
            return false;
        } else if (!Utils.isValidEmail(str_email)) {
            edt_fr_emailAddress.setError(localizationData.enter_valid_email);
            et_emailId.requestFocus();
            return false;
        } else {
            edt_fr_emailAddress.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * The button stays disabled until onSuccessResponse or onErrorResponse re-enables it,
     * preventing double sends.
     */
    private void Mailcompose() {
        btn_submit.setEnabled(false);
        String message = str_description;
        sendMail(message, "Feature Request");
    }

    /**
     * Builds {"mail_data": {...}, "device": key} and posts it with the user headers; the phone is
     * sent untrimmed, exactly as typed.
     */
    private void sendMail(String message, String subject) {
        btn_submit.startLoading();
        UserData userData = new UserData();
        JSONObject mail_data = null;
        JSONObject object = null;
        try {
            mail_data = new JSONObject();
            mail_data.put("mail_type", "feature_request");
            mail_data.put("phone_number", et_phone.getText().toString());
            // With no course data the recipient is sent as an empty string.
            mail_data.put("to_address", courseData != null ? courseData.general_settings.feature_request_email : "");
            mail_data.put("from_name", session.getFirstName() + " " + session.getLastName());
            mail_data.put("subject", subject);
            mail_data.put("mail_content", message);
            mail_data.put("source", "android");

            object = new JSONObject();
            object.put("mail_data", mail_data);
            object.put("device", userData.deviceKey(getActivity()));

            // The request is asynchronous; its result comes back to this fragment through the
            // response callbacks below.
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_SEND_EMAIL, "https://api.learnapp.example/v2.0/app/appuser/send_mail", object, Utils.getHeaderUser(getActivity()), this, true);
        } catch (JSONException e) {
            // A JSON failure is only logged, and no request is sent.
            byjiLog.Error(TAG, e.getMessage());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                byjiLog.Info(TAG, "Clicked on 'Submit' Button");
                // The keyboard is closed before validation so error snackbars and messages are not
                // hidden behind it.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_des.getWindowToken(), 0);
                submit();
                break;
        }
    }

    @Override
    public void onSuccessResponse(String tag, int status_code, String response) {
        // The button is re-enabled after parsing whatever the outcome; parseResponse has already
        // set its success or failure state.
        super.onSuccessResponse(tag, status_code, response);
        parseResponse(tag, response);
        btn_submit.setEnabled(true);
    }

    private void parseResponse(String tag, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply with valid false marks the button failed and passes the server message to
            // the shared access-denied check.
            if (!jsonObject.getBoolean("valid")) {
                btn_submit.loadingFailed();
                if (jsonObject.has("force_logout")) {
                    // force_logout is kept in a static field, so when the key is absent the
                    // previously stored value is passed on.
                    UserData.Force_Logout = jsonObject.getInt("force_logout");
                }
                Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
            } else {
                btn_submit.loadingSuccessful();
                // Success hides the whole input container and shows the confetti overlay and the
                // server message, zoomed in.
                rootView.findViewById(R.id.llv_etLayout).setVisibility(View.GONE);
                rlv_viewKonfetti.setVisibility(View.VISIBLE);
                viewKonfetti.setVisibility(View.VISIBLE);
                tv_success.setText(jsonObject.getString("message"));
                tv_success.setVisibility(View.VISIBLE);
                Animation zoomanimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
                tv_success.startAnimation(zoomanimation);
                // The width is read 100 ms later, after the just-shown view has had a chance to
                // lay out; before layout getWidth returns 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int width = viewKonfetti.getWidth();
                        viewKonfetti.build()
                                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.RED, Color.BLUE)
                                .setDirection(0.0, 359.0)
                                .setSpeed(1f, 5f)
                                .setFadeOutEnabled(true)
                                .setTimeToLive(1000L)
                                .addSizes(new Size(10, 1f), new Size(10, 2f))
                                .setPosition(-50f, width + 50f, -50f, -50f)
                                .addShapes(Shape.RECT, Shape.CIRCLE)
                                .stream(300, 5000L);
                    }
                }, 100);

            }
        } catch (Exception e) {
            // Any failure, such as a non-JSON body or a missing valid key, is logged, stored with
            // the raw response in the session, and routed to onErrorResponse with status 200 and a
            // generic message.
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }


    }

    @Override
    public void alertPositiveBtn(int requestCode, int button, String message) {
        super.alertPositiveBtn(requestCode, button, message);

        // Only BUG_REPORT_SUCCESS is handled here; other request codes get the parent's handling
        // alone.
        switch (requestCode) {
            case BUG_REPORT_SUCCESS:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onErrorResponse(String tag, int status_code, String response) {
        super.onErrorResponse(tag, status_code, response);
        // Re-enables the button and shows the failed state so the user can retry.
        btn_submit.setEnabled(true);
        btn_submit.loadingFailed();
    }


    @Override
    public void onDestroyView() {
        // Restores the base menu, drawer and gamification icon hidden earlier; the toolbar color
        // and title set in init are not reset here.
        super.onDestroyView();
        ((ByjiBase) getActivity()).showBaseMenu();
        ((ByjiBase) getActivity()).showDrawer();
        ((ByjiBase) getActivity()).setVisibleGamificationIcon();

    }
}
