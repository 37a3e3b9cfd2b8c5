/*
 * Drives the sign-in screens under Robolectric against a local backend started for each test,
 * reaching them through the app's start-up chain. Each test fills fields and clicks inside
 * whichever fragment currently sits in InitActivity's container, idling the main looper after each
 * click, then waits for a snackbar, for an alert whose message contains a phrase, or for the login
 * flag. Results are checked in the fragments shown next, the started intents, the form errors and
 * the backend's recorded sign-ins, users, mails and request log, read under the state's lock.
 * Moves between screens pass through a circular reveal that reveal() idles through.
 */
package com.talranor.demo.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.R;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.notifypermission.NotificationPermission;
import com.talranor.demo.register.RegisterFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.termsprivacy.TermsPrivacyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in screens (InitActivity with SocialLoginFragment, reached by the start-up chain):
 * e-mail sign-in, registration, forgotten password and the sign-in support mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer backend;
    /**
     * The sign-in activity opened by openSignIn; every helper below reads its current fragment.
     */
    private InitActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void emailSignInStoresTheSessionAndGoesOn() throws Exception {
        openSignIn();
        signIn(AppTestSupport.LEARNER, AppTestSupport.PASSWORD);
        // A Session on the activity reads the stored values, so the loop can poll the login flag
        // the sign-in writes.
        final Session session = new Session(activity);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getIsUserLogin();
            }
        });
        // Once the reveal has run, the next screen started is the notification permission screen.
        reveal();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationPermission.class.getName(), next.getComponent().getClassName());
        synchronized (backend.getState()) {
            // The backend maps the access token the app stored to the signed-in account.
            assertEquals(AppTestSupport.LEARNER, backend.getState().signIns.get(session.getUserAccessToken()).account.email);
        }
    }

    @Test
    public void wrongPasswordShowsTheBackendsMessage() throws Exception {
        openSignIn();
        signIn(AppTestSupport.LEARNER, "Password2");
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until a snackbar exists, which the failed sign-in shows with the backend's
                // message.
                return activity.findViewById(android.support.design.R.id.snackbar_text) != null;
            }
        });
        TextView snack = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("The e-mail or password is not correct.", snack.getText().toString());
        // The password field is emptied after the failure.
        assertEquals("", text(R.id.edt_Password));
    }

    @Test
    public void accountNotActivatedOffersToResendTheActivationMail() throws Exception {
        openSignIn();
        signIn("pending@example.com", AppTestSupport.PASSWORD);
        // An inactive account gets an offer; confirming sends an activation mail, which is the
        // last one recorded.
        AlertDialog offer = awaitAlert("not activated");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitAlert("sent the activation mail");
        assertEquals("activation", lastMail().get("type").getAsString());
        assertEquals("pending@example.com", lastMail().get("to").getAsString());
    }

    @Test
    public void registerCreatesTheAccountAndReturnsToSignIn() throws Exception {
        openSignIn();
        fillRegister("new@example.com");
        AlertDialog created = awaitAlert("has been created");
        synchronized (backend.getState()) {
            // The account is created with the first name the form typed.
            assertEquals("Nina", backend.getState().findUserByEmail("new@example.com").first_name);
        }
        created.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reveal();
        // OK on the alert returns to the e-mail login form with the new address filled in.
        assertTrue(current() instanceof LoginFragment);
        assertEquals("new@example.com", text(R.id.edt_Email));
    }

    @Test
    public void registerAsksToConfirmTheEmailWhenTheAppDetailsSaySo() throws Exception {
        // Changed before the app starts so the app details it loads ask to confirm the address.
        synchronized (backend.getState()) {
            backend.getState().object("app_details").getAsJsonObject("general_settings").addProperty("is_email_confirm", "1");
        }
        openSignIn();
        fillRegister("typo@example.con");
        // The confirm dialog shows the typed address for correction; only the corrected address is
        // registered.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("typo@example.con", ((EditText) confirm.findViewById(R.id.et_email)).getText().toString());
        ((EditText) confirm.findViewById(R.id.et_email)).setText("nina@example.com");
        confirm.findViewById(R.id.btn_submit).performClick();
        awaitAlert("has been created");
        synchronized (backend.getState()) {
            assertNotNull(backend.getState().findUserByEmail("nina@example.com"));
            assertNull(backend.getState().findUserByEmail("typo@example.con"));
        }
    }

    @Test
    public void registerWithATakenEmailOffersSignInOrForgottenPassword() throws Exception {
        openSignIn();
        fillRegister(AppTestSupport.LEARNER);
        AlertDialog taken = awaitAlert("already exists");
        // For a taken address the neutral button offers the forgotten-password form and the
        // negative one the sign-in.
        assertEquals("Forgot password?", taken.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Sign in", taken.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        taken.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        reveal();
        assertTrue(current() instanceof ForgotPasswordFragment);
        // The address carries over to the forgotten-password form.
        assertEquals(AppTestSupport.LEARNER, text(R.id.edt_Email));
    }

    @Test
    public void forgotPasswordMailsTheLinkAndReturnsToSignIn() throws Exception {
        openSignIn();
        // The login form is opened first so the typed address carries into the forgotten-password
        // form.
        click(R.id.btn_sign_in_email);
        setText(R.id.edt_Email, AppTestSupport.LEARNER);
        click(R.id.txt_forgetPassword);
        assertTrue(current() instanceof ForgotPasswordFragment);
        click(R.id.btn_sendPwd);
        AlertDialog sent = awaitAlert("reset your password");
        // The reset mail is the last one recorded.
        assertEquals("reset_password", lastMail().get("type").getAsString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reveal();
        assertTrue(current() instanceof LoginFragment);
        assertEquals(AppTestSupport.LEARNER, text(R.id.edt_Email));
    }

    @Test
    public void signInSupportMailReachesTheBackend() throws Exception {
        openSignIn();
        click(R.id.btn_sign_in_email);
        setText(R.id.edt_Email, AppTestSupport.LEARNER);
        click(R.id.btn_sigin_problem);
        // The support form is a dialog; its mail carries the address typed in the login form as
        // from_address.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText("Lena Learner");
        ((EditText) form.findViewById(R.id.et_phone)).setText("555 0100");
        ((EditText) form.findViewById(R.id.et_description)).setText("I cannot sign in.");
        form.findViewById(R.id.btn_submit).performClick();
        awaitAlert("support team will contact you");
        JsonObject mail = lastMail();
        assertEquals("signin_support", mail.get("type").getAsString());
        assertEquals(AppTestSupport.LEARNER, mail.get("from_address").getAsString());
        assertEquals("I cannot sign in.", mail.get("text").getAsString());
    }

    @Test
    public void formsRefuseMistakesWithoutCallingTheBackend() throws Exception {
        openSignIn();
        // Passwords need at least 8 characters; "Pass1" has 5, so the layout shows an error.
        signIn(AppTestSupport.LEARNER, "Pass1");
        assertEquals("The password must have at least 8 characters.", error(R.id.edt_LayoutPassword));

        click(R.id.txt_CreateAccount);
        // "nina@example" is refused as not valid.
        fillRegisterForm("nina@example");
        assertEquals("This email address is not valid.", error(R.id.edt_LayoutEmail));

        // Back leaves the form; idling completes the fragment change before the next click.
        activity.onBackPressed();
        AppTestSupport.idle();
        click(R.id.btn_sign_in_email);
        click(R.id.txt_forgetPassword);
        // Sending with no address typed is refused.
        click(R.id.btn_sendPwd);
        assertEquals("Please enter your email address.", error(R.id.edt_LayoutEmail));

        // Back to the login form, where the support dialog is opened with the address typed.
        activity.onBackPressed();
        AppTestSupport.idle();
        setText(R.id.edt_Email, AppTestSupport.LEARNER);
        click(R.id.btn_sigin_problem);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText("Lena Learner");
        // With only the name filled the dialog refuses to submit and stays open.
        form.findViewById(R.id.btn_submit).performClick();
        assertTrue(form.isShowing());

        // 300 ms gives any request already sent time to reach the log before it is checked.
        AppTestSupport.idleFor(300);
        synchronized (backend.getState()) {
            for (String request : backend.getState().requestLog) {
                // Each logged request is a method and path string; none may be a POST to the four
                // form endpoints, and matches tests the whole string.
                assertFalse(request, request.matches("POST (login|register|forgot_password|send_signin_support_email)"));
            }
        }
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() throws Exception {
        openSignIn();
        Intent terms = tapLink("Terms");
        assertEquals(TermsPrivacyActivity.class.getName(), terms.getComponent().getClassName());
        // Each link sets its own flag; the privacy link must not also set the terms flag.
        assertTrue(terms.getBooleanExtra("isTermsAndCondition", false));
        Intent privacy = tapLink("Privacy Policy");
        assertEquals(TermsPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("isPrivacyPolicy", false));
        assertFalse(privacy.getBooleanExtra("isTermsAndCondition", false));
    }

    @Test
    public void forgotPasswordOfAPendingAccountResendsTheActivationMailAndReturnsToSignIn() throws Exception {
        openSignIn();
        click(R.id.btn_sign_in_email);
        setText(R.id.edt_Email, "pending@example.com");
        click(R.id.txt_forgetPassword);
        click(R.id.btn_sendPwd);
        // For a pending account the forgotten-password form offers the activation mail instead of
        // a reset mail.
        awaitAlert("not activated").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog sent = awaitAlert("sent the activation mail");
        assertEquals("activation", lastMail().get("type").getAsString());
        assertEquals("pending@example.com", lastMail().get("to").getAsString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(current() instanceof LoginFragment);
        assertEquals("pending@example.com", text(R.id.edt_Email));
    }

    /** Taps the link of the sign-in screen's terms line with that text; returns the screen it starts. */
    private Intent tapLink(String link) throws Exception {
        TextView terms = (TextView) current().getView().findViewById(R.id.txt_terms);
        Spanned text = (Spanned) terms.getText();
        // Every clickable span whose covered text equals link is clicked.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (link.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
                span.onClick(terms);
            }
        }
        return AppTestSupport.nextStartedActivity();
    }

    /** Runs the start-up chain to the sign-in screen the splash opens, and opens it. */
    private void openSignIn() throws Exception {
        // The launcher start ends at whatever the splash starts, which must be InitActivity.
        Intent next = AppTestSupport.startFromLauncher();
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(InitActivity.class, next).setup().get();
        // After idling, the social login fragment is the first screen.
        AppTestSupport.idle();
        assertTrue(current() instanceof SocialLoginFragment);
    }

    private void signIn(String email, String password) {
        click(R.id.btn_sign_in_email);
        setText(R.id.edt_Email, email);
        setText(R.id.edt_Password, password);
        click(R.id.btn_signIn);
    }

    private void fillRegister(String email) {
        click(R.id.btn_create_new_account);
        fillRegisterForm(email);
    }

    private void fillRegisterForm(String email) {
        setText(R.id.edt_FirstName, "Nina");
        setText(R.id.edt_LastName, "Newcomer");
        setText(R.id.edt_Email, email);
        setText(R.id.edt_Password, "Secret123");
        setText(R.id.edt_ConfirmPwd, "Secret123");
        click(R.id.btn_signUp);
    }

    private AlertDialog awaitAlert(final String part) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Matches only a showing alert whose message contains the phrase, so a dismissed
                // alert does not end the wait.
                return dialog instanceof AlertDialog && dialog.isShowing()
                        && shadowOf((AlertDialog) dialog).getMessage().toString().contains(part);
            }
        });
        // The latest dialog again, the one just matched.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JsonObject lastMail() {
        BackendState state = backend.getState();
        synchronized (state) {
            // The last recorded mail, read under the state's lock.
            return state.mails.get(state.mails.size() - 1);
        }
    }

    private Fragment current() {
        // Re-read on every call so helpers follow the fragment changes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private void click(int id) {
        current().getView().findViewById(id).performClick();
        // Idled after every click so fragment changes and posted work finish before the next step.
        AppTestSupport.idle();
    }

    private void setText(int id, String value) {
        ((EditText) current().getView().findViewById(id)).setText(value);
    }

    private String text(int id) {
        return ((EditText) current().getView().findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence error = ((TextInputLayout) current().getView().findViewById(id)).getError();
        // null when the layout shows no error.
        return error == null ? null : error.toString();
    }

    /** Lets the circular reveal that leads to the next screen run to its end. */
    private static void reveal() {
        // 700 ms of looper time lets the reveal animation finish and the next screen start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
