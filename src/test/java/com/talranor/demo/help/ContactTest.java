/*
 * Opens the contact screens the way a tapped push does, through the splash with a screen id, then
 * fills them in, taps Submit and reads the mail the backend stored. open drives the splash, picks
 * out the base activity it starts and builds that by hand, so base holds the screen that view and
 * text search. submit counts the backend's mails before the tap and returns the one added, once
 * the success text is visible. The bug report test also writes the app's log file, decrypts what
 * was sent using the app details' key, and checks that only the log's tail went out.
 */
package com.talranor.demo.help;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nl.dionsegijn.konfetti.KonfettiView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact us with its bug report (ContactUsFragment, push screen 23) and the feature request
 * (FeatureRequestFragment, push screen 24), in ByjiBase as a push opens them: the mails and the
 * encrypted log reach the backend, and the success text shows with confetti.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private BackendServer backend;
    private BackendState state;
    /**
     * The activity holding the contact screen. open sets it and view searches it.
     */
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void contactUsMailGoesToTheSupportAddress() throws Exception {
        open("23");
        // The name field arrives already filled from the signed-in profile.
        assertEquals("Lena Learner", text(R.id.et_name));
        ((EditText) view(R.id.et_description)).setText("Please add subtitles.");
        JsonObject mail = submit();
        assertEquals("contact_us", mail.get("type").getAsString());
        assertEquals("support@example.com", mail.get("to").getAsString());
        assertEquals("Customer support", mail.get("subject").getAsString());
        assertEquals("Please add subtitles.", mail.get("text").getAsString());
        assertEquals("Lena Learner", mail.get("from_name").getAsString());
        assertSuccessWithConfetti("Thank you! We have received your message.");
    }

    @Test
    public void bugReportSendsTheLastLogLinesEncryptedWithTheAppKey() throws Exception {
        open("23");
        // Appends 1000 numbered lines to the app's log file in the app's root folder, after any
        // lines already there.
        FileWriter writer = new FileWriter(new File(FileUtils.getRootFolderPath(base), base.getString(R.string.log_file)), true);
        for (int i = 0; i < 1000; i++) {
            writer.write("line " + i + "\n");
        }
        writer.close();
        ((Spinner) view(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.rlv_debug_log).getVisibility());
        ((Switch) view(R.id.toggle_switch_debug_log)).setChecked(true);
        ((EditText) view(R.id.et_description)).setText("The video stops.");
        JsonObject report = submit();
        assertEquals("debug_log", report.get("type").getAsString());
        assertEquals("The video stops.", report.get("text").getAsString());
        // The log arrives in base64, encrypted with a key taken from the app details'
        // debug_log_hash.
        String tail = decrypt(report.get("debug_data").getAsString(), appKey());
        // A limit of -1 keeps the empty string after the final newline, so 801 pieces means 800
        // lines.
        String[] lines = tail.split("\n", -1);
        assertEquals(801, lines.length);
        assertTrue(lines[0], lines[0].matches("line ([2-9]\\d\\d)"));
        // The last written line is followed by the app's own log of the Submit tap, so the tail
        // runs past the test's lines.
        assertTrue(tail.contains("\nline 999\n") && tail.contains("Clicked on 'Submit' Button"));
        assertEquals("Thank you! We have received your bug report.", text(R.id.tv_success));
    }

    @Test
    public void featureRequestMailGoesToTheFeatureAddress() throws Exception {
        open("24");
        ((EditText) view(R.id.et_des)).setText("A dark theme, please.");
        JsonObject mail = submit();
        assertEquals("feature_request", mail.get("type").getAsString());
        assertEquals("features@example.com", mail.get("to").getAsString());
        assertEquals("Feature Request", mail.get("subject").getAsString());
        assertEquals("A dark theme, please.", mail.get("text").getAsString());
        assertSuccessWithConfetti("Thank you! We have received your message.");
    }

    @Test
    public void featureRequestWithoutStoredCourseDataIsRefusedByTheServerAndTheScreenStays() throws Exception {
        open("24", true);
        ((EditText) view(R.id.et_names)).setText("Lena Learner");
        ((EditText) view(R.id.et_emailId)).setText(AppTestSupport.LEARNER);
        ((EditText) view(R.id.et_des)).setText("A dark theme, please.");
        view(R.id.btn_submit).performClick();
        // The alert shows the server's refusal.
        assertEquals("Please describe your request.", shadowOf(AppTestSupport.waitForAlert()).getMessage().toString());
        // Submit stays enabled and no mail reaches the backend.
        assertTrue(view(R.id.btn_submit).isEnabled());
        synchronized (state) {
            assertTrue(state.mails.isEmpty());
        }
    }

    private void open(String screenId) throws Exception {
        open(screenId, false);
    }

    /**
     * Opens the screen as a tap on a push with that screen id does, through the splash; with
     * withoutCourseData the session loses its course data before the screen reads it.
     */
    private void open(String screenId, boolean withoutCourseData) throws Exception {
        // The splash gets the push's extras, and screen_id chooses the screen that opens.
        Robolectric.buildActivity(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("screen_id", screenId).putExtra("notify_tracking_id", "5")).setup();
        // Sends the connectivity broadcast, so the splash can go on.
        AppTestSupport.connectivityBroadcast();
        // A one-slot array lets the anonymous Callable pass the found intent out.
        final Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Each call takes the next recorded start. Intents for other activities are
                // dropped, and the loop stops at the first one for the base activity.
                return next[0] != null && next[0].getComponent().getClassName().equals(ByjiBase.class.getName());
            }
        });
        // Built stage by stage, so the course data can be cleared between resume and visible.
        ActivityController<ByjiBase> opening = Robolectric.buildActivity(ByjiBase.class, next[0]).create().start().postCreate(null).resume();
        if (withoutCourseData) {
            // After the menu has read it, before the screen's delayed init does.
            new Session(RuntimeEnvironment.getApplication()).setCourseData(null);
        }
        base = opening.visible().get();
        // 200 ms of looper time runs the screen's delayed init.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps Submit and returns the mail the backend then holds. */
    private JsonObject submit() throws Exception {
        final int before;
        synchronized (state) {
            // Counted under the lock before the tap, so the new mail is found by its index
            // whatever the backend held before.
            before = state.mails.size();
        }
        view(R.id.btn_submit).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Waits for the visible success text, rather than a fixed time, before reading the
                // backend.
                return view(R.id.tv_success).getVisibility() == View.VISIBLE;
            }
        });
        synchronized (state) {
            // Exactly one mail for each submit.
            assertEquals(before + 1, state.mails.size());
            return state.mails.get(before);
        }
    }

    private void assertSuccessWithConfetti(String message) throws Exception {
        assertEquals(message, text(R.id.tv_success));
        // 150 ms lets the confetti start. Exactly one particle system must be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(1, ((KonfettiView) view(R.id.viewKonfetti)).getActiveSystems().size());
    }

    private String appKey() {
        synchronized (state) {
            // The key comes from the backend's app details, the same data the app receives.
            return state.object("app_details").get("debug_log_hash").getAsString();
        }
    }

    /** Decrypts as the receiver does: AES-CBC with the key's SHA-256 hex, dropping the IV block. */
    private static String decrypt(String data, String key) throws Exception {
        // SHA-256 of the key as 64 lowercase hex digits, zero-padded on the left. Its first 32
        // characters become the 32 bytes of an AES-256 key.
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"))));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // With a zero IV, CBC decryption garbles only the first 16-byte block and decodes every
        // later block correctly.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash.substring(0, 32).getBytes("UTF-8"), "AES"), new IvParameterSpec(new byte[16]));
        // That first block is cut off, leaving the log text.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8").substring(16);
    }

    private View view(int id) {
        // Looks up views inside the fragment now in the base container, so they belong to
        // whichever screen open put there.
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
