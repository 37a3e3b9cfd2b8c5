/*
 * Lists the device's contacts for inviting people, either by SMS or by email depending on the
 * "from" intent extra, and sends the invites for the contacts the user ticks. init reads the
 * localized strings and theme colors from session JSON, styles the screen, and once READ_CONTACTS
 * is available runs GetContacts, whose background getContacts fills arrListItems and arrListName
 * before onPostExecute merges them and binds the adapter. The select-all click handler and
 * onCheckedChanged keep selectedContactItems in step with each item's selected flag and show the
 * count on the invite button. For email, authentication posts the chosen addresses and
 * parseResponse handles the reply. For SMS, a dialog returns the text, then permissionChecking,
 * sendSms and SMSReceiver send the messages and report each result.
 */
package com.talranor.demo.invitefriends;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.invitefriends.adapter.ListContactsAdapter;
import com.talranor.demo.models.ContactItems;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.RecyclerViewFastScroller;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the select-all and invite views and its own query
 * listener for the search view. onCheckedChanged relies on each row's checkbox carrying its row
 * position as its tag.
 */
public class FetchingContacts extends AppCompatParent implements View.OnClickListener,
        SearchView.OnQueryTextListener, CompoundButton.OnCheckedChangeListener{

    private RecyclerView rvContactsList;
    /**
     * Request code that alertPositiveBtn maps to finishing the screen.
     */
    private final int TAG_EMAIL_SENT_SUCCESS = 123;
    /**
     * Request code given to the SMS text dialog; alertPositiveBtnWithValue uses it to pick up the
     * text the dialog returns.
     */
    private final int TAG_SMS_SEND = 124;
    /**
     * Request tag handed to WebService for the email invite call and passed back to
     * onSuccessResponse and parseResponse.
     */
    private final String TAG_EMAIL_INVITE = "emailInvite";
    private RecyclerView.LayoutManager lineaLayoutManager;
    ListContactsAdapter listContactsAdapter;
    private RecyclerViewFastScroller fastScroller;
    private LocalizationData localizationData;
    private CourseData courseData;
    private Button btnInvite;
    private LinearLayout lnrRoot;
    private CheckBox chkSelectAll;
    private TextView lblSelectAll;
    /**
     * Holds the very ContactItems objects found in arrListItems, so an item's selected flag and
     * its presence here must change together. Select-all, onCheckedChanged and the reset in
     * onPostExecute each keep that pairing.
     */
    private ArrayList<ContactItems> selectedContactItems = new ArrayList<>();
    /**
     * During loading this holds the entries whose name starts with a letter. After onPostExecute
     * it holds every entry, and that list is the one the adapter displays and that positions index
     * into.
     */
    private ArrayList<ContactItems> arrListItems = new ArrayList<>();
    /**
     * Holds entries whose compacted name starts with a digit, '+', '#' or '*' while loading, so
     * that they end up after the alphabetical ones.
     */
    private ArrayList<ContactItems> arrListName = new ArrayList<>();
    private Menu menu;
    /**
     * SEND_SMS request code; onRequestPermissionsResult answers it by calling sendSms.
     */
    private final int REQUEST_NEEDED_PERMISSION = 213;
    /**
     * READ_CONTACTS request code; onRequestPermissionsResult answers it by starting GetContacts.
     */
    private final int REQUEST_NEEDED_CONTACT_PERMISSION = 4637;
    /**
     * Compared case-insensitively with "sms" and "email". With null or any other value,
     * getContacts keeps no entries and the screen shows the no-contacts state.
     */
    String fromSource;
    /**
     * The search action item. It stays null until onCreateOptionsMenu runs, so every use checks
     * for null.
     */
    private MenuItem menuItem;
    /**
     * Text the user entered in the SMS dialog. It is stored before the permission check because
     * sendSms may run later, from the permission callback.
     */
    private String strInvitationText = "";
    /**
     * Request code for the error alert in parseResponse; tapping its button goes back.
     */
    private final int GO_TO_BACK = 111;
    private static final String TAG = "FetchingContacts";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before setContentView, so the first layout is already full
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_contacts);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){
        // Both objects come from JSON stored in session. Every theme color below is read from
        // courseData, and Color.parseColor throws IllegalArgumentException on a color string it
        // cannot parse.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // init ends with a second status bar call, so that later call sets the color the user ends
        // up seeing.
        Utils.applyStatusBarColor(this, courseData.course.theme.screens.app_invites.header_background_color);
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.app_invites.header_background_color));
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.app_invites.header_text_color));
        setSupportActionBar(toolbar);

        // The title is replaced only when a localized string exists; otherwise the toolbar keeps
        // its default title.
        if(localizationData.invite_friends!=null && !localizationData.invite_friends.isEmpty())
            getSupportActionBar().setTitle(localizationData.invite_friends);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same arrow resource.
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow);
            if (upArrow!=null) {
                byjiLog.Info("Drawable", "NOT null");
                upArrow.mutate();
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
            else byjiLog.Info("Drawable", "null");

            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // The "from" extra sets the mode: "sms" collects phone numbers and "email" collects
        // addresses.
        Bundle extra = getIntent().getExtras();
        if(extra!=null) {
            if (extra.containsKey("from"))
                fromSource = extra.getString("from");
        }

        lnrRoot = (LinearLayout)findViewById(R.id.lnrRoot);
        chkSelectAll = (CheckBox)findViewById(R.id.chkSelectAll);
        // Both the checkbox and its surrounding row go to onClick; the row case forwards to the
        // checkbox with performClick.
        chkSelectAll.setOnClickListener(this);
        lblSelectAll =(TextView) findViewById(R.id.lblSelectAll);
        // A tap anywhere on the select-all row counts as a tap on the checkbox.
        findViewById(R.id.lnrSelectAll).setOnClickListener(this);
        btnInvite = (Button)findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(this);
        Log.e("INVITE",""+localizationData.invite_friends);
        // Line breaks are removed from the localized label so it fits on the single-line button.
        if(localizationData.invite_friends!=null && !localizationData.invite_friends.isEmpty())
            btnInvite.setText(localizationData.invite_friends.replace("\n",""));
        if(localizationData.select_all!=null && !localizationData.select_all.isEmpty())
            lblSelectAll.setText(localizationData.select_all);

        lnrRoot.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.app_invites.body_background_color));
        // Only the two known modes get the themed button background; any other source keeps the
        // background from the layout.
        if(fromSource!=null && fromSource.equalsIgnoreCase("sms")){
            btnInvite.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        }else if(fromSource!=null && fromSource.equalsIgnoreCase("email")){
            btnInvite.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        }
        btnInvite.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
        lblSelectAll.setTextColor(Color.parseColor(courseData.course.theme.screens.app_invites.body_text_color));
        rvContactsList = (RecyclerView)findViewById(R.id.listContatcs);
        lineaLayoutManager = new LinearLayoutManager(this);
        fastScroller = (RecyclerViewFastScroller) findViewById(R.id.fastscroller);
        // This layout manager decides after every layout pass whether the fast scroller should
        // show.
        rvContactsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                // Visibility is only decided when row 0 is on screen. A position of -1 means no
                // rows are laid out, so the scroller is hidden. Any other first position leaves
                // the scroller as it was.
                final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    // this avoids trying to handle un-needed calls
                    if (firstVisibleItemPosition == -1)
                        //not initialized, or no items shown
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                final int lastVisibleItemPosition = findLastVisibleItemPosition();
                // Example: 20 items with rows 0 to 9 visible gives itemsShown = 10, and 20 > 10
                // shows the scroller. With 8 items all visible (0 to 7), 8 is not greater than 8,
                // so the scroller is hidden.
                int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                //if there aren't enough items, hide the fast scroller
                fastScroller.setVisibility(listContactsAdapter.getItemCount() > itemsShown ? View.VISIBLE : View.GONE);
            }
        });
        // The scroller is linked to the list and given its bubble and handle views before any data
        // arrives.
        fastScroller.setRecyclerView(rvContactsList);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        rvContactsList.setHasFixedSize(true);

        // Android M Permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, READ_CONTACTS is granted at run time. Until it is granted, the
            // spinner is hidden and loading waits for onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.progressContact).setVisibility(View.GONE);
                //show the snackbar when app not have basic permission and require popup
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    // The rationale snackbar stays up with no time limit until the user taps its
                    // action, which sends the permission request.
                    Snackbar.make(lnrRoot,
                            localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(localizationData.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request the permission
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                            REQUEST_NEEDED_CONTACT_PERMISSION);
                                }
                            })
                            .show();
                } else {
                    // Request the permission
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_NEEDED_CONTACT_PERMISSION);
                }
            }else{
                // Permission is already held, so the contact query starts at once.
                new GetContacts().execute();
            }
        }else{
            // Before Android M the permission is granted at install, so no run-time check is made.
            new GetContacts().execute();
        }

        Utils.applyStatusBarColor(this,courseData.course.theme.screens.notification_list.body_background_color);
    }


    /**
     * doInBackground runs getContacts off the main thread. onPreExecute and onPostExecute run on
     * the main thread, and AsyncTask calls onPostExecute only after the background work has
     * finished. That order is why the lists can be filled in the background and read here without
     * further coordination.
     */
    class GetContacts extends AsyncTask<Void,Void,Void> {

        /*
       * description:Before Starts.
      */
        @Override
        protected void onPreExecute() {
            // The list area is hidden and the spinner, tinted with the theme icon color, is shown
            // while the query runs.
            findViewById(R.id.lnrContactDetails).setVisibility(View.GONE);
            findViewById(R.id.progressContact).setVisibility(View.VISIBLE);
            ProgressBar progressBar=((ProgressBar) findViewById(R.id.progressContact));
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor(courseData.course.theme.global_settings.icon_color),
                            PorterDuff.Mode.MULTIPLY);

        }

        @Override
        protected void onPostExecute(Void s) {
            // The new adapter shows every entry unselected, so any earlier selection is dropped
            // here.
            selectedContactItems.clear();
            Log.e("arrListItems", "arrListItems"+arrListItems.size());
            // The digit- and symbol-led names from arrListName are appended after the rest and the
            // holding list is cleared. When both lists are empty the no-contacts state is shown
            // and arrListName is left as it is.
            if (arrListItems!=null && (arrListItems.size() > 0 || arrListName.size() > 0)) {

                // Example: arrListItems [Ann, Bob] and arrListName [+1 Shop, 9 Lane] become [Ann,
                // Bob, +1 Shop, 9 Lane].
                for (int i = 0; i < arrListName.size(); i++) {
                    arrListItems.add(arrListName.get(i));
                }
                arrListName.clear();
                findViewById(R.id.lnrSelectAll).setVisibility(View.VISIBLE);
                fastScroller.setVisibility(View.VISIBLE);
                findViewById(R.id.lblNoContacts).setVisibility(View.GONE);
                // If the menu isn't built yet, onCreateOptionsMenu later sets the search item's
                // visibility from whether the adapter exists.
                if (menuItem != null) menuItem.setVisible(true);
                // The adapter gets the arrListItems list and this activity. Positions reported
                // through checkbox tags refer to this list.
                listContactsAdapter = new ListContactsAdapter(arrListItems, FetchingContacts.this, fromSource, FetchingContacts.this, localizationData);
                rvContactsList.setAdapter(listContactsAdapter);
            } else {
                findViewById(R.id.lnrSelectAll).setVisibility(View.INVISIBLE);
                // With no contacts the invite button is hidden as well, so no invite can be
                // started.
                findViewById(R.id.btnInvite).setVisibility(View.INVISIBLE);
                fastScroller.setVisibility(View.GONE);
                findViewById(R.id.lblNoContacts).setVisibility(View.VISIBLE);
                if(localizationData.no_contacts!=null && !localizationData.no_contacts.isEmpty())
                ((TextView)findViewById(R.id.lblNoContacts)).setText(localizationData.no_contacts);
                if (menuItem != null) menuItem.setVisible(false);
            }
            // Both outcomes end by showing the content area and hiding the spinner.
            findViewById(R.id.lnrContactDetails).setVisibility(View.VISIBLE);
            findViewById(R.id.progressContact).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getContacts();
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing extra is handled here; the up arrow is handled by the toolbar's navigation
        // listener set in init.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the contacts sorted by display name without regard to case. Each contact's phone rows
     * are read only when HAS_PHONE_NUMBER is set, and its email rows are read every time. A kept
     * phone number or address becomes its own ContactItems, so a contact with two valid numbers
     * gives two rows. This runs on the GetContacts background thread.
     */
    public void getContacts() {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, ContactsContract.Contacts.DISPLAY_NAME+" COLLATE NOCASE ASC");

        // A null or empty cursor adds nothing, and onPostExecute then shows the no-contacts state.
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String icon = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                // HAS_PHONE_NUMBER is read as a string and parsed; any value above zero triggers
                // the per-contact phone query.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // The contact's _ID is bound to the "?" placeholder, so only that contact's
                    // phone rows come back.
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (fromSource != null && fromSource.equalsIgnoreCase("sms")) {
                            // A number is kept only in SMS mode, only if it matches
                            // Patterns.PHONE, and only if checkPhNumberExist finds no equal
                            // number.
                            if (Patterns.PHONE.matcher(phoneNo).matches() && !checkPhNumberExist(phoneNo)) {
                                ContactItems contactItems = new ContactItems();
                                contactItems.setPhonenumber(phoneNo);
                                contactItems.setName(name);
                                contactItems.setPhoto(icon);
                                contactItems.setSelected(false);
                                // Spaces are removed before the first character is tested.
                                // Example: "+1 Shop" becomes "+1Shop", which starts with '+' and
                                // goes to arrListName; "Ann Lee" goes to arrListItems.
                                String tempName = name.replace(" ","");
                                if(Character.isDigit(tempName.charAt(0)) || tempName.trim().matches("\\d+") || tempName.startsWith("+") || tempName.startsWith("#") || tempName.startsWith("*"))
                                    arrListName.add(contactItems);
                                else
                                    arrListItems.add(contactItems);
                            }
                        }
                    }
                    pCur.close();
                }
                /* Fetching Email Addresses Of Android Phone */
                Cursor cursorEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                while (cursorEmail.moveToNext()) {
                    // The address is trimmed before validation, so surrounding spaces do not make
                    // it fail Patterns.EMAIL_ADDRESS.
                    String emailAddress = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)).trim();
                    String emailType = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                    if (fromSource != null && fromSource.equalsIgnoreCase("email")) {
                        // An address is kept only when it is well formed and not already present,
                        // compared without regard to case.
                        if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches() && !checkEmailExist(emailAddress)) {
                            ContactItems contactItems = new ContactItems();
                            contactItems.setEmail(emailAddress);
                            contactItems.setName(name);
                            contactItems.setPhoto(icon);
                            contactItems.setSelected(false);
                            String tempName = name.replace(" ","");
                            if(Character.isDigit(tempName.charAt(0)) || tempName.trim().matches("\\d+") || tempName.startsWith("+") || tempName.startsWith("#") || tempName.startsWith("*"))
                                arrListName.add(contactItems);
                            else
                                arrListItems.add(contactItems);
                        }
                    }
                    System.out.println("Email " + emailAddress + " Email Type : " + emailType);
                }
                cursorEmail.close();
            }
        }
        if (cur != null) cur.close();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // CheckBox.performClick changes the checked state before the listener runs, so
            // isChecked() here is the state after the tap.
            case R.id.chkSelectAll:{
                Utils.hideKeyBoard(this);
                // With no adapter or no rows, the selection is left as it is and only the button
                // label is updated.
                if(listContactsAdapter!=null && listContactsAdapter.getItemCount()>0){
                    selectedContactItems.clear();
                    if(chkSelectAll.isChecked()){
                        // Checking rebuilds the selection as every entry in list order. Unchecking
                        // clears every flag; the selection list was already emptied just above.
                        for(int i = 0;i<arrListItems.size();i++){
                            arrListItems.get(i).setSelected(true);
                            selectedContactItems.add(arrListItems.get(i));
                        }
                    }else{
                        for(int i = 0;i<arrListItems.size();i++){
                            arrListItems.get(i).setSelected(false);
                            selectedContactItems.remove(arrListItems.get(i));
                        }
                    }
                    // Rebinding lets every row checkbox show the new flags.
                    listContactsAdapter.notifyDataSetChanged();
                }
                // Example: invite_friends "Invite\nFriends" with 3 selected gives "InviteFriends
                // (3)". Without a localized string, the app's string resource is used.
                if(selectedContactItems.size()>0 && selectedContactItems!=null) {
                    if(localizationData.invite_friends!=null && !localizationData.invite_friends.isEmpty()) {
                        btnInvite.setText(localizationData.invite_friends.trim().replace("\n", "") + " (" + selectedContactItems.size() + ")");
                        Log.e("TEST", localizationData.invite_friends.trim()+ " (" + selectedContactItems.size() + ")");
                    }
                    else btnInvite.setText(getString(R.string.invite_friends).trim()+" ("+selectedContactItems.size()+")");
                }
                else {
                    // Without a selection the count is dropped. When no localized string exists,
                    // the label keeps its current text.
                    if(localizationData.invite_friends!=null && !localizationData.invite_friends.isEmpty())
                        btnInvite.setText(localizationData.invite_friends.trim().replace("\n",""));
                }
                break;
            }
            case R.id.lnrSelectAll:{
                // performClick toggles the checkbox and then runs the chkSelectAll case above.
                findViewById(R.id.chkSelectAll).performClick();
                break;
            }
            case R.id.btnInvite:{
                // Inviting needs at least one selected entry; otherwise only a localized alert, if
                // present, is shown.
                if(selectedContactItems.size()>0) {
                    if (fromSource != null && fromSource.equalsIgnoreCase("email")) {
                        // The email invite needs a network connection. The snackbar's retry action
                        // checks again and sends only if a connection is now present.
                        if(InternetUtils.isConnected(this)){
                            authentication();
                        }else {
                            snackBarUtil.internetSnackBar(lnrRoot, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(InternetUtils.isConnected(FetchingContacts.this)){
                                        authentication();
                                    }
                                }
                            });
                        }
                    } else if (fromSource != null && fromSource.equalsIgnoreCase("sms")) {
                        // The dialog is prefilled with the stored referral message. The value it
                        // reports back comes to alertPositiveBtnWithValue under TAG_SMS_SEND.
                        dataListDialogView.setSingleBtnAlertWithTitleWithEdittext(TAG_SMS_SEND,this,FetchingContacts.this, session.getReferralMessage(), localizationData.ok, localizationData.invite_sms);
                    }
                }else{
                    if(localizationData.please_select_contacts_alert!=null && !localizationData.please_select_contacts_alert.isEmpty())
                        Snackbar.make(lnrRoot, localizationData.please_select_contacts_alert, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Builds {"user":{"device_key":…, "source":"android", "email_data":{address: name, …}}} from
     * the selection. Addresses are keys, so JSONObject.put keeps the last name for a repeated
     * address. A JSONException stops the method before any request is sent.
     */
    private void authentication() {

        JSONObject jContact = new JSONObject();
        JSONObject jLogin = new JSONObject();
        JSONObject jsonEmailIds = new JSONObject();

        try {
            for(int i=0;i<selectedContactItems.size();i++) {
                jsonEmailIds.put(selectedContactItems.get(i).getEmail(), selectedContactItems.get(i).getName());
            }
            Log.e("EMAILS","SENT"+jsonEmailIds);
            jLogin.put("device_key", UserData.getDeviceKey(this));
            jLogin.put("source", "android");
            jLogin.put("email_data", jsonEmailIds);

            jContact.put("user", jLogin);
            // The POST is tagged TAG_EMAIL_INVITE, and its reply comes back through
            // onSuccessResponse or onErrorResponse.
            WebService.getInstance(FetchingContacts.this).doRequestwithPOST(FetchingContacts.this, TAG_EMAIL_INVITE, "https://api.invites.example/v2.0/app/appuser/email_invite", jContact, Utils.getHeaderUser(this), this, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parent handles the reply first, then parseResponse reads the body. The tag isn't checked
     * because this screen makes only one kind of request.
     */
    public void onSuccessResponse(String tag, int code, String message){
        super.onSuccessResponse(tag, code, message);
        parseResponse(tag,message);
    }

    /**
     * Errors, including those that parseResponse forwards, are handled only by the parent class.
     */
    public void onErrorResponse(String tag, int code, String message){
        super.onErrorResponse(tag, code, message);
    }

    /**
     * A reply without "valid" is ignored. With valid false and force_logout present,
     * Utils.checkIfAccessDenied is called with that value. With valid false otherwise, an alert
     * tagged GO_TO_BACK is shown. With valid true and a message, a snackbar is shown and the
     * screen closes after 1000 ms; with valid true and no message, nothing happens.
     */
    private void parseResponse(String tag,String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("valid")) {
                boolean valid = jsonObject.getBoolean("valid");
                if (!valid) {
                    if (jsonObject.has("force_logout")) {
                        UserData.Force_Logout = jsonObject.getInt("force_logout");
                        Utils.checkIfAccessDenied(FetchingContacts.this,jsonObject.getString("message"),false,UserData.Force_Logout);
                    }
                    else {
                        dataListDialogView.setSingleBtnAlert(GO_TO_BACK, FetchingContacts.this, FetchingContacts.this, jsonObject.getString("message"), localizationData.ok);
                    }
                } else {
                    if (jsonObject.has("message")) {
                        String alertMsg = jsonObject.getString("message");
                        dataListDialogView.setCustomAlertAsSnackBar(FetchingContacts.this,true,alertMsg,lnrRoot);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        },1000);
                    }
                }
            }
        }catch (Exception e){
            // Any failure while reading the reply is logged and the raw reply is saved in session.
            // It is then reported as an error with code HTTP_OK and the generic unable_to_call_api
            // string.
            byjiLog.Error(TAG, e.getMessage());
            session.setResponse(message + e.getMessage());
            onErrorResponse(tag, HttpURLConnection.HTTP_OK, getString(R.string.unable_to_call_api));
        }

    }

    /**
     * The parent handles the tap first. TAG_EMAIL_SENT_SUCCESS closes the screen, GO_TO_BACK goes
     * back, and other codes are ignored here.
     */
    @Override
    public void alertPositiveBtn(int requestCode, int positiveBtnCount, String value) {
        super.alertPositiveBtn(requestCode, positiveBtnCount, value);
        switch (requestCode){
            case TAG_EMAIL_SENT_SUCCESS:
                finish();
                break;
            case GO_TO_BACK:
                onBackPressed();
                break;
        }
    }

    /**
     * The dialog text is saved in the field first, because sendSms reads it later, possibly only
     * after the SEND_SMS grant arrives.
     */
    @Override
    public void alertPositiveBtnWithValue(int requestCode, int positiveButtonCount, String invitationText) {
        super.alertPositiveBtnWithValue(requestCode, positiveButtonCount, invitationText);
        switch (requestCode){
            case TAG_SMS_SEND:
               this.strInvitationText = invitationText;
                permissionChecking();
            break;
        }
    }

    /**
     * Follows the same pattern as the contacts check in init, but for SEND_SMS. It sends at once
     * when the permission is held or the device is below Android M, and otherwise requests it with
     * REQUEST_NEEDED_PERMISSION.
     */
    private void permissionChecking() {
        // Android M Permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                //show the snackbar when app not have basic permission and require popup
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.SEND_SMS)) {
                    // The rationale snackbar waits until the user taps its action before it asks
                    // for SEND_SMS.
                    Snackbar.make(lnrRoot,
                            localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(localizationData.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request the permission
                                    ActivityCompat.requestPermissions(FetchingContacts.this,
                                            new String[]{Manifest.permission.SEND_SMS},
                                            REQUEST_NEEDED_PERMISSION);
                                }
                            })
                            .show();
                } else {
                    // Request the permission
                    ActivityCompat.requestPermissions(FetchingContacts.this,
                            new String[]{Manifest.permission.SEND_SMS},
                            REQUEST_NEEDED_PERMISSION);
                }
            }else{
                sendSms();
            }
        }else{
            sendSms();
        }
    }

    /**
     * Success means grantResults isn't empty and every entry is granted. An empty result counts as
     * refused and shows the snackbar again, and the snackbar's action asks again only for the
     * refused permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both cases fill this list. The snackbar actions capture it, which Java allows because it
        // is never reassigned.
        List<String> notGrantedPermissions = new ArrayList<String>();
        switch (requestCode) {
            case REQUEST_NEEDED_PERMISSION: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        notGrantedPermissions.add(permissions[i]);
                    }
                }
                // Once SEND_SMS is granted, the text saved in strInvitationText is sent.
                if (grantResults.length > 0 && notGrantedPermissions.size() == 0) sendSms();
                else {
                    Snackbar.make(lnrRoot,
                            localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(localizationData.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request the permission
                                    ActivityCompat.requestPermissions(FetchingContacts.this,
                                            notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                                            REQUEST_NEEDED_PERMISSION);
                                }
                            })
                            .show();
                }
                break;
            }
            case REQUEST_NEEDED_CONTACT_PERMISSION: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        notGrantedPermissions.add(permissions[i]);
                    }
                }
                // Once READ_CONTACTS is granted, loading starts as it would have in init.
                if (grantResults.length > 0 && notGrantedPermissions.size() == 0) {
                    new GetContacts().execute();
                }
                else {
                    Snackbar.make(lnrRoot,
                            localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(localizationData.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request the permission
                                    ActivityCompat.requestPermissions(FetchingContacts.this,
                                            notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                                            REQUEST_NEEDED_CONTACT_PERMISSION);
                                }
                            })
                            .show();
                }
                break;
            }
        }
    }


    /**
     * The full text is the dialog text, a space, then the session referral message. It is split
     * into SMS-sized parts for each selected entry. Every part gets the same sent intent, so
     * SMSReceiver reports once per part: 3 parts to 2 recipients give 6 broadcasts.
     */
    private void sendSms() {
        SmsManager sms;
        String phoneNo;

        sms = SmsManager.getDefault();

        // One receiver registration covers all recipients and is undone in onPause.
        registerReceiver(sendBroadcastReceiver, new IntentFilter("SENT"));

        for (int i = 0; i < selectedContactItems.size(); i++) {
            phoneNo = selectedContactItems.get(i).getPhonenumber();

            // The same context, request code 0 and "SENT" intent are used on every pass, so
            // getBroadcast returns a matching PendingIntent each time.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                    new Intent("SENT"), 0);

            ArrayList<String> multipleMsg = sms.divideMessage(strInvitationText+" "+session.getReferralMessage());
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            for (int j = 0; j < multipleMsg.size(); j++) sentIntents.add(sentPI);
            try {
                // A failure for one recipient is caught, so the loop goes on to the next one.
                sms.sendMultipartTextMessage(selectedContactItems.get(i).getPhonenumber(), null, multipleMsg, sentIntents, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The snackbar and the delayed finish come right after the loop. Actual send results
        // arrive only through SMSReceiver's toasts.
        if(localizationData.invitation_sent_successfully_alert!=null && !localizationData.invitation_sent_successfully_alert.isEmpty()){
            dataListDialogView.setCustomAlertAsSnackBar(this,true,localizationData.invitation_sent_successfully_alert,lnrRoot);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    /**
     * A single receiver instance is used, so sendSms registers it and onPause unregisters the same
     * object.
     */
    BroadcastReceiver sendBroadcastReceiver = new SMSReceiver();

    @Override
    protected void onPause() {
        super.onPause();
         try {
             // unregisterReceiver throws IllegalArgumentException when the receiver was never
             // registered, as happens when no SMS was sent, so the exception is caught.
             unregisterReceiver(sendBroadcastReceiver);
         } catch (Exception e) {
            e.printStackTrace();
         }
    }

    /**
     * Turns the result code of each "SENT" broadcast into a short toast; codes not listed produce
     * nothing.
     */
    class SMSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The SMS system sets the result code on the sent PendingIntent before this broadcast
            // is delivered.
            switch (getResultCode()) {

                case Activity.RESULT_OK:
                    Toast.makeText(getBaseContext(), "SMS sent", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox tag must hold the row's position in arrListItems as an Integer, or the cast
        // fails.
        int selectedPosition = (Integer) buttonView.getTag();
        ContactItems contact = arrListItems.get(selectedPosition);
        contact.setSelected(buttonView.isChecked());
        arrListItems.set(selectedPosition,contact);
        if(buttonView.isChecked()){
            // The contains check stops a repeated checked event from adding the same entry twice.
            if(!selectedContactItems.contains(arrListItems.get(selectedPosition)))
                selectedContactItems.add(arrListItems.get(selectedPosition));
        }else{
            selectedContactItems.remove(arrListItems.get(selectedPosition));
        }

        // When isOnBind() is true, no refresh is scheduled; otherwise the full refresh runs 300 ms
        // later instead of during this callback.
        if(!listContactsAdapter.isOnBind()){
            new Handler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listContactsAdapter.notifyDataSetChanged();
                        }
                    },300);
        }
        // Example: with 5 entries and all 5 selected, select-all becomes checked. setChecked
        // doesn't fire the checkbox's click listener, so the select-all case in onClick doesn't
        // run again.
        if(selectedContactItems.size()==arrListItems.size()) chkSelectAll.setChecked(true);
        else chkSelectAll.setChecked(false);

        // Example: "Invite" with 2 selected becomes "Invite (2)". With no localized string, the
        // label isn't changed.
        if(selectedContactItems.size()>0 && selectedContactItems!=null) {
            if(localizationData.invite_friends!=null && !localizationData.invite_friends.isEmpty())
                btnInvite.setText(localizationData.invite_friends.replace("\n", "")+" ("+selectedContactItems.size()+")");
        } else {
            if(localizationData.invite_friends!=null && !localizationData.invite_friends.isEmpty())
                btnInvite.setText(localizationData.invite_friends.replace("\n", ""));
        }
    }

    /**
     * Only arrListItems is searched. PhoneNumberUtils.compare is used instead of string equality,
     * so differently formatted forms of one number can count as equal.
     */
    private boolean checkPhNumberExist(String strNumber){
        if(arrListItems != null && arrListItems.size()>0)
            for (int i=0;i<arrListItems.size();i++) {
                if(PhoneNumberUtils.compare(arrListItems.get(i).getPhonenumber(), strNumber)) {
                    return true;
                }
            }
        return false;
    }
    /**
     * Only arrListItems is searched, and the comparison ignores case. In email mode every entry
     * added has an address.
     */
    private boolean checkEmailExist(String Email){
        if(arrListItems != null && arrListItems.size()>0)
            for (int i=0;i<arrListItems.size();i++) {
                if(arrListItems.get(i).getEmail().equalsIgnoreCase(Email)) {
                    return true;
                }
            }
        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_contacts, menu);

         // The search action stays hidden until contacts are present.
         menuItem = menu.findItem(R.id.action_search);

        // The SearchView is the action view of the search item inflated above.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        // The localized hint is used when present, with a fixed English hint otherwise.
        if(localizationData.search_contacts!=null && !localizationData.search_contacts.isEmpty())
            searchView.setQueryHint(localizationData.search_contacts);
        else searchView.setQueryHint("Search people to Invite");
        // Closing the search restores the title and the select-all row. Returning false lets the
        // SearchView carry out its usual close.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                findViewById(R.id.lnrSelectAll).setVisibility(View.VISIBLE);
                return false;
            }
        });

        // Opening the search hides the title and the select-all row while the query field is
        // shown.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                findViewById(R.id.lnrSelectAll).setVisibility(View.INVISIBLE);

            }
        });

        searchView.setOnQueryTextListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The maximum width is the screen width in pixels, so the opened field can stretch across
        // the toolbar.
        searchView.setMaxWidth(dm.widthPixels);
        if(menuItem!=null) {
            // The item shows only once an adapter exists; onPostExecute sets it again after
            // loading.
            menuItem.setVisible(listContactsAdapter != null);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Utils.hideKeyBoard(this);
        if (!TextUtils.isEmpty(query)) {
            listContactsAdapter.getFilter().filter(query);
        } else listContactsAdapter.getFilter().filter("");
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            listContactsAdapter.getFilter().filter(newText);
        } else listContactsAdapter.getFilter().filter("");
        return true;
    }
}
