/*
 * Shows a web page inside the app, using extras from the launching intent for the toolbar title,
 * an accent color and the address to open. onCreate builds the toolbar and configures the WebView
 * and its client. It then starts a UrlExpand task, which looks up one redirect on a background
 * thread and loads the result in onPostExecute on the main thread. The progress field is shared
 * with the WebView client, which shows it while a page loads and hides it when loading ends.
 * onPause and onResume pass the activity lifecycle on to the WebView, and Back steps through its
 * history before closing.
 */
package com.evrimex.inappbrowser;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class BrowserEvrimex extends AppCompatActivity {
    /**
     * Intent extra keys read in loadTermsAndConditionsUrl: the title goes under HEADER, a color
     * string under ICON and the address under URL_TO_LOAD.
     */
    public static final String HEADER = "header";
    public static final String ICON = "icon";
    public static final String URL_TO_LOAD = "url_to_load";
    Bundle bundle;
    ProgressBar progress;
    private WebView wvBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_evrimex);
        loadTermsAndConditionsUrl();
    }

    /**
     * Must run after setContentView, since every view it looks up comes from that layout. When the
     * intent has no extras, the title and colors are left unset and no page is loaded, although
     * the WebView is still configured.
     */
    private void loadTermsAndConditionsUrl() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleTextAppearance(this, R.style.text_appear);

        Drawable UpArrow = toolbar.getNavigationIcon();

        if (UpArrow != null) {
            // mutate gives this drawable its own state, so the black filter does not tint other
            // users of the same resource.
            UpArrow.mutate();
            UpArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }


        wvBrowser = (WebView) findViewById(R.id.wvBrowser);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress = (ProgressBar) findViewById(R.id.progress);


        bundle = getIntent().getExtras();

        if (bundle != null) {
            if(bundle.containsKey(HEADER)){
                getSupportActionBar().setTitle(bundle.getString(HEADER));
            }
            else{
                getSupportActionBar().setTitle("Browser");
            }

            if (bundle.containsKey(URL_TO_LOAD)) {

                String url_to_load =  bundle.getString(URL_TO_LOAD);

                // A null address or one that fails URLUtil.isValidUrl is dropped and the page
                // stays blank; a valid one is resolved off the main thread before loading.
                if(url_to_load!= null && URLUtil.isValidUrl(url_to_load)){
                    new UrlExpand(url_to_load).execute();

                }
            }


            if (bundle.containsKey(ICON)) {
                // ICON must be a string Color.parseColor accepts, such as "#FF0000"; any other
                // value makes it throw and onCreate fails.
                progress.getIndeterminateDrawable().setColorFilter(Color.parseColor(bundle.getString(ICON)), PorterDuff.Mode.SRC_IN);
            }
            else{
                progress.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            }

            // Replaces the arrow set above with a fresh mutated copy tinted like the spinner, so
            // the toolbar arrow matches the ICON color, or black without it.
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();
            if (bundle.containsKey(ICON)) {
                upArrow.setColorFilter(Color.parseColor(bundle.getString(ICON)), PorterDuff.Mode.SRC_ATOP);
            }
            else{
                upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // Starts zoomed out to 30 percent and fits wide pages to the screen width, while built-in
        // pinch zoom lets the user enlarge them.
        wvBrowser.setInitialScale(30);
        wvBrowser.getSettings().setLoadWithOverviewMode(true);
        wvBrowser.getSettings().setUseWideViewPort(true);
        wvBrowser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wvBrowser.setScrollbarFadingEnabled(false);
        wvBrowser.getSettings().setBuiltInZoomControls(true);
        wvBrowser.getSettings().setJavaScriptEnabled(true);
        wvBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // Shows the spinner as soon as a link is followed; onPageFinished hides it again.
                progress.setVisibility(View.VISIBLE);
                webView.loadUrl(str);
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, str, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String str) {
                progress.setVisibility(View.GONE);
                super.onPageFinished(webView, str);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Walks back through the WebView history first and closes the screen only when there is
        // nothing left to go back to.
        if (this.wvBrowser == null || !this.wvBrowser.canGoBack()) {
            finish();
        } else {
            this.wvBrowser.goBack();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        toggleWebViewState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toggleWebViewState(false);
    }

    // Invokes WebView.onPause/onResume reflectively; failures are ignored.
    private void toggleWebViewState(boolean onPause) {
        try {
            Class.forName("android.webkit.WebView").getMethod(onPause ? "onPause" : "onResume", new Class[0]).invoke(this.wvBrowser, new Object[0]);
        } catch (Exception e) {
        }
    }

    // Resolves one redirect hop of the given URL before loading it.
    class UrlExpand extends AsyncTask<Void, Void, Void> {
        /**
         * Starts equal to the input so the input can still be loaded if the lookup fails.
         * doInBackground overwrites it with the Location header, which is null when the response
         * is not a redirect.
         */
        String expandedURL;
        String shortenedUrl = "";

        public UrlExpand(String passedURL) {
            this.shortenedUrl = passedURL;
            this.expandedURL = passedURL;
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(this.shortenedUrl).openConnection(Proxy.NO_PROXY);
                // With redirect following off, the first response is kept and its Location header
                // names the next hop; getHeaderField is what sends the request.
                httpURLConnection.setInstanceFollowRedirects(false);
                this.expandedURL = httpURLConnection.getHeaderField("Location");
                httpURLConnection.disconnect();
            } catch (IOException | ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            // Null means no redirect was returned, so the original address is loaded.
            if (this.expandedURL == null) {
                this.expandedURL = this.shortenedUrl;
            }
            if(expandedURL.endsWith(".pdf")){
                this.expandedURL = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(this.expandedURL, ":/") ;

            }

            Log.e("TAG", "onPostExecute: "+this.expandedURL);

            // Runs on the main thread, as WebView calls require.
            wvBrowser.loadUrl(this.expandedURL);
        }
    }
}
