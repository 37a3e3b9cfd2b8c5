/*
 * Shows a contact form that sends a support, bug-report or suggestion message, or a property
 * inquiry or offer when the fragment arguments carry the matching flags. onActivityCreated adjusts
 * the host toolbar and posts init 100 ms later. init reads localization and course-theme JSON from
 * the session, themes the views, fills the category spinner and prefills name and email. submit
 * validates the fields, then mailComposeContact picks one send path: sendMail, sendDebugLog with
 * an empty string, or an EncryptTask that encrypts the log tail before calling sendDebugLog. Each
 * POST reports to onSuccessResponse or onErrorResponse, and parseResponse chooses the success
 * display from the same isBugReport and property flags.
 */
package com.talranor.demo.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.AESCryptNew;
import com.talranor.demo.utils.CryptLib;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.LoadingButton;
import com.talranor.demo.widgets.MutliLineEditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends FragmentParent implements View.OnClickListener {

    /**
     * Log tag passed to every byjiLog call in this fragment.
     */
    private static final String TAG = "ContactUsFragment";

    /**
     * Inflated layout root; later methods look up views such as rlv_spinner and ns_view through
     * it, and the back-navigation listener hides the keyboard against it.
     */
    private View rootView;

    //Initialize EditText
    private GmEdittext et_email, et_name, et_phone, et_agent_name;
    /**
     * The description text becomes mail_content for mails and description for debug logs;
     * onCreateView caps it at 500 characters.
     */
    private MutliLineEditText et_description;
    /**
     * Holds a read-only summary of the property title and listing ID, filled and disabled only in
     * property modes.
     */
    private GmEdittext et_listingId;
    /**
     * Confetti emitter that is made visible and started only on a successful general-category
     * submission.
     */
    private KonfettiView viewKonfetti;
    private GmTextView tv_success;
    private RelativeLayout rlv_viewKonfetti;

    //Selected spinner category
    private String strCategory;

    //Button submit
    private LoadingButton btn_submit;

    //Strings preset values
    private String str_description, str_name, str_email;

    //Request tags
    String TAG_SEND_EMAIL = "sendMail";
    String TAG_DEBUG_LOG = "debugLog";

    /**
     * Root of the form; its background is themed, and it anchors the offline snackbar and the
     * empty-description snackbar.
     */
    private RelativeLayout root_layout;
    /**
     * Parsed from session JSON in init and null until init runs; most later methods read both
     * objects without a null check.
     */
    private LocalizationData localizationData;
    private CourseData courseData;
    private GmTextView ic_down_arrow, tv_makeOfferDetailsHint, tv_submitTinyHint, tv_debug_log;
    /**
     * The debug-log switch is read only when isBugReport is true; it chooses between encrypting
     * the log and sending an empty debug_data.
     */
    private Switch toggle_switch_debug_log;
    /**
     * The parent scroll view is told not to intercept touches on the description, so that the
     * multi-line field can scroll its own text.
     */
    private NestedScrollView makeofferdescriptionscrollview;
    private Spinner spinner;
    private ProgressBar progress_bar;
    private View vw_dummy; // spacer shown above the listing hint text on property screens
    private RelativeLayout rlv_debug_log;
    /**
     * Request code for the single-button success alert shown in property modes; alertPositiveBtn
     * closes the screen only when it receives this code.
     */
    private final int BUG_REPORT_SUCCESS = 1235;
    /**
     * Set only by the spinner listener, true while the bug-report label is selected; it steers
     * both mailComposeContact and parseResponse.
     */
    private Boolean isBugReport = false;

    /**
     * TextInputLayout wrappers that show the floating hints set in init and the errors set by the
     * validators.
     */
    private TextInputLayout edt_LayoutName, edt_LayoutEmailAddress, edt_LayoutPhoneNumber, edt_agent_name, edt_listing_id;

    /**
     * Only binds views and sets defaults here; all text, colours and listeners except the submit
     * click wait for init, which needs the session data.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contactus, container, false);

        root_layout = rootView.findViewById(R.id.root_layout);
        makeofferdescriptionscrollview = rootView.findViewById(R.id.makeofferdescriptionscrollview);
        rlv_debug_log = rootView.findViewById(R.id.rlv_debug_log);
        tv_debug_log = rootView.findViewById(R.id.tv_debug_log);
        toggle_switch_debug_log = rootView.findViewById(R.id.toggle_switch_debug_log);

        et_name = rootView.findViewById(R.id.et_name);
        et_email = rootView.findViewById(R.id.et_email);
        et_phone = rootView.findViewById(R.id.et_phone);
        et_agent_name = rootView.findViewById(R.id.et_agent_name);
        et_listingId = rootView.findViewById(R.id.et_listingId);
        et_description = rootView.findViewById(R.id.et_description);
        btn_submit = rootView.findViewById(R.id.btn_submit);
        // The fragment itself is the click listener; onClick reacts only to the btn_submit id.
        btn_submit.setOnClickListener(this);

        ic_down_arrow = rootView.findViewById(R.id.ic_down_arrow);
        spinner = rootView.findViewById(R.id.spinner);
        progress_bar = rootView.findViewById(R.id.progress_bar);

        vw_dummy = rootView.findViewById(R.id.vw_dummy);
        // The spacer starts hidden, and assignValuesToEditText shows it only in property modes.
        vw_dummy.setVisibility(View.GONE);

        viewKonfetti = rootView.findViewById(R.id.viewKonfetti);
        rlv_viewKonfetti = rootView.findViewById(R.id.rlv_viewKonfetti);

        // Edittext for components
        edt_LayoutName = rootView.findViewById(R.id.edt_LayoutName);
        edt_LayoutEmailAddress = rootView.findViewById(R.id.edt_LayoutEmailAddress);
        edt_LayoutPhoneNumber = rootView.findViewById(R.id.edt_LayoutPhoneNumber);
        edt_agent_name = rootView.findViewById(R.id.edt_agent_name);
        edt_listing_id = rootView.findViewById(R.id.edt_listingId);

        //Make-offer hint texts and success text
        tv_makeOfferDetailsHint = rootView.findViewById(R.id.tv_makeOfferDetailsHint);
        // Both make-offer hints start hidden and are shown only in make-offer mode.
        tv_makeOfferDetailsHint.setVisibility(View.GONE);
        tv_submitTinyHint = rootView.findViewById(R.id.tv_submitTinyHint);
        tv_success = rootView.findViewById(R.id.tv_success);
        tv_submitTinyHint.setVisibility(View.GONE);

        // A single LengthFilter limits the description to 500 characters; setFilters replaces any
        // filters declared in the layout.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(500);
        et_description.setFilters(filterArray);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called, where the host's action_menu item is
        // hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Notification
        Bundle bundle = getArguments();
        // Opening from a notification reports that notification ID for tracking; without the key
        // nothing is tracked.
        if (bundle != null && bundle.containsKey("notification_id")) {
            new NotificationDetails().notificationTracking(getActivity(), bundle.getString("notification_id"));
        }
        // Lock to portrait mode
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shows the toolbar up arrow; the navigation listener below then maps it to the activity's
        // back handling.
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so that it does not stay open after the fragment is
                // popped.
                Utils.hideKeyBoard(rootView);
                getActivity().onBackPressed();
            }
        });
        ((ByjiBase) getActivity()).hidebaseMenu();
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).setInVisibleGamificationIcon();

        // init runs 100 ms later on the main thread; until then views are unthemed and the spinner
        // and editor listeners are not set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        // The drawer is hidden on every resume, not only on creation; onDestroyView shows it
        // again.
        super.onResume();
        ((ByjiBase) getActivity()).hideDrawer();
    }

    /**
     * Applies the course theme and localized texts, then builds the spinner and listeners. If
     * courseData is missing it returns before any of that, leaving the form unthemed with no
     * categories. localizationData is dereferenced without a null check.
     */
    @SuppressLint("ResourceType")
    private void init() {

        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // Stops before the many theme lookups below, which all go through courseData.course.theme.
        if (courseData == null) {
            return;
        }
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.contact_feature.header_background_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.contact_feature.header_text_color));
        // The success message uses the global warning colour, not a contact-screen colour.
        tv_success.setTextColor(Color.parseColor(courseData.course.theme.global_settings.warning_text_color));

        // SRC_IN replaces the spinner drawable's colour with the theme icon colour and keeps its
        // alpha.
        progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color), PorterDuff.Mode.SRC_IN);

        Utils.setThemeToLoadingButton(getActivity(), btn_submit, courseData.course.theme.screens.contact_feature.button_background_color, courseData.course.theme.screens.contact_feature.button_text_color);

        // Category order is customer support, bug report, suggestion. A Spinner reports its
        // initial selection, so strCategory starts as the first label once the row is laid out.
        final String[] list = {localizationData.customer_support, localizationData.bug_report, localizationData.suggestion};

        // The toolbar title changes only when a localized value exists; otherwise the current
        // title stays.
        if (localizationData.contact_us != null && !localizationData.contact_us.isEmpty()) {
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.contact_us);
        }

        // Each text below follows the same rule: use the localized value when it is non-null and
        // non-empty, else the bundled string resource.
        if (localizationData.send_debug_log != null && !localizationData.send_debug_log.isEmpty()) {
            tv_debug_log.setText(localizationData.send_debug_log);
        } else {
            tv_debug_log.setText(getResources().getString(R.string.send_debug_log));
        }

        if (localizationData.submit != null && !localizationData.submit.isEmpty()) {
            btn_submit.setText(localizationData.submit);
        } else {
            btn_submit.setText(getString(R.string.submit));
        }

        if (localizationData.description_hint != null && !localizationData.description_hint.isEmpty()) {
            et_description.setHint(localizationData.description_hint);
        } else {
            et_description.setHint(R.string.description);
        }

        if (localizationData.email_address != null && !localizationData.email_address.isEmpty()) {
            edt_LayoutEmailAddress.setHint(localizationData.email_address);
        } else {
            edt_LayoutEmailAddress.setHint(getString(R.string.emailAddress));
        }

        if (localizationData.name != null && !localizationData.name.isEmpty()) {
            edt_LayoutName.setHint(localizationData.name);
        } else {
            edt_LayoutName.setHint(getString(R.string.name));
        }
        // The listing and agent hints are set in every mode, although those fields become visible
        // only in property modes.
        if (localizationData.property_listing_details != null && !localizationData.property_listing_details.isEmpty()) {
            edt_listing_id.setHint(localizationData.property_listing_details);
        } else {
            edt_listing_id.setHint(getString(R.string.property_listing_details));
        }
        if (localizationData.agent_name != null && !localizationData.agent_name.isEmpty()) {
            edt_agent_name.setHint(localizationData.agent_name);
        } else {
            edt_agent_name.setHint(getString(R.string.agent_name));
        }

        if (localizationData.phone_number != null && !localizationData.phone_number.isEmpty()) {
            edt_LayoutPhoneNumber.setHint(localizationData.phone_number);
        } else {
            edt_LayoutPhoneNumber.setHint(getString(R.string.phone_number));
        }

        // Set body background colour
        rlv_viewKonfetti.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.contact_feature.body_background_color));
        // Both containers get the same body colour, so the success view matches the form it
        // replaces.
        root_layout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.contact_feature.body_background_color));

        //Set spinner adapter
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.category, list, getActivity());
        // The adapter receives the activity twice: once as Context for ArrayAdapter and once to
        // inflate the custom rows.
        spinner.setAdapter(adapter);
        // Spinner item selection Listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // The category comes from the selected row's text, so strCategory equals what is
            // displayed. Bug-report detection compares that text with localizationData.bug_report.
            // When the view is null, the previous strCategory and isBugReport stay in place.
            @SuppressLint("ResourceType")
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                if (view != null) {
                    strCategory = ((TextView) view.findViewById(R.id.tvCategory)).getText().toString();

                    // Debug log option is shown only for bug reports
                    if (strCategory.equals(localizationData.bug_report)) {
                        isBugReport = true;
                        rlv_debug_log.setVisibility(View.VISIBLE);
                    } else {
                        isBugReport = false;
                        rlv_debug_log.setVisibility(View.GONE);
                    }
                    // Hides the divider in the row shown as the closed spinner.
                    view.findViewById(R.id.view).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The keyboard Done key submits like the button. Returning false leaves the event
        // unconsumed, so the default Done handling still runs.
        et_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;

            }
        });

        // Only the phone field's hint gets the body text colour here.
        edt_LayoutPhoneNumber.setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(courseData.course.theme.screens.contact_feature.body_text_color)));

        setDarkThemeColorsEditText();
        assignValuesToEditText();
        ((ByjiBase) getActivity()).hidebaseMenu();
    }

    /**
     * The case-insensitive match on the theme name "Dark" whitens name, email, phone and
     * description text; the agent and listing fields keep the layout colour.
     */
    private void setDarkThemeColorsEditText() {
        if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
            et_name.setTextColor(Color.WHITE);
            et_email.setTextColor(Color.WHITE);
            et_phone.setTextColor(Color.WHITE);

            et_description.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            // Assumes the host menu contains action_menu; the null check covers only the menu
            // itself.
            menu.findItem(R.id.action_menu).setVisible(false);
        }
    }

    private String getListingId() {
        // Returns an empty string when there are no arguments or no listing_id key, so subjects
        // become " - " plus the title.
        return getArguments() != null && getArguments().containsKey("listing_id") ? getArguments().getString("listing_id") : "";
    }

    private String getTitle() {
        return getArguments() != null && getArguments().containsKey("title") ? getArguments().getString("title") : "";
    }

    private Boolean get_property_contact_us() {
        // False unless the flag is present and true; both property getters re-read the arguments
        // on every call.
        return getArguments() != null && getArguments().containsKey("property_contact_us") && getArguments().getBoolean("property_contact_us");
    }

    private Boolean get_property_make_offer() {
        return getArguments() != null && getArguments().containsKey("property_make_offer") && getArguments().getBoolean("property_make_offer");
    }

    /**
     * Prefills the fields and sets up property modes. Name, phone and description start
     * non-focusable so the form opens without a focused field. The touch listeners at the end
     * restore focusability on the first touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void assignValuesToEditText() {
        // Moves the cursor to end of text box at any time
        et_name.setFocusable(false);
        et_phone.setFocusable(false);
        et_description.setFocusable(false);
        // Built as first name, a space and last name; when both are empty this gives " ", which
        // trims to empty and fails validateName.
        et_name.setText(session.getFirstName() + " " + session.getLastName());
        // Places the cursor after the prefilled text.
        Selection.setSelection(et_name.getText(), et_name.getText().length());

        // Email comes from the session and is disabled below, so validateEmail only ever checks
        // this stored value.
        et_email.setText(session.getEmail());
        Selection.setSelection(et_email.getText(), et_email.getText().length());
        // Property modes hide the category spinner, so strCategory goes unused for them;
        // mailComposeContact sends a listing-based subject instead.
        if (get_property_contact_us() || get_property_make_offer()) {
            vw_dummy.setVisibility(View.VISIBLE);
            edt_listing_id.setVisibility(View.VISIBLE);
            edt_agent_name.setVisibility(View.VISIBLE);
            et_listingId.setEnabled(false);
            rootView.findViewById(R.id.rlv_spinner).setVisibility(View.GONE);
            if (localizationData.property != null && !localizationData.property.isEmpty()) {
                // Example: property label "Property", title "Flat", ID "42" gives "Property: Flat
                // (ID: 42)"; the fallback below joins the resource string to the title with no ":
                // ".
                et_listingId.setText(localizationData.property + ": " + getTitle() + " (ID: " + getListingId() + ")");
            } else {
                et_listingId.setText(getString(R.string.property) + getTitle() + " (ID: " + getListingId() + ")");
            }
            // Inquiry mode changes only the description hint; make-offer mode also retitles the
            // toolbar and shows both hint texts.
            if (get_property_contact_us()) {
                if (localizationData.iam_interested_on_this_property != null && !localizationData.iam_interested_on_this_property.isEmpty()) {
                    et_description.setHint(localizationData.iam_interested_on_this_property);
                } else {
                    et_description.setHint(getString(R.string.property_contact_us));
                }
            } else {
                if (localizationData.make_offer != null && !localizationData.make_offer.isEmpty()) {
                    ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.make_offer);
                } else {

                    ((ByjiBase) getActivity()).getBaseToolbar().setTitle(getString(R.string.make_an_offer));
                }
                if (localizationData.make_offer_description_hint != null && !localizationData.make_offer_description_hint.isEmpty()) {
                    et_description.setHint(localizationData.make_offer_description_hint);
                } else {
                    et_description.setHint(getString(R.string.make_offer_discription));
                }
                // The two make-offer hints keep their layout text when the localized values are
                // empty, but are shown either way.
                if (localizationData.make_offer_description != null && !localizationData.make_offer_description.isEmpty()) {
                    tv_makeOfferDetailsHint.setText(localizationData.make_offer_description);
                }
                if (localizationData.make_offer_condition != null && !localizationData.make_offer_condition.isEmpty()) {
                    tv_submitTinyHint.setText(localizationData.make_offer_condition);
                }
                tv_makeOfferDetailsHint.setVisibility(View.VISIBLE);
                tv_submitTinyHint.setVisibility(View.VISIBLE);
            }
            // Moves the cursor to end of text box at any time
            Selection.setSelection(et_description.getText(), et_description.getText().length());
        }

        // Setting this again replaces the listener set in init; Done still calls submit.
        et_description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                }
                return false;
            }
        });

        // Disabling stops the user from editing the session email.
        et_email.setEnabled(false);

        // Scroll inner scrollview inside nestedscrollview
        et_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the scroll view from taking the gesture so the description scrolls
                // internally. Returning false lets the EditText handle the touch, including cursor
                // placement.
                makeofferdescriptionscrollview.requestDisallowInterceptTouchEvent(true);
                et_description.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focusability is restored only on touch, so the first tap both enables focus and
                // lets the field take it.
                et_name.setFocusableInTouchMode(true);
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

    // Adapter to holds values to Spinner
    private class SpinnerAdapter extends ArrayAdapter<String> {

        Context ctx;
        /**
         * Labels indexed by position in getCustomView; the same array is passed to ArrayAdapter.
         */
        String[] spinnerValues;
        Activity act;
        int resorceid;

        SpinnerAdapter(Context ctx, int resorceid, String[] spinnerValues, Activity act) {
            super(ctx, resorceid, spinnerValues);
            this.ctx = ctx;
            this.act = act;
            this.spinnerValues = spinnerValues;
            this.resorceid = resorceid;
        }

        /**
         * The dropdown rows and the closed spinner both use getCustomView; convertView is ignored,
         * so every call inflates a fresh row.
         */
        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, parent);
        }


        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, parent);
        }


        /**
         * Builds one category row themed with the body colour, and white text under the Dark
         * theme.
         */
        View getCustomView(int position, ViewGroup parent) {
            View view = act.getLayoutInflater().inflate(R.layout.category, parent, false);
            view.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.contact_feature.body_background_color));
            GmTextView label = view.findViewById(R.id.tvCategory);
            View line_view = view.findViewById(R.id.view);
            label.setText(spinnerValues[position]);

            if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {
                label.setTextColor(Color.WHITE);
            }

            // With three labels, position 2 hides its divider so the list has no trailing line.
            if (position == spinnerValues.length - 1) {
                line_view.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    // Checking for Submit button Validation
    private void submit() {
        // A disabled button means a request is in flight, since mailComposeContact disables it and
        // the response callbacks re-enable it; this also blocks the Done key from sending twice.
        if (!btn_submit.isEnabled()) {
            return;
        }
        // Validation runs name, then email, then description, and stops at the first failure, so
        // only one error shows at a time.
        if (!validateName()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!validateDiscription()) {
            return;
        }
        // Stores the trimmed values in fields; mailComposeContact and the retry below read
        // str_description from here.
        str_description = et_description.getText().toString().trim();
        str_email = et_email.getText().toString().trim();
        str_name = et_name.getText().toString().trim();

        // When offline, a snackbar offers a retry. The retry checks connectivity again and does
        // nothing if still offline, using the values stored above.
        if (InternetUtils.isConnected(getActivity())) {
            mailComposeContact();
        } else {
            snackBarUtil.internetSnackBar(root_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(getActivity())) {
                        mailComposeContact();
                    }
                }
            });
        }
    }

    // Name Validation
    private boolean validateName() {
        str_name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(str_name)) {
            // The error text is the localized first-name alert; requestFocus moves focus to the
            // name layout.
            edt_LayoutName.setError(localizationData.first_name_alert);
            edt_LayoutName.requestFocus();
            return false;
        } else {
            // Clears any earlier error once the name is non-empty.
            edt_LayoutName.setErrorEnabled(false);
        }
        return true;
    }
    // Discription Validation
    private boolean validateDiscription() {
        str_description = et_description.getText().toString().trim();
        // An empty description shows a snackbar only when a localized message exists; focus moves
        // to the field in either case.
        if (TextUtils.isEmpty(str_description)) {
            if (localizationData.please_enter_description != null && !localizationData.please_enter_description.isEmpty()) {
                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, localizationData.please_enter_description, root_layout);
            }
            et_description.requestFocus();
            return false;
        }
        return true;
    }
    // Email Validation
    private boolean validateEmail() {
        str_email = et_email.getText().toString().trim();
        // An empty email gets the email alert; otherwise Utils.isValidEmail checks the format and
        // a failure gets the valid-email message.
        if (TextUtils.isEmpty(str_email)) {
            edt_LayoutEmailAddress.setError(localizationData.email_alert);
            et_email.requestFocus();
            return false;
        } else if (!Utils.isValidEmail(str_email)) {
            edt_LayoutEmailAddress.setError(localizationData.enter_valid_email);
            et_email.requestFocus();
            return false;
        } else {
            edt_LayoutEmailAddress.setErrorEnabled(false);
        }
        return true;
    }
    // Compose method call with defined variables
    private void mailComposeContact() {
        // Disabled before branching so the guard in submit rejects repeats until a response
        // callback enables it again.
        btn_submit.setEnabled(false);
        // Priority: make-offer flag, then property inquiry, then bug report with the log switch
        // on, bug report with it off, else a general mail. Example subject: listing "42", title
        // "Flat" gives "42 - Flat".
        if (get_property_make_offer()) {
            sendMail(str_description, getListingId() + " - " + getTitle(), "make_offer");
        } else if (get_property_contact_us()) {
            sendMail(str_description, getListingId() + " - " + getTitle(), "property_contact_us");
        } else if (isBugReport && toggle_switch_debug_log.isChecked()) {
            // call to encrypting
            EncryptTask encryptTask = new EncryptTask();
            // Encryption and file reading run on a background thread; the request is sent from
            // onPostExecute.
            encryptTask.execute();
        } else if (isBugReport && !toggle_switch_debug_log.isChecked()) {
            // A bug report without the log goes to the debug-log endpoint with an empty
            // debug_data.
            sendDebugLog("");
        } else {
            // A general message uses the displayed category label as its subject.
            sendMail(str_description, strCategory, "contact_us");
        }
    }

    // Mail to us
    private void sendMail(String mailContent, String subject, String mail_type) {
        // Builds {mail_data:{…}, device} and posts it under TAG_SEND_EMAIL. The button shows
        // loading until a response arrives.
        btn_submit.startLoading();
        UserData userData = new UserData();
        try {
            JSONObject mailData = new JSONObject();
            mailData.put("mail_type", mail_type);
            // Agent name is included only for the two property mail types.
            if (mail_type.equals("property_contact_us") || mail_type.equals("make_offer")) {
                mailData.put("agent_name", et_agent_name.getText().toString());
            }
            mailData.put("phone_number", et_phone.getText().toString());
            // to_address comes from the course's general settings, or an empty string when
            // courseData is null.
            mailData.put("to_address", courseData != null ? courseData.general_settings.contact_form_email : "");
            mailData.put("from_name", session.getFirstName() + " " + session.getLastName());
            mailData.put("subject", subject);
            mailData.put("mail_content", mailContent);
            mailData.put("source", "android");

            JSONObject objSend = new JSONObject();
            objSend.put("mail_data", mailData);
            objSend.put("device", userData.deviceKey(getActivity()));

            // POSTs with the user headers and this fragment as the callback; the tag comes back in
            // onSuccessResponse or onErrorResponse.
            WebService.getInstance(getActivity())
                    .doRequestwithPOST(getActivity(), TAG_SEND_EMAIL, "https://api.contact-service.example/v2.0/app/appuser/send_mail", objSend, Utils.getHeaderUser(getActivity()), this, true);

        } catch (JSONException e) {
            // A JSON failure is only logged, and no request is sent.
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    @Override
    public void alertPositiveBtn(int requestCode, int type, String tag) {
        super.alertPositiveBtn(requestCode, type, tag);
        // Other request codes get only the parent handling.
        if (requestCode == BUG_REPORT_SUCCESS) {
            ContactUsFragment.this.getActivity().onBackPressed();
        }
    }
    // Debug log sending to us
    private void sendDebugLog(String data) {
        // Posts {log_data:{…}, device} under TAG_DEBUG_LOG; data is the encrypted log tail or an
        // empty string.
        btn_submit.startLoading();
        UserData userData = new UserData();
        try {
            JSONObject debugData = new JSONObject();
            debugData.put("debug_data", data);
            debugData.put("source", "android");
            debugData.put("name", et_name.getText().toString().trim());
            debugData.put("phone_number", et_phone.getText().toString().trim());
            debugData.put("email", et_email.getText().toString().trim());
            debugData.put("description", et_description.getText().toString().trim());

            JSONObject objSend = new JSONObject();
            objSend.put("log_data", debugData);
            objSend.put("device", userData.deviceKey(getActivity()));

            WebService.getInstance(getActivity())
                    .doRequestwithPOST(getActivity(), TAG_DEBUG_LOG, "https://api.contact-service.example/v2.0/app/appuser/send_debug_log", objSend, Utils.getHeaderUser(getActivity()), this, true);

        } catch (JSONException e) {
            byjiLog.Error(TAG, e.getMessage());
        }
    }

    /**
     * Reads the last 800 lines of the app log file under the root folder, then encrypts them with
     * a random IV using the course's debug_log_hash. Any exception is printed and an empty string
     * is returned, so the report is still sent without log data.
     */
    private String startEncoding() {
        String encryptedMsg = "";
        String logFileName = getResources().getString(R.string.log_file);
        File file = new File(FileUtils.getRootFolderPath(getActivity()) + File.separator + logFileName);
        try {
            new AESCryptNew(courseData.debug_log_hash);
            // Keeps only the log tail, so the payload size does not grow with the whole file.
            String stringLog = readFromLast(file, 800);
            CryptLib crypt = new CryptLib();
            encryptedMsg = crypt.encryptPlainTextWithRandomIV(stringLog, courseData.debug_log_hash);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedMsg;

    }

    /**
     * Reads every line into memory, keeps the last fromLast lines and adds "\n" after each.
     * Example: 1000 lines and fromLast 800 start at index 200; a 5-line file returns all five
     * lines. An IOException returns null.
     */
    public String readFromLast(File file, int fromLast) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
            br.close();
            StringBuilder viewBuffer = new StringBuilder();
            // Logs the line count at error level through android.util.Log.
            Log.e("lines count ", lines.size() + "");
            if (lines.size() > fromLast) {
                for (int i = lines.size() - fromLast; i < lines.size(); i++) {
                    viewBuffer.append(lines.get(i));
                    viewBuffer.append("\n");
                }
            } else {
                for (String str : lines) {
                    viewBuffer.append(str);
                    viewBuffer.append("\n");
                }
            }
            return viewBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Server Response initiate
    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        // Parses first, then re-enables the button and hides the progress bar, whatever the parse
        // outcome.
        super.onSuccessResponse(tag, statusCode, response);
        parseResponse(response, tag);
        btn_submit.setEnabled(true);
        Utils.hideView(progress_bar);
    }

    // Server Error Response initiate
    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        // Any error re-enables submission and shows the button's failed state.
        super.onErrorResponse(tag, statusCode, response);
        btn_submit.setEnabled(true);
        Utils.hideView(progress_bar);
        btn_submit.loadingFailed();
    }
    // Server Response Parsing
    private void parseResponse(String response, String tag) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("valid")) {

                btn_submit.loadingSuccessful();
                // A general-category success replaces the form with the animated message and
                // confetti.
                if (!isBugReport && !get_property_contact_us() && !get_property_make_offer()) {
                    rootView.findViewById(R.id.ns_view).setVisibility(View.GONE);
                    rlv_viewKonfetti.setVisibility(View.VISIBLE);
                    viewKonfetti.setVisibility(View.VISIBLE);

                    tv_success.setText(jsonObject.getString("message"));
                    tv_success.setVisibility(View.VISIBLE);
                    tv_success.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in));

                    // The width is read inside the delayed runnable, after the confetti view made
                    // visible above has had time to be laid out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int widthOfScreen = viewKonfetti.getWidth();
                            // Emits 300 particles per second for 5000 ms, each living 2000 ms,
                            // from a band 50 px above the top and 50 px past each side. Example:
                            // width 1080 spans x from -50 to 1130.
                            viewKonfetti.build()
                                    .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.RED, Color.BLUE)
                                    .setDirection(0.0, 359.0)
                                    .setSpeed(1f, 5f)
                                    .setFadeOutEnabled(true)
                                    .setTimeToLive(2000L)
                                    .addSizes(new Size(12, 1f), new Size(12, 2f))
                                    .setPosition(-50f, widthOfScreen + 50f, -50f, -50f)
                                    .addShapes(Shape.RECT, Shape.CIRCLE)
                                    .stream(300, 5000L);
                        }
                    }, 100);
                } else if (isBugReport) {
                    // A bug-report success shows the message in place of the form, without
                    // animation or confetti.
                    rootView.findViewById(R.id.ns_view).setVisibility(View.GONE);
                    rlv_viewKonfetti.setVisibility(View.VISIBLE);
                    viewKonfetti.setVisibility(View.VISIBLE);

                    tv_success.setText(jsonObject.getString("message"));
                    tv_success.setVisibility(View.VISIBLE);
                } else {
                    // Show success alert; OK closes the screen
                    dataListDialogView.setSingleBtnAlert(BUG_REPORT_SUCCESS, getActivity(), this, jsonObject.getString("message"),
                            localizationData.ok);
                }

            } else {
                // When "valid" is false, the button fails; force_logout, if present, is stored in
                // the static UserData field before the access check uses it.
                btn_submit.loadingFailed();
                if (jsonObject.has("force_logout")) {
                    UserData.Force_Logout = jsonObject.getInt("force_logout");
                }

                Utils.checkIfAccessDenied(getActivity(), jsonObject.getString("message"), false, UserData.Force_Logout);
            }
        } catch (Exception e) {

            // Any parse failure is logged, and the raw response plus the error message is saved to
            // the session. The flow then goes through onErrorResponse with status 200, so the
            // button resets to its failed state.
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }
    }

    // onClick Method
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            byjiLog.Info(TAG, "Clicked on 'Submit' Button");
            // Hides the keyboard using the description's window token before submitting.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow((et_description).getWindowToken(), 0);
            submit();
        }
    }

    @Override
    public void onDestroyView() {
        // Restores the host menu, drawer and gamification icon hidden when the fragment started.
        super.onDestroyView();
        ((ByjiBase) getActivity()).showBaseMenu();
        ((ByjiBase) getActivity()).showDrawer();
        ((ByjiBase) getActivity()).setVisibleGamificationIcon();
    }

    /**
     * Runs startEncoding off the main thread. The progress bar is shown in onPreExecute and hidden
     * in onPostExecute, both on the main thread, and onPostExecute then sends the result.
     */
    private class EncryptTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showView(progress_bar);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return startEncoding();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Utils.hideView(progress_bar);
            sendDebugLog(s);
        }
    }


}
