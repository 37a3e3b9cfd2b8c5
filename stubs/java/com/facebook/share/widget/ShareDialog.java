/*
 * Stand-in for the Facebook SDK 4.x's ShareDialog (facebook-share; not on the build's class path).
 * There is no Facebook app here, so, as the real dialog without it: a link can be shared (through
 * the web: show() starts an ACTION_VIEW intent for https://www.facebook.com/sharer/sharer.php with
 * the link as "u" and the quote as "quote"), photos can't (canShow is false, show does nothing).
 */
package com.facebook.share.widget;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Shows the Facebook share dialog.
 */
public final class ShareDialog {

    /** The web share page. */
    public static final String SHARER_URL = "https://www.facebook.com/sharer/sharer.php";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Whether the dialog can show content of the given type: links only.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    /**
     * Shows the dialog for the content.
     */
    public void show(ShareContent content) {
        if (!(content instanceof ShareLinkContent)) {
            return;
        }
        ShareLinkContent link = (ShareLinkContent) content;
        Uri.Builder sharer = Uri.parse(SHARER_URL).buildUpon();
        if (link.getContentUrl() != null) {
            sharer.appendQueryParameter("u", link.getContentUrl().toString());
        }
        if (link.getQuote() != null) {
            sharer.appendQueryParameter("quote", link.getQuote());
        }
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, sharer.build()));
    }
}
