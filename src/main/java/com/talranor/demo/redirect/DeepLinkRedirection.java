/*
 * Declares how notification payloads, given as a screen id, an extras bundle or a push object,
 * become launch Intents or routing bundles.
 */
package com.talranor.demo.redirect;

import android.content.Intent;
import android.os.Bundle;

import com.talranor.demo.models.PushNotificationData;

public interface DeepLinkRedirection {
    Intent redirect(String type, String notification_id);

    Intent redirect(Bundle bundle);

    Intent redirect(PushNotificationData data);

    Bundle getBundleByScreenId(String type, String notification_id);

}
