/*
 * Shows the referral code a user was referred by, or lets them submit one. In onActivityCreated it
 * themes the toolbar and views from course and localization JSON held in session, then after 250
 * ms sends a GET whose reply, tagged TAG_REFERAL_STATUS, either shows the recorded code or shows
 * the input form. Submitting through the button or the keyboard's Done action sends a PUT, and its
 * reply, tagged TAG_REFERAL_CODE, swaps in the used-code view or shows the server message. The
 * isViewClicked flag blocks a second submit until a success or error callback clears it.
 */
package com.talranor.demo.referalcode;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.DataSelectionCallback;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmButton;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.MutliLineEditText;

import org.json.JSONObject;

public class ReferalCode extends FragmentParent
        implements RequestListener, View.OnClickListener, DataSelectionCallback {

    /**
     * Both requests report to this same listener, so these two tags are the only way parseResponse
     * tells the replies apart.
     */
    private final String TAG_REFERAL_CODE = "referalCode";
    private final String TAG_REFERAL_STATUS = "referalCodeStatus";
    View rootView;
    private GmTextView txt_referaldescription, txt_referalalreadyused, txt_usedCode;
    private MutliLineEditText edt_referal;
    private LinearLayout referal_root;
    private GmButton btn_referalupdate;
    private String str_success_msg;
    /**
     * Request code that alertPositiveBtn compares against before switching to the used-code view.
     */
    private int EDIT_SUCCESS = 68;
    /**
     * Stays null until onActivityCreated fills it, yet both the editor action and onClick read
     * enter_referral_code from it.
     */
    private LocalizationData localizationData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_referal_code, container, false);
        txt_referaldescription = rootView.findViewById(R.id.txt_referaldescription);
        txt_referalalreadyused = rootView.findViewById(R.id.txt_referalalreadyused);
        txt_usedCode = rootView.findViewById(R.id.txt_usedCode);
        edt_referal = rootView.findViewById(R.id.edt_referal);
        referal_root = rootView.findViewById(R.id.referal_root);
        btn_referalupdate = rootView.findViewById(R.id.btn_referalupdate);
        // Caps the field at 20 characters, so a longer paste is cut to its first 20.
        edt_referal.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        edt_referal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is handled. Blank or whitespace-only input gets the same
                // snackbar the button gives. Anything else goes through onClick so the
                // connectivity check and double-submit guard still apply. Returning false leaves
                // the event unconsumed, so the default Done handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (edt_referal.getText().toString().trim().length() == 0) {
                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, localizationData.enter_referral_code, referal_root);
                    } else {
                        onClick(btn_referalupdate);
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Status lookup (GET), distinct from callReferralApi below, which submits.
     * UserData.extraParamsForGet appends its query string to the URL.
     */
    private void callReferalApi() {
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_REFERAL_STATUS,
                "https://api.app-backend.example/v2.0/app/appuser/get_referred_by_status"
                        + UserData.extraParamsForGet(getActivity()),
                Utils.getHeaderUser(getActivity()), this, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_referalupdate:
                Utils.hideKeyBoard(getActivity());
                // The check trims first: "  " has length 0 after trimming, so nothing is sent.
                if (edt_referal.getText().toString().trim().length() == 0) {
                    dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, localizationData.enter_referral_code, referal_root);
                } else {
                    if (InternetUtils.isConnected(getActivity())) {
                        // The flag is set before the request and cleared only in onSuccessResponse
                        // or onErrorResponse. A second tap during the round trip sends nothing.
                        if (!isViewClicked) {
                            isViewClicked = true;
                            callReferralApi();
                        }
                    } else {
                        // While offline, the snackbar action retries the submit only if
                        // connectivity has returned, behind the same guard.
                        snackBarUtil.internetSnackBar(referal_root, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    if (!isViewClicked) {
                                        isViewClicked = true;
                                        callReferralApi();
                                    }
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    private void callReferralApi() {
        // The untrimmed text is sent, while the success branch displays the trimmed value. " ABC "
        // is sent as is and shown as "ABC".
        String str_referelvalue = edt_referal.getText().toString();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_key", UserData.getDeviceKey(getActivity()));
            jsonObject.put("source", "android");
            jsonObject.put("referred_by", str_referelvalue);

            // The body is nested as {"user": {"device_key", "source", "referred_by"}}.
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("user", jsonObject);

            WebService.getInstance(getActivity()).doRequestwithPUT(getActivity(), TAG_REFERAL_CODE,
                    "https://api.app-backend.example/v2.0/app/appuser/update_referred_by", jsonObject1,
                    Utils.getHeaderUser(getActivity()), this, true);
        } catch (Exception e) {
            // A failure while building the body is only logged, and no request is made.
            byjiLog.Error(ReferalCode.this.getClass().getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String result) {
        // The reply is parsed before the guard is cleared, so a new submit cannot start while the
        // UI is being updated.
        super.onSuccessResponse(tag, responseCode, result);
        parseResponse(tag, result);
        isViewClicked = false;
    }

    private void parseResponse(String tag, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (tag) {
                case TAG_REFERAL_STATUS:
                    fetchReferelCode(jsonObject);
                    break;
                case TAG_REFERAL_CODE:
                    // A valid reply hides the description, field and button, then shows the server
                    // message with the code taken from the field. Without valid, a force_logout
                    // key sends its value and the message to Utils.checkIfAccessDenied. Otherwise
                    // the message appears as a snackbar.
                    if (jsonObject.getBoolean("valid")) {
                        str_success_msg = jsonObject.getString("message");
                        txt_referaldescription.setVisibility(View.GONE);
                        edt_referal.setVisibility(View.GONE);
                        btn_referalupdate.setVisibility(View.GONE);
                        txt_usedCode.setVisibility(View.VISIBLE);
                        txt_referalalreadyused.setVisibility(View.VISIBLE);
                        txt_referalalreadyused.setText(str_success_msg);
                        txt_usedCode.setText(edt_referal.getText().toString().trim());
                    } else {
                        if (jsonObject.has("force_logout")) {
                            UserData.Force_Logout = jsonObject.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
                        } else {
                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObject.getString("message"), referal_root);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Covers non-JSON bodies and missing keys. The raw body plus the error text is saved
            // in session, then the reply is routed to onErrorResponse with 200 and a generic
            // string.
            byjiLog.Error(ReferalCode.this.getClass().getSimpleName(), e.getMessage());
            session.setResponse(result + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    private void fetchReferelCode(JSONObject jsonObject) {
        try {
            // A valid status means a code is already recorded, so it is displayed read-only.
            // Otherwise the input form is made visible. Its own catch means a bad status reply is
            // only logged and never reaches onErrorResponse.
            if (jsonObject.getBoolean("valid")) {
                edt_referal.setVisibility(View.GONE);
                txt_referaldescription.setVisibility(View.GONE);
                btn_referalupdate.setVisibility(View.GONE);
                txt_usedCode.setVisibility(View.VISIBLE);
                txt_referalalreadyused.setVisibility(View.VISIBLE);
                txt_referalalreadyused.setText(jsonObject.getString("message"));
                txt_usedCode.setText(jsonObject.getString("referred_by"));
            } else {
                txt_referaldescription.setVisibility(View.VISIBLE);
                edt_referal.setVisibility(View.VISIBLE);
                btn_referalupdate.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byjiLog.Error(ReferalCode.this.getClass().getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String result) {
        // Clearing the flag here lets the user submit again after a failed request.
        super.onErrorResponse(tag, responseCode, result);
        isViewClicked = false;
    }

    @Override
    public void alertPositiveBtn(int requestCode, int position, String aliasName) {
        // Relies on str_success_msg, which is set only by a valid submit reply in parseResponse.
        // Unlike that branch, it leaves txt_referaldescription and txt_usedCode untouched.
        if (requestCode == EDIT_SUCCESS) {
            edt_referal.setVisibility(View.GONE);
            btn_referalupdate.setVisibility(View.GONE);
            txt_referalalreadyused.setVisibility(View.VISIBLE);
            txt_referalalreadyused.setText(this.str_success_msg);
        }
    }

    @Override
    public void alertNegativeBtn(int requestCode, int position) {
        super.alertNegativeBtn(requestCode, position);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The navigation click checks getActivity() because the fragment may already be detached
        // when the click arrives. It then hides the keyboard before going back.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Utils.hideKeyBoard(rootView);
                    getActivity().onBackPressed();
                }
            }
        });
        ((ByjiBase) getActivity()).getBaseToolbar().setTitle("Referral Code");
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).hideDrawer();

        // Both session strings are parsed with Gson. Every theme colour below goes through
        // Color.parseColor, which throws IllegalArgumentException on an unrecognised colour
        // string.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.referral_code.header_text_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color
                .parseColor(courseData.course.theme.screens.referral_code.header_background_color));

        btn_referalupdate.setBackgroundResource(R.drawable.rounded_button);
        // The cast assumes rounded_button inflates to a GradientDrawable. setColor then changes
        // its fill while keeping the rounded shape.
        GradientDrawable drawable = (GradientDrawable) btn_referalupdate.getBackground();
        drawable.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        btn_referalupdate.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));

        // Localized strings replace the layout's text only when they are non-null and non-empty.
        // An empty string keeps the layout default.
        if (localizationData.enter_referral_code != null && !localizationData.enter_referral_code.isEmpty()) {
            edt_referal.setHint(localizationData.enter_referral_code);
        }

        if (localizationData.redeem != null && !localizationData.redeem.isEmpty()) {
            btn_referalupdate.setText(localizationData.redeem);
        }

        if (localizationData.referral_code_message != null && !localizationData.referral_code_message.isEmpty()) {
            txt_referaldescription.setText(localizationData.referral_code_message);
        }

        txt_referalalreadyused.setTextColor(Color.parseColor(courseData.course.theme.screens.referral_code.body_text_color));
        txt_usedCode.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));

        btn_referalupdate.setOnClickListener(this);
        referal_root.setBackgroundColor(Color.parseColor((courseData.course.theme.screens.referral_code.body_background_color)));
        // Fetch the current referral status shortly after the screen is set up
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Deferred by 250 ms through the handler field. By then the views and
                // localizationData above are in place.
                init();
            }
        }, 250L);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    private void init() {
        // Unlike the submit path, this retry has no isViewClicked guard. Each snackbar tap while
        // online sends another status GET.
        if (InternetUtils.isConnected(getActivity())) {
            callReferalApi();
        } else {
            snackBarUtil.internetSnackBar(referal_root, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity())) {
                        callReferalApi();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the drawer that onActivityCreated hid.
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
    }

    /**
     * Shared by both submit paths and reset by both response callbacks.
     */
    public boolean isViewClicked = false;

}
