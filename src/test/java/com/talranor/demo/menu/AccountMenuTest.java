/*
 * Tests the account menu (MenuFragment) in MainActivity's last bottom tab and in ByjiBase's
 * right-hand drawer, against a local backend started for each test. setUp signs in past the
 * prompts, points the profile picture at the backend and sets the app details that make every row
 * show. Each test opens the menu, reads the titles from its RecyclerView, and either taps rows and
 * records the screens they start or goes through sign-out. App details are changed with appDetail,
 * which edits the backend's JSON while holding the state's lock.
 */
package com.talranor.demo.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.initscreen.InitActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account menu (MenuFragment), as the last tab of MainActivity and in ByjiBase's drawer:
 * the user's name, e-mail and picture, the screens each row opens, and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        // Signs the learner in past the prompts, so that start-up opens MainActivity, as
        // openAccountTab checks.
        session = AppTestSupport.signInPastPrompts(backend);
        // As the sign-in screens store it from the user's profile_pic_url.
        session.setProfilePictureUrl(backend.getBaseUrl() + "/media/photo.jpg");
        // Every row shows: App info (hot updates off), Favorites (a training app), Invites.
        appDetail("general_settings", "is_hot_updates_feature_display", "0");
        // A training app also shows the "My favorites" row.
        appDetail("appdetails", "app_type", "training");
        // everyScreen expects the browser to load the backend's base URL followed by
        // /media/page.html, so {base} must end up as that URL.
        appDetail("appdetails", "app_code_url", "{base}/media/page.html");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void accountTabShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        View menu = openAccountTab();
        // Name and e-mail shown come from the signed-in learner's stored session.
        assertEquals("Lena Learner", text(menu, R.id.txt_userName));
        assertEquals(AppTestSupport.LEARNER, text(menu, R.id.txt_userEmail));
        // Waits until the profile picture from setUp's URL has been saved as photo.jpg in the
        // app's root folder.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()), "photo.jpg").isFile();
            }
        });
        assertEquals(Arrays.asList("App info", "My history", "My favorites", "Invite friends", "Settings", "Support", "Sign out"),
                rowTitles(menu));
        // Six rows plus the edit icon and "Powered by" give eight taps, matched in order. For
        // example, "My history" must start ByjiBase with redirectTo historyVideo, and "App info"
        // starts CourseIntroActivity with no extra.
        assertEquals(everyScreen(), tapEveryRow(menu));
    }

    @Test
    public void rowsFollowTheAppDetailsAndPoweredByFallsBackToTheMakersSite() throws Exception {
        // Together these settings remove "App info", "My favorites" and "Invite friends", leaving
        // four rows; the empty app_code_url makes "Powered by" use its built-in site.
        appDetail("general_settings", "is_hot_updates_feature_display", "1");
        appDetail("general_settings", "reward", "0");
        appDetail("general_settings", "invite", "0");
        appDetail("appdetails", "app_type", "course");
        appDetail("appdetails", "app_code_url", "");
        View menu = openAccountTab();
        assertEquals(Arrays.asList("My history", "Settings", "Support", "Sign out"), rowTitles(menu));
        menu.findViewById(R.id.llv_poweredBY).performClick();
        assertEquals("https://www.learnapp.example",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url_to_load"));
    }

    @Test
    public void signOutAsksThenEndsTheSessionHereAndOnTheBackend() throws Exception {
        View menu = openAccountTab();
        // Read before signing out, since the session clears the token to "".
        String token = session.getUserAccessToken();
        tapRow(menu, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(InitActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        assertFalse(session.getIsUserLogin());
        assertEquals("", session.getUserAccessToken());
        synchronized (state) {
            // The backend no longer holds a sign-in under the old token.
            assertFalse(state.signIns.containsKey(token));
        }
    }

    @Test
    public void signOutOfflineOnlySaysSoAndKeepsTheSession() throws Exception {
        View menu = openAccountTab();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapRow(menu, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(300);
        // The snackbar is looked up from the window's root view, since it is not inside the menu.
        assertEquals("No internet connection. Please check your network and try again.", text(menu.getRootView(), R.id.snackbar_text));
        assertTrue(session.getIsUserLogin());
        synchronized (state) {
            // The only sign-in, the one from setUp, is still on the backend.
            assertEquals(1, state.signIns.size());
        }
    }

    @Test
    public void drawerOfAScreenHoldsTheSameMenu() throws Exception {
        // A course link opens the course's sections in ByjiBase, a screen that keeps the drawer.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("talranor://open?course_id=101"))).setup();
        // Sends the connectivity broadcast before the started section screen is read.
        AppTestSupport.connectivityBroadcast();
        Intent section = AppTestSupport.nextStartedActivity();
        assertEquals("section", section.getStringExtra("redirectTo"));
        ByjiBase base = Robolectric.buildActivity(ByjiBase.class, section).setup().get();
        AppTestSupport.idleFor(300);
        DrawerLayout drawer = (DrawerLayout) base.findViewById(R.id.drawer_layout);
        // The drawer opens from the END edge and must start closed.
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        base.findViewById(R.id.action_menu).performClick();
        // The drawer's slide moves only as frames are drawn and the clock advances, so it is
        // checked afterwards.
        drawFrames(base.getWindow().getDecorView());
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        View menu = base.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        assertEquals("Lena Learner", text(menu, R.id.txt_userName));
        assertEquals(everyScreen(), tapEveryRow(menu));
    }

    private void appDetail(String group, String key, String value) {
        synchronized (state) {
            // Changes the app details the backend serves; the lock keeps this write apart from the
            // backend's own use of the state.
            state.object("app_details").getAsJsonObject(group).addProperty(key, value);
        }
    }

    private List<String> everyScreen() {
        // The last expected entry is the browser opened by "Powered by" with the page from setUp's
        // app_code_url.
        String browser = "BrowserEvrimex " + backend.getBaseUrl() + "/media/page.html";
        return Arrays.asList("CourseIntroActivity", "ByjiBase historyVideo", "ByjiBase favoritesVideo",
                "ByjiBase app_invites", "ByjiBase appSetting", "ByjiBase help", "ByjiBase myProfile", browser);
    }

    /**
     * Taps every row but Sign out, then the edit icon and "Powered by"; returns the screens
     * started, each as its class name and redirectTo or url_to_load.
     */
    private List<String> tapEveryRow(View menu) {
        List<String> started = new ArrayList<String>();
        RecyclerView rows = (RecyclerView) menu.findViewById(R.id.recyclerView);
        List<View> taps = new ArrayList<View>();
        // Stops one short of the last child, which is the "Sign out" row; tapping it would open
        // the sign-out dialog.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            taps.add(rows.getChildAt(i).findViewById(R.id.rlv_menu_root));
        }
        taps.add(menu.findViewById(R.id.iv_edit_user_details));
        taps.add(menu.findViewById(R.id.llv_poweredBY));
        for (View tap : taps) {
            tap.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // url_to_load wins over redirectTo. The regex keeps only the text after the last dot,
            // so ".courseintro.CourseIntroActivity" becomes "CourseIntroActivity"; a start with
            // neither extra gives the bare name.
            String extra = intent.hasExtra("url_to_load") ? intent.getStringExtra("url_to_load") : intent.getStringExtra("redirectTo");
            started.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + (extra != null ? " " + extra : ""));
        }
        return started;
    }

    /**
     * Runs a second of display frames: the clock moves and the window is drawn, which moves the
     * drawer's slide along.
     */
    private static void drawFrames(View decor) {
        // A bitmap the size of the window to draw each frame into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms move the clock by 960 ms, drawing after each step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static void tapRow(View menu, String title) {
        // The title must be among the rows, since its index selects the child view to tap.
        int row = rowTitles(menu).indexOf(title);
        ((RecyclerView) menu.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.rlv_menu_root).performClick();
        // Runs the queued main-thread work, such as showing the sign-out dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View openAccountTab() throws Exception {
        Intent home = AppTestSupport.startFromLauncher();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        AppTestSupport.idleFor(200);
        // The BottomNavigationView's first child is the menu view holding one view per tab; the
        // last of those is the account tab.
        BottomNavigationMenuView tabs = (BottomNavigationMenuView) ((BottomNavigationView) main.findViewById(R.id.navigation)).getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        AppTestSupport.idleFor(200);
        return findMenu(main);
    }

    private static View findMenu(FragmentActivity activity) {
        // Searches the activity's fragments for the menu and fails the test if none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MenuFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no MenuFragment");
    }

    private static List<String> rowTitles(View menu) {
        RecyclerView rows = (RecyclerView) menu.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Row titles are read in child order, which is the order the tests compare against.
            titles.add(text(rows.getChildAt(i), R.id.tv_title));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
