/*
 * Makes a text link open its URL in the BrowserEvrimex activity when a connection is available.
 * The URL is passed as both the page to load and the header, along with an icon colour. Without a
 * connection it shows a snackbar whose action repeats the check and the launch.
 */
package com.talranor.demo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.evrimex.inappbrowser.BrowserEvrimex;

/**
 * Silences the lint check for a Parcelable CREATOR on this URLSpan subclass.
 */
@SuppressLint("ParcelCreator")
public class ByjiLinkSpan extends URLSpan {

    private Activity mCtx;
    private String icon_color;

    /**
     * ctx must be an Activity because onClick uses its window and starts the browser activity from
     * it.
     */
    public ByjiLinkSpan(String url, Activity ctx, String icon_color) {
        super(url);
        mCtx = ctx;
        this.icon_color = icon_color;
    }

    /**
     * When online, opens the span's URL in BrowserEvrimex, with the URL also used as the header.
     * When offline, shows a snackbar instead.
     */
    @Override
    public void onClick(View widget) {
        // A new SnackBarUtil is created on every click and stored in the field.
        snackBarUtil = new SnackBarUtil(mCtx);
        String url = getURL();
        if (InternetUtils.isConnected(mCtx)) {
            Intent i = new Intent(mCtx, BrowserEvrimex.class);
            i.putExtra("url_to_load", url);
            i.putExtra("header", url);
            i.putExtra("icon", icon_color);
            mCtx.startActivity(i);
        } else {
            // The snackbar is attached to the activity's content view. Its action checks
            // connectivity again and launches only if a connection is now available, so tapping
            // while still offline does nothing.
            snackBarUtil.internetSnackBar(mCtx.getWindow().getDecorView().findViewById(android.R.id.content), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InternetUtils.isConnected(mCtx)) {
                        Intent i = new Intent(mCtx, BrowserEvrimex.class);
                        i.putExtra("url_to_load", url);
                        i.putExtra("header", url);
                        i.putExtra("icon", icon_color);
                        mCtx.startActivity(i);
                    }
                }
            });
        }
    }

    protected SnackBarUtil snackBarUtil;
}
