/*
 * Stand-in for the Facebook SDK 4.x's ShareLinkContent (facebook-share; not on the build's class
 * path): a link with title, description and quote.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share.
 */
public final class ShareLinkContent extends ShareContent {

    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder.contentUrl);
        this.quote = builder.quote;
    }

    /**
     * The quote to show with the link, or null.
     */
    public String getQuote() {
        return quote;
    }

    /**
     * Builder of ShareLinkContent.
     */
    public static final class Builder {

        private Uri contentUrl;
        private String quote;

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
