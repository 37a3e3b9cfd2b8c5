/*
 * Stand-in for the Facebook SDK 4.x's ShareContent (facebook-share; not on the build's class path):
 * the base of the shared contents, with the content URL.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Content to share.
 */
public abstract class ShareContent {

    private final Uri contentUrl;

    ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * The URL of the content, or null.
     */
    public Uri getContentUrl() {
        return contentUrl;
    }
}
