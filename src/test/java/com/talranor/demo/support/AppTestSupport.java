package com.talranor.demo.support;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.chapterdetail.ChapterDetailFragment;
import com.talranor.demo.chapterdetail.VideoImageFragment;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.propertychapterdetail.PropertyChapterDetailFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend stand-in on an ephemeral port with the app pointed at it, a session
 * as after sign-in, and waiting for Volley's replies on the main looper.
 */
public final class AppTestSupport {

    public static final String LEARNER = "learner@example.com";
    public static final String PASSWORD = "Password1";

    private AppTestSupport() {
    }

    /**
     * Starts the backend stand-in and points the app at it.
     */
    public static BackendServer startBackend() throws Exception {
        resetAppStatics();
        BackendServer backend = new BackendServer();
        backend.start(0);
        System.setProperty("api.base.url", backend.getBaseUrl());
        return backend;
    }

    /**
     * Puts the app's shared static state back as a new process has it: Robolectric keeps statics
     * from one test to the next.
     */
    private static void resetAppStatics() {
        Utils.CourseOffset = 0;
        Utils.ChapterOffset = 0;
        Utils.SectionOffset = 0;
        Utils.NotesOffset = 0;
        Utils.NotificationOffset = 0;
        Utils.FavsOffset = 0;
        Utils.totalCountCourse = 0;
        Utils.totalCountChapter = 0;
        Utils.totalCountSection = 0;
        Utils.totalCountNotify = 0;
        Utils.totalCountFav = 0;
        Utils.arrSingleVideoDownloadUrls.clear();
        Utils.arrAllVideosDownloadUrls.clear();
        Utils.arrAllChapterIDs.clear();
        Utils.strCurrentVideoDownloadUrl = null;
        Utils.arrayFavList.clear();
        Utils.arrayHistoryList.clear();
        Utils.isSequence = 0;
        Utils.pausedTime = 0;
        Utils.videoPlayedTime = 0;
        Utils.intCurretnSliderIndex = 0;
        Utils.isChapterSelected = false;
        Utils.isRedirectionToChapter = false;
        Utils.isChapterFromSectionList = false;
        Utils.isFromFav = false;
        Utils.isFromHis = false;
        Utils.isCourseintroDownloading = false;
        Utils.result = false;
        Utils.quiz_complete = false;
    }

    public static void stopBackend(BackendServer backend) {
        System.clearProperty("api.base.url");
        if (backend != null) {
            backend.stop();
        }
        endMixpanelThreads();
    }

    /**
     * Quits the Mixpanel worker threads that this test's app started, as the end of its process
     * does on a device. Robolectric gives each test a new application, so each test adds its own;
     * left running, their timed work would run while the next test starts and has no application
     * yet, and fail that test.
     */
    private static void endMixpanelThreads() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().startsWith("com.mixpanel.android")) {
                ((HandlerThread) thread).quit();
            }
        }
    }

    /**
     * Signs the seed learner in on the backend and stores the session as the sign-in screens do.
     */
    public static Session signIn(BackendServer backend) {
        Context context = RuntimeEnvironment.getApplication();
        String deviceKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        BackendState state = backend.getState();
        BackendState.SignIn signIn;
        synchronized (state) {
            signIn = state.signIn(state.findUserByEmail(LEARNER), deviceKey);
        }
        Session session = new Session(context);
        session.setUserAccessToken(signIn.userToken);
        session.setAppAuthAccessToken(signIn.appToken);
        session.setEmail(LEARNER);
        session.setFirstName(signIn.account.first_name);
        session.setLastName(signIn.account.last_name);
        session.setLoginType("email");
        session.setIsUserLogin(true);
        return session;
    }

    /** {@link #signIn(BackendServer)}, with the first-start prompts answered as on an earlier start (notifications "not now"). */
    public static Session signInPastPrompts(BackendServer backend) {
        Session session = signIn(backend);
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
        return session;
    }

    /**
     * Sends the connectivity broadcast that the system sends to a newly registered receiver.
     */
    public static void connectivityBroadcast() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts the app as the launcher does (the splash screen, then the connectivity broadcast) and
     * returns the intent of the screen it goes on to.
     */
    public static Intent startFromLauncher() throws Exception {
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        connectivityBroadcast();
        return nextStartedActivity();
    }

    /**
     * Runs the main looper until the app starts an activity and returns that intent.
     */
    public static Intent nextStartedActivity() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * From the launcher to the home screen with its course list loaded: the list of the last tab
     * shows rows and holds the four seed courses (the sticky post first).
     */
    public static MainActivity openHome() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class, startFromLauncher()).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView courses = courseList(home);
                return courses != null && courses.getChildCount() > 0 && courses.getAdapter().getItemCount() == 4;
            }
        });
        return home;
    }

    /**
     * {@link #openHome()}, then a tap on the course list's row at that adapter position (the
     * sticky post is row 0); returns the set-up screen the tap starts.
     */
    public static ActivityController<ByjiBase> openCourseFromHome(int row) throws Exception {
        row(courseList(openHome()), row).performClick();
        return Robolectric.buildActivity(ByjiBase.class, nextStartedActivity()).setup();
    }

    /** {@link #openCourseFromHome(int)}, then taps on the section row (of 2) and on the lesson row's card (of 5). */
    public static ActivityController<ByjiBase> openLesson(int courseRow, int sectionRow, int lessonRow) throws Exception {
        ActivityController<ByjiBase> controller = openCourseFromHome(courseRow);
        row(controller.get(), 2, sectionRow).performClick();
        row(controller.get(), 5, lessonRow).findViewById(R.id.base_cardView).performClick();
        return controller;
    }

    /** {@link #openLesson(int, int, int)}, then waits until the chapter screen shows the lesson's heading; returns the screen. */
    public static ByjiBase openLessonShown(int courseRow, int sectionRow, int lessonRow) throws Exception {
        ByjiBase base = openLesson(courseRow, sectionRow, lessonRow).get();
        waitForShown(base, ChapterDetailFragment.class, R.id.txt_heading);
        return base;
    }

    /** Waits until the screen's container holds a fragment of that class whose view shows text in that text view. */
    private static void waitForShown(final ByjiBase base, final Class<? extends Fragment> screen, final int textId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                return screen.isInstance(f) && f.getView() != null && ((TextView) f.getView().findViewById(textId)).length() > 0;
            }
        });
    }

    /** {@link #openCourseFromHome(int)} on the homes course, a tap on its first property's card, then waits until the property screen shows its address; returns the screen. */
    public static ByjiBase openPropertyShown() throws Exception {
        final ByjiBase base = openCourseFromHome(2).get();
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
                return list[0] != null && list[0].getChildCount() > 0 && list[0].getAdapter().getItemCount() >= 3;
            }
        });
        row(list[0], 0).findViewById(R.id.base_cardView).performClick();
        waitForShown(base, PropertyChapterDetailFragment.class, R.id.txt_address);
        return base;
    }

    /** Starts the app from the launcher, taps the account tab's "My history" row and returns the set-up screen it starts. */
    public static ActivityController<ByjiBase> openHistoryFromHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, startFromLauncher()).setup().get();
        idleFor(200);
        BottomNavigationView tabs = (BottomNavigationView) home.findViewById(R.id.navigation);
        ((BottomNavigationMenuView) tabs.getChildAt(0)).getChildAt(4).performClick();
        idleFor(200);
        RecyclerView menu = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.recyclerView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && "My history".equals(title.getText().toString())) {
                menu.getChildAt(i).findViewById(R.id.rlv_menu_root).performClick();
            }
        }
        return Robolectric.buildActivity(ByjiBase.class, nextStartedActivity()).setup();
    }

    /** The list of the screen the base shows, once it shows rows and holds that many items. */
    public static RecyclerView shownList(final ByjiBase base, final int count) throws Exception {
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
                return list[0] != null && list[0].getChildCount() > 0 && list[0].getAdapter().getItemCount() == count;
            }
        });
        return list[0];
    }

    /** The row at that position of {@link #shownList(ByjiBase, int)}, scrolled into view. */
    public static View row(ByjiBase base, int count, int position) throws Exception {
        return row(shownList(base, count), position);
    }

    /** The row at that adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog fragment (a bottom sheet) the activity shows with its dialog showing, or null. */
    public static DialogFragment sheet(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    /** The list of the bottom sheet ({@link #sheet(FragmentActivity)}) the activity shows, or null. */
    public static RecyclerView sheetList(FragmentActivity activity) {
        DialogFragment sheet = sheet(activity);
        return sheet == null ? null : (RecyclerView) sheet.getDialog().findViewById(R.id.recyclerView);
    }

    /** The player part (VideoImageFragment) of the chapter screen the base shows, once it has loaded. */
    public static VideoImageFragment chapterMedia(final ByjiBase base) throws Exception {
        final VideoImageFragment[] media = new VideoImageFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment screen = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                if (!(screen instanceof ChapterDetailFragment) || screen.getView() == null) {
                    return false;
                }
                for (Fragment child : screen.getChildFragmentManager().getFragments()) {
                    if (child instanceof VideoImageFragment && child.getView() != null) {
                        media[0] = (VideoImageFragment) child;
                    }
                }
                return media[0] != null;
            }
        });
        return media[0];
    }

    /** Taps play on the chapter's player ({@link #chapterMedia(ByjiBase)}) and returns the player once it plays. */
    public static SimpleExoPlayer play(ByjiBase base) throws Exception {
        chapterMedia(base).getView().findViewById(R.id.ic_play).performClick();
        return playing(base);
    }

    /** The player of the chapter's player part, once it plays. */
    public static SimpleExoPlayer playing(ByjiBase base) throws Exception {
        final VideoImageFragment media = chapterMedia(base);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return media.getVideoView() != null && media.getVideoView().getPlayer() != null
                        && media.getVideoView().getPlayer().getPlaybackState() == ExoPlayer.STATE_READY
                        && media.getVideoView().getPlayer().getPlayWhenReady();
            }
        });
        return media.getVideoView().getPlayer();
    }

    /** The list of home's last tab fragment (the Courses tab as home opens), or null before it shows. */
    private static RecyclerView courseList(MainActivity home) {
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        View view = tabs.isEmpty() ? null : tabs.get(tabs.size() - 1).getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    /**
     * Runs the main looper until the condition holds (Volley answers from its own threads), at
     * most thirty seconds (a loaded machine answers slowly).
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * {@link #idleUntil(Callable)} an alert shows that is not a request's progress dialog (a
     * ProgressDialog is an AlertDialog too, and shows until the reply comes); returns it.
     */
    public static AlertDialog waitForAlert() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper and moves its clock 100 ms a round until the condition holds (300 rounds at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** Runs the main looper's work that is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for a while, letting replies arrive and posted work run.
     */
    public static void idleFor(long millis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            Thread.sleep(25);
        }
        looper.idle();
    }

    /** The next service started of that class (those of other classes passed over). */
    public static Intent startedService(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getName() + " not started");
    }

    /** Installs an app whose activity (a class name) takes plain-text shares. */
    public static void installShareApp(String packageName, String activity) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName share = new ComponentName(packageName, activity);
        packages.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(share, filter);
    }

    /** An app whose activity takes that filter (and that type, when given). */
    public static void installViewer(IntentFilter filter, String type) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        packages.addActivityIfNotPresent(viewer);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        packages.addIntentFilterForActivity(viewer, filter);
    }
}
