/*
 * Drives the invite and referral screens end to end under Robolectric against a local backend
 * started for each test. setUp signs in, stores the referral code, message and share link in the
 * session, registers the fake contacts provider and then runs the app's start, in that order, so
 * screens opened afterwards read those values. Tests open screens either through the home screen's
 * account tab or straight by intent, then idle the main looper until lists, snackbars, dialogs or
 * views appear. Results are checked in the views, the started intents, the SMS shadow and the
 * backend's recorded state, read under its lock.
 */
package com.talranor.demo.invitefriends;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.menu.MenuFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting friends (InviteFriends in ByjiBase, ContactPermissionsSettings, FetchingContacts) by
 * e-mail from the device's contacts, by SMS and on Facebook, and the referral code the user
 * joined with (ReferalCode).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Referral message stored in the session; the SMS dialog shows it and the Facebook share
     * passes it as the quote, so tests compare against it verbatim.
     */
    private static final String MESSAGE = "Join me on Talranor Academy and use my code LENA10 to earn points.";

    /**
     * Per-test backend; its state records invites and user changes and is read inside synchronized
     * (state) blocks.
     */
    private BackendServer backend;
    private BackendState state;
    private Session session;
    /**
     * Intent the app's start produced for the home screen; openFromAccountMenu builds MainActivity
     * from it.
     */
    private Intent home;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
        // As the sign-in screens store them from the user's reply.
        session.setReferralCode("LENA10");
        session.setReferralMessage(MESSAGE);
        // Share link built from the backend's own base URL, which the Facebook test expects back
        // as the u parameter.
        session.setShareUrl(backend.getBaseUrl() + "/share/invite/LENA10");
        // Registered before the app starts so every contacts query the screens make is answered by
        // Contacts below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The app's start fills the session (app details, texts) and opens the home screen.
        home = AppTestSupport.startFromLauncher();
    }

    @After
    public void tearDown() {
        // Stopped after each test so every test gets its own backend from setUp.
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void emailInviteAsksForContactsThenSendsTheSearchedAndSelected() throws Exception {
        View invite = openFromAccountMenu();
        // The invite screen shows the code stored in setUp.
        assertEquals("LENA10", text(invite, R.id.txtReferralCode));
        invite.findViewById(R.id.rlInviteEmail).performClick();
        // Because setUp granted no contacts access, the e-mail tile starts the permission screen
        // first; it is built from the very intent the tile started.
        ContactPermissionsSettings permission = Robolectric.buildActivity(ContactPermissionsSettings.class,
                AppTestSupport.nextStartedActivity()).setup().get();
        permission.findViewById(R.id.btnTurnOn).performClick();
        // Turning access on asks the system for the permission, which Robolectric records as a
        // started request activity and does not answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppTestSupport.nextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
        // Grant and result are delivered by hand, grant first, so any permission check made while
        // handling the result already succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        permission.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting moves on to the contacts screen and records in the session that access was
        // allowed.
        FetchingContacts contacts = Robolectric.buildActivity(FetchingContacts.class, AppTestSupport.nextStartedActivity())
                .setup().get();
        assertTrue(session.getContactPermission());
        // Ben has no phone, Chris no e-mail.
        assertEquals(Arrays.asList("Anna Bell anna@example.com", "Ben Carter ben@example.com", "Dana Evans dana@example.com"), rows(contacts));

        // The query narrows three rows to two; Select all then picks only the filtered rows, which
        // the button count (2) and the two recorded invites confirm.
        search(contacts, "an");
        assertEquals(Arrays.asList("Anna Bell anna@example.com", "Dana Evans dana@example.com"), rows(contacts));
        contacts.findViewById(R.id.lnrSelectAll).performClick();
        assertEquals("Invite friends (2)", text(contacts, R.id.btnInvite));
        contacts.findViewById(R.id.btnInvite).performClick();
        // The invites are read from the backend only after the confirmation snackbar appears.
        waitFor(contacts.findViewById(R.id.lnrRoot), "Your invitations were sent.");
        synchronized (state) {
            // Each invite carries the signed-in user's id, the address and the name, in list
            // order.
            assertEquals("[{\"user_id\":\"1\",\"email\":\"anna@example.com\",\"name\":\"Anna Bell\"},"
                    + "{\"user_id\":\"1\",\"email\":\"dana@example.com\",\"name\":\"Dana Evans\"}]", state.array("email_invites").toString());
        }
        // One second of looper time lets the screen finish itself after the confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(contacts.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterItsOpeningAnimationTheInviteScreenShowsBothTextsAndTheCode() throws Exception {
        View invite = openFromAccountMenu();
        // The picture zooms in, then the texts and the code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The whole window is drawn into a bitmap of its size so pixels can be inspected; the
        // native graphics mode makes the drawing produce real pixels.
        View root = invite.getRootView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric runs view animations without drawing: two frames drawn at the clock's time, as the window draws them.
        for (int frame = 0; frame < 2; frame++) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // Cleared to transparent before each frame so pixels left by the first frame are not
            // counted for the second.
            picture.eraseColor(0);
            root.draw(new Canvas(picture));
        }
        // Both texts and the code must each have left visible pixels where their view lies.
        for (int id : new int[]{R.id.tv_rewards, R.id.tv_share_code, R.id.txtReferralCode}) {
            TextView view = (TextView) invite.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The view's top-left pixel is taken as background and every differing pixel inside
            // its bounds counts as drawn, so a view still at zero alpha or scaled to nothing
            // counts 0 and fails, while a line of text gives far more than the 10 required.
            int ground = picture.getPixel(at[0], at[1]);
            int drawn = 0;
            for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                    drawn += picture.getPixel(x, y) != ground ? 1 : 0;
                }
            }
            assertTrue(view.getText() + " drawn " + drawn, drawn > 10);
        }
    }

    @Test
    public void onceAccessIsAllowedEmailInviteGoesStraightToTheContacts() throws Exception {
        // Both the session flag and the granted permission are set, so the e-mail tile skips the
        // permission screen.
        session.setContactPermission(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        openInvite().findViewById(R.id.rlInviteEmail).performClick();
        Intent next = AppTestSupport.nextStartedActivity();
        // Class name and the from extra are compared in one string: the contacts screen's class
        // name followed by " email".
        assertEquals(FetchingContacts.class.getName() + " email", next.getComponent().getClassName() + " " + next.getStringExtra("from"));
    }

    @Test
    public void refusedContactsAccessStaysOnThePermissionScreenAndSaysWhy() throws Exception {
        // Built directly with the from extra the e-mail tile passes.
        ContactPermissionsSettings permission = Robolectric.buildActivity(ContactPermissionsSettings.class,
                new Intent().putExtra("from", "email")).setup().get();
        permission.findViewById(R.id.btnTurnOn).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppTestSupport.nextStartedActivity().getAction());
        // A denied result: the screen must show its reason, start nothing and stay open.
        permission.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(permission.findViewById(R.id.llv_root), "The app needs this permission to continue.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(permission.isFinishing());
    }

    @Test
    public void searchWithoutMatchesAndInviteWithoutSelectionSayWhy() throws Exception {
        // Access is granted up front so the contacts screen loads its rows without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FetchingContacts contacts = openContacts("email");
        // Inviting with nothing selected is refused with a snackbar before any search.
        contacts.findViewById(R.id.btnInvite).performClick();
        waitFor(contacts.findViewById(R.id.lnrRoot), "Please select at least one contact.");
        // A query matching no contact leaves no rows: the no-results label shows and the invite
        // button is hidden but keeps its space (INVISIBLE, not GONE).
        search(contacts, "zoe");
        assertEquals("No results found", text(contacts, R.id.lblNoContact));
        assertTrue(contacts.findViewById(R.id.lnrNoContacts).isShown());
        assertEquals(View.INVISIBLE, contacts.findViewById(R.id.btnInvite).getVisibility());
    }

    @Test
    public void contactsWhoseNamesAllStartWithADigitAreListed() throws Exception {
        // Registered under the same authority after setUp's provider, so the screen reads only the
        // single contact below.
        Robolectric.setupContentProvider(DigitNamedContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FetchingContacts contacts = openContacts("email");
        // A name whose first character is a digit still produces a row, and the empty-contacts
        // label stays gone.
        assertEquals(Arrays.asList("24h Helpdesk help@example.com"), rows(contacts));
        assertEquals(View.GONE, contacts.findViewById(R.id.lblNoContacts).getVisibility());
    }

    @Test
    public void smsInviteSendsTheTypedWordsAndTheReferralMessage() throws Exception {
        // The contacts permission lets the screen list numbers and SEND_SMS lets it send.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
        // A phone's SMS service (Robolectric has none), asked which subscription sends: the first.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // asBinder gets a new Binder so callers asking the proxy for its binder
                        // never get null; every other call answers a default, 1 for int, false for
                        // boolean and null for anything else.
                        if (method.getName().equals("asBinder")) {
                            return new Binder();
                        }
                        return method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null;
                    }
                }));
        // Nothing in the app opens the SMS mode (InviteFriends never sets INVITETYPE.SMS): the
        // screen is opened as inviteFromContacts would.
        FetchingContacts contacts = openContacts("sms");
        // In SMS mode rows show phone numbers, so the contact with id 2 is absent because the
        // provider reports no phone for it; in e-mail mode the contact with id 3 is absent
        // instead.
        assertEquals(Arrays.asList("Anna Bell +15550101", "Chris Doe +15550103", "Dana Evans +15550104"), rows(contacts));
        // Row 1 is the second listed contact, whose number the sent message must reach.
        list(contacts).getChildAt(1).performClick();
        contacts.findViewById(R.id.btnInvite).performClick();
        // Idling lets the invite open the dialog, which shows the referral message beside a field
        // for the user's own words.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(MESSAGE, ((TextView) dialog.findViewById(R.id.lbl_WidgetTextview)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edt_WidgetEdittext)).setText("Hi Chris,");
        // Confirming sends; after idling, the SmsManager shadow holds the multipart message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550103", sms.getDestinationAddress());
        // The parts are joined back into one text: the typed words, a space, then the referral
        // message.
        assertEquals("Hi Chris, " + MESSAGE, String.join("", sms.getParts()));
        waitFor(contacts.findViewById(R.id.lnrRoot), "Your invitations were sent.");
    }

    @Test
    public void facebookShareOpensTheSharePageWithTheLinkAndTheMessage() throws Exception {
        openInvite().findViewById(R.id.rlInviteFb).performClick();
        Uri share = AppTestSupport.nextStartedActivity().getData();
        // The query is cleared so the share page is compared without parameters; u and quote are
        // then read one by one, already decoded by Uri.
        assertEquals("https://www.facebook.com/sharer/sharer.php", share.buildUpon().clearQuery().build().toString());
        assertEquals(backend.getBaseUrl() + "/share/invite/LENA10", share.getQueryParameter("u"));
        assertEquals(MESSAGE, share.getQueryParameter("quote"));
    }

    @Test
    public void referralCodeIsAppliedOnceAndThenShown() throws Exception {
        // A user who has not used a code yet sees the entry field.
        View referral = openReferral();
        assertTrue(referral.findViewById(R.id.edt_referal).isShown());
        ((EditText) referral.findViewById(R.id.edt_referal)).setText("SAM30");
        // Applying SAM30 swaps the field for the used-code label and stores the code on the user
        // in the backend.
        referral.findViewById(R.id.btn_referalupdate).performClick();
        waitForShown(referral, R.id.txt_usedCode);
        assertEquals("Referral code applied. Thank you! SAM30", text(referral, R.id.txt_referalalreadyused) + " " + text(referral, R.id.txt_usedCode));
        assertFalse(referral.findViewById(R.id.edt_referal).isShown());
        synchronized (state) {
            assertEquals("SAM30", state.findUserByEmail(AppTestSupport.LEARNER).referred_by);
        }
        // Opened again, the screen shows the same code with a different lead text and no update
        // button.
        referral = openReferral();
        waitForShown(referral, R.id.txt_usedCode);
        assertEquals("You joined with this referral code. SAM30", text(referral, R.id.txt_referalalreadyused) + " " + text(referral, R.id.txt_usedCode));
        assertFalse(referral.findViewById(R.id.btn_referalupdate).isShown());
    }

    @Test
    public void emptyOrUnknownReferralCodeIsRefusedWithAMessage() throws Exception {
        View referral = openReferral();
        // An empty field is refused on the device with a snackbar.
        referral.findViewById(R.id.btn_referalupdate).performClick();
        waitFor(referral, "Enter a referral code");
        ((EditText) referral.findViewById(R.id.edt_referal)).setText("NOPE99");
        referral.findViewById(R.id.btn_referalupdate).performClick();
        // An unknown code is answered with an alert dialog; the loop waits for that exact message.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && "This referral code is not valid.".equals(String.valueOf(shadowOf(alert).getMessage()));
            }
        });
        // The entry field stays visible and the user's referred_by value in the backend is left as
        // it was.
        assertTrue(referral.findViewById(R.id.edt_referal).isShown());
        synchronized (state) {
            assertEquals("", state.findUserByEmail(AppTestSupport.LEARNER).referred_by);
        }
    }

    /**
     * Taps "Invite friends" in the account tab of the home screen the app opened; opens the
     * screen it starts.
     */
    private View openFromAccountMenu() throws Exception {
        // Built from the intent the app's start produced; 200 ms of idling lets its tabs and
        // fragments settle before the clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppTestSupport.idleFor(200);
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) ((BottomNavigationView) main.findViewById(R.id.navigation)).getChildAt(0);
        // The last item of the bottom navigation's menu view is the account tab.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppTestSupport.idleFor(200);
        RecyclerView rows = null;
        // The account tab's list lives in the MenuFragment among the activity's fragments.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuFragment) {
                rows = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        // Only rows already laid out are children of a RecyclerView, so the invite row must be
        // within the first screen of the list to be found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tv_title).equals("Invite friends")) {
                rows.getChildAt(i).findViewById(R.id.rlv_menu_root).performClick();
            }
        }
        // The row starts ByjiBase; open builds it from that started intent.
        return open(AppTestSupport.nextStartedActivity());
    }

    /** Opens the invite screen as the account menu does. */
    private View openInvite() {
        // redirectTo selects which screen ByjiBase places in its container.
        return open(new Intent(RuntimeEnvironment.getApplication(), ByjiBase.class).putExtra("redirectTo", "app_invites"));
    }

    /** Opens the referral screen, which nothing in the app opens but ByjiBase's "referalCode". */
    private View openReferral() throws Exception {
        // A further 200 ms beyond open's 300 ms before tests look at the field.
        View referral = open(new Intent(RuntimeEnvironment.getApplication(), ByjiBase.class).putExtra("redirectTo", "referalCode"));
        AppTestSupport.idleFor(200);
        return referral;
    }

    private View open(Intent intent) {
        ByjiBase base = Robolectric.buildActivity(ByjiBase.class, intent).setup().get();
        // The screens set themselves up 250 ms after their view is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The screen is the fragment ByjiBase placed in base_container; its view is returned for
        // lookups.
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container).getView();
    }

    private FetchingContacts openContacts(String from) throws Exception {
        // Built directly with the mode extra ("email" or "sms"), then waited on until rows appear.
        FetchingContacts contacts = Robolectric.buildActivity(FetchingContacts.class, new Intent().putExtra("from", from)).setup().get();
        list(contacts);
        return contacts;
    }

    /** The contacts list once the contacts have loaded. */
    private static RecyclerView list(FetchingContacts contacts) throws Exception {
        final RecyclerView list = (RecyclerView) contacts.findViewById(R.id.listContatcs);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows come from a load that finishes later, so the list is polled until it has at
                // least one child.
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    private static List<String> rows(FetchingContacts contacts) throws Exception {
        RecyclerView list = list(contacts);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row reduces to name and detail separated by a space, the detail being an
            // address or a number by mode.
            rows.add(text(list.getChildAt(i), R.id.lblContactName) + " " + text(list.getChildAt(i), R.id.lblContactDetail));
        }
        return rows;
    }

    /** Types in the search field of the toolbar; the list filters on each change. */
    private static void search(FetchingContacts contacts, String query) throws Exception {
        Toolbar toolbar = (Toolbar) contacts.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The search view is expanded before the query is set; false types the text without
        // submitting it.
        searchView.setIconified(false);
        searchView.setQuery(query, false);
        // 300 ms of idling lets the filter run.
        AppTestSupport.idleFor(300);
    }

    /** Waits until the snackbar of the window that holds the view shows the text. */
    private static void waitFor(final View view, final String message) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looked up from the root view so a snackbar anywhere in the same window is found.
                View snackbar = view.getRootView().findViewById(R.id.snackbar_text);
                return snackbar != null && message.equals(((TextView) snackbar).getText().toString());
            }
        });
    }

    private static void waitForShown(final View screen, final int id) throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(id).isShown();
            }
        });
    }

    private static String text(Object parent, int id) {
        // Takes either an activity or a view, so the same helper reads screen texts and row texts.
        View view = parent instanceof android.app.Activity ? ((android.app.Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * The device's contacts, as the contacts provider answers FetchingContacts' queries: id,
     * name, phone and e-mail ("" for none), sorted by name.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Columns are id, name, phone and e-mail; the contact with id 2 has no phone and id 3 no
         * e-mail.
         */
        private static final String[][] PEOPLE = {
                {"1", "Anna Bell", "+15550101", "anna@example.com"},
                {"2", "Ben Carter", "", "ben@example.com"},
                {"3", "Chris Doe", "+15550103", ""},
                {"4", "Dana Evans", "+15550104", "dana@example.com"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Overridable source of rows, so a subclass changes the people without touching query.
         */
        String[][] people() {
            return PEOPLE;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contact list: one row per person, no photo, and has-phone "1" only when a number
            // exists.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] person : people()) {
                    // For example the contact with id 2 has phone "" and is listed with has-phone
                    // "0".
                    cursor.addRow(new Object[]{person[0], person[1], null, person[2].isEmpty() ? "0" : "1"});
                }
                return cursor;
            }
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1,
                    ContactsContract.Data.DATA2});
            for (String[] person : people()) {
                String value = phones ? person[2] : person[3];
                // The first selection argument is the contact id; a row is added only for that
                // person and only when the value exists, with type "1" in DATA2.
                if (person[0].equals(args[0]) && !value.isEmpty()) {
                    cursor.addRow(new Object[]{person[0], value, "1"});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Contacts whose names all start with a digit. */
    public static class DigitNamedContacts extends Contacts {
        @Override
        String[][] people() {
            // One contact with an e-mail and no phone, whose name starts with a digit.
            return new String[][]{{"5", "24h Helpdesk", "", "help@example.com"}};
        }
    }
}
