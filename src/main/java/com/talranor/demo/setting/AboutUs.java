/*
 * Shows a themed settings screen that works in one of two modes. In about mode it shows only a
 * licenses row; in GDPR mode it shows privacy and account rows. onCreate makes the window full
 * screen and portrait, binds the views and then calls init. init parses the localization and
 * course JSON held by Session, colors the toolbar and rows from the course theme, sets the labels,
 * and picks the mode from the launching intent. onClick then opens the activity for whichever row
 * was tapped.
 */
package com.talranor.demo.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.termsprivacy.TermsPrivacyActivity;
import com.talranor.demo.utils.CenteredToolbar;
import com.talranor.demo.widgets.GmTextView;

public class AboutUs extends AppCompatParent implements View.OnClickListener {
    /**
     * These three rows are the click targets, and onClick routes their taps by view id.
     */
    private RelativeLayout rlv_licenses, rlv_privacy, rlv_account_managment;
    private LinearLayout rlv_about_us, llv_rootLayout;
    /**
     * Set once in init from the intent extras and read only there to choose which rows show.
     */
    private boolean is_gdpr;
    private TextView tv_licence, tv_account_managment, tv_privacy;
    private GmTextView iv_licence, iv_account_managment, iv_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView; Android throws if it is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_about_us);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // findViewById searches the layout set just above, so these lookups must follow
        // setContentView; init uses every one without a null check.
        rlv_licenses = (RelativeLayout) findViewById(R.id.rlv_licenses);
        rlv_privacy = (RelativeLayout) findViewById(R.id.rlv_privacy);
        rlv_account_managment = (RelativeLayout) findViewById(R.id.rlv_account_managment);
        rlv_about_us = (LinearLayout) findViewById(R.id.rlv_about_us);
        llv_rootLayout = (LinearLayout) findViewById(R.id.llv_rootLayout);
        tv_licence = (TextView) findViewById(R.id.tv_licence);
        tv_account_managment = (TextView) findViewById(R.id.tv_account_managment);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        iv_licence = (GmTextView) findViewById(R.id.iv_licence);
        iv_account_managment = (GmTextView) findViewById(R.id.iv_account_managment);
        iv_privacy = (GmTextView) findViewById(R.id.iv_privacy);
        init();
    }

    private void init() {
        Session session = new Session(this);
        // Both session values are parsed as JSON with the Gson from AppCompatParent. The theme
        // colors below are read from courseData.course.theme without null checks, so these must be
        // present. Color.parseColor throws IllegalArgumentException on a color string it cannot
        // read.
        final LocalizationData localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        final CourseData courseData = getGson().fromJson(session.getCourseData(), CourseData.class);
        CenteredToolbar toolbar = (CenteredToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.header_background_color));
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.settings.header_text_color));
        // Tapping the navigation icon runs the same path as the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = ContextCompat.getDrawable(AboutUs.this, R.drawable.arrow);
            if (drawable != null) {
                byjiLog.Info("Drawable", "NOT null");
                // mutate gives this drawable its own state, so the color filter does not tint
                // other places that use the arrow resource.
                drawable.mutate();
                drawable.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                byjiLog.Info("Drawable", "null");
            }
            // The indicator is set even when the drawable is null.
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
        is_gdpr = false;
        Bundle bundle = getIntent().getExtras();
        // Without the extra the screen stays in about mode. A clickedPosition of 0 also gives
        // about mode, and any other int gives GDPR mode; for example, 2 sets is_gdpr to true.
        if (bundle != null && bundle.containsKey("clickedPosition")) {
            is_gdpr = bundle.getInt("clickedPosition") == 0 ? false : true;
        }
        rlv_about_us.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        llv_rootLayout.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.alternate_body_background_color));
        rlv_licenses.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        rlv_privacy.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        rlv_account_managment.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.body_background_color));
        iv_licence.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        iv_privacy.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        iv_account_managment.setTextColor(Color.parseColor(courseData.course.theme.global_settings.icon_color));
        tv_licence.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_account_managment.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_privacy.setTextColor(Color.parseColor(courseData.course.theme.screens.settings.body_text_color));
        tv_licence.setText(localizationData.opensource_libraries);
        tv_privacy.setText(localizationData.privacy_policy);
        tv_account_managment.setText(localizationData.account_management);
        // GDPR mode hides licenses and always retitles with localizationData.gdpr. About mode
        // shows only licenses and changes the title only when about_us is non-null and non-empty.
        if (is_gdpr) {
            rlv_licenses.setVisibility(View.GONE);
            getSupportActionBar().setTitle(localizationData.gdpr);
        } else {
            rlv_licenses.setVisibility(View.VISIBLE);
            rlv_privacy.setVisibility(View.GONE);
            rlv_account_managment.setVisibility(View.GONE);
            if (localizationData.about_us!=null && !localizationData.about_us.isEmpty()) {
                getSupportActionBar().setTitle(localizationData.about_us);
            }
        }
        // Listeners are attached to all three rows; a row set to GONE is not laid out and cannot
        // be tapped.
        rlv_licenses.setOnClickListener(this);
        rlv_privacy.setOnClickListener(this);
        rlv_account_managment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls through with no action.
        switch (v.getId()) {
            case R.id.rlv_licenses:
                Intent i = new Intent(AboutUs.this, LicenseDetails.class);
                startActivity(i);
                break;
            case R.id.rlv_privacy:
                Intent intent = new Intent(AboutUs.this, TermsPrivacyActivity.class);
                // This is the only launch here that adds an extra: the boolean isPrivacyPolicy,
                // set to true.
                intent.putExtra("isPrivacyPolicy", true);
                startActivity(intent);
                break;
            case R.id.rlv_account_managment:
                Intent managementIntent = new Intent(AboutUs.this, AccountManagement.class);
                startActivity(managementIntent);
                break;
        }
    }
}
