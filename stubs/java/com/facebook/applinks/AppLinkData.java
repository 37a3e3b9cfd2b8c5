/*
 * Stand-in for the Facebook SDK 4.x's AppLinkData (facebook-applinks; not on the build's class
 * path): the deferred app link is posted on the main looper. There is one only when the system
 * property stub.facebook.promotionCode is set (its promotion code); else the handler gets null.
 */
package com.facebook.applinks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The data of an app link.
 */
public class AppLinkData {

    /** The system property that gives the promotion code of a deferred app link. */
    public static final String PROMOTION_CODE_PROPERTY = "stub.facebook.promotionCode";

    /**
     * Receives the deferred app link data.
     */
    public interface CompletionHandler {

        /**
         * Called with the deferred app link, or null when there is none.
         */
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final String promotionCode;

    private AppLinkData(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    /**
     * Fetches the deferred app link; the handler is called on the main looper.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final String code = System.getProperty(PROMOTION_CODE_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(code == null ? null : new AppLinkData(code));
            }
        });
    }

    /**
     * Returns the promotion code of the link, or null.
     */
    public String getPromotionCode() {
        return promotionCode;
    }
}
