/*
 * Shows an invite-friends screen that lets the user invite people from their contacts or by
 * sharing a link on Facebook. onCreateView inflates the layout and posts a runnable 250 ms later;
 * that runnable binds the views, themes them from course and localization JSON held in the
 * session, and plays chained entry animations. The runnable and the setupPending flag are shared
 * by onCreateView, onPause and onResume, so the delayed setup is cancelled on pause and posted
 * again on resume until it has run once. Click listeners are attached only inside that setup, so
 * no invite flow can start before it. A tap on the email row goes through a session flag and a
 * runtime READ_CONTACTS check before a contacts screen opens; a tap on the Facebook row opens the
 * share dialog, or a retry snackbar when offline.
 */
package com.talranor.demo.invitefriends;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.buisness.NotificationDetails;
import com.talranor.demo.common.FragmentParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.utils.InternetUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.GmTextView;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class InviteFriends extends FragmentParent implements View.OnClickListener{

    /**
     * Created in onCreateView together with the share dialog.
     */
    CallbackManager callbackManager;
    ScrollView scroll_view;
    private TextView tv_share_code, tv_rewards, txtReferralCode;
    private GmTextView tv_appname;
    private static final String host = "api.linkedin.com";
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(email-address,formatted-name,phone-numbers,public-profile-url,picture-url,picture-urls::(original))";
    private static final String shareUrl = "https://" + host + "/v1/people/~/shares";
    private Button invite_sms, invite_email, invite_fb;
    private ImageView iv_contactPic;
    private LinearLayout lnrRoot;
    private View rootView;
    private LocalizationData localizationData;
    private CourseData courseData;
    /**
     * Picks the branch taken in inviteFromContacts; the email row click sets it to EMAIL before
     * the contacts flow starts.
     */
    private INVITETYPE invitetype = INVITETYPE.EMAIL;
    ShareDialog shareDialog;
    /**
     * Runs the delayed setup; onPause and onResume add and remove the same runnable on it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * True from onCreateView until the setup runnable starts, and tells onResume whether setup
     * still has to be posted.
     */
    private boolean setupPending;
    RelativeLayout rlInviteEmail, rlInviteSMS, rlInviteFb;
    /**
     * animation zooms the contact picture in; animation1 is loaded once and started on both text
     * views when that zoom ends.
     */
    Animation animation, animation1;


    /**
     * Forces portrait again on every resume. While setup is pending, any queued copy is removed
     * before posting, so only one copy is ever waiting. The first resume after onCreateView always
     * finds setupPending true, so the 250 ms delay actually counts from that resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (setupPending) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 250);
        }

    }

    /**
     * Turning on the options menu is what makes onPrepareOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides two menu items that the host activity adds while this screen is showing.
        if(menu != null){
            menu.findItem(R.id.action_menu).setVisible(false);
            menu.findItem(R.id.menu_gamification_point).setVisible(false);
        }

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_users, container, false);
        // The Facebook SDK is set up before the callback manager and the share dialog are built,
        // since both rely on it.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // Views are set up and animated in after a short delay
        runnable = new Runnable() {
            @Override

            public void run() {
                // Cleared first, so a pause and resume that happen after this point do not run
                // setup a second time.
                setupPending = false;
                // initialize must come before the next line because lnrRoot and every animated
                // view are looked up there.
                initialize();
                lnrRoot.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in);
                iv_contactPic.startAnimation(animation);
                animation1 = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_iin);
                // The zoom begins on a later frame, so this listener, attached after
                // startAnimation, still receives the start callback.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The text views and both invite rows stay hidden while the picture zooms,
                        // and reveal themselves only when it ends.
                        tv_share_code.setVisibility(View.INVISIBLE);
                        tv_rewards.setVisibility(View.INVISIBLE);
                        rlInviteEmail.setVisibility(View.INVISIBLE);
                        rlInviteFb.setVisibility(View.INVISIBLE);
                        txtReferralCode.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // One Animation object is shared by both text views, so they run in step.
                        tv_share_code.startAnimation(animation1);
                        tv_rewards.startAnimation(animation1);
                        txtReferralCode.startAnimation(AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.fade_in));
                        // The values 1 and 2 pick the email row and the Facebook row; see
                        // showLayoutAnim.
                        showLayoutAnim(1);
                        showLayoutAnim(2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        };

        // Set before posting so that an onResume arriving in the meantime knows to post the
        // runnable again.
        setupPending = true;
        handler.postDelayed(runnable, 250);


        return rootView;
    }



    /**
     * Maps 1 to the email row and 2 to the Facebook row, both with the translate animation; any
     * other value does nothing.
     */
    private void showLayoutAnim(int childview) {
        if (childview == 1) {
            setAnimation(rlInviteEmail, R.anim.translate, childview);
        } else if (childview == 2) {
            setAnimation(rlInviteFb, R.anim.translate, childview);
        }
    }

    /**
     * Starts the animation and then makes the view visible, which undoes the INVISIBLE set when
     * the picture zoom started.
     */
    private void setAnimation(View lnr_layout, int animation, int position) {
        Animation animate;
        animate = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), animation);
        lnr_layout.startAnimation(animate);
        lnr_layout.setVisibility(View.VISIBLE);
    }

   @Override
    public void onPause() {
        // Cancels the delayed setup so it cannot run after the fragment is paused. If the pause
        // comes within the first 250 ms, setup is posted again in onResume.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * Looks up the views, attaches the click listeners, and applies the theme and localized text.
     * This relies on the session already holding course and localization JSON. Color.parseColor
     * throws IllegalArgumentException on a color string it cannot parse, so every theme color used
     * here has to be a valid color.
     */
    private void initialize() {
        tv_appname = (GmTextView) rootView.findViewById(R.id.tv_appname);
        iv_contactPic = (ImageView) rootView.findViewById(R.id.iv_contactPic);
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        tv_share_code = (TextView) rootView.findViewById(R.id.tv_share_code);
        tv_rewards = (TextView) rootView.findViewById(R.id.tv_rewards);
        txtReferralCode = (TextView) rootView.findViewById(R.id.txtReferralCode);
        lnrRoot = (LinearLayout) rootView.findViewById(R.id.lnrRoot);
        rlInviteEmail = (RelativeLayout) rootView.findViewById(R.id.rlInviteEmail);
        rlInviteFb = (RelativeLayout) rootView.findViewById(R.id.rlInviteFb);
        rootView.findViewById(R.id.rlInviteFb).setOnClickListener(this);
        rootView.findViewById(R.id.rlInviteEmail).setOnClickListener(this);
        rootView.findViewById(R.id.rlInviteLinkedIn).setOnClickListener(this);

        // Both objects are parsed again each time setup runs and are read later by the click,
        // dialog and permission handlers.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getAppCompatActivity().getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ByjiBase)getActivity()).getBaseToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }

        });
        ((ByjiBase)getActivity()).fabHide();
        ((ByjiBase)getActivity()).hideDrawer();
        Utils.applyStatusBarColor(getActivity(), courseData.course.theme.screens.app_invites.header_background_color);
        ((ByjiBase)getActivity()).getBaseToolbar().setBackgroundColor(Color.parseColor(courseData.course.theme.screens.app_invites.header_background_color));
        ((ByjiBase)getActivity()).getBaseToolbar().setTitleTextColor(Color.parseColor(courseData.course.theme.screens.app_invites.header_text_color));

        // When the screen is opened from a notification, its id is passed to NotificationDetails
        // for tracking.
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("notification_id")){
            Log.e("InviteFriends", "onActivityCreated: Notificationid  = " + bundle.containsKey("notification_id"));
            NotificationDetails notificationDetails = new NotificationDetails();
            notificationDetails.notificationTracking(getActivity(), bundle.getString("notification_id"));
        }

        // The localized title is used only when it is non-null and not empty; otherwise the
        // bundled string resource is used.
        if(localizationData.invite_friends != null && !localizationData.invite_friends.isEmpty()){
            ((ByjiBase)getActivity()).getBaseToolbar().setTitle(localizationData.invite_friends);
        }else{
            ((ByjiBase)getActivity()).getBaseToolbar().setTitle(getString(R.string.invite_friends));
        }

        lnrRoot.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.app_invites.body_background_color));

        // A configured remote image is loaded with course_loading as its placeholder; otherwise
        // the bundled invite_friends drawable is shown.
        if(courseData.general_settings.app_invite_image != null && !courseData.general_settings.app_invite_image.isEmpty()) {
            Utils.applyImageBackground(courseData.general_settings.app_invite_image, getActivity(), iv_contactPic, R.drawable.course_loading, 0);
        }else{
            iv_contactPic.setImageResource(R.drawable.invite_friends);
        }

        ((TextView)(rootView.findViewById(R.id.txtReferralCode))).setText(session.getReferralCode());
        ((TextView)(rootView.findViewById(R.id.txtReferralCode))).setTextColor(Color.parseColor(courseData.course.theme.global_settings.link_color));


        // The body text color from the theme is applied only when it is set; otherwise the
        // layout's own text color stays and is made translucent below.
        if(courseData.course.theme.screens.app_invites.body_text_color != null && !courseData.course.theme.screens.app_invites.body_text_color.isEmpty()){
            tv_rewards.setTextColor(Color.parseColor(courseData.course.theme.screens.app_invites.body_text_color));
            tv_share_code.setTextColor(Color.parseColor(courseData.course.theme.screens.app_invites.body_text_color));
        }
        // Slightly translucent version of the body text color
        int color = tv_share_code.getCurrentTextColor();
        // For example, a body color of #336699 becomes alpha 180 with red 0x33, green 0x66 and
        // blue 0x99, which is about 71 percent opaque (180/255).
        color = Color.argb(180, Color.red(color), Color.green(color), Color.blue(color));
        tv_rewards.setTextColor(color);
        tv_share_code.setTextColor(color);

        // The localized share-code and rewards texts replace the layout text only when they are
        // non-empty; the button labels below follow the same rule.
        if(localizationData.share_invite_code != null && !localizationData.share_invite_code.isEmpty()){
            tv_share_code.setText(localizationData.share_invite_code);
        }

        if(localizationData.free_rewards != null && !localizationData.free_rewards.isEmpty()){
            tv_rewards.setText(localizationData.free_rewards);
        }

        invite_email = (Button) rootView.findViewById(R.id.invite_email);

        if(localizationData.invite_email != null && !localizationData.invite_email.isEmpty()){
            invite_email.setText(localizationData.invite_email);
        }

        invite_fb = (Button) rootView.findViewById(R.id.invite_fb);

        if(localizationData.invite_fb != null && !localizationData.invite_fb.isEmpty()){
            invite_fb.setText(localizationData.invite_fb);
        }

        tv_appname.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the email and Facebook rows have cases here, so clicks on any other view do
        // nothing.
        switch (view.getId()) {
            case R.id.rlInviteEmail:
                invitetype = INVITETYPE.EMAIL;
                // When the session's contact flag is set, the runtime permission is checked first.
                // When it is not set, inviteFromContacts is called straight away, and with the
                // flag off it opens ContactPermissionsSettings.
                if (session.getContactPermission()) {
                    permissionChecking();
                } else {
                    inviteFromContacts();
                }
                break;
            case R.id.rlInviteFb:
                    if (InternetUtils.isConnected(getActivity())) {
                        inviteFB();
                    } else {
                        // The retry action checks the connection again and does nothing if the
                        // device is still offline.
                        snackBarUtil.internetSnackBar(lnrRoot, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (InternetUtils.isConnected(getActivity())) {
                                    inviteFB();
                                }
                            }
                        });

                    }
                break;
        }
    }

    /**
     * Used when the contacts permission was refused earlier. Settings opens this app's system
     * details page, and the localized cancel button just closes the dialog.
     */
    private void showMissingPermissionDialog() {
        android.support.v7.app.AlertDialog.Builder mAlertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
        mAlertDialog.setMessage(R.string.string_help_text);

        // Setting Negative "Settings"
        mAlertDialog.setNegativeButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Open the app's settings page
                        startAppSettings();
                    }
                });
        mAlertDialog.setPositiveButton(localizationData.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
            }
        });
        mAlertDialog.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme with this app's package name makes the settings screen open on this
        // app.
        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
        getActivity().startActivity(intent);
    }

    /**
     * Shares the session's share URL, with the referral message as the quote. If the share dialog
     * cannot show link content, nothing happens and the user gets no message.
     */
    private void inviteFB() {
        Log.e("ReferralCode", session.getReferralCode());
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(getActivity().getResources().getString(R.string.app_name))
                    .setContentDescription(getActivity().getResources().getString(R.string.available_in_playstore))
                    .setContentUrl(Uri.parse(session.getShareUrl()))
                    .setQuote(session.getReferralMessage())
                    .build();
            shareDialog.show(content);
        }
    }

    /**
     * Returns the configured Facebook banner when it is non-empty, and falls back to the app icon
     * from the course details.
     */
    private String getFacebookBanner() {
        if(courseData.general_settings.facebook_invite_banner != null && !courseData.general_settings.facebook_invite_banner.isEmpty()){
            return courseData.general_settings.facebook_invite_banner;
        }
        return  courseData.appdetails.app_icon;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ByjiBase)getActivity()).showDrawer();
    }

    private enum INVITETYPE {SMS, EMAIL, FB, LINKEDIN}

    /**
     * Before API 23 the permission is granted at install time, so the contacts flow starts
     * directly. On API 23 and later a missing permission is requested only when no rationale is
     * due; when a rationale is due, the settings dialog is shown instead. Request code 123 must
     * match the case in onRequestPermissionsResult.
     */
    private void permissionChecking() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int contactRead = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
            if (contactRead != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 123);
                } else {
                    showMissingPermissionDialog();
                }
            } else {
                inviteFromContacts();
            }
        } else {
            inviteFromContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> listPermissionsNeeded = new ArrayList<>();
        Log.e("onRequestPermissions", "onRequestPermissions");

        switch (requestCode) {
            case 123:
                // A permission is collected here only if it was not granted. If the arrays are
                // empty, the request was interrupted and the contacts flow does not start.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(permissions[i]);
                    }
                }
                // For example, a single READ_CONTACTS result of PERMISSION_GRANTED leaves the list
                // empty and the contacts flow starts. One denial adds it to the list and shows the
                // snackbar instead.
                if (grantResults.length > 0 && listPermissionsNeeded.size() == 0) {
                    inviteFromContacts();
                } else {
                    // The snackbar stays until its OK action is tapped, and that action does
                    // nothing beyond dismissing it.
                    Snackbar.make(lnrRoot, localizationData.permission_needed_message, Snackbar.LENGTH_INDEFINITE).setAction(localizationData.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).show();
                }
                break;
            default:
                Log.e("onRequestPermissions", "default");
                break;
        }
    }

    /**
     * The SMS and EMAIL branches differ only in the "from" extra, "sms" or "email". Each opens
     * ContactPermissionsSettings when the session's contact flag is off and FetchingContacts when
     * it is on. Any other invite type starts nothing.
     */
    private void inviteFromContacts() {
        if (invitetype == INVITETYPE.SMS) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "sms");
            if (!session.getContactPermission()) {
                Intent viewIntent = new Intent(getActivity(), ContactPermissionsSettings.class);
                viewIntent.putExtras(bundle);
                startActivity(viewIntent);
            } else {
                Intent viewIntent = new Intent(getActivity(), FetchingContacts.class);
                viewIntent.putExtras(bundle);
                startActivity(viewIntent);
            }
        } else if (invitetype == INVITETYPE.EMAIL) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "email");
            if (!session.getContactPermission()) {
                Intent viewIntent = new Intent(getActivity(), ContactPermissionsSettings.class);
                viewIntent.putExtras(bundle);
                startActivity(viewIntent);
            } else {
                Intent viewIntent = new Intent(getActivity(), FetchingContacts.class);
                viewIntent.putExtras(bundle);
                startActivity(viewIntent);
            }
        }
    }

    /**
     * Passes the result straight to the parent fragment and does nothing else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
