/*
 * Walks the app from a cold launch through every screen it reaches on its own, under Robolectric
 * with native drawing, against a locally started backend. start() builds the launcher activity,
 * then loops: settle() runs the main looper until another activity is started or a quiet period
 * passes, show() prints and saves the current screen, and the next intent's activity replaces the
 * current one. settle() fills shot and shotTexts for show() to use, so for each screen settle()
 * must run first. A watchdog thread reads lastProgress, which settle() updates after each looper
 * step, and halts the JVM if it goes stale.
 */
package com.talranor.demo.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start the app"): the backend stand-in, then the app as Android
 * starts it — the manifest's application, the launcher activity from a MAIN/LAUNCHER intent and
 * the connectivity broadcast — followed from screen to screen until it waits for the user. Each
 * screen is printed (activity, fragments, title, texts) and saved as a PNG under
 * {@code start.out} (default {@code <build.dir>/screens}). {@code -Dstart.user=<seed email>}
 * starts with that user signed in. The name keeps it out of {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The walk stops once the tenth screen has been shown, even if that screen has already started
     * another activity.
     */
    private static final int MAX_SCREENS = 10;
    /**
     * Wall-clock milliseconds settle() waits for a new activity before deciding the screen waits
     * for the user; -Dstart.quietMs overrides the default of 5000.
     */
    private static final long QUIET_MS = Long.getLong("start.quietMs", 5000);
    /**
     * Wall-clock budget for the whole walk, given in seconds by -Dstart.seconds: the default 120
     * becomes 120000 ms.
     */
    private static final long LIMIT_MS = Long.getLong("start.seconds", 120) * 1000;

    /** The last drawing of the current screen that showed texts, and those texts. */
    private Bitmap shot;
    /**
     * Null means nothing with text has been drawn yet for the current screen; length() counts null
     * as 0.
     */
    private Set<String> shotTexts;
    /**
     * Volatile because the test thread writes it and the watchdog thread reads it; starting at
     * construction time gives the watchdog a baseline before settle() first runs.
     */
    private volatile long lastProgress = System.currentTimeMillis();
    private File out;

    @Test
    public void start() throws Exception {
        // Fixes screen size and density so every run draws pictures of the same size; draw() also
        // reads the display metrics these qualifiers set.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi");
        out = new File(System.getProperty("start.out", System.getProperty("build.dir", "target") + "/screens"));
        out.mkdirs();
        // Only files named like save() names them (two digits, a dash, .png) are deleted, so other
        // files in the folder survive between runs.
        for (File old : out.listFiles()) {
            if (old.getName().matches("\\d\\d-.*\\.png")) {
                old.delete();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = null;
        // Started before the backend, so a start-up that hangs for a minute before the first
        // settle() is also halted.
        Thread watchdog = watchdog(Thread.currentThread());
        try {
            backend = AppTestSupport.startBackend();
            String user = System.getProperty("start.user", "");
            System.out.println("== start: application " + app.getClass().getName() + ", backend " + backend.getBaseUrl()
                    + ", " + (user.isEmpty() ? "new user" : "signed in as " + user));
            if (!user.isEmpty()) {
                signIn(backend, user);
            }
            // The package manager resolves the manifest's launcher activity; only its component is
            // kept, inside a fresh MAIN/LAUNCHER intent with NEW_TASK as a home screen would send.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(launcher.getComponent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityController<? extends Activity> current = build(launcher);
            // Sent once the launcher activity exists, after setup() has run it through create,
            // start and resume.
            AppTestSupport.connectivityBroadcast();
            // One deadline for all screens; settle() also cuts each quiet window at it.
            long deadline = System.currentTimeMillis() + LIMIT_MS;
            // n numbers the screens from 1; it appears in the printed heading and as the file
            // prefix, e.g. 03-MainActivity.png.
            for (int n = 1; ; n++) {
                Intent next = settle(current.get(), deadline);
                show(current.get(), n);
                // The screen is shown before the stop test, so the last screen reached is printed
                // and saved too.
                if (next == null || n >= MAX_SCREENS || System.currentTimeMillis() >= deadline) {
                    System.out.println(next == null ? "== the app waits for the user" : "== stopped: limit reached");
                    break;
                }
                // build() needs a class of this app by name, so an implicit intent or one for
                // another package ends the walk.
                if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                    System.out.println("== the app leaves for another app: " + next);
                    break;
                }
                // Pause the old activity, set up the new one, then stop the old one: the order
                // Android uses when one activity covers another. The old one is destroyed only if
                // it called finish(), so activities left on the back stack stay alive as on a
                // device.
                current.pause();
                ActivityController<? extends Activity> previous = current;
                current = build(next);
                previous.stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        } finally {
            // In finally so the watchdog and backend are ended even when a screen throws; the
            // interrupt wakes the watchdog's sleep and its thread returns.
            watchdog.interrupt();
            AppTestSupport.stopBackend(backend);
        }
    }

    /**
     * Loads the activity class named by the intent's component and runs Robolectric's setup(),
     * which takes it through create, start, resume and visible; the cast is unchecked because
     * Class.forName gives a Class<?>.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs the main looper (the clock with it) until an activity starts or nothing has started
     * for {@link #QUIET_MS}; returns that activity's intent or null. The screen is drawn again
     * whenever it shows more text (the splash clears itself before it leaves).
     */
    private Intent settle(Activity activity, long deadline) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The earlier of the overall deadline and now plus QUIET_MS: with 3 s of budget left, the
        // window is 3 s even though QUIET_MS is 5 s. New texts do not extend the window; only a
        // started activity ends it early.
        long quietEnd = Math.min(deadline, System.currentTimeMillis() + QUIET_MS);
        // Reset for each screen so show() never saves a drawing of an earlier activity.
        shot = null;
        shotTexts = null;
        while (System.currentTimeMillis() < quietEnd) {
            // Advances the shadow clock by 100 ms and runs the tasks that fall due, so delayed
            // posts such as a splash timer fire.
            looper.idleFor(Duration.ofMillis(100));
            // If idleFor never returns, this stays old and the watchdog halts the run.
            lastProgress = System.currentTimeMillis();
            // getNextStartedActivity removes the intent from the shadow application's queue, so
            // the first activity started is the one followed.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Set<String> texts = texts(activity.getWindow().getDecorView());
            // Draws only when the texts are non-empty, different and at least as long in string
            // form as the last captured ones: after [Welcome, Sign in] (length 17), a later
            // [Loading] (length 9) is not drawn, so a screen that clears itself keeps its fuller
            // picture.
            if (!texts.isEmpty() && length(texts) >= length(shotTexts) && !texts.equals(shotTexts)) {
                shot = draw(activity.getWindow().getDecorView());
                shotTexts = texts;
            }
            // Real time for backend responses on other threads, since idleFor only advances the
            // shadow clock.
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Prints a screen's class, visible fragments, title and texts, then saves its picture; if the
     * screen shows no text now but settle() drew it earlier with text, that earlier drawing is
     * saved and its texts are printed as earlier.
     */
    private void show(Activity activity, int n) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println(String.format("-- %02d %s", n, activity.getClass().getName()));
        if (activity instanceof FragmentActivity) {
            Set<String> fragments = new LinkedHashSet<String>();
            fragments(((FragmentActivity) activity).getSupportFragmentManager(), "", fragments);
            System.out.println("   fragments: " + fragments);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("   title: " + title(activity, decor));
        Set<String> texts = texts(decor);
        // Reference comparison with shot then tells the print below which bitmap was chosen.
        Bitmap picture = shot != null && texts.isEmpty() ? shot : draw(decor);
        System.out.println("   texts: " + texts + (picture == shot ? ", earlier: " + shotTexts : ""));
        System.out.println("   picture: " + save(picture, String.format("%02d-%s.png", n, name)));
        // The latest dialog of the whole run, not necessarily this activity's; the isShowing check
        // keeps closed ones out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("   dialog " + dialog.getClass().getName() + ": " + texts(dialogDecor));
            System.out.println("   picture: " + save(draw(dialogDecor), String.format("%02d-%s-dialog.png", n, name)));
        }
        // The latest toast of the run, so a toast printed for an earlier screen can appear again
        // here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Depth-first over visible fragments only; a child is named after its parent with '>' between
     * them, e.g. HomeFragment>FeedFragment. Null entries in the manager's list are skipped, and
     * the LinkedHashSet keeps order while dropping a repeated path.
     */
    private static void fragments(FragmentManager manager, String prefix, Set<String> into) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                into.add(prefix + fragment.getClass().getSimpleName());
                fragments(fragment.getChildFragmentManager(), prefix + fragment.getClass().getSimpleName() + ">", into);
            }
        }
    }

    /** The toolbar's or action bar's title, else the first text on screen, else the label. */
    private static CharSequence title(Activity activity, View decor) {
        // A toolbar title wins; a toolbar with an empty title but its own text views gives the
        // first of those texts.
        Toolbar toolbar = find(decor, Toolbar.class);
        if (toolbar != null && !TextUtils.isEmpty(toolbar.getTitle())) {
            return toolbar.getTitle();
        }
        if (toolbar != null && !texts(toolbar).isEmpty()) {
            return texts(toolbar).iterator().next();
        }
        // The support action bar counts only while it is showing and has a non-empty title.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                && ((AppCompatActivity) activity).getSupportActionBar().isShowing()
                && !TextUtils.isEmpty(((AppCompatActivity) activity).getSupportActionBar().getTitle())) {
            return ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        Set<String> texts = texts(decor);
        return texts.isEmpty() ? activity.getTitle() : texts.iterator().next();
    }

    /**
     * Depth-first, parent before children; returns the first shown view of the type, or null when
     * the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown, non-empty texts inside the screen's bounds; an empty field shows its hint. */
    private static Set<String> texts(View view) {
        Set<String> texts = new LinkedHashSet<String>();
        collect(view, texts);
        return texts;
    }

    /**
     * Compares texts by the length of the set's string form: [A, BC] has length 7, and null counts
     * as 0 so any first non-empty set passes.
     */
    private static int length(Set<String> texts) {
        return texts == null ? 0 : texts.toString().length();
    }

    /**
     * A view that is not shown or has no part on screen is skipped with its whole subtree.
     * Whitespace runs become single spaces; an empty EditText contributes its hint in brackets,
     * and an empty hint, which gives "[]", is dropped.
     */
    private static void collect(View view, Set<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = String.valueOf(text.getText()).replaceAll("\\s+", " ").trim();
            if (shown.isEmpty() && view instanceof EditText && text.getHint() != null) {
                shown = ("[" + text.getHint() + "]").replaceAll("\\s+", " ");
            }
            if (!shown.isEmpty() && !"[]".equals(shown)) {
                texts.add(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Bitmap draw(View view) {
        // A view not laid out yet is measured to the display width exactly and at most the display
        // height, then laid out at the origin, so it can be drawn at its natural height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
            int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // ARGB_8888 keeps transparency, so areas the view leaves unpainted stay clear in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture as PNG, overwriting a file of the same name, and returns the file so
     * show() can print its path; the stream is closed in finally even if compress throws.
     */
    private File save(Bitmap bitmap, String fileName) throws Exception {
        File file = new File(out, fileName);
        OutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        return file;
    }

    /**
     * Signs a seed user in on the backend and stores the session as the sign-in screens do, as
     * for a returning user: the notification question was answered "not now" on an earlier start.
     */
    private static void signIn(BackendServer backend, String email) {
        // The device key is read from the same secure setting the app sees under Robolectric, so
        // the backend's sign-in matches this device.
        String deviceKey = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        BackendState state = backend.getState();
        BackendState.SignIn signIn;
        // Locked because backend threads read and change the same state.
        synchronized (state) {
            Account account = state.findUserByEmail(email);
            if (account == null) {
                throw new IllegalArgumentException("start.user: no seed user " + email + " in stubs/backend/data.json");
            }
            signIn = state.signIn(account, deviceKey);
        }
        // Stores what the sign-in screens store; the last two flags skip the notification
        // permission screen, which a signed-in user without them reaches first (see StartUpTest).
        Session session = new Session(RuntimeEnvironment.getApplication());
        session.setUserAccessToken(signIn.userToken);
        session.setAppAuthAccessToken(signIn.appToken);
        session.setEmail(signIn.account.email);
        session.setFirstName(signIn.account.first_name);
        session.setLastName(signIn.account.last_name);
        session.setLoginType(signIn.account.login_type);
        session.setIsUserLogin(true);
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
    }

    /**
     * Ends the run when the main looper does not come back for a minute (an endlessly animating
     * view keeps ShadowLooper busy): prints where the main thread is and halts the JVM.
     */
    private Thread watchdog(final Thread main) {
        // Checks every 5 s, so a stall halts the run between 60 and 65 s after the last progress.
        // halt(2) exits with code 2 at once, running no finally blocks or shutdown hooks, so the
        // backend is not stopped.
        Thread watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastProgress > 60000) {
                        System.out.println("== the main looper has not come back for 60 s (an endless animation?):");
                        // The main thread's stack shows where it is stuck, for example inside
                        // idleFor.
                        for (StackTraceElement frame : main.getStackTrace()) {
                            System.out.println("     at " + frame);
                        }
                        System.out.flush();
                        Runtime.getRuntime().halt(2);
                    }
                }
            }
        }, "AppStart-watchdog");
        // A daemon thread never keeps the JVM alive after the test ends.
        watchdog.setDaemon(true);
        watchdog.start();
        return watchdog;
    }
}
