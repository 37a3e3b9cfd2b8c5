/*
 * Runs the property search filter screen: it themes and labels its views from the course and
 * localization data kept in the session, fills the spinners and the two seek bars, then fetches
 * the user's saved filters from the server and shows them. The price and square-foot text fields
 * and their seek bars drive each other: a text watcher formats typed numbers and moves the bar,
 * and a bar writes back into its field only when the user drags it. Find posts the chosen filters,
 * and only after a valid save reply are they stored in the session, joined into a summary string
 * and returned in a result Intent. Go returns just the zip or address text, and Reset clears the
 * views and session at once and then posts a delete. One SortData object is shared by the sort
 * spinner's listener, its adapter and the request builders, so all of them see the same sort field
 * and order.
 */
package com.talranor.demo.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.FilterData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.PropertyArrays;
import com.talranor.demo.models.SortData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.CenteredToolbar;
import com.talranor.demo.utils.HexCodeValidator;
import com.talranor.demo.utils.InputFilterMinMax;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.ByjiFontIcons;
import com.talranor.demo.widgets.CustomSpinner;
import com.talranor.demo.widgets.GmEdittext;
import com.talranor.demo.widgets.GmTextView;
import com.talranor.demo.widgets.SeekBarWithIntervals;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks through onClick and receives network replies through
 * onSuccessResponse, where the tag given with each request decides how the reply body is parsed.
 */
public class ChapterFilter extends AppCompatParent implements View.OnClickListener {

    private GmTextView tv_priceSymbol, tv_sqftSymbol, tv_price, tv_square_foot_range, tv_beds, tv_baths, tv_propertyType;

    private GmTextView tv_propertyStatus, tv_propertySort;

    private Spinner sp_property, sp_beds, sp_baths, sp_property_status;

    private GmEdittext et_priceselected, et_sqftselected, et_ZipOrCity;

    private ByjiFontIcons ic_property, ic_property_status, ic_property_sort, iv_search, iv_clear, ic_beds, ic_baths;

    private CoordinatorLayout rootview;

    private Button btn_find, btn_go;

    private CenteredToolbar toolbar;

    /**
     * Filter values restored from the session in init() and overwritten by the fetch reply;
     * storeDataToSession fills it again from the views just before it is saved.
     */
    private FilterData data = new FilterData();

    private LocalizationData localizationData;

    private CustomSpinner sp_property_sort;

    private SeekBarWithIntervals llv_sqrt, llv_price;

    private ScrollView sv_root;

    /**
     * Set to true once the fetched filters have been applied to the views in assignToViews.
     */
    private Boolean not_first_time = false;

    /**
     * Set by the sort listener the first time a "content" entry is selected, so that later
     * selections of the same entry toggle the sort order.
     */
    private Boolean isSelected = false;

    /**
     * Current sort field index and direction, shared by the sort listener, the sort adapter's
     * arrow icon and the request and result builders.
     */
    private SortData sortData;

    /**
     * Human-readable parts of the filter summary, appended in a fixed order while the result
     * Intent is built and then joined by setFilterTypeData.
     */
    private ArrayList<String> filter_items = new ArrayList<>();

    /**
     * Request tags passed to WebService and handed back with each reply; parseResponse switches on
     * them to tell a fetch, save or delete reply apart.
     */
    private final String TAG_FETCH = "filter_fetch";

    private final String TAG_UPDATE = "filter_update";

    private final String TAG_DELETE = "filter_delete";

    /**
     * Right-to-left animation played when the clear icon first appears in the zip field.
     */
    private Animation anim;

    /**
     * Parsed from the session JSON in assigningViews and read for theme colours, spinner lists and
     * sort keys throughout the screen.
     */
    private CourseData courseData;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_chapter_filter);
        anim = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before the arrow tint and init(), because it also parses courseData, which both
        // of them read.
        assigningViews();
        // getSupportActionBar() returns null when no action bar is set, so these two calls are
        // wrapped and a null only prints a stack trace.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The toolbar's up arrow behaves like the back key and then hides the soft keyboard.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                Utils.hideKeyBoard(ChapterFilter.this);
            }
        });

        // mutate() gives this drawable its own state, so tinting it with the header icon colour
        // does not change other drawables loaded from the same resource.
        Drawable d = ContextCompat.getDrawable(this, R.drawable.arrow);
        if (d != null) {
            d.mutate();
            d.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
        }
        getSupportActionBar().setHomeAsUpIndicator(d);
        // init() loads the localization data, builds the spinners, restores the saved filter,
        // attaches listeners and starts the fetch, in that order.
        init();
        iv_clear.setVisibility(View.GONE);
        // None of the three fields can take focus when the screen opens; the touch listeners below
        // turn focus back on at the first touch.
        et_ZipOrCity.setFocusableInTouchMode(false);
        et_priceselected.setFocusableInTouchMode(false);
        et_sqftselected.setFocusableInTouchMode(false);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // Watches the zip or address field only to reveal the clear icon once text is present.
        et_ZipOrCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Acts only while the icon is hidden, so the animation plays once when the icon
                // appears and not on every keystroke.
                if (text != null && text.length() > 0 && iv_clear.getVisibility() == View.GONE) {
                    iv_clear.setVisibility(View.VISIBLE);
                    iv_clear.setAnimation(anim);
                }
            }
        });


        // Returns false so the touch still reaches the field's normal handling, which can now give
        // it focus and place the cursor.
        et_ZipOrCity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_ZipOrCity.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_priceselected.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_priceselected.setFocusableInTouchMode(true);
                return false;
            }
        });

        et_sqftselected.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_sqftselected.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    /**
     * Binds every view field by id and parses courseData from the session; the later setup steps
     * all depend on these references.
     */
    private void assigningViews() {
        btn_find = findViewById(R.id.btn_find);
        btn_go = findViewById(R.id.btn_go);
        iv_search = findViewById(R.id.iv_search);
        iv_clear = findViewById(R.id.iv_clear);
        ic_beds = findViewById(R.id.ic_beds);
        ic_baths = findViewById(R.id.ic_baths);
        ic_property = findViewById(R.id.ic_property);
        ic_property_status = findViewById(R.id.ic_property_status);
        ic_property_sort = findViewById(R.id.ic_property_sort);
        tv_propertyType = findViewById(R.id.tv_propertyType);
        tv_beds = findViewById(R.id.tv_beds);
        tv_baths = findViewById(R.id.tv_baths);
        tv_price = findViewById(R.id.tv_price);
        tv_priceSymbol = findViewById(R.id.tv_priceSymbol);
        tv_sqftSymbol = findViewById(R.id.tv_sqftSymbol);
        tv_square_foot_range = findViewById(R.id.tv_square_foot_range);
        tv_propertyStatus = findViewById(R.id.tv_propertyStatus);
        tv_propertySort = findViewById(R.id.tv_propertySort);
        et_ZipOrCity = findViewById(R.id.et_ZipOrCity);
        et_priceselected = findViewById(R.id.et_priceselected);
        et_sqftselected = findViewById(R.id.et_sqftselected);
        sp_property = findViewById(R.id.sp_property);
        sp_baths = findViewById(R.id.sp_baths);
        sp_beds = findViewById(R.id.sp_beds);
        sp_property_sort = findViewById(R.id.sp_property_sort);
        sp_property_status = findViewById(R.id.sp_property_status);
        sv_root = findViewById(R.id.sv_root);
        llv_sqrt = findViewById(R.id.llv_sqrt);
        llv_price = findViewById(R.id.llv_price);
        rootview = findViewById(R.id.rootview);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locks the screen to portrait each time the activity resumes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Builds a watcher that keeps a text field and its seek bar in step and reformats the typed
     * number with grouping commas and a trailing plus sign.
     */
    private TextWatcher onTextChangedListener(@NonNull final EditText et, final boolean isPrice) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher removes itself before calling setText below, otherwise that setText
                // would trigger this method again and recurse; it is added back at the end.
                et.removeTextChangedListener(this);
                if (isPrice) {
                    if (s.toString() != null && !s.toString().isEmpty()) {
                        String ss = s.toString();
                        // Strips grouping commas and the plus suffix before parsing, e.g.
                        // "750,000+" becomes "750000".
                        String etCustomPrice = ss.replaceAll(",", "").replaceAll("\\+", "");
                        if (etCustomPrice != null && !etCustomPrice.isEmpty()) {
                            int price = Integer.parseInt(etCustomPrice);
                            // Values above the bar's maximum are clamped, e.g. a typed 3000000
                            // moves the price bar to 2,000,000 while the field keeps 3,000,000+.
                            if (price >= 0 && price <= 2000000) {
                                llv_price.setProgress(price);
                            } else if (price > 2000000) {
                                llv_price.setProgress(2000000);
                            }
                        } else {
                            // Reached when only commas or plus signs remain, e.g. the text "+",
                            // which resets the bar to zero.
                            llv_price.setProgress(0);
                        }
                    }
                } else if (s != null && !s.toString().isEmpty()) {
                    String sss = s.toString();
                    String etCustomsqft = sss.replaceAll(",", "").replaceAll("\\+", "");
                    if (etCustomsqft != null && !etCustomsqft.isEmpty()) {
                        int sqft = Integer.parseInt(etCustomsqft);
                        // Same handling for square feet, with the bar's maximum at 5,000, so a
                        // typed 8000 leaves the bar at 5,000.
                        if (sqft >= 0 && sqft <= 5000) {
                            llv_sqrt.setProgress(sqft);
                        } else if (sqft > 5000) {
                            llv_sqrt.setProgress(5000);
                        }
                    } else {
                        llv_sqrt.setProgress(0);
                    }
                }
                // Rewrites the text in display form, e.g. "1500000" becomes "1,500,000+";
                // unparseable text becomes an empty string.
                et.setText(decimalFormatString(s.toString(), true));
                /*keep the cursor just before the trailing plus sign*/
                try {
                    // Puts the cursor just before the plus sign; when the text is empty the index
                    // is -1 and the thrown exception is caught and printed.
                    et.setSelection(et.getText().length() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                et.addTextChangedListener(this);

            }
        };
    }

    /**
     * Parses the text after removing commas and plus signs, then formats it with US grouping and a
     * "+" suffix, e.g. "25000" becomes "25,000+", or "25,000" when isplusNeeded is false; any text
     * that does not parse as a long returns "".
     */
    private String decimalFormatString(String s, boolean isplusNeeded) {
        Long longpred;
        try {
            longpred = Long.parseLong(s.replaceAll(",", "").replaceAll("\\+", ""));
            // Locale.US makes the grouping separator a comma whatever the device locale, which
            // matches the commas stripped elsewhere.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            formatter.applyPattern("#,###,###,###");
            // The suffix applies only to positive numbers; zero and negatives are formatted
            // without it.
            formatter.setPositiveSuffix("+");
            String result = formatter.format(longpred);
            if (isplusNeeded) {
                return result;
            } else {
                return result.replaceAll("\\+", "");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void init() {
        // Localization data is parsed first because setTextToViews and setAdapterForSpinners both
        // read it.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        setTextAndBackgroundColors();
        setTextToViews();
        setAdapterForSpinners();
        // Restores the last filter saved by storeDataToSession; the views only show these values
        // once assignToViews runs after the fetch reply.
        data = session.getFilterData();
        sortData = data.property_sort;
        // With no saved sort, it defaults to descending on the last entry whose key is "pricing",
        // e.g. keys [content, pricing, date] give sort_type 1; with no pricing entry it stays at
        // 0.
        if (sortData == null) {
            sortData = new SortData();
            sortData.is_ascending = false;
            sortData.sort_type = 0;
            for (int i = 0; i < courseData.sorting_fields_properties.size(); i++) {
                if (courseData.sorting_fields_properties.get(i).key.equals("pricing")) {
                    sortData.sort_type = i;
                }
            }
        }
        initListeners();
        // Offline, a snackbar is shown whose action retries the fetch only if the connection has
        // come back.
        if (InternetUtils.isConnected(ChapterFilter.this)) {
            getValuesofFilter();
        } else {
            snackBarUtil.internetSnackBar(rootview, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (InternetUtils.isConnected(ChapterFilter.this)) {
                        getValuesofFilter();
                    }
                }
            });
        }
    }

    private void getValuesofFilter() {
        // Fetch request with the user's extra query parameters appended; its reply comes back
        // through onSuccessResponse with TAG_FETCH.
        String url = "https://api.app-backend.example/v2.0/app/appuser/property_search_filters/fetch_filters" + UserData.extraParamsForGet(this);
        WebService.getInstance(ChapterFilter.this).doRequestwithGET(this, TAG_FETCH, url, Utils.getHeaderUser(this), ChapterFilter.this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        // The parent handles the reply first, then this screen parses it according to its tag.
        super.onSuccessResponse(tag, statusCode, response);
        parseResponse(tag, response);
    }

    private void parseResponse(String tag, String response) {
        try {

            JSONObject object = new JSONObject(response);
            switch (tag) {
                case TAG_FETCH:
                    if (Utils.getBooleanFromObj(object, "valid")) {
                        if (object.has("search_filters")) {
                            JSONObject obj = object.getJSONObject("search_filters");
                            // An empty string or "0" both map to 0; otherwise the count is used
                            // directly as the spinner position, since row n of the beds and baths
                            // spinners reads "n+ …", e.g. "3" selects "3+ Baths".
                            if (!obj.getString("baths").equals("") && Integer.parseInt(obj.getString("baths")) != 0) {
                                data.no_of_baths = Integer.parseInt(obj.getString("baths"));
                            } else {
                                data.no_of_baths = 0;
                            }
                            if (!obj.getString("beds").equals("") && Integer.parseInt(obj.getString("beds")) != 0) {
                                data.no_of_beds = Integer.parseInt(obj.getString("beds"));
                            } else {
                                data.no_of_beds = 0;
                            }
                            // Server keys are turned into spinner positions; an unknown key falls
                            // back to position 0.
                            data.property_status = getPostionfromValue(courseData.property_status_list, obj.getString("pstatus"));
                            data.property_type = getPostionfromValue(courseData.property_types_list, obj.getString("ptype"));
                            // A price or size of "0" or "" is stored as an empty string, so
                            // assignToViews leaves that field blank.
                            data.price_max = getStringValue(obj.getString("pmax"));
                            data.square_max = getStringValue(obj.getString("sqftmax"));
                            if (data.property_sort == null) {
                                data.property_sort = new SortData();
                            }
                            // The server's sort key becomes the sort spinner index, and only the
                            // exact order "asc" counts as ascending.
                            data.property_sort.sort_type = getPostionfromValue(courseData.sorting_fields_properties, obj.getString("sort_type"));
                            data.property_sort.is_ascending = getStringValue(obj.getString("sort_order")).equals("asc");
                            sortData = data.property_sort;
                        }
                        // Runs on every valid reply, so when search_filters is absent the views
                        // show the values restored from the session in init().
                        assignToViews();
                    } else {
                        // An invalid reply acts only when it carries force_logout, whose value and
                        // message are passed to the access check.
                        if (object.has("force_logout")) {
                            UserData.Force_Logout = object.getInt("force_logout");
                            Utils.checkIfAccessDenied(ChapterFilter.this, object.getString("message"), false, UserData.Force_Logout);
                        }
                    }
                    break;


                // A successful save is what finishes the screen: setSearchFilterManual builds the
                // result and closes the activity.
                case TAG_UPDATE:
                    if (Utils.getBooleanFromObj(object, "valid")) {
                        setSearchFilterManual();
                    } else {
                        if (object.has("force_logout")) {
                            UserData.Force_Logout = object.getInt("force_logout");
                            Utils.checkIfAccessDenied(ChapterFilter.this, object.getString("message"), false, UserData.Force_Logout);
                        }
                    }
                    break;

                case TAG_DELETE:
                    // A delete response is only acted on when it is invalid and carries
                    // force_logout. Otherwise nothing happens here, because the local reset has
                    // already been done.
                    if (!Utils.getBooleanFromObj(object, "valid") && object.has("force_logout")) {
                        UserData.Force_Logout = object.getInt("force_logout");
                        Utils.checkIfAccessDenied(ChapterFilter.this, object.getString("message"), false, UserData.Force_Logout);
                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            session.setResponse(response + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
        }

    }

    /**
     * Returns the index of the first entry whose key matches, or 0 when none does or the course
     * gives no such list.
     */
    private int getPostionfromValue(List<PropertyArrays> list, String value) {
        // Example: keys [house, condo] with value "condo" give 1, while "villa" gives 0, the same
        // position as the first entry.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).key.equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Treats null, empty and "0" alike as no value, returning "", and returns any other text
     * unchanged; it is also used for the sort order string.
     */
    private String getStringValue(String price_max) {
        if (price_max != null && !price_max.isEmpty() && !price_max.equals("0")) {
            return price_max;
        } else {
            return "";
        }
    }

    /**
     * Copies the filter values into the spinners and fields; setting text in the price or size
     * field fires its watcher, which formats the text and moves the seek bar.
     */
    private void assignToViews() {
        // Positions equal the counts because row 0 is the plain label and row n reads "n+".
        sp_baths.setSelection(data.no_of_baths);
        sp_beds.setSelection(data.no_of_beds);
        sp_property.setSelection(data.property_type);
        sp_property_status.setSelection(data.property_status);
        not_first_time = true;

        // Example: a saved price of "750000" shows as "750,000+" and moves the price bar to
        // 750,000.
        if (data.price_max != null && !data.price_max.isEmpty()) {
            et_priceselected.setText(data.price_max);
        }
        if (data.square_max != null && !data.square_max.isEmpty()) {
            et_sqftselected.setText(data.square_max);
        }

        // The sort position is set before the listener is attached, and false turns off the
        // selection animation.
        sp_property_sort.setSelection(sortData.sort_type, false);
        sp_property_sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Switching to a "content" entry starts ascending. When it is already selected, the
                // first selection event only sets isSelected and later events flip the order.
                if (courseData.sorting_fields_properties.get(i).key.equals("content")) {
                    if (sortData.sort_type != i) {
                        sortData.is_ascending = true;
                    } else if (isSelected) {
                        sortData.is_ascending = !sortData.is_ascending;
                    }
                    isSelected = true;
                } else {
                    // For any key other than "content", choosing the current entry again flips the
                    // direction, and choosing a different entry starts descending.
                    if (sortData.sort_type == i) {
                        sortData.is_ascending = !sortData.is_ascending;
                    } else {
                        // Inside this branch the key is never "content", so this always assigns
                        // false.
                        sortData.is_ascending = courseData.sorting_fields_properties.get(i).key.equals("content");
                    }
                }
                // Recorded after the direction is decided, because both branches compare i against
                // the previous sort_type.
                sortData.sort_type = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    /**
     * Builds adapters for the five spinners from localized labels or course lists, with resource
     * arrays as fallbacks, then sets up the two interval seek bars.
     */
    private void setAdapterForSpinners() {

        String[] beds_values = new String[11], baths_values = new String[11];

        // Example: a baths label "Baths" gives ["Baths", "1+ Baths", …, "10+ Baths"]; when either
        // label is null all eleven entries of both arrays stay null.
        if (localizationData.baths != null && localizationData.beds != null) {
            baths_values[0] = localizationData.baths;
            beds_values[0] = localizationData.beds;
            for (int i = 0; i < 10; i++) {
                baths_values[i + 1] = (i + 1) + "+ " + localizationData.baths;
                beds_values[i + 1] = (i + 1) + "+ " + localizationData.beds;
            }
        }
        String[] propertyTypes_values;
        SpinnerAdapter adapter, adapter1, adapter2, adapter3, adapter4;
        adapter = new SpinnerAdapter(this, R.layout.category, baths_values, false);
        adapter1 = new SpinnerAdapter(this, R.layout.category, beds_values, false);
        // Spinner rows show each entry's value, while requests send the key found at the same
        // position, so the list order defines the mapping.
        if (courseData.property_types_list != null) {
            propertyTypes_values = new String[courseData.property_types_list.size()];
            for (int i = 0; i < courseData.property_types_list.size(); i++) {
                propertyTypes_values[i] = courseData.property_types_list.get(i).value;
        }
        } else {
            propertyTypes_values = getResources().getStringArray(R.array.property_type);
        }
        adapter2 = new SpinnerAdapter(this, R.layout.category, propertyTypes_values, false);
        String[] property_status_values;
        if (courseData.property_status_list != null) {
            property_status_values = new String[courseData.property_status_list.size()];
            for (int i = 0; i < courseData.property_status_list.size(); i++) {
                property_status_values[i] = courseData.property_status_list.get(i).value;
            }
        } else {
            property_status_values = getResources().getStringArray(R.array.property_status);
        }
        adapter3 = new SpinnerAdapter(this, R.layout.category, property_status_values, false);
        String[] property_sort_values;
        if (courseData.sorting_fields_properties != null) {
            property_sort_values = new String[courseData.sorting_fields_properties.size()];
            for (int i = 0; i < courseData.sorting_fields_properties.size(); i++) {
                property_sort_values[i] = courseData.sorting_fields_properties.get(i).value;
            }
        } else {
            property_sort_values = getResources().getStringArray(R.array.property_sort);
        }
        // The sort spinner uses the sort row layout and the adapter's sort mode, which draws the
        // direction arrow.
        adapter4 = new SpinnerAdapter(this, R.layout.sort_list_item, property_sort_values, true);
        sp_baths.setAdapter(adapter);
        sp_beds.setAdapter(adapter1);
        sp_property.setAdapter(adapter2);
        sp_property_status.setAdapter(adapter3);
        sp_property_sort.setAdapter(adapter4);
        // Price spans 0 to 2,000,000 and square feet 0 to 5,000; these are the same maximums the
        // text watchers clamp to, and both bars use the theme button colour.
        llv_price.setIntervals(getIntervalsPrice(), 2000000, courseData.course.theme.global_settings.button_background_color);
        llv_sqrt.setIntervals(getIntervalsSqrt(), 5000, courseData.course.theme.global_settings.button_background_color);
    }

    /**
     * Produces the labels "0+", "1000+", "2000+", "3000+", "4000+" and "5000+", six marks for the
     * 0 to 5,000 bar.
     */
    private List<String> getIntervalsSqrt() {
        List<String> mFilters = new ArrayList<>();
        mFilters.add("0+");
        for (int i = 0; i < 5; i++) {
            mFilters.add(((i + 1) * 1000) + "+");
        }
        return mFilters;
    }

    /**
     * Five fixed labels for the 0 to 2,000,000 price bar, one every half million.
     */
    private List<String> getIntervalsPrice() {
        List<String> mFilters = new ArrayList<>();
        mFilters.add("0+");
        mFilters.add("0.5M+");
        mFilters.add("1.0M+");
        mFilters.add("1.5M+");
        mFilters.add("2M+");
        return mFilters;
    }

    /**
     * Each label uses the localized string when it is present and non-empty, and otherwise the
     * app's string resource.
     */
    private void setTextToViews() {
        if (localizationData.property_filters != null && !localizationData.property_filters.isEmpty()) {
            toolbar.setTitle(localizationData.property_filters);
        } else {
            toolbar.setTitle(getResources().getString(R.string.property_filter));
        }

        // The clear and search views are icon-font widgets, so their icons are set as text from
        // string resources.
        iv_clear.setText(getResources().getString(R.string.icon_close));
        iv_search.setText(getResources().getString(R.string.icon_property_search));

        if (localizationData.price_symbol != null && !localizationData.price_symbol.isEmpty()) {
            tv_priceSymbol.setText(localizationData.price_symbol);
            et_priceselected.setHint(localizationData.price_symbol);
        } else {
            tv_priceSymbol.setText(getResources().getString(R.string.price_symbol));
            et_priceselected.setHint(getResources().getString(R.string.price_symbol));
        }
        if (localizationData.sqft != null && !localizationData.sqft.isEmpty()) {
            tv_sqftSymbol.setText(localizationData.sqft);
            et_sqftselected.setHint(localizationData.sqft);
        } else {
            tv_sqftSymbol.setText(getResources().getString(R.string.sqft_symbol));
            et_sqftselected.setHint(getResources().getString(R.string.sqft_symbol));
        }
        if (localizationData.property_type != null && !localizationData.property_type.isEmpty()) {
            tv_propertyType.setText(localizationData.property_type);
        } else {
            tv_propertyType.setText(getResources().getString(R.string.property_type));
        }
        if (localizationData.price != null && !localizationData.price.isEmpty()) {
            tv_price.setText(localizationData.price);
        } else {
            tv_price.setText(getResources().getString(R.string.price));
        }
        if (localizationData.no_of_beds != null && !localizationData.no_of_beds.isEmpty()) {
            tv_beds.setText(localizationData.no_of_beds);
        } else {
            tv_beds.setText(getResources().getString(R.string.no_of_beds));
        }
        if (localizationData.no_of_baths != null && !localizationData.no_of_baths.isEmpty()) {
            tv_baths.setText(localizationData.no_of_baths);
        } else {
            tv_baths.setText(getResources().getString(R.string.no_of_baths));
        }
        if (localizationData.square_foot_range != null && !localizationData.square_foot_range.isEmpty()) {
            tv_square_foot_range.setText(localizationData.square_foot_range);
        } else {
            tv_square_foot_range.setText(getResources().getString(R.string.square_foot_range));
        }
        if (localizationData.zip_address != null && !localizationData.zip_address.isEmpty()) {
            et_ZipOrCity.setHint(localizationData.zip_address);
        } else {
            et_ZipOrCity.setHint(getResources().getString(R.string.zip_address));
        }
        if (localizationData.find_property != null && !localizationData.find_property.isEmpty()) {
            btn_find.setText(localizationData.find_property);
        }else{
            btn_find.setText(getResources().getString(R.string.find_property));
        }
        if (localizationData.go != null && !localizationData.go.isEmpty()) {
            btn_go.setText(localizationData.go);
        } else {
            btn_go.setText(getResources().getString(R.string.go));
        }
        if (localizationData.property_status != null && !localizationData.property_status.isEmpty()) {
            tv_propertyStatus.setText(localizationData.property_status);
        } else {
            tv_propertyStatus.setText(getResources().getString(R.string.property_status));
        }
        if (localizationData.property_sorting != null && !localizationData.property_sorting.isEmpty()) {
            tv_propertySort.setText(localizationData.property_sorting);
        } else {
            tv_propertySort.setText(getResources().getString(R.string.properties_sort));
        }

    }

    /**
     * Applies theme colours, and each colour is applied only after it passes the hex validator, so
     * an invalid value leaves that part of the layout's default styling in place.
     */
    private void setTextAndBackgroundColors() {
        int color;
        HexCodeValidator validator = new HexCodeValidator();
        // A valid icon colour tints the icon glyphs and the spinner backgrounds together.
        if (validator.validate(courseData.course.theme.global_settings.icon_background_color)) {
            iv_search.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            iv_clear.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            ic_property.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            ic_property_status.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            ic_property_sort.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            ic_baths.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            ic_beds.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
            sp_baths.getBackground().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), PorterDuff.Mode.SRC_ATOP);
            sp_beds.getBackground().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), PorterDuff.Mode.SRC_ATOP);
            sp_property.getBackground().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), PorterDuff.Mode.SRC_ATOP);
            sp_property_status.getBackground().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), PorterDuff.Mode.SRC_ATOP);
            sp_property_sort.getBackground().setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_background_color), PorterDuff.Mode.SRC_ATOP);
        }
        // A valid chapters-list body text colour only gates this block; the labels and fields
        // inside it are set to black.
        if (validator.validate(courseData.course.theme.screens.chapters_list.body_text_color)) {
            color = Color.BLACK;
            tv_propertySort.setTextColor(color);
            tv_propertyStatus.setTextColor(color);
            tv_propertyType.setTextColor(color);
            tv_price.setTextColor(color);
            tv_square_foot_range.setTextColor(color);
            tv_beds.setTextColor(color);
            tv_baths.setTextColor(color);
            et_ZipOrCity.setTextColor(color);
            if (validator.validate(courseData.course.theme.global_settings.button_background_color)) {
                tv_priceSymbol.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
                tv_sqftSymbol.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            }
            et_priceselected.setTextColor(color);
            et_sqftselected.setTextColor(color);
        }
        // The go button and both symbol labels get rounded shape backgrounds here, which replace
        // the background colours set on the symbol labels just above.
        sv_root.setBackgroundColor(getResources().getColor(R.color.grey_light));
        btn_go.setBackgroundResource(R.drawable.byji_roundedborder);
        // The cast requires these drawables to be shape resources, so that the button colour below
        // can fill the rounded shape.
        GradientDrawable shape = (GradientDrawable) btn_go.getBackground();
        tv_sqftSymbol.setBackgroundResource(R.drawable.byji_semi_roundedborder);
        GradientDrawable shape2 = (GradientDrawable) tv_sqftSymbol.getBackground();
        tv_priceSymbol.setBackgroundResource(R.drawable.byji_semi_roundedborder);
        GradientDrawable shape3 = (GradientDrawable) tv_priceSymbol.getBackground();

        // The same button colour is applied to the find button and to all three rounded shapes.
        if (validator.validate(courseData.course.theme.global_settings.button_background_color)) {
            btn_find.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            shape.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            shape2.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
            shape3.setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        }
        if (validator.validate(courseData.course.theme.global_settings.button_text_color)) {
            btn_find.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
            btn_go.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
            tv_priceSymbol.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
            tv_sqftSymbol.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
        }

        // Toolbar background and title colours come from the chapters-list header settings.
        if (validator.validate(courseData.course.theme.screens.chapters_list.header_background_color)) {
            toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.chapters_list.header_background_color));
        }
        if (validator.validate(courseData.course.theme.screens.chapters_list.header_text_color)) {
            toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.chapters_list.header_text_color));
        }
    }

    /**
     * Attaches the click handlers, links each number field with its seek bar and sets the input
     * limits.
     */
    private void initListeners() {
        btn_go.setOnClickListener(this);
        btn_find.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        et_priceselected.addTextChangedListener(onTextChangedListener(et_priceselected, true));
        et_sqftselected.addTextChangedListener(onTextChangedListener(et_sqftselected, false));
        // Input limits passed to InputFilterMinMax are 0 to 10,000,000 for price and 0 to 10,000
        // for square feet, above the bars' maximums, so larger typed values pin the bar at its
        // end.
        et_priceselected.setFilters(new InputFilter[]{new InputFilterMinMax(0L, 10000000L)});
        et_sqftselected.setFilters(new InputFilter[]{new InputFilterMinMax(0L, 10000L)});

        llv_price.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write into the field; progress set by the text watcher has
                // fromUser false, which stops the two from feeding each other in a loop.
                if (fromUser) {
                    // A drag to zero clears the field instead of writing "0", so an empty field
                    // means no limit.
                    if (progress > 0) {
                        et_priceselected.setText(String.valueOf(progress));
                    } else {
                        et_priceselected.setText("");
                    }
                    // Runs after the watcher has reformatted the text, and moves the cursor to the
                    // very end, past the plus sign.
                    Selection.setSelection(et_priceselected.getText(), et_priceselected.getText().length());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        llv_sqrt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (progress > 0) {
                        et_sqftselected.setText(String.valueOf(progress));
                    } else {
                        et_sqftselected.setText("");
                    }
                    Selection.setSelection(et_sqftselected.getText(), et_sqftselected.getText().length());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        et_sqftselected.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //scroll the field into view and show the keyboard
                sv_root.smoothScrollTo(0, 300);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_sqftselected, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });
        // When the square-foot field gains focus, the scroll view is moved to y = 300 after a 200
        // ms delay posted on the main thread.
        et_sqftselected.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_root.smoothScrollTo(0, 300);
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Go needs zip text, Find saves the whole filter, and the clear icon empties the zip field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                // Text made only of spaces counts as empty and shows the localized "please enter
                // details" alert instead of searching.
                if (et_ZipOrCity.getText().toString().trim().length() != 0) {
                    Utils.hideKeyBoard(sv_root);
                    setSearchFilterByText();
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(this, false, localizationData.please_enter_details, rootview);
                    et_ZipOrCity.requestFocus();
                }
                break;

            case R.id.btn_find:
                Utils.hideKeyBoard(sv_root);
                // Offline, the snackbar's retry saves only if the connection has come back by
                // then.
                if (InternetUtils.isConnected(ChapterFilter.this)) {
                    updateFilterData();
                } else {
                    snackBarUtil.internetSnackBar(rootview, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InternetUtils.isConnected(ChapterFilter.this)) {
                                updateFilterData();
                            }
                        }
                    });
                }
                break;

            case R.id.iv_clear:
                et_ZipOrCity.getText().clear();
                break;
        }
    }

    /**
     * Posts the current selections as a save request; nothing is stored or returned until the
     * TAG_UPDATE reply is valid.
     */
    private void updateFilterData() {
        String priceText = et_priceselected.getText().toString();
        String sqftText = et_sqftselected.getText().toString();
        String minValue = "0";

        JSONObject params = new JSONObject();
        JSONObject object = new JSONObject();
        UserData userData = new UserData();
        try {
            // All values are sent as strings, hence the "" + concatenations.
            object.put("za", "" + et_ZipOrCity.getText().toString());
            // These use the Value variants, which return keys without adding labels to
            // filter_items.
            object.put("ptype", "" + sendPropertyTagValue(sp_property.getSelectedItemPosition()));
            object.put("pstatus", "" + sendPropertyStatusTagValue(sp_property_status.getSelectedItemPosition()));
            // The minimums are always "0"; only the maximums come from the fields.
            object.put("pmin", "" + minValue);
            // Example: "750,000+" is sent as "750000", and an empty field is sent as "".
            object.put("pmax", "" + getEditValues(priceText));
            object.put("sqftmin", "" + minValue);
            object.put("sqftmax", "" + getEditValues(sqftText));
            // Spinner positions are sent as counts, so position 0 sends "0".
            object.put("beds", "" + sp_beds.getSelectedItemPosition());
            object.put("baths", "" + sp_baths.getSelectedItemPosition());
            object.put("sort", "" + sendPropertySortTagValue(sp_property_sort.getSelectedItemPosition()));
            // The direction comes from the shared sortData, not from the spinner.
            object.put("order", sortData.is_ascending ? "asc" : "desc");
            object.put("is_global", "1");
            params.put("property_search_filters", object);
            params.put("device", userData.deviceKeysource(this));
            WebService.getInstance(this).doRequestwithPOST(this, TAG_UPDATE, "https://api.app-backend.example/v2.0/app/appuser/property_search_filters/save", params, Utils.getHeaderUser(this), this, true);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the plus sign and commas from field text; a null argument is returned as null.
     */
    private String getEditValues(String ss) {
        if (ss != null) {
            ss = ss.replace("+", "");
            ss = ss.replaceAll(",", "");
        }
        return ss;
    }

    /**
     * Clears the views and session before sending the delete, so the screen resets even when the
     * request fails.
     */
    private void deleteFilterData() {
        clearAllValues();
        JSONObject params = new JSONObject();
        UserData userData = new UserData();
        try {
            params.put("device", userData.deviceKeysource(this));
            WebService.getInstance(this).doRequestwithPOST(this, TAG_DELETE, "https://api.app-backend.example/v2.0/app/appuser/property_search_filters/delete", params, Utils.getHeaderUser(this), this, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts every control back to its default and empties the stored filter, summary and query URL
     * in the session.
     */
    private void clearAllValues() {
        et_ZipOrCity.getText().clear();
        et_sqftselected.getText().clear();
        et_priceselected.getText().clear();
        llv_price.setProgress(0);
        llv_sqrt.setProgress(0);
        sp_property.setSelection(0);
        sp_property_status.setSelection(0);
        // Selects the last "pricing" entry, the same default chosen in init(), and sets the order
        // to descending.
        for (int i = 0; i < courseData.sorting_fields_properties.size(); i++) {
            if (courseData.sorting_fields_properties.get(i).key.equals("pricing")) {
                sp_property_sort.setSelection(i);
            }
        }
        sortData.is_ascending = false;
        sp_baths.setSelection(0);
        sp_beds.setSelection(0);
        session.setFilterData(null);
        session.setFilterType("");
        session.setQueryURL("");
    }

    /**
     * Builds the result for the caller after a valid save, collecting the summary parts in
     * filter_items as it goes, then stores everything and finishes.
     */
    private void setSearchFilterManual() {

        String maximum_price = "", minimum_price = "0";
        String beds = "", baths = "";
        String square_min = "0", square_max = "";

        String priceText = et_priceselected.getText().toString();
        String sqftText = et_sqftselected.getText().toString();

        // Display text keeps its commas while the extra does not, e.g. "750,000+" adds "$750,000 "
        // plus the price label to the summary and sends "750000"; the dollar sign is a fixed
        // literal.
        if (!priceText.isEmpty()) {
            priceText = priceText.replace("+", "");
            filter_items.add("$" + priceText + " " + localizationData.price);
            maximum_price = priceText.replaceAll(",", "");
        }

        if (!sqftText.isEmpty()) {
            sqftText = sqftText.replace("+", "");
            filter_items.add(sqftText + " " + localizationData.sqft);
            square_max = sqftText.replaceAll(",", "");
        }

        Intent i = new Intent();
        i.putExtra("price_max", maximum_price);
        i.putExtra("price_min", minimum_price);
        i.putExtra("square_max", square_max);
        i.putExtra("square_min", square_min);
        // Position 0 means no filter, so it sends "" and adds nothing to the summary; e.g.
        // position 3 sends "3" and adds "3" plus the beds label.
        if (sp_beds.getSelectedItemPosition() != 0) {
            filter_items.add(sp_beds.getSelectedItemPosition() + " " + localizationData.beds);
            beds = "" + sp_beds.getSelectedItemPosition();
            i.putExtra("no_of_beds", beds);
        } else {
            i.putExtra("no_of_beds", "");
        }
        if (sp_baths.getSelectedItemPosition() != 0) {
            filter_items.add(sp_baths.getSelectedItemPosition() + " " + localizationData.baths);
            baths = "" + sp_baths.getSelectedItemPosition();
            i.putExtra("no_of_baths", baths);
        } else {
            i.putExtra("no_of_baths", "");
        }
        // These calls add labels to filter_items, so the summary order is price, size, beds,
        // baths, type, status.
        i.putExtra("property_type", sendPropertyTag(sp_property.getSelectedItemPosition()));
        i.putExtra("property_status", sendPropertyStatusTag(sp_property_status.getSelectedItemPosition()));
        // The sort extra is a query fragment, e.g. "&order=desc&sort=pricing".
        i.putExtra("property_sort", sendPropertySortTag(sp_property_sort.getSelectedItemPosition()));
        i.putExtra("search_only_zip", false);
        // Zip or address is added only when present; Go uses setSearchFilterByText instead.
        if (et_ZipOrCity.getText().toString().length() != 0) {
            i.putExtra("ZipOrAddress", et_ZipOrCity.getText().toString());
        }
        // Must run after all summary parts have been added, because it also writes the joined
        // summary to the session.
        storeDataToSession();
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Builds the order part first and then the sort key, e.g. ascending on key "date" gives
     * "&order=asc&sort=date".
     */
    private String sendPropertySortTag(int position) {
        String property_sort_value = sortData.is_ascending ? "&order=asc" : "&order=desc";
        property_sort_value += "&sort=" + courseData.sorting_fields_properties.get(position).key;
        return property_sort_value;
    }

    /**
     * Position 0 returns its key but is not added to the summary. Without the course's list the
     * spinner shows the resource array, whose label is both the value and the key, and whose
     * position 0 ("Any") sends an empty key.
     */
    private String sendPropertyTag(int position) {
        if (position != 0) {
            filter_items.add(courseData.property_types_list != null ? courseData.property_types_list.get(position).value : arrayLabel(R.array.property_type, position));
        }
        return sendPropertyTagValue(position);
    }

    private String sendPropertyStatusTag(int position) {
        if (position != 0) {
            filter_items.add(courseData.property_status_list != null ? courseData.property_status_list.get(position).value : arrayLabel(R.array.property_status, position));
        }
        return sendPropertyStatusTagValue(position);
    }

    /**
     * With the course list even position 0 returns its key; only the resource fallback maps
     * position 0 to "".
     */
    private String sendPropertyTagValue(int position) {
        if (courseData.property_types_list == null) {
            return position != 0 ? arrayLabel(R.array.property_type, position) : "";
        }
        return courseData.property_types_list.get(position).key;
    }

    private String sendPropertyStatusTagValue(int position) {
        if (courseData.property_status_list == null) {
            return position != 0 ? arrayLabel(R.array.property_status, position) : "";
        }
        return courseData.property_status_list.get(position).key;
    }

    /**
     * Unlike the type and status lookups there is no fallback here, so this reads
     * sorting_fields_properties directly.
     */
    private String sendPropertySortTagValue(int position) {
        return courseData.sorting_fields_properties.get(position).key;
    }

    /**
     * The label that a spinner shows at that position when the course gives no list for it.
     */
    private String arrayLabel(int arrayId, int position) {
        return getResources().getStringArray(arrayId)[position];
    }

    /**
     * Stores the field text as displayed, e.g. "750,000+", along with the spinner positions and
     * the shared sort data.
     */
    private void storeDataToSession() {
        data.price_max = et_priceselected.getText().toString();
        data.square_max = et_sqftselected.getText().toString();
        data.no_of_beds = sp_beds.getSelectedItemPosition();
        data.no_of_baths = sp_baths.getSelectedItemPosition();
        data.property_status = sp_property_status.getSelectedItemPosition();
        data.property_type = sp_property.getSelectedItemPosition();
        data.property_sort = sortData;
        session.setFilterData(data);
        setFilterTypeData();
    }

    /**
     * Resets the summary first, so an empty filter_items leaves it as "".
     */
    private void setFilterTypeData() {
        session.setFilterType("");
        if (filter_items != null && filter_items.size() != 0) {
            String str = "";
            for (int i = 0; i < filter_items.size(); i++) {
                // Joins with ", " and no trailing separator, e.g. ["a", "b", "c"] becomes "a, b,
                // c".
                if (i == filter_items.size() - 1) {
                    str += filter_items.get(i);
                } else {
                    str += filter_items.get(i) + ", ";
                }
            }
            session.setFilterType(str);
        }

    }

    /**
     * Returns only the zip or address text with search_only_zip true, leaving the saved filter in
     * the session untouched.
     */
    private void setSearchFilterByText() {
        Intent i = new Intent();
        i.putExtra("ZipOrAddress", et_ZipOrCity.getText().toString());
        i.putExtra("search_only_zip", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reset item inflated here is restyled in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_reset, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Replaces the reset item with a custom view carrying the localized label in the header
        // icon colour; its clicks are handled by the layout's own listener.
        MenuItem reset = menu.findItem(R.id.action_reset);
        if (reset != null) {
            LinearLayout reset_layout = (LinearLayout) LayoutInflater.from(ChapterFilter.this).inflate(R.layout.custom_reset, null);
            TextView tv_reset = reset_layout.findViewById(R.id.tv_reset);
            if (localizationData != null && localizationData.reset != null && !localizationData.reset.isEmpty()) {
                tv_reset.setText(localizationData.reset);
            } else {
                tv_reset.setText(getString(R.string.reset));
            }
            tv_reset.setTextColor(Color.parseColor(courseData.course.theme.global_settings.header_icon_color));
            reset.setActionView(reset_layout);
            // The icon is cleared so only the text view shows in the toolbar.
            reset.setIcon(null);
            reset_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, the snackbar's retry resets only if the connection has come back.
                    if (InternetUtils.isConnected(ChapterFilter.this)) {
                        deleteFilterData();
                    } else {
                        snackBarUtil.internetSnackBar(rootview, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InternetUtils.isConnected(ChapterFilter.this)) {
                                    deleteFilterData();
                                }
                            }
                        });
                    }
                }
            });
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adapter for all five spinners; one mode draws plain category rows and the sort mode draws
     * rows that can show a direction arrow.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {

        String[] spinnerValues;
        int resource_id;
        Context ctx;
        /**
         * Chooses between the plain row layout and the sort row layout when a view is built.
         */
        private Boolean isSortLayout = false;

        SpinnerAdapter(Context ctx, int resource_id, String[] strings, Boolean isSortLayout) {
            super(ctx, resource_id, strings);
            this.ctx = ctx;
            spinnerValues = strings;
            this.resource_id = resource_id;
            this.isSortLayout = isSortLayout;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, parent, true);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, parent, false);
        }

        private View getCustomView(int position, ViewGroup parent, boolean isDropDownView) {
            // A new row is inflated on every call, so convertView is not reused.
            View view = getLayoutInflater().inflate(resource_id, parent, false);
            // Plain rows show black text and hide the divider view.
            if (!isSortLayout) {
                TextView textview = view.findViewById(R.id.tvCategory);
                textview.setTextColor(Color.BLACK);
                textview.setText(spinnerValues[position]);
                View v = view.findViewById(R.id.view);
                v.setVisibility(View.GONE);
            } else {
                ByjiFontIcons iv_sort_category = view.findViewById(R.id.ic_sort_icon);
                TextView textview = view.findViewById(R.id.txt_sort_item);
                textview.setText(spinnerValues[position]);
                iv_sort_category.setVisibility(View.INVISIBLE);
                // Before sortData exists the sort rows show only their labels, with the arrow
                // hidden.
                if (sortData != null) {
                    // The selected sort row gets the ascending or descending glyph, while every
                    // other row gets black text.
                    if (position == sortData.sort_type) {
                        if (sortData.is_ascending) {
                            iv_sort_category.setText(ctx.getResources().getString(R.string.icon_sort_ascending));
                        } else {
                            iv_sort_category.setText(ctx.getResources().getString(R.string.icon_sort_descending));
                        }
                    } else {
                        textview.setTextColor(Color.BLACK);
                    }
                    // The arrow and theme colour appear only in the open dropdown, e.g. with
                    // sort_type 1 ascending, row 1 shows the ascending glyph in the icon colour;
                    // the closed spinner and all other rows show black text with the arrow hidden.
                    if (isDropDownView && position == sortData.sort_type) {
                        iv_sort_category.setVisibility(View.VISIBLE);
                        textview.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
                        iv_sort_category.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
                    } else {
                        iv_sort_category.setVisibility(View.INVISIBLE);
                        textview.setTextColor(Color.BLACK);
                    }
                }
            }
            return view;
        }

    }

}
