/*
 * Checks under Robolectric that the process runs ByjiApp as its application, and that Session
 * keeps a token so that a second, new Session reads it back while no raw entry in BYJI_PREFERENCES
 * contains it as plain text. Writing with one Session and reading with another means the read
 * cannot come from the first instance's fields.
 */
package com.talranor.demo;

import android.content.Context;
import android.content.SharedPreferences;

import com.talranor.demo.app.ByjiApp;
import com.talranor.demo.session.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The application as the manifest declares it, and the session's encrypted storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSetupTest {

    @Test
    public void applicationIsTheManifestsByjiApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ByjiApp);
    }

    @Test
    public void sessionValueIsReadBackButNotStoredAsPlainText() {
        Context context = RuntimeEnvironment.getApplication();
        String token = "user-token-7f3a";
        new Session(context).setUserAccessToken(token);

        assertEquals(token, new Session(context).getUserAccessToken());
        SharedPreferences raw = context.getSharedPreferences("BYJI_PREFERENCES", Context.MODE_PRIVATE);
        // Every stored entry is checked, not only the token's own key, so the plain token may sit
        // under no name at all; String.valueOf also covers values that are not strings.
        for (Map.Entry<String, ?> entry : raw.getAll().entrySet()) {
            assertFalse(entry.getKey() + " holds the plain value", String.valueOf(entry.getValue()).contains(token));
        }
        // The key keeps its readable name; only what it holds is hidden.
        assertTrue(raw.contains("User_Access_Token"));
    }
}
