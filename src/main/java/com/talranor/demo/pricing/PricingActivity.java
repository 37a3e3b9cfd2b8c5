/*
 * Lists the plans passed in the launching intent, loads their store prices through the Checkout
 * billing library, buys the chosen plan and then sends the receipt to the server. onCreate reads
 * the intent into the plan list and two product id lists, builds the views and starts billing.
 * Inventory callbacks then fill in each plan's title, description and price before the list
 * appears. A tap, or the default first plan, sets strSubscriptionId, and the continue button
 * starts the store purchase. PurchaseListener consumes one-time items and passes each purchase to
 * callInAppVerifyUpdate. isPurchaseStarted keeps the screen open while that work is pending.
 */
package com.talranor.demo.pricing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.GeneralSettinsCourseDetail;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.SubscriptionCourses;
import com.talranor.demo.pricing.adapter.PricingAdapter;
import com.talranor.demo.termsprivacy.TermsPrivacyActivity;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.GmButton;
import com.talranor.demo.widgets.GmTextView;
import com.evrimex.inappbrowser.BrowserEvrimex;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

/**
 * This ativity is used to buy the course
 *
 */
public class PricingActivity extends AppCompatParent implements PricingAdapter.OnItemClickPirceAdatpter, View.OnClickListener {

    //items in the activity
    private LinearLayout ll_pricing_main;
    private TextView icon_close;
    private GmTextView txt_heading;
    private GmTextView txt_sub_heading;
    private GmTextView txt_resume_price;
    private RecyclerView rv_pricing_items;
    /**
     * Plan rows shown by the adapter. After getIntentData this is the same list object as
     * lSubscriptionCourses.subscription_types, so selection flags and store details written here
     * change the intent's plan data too.
     */
    private List<SubscriptionCourses.Subscription_types> fModelList = new ArrayList<>();
    private ProgressBar pb_loadingPlans;
    private CourseData courseData;
    /**
     * Last subscription the inventory reported in PURCHASED state. It stays null when none was
     * found, and then the restore link only reports that nothing can be restored.
     */
    private Purchase purchasedProductInfo;
    /**
     * Kept in a field so the dialog's own click listeners can dismiss it.
     */
    private Dialog customAlert;

    /**
     * Created together in initBillingSetUp and left null when the intent carried no plan data,
     * which is why onDestroy checks mCheckout before stopping it.
     */
    private Billing mBilling;
    private ActivityCheckout mCheckout;
    private Inventory mInventory;
    private String TAG = PricingActivity.class.getSimpleName();
    private LocalizationData localizationData;

    // main intent objects
    private SubscriptionCourses lSubscriptionCourses;
    /**
     * General course settings from the intent. In this class only its private_content_display_text
     * is read, by the buy dialog.
     */
    private GeneralSettinsCourseDetail fGeneralSettinsCourseDetail;

    /**
     * Tag passed to WebService with the receipt verification request.
     */
    private final String TAG_VERIFY_INAPP_RECEPITS = "pricerecepits";
    private GmTextView tv_planPoints;
    private GmTextView tv_plansInfo;
    private GmTextView tv_plansTerms;
    private GmTextView tv_plansPrivacy;
    private GmButton btn_plansContinue;
    /**
     * Store product id of the selected plan. A null or empty value means no plan is chosen, and
     * the continue button then only shows a message.
     */
    private String strSubscriptionId;
    /**
     * Plan type, compared case-insensitively, that marks a one-time in-app product. Every other
     * type value is treated as a subscription.
     */
    private String strOneTime = "one time";

    //arraylist of subscription and inapp product ids
    private ArrayList<String> arrSubscriptionSKUIds = new ArrayList<>();
    /**
     * Filled by getIntentData with each id at most once per list. The two lists become the two
     * inventory requests, and updateProductInfo uses this one to pick the instructions text.
     */
    private ArrayList<String> arrInAppProductSKUIds = new ArrayList<>();
    /**
     * Set when a purchase or restore starts and cleared when the server answers or the store
     * reports an error. While it is true, the close icon and back only show a wait message.
     */
    private boolean isPurchaseStarted;

    /**
     * for getting api response from server
     *
     * @param tag
     * @param statusCode
     * @param response
     */
    @Override
    public void onSuccessResponse(String tag, int statusCode, String response) {
        // Parent handling runs first and this screen only logs the body. The receipt call in
        // callInAppVerifyUpdate uses its own listener instead.
        super.onSuccessResponse(tag, statusCode, response);
        Log.e(TAG, "onSuccessResponse: " + response);
    }

    /**
     * for getting error from api call
     *
     * @param tag
     * @param statusCode
     * @param response
     */
    @Override
    public void onErrorResponse(String tag, int statusCode, String response) {
        super.onErrorResponse(tag, statusCode, response);
        Log.e(TAG, "onErrorResponse: " + response);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inflate_pricing_page);

        // Must run before the background below is set, because it fills courseData from the
        // session as well as the plan data from the extras.
        getIntentData();
        icon_close = (TextView) findViewById(R.id.icon_close);
        ll_pricing_main = (LinearLayout) findViewById(R.id.ll_pricing_main);

        icon_close.setOnClickListener(this);
        // The theme colour string must be in a format Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        ll_pricing_main.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.tab_menu.body_background_color));

        //make all the necessary objects initialisation which is used in this activity
        if (lSubscriptionCourses != null) {
            // Plan views and billing are set up only when the intent carried plan data. Otherwise
            // the screen keeps just its background and close icon.
            initIds();
            initBillingSetUp();
        }
    }

    /**
     * initialise in app billing function
     */
    private void initBillingSetUp() {
        //intialise the billing
        mBilling = new Billing(PricingActivity.this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // Public key the Checkout library uses to check purchase data, read from string
                // resources.
                return getString(R.string.inapp_public_key);
            }
        });

        //start the checkout for the product
        mCheckout = Checkout.forActivity(this, mBilling);
        // The checkout is started before the purchase flow and inventory below are made from it.
        // onDestroy calls stop to pair with this start.
        mCheckout.start();

        //starts the purchase fow by getting the response from the user
        mCheckout.createPurchaseFlow(new PurchaseListener());

        //create the instance object for the inventory to load the all products
        mInventory = mCheckout.makeInventory();

        //load the products of the subscription and in app
        loadInventory();
    }

    /**
     * method used to load the inventory based on Products type
     */
    private void loadInventory() {
        //Inventory product request
        if (arrSubscriptionSKUIds.size() > 0) {
            // Each non-empty id list is loaded with its own request and its own InventoryCallback.
            // Both requests also ask for all purchases, which restoreProducts scans to set up the
            // restore link.
            Inventory.Request request = Inventory.Request.create().loadAllPurchases().loadSkus(ProductTypes.SUBSCRIPTION, arrSubscriptionSKUIds);
            mInventory.load(request, new InventoryCallback());
        }
        if (arrInAppProductSKUIds.size() > 0) {
            Inventory.Request request = Inventory.Request.create().loadAllPurchases().loadSkus(ProductTypes.IN_APP, arrInAppProductSKUIds);
            mInventory.load(request, new InventoryCallback());
        }
    }

    /**
     * method used to start purchase flow in google play store
     *
     * @param pStrSubscriptionId product id which is been purchased
     */
    private void purchase(final String pStrSubscriptionId) {
        // whenReady waits until billing is connected before asking for the purchase. The product
        // type comes from the plan list, so an id that no plan lists is bought as a subscription.
        // The result reaches PurchaseListener once onActivityResult hands it to mCheckout.
        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                requests.purchase(isOneTimeProduct(pStrSubscriptionId) ? ProductTypes.IN_APP : ProductTypes.SUBSCRIPTION, pStrSubscriptionId, null, mCheckout.getPurchaseFlow());
            }
        });
    }

    /**
     * method to get intent data
     */
    private void getIntentData() {
        // Course data comes from the session as JSON even without extras. The plan data needs the
        // two serializable extras.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        Bundle mainBundle = getIntent().getExtras();
        if (mainBundle != null) {
            lSubscriptionCourses = (SubscriptionCourses) mainBundle.getSerializable("subscription_check");
            fGeneralSettinsCourseDetail = (GeneralSettinsCourseDetail) mainBundle.getSerializable("private_content_description");

            // Expects the subscription_check extra whenever there are extras. Splits the ids by
            // plan type: types Monthly, One Time and Yearly with ids a, b and c give in-app [b]
            // and subscription [a, c]. contains keeps a repeated id from being added twice.
            for (int i = 0; i < lSubscriptionCourses.subscription_types.size(); i++) {
                String play_store_product_id = lSubscriptionCourses.subscription_types.get(i).play_store_product_id;
                if (lSubscriptionCourses.subscription_types.get(i).type.equalsIgnoreCase(strOneTime)) {
                    if (!arrInAppProductSKUIds.contains(play_store_product_id)) {
                        arrInAppProductSKUIds.add(play_store_product_id);
                    }
                } else {
                    if (!arrSubscriptionSKUIds.contains(play_store_product_id)) {
                        arrSubscriptionSKUIds.add(play_store_product_id);
                    }
                }
            }

            // The adapter works on this same list object, so later price and selection updates go
            // into the intent's plan object.
            fModelList = lSubscriptionCourses.subscription_types;
        }
    }

    /**
     * method is used to check the product is one time or subscribable from the user
     *
     * @param productId as input
     * @return response as True -> product is for one time purchase else False ->product is for subscription
     */
    private boolean isOneTimeProduct(String productId) {
        // Uses the first plan whose id matches, ignoring case. An id that no plan has returns
        // false and is therefore treated as a subscription.
        for (int i = 0; i < lSubscriptionCourses.subscription_types.size(); i++) {
            if (productId.equalsIgnoreCase(lSubscriptionCourses.subscription_types.get(i).play_store_product_id)) {
                return lSubscriptionCourses.subscription_types.get(i).type.equalsIgnoreCase(strOneTime);
            }
        }
        return false;
    }

    /**
     * Initializing objects and connecting objects from
     * the layout
     * and setting price layout in xml file
     */
    private void initIds() {
        txt_heading = (GmTextView) findViewById(R.id.txt_heading);
        txt_sub_heading = (GmTextView) findViewById(R.id.txt_sub_heading);
        txt_resume_price = (GmTextView) findViewById(R.id.txt_resume_price);
        rv_pricing_items = (RecyclerView) findViewById(R.id.rv_pricing_items);

        rv_pricing_items.setLayoutManager(new LinearLayoutManager(this));
        pb_loadingPlans = (ProgressBar) findViewById(R.id.pb_loadingPlans);
        // SRC_IN keeps the spinner's shape and replaces its colour with blue.
        pb_loadingPlans.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

        //making the items visiblity for the views
        rv_pricing_items.setVisibility(View.GONE);
        // The list stays hidden and the spinner shows until onLoaded calls
        // setPricingAdapter(true).
        pb_loadingPlans.setVisibility(View.VISIBLE);

        //setting onClickListeners for the views
        txt_resume_price.setOnClickListener(this);
        // The localization JSON supplies the restore label, the legal link texts and the
        // no-connection snackbar text used later in onClick.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        //setting the values to the views from localization data
        txt_heading.setText(localizationData.inapp_heading);
        txt_sub_heading.setText(localizationData.inapp_subheading);
        txt_resume_price.setText(localizationData.inapp_restore);

        //setting the main heading,subheading and restore price details
        txt_heading.setText(lSubscriptionCourses.app_heading);
        // These calls come after the localized texts, so the heading and subheading end up showing
        // the plan data's texts.
        txt_sub_heading.setText(lSubscriptionCourses.app_description);
        txt_resume_price.setText(localizationData.inapp_restore);

        //setting the backround color to the linearlayout
        ll_pricing_main.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.tab_menu.body_background_color));

        //setting the changes to other views that are newly added
        initNewChanges();
    }

    /**
     * Sets up the feature text, legal links and continue button, then selects the first plan so
     * continue works without a tap. fModelList must hold at least one plan, because get(0) throws
     * IndexOutOfBoundsException on an empty list.
     */
    private void initNewChanges() {
        tv_planPoints = (GmTextView) findViewById(R.id.tv_planPoints);
        // Must follow the lookup of tv_planPoints, because updateProductInfo writes into that
        // view.
        updateProductInfo();
        tv_plansTerms = (GmTextView) findViewById(R.id.tv_plansTerms);
        tv_plansTerms.setText(localizationData.terms_condition);
        // OR-ing the flag adds an underline and keeps the paint flags already set.
        tv_plansTerms.setPaintFlags(tv_plansTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_plansPrivacy = (GmTextView) findViewById(R.id.tv_plansPrivacy);
        tv_plansPrivacy.setText(localizationData.privacy_policy);
        tv_plansPrivacy.setPaintFlags(tv_plansPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btn_plansContinue = (GmButton) findViewById(R.id.btn_plansContinue);
        // The rounded drawable is set first because the next line casts the background to
        // GradientDrawable and recolours it with the theme button colour.
        btn_plansContinue.setBackgroundResource(R.drawable.rounded_button);
        ((GradientDrawable) btn_plansContinue.getBackground()).setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));

        btn_plansContinue.setOnClickListener(this);
        tv_plansPrivacy.setOnClickListener(this);
        tv_plansTerms.setOnClickListener(this);

        // Marks the first row as selected for the adapter and makes its id the one continue will
        // buy.
        fModelList.get(0).itemClickedStatus = 1;
        btn_plansContinue.setVisibility(View.VISIBLE);
        strSubscriptionId = fModelList.get(0).play_store_product_id;
    }

    /**
     * method used to update the changes in the products info
     */
    private void updateProductInfo() {
        // Html.fromHtml turns the <br/> tags built by getfeaturesList into line breaks.
        tv_planPoints.setText(Html.fromHtml(getfeaturesList(lSubscriptionCourses.app_features)));
        tv_plansInfo = (GmTextView) findViewById(R.id.tv_plansInfo);
        // If any plan is a one-time product, the one-time instructions are shown. Otherwise the
        // subscription instructions are shown.
        if(arrInAppProductSKUIds.size() > 0) {
            tv_plansInfo.setText(courseData.play_store_in_app_instructions_one_time);
        } else {
            tv_plansInfo.setText(courseData.play_store_in_app_instructions);
        }
    }

    private String getfeaturesList(String features) {
        // Splits on \n or \r\n, puts the same prefix before each line and ends each with <br/>.
        // For example, "HD\r\nOffline" gives two prefixed entries, each followed by <br/>. An
        // empty string still yields one empty entry, because split returns a single empty element.
        String[] items = features.split("\\r?\\n");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            b.append(" \u25cf " + items[i]);
            b.append("<br/>");
        }
        return b.toString();
    }

    /**
     * method used to hide the progress bar and display the recyclerview items after getting the product details
     */
    private void setPricingAdapter(boolean pHasCalledByInventory) {
        // Only inventory callbacks change visibility. Selection taps pass false and just rebuild
        // the adapter.
        if (pHasCalledByInventory) {
            pb_loadingPlans.setVisibility(View.GONE);
            rv_pricing_items.setVisibility(View.VISIBLE);
        }

        //initialise the pricing adapter
        PricingAdapter fAdapter = new PricingAdapter(this, fModelList, this);
        // A new adapter over the same list each time, so it reads the latest prices and
        // itemClickedStatus flags.
        rv_pricing_items.setAdapter(fAdapter);
    }

    @Override
    public void onItemClick(int itemPosition, int pValue) {
        // Single choice: the tapped row gets status 1 and its id becomes strSubscriptionId, while
        // every other row gets 0.
        for (int item = 0; item < fModelList.size(); item++) {
            if (item == itemPosition) {
                fModelList.get(item).itemClickedStatus = 1;
                btn_plansContinue.setVisibility(View.VISIBLE);
                strSubscriptionId = fModelList.get(item).play_store_product_id;
            } else {
                fModelList.get(item).itemClickedStatus = 0;
            }
        }
        setPricingAdapter(false);
    }

    /**
     * display alert dialog box
     *
     * @param requestingActivity activity object
     * @param itemPosition       position of the clicked item in the recycler view
     */
    public void showDialogForBuy(final Activity requestingActivity, final int itemPosition, int pValue) {
        // Builds a dialog for one plan that shows its price, type and the private content text,
        // and buys that plan when the OK view is tapped. Any exception while building is printed,
        // and the dialog is not shown if it occurs before show.
        try {
            // Clearing the selection means continue only shows its select-a-plan message until the
            // dialog's OK sets the id again.
            strSubscriptionId = "";
            customAlert = new Dialog(requestingActivity);
            customAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customAlert.setContentView(R.layout.inflate_pricing_page);
            customAlert.setCanceledOnTouchOutside(true);
            customAlert.setCancelable(true);
            customAlert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            customAlert.getWindow().setGravity(Gravity.CENTER);
            customAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final GmTextView btn_ok = (GmTextView) customAlert.findViewById(R.id.btn_ok);
            LinearLayout ll_main = (LinearLayout) customAlert.findViewById(R.id.ll_main);
            View rl_background = customAlert.findViewById(R.id.rl_background);
            TextView txt_buynow_subscription_type = (TextView) customAlert.findViewById(R.id.txt_buynow_subscription_type);
            TextView icion_close = (TextView) customAlert.findViewById(R.id.icion_close);
            TextView txt_buynow_sub_price = (TextView) customAlert.findViewById(R.id.txt_buynow_sub_price);
            TextView txt_buynow_sub_price_append = (TextView) customAlert.findViewById(R.id.txt_buynow_sub_price_append);
            TextView txt_buyTxt = (TextView) customAlert.findViewById(R.id.txt_buy_content_text);

            btn_ok.setTextColor(requestingActivity.getResources().getColor(R.color.white));
            btn_ok.setBackgroundResource(R.drawable.rounded_button);
            ((GradientDrawable) ll_main.getBackground()).setCornerRadii(new float[]{46f, 46f, 46f, 46f, 46f, 46f, 46f, 46f});

            // pValue 0, 1 or 2 picks the header drawable and button colour, and any other value
            // keeps the defaults. setCornerRadii takes x,y pairs for top-left, top-right,
            // bottom-right and bottom-left, so the header rounds only its top corners.
            if (pValue == 0) {
                //for Beginner video content
                rl_background.setBackground(getDrawable(R.drawable.drawable_beginner_background));
                ((GradientDrawable) rl_background.getBackground()).setCornerRadii(new float[]{46f, 46f, 46f, 46f, 0f, 0f, 0f, 0f});
                ((GradientDrawable) btn_ok.getBackground()).setColor(Color.parseColor("#17E078"));
            } if (pValue == 1) {
                //for Pro video content
                rl_background.setBackground(getDrawable(R.drawable.drawable_pro_background));
                ((GradientDrawable) rl_background.getBackground()).setCornerRadii(new float[]{46f, 46f, 46f, 46f, 0f, 0f, 0f, 0f});
                ((GradientDrawable) btn_ok.getBackground()).setColor(Color.parseColor("#579EEB"));
            } if (pValue == 2) {
                //for VIP video content
                rl_background.setBackground(getDrawable(R.drawable.drawable_vip_background));
                ((GradientDrawable) rl_background.getBackground()).setCornerRadii(new float[]{46f, 46f, 46f, 46f, 0f, 0f, 0f, 0f});
                ((GradientDrawable) btn_ok.getBackground()).setColor(Color.parseColor("#F47823"));
            }

            // itemPosition must index fModelList. The price is the store price once the inventory
            // has loaded and still the intent's value before that.
            txt_buynow_sub_price.setText(fModelList.get(itemPosition).price);
            txt_buynow_sub_price_append.setText(fModelList.get(itemPosition).type);
            txt_buyTxt.setText(fGeneralSettinsCourseDetail.private_content_display_text);

            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customAlert.dismiss();
                    // The id is read again at tap time because opening the dialog cleared
                    // strSubscriptionId.
                    strSubscriptionId = fModelList.get(itemPosition).play_store_product_id;
                    purchase(strSubscriptionId);
                }
            });

            icion_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customAlert.dismiss();
                }
            });
            customAlert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implementing onclick function
     *
     * @param view View object
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_plansContinue:
                // A purchase starts only with a selected id and a connection. The flag is set
                // before the store flow, so close and back are held until PurchaseListener or the
                // server call clears it.
                if (strSubscriptionId != null && !TextUtils.isEmpty(strSubscriptionId)) {
                    if (InternetUtils.isConnected(this)) {
                        isPurchaseStarted = true;
                        purchase(strSubscriptionId);
                    } else {
                        //Show no internet Snackbar
                        dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, localizationData.no_internet_connection, icon_close.getRootView());
                    }
                } else {
                    //error
                    dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, "Please select any plan to subscribe", icon_close.getRootView());
                }
                break;

            case R.id.icon_close:
                // While a purchase or restore is pending, the close icon shows a message instead
                // of finishing.
                if(!isPurchaseStarted) {
                    finish();
                } else {
                    dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, "Purchase in progress, Please wait", icon_close.getRootView());
                }
                break;

            case R.id.tv_plansPrivacy:
                Intent privacy = new Intent(this, TermsPrivacyActivity.class);
                // TermsPrivacyActivity gets a boolean extra that names which document to show.
                privacy.putExtra("isPrivacyPolicy", true);
                startActivity(privacy);
                break;

            case R.id.tv_plansTerms:
                Intent terms = new Intent(this, TermsPrivacyActivity.class);
                terms.putExtra("isTermsAndCondition", true);
                startActivity(terms);
                break;

            case R.id.txt_resume_price:
                // Restore sends the subscription purchase found by the inventory to the server
                // again rather than making a new store purchase. The success message appears
                // before the server answers.
                if (purchasedProductInfo != null) {
                    if (InternetUtils.isConnected(this)) {
                        isPurchaseStarted = true;
                        dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, "Purchased items fetched successfully", icon_close.getRootView());
                        callInAppVerifyUpdate(purchasedProductInfo);
                    } else {
                        //Show no internet Snackbar
                        dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, localizationData.no_internet_connection, icon_close.getRootView());
                    }
                } else {
                    //error
                    dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, "No purchases to restore", icon_close.getRootView());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the close icon, so a pending purchase keeps the screen
        // open.
        if(!isPurchaseStarted) {
            super.onBackPressed();
        } else {
            dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, "Purchase in progress, Please wait", icon_close.getRootView());
        }
    }

    /**
     * method used to open the url
     *
     * @param pStrUrl as intput string url
     */
    private void openBrowser(String pStrUrl) {
        Intent mIntent = new Intent(PricingActivity.this, BrowserEvrimex.class);
        // The same url is passed both as the page to load and as the header text.
        mIntent.putExtra("url_to_load", pStrUrl);
        mIntent.putExtra("header", pStrUrl);
        startActivity(mIntent);
    }

    /**
     * method used to set the results to the parent activity
     * and finish the activity
     *
     * @param result as result object
     * @param pHasErrorFlag
     */
    private void setCancelledResult(String result, boolean pHasErrorFlag) {
        // Only a true flag sets RESULT_CANCELED and finishes. With false the screen stays open.
        if (pHasErrorFlag) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * method used to update the purchase on server
     *
     * @param info details about purchase
     */
    private void callInAppVerifyUpdate(Purchase info) {
        try {
            // Builds {"user": {receipt_token, package_name, product_id, source}, "device":
            // {device_key}}, where device_key is the ANDROID_ID from Settings.Secure.
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("device_key", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            JSONObject mJSONObjectUser = new JSONObject();
            mJSONObjectUser.put("receipt_token", info.token);
            mJSONObjectUser.put("package_name", "com.example.courseapp");
            mJSONObjectUser.put("product_id", info.sku);
            mJSONObjectUser.put("source", "android");

            final JSONObject mMainJsonObject = new JSONObject();
            mMainJsonObject.put("user", mJSONObjectUser);
            mMainJsonObject.put("device", mJsonObject);

            // Posted with the user headers from Utils. On success the flag is cleared and the
            // screen ends with RESULT_OK. On error a message is shown and setCancelledResult ends
            // the screen with RESULT_CANCELED.
            WebService.getInstance(getApplicationContext()).doRequestwithPOST(getApplicationContext(), TAG_VERIFY_INAPP_RECEPITS, "https://api.courseplatform.example/v2.0/app/appuser/verify_inapp_receipts", mMainJsonObject, Utils.getHeaderUser(getApplicationContext()), new RequestListener() {
                @Override
                public void onSuccessResponse(String tag, int statusCode, String response) {
                    Log.e(TAG, "onSuccessResponse: " + response);
                    isPurchaseStarted = false;
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onErrorResponse(String tag, int statusCode, String response) {
                    isPurchaseStarted = false;
                    dataListDialogView.setCustomAlertAsSnackBar(PricingActivity.this, true, "Purchase error", icon_close.getRootView());
                    setCancelledResult(response, true);
                    Log.e(TAG, "onErrorResponse: " + response);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * verify the product already purchased or not
     *
     * @param product input as product object
     */
    private void restoreProducts(Inventory.Product product) {
        // For every SKU the inventory returned, remembers a subscription in PURCHASED state and
        // copies its description, display title and price into the plan with that id. With several
        // purchased subscriptions, the last one checked is kept.
        Purchase purchase;
        for (Sku nextSku : product.getSkus()) {
            if (nextSku.isSubscription()) {
                purchase = product.getPurchaseInState(nextSku.id.code, Purchase.State.PURCHASED);
                if (purchase != null) {
                    purchasedProductInfo = purchase;
                    Log.e(TAG, "Purchased product " + purchase.sku);
                }
            }

            for (int x = 0; x < fModelList.size(); x++) {
                // Matching ignores case, and break stops at the first matching plan, so a repeated
                // id leaves its later rows with their intent values.
                if (fModelList.get(x).play_store_product_id.equalsIgnoreCase(nextSku.id.code)) {
                    fModelList.get(x).discription = nextSku.description;
                    fModelList.get(x).title = nextSku.getDisplayTitle();
                    fModelList.get(x).price = nextSku.price;
                    Log.e("Sku details are  :: ", fModelList.get(x).title + " :: " + fModelList.get(x).play_store_product_id + " :: " + fModelList.get(x).price);
                    break;
                }
            }

            Log.e("Inventory Sku details", nextSku.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // mCheckout is null when onCreate skipped billing setup.
        if (mCheckout != null) {
            mCheckout.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands store results to the checkout, which routes purchase results to PurchaseListener.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * class used to get the purchase information of the users
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        /**
         * method used to check the status of the purchase after success
         * @param purchase as input object
         */
        @Override
        public void onSuccess(Purchase purchase) {
            Log.e(TAG, purchase.sku);

            // One-time products are consumed first, and the receipt is sent only after consume
            // succeeds. Subscriptions are not consumed and go straight to the server.
            if (isOneTimeProduct(purchase.sku)) {
                mCheckout.whenReady(new Checkout.EmptyListener() {
                    @Override
                    public void onReady(@Nonnull BillingRequests requests) {
                        requests.consume(purchase.token, new EmptyRequestListener<Object>() {
                            @Override
                            public void onSuccess(@Nonnull Object result) {
                                super.onSuccess(result);
                                Log.e("status", "Successfully consumed");
                                callInAppVerifyUpdate(purchase);
                            }
                        });
                    }
                });
            } else {
                callInAppVerifyUpdate(purchase);
            }
        }

        /**
         * method used to handle the error response
         * @param response as input response code
         * @param e as input exception object
         */
        @Override
        public void onError(int response, @Nonnull final Exception e) {
            // Clears the flag so close and back work again. The false flag leaves the screen open
            // for another try.
            isPurchaseStarted = false;
            Log.e(TAG, e.getMessage());
            setCancelledResult(e.getMessage(), false);
        }
    }

    /**
     * class used to provide the products which are been loaded
     */
    private class InventoryCallback implements Inventory.Callback {

        @Override
        public void onLoaded(Inventory.Products products) {
            // Reads both product types from each load result and copies their store details into
            // the plan list.
            Inventory.Product product = products.get(ProductTypes.SUBSCRIPTION);
            restoreProducts(product);
            product = products.get(ProductTypes.IN_APP);
            restoreProducts(product);

            // Shows the list only after restoreProducts has written the store details into the
            // plans.
            setPricingAdapter(true);
        }
    }
}
