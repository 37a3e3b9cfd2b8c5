/*
 * Portrait-only screen that shows either the terms or the privacy text in a WebView, chosen by
 * boolean intent extras. onCreate parses localisation and course data from the session first,
 * because setToolBar and the up-arrow tint read theme colours from courseData. The page title
 * comes from localisation data when it is non-empty, and the body is the matching course setting
 * loaded as HTML. Both the toolbar's navigation button and the back key close the activity.
 */
package com.talranor.demo.termsprivacy;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.CenteredToolbar;
import com.talranor.demo.utils.Utils;

/**
 * Activity Class for show Terms and Condition and Privacy of the Course *
 */
public class TermsPrivacyActivity extends AppCompatParent {
    private Session session;
    private WebView tv_termsandprivacy;
    /**
     * Boxed Booleans start false, so with no intent both stay false and neither text is loaded.
     */
    private Boolean isTerms = false, isPrivacy = false;
    private CenteredToolbar toolbar;
    private CourseData courseData;
    private LocalizationData localizationData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsprivacy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        session = new Session(TermsPrivacyActivity.this);
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        // Must be parsed before setToolBar, which reads courseData for the toolbar colours.
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        setToolBar();
        Drawable upArrow = ContextCompat.getDrawable(TermsPrivacyActivity.this, R.drawable.arrow);
        if (upArrow != null) {
            byjiLog.Info("Drawable", "NOT null");
            // mutate gives this drawable its own state, so the tint does not change other uses of
            // the same arrow resource.
            upArrow.mutate();
            // A logged-in user gets the header icon colour; otherwise the light icon colour is
            // used.
            if (session.getIsUserLogin()) {
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.light_icon_color), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            byjiLog.Info("Drawable", "null");
        }
        // If the drawable was null, the ActionBar falls back to its theme's default up indicator.
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        if (getIntent() != null) {
            isTerms = getIntent().getBooleanExtra("isTermsAndCondition", false);
            isPrivacy = getIntent().getBooleanExtra("isPrivacyPolicy", false);
            isPrivacy = getIntent().getBooleanExtra("isPrivacyPolicy", false);
        }

        CoordinatorLayout base_layout = (CoordinatorLayout) findViewById(R.id.base_layout);
        tv_termsandprivacy = (WebView) findViewById(R.id.tv_termsandprivacy);

        base_layout.setBackgroundColor(getResources().getColor(R.color.white));

        // Terms is checked first, so if both extras are true only the terms text is shown.
        if (isTerms) {
            // A null or empty localised string leaves the toolbar title unchanged.
            if(localizationData.terms_condition!=null && !localizationData.terms_condition.isEmpty()) {
                toolbar.setTitle(localizationData.terms_condition);
            }
            if (courseData.general_settings.terms_url != null) {
                tv_termsandprivacy.getSettings().setDefaultTextEncodingName("utf-8");
                // The field's content is passed to loadData as HTML markup, not fetched as an
                // address. A null value loads nothing and leaves the WebView empty.
                tv_termsandprivacy.loadData(courseData.general_settings.terms_url, "text/html; charset=utf-8", "UTF-8");
            }
        } else if (isPrivacy) {
            if(localizationData.privacy_policy!=null && !localizationData.privacy_policy.isEmpty()) {
                toolbar.setTitle(localizationData.privacy_policy);
            }

            if (courseData.general_settings.privacy_url != null) {
                tv_termsandprivacy.getSettings().setDefaultTextEncodingName("utf-8");
                tv_termsandprivacy.loadData(courseData.general_settings.privacy_url, "text/html; charset=utf-8", "UTF-8");
            }
        }
        Utils.applyStatusBarColor(TermsPrivacyActivity.this);
    }

    /**
     * setSupportActionBar must run before any getSupportActionBar call here, or that call returns
     * null. courseData must already be set, since the toolbar colours come from it.
     */
    private void setToolBar() {
        toolbar = (CenteredToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.global_settings.header_text_color));
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.global_settings.header_background_color));
        // The ActionBar's own title display is turned off. Titles set later go through the toolbar
        // directly.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up button ends the activity instead of navigating to a parent screen.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
