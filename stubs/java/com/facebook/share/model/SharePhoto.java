/*
 * Stand-in for the Facebook SDK 4.x's SharePhoto (facebook-share; not on the build's class path).
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * A photo to share.
 */
public final class SharePhoto {

    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Builder of SharePhoto.
     */
    public static final class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
