/*
 * Stand-in for the Facebook SDK 4.x's SharePhotoContent (facebook-share; not on the build's class
 * path).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos to share.
 */
public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        super(null);
        this.photos = new ArrayList<SharePhoto>(builder.photos);
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    /**
     * Builder of SharePhotoContent.
     */
    public static final class Builder {

        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhotos(List<SharePhoto> photos) {
            if (photos != null) {
                this.photos.addAll(photos);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
