/*
 * Asks the user to allow contact access before inviting friends. init themes the screen and its
 * texts from the course and localization JSON in the session. "Turn on" records consent in the
 * session and, on Android M and later, requests READ_CONTACTS with request code 123, showing a
 * rationale snackbar first when the system advises it. Once the permission is held, or below M,
 * inviteFromSms opens FetchingContacts with the incoming "from" extra and closes this screen; "Not
 * now" just closes it.
 */
package com.talranor.demo.invitefriends;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactPermissionsSettings extends AppCompatParent implements View.OnClickListener {
    private RelativeLayout lnrRoot;
    private TextView tv_permissions, tv_contact_permission;
    private Button btnTurnOn, lblNotNow;
    private ImageView imgAvatar2, imgPushNotify;
    /**
     * The "from" extra received by this screen, forwarded unchanged to FetchingContacts; null when
     * absent.
     */
    private String strVar;
    private LocalizationData localizationData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification);
        // init must follow setContentView because it looks up views in that layout.
        init();
    }

    private void init() {
        lnrRoot = (RelativeLayout) findViewById(R.id.llv_root);
        tv_permissions = (TextView) findViewById(R.id.tv_permissions);
        tv_contact_permission = (TextView) findViewById(R.id.tv_content);
        lblNotNow = (Button) findViewById(R.id.lblNotNow);
        imgPushNotify = (ImageView) findViewById(R.id.iv_notify_background);
        imgAvatar2 = (ImageView) findViewById(R.id.imgAvatar2);
        imgAvatar2.setVisibility(View.VISIBLE);
        findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        // If either JSON is missing, init stops here: no theme, texts or click listeners are
        // applied and btnTurnOn stays unassigned, so neither button responds.
        if (courseData == null) return;
        if (localizationData == null) return;
        Utils.applyStatusBarColor(this, courseData.course.theme.screens.notification_list.body_background_color);
        lnrRoot.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.notification_list.body_background_color));
        btnTurnOn = (Button) findViewById(R.id.btnTurnOn);
        // Localized strings replace the layout's text only when present and non-empty; otherwise
        // the layout default stays.
        if (localizationData.allow_access_to_contacts != null && !localizationData.allow_access_to_contacts.isEmpty())
            btnTurnOn.setText(localizationData.allow_access_to_contacts);
        // The drawable resource must be set first so getBackground returns it; the cast then
        // requires it to be a GradientDrawable, whose fill takes the theme button color.
        btnTurnOn.setBackgroundResource(R.drawable.rounded_button);
        (((GradientDrawable) btnTurnOn.getBackground())).setColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        btnTurnOn.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_text_color));
        tv_permissions.setTextColor(Color.parseColor(courseData.course.theme.global_settings.button_background_color));
        if (localizationData.not_now_caps != null && !localizationData.not_now_caps.isEmpty())
            lblNotNow.setText(localizationData.not_now_caps);
        // This color replaces the one set a few lines above, so the app_invites title color is the
        // one shown.
        tv_permissions.setTextColor(Color.parseColor(courseData.course.theme.screens.app_invites.title_text_color));
        // Both images fall back to bundled drawables when the configured URL is null or empty.
        if (courseData.general_settings.app_push_notification_image != null && !courseData.general_settings.app_push_notification_image.isEmpty()) {
            Utils.applyImageBackground(courseData.general_settings.app_push_notification_image, this, imgPushNotify, R.drawable.course_loading, 0);
        } else {
            imgPushNotify.setImageResource(R.drawable.notify_bg);
        }
        if (courseData.general_settings.contact_permission_banner != null && !courseData.general_settings.contact_permission_banner.isEmpty()) {
            Utils.applyImageBackground(courseData.general_settings.contact_permission_banner, this, imgAvatar2, 0, 0);
        } else {
            imgAvatar2.setImageResource(R.drawable.contact_icon);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("from"))
            strVar = extras.getString("from");
        if (localizationData.contact_allow_permission != null && !localizationData.contact_allow_permission.isEmpty())
            tv_permissions.setText(localizationData.contact_allow_permission);
        if (localizationData.contact_allow_permission_hint != null && !localizationData.contact_allow_permission_hint.isEmpty())
            tv_contact_permission.setText(localizationData.contact_allow_permission_hint);
        btnTurnOn.setOnClickListener(this);
        lblNotNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTurnOn:
                // Consent is stored before the system answers, so it stays true even if the user
                // then denies the permission.
                session.setContactPermission(true);
                // Before Android M, permissions are granted at install time, so the contacts flow
                // starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // True when the user denied the request before without blocking further
                        // prompts; the indefinite snackbar then waits for its OK action, which
                        // makes the same request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ContactPermissionsSettings.this,
                                Manifest.permission.READ_CONTACTS)) {
                            Snackbar.make(lnrRoot, localizationData.permission_needed_message,
                                    Snackbar.LENGTH_INDEFINITE).setAction(localizationData.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                            123);
                                }
                            }).show();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 123);
                        }

                    } else {
                        inviteFromSms();
                    }
                } else {
                    inviteFromSms();
                }
                break;
            case R.id.lblNotNow:
                finish();
                break;
        }
    }

    /**
     * finish removes this screen from the back stack, so returning from FetchingContacts skips it.
     */
    private void inviteFromSms() {
        Bundle extras = new Bundle();
        extras.putString("from", strVar);
        Intent intent = new Intent(this, FetchingContacts.class);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects every permission in the result that was not granted.
        List<String> p = new ArrayList<String>();
        Log.e("onRequestPermissions", "onRequestPermissions");
        switch (requestCode) {
            case 123:
                Log.e("onRequestPermissions", "123");
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        p.add(permissions[i]);
                    }
                }
                // An interrupted request delivers empty arrays, which this length check treats as
                // a denial. Example: permissions {READ_CONTACTS} with grantResults
                // {PERMISSION_DENIED} leaves one entry in p and shows the snackbar.
                if (grantResults.length > 0 && p.size() == 0) {
                    inviteFromSms();
                } else {
                    // Its OK action has an empty handler, so it only dismisses the snackbar and no
                    // new request is made.
                    Snackbar.make(lnrRoot, localizationData.permission_needed_message,
                            Snackbar.LENGTH_INDEFINITE).setAction(localizationData.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
                break;
            default:
                Log.e("onRequestPermissions", "default");
                break;
        }
    }
}
