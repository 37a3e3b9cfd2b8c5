/*
 * Stand-in for bolts-applinks 1.4.0's AppLinks (the Facebook SDK's dependency; not on the build's
 * class path): reads the target URL of an inbound App Link intent as the real one does, from the
 * "target_url" of the intent's "al_applink_data" bundle extra.
 */
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Utilities of App Links.
 */
public final class AppLinks {

    static final String KEY_NAME_APPLINK_DATA = "al_applink_data";
    static final String KEY_NAME_TARGET = "target_url";

    private AppLinks() {
    }

    /**
     * Returns the target URL of an inbound App Link intent, or null when it is not one.
     */
    public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
        Bundle appLinkData = intent == null ? null : intent.getBundleExtra(KEY_NAME_APPLINK_DATA);
        if (appLinkData != null) {
            String target = appLinkData.getString(KEY_NAME_TARGET);
            if (target != null) {
                return Uri.parse(target);
            }
        }
        return null;
    }
}
