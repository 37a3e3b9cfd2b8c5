/*
 * Stand-in for the Facebook SDK 4.x's ShareDialog (facebook-share; not on the build's class path).
 * A link is shared through the web (show() starts an ACTION_VIEW intent for
 * https://www.facebook.com/sharer/sharer.php with the link as "u" and the quote as "quote");
 * photos only through the Facebook app (com.facebook.katana): when the package manager knows it,
 * canShow is true for photos and show() hands the photos' bitmaps to that app with this stand-in's
 * own action and extra (SHARE_PHOTOS_ACTION, EXTRA_PHOTOS); without it canShow is false.
 */
package com.facebook.share.widget;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Shows the Facebook share dialog.
 */
public final class ShareDialog {

    /** The web share page. */
    public static final String SHARER_URL = "https://www.facebook.com/sharer/sharer.php";
    /** The Facebook app, and the stand-in's action and extra that hand it the photos. */
    public static final String FACEBOOK_APP = "com.facebook.katana";
    public static final String SHARE_PHOTOS_ACTION = "stub.facebook.action.SHARE_PHOTOS";
    public static final String EXTRA_PHOTOS = "stub.facebook.extra.PHOTOS";

    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Whether the dialog can show content of the given type: links; photos with the Facebook app.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (SharePhotoContent.class.isAssignableFrom(contentType)) {
            try {
                FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    /**
     * Shows the dialog for the content.
     */
    public void show(ShareContent content) {
        if (content instanceof SharePhotoContent && canShow(SharePhotoContent.class)) {
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                bitmaps.add(photo.getBitmap());
            }
            fragment.startActivity(new Intent(SHARE_PHOTOS_ACTION).setPackage(FACEBOOK_APP)
                    .putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps));
            return;
        }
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
