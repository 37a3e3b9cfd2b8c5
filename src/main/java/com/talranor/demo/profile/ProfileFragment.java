/*
 * Shows and edits the signed-in user's profile: first and last name, email and profile picture,
 * plus links to change the password and delete the account. After the view is created, setup waits
 * 250 ms, applies localized labels and theme colors from the session, and then either fetches the
 * profile from the server or parses the JSON cached by an earlier fetch. Fetch, edit and delete
 * responses all come back through onSuccessResponse into parseResponse, which routes them by
 * request tag and refreshes the shared user field, the session and the form. A new picture goes
 * through a permission check, a gallery-or-camera dialog, a square crop, rotation and scaling, and
 * is held as a Base64 string until the next update request. Deleting takes two taps on the button
 * and then a confirmation dialog, whose positive result reaches alertPositiveBtn and posts the
 * delete request.
 */
package com.talranor.demo.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.initscreen.OnBackPressedListener;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.models.User;
import com.talranor.demo.models.UserData;
import com.talranor.demo.utils.CircleTransform;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.utils.crop.Crop;
import com.talranor.demo.webservice.RequestListener;
import com.talranor.demo.webservice.WebService;
import com.talranor.demo.widgets.LoadingButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for web service responses, clicks, back presses and name-field
 * text changes, so each shared callback below tells its sources apart by request tag, alert tag,
 * view id or Editable identity.
 */
public class ProfileFragment extends FragmentParent implements RequestListener, View.OnClickListener, OnBackPressedListener, TextWatcher {
    private View rootView;
    private static final String TAG = "ProfileFragment";

    /**
     * Request tags go out with each WebService call and come back in onSuccessResponse and
     * onErrorResponse. Because they are final and initialized with literals, they are constant
     * expressions, which the string switch in parseResponse needs for its case labels.
     */
    private final String TAG_FETCH_PROFILE = "fetchProfile";
    private final String TAG_EDIT_PROFILE = "editProfile";
    /**
     * Alert tags that alertPositiveBtn compares against. Any other tag reaching that method is
     * treated as a delete confirmation.
     */
    private final int EDIT_SUCESS = 1522;
    private final int DELETE_ACCOUNT_SUCCESS = 1255;
    private final String TAG_DELETE_ACCOUNT = "deleteAccount";

    private Button btn_delete_account;
    private LoadingButton btn_update;
    Animation animation, animation1;
    /**
     * Bitmap of the latest cropped picture, rotated upright in handleCrop before it is scaled and
     * encoded.
     */
    private Bitmap photo;
    /**
     * editProfileDetails reads these flags to choose the profile_picture value it sends, and it
     * resets whichever flag it used.
     */
    private boolean isImageselcted, isImageDeleted;
    private ImageView iv_profilePic;
    private LocalizationData localizationData;
    private CourseData courseData;
    private JSONObject jo_parentData;
    private JSONObject jo_childData;
    private UserData obj_userData;
    /**
     * str_base64Image holds the rotated, 160-pixel-wide picture encoded by handleCrop.
     * str_firstname and str_lastname are the trimmed names captured by editProfile for the request
     * body.
     */
    private String str_base64Image, str_firstname, str_lastname;
    /**
     * Random number from 0 to 9999 that names the camera output file img<index>.jpg. It is kept in
     * the saved instance state so onActivityResult can rebuild the same path if the fragment is
     * recreated while the camera is open.
     */
    private int index;
    private Intent intent_capturePhoto;
    private EditText edt_FirstName;
    private EditText edt_LastName;

    private TextInputLayout edt_LayoutFirstName, edt_LayoutLastName, edt_LayoutEmail;
    private TextView ic_add_edit, tv_changePassword;
    private EditText edt_Email;
    private LinearLayout llv_details;
    private RelativeLayout rlv_myProfileLayout;
    /**
     * Assigned only in fetchDetails from a valid response. checkPossibility,
     * assignValuesToEditText and editProfileDetails dereference it, so they rely on a fetch or
     * cached parse having succeeded first.
     */
    private User user;
    /**
     * Carries the delayed init runnable; onPause removes it and onResume reposts it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private String firstName, lastName, email;
    private CharSequence[] items;
    /**
     * Taken from the user JSON, or an empty string when the key is absent, and passed to the
     * delete confirmation dialog.
     */
    private String delete_my_account_link;
    /**
     * Background of the delete button, recolored in onClick to show that the first tap armed it.
     */
    private GradientDrawable delete_button_drawable;
    /**
     * elapsedRealtime of the last edit response that was handled, used for the one-second guard in
     * parseResponse.
     */
    private long mLastClickTime = 0;

    /**
     * Kind of request last sent. It starts at FETCHDETAILS and is set to EDITDETAILS before both
     * the edit and the delete calls.
     */
    private enum WEBSERVICEREQUESTS {
        FETCHDETAILS, EDITDETAILS
    }

    WEBSERVICEREQUESTS webservicerequests = WEBSERVICEREQUESTS.FETCHDETAILS;

    @Override
    public void onBackPressed() {
        Utils.isbackpressed = true;
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu makes the host call onPrepareOptionsMenu, which hides the two menu
        // items. The saved index restores the camera file name.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Null on first creation, when index keeps its default of 0.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", index);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the activity's menu contains both items.
        if (menu != null) {
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs once the host activity exists, because the toolbar, drawer and button lookups below
        // go through the activity cast to ByjiBase.
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // When the fragment was opened from a notification, its id is reported for tracking before
        // the screen is built.
        if (bundle != null && bundle.containsKey("notification_id")) {
            Log.e(TAG, "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
            NotificationDetails obj = new NotificationDetails();
            obj.notificationTracking(getActivity(), bundle.getString("notification_id"));
        }
        // Locks the activity to portrait while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        ((ByjiBase) getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener belongs to the activity's toolbar and can fire after this fragment
                // detaches, so it does nothing when getActivity is null.
                if (getActivity() != null) {
                    Utils.hideKeyBoard(rootView);
                    onBackPressed();
                }
            }
        });
        ((ByjiBase) getActivity()).fabHide();
        ((ByjiBase) getActivity()).hideDrawer();
        edt_LayoutFirstName = rootView.findViewById(R.id.edt_LayoutFirstName);
        edt_LayoutLastName = rootView.findViewById(R.id.edt_LayoutLastName);
        edt_LayoutEmail = rootView.findViewById(R.id.edt_LayoutEmail);
        rlv_myProfileLayout = rootView.findViewById(R.id.myProfileLayout);
        btn_update = rootView.findViewById(R.id.editProfilebutton);
        iv_profilePic = rootView.findViewById(R.id.iv_profilepic);
        ic_add_edit = rootView.findViewById(R.id.ic_add_edit);
        edt_FirstName = rootView.findViewById(R.id.edt_FirstName);
        edt_LastName = rootView.findViewById(R.id.edt_LastName);
        edt_Email = rootView.findViewById(R.id.edt_Email);
        tv_changePassword = rootView.findViewById(R.id.tv_change_password);
        llv_details = rootView.findViewById(R.id.llv_details);
        btn_delete_account = rootView.findViewById(R.id.btn_delete_account);

        // Both name fields share this fragment as their watcher; afterTextChanged tells them
        // apart.
        edt_FirstName.addTextChangedListener(this);
        edt_LastName.addTextChangedListener(this);
        // init runs 250 ms later on the handler, not inline. If the fragment pauses first, onPause
        // cancels it.
        runnable = new Runnable() {
            @Override
            public void run() {
                init();
            }
        };
        handler.postDelayed(runnable, 250);
    }

    @Override
    public void onPause() {
        // Cancels a pending init so it cannot touch views while the fragment is paused.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // obj_userData is first set inside init, so null means init has not run yet. On first
        // show, onResume follows onActivityCreated, and removing before reposting keeps only one
        // pending run.
        if (obj_userData == null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 250);
        }
    }

    private void init() {

        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);

        // --- Set Label Name From Language File ---
        if (localizationData.my_profile != null && !localizationData.my_profile.isEmpty())
            ((ByjiBase) getActivity()).getBaseToolbar().setTitle(localizationData.my_profile);

        // Color.parseColor throws IllegalArgumentException for any theme color string it cannot
        // parse, so every color used below must be a valid color string.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        // --- Set Toolbar Theme Background Color ---
        ((ByjiBase) getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.my_profile.header_text_color));
        ((ByjiBase) getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.my_profile.header_background_color));
        ic_add_edit.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_background_color));
        tv_changePassword.setTextColor(Color.parseColor(courseData.course.theme.screens.my_profile.link_color));
        Utils.setThemeToLoadingButton(getActivity(), btn_update, courseData.course.theme.screens.my_profile.button_background_color, courseData.course.theme.screens.my_profile.button_text_color);
        rlv_myProfileLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.my_profile.body_background_color));
        btn_update.setText(localizationData.update);
        tv_changePassword.setText(localizationData.change_password);
        edt_LayoutFirstName.setHint(localizationData.first_name);
        edt_LayoutLastName.setHint(localizationData.last_name);
        edt_LayoutEmail.setHint(localizationData.email_address);
        btn_delete_account.setText(localizationData.delete_myaccount);
        // Apart from supplying device keys for requests, this object is the marker onResume checks
        // to know that init has run.
        obj_userData = new UserData();
        // The order matters: imagePickerMethod maps dialog position 0 to gallery, 1 to camera and
        // 2 to cancel.
        items = new CharSequence[]{localizationData.gallery, localizationData.camera, localizationData.cancel};

        btn_update.setOnClickListener(this);
        ic_add_edit.setOnClickListener(this);
        iv_profilePic.setOnClickListener(this);
        tv_changePassword.setOnClickListener(this);
        btn_delete_account.setOnClickListener(this);

        edt_LastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the last-name keyboard submits like the update button. Returning false
                // leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editProfile();
                }
                return false;
            }
        });
        // Nothing stores an offline copy before the first fetch, so the first visit fetches too.
        if (session.getProfileRefresh() || session.getProfileOfflineData().isEmpty()) {
            // For example, with the refresh flag set and no connection, the cached JSON is shown
            // and the snackbar offers a retry. If that cache is empty, new JSONObject fails in
            // parseResponse, and its catch block reports through onErrorResponse.
            if (InternetUtils.isConnected(getActivity())) {
                fetchUserDetails();
            } else {
                parseResponse(TAG_FETCH_PROFILE, session.getProfileOfflineData());
                snackBarUtil.internetSnackBar(rlv_myProfileLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked again at tap time, so tapping while still
                        // offline does nothing.
                        if (InternetUtils.isConnected(getActivity()))
                            fetchUserDetails();
                    }
                });
            }

        } else {
            // No refresh is needed and a cached copy exists, so the profile is shown from the
            // session without a network call.
            parseResponse(TAG_FETCH_PROFILE, session.getProfileOfflineData());
        }

        // The button starts with gray text on a transparent fill. onClick tests that exact gray
        // text color to tell a first tap from a confirming one.
        btn_delete_account.setBackgroundResource(R.drawable.rounded_button);
        delete_button_drawable = (GradientDrawable) btn_delete_account.getBackground();
        btn_delete_account.setTextColor(getResources().getColor(R.color.medium_gray));
        delete_button_drawable.setColor(0x00000000);

        // Names are capped at 50 characters. setFilters replaces any filters the layout declared.
        edt_FirstName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        edt_LastName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        setDarkThemeColorsEditText();

    }

    /*------- SET WHITE TEXT ON THE EDIT TEXTS IF THE THEME NAME IS DARK ------- */
    private void setDarkThemeColorsEditText() {

        // Only a theme named Dark, in any letter case, switches the three fields to white text.
        if (courseData.course.theme.name.equalsIgnoreCase("Dark")) {

            edt_FirstName.setTextColor(Color.WHITE);
            edt_LastName.setTextColor(Color.WHITE);
            edt_Email.setTextColor(Color.WHITE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_profilepic:
            case R.id.ic_add_edit:

                // From API 23, writing external storage is a runtime permission that must be
                // granted before the picker opens. Below that, it is granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Snackbar.make(rootView, localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE).setAction(localizationData.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Request code 12345 is the one onRequestPermissionsResult
                                    // matches before reopening the picker.
                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
                                }
                            }).show();

                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
                        }
                    } else {
                        imagePickerMethod();
                    }
                } else {
                    imagePickerMethod();
                }
                break;

            case R.id.tv_change_password:
                checkPossibility();
                break;

            case R.id.editProfilebutton:
                // The keyboard is hidden even when validation stops editProfile early.
                editProfile();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt_LastName.getWindowToken(), 0);
                break;

            case R.id.btn_delete_account:

                String loginType = session.getLoginType();
                if (btn_delete_account.getCurrentTextColor() == getResources().getColor(R.color.medium_gray)) {
                    btn_delete_account.setTextColor(getResources().getColor(R.color.white));
                    delete_button_drawable.setColor(getActivity().getResources().getColor(R.color.tapright_orange));
                } else {
                    if (loginType.equals("facebook") || loginType.equals("google")) {
                        dataListDialogView.setDeleteConfirmation(getActivity(), this, true, delete_my_account_link);
                    } else {
                        dataListDialogView.setDeleteConfirmation(getActivity(), this, false, delete_my_account_link);
                    }
                }
                break;
        }
    }

    private void checkPossibility() {
        // Tracks an analytics event before branching. Social logins only get an alert snackbar,
        // and only when its localized text is present; every other login type opens
        // ChangePasswordFragment.
        mixpanel.track(getActivity(), "ChangePassword-Clicks", false);
        mixpanel.track(getActivity(), "ChangePassword-User-Clicks", true);

        String loginType = session.getLoginType();

        if (loginType.equals("facebook") || loginType.equals("google")) {

            // The branch is chosen from the session's login type, but the event name comes from
            // user.login_type, so user must already be loaded.
            if (user.login_type.equals("facebook")) {
                mixpanel.track(getActivity(), "ChangePassword-Facebook", false);
            } else {
                mixpanel.track(getActivity(), "ChangePassword-Google", false);
            }

            if (localizationData.change_password_for_social_login_alert != null && !localizationData.change_password_for_social_login_alert.isEmpty())
                dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, localizationData.change_password_for_social_login_alert, rootView);
        } else {

            ((ByjiBase) getActivity()).setFragment(new ChangePasswordFragment(), "changePassword", null);
        }
    }

    private void fetchUserDetails() {
        // GET to the profile-details endpoint with extra query parameters from UserData and user
        // headers. The response returns to this fragment under TAG_FETCH_PROFILE.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), TAG_FETCH_PROFILE,
                "https://api.service.example/v2.0/app/appuser/profile_details" + UserData.extraParamsForGet(getActivity()),
                Utils.getHeaderUser(getActivity()), this, true);
    }


    @Override
    public void onSuccessResponse(String tag, int statusCode, String message) {
        super.onSuccessResponse(tag, statusCode, message);
        // Any successful call, whether fetch, edit or delete, clears the refresh flag, so the next
        // visit can use the cached copy.
        session.setProfileRefresh(false);
        parseResponse(tag, message);
        // Re-enables the button that editProfileDetails disabled, whatever the tag.
        btn_update.setEnabled(true);
    }

    @Override
    public void onErrorResponse(String tag, int statusCode, String message) {
        super.onErrorResponse(tag, statusCode, message);
        // Only an edit shows the failed loading state. parseResponse also calls this method from
        // its catch block, with status 200.
        btn_update.setEnabled(true);

        if (tag.equals(TAG_EDIT_PROFILE)) {
            btn_update.loadingFailed();
        }

    }

    /**
     * Handles both live responses and the cached JSON string, so both must have the same shape.
     */
    private void parseResponse(String tag, String apiResponse) {

        try {
            JSONObject jsonObj = new JSONObject(apiResponse);

            switch (tag) {
                case TAG_FETCH_PROFILE: {
                    // fetchDetails runs before the valid check because it sets user, which
                    // assignValuesToEditText reads. For a valid response it also rewrites the
                    // cached copy.
                    fetchDetails(jsonObj);
                    if (jsonObj.getBoolean("valid")) {

                        assignValuesToEditText(tag);
                        ((ProfileUpdateListener) getActivity()).onProfileUpdate();
                    } else {
                        // force_logout is optional here. When present it is stored in
                        // UserData.Force_Logout before the access check reads it.
                        if (jsonObj.has("force_logout")) {
                            UserData.Force_Logout = jsonObj.getInt("force_logout");
                        }
                        Utils.checkIfAccessDenied(getActivity(), jsonObj.getString("message"), false, UserData.Force_Logout);
                    }
                }
                break;

                case TAG_EDIT_PROFILE: {

                    //---Ignore an edit response arriving within 1 second of the previous one
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    fetchDetails(jsonObj);
                    // A valid edit shows success, notifies the host, shows the server message,
                    // re-reads the fields and returns the button to its idle state 1500 ms later.
                    if (jsonObj.getBoolean("valid")) {
                        btn_update.loadingSuccessful();

                        ((ProfileUpdateListener) getActivity()).onProfileUpdate();


                        dataListDialogView.setCustomAlertAsSnackBar(getActivity(), true, jsonObj.getString("message"), rootView);

                        mixpanel.track(getActivity(), "MyProfile-Edit-Success", false);
                        // For this tag assignValuesToEditText does not reload the picture, so the
                        // locally cropped preview stays on screen.
                        assignValuesToEditText(tag);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                btn_update.reset();
                            }
                        }, 1500);

                    } else {

                        btn_update.loadingFailed();
                        // A force_logout key routes to the access-denied handling. Without it, the
                        // server message is shown as an error snackbar.
                        if (jsonObj.has("force_logout")) {
                            UserData.Force_Logout = jsonObj.getInt("force_logout");

                            mixpanel.track(getActivity(), "MyProfile-Edit-Failed", false);

                            Utils.checkIfAccessDenied(getActivity(), jsonObj.getString("message"), false, UserData.Force_Logout);
                        } else {

                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObj.getString("message"), rootView);

                        }
                    }
                }
                break;

                case TAG_DELETE_ACCOUNT: {

                    if (jsonObj.getBoolean("valid")) {
                        // The alert carries DELETE_ACCOUNT_SUCCESS, so its OK button makes
                        // alertPositiveBtn log the user out.
                        dataListDialogView.setSingleBtnAlert(DELETE_ACCOUNT_SUCCESS, getActivity(), this, jsonObj.getString("message"), localizationData.ok);

                    } else {
                        if (jsonObj.has("force_logout")) {
                            UserData.Force_Logout = jsonObj.getInt("force_logout");
                            Utils.checkIfAccessDenied(getActivity(), jsonObj.getString("message"), false, UserData.Force_Logout);
                        } else {

                            dataListDialogView.setCustomAlertAsSnackBar(getActivity(), false, jsonObj.getString("message"), rootView);

                        }
                    }
                    break;
                }

            }
        } catch (Exception e) {

            // Any failure, including unparseable JSON, a missing key or a wrong host type, stores
            // the raw response with the exception message in the session and is reported like a
            // failed call.
            session.setResponse(apiResponse + e.getMessage());
            onErrorResponse(tag, 200, getString(R.string.unable_to_call_api));
            e.printStackTrace();
        }
    }

    private void assignValuesToEditText(String tag) {
        // With a picture URL, the image is loaded only on fetch, the icon shows edit, and the
        // picture stops taking clicks, leaving the icon as the only picker entry. Without one, the
        // picture itself opens the picker and the theme's default icon is shown.
        if (!TextUtils.isEmpty(user.profile_pic_url.trim())) {

            if (tag.equals(TAG_FETCH_PROFILE)) {
                applyRoundImageAnimation(user.profile_pic_url, getActivity(), iv_profilePic, 0, 0);
            }
            ic_add_edit.setText(R.string.icon_circle_edit);
            iv_profilePic.setClickable(false);

        } else {
            ic_add_edit.setText(R.string.icon_circle_camera);
            iv_profilePic.setClickable(true);
            applyRoundImageAnimation(courseData.course.theme.screens.my_profile.profile_default_icon, getActivity(), iv_profilePic, 0, 0);

        }

        edt_FirstName.setText(user.first_name);
        // Places the cursor after the restored text.
        edt_FirstName.setSelection(edt_FirstName.getText().length());
        edt_LastName.setText(user.last_name);
        edt_LastName.setSelection(edt_LastName.getText().length());
        edt_Email.setText(user.email);

        // Leaves no field focused after the form is filled.
        rootView.clearFocus();


    }


    /**
     * Loads a circular image into v and then plays the reveal animation. It first looks for a
     * cached file named temp plus the URL's last path segment in the app's root folder; for
     * example, a URL ending in p1.jpg maps to tempp1.jpg. A placeholder or error id of 0 means
     * transparent. A null or empty URL loads nothing, and any exception is only printed.
     */
    public void applyRoundImageAnimation(final String url,
                                         final Context mContext, final ImageView v, final int placeHolderImage,
                                         final int errorPlaceHolderImage) {


        try {
            if (url != null && !url.equals("")) {

                // Splitting on slashes makes the last element the file name used for the cache
                // key.
                final String str_sub[] = url.split("/");
                String path = FileUtils.isFileExist("temp" + str_sub[str_sub.length - 1], FileUtils.getRootFolderPath(mContext));
                if (TextUtils.isEmpty(path)) {
                    Glide.with(mContext).load(url)
                            .asBitmap()
                            .transform(new CircleTransform(mContext)).placeholder(placeHolderImage == 0 ? android.R.color.transparent : placeHolderImage)
                            .error(errorPlaceHolderImage == 0 ? android.R.color.transparent : errorPlaceHolderImage).into(new BitmapImageViewTarget(v) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            super.onResourceReady(bitmap, glideAnimation);
                            // Stores the delivered bitmap under the same temp name, so the next
                            // call finds it and loads the local file instead of the URL.
                            Utils.saveImgFile(bitmap, FileUtils.getRootFolderPath(mContext), "temp" + str_sub[str_sub.length - 1]);
                            animateOtherViews();
                        }
                    });

                } else {
                    Glide.with(mContext).load(Uri.fromFile(new File(path)))
                            .asBitmap()
                            .transform(new CircleTransform(mContext)).placeholder(placeHolderImage == 0 ? android.R.color.transparent : placeHolderImage)
                            .error(errorPlaceHolderImage == 0 ? android.R.color.transparent : errorPlaceHolderImage).into(new BitmapImageViewTarget(v) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            super.onResourceReady(bitmap, glideAnimation);
                            animateOtherViews();
                        }
                    });

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void animateOtherViews() {
        // Scales in the picture and, once that ends, reveals the details block, icon, update
        // button and password link with one shared fade-in animation. It is reached only from
        // Glide's onResourceReady callbacks.
        animation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.scale_in);
        iv_profilePic.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animation1 = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.fade_in);

                llv_details.setVisibility(View.VISIBLE);
                ic_add_edit.setVisibility(View.VISIBLE);
                btn_update.setVisibility(View.VISIBLE);
                tv_changePassword.setVisibility(View.VISIBLE);

                llv_details.startAnimation(animation1);
                ic_add_edit.startAnimation(animation1);
                btn_update.startAnimation(animation1);
                tv_changePassword.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void editProfile() {

        if (!validateFirstName()) {
            return;
        }

        if (!validateLastName()) {
            return;
        }

        if (!validateEmail()) {
            return;
        }
        // These trimmed values are what editProfileDetails sends.
        str_firstname = edt_FirstName.getText().toString().trim();
        str_lastname = edt_LastName.getText().toString().trim();
        if (InternetUtils.isConnected(getActivity())) {
            editProfileDetails();
        } else {
            // The retry action checks connectivity again, so a tap while still offline does
            // nothing.
            snackBarUtil.internetSnackBar(rlv_myProfileLayout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(getActivity()))
                        editProfileDetails();
                }
            });
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Compares Editable identity to find the source field. Validation runs only for non-empty
        // text, so clearing a field shows no error until submit. A single space has length 1 but
        // trims to empty, so it does show the error.
        if (editable == edt_FirstName.getEditableText()) {
            if (edt_FirstName.getEditableText().length() > 0)
                validateFirstName();
        } else if (editable == edt_LastName.getEditableText()) {
            if (edt_LastName.getEditableText().length() > 0)
                validateLastName();
        }

    }

    //---Fetching all the details from the response
    private void fetchDetails(JSONObject jsonObj) {
        try {
            // The whole response is cached first. Gson builds user, and the six fields are then
            // read again with getString, which throws JSONException for a missing key. That
            // exception is caught below, skipping the session updates.
            if (jsonObj.getBoolean("valid")) {
                //---store it in session for offline use
                session.setProfileOfflineData(jsonObj.toString());
                user = getGson().fromJson(jsonObj.getJSONObject("user").toString(), User.class);
                user.first_name = jsonObj.getJSONObject("user").getString("first_name");
                user.last_name = jsonObj.getJSONObject("user").getString("last_name");
                user.email = jsonObj.getJSONObject("user").getString("email");
                user.login_type = jsonObj.getJSONObject("user").getString("login_type");
                user.social_auth_id = jsonObj.getJSONObject("user").getString("social_auth_id");
                // The URL is trimmed, so a whitespace-only value counts as empty in the check
                // below.
                user.profile_pic_url = jsonObj.getJSONObject("user").getString("profile_pic_url").trim();

                // The delete link is optional and defaults to an empty string.
                if (jsonObj.getJSONObject("user").has("delete_my_account_link")) {
                    delete_my_account_link = jsonObj.getJSONObject("user").getString("delete_my_account_link").trim();
                } else {
                    delete_my_account_link = "";
                }

                // Mirrors the identity fields into the session for use outside this screen.
                session.setLoginType(user.login_type);
                session.setEmail(user.email);
                session.setSocialId(user.social_auth_id);
                session.setFirstName(user.first_name);
                session.setLastName(user.last_name);

                // With no picture, the session stores the theme's default icon. Otherwise it
                // stores the URL and downloads the image into the root folder under its bare last
                // path segment, without the temp prefix that applyRoundImageAnimation uses.
                if (TextUtils.isEmpty(user.profile_pic_url)) {
                    session.setProfilePictureUrl(courseData.course.theme.screens.my_profile.profile_default_icon);
                } else {
                    session.setProfilePictureUrl(user.profile_pic_url);

                    final String imgUrl[] = user.profile_pic_url.split("/");
                    Utils.downloadImageOnlyGlide(getActivity(), session.getProfilePictureUrl(), FileUtils.getRootFolderPath(getActivity()), imgUrl[imgUrl.length - 1]);
                }


            } else {
                // getInt throws when force_logout is absent. The catch below absorbs it, and
                // parseResponse re-reads the key only when present.
                UserData.Force_Logout = jsonObj.getInt("force_logout");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    //---Making a call to the API for Edit Profile
    private void editProfileDetails() {
        // The button is disabled and shows loading until onSuccessResponse or onErrorResponse
        // re-enables it. The body is {"user": {...}, "device": ...}, sent as a PUT.
        btn_update.setEnabled(false);
        btn_update.startLoading();
        try {
            jo_childData = new JSONObject();

            jo_childData.put("first_name", str_firstname);
            jo_childData.put("last_name", str_lastname);
            jo_childData.put("source", "android");
            // Three picture cases: a new image sends its Base64 string, a deletion sends the
            // DELETE marker, and otherwise an empty profile_picture goes with the current URL. The
            // first two also clear the local URL. The flags are reset as soon as the body is
            // built.
            if (isImageselcted) {
                jo_childData.put("profile_picture", str_base64Image);
                isImageselcted = false;
                user.profile_pic_url = "";
                mixpanel.track(getActivity(), "MyProfile-Image-Changed", false);
            } else if (isImageDeleted) {
                jo_childData.put("profile_picture", "DELETE");
                user.profile_pic_url = "";
                isImageDeleted = false;
            } else {
                jo_childData.put("profile_picture", "");
                jo_childData.put("profile_picture_url", user.profile_pic_url);
                mixpanel.track(getActivity(), "MyProfile-Image-Not-Changed", false);
            }
            jo_parentData = new JSONObject();
            jo_parentData.put("user", jo_childData);
            jo_parentData.put("device", obj_userData.deviceKey(getActivity()));
            webservicerequests = WEBSERVICEREQUESTS.EDITDETAILS;
            WebService.getInstance(getActivity()).doRequestwithPUT(getActivity(), TAG_EDIT_PROFILE,
                    "https://api.service.example/v2.0/app/appuser/update_profile", jo_parentData,
                    Utils.getHeaderUser(getActivity()), this, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void imagePickerMethod() {
        // The dialog position is compared with the order of items set in init, so that array and
        // these branches must change together.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if (localizationData.pick_photo != null && !localizationData.pick_photo.isEmpty())
                builder.setTitle(localizationData.pick_photo);

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (which == 0) {
                        mixpanel.track(getActivity(), "MyProfile-Library-Image", false);
                        openGallery();
                    } else if (which == 1) {
                        mixpanel.track(getActivity(), "MyProfile-Camera-Image", false);
                        takeCamera();
                    } else if (which == 2) {
                        dialog.cancel();
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----Method to capture image from Camera
    private void takeCamera() {
        // Names the output file img<index>.jpg in external storage root and starts the camera with
        // request code 1, which onActivityResult matches. From API 23 the output location is a
        // FileProvider content URI built from the file_provider string resource; below that, a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent_capturePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            index = new Random().nextInt(10000);
            intent_capturePhoto.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent_capturePhoto.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider), new File(Environment.getExternalStorageDirectory()
                    + File.separator + "img" + index + ".jpg"));

            intent_capturePhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent_capturePhoto, 1);
        } else {
            intent_capturePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            index = new Random().nextInt(10000);
            intent_capturePhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                    + File.separator + "img" + index + ".jpg")));
            startActivityForResult(intent_capturePhoto, 1);
        }

    }


    //----Method to open image gallery
    public void openGallery() {
        // Hands the gallery pick to Crop with this fragment as the result target.
        Crop.pickImage(getActivity(), this);
    }

    /**
     * Opens the URL, decodes the stream through an 8 KB buffer and returns the bitmap, or null on
     * any failure. It blocks the calling thread for the whole download and closes both streams in
     * finally.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }


    @Override
    public void alertPositiveBtn(int tags, int clickId, String remarks) {
        super.alertPositiveBtn(tags, clickId, remarks);
        if (tags == EDIT_SUCESS) {
            btn_update.reset();
        }
        else if (tags == DELETE_ACCOUNT_SUCCESS) {
            Utils.userLogout(getActivity());
        }else {
            deleteMyAccount(remarks);
        }

    }

    /*-------- DELETE MY ACCOUNT WEB SERVICE CALL ---------*/
    private void deleteMyAccount(String remarks) {

        try {

            jo_childData = new JSONObject();
            String loginType = session.getLoginType();
            if (loginType.equals("facebook") || loginType.equals("google"))
                jo_childData.put("email", remarks);
            else
                jo_childData.put("password", Utils.getMD5Password(remarks));

            jo_childData.put("login_type", loginType);

            jo_parentData = new JSONObject();
            jo_parentData.put("user", jo_childData);
            jo_parentData.put("device", obj_userData.deviceKeysource(getActivity()));

            webservicerequests = WEBSERVICEREQUESTS.EDITDETAILS;
            WebService.getInstance(getActivity()).doRequestwithPOST(getActivity(), TAG_DELETE_ACCOUNT,
                    "https://api.service.example/v2.0/app/appuser/permanent_delete_single_app_user_access",
                    jo_parentData, Utils.getHeaderUser(getActivity()),
                    this, true);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /*starting a square crop of the picked image*/
    private void beginCrop(Uri source) {
        // The crop output is always the same cached file named cropped, so each crop overwrites
        // the previous one.
        Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(getActivity(), this);
    }

    /**
     * Called with the crop result. RESULT_OK decodes the output, rotates it upright, scales it to
     * 160 pixels wide and keeps it as Base64 for the next update. A crop error shows a toast. Any
     * other result code changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        try {

            if (resultCode == Activity.RESULT_OK) {
                photo = null;
                Uri outUri = Crop.getOutput(result);

                photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), outUri);
                if (photo != null) {

                    isImageselcted = true;
                    isImageDeleted = false;
                    str_base64Image = "";
                    photo = rotateImageIfRequired(photo, outUri);
                    str_base64Image = Utils.encodeTobase64(getScaledBitamp(photo));

                    // Both caches are skipped because the output path never changes, and a cached
                    // entry for it would show the previous crop.
                    Glide.with(getActivity())
                            .load(outUri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .animate(R.anim.scale_in)
                            .transform(new CircleTransform(getActivity()))
                            .into(iv_profilePic);

                    Log.e("imageUri if", "imageUri if  " + outUri.toString());

                } else {
                    isImageselcted = true;
                    isImageDeleted = false;

                    photo = loadBitmap(result.getData().toString());
                    str_base64Image = Utils.encodeTobase64(getScaledBitamp(photo));

                    Glide.with(getActivity())
                            .load(result.getData())
                            .animate(R.anim.scale_in)
                            .transform(new CircleTransform(getActivity()))
                            .into(iv_profilePic);

                    Log.e("imageUri else", "imageUri else  " + getScaledBitamp(photo).toString());

                }
                // A picture now exists, so the icon switches to edit and the picture stops opening
                // the picker.
                ic_add_edit.setText(R.string.icon_circle_edit);
                iv_profilePic.setClickable(false);

            } else if (resultCode == Crop.RESULT_ERROR) {
                Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Bitmap rotateImageIfRequired(Bitmap bitmap, Uri outUri) {
        //Rotate the Image

        String outPath = outUri.getScheme();
        if (outPath.equals("content")) {
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            Cursor cur = getActivity().getContentResolver().query(outUri, orientationColumn, null, null, null);
            if (cur.moveToFirst()) {

                int orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                cur.close();
                return rotateImage(bitmap, orientation);
            }
            return bitmap;
        } else {

            ExifInterface ei = null;
            try {
                ei = new ExifInterface(outUri.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three rotation tags map to angles; for example, ORIENTATION_ROTATE_90 gives
            // 90. Normal, undefined and mirrored values return the bitmap unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(bitmap, 90);

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(bitmap, 180);

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(bitmap, 270);

                default:
                    return bitmap;
            }
        }

    }

    private Bitmap rotateImage(Bitmap bitmap, int angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Bitmap getScaledBitamp(Bitmap bitmap) {
        // Fixes the width at 160 and floors the height at the same ratio. For example, 400x300
        // gives ratio 0.4 and height 120, so 160x120, and a square 1000x1000 crop gives 160x160.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 160;
        double ratioSquare;

        ratioSquare = newWidth / (double) width;

        int newHeight = (int) Math.floor(height * ratioSquare);
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }


    //-----validation for entered details----
    private boolean validateFirstName() {
        // Stores the trimmed text in firstName. Empty text shows the localized alert and takes
        // focus. Otherwise setErrorEnabled(false) removes the error line.
        firstName = edt_FirstName.getText().toString().trim();

        if (TextUtils.isEmpty(firstName)) {
            edt_LayoutFirstName.setError(localizationData.first_name_alert);
            edt_FirstName.requestFocus();
            return false;
        } else {
            edt_LayoutFirstName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateLastName() {
        lastName = edt_LastName.getText().toString().trim();

        if (TextUtils.isEmpty(lastName)) {
            edt_LayoutLastName.setError(localizationData.last_name_alert);
            edt_LastName.requestFocus();
            return false;
        } else {

            edt_LayoutLastName.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validateEmail() {
        // An empty email gets one message and a value failing Utils.isValidEmail gets another.
        // Both take focus.
        email = edt_Email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            edt_LayoutEmail.setError(localizationData.email_alert);
            edt_Email.requestFocus();
            return false;

        } else if (!Utils.isValidEmail(email)) {
            edt_LayoutEmail.setError(localizationData.enter_valid_email);
            edt_Email.requestFocus();
            return false;
        } else {

            edt_LayoutEmail.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        try {

            // Request code 1 is the camera, whose file path is rebuilt from the saved index and
            // cropped. 9162 crops the data URI from the result, and 6709 goes to handleCrop. 341
            // triggers a re-fetch when online. Exceptions are only printed.
            switch (requestCode) {

                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                                + File.separator + "img" + index + ".jpg"));
                        beginCrop(imageUri);
                    }
                    break;

                case 9162:
                    if (resultCode == Activity.RESULT_OK) {
                        beginCrop(result.getData());
                    }
                    break;

                case 6709:
                    handleCrop(resultCode, result);
                    break;
                case 341: {

                    if (InternetUtils.isConnected(getActivity())) {
                        fetchUserDetails();
                    }

                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects every permission whose result at the same position was not granted.
        List<String> permissionNeeded = new ArrayList<>();

        switch (requestCode) {
            case 12345:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionNeeded.add(permissions[i]);
                    }
                }

                // Results come back empty when the request is interrupted, so the picker opens
                // only for non-empty results with nothing denied. Otherwise a snackbar shows, and
                // its OK action only dismisses it.
                if (grantResults.length > 0 && permissionNeeded.size() == 0)
                    imagePickerMethod();
                else {
                    Snackbar.make(rootView, localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE).setAction(localizationData.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }

                break;
            default:
                Log.e("onRequestPermissions", "default");

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ByjiBase) getActivity()).showDrawer();
    }


    /**
     * The host activity must implement this. It is called after every valid fetch and every valid
     * edit so the host can refresh whatever shows the profile.
     */
    public interface ProfileUpdateListener {
        public void onProfileUpdate();
    }
}
