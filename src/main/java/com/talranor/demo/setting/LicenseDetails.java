/*
 * Shows a themed screen that loads the course's open-source library page into a WebView. init
 * reads course and localization data from the session to color the toolbar and set its title. It
 * then configures the WebView and starts an AsyncTask whose onPostExecute loads
 * android_open_source_library_url. A progress bar is visible while a page loads and hidden when it
 * finishes.
 */
package com.talranor.demo.setting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.models.CourseData;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.CenteredToolbar;

public class LicenseDetails extends AppCompatParent {

    private WebView wv_terms;
    private ProgressBar progressBar;
    private LocalizationData localizationData;
    private Session session;
    private CourseData courseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.licence);
        wv_terms = (WebView) findViewById(R.id.webView_licence);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        init();
    }

    private void init() {
        session = new Session(this);

        // Parsed from session JSON; the theme colors and the library URL both come from
        // courseData.
        localizationData = getGson().fromJson(session.getLocalizationData(), LocalizationData.class);
        courseData = getGson().fromJson(session.getCourseData(), CourseData.class);

        CenteredToolbar toolbar = (CenteredToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Tints the spinner gray; SRC_IN keeps its shape and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        toolbar.setBackgroundColor(Color.parseColor(courseData.course.theme.screens.settings.header_background_color));
        toolbar.setTitleTextColor(Color.parseColor(courseData.course.theme.screens.settings.header_text_color));

        // The title is set only when a non-empty localized string exists; otherwise the toolbar
        // keeps its default title.
        if (localizationData.opensource_libraries != null && !localizationData.opensource_libraries.isEmpty())
            getSupportActionBar().setTitle(localizationData.opensource_libraries);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.arrow);
            if (upArrow != null) {
                byjiLog.Info("Drawable", "NOT null");
                // mutate keeps the tint on this copy of the arrow drawable rather than on every
                // user of the resource.
                upArrow.mutate();
                upArrow.setColorFilter(Color.parseColor(courseData.course.theme.global_settings.header_icon_color), PorterDuff.Mode.SRC_ATOP);
            } else
                byjiLog.Info("Drawable", "null");
            getSupportActionBar().setHomeAsUpIndicator(upArrow);


            // The WebView setup and the page load sit inside the action bar check, so without an
            // action bar no page is loaded.
            wv_terms.getSettings().setJavaScriptEnabled(true);
            wv_terms.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    progressBar.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The spinner stays visible from page start until onPageFinished hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });

            new aboutUs().execute();
        }
    }

    /**
     * The background step does nothing; the load runs in onPostExecute on the main thread, where
     * WebView calls must be made.
     */
    class aboutUs extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Loads the URL stored in the course data.
            wv_terms.loadUrl(courseData.android_open_source_library_url);
        }
    }
}
