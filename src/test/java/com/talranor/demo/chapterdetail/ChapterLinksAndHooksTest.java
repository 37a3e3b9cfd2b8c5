package com.talranor.demo.chapterdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrimex.inappbrowser.BrowserEvrimex;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.session.Session;
import com.talranor.demo.setting.SettingFragment;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapter screen's links (action buttons and description links open the in-app browser), the
 * rate-app prompt after the third counted view, its system hooks (screen off pauses, landscape
 * shows the player full screen, back forces portrait; audio plays on) and the mobile-data download
 * alert, each reached as a signed-in user reaches a lesson from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterLinksAndHooksTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;
    private ActivityController<ByjiBase> controller;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        System.setProperty("stub.exoplayer.durationMs", "600000");
        session = AppTestSupport.signIn(backend);
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
        session.setChapterHelp(true);
        Utils.SectionOffset = 0;
        Utils.totalCountSection = 0;
        Utils.ChapterOffset = 0;
        Utils.totalCountChapter = 0;
        Utils.isChapterSelected = false;
        Utils.pausedTime = 0;
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.exoplayer.durationMs");
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void anActionButtonAndADescriptionLinkOpenTheInAppBrowser() throws Exception {
        synchronized (state) {
            state.chapter("301").addProperty("html_description", "<p>See <a href=\"https://example.com/guide/light\">the guide</a></p>");
        }
        openLesson(0);
        media();
        ViewGroup buttons = (ViewGroup) screen().getView().findViewById(R.id.llv_chapterbtns);
        assertEquals("Read the handbook", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertBrowser(backend.getBaseUrl() + "/media/handbook.pdf", "#3F51B5", AppTestSupport.nextStartedActivity());

        // A tapped link of the description is handed to the page's client, which opens the site.
        WebView description = (WebView) screen().getView().findViewById(R.id.wv_chapterdetail_description);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("https://example.com/guide/light"));
        assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description,
                tap(Uri.parse("https://example.com/guide/light"))));
        assertBrowser("https://example.com", null, AppTestSupport.nextStartedActivity());
    }

    @Test
    public void theThirdCountedViewShowsTheRatePromptWhoseOkOpensTheStorePage() throws Exception {
        // Two audio/YouTube/Vimeo lessons were opened before; the podcast is the third.
        session.putVideoViewCount(2);
        openLesson(1);
        media();
        assertEquals(3, session.getVideoViewCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Enjoying Talranor?", ((TextView) prompt.findViewById(R.id.txt_enjo_app)).getText().toString());
        prompt.findViewById(R.id.btn_ok).performClick();
        Intent store = AppTestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.talranor.demo", store.getAction() + " " + store.getData());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void screenOffPausesLandscapeShowsThePlayerFullScreenAndBackForcesPortrait() throws Exception {
        openLesson(0);
        SimpleExoPlayer player = play();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idleFor(200);
        assertFalse(player.getPlayWhenReady());

        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(controller.get().getResources().getConfiguration());
        controller.configurationChange(land);
        View view = screen().getView();
        assertEquals(View.GONE, controller.get().getBaseToolbar().getVisibility());
        assertEquals(100f, ((LinearLayout.LayoutParams) view.findViewById(R.id.videoFrame).getLayoutParams()).weight, 0f);
        assertEquals(View.GONE, view.findViewById(R.id.hideLayout).getVisibility());

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().getRequestedOrientation());
        controller.get().onBackPressed();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        assertFalse(screen() instanceof ChapterDetailFragment);
    }

    @Test
    public void anAudioLessonKeepsPlayingWhenTheScreenGoesOff() throws Exception {
        openLesson(1);
        SimpleExoPlayer player = play();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idleFor(200);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void onMobileDataADownloadAsksFirstAndOkOpensTheSettings() throws Exception {
        // Robolectric's network is mobile data.
        openLesson(0);
        media();
        shadowOf(controller.get()).clickMenuItem(R.id.action_download);
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("You are on a cellular network. Download anyway?", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(String.valueOf(screen()), screen() instanceof SettingFragment);
    }

    /** The intent opens the in-app browser on that URL, headed by it, with that icon colour. */
    private static void assertBrowser(String url, String icon, Intent intent) {
        assertEquals(BrowserEvrimex.class.getName() + " " + url + " " + url + " " + icon,
                intent.getComponent().getClassName() + " " + intent.getStringExtra("url_to_load") + " "
                        + intent.getStringExtra("header") + " " + intent.getStringExtra("icon"));
    }

    /** A user's tap on a link of a loaded page, as the WebView hands it to its client. */
    private static WebResourceRequest tap(final Uri url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return url;
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Taps play on the chapter's player and waits until it plays. */
    private SimpleExoPlayer play() throws Exception {
        final VideoImageFragment media = media();
        media.getView().findViewById(R.id.ic_play).performClick();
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

    /** The chapter screen's player part, once the chapter has loaded. */
    private VideoImageFragment media() throws Exception {
        final VideoImageFragment[] media = new VideoImageFragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment screen = screen();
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

    /** From the launcher: the first course, its first section, the lesson at that row. */
    private void openLesson(int lesson) throws Exception {
        controller = AppTestSupport.openCourseFromHome(1);
        row(rows(2), 0).performClick();
        row(rows(5), lesson).findViewById(R.id.base_cardView).performClick();
        idle();
    }

    private Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    /** The list of the screen shown, once it holds that many rows. */
    private RecyclerView rows(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = screen() == null ? null : screen().getView();
                RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
                return list != null && list.getChildCount() > 0 && list.getAdapter().getItemCount() == count;
            }
        });
        return (RecyclerView) screen().getView().findViewById(R.id.recyclerView);
    }

    /** The row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper and moves the clock a little each round. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
