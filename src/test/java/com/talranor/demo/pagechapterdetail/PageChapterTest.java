/*
 * Tests a page lesson under Robolectric with a local backend. openPage reaches the lesson through
 * AppTestSupport.openLesson, then waits until PageChapterDetailFragment is in base's container and
 * its WebView has loaded the page URL. Robolectric's WebView runs no pages, so the tests call its
 * WebViewClient and JavaScript interface directly, as page events would. They check the intents
 * started, the WebView's height, the counters on screen, and the backend's likes, favorites and
 * comments arrays for chapter 310. Comments are seeded into the state under its lock before the
 * lesson opens, so the first load already counts them.
 */
package com.talranor.demo.pagechapterdetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.evrimex.inappbrowser.BrowserEvrimex;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.note.NoteFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page lesson (PageChapterDetailFragment) as a signed-in user opens it: Courses tab, a course,
 * a section, the page lesson. Its page, mail and other links, the script's resize hook, like,
 * favourite, comment and notes; a link opened in the in-app browser (BrowserEvrimex).
 */
@RunWith(RobolectricTestRunner.class)
public class PageChapterTest {

    /**
     * A fresh backend per test; state is always touched under its own lock. session gives the
     * user's points before and after comment actions.
     */
    private BackendServer backend;
    private BackendState state;
    private Session session;
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void thePageLoadsSendsMailLinksOutAndResizesToItsContent() throws Exception {
        WebView web = openPage();
        assertEquals("Composition cheat sheet (page)", base.getBaseToolbar().getTitle().toString());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true keeps the WebView from loading the mailto link itself. The fragment
        // starts an ACTION_SENDTO intent with the same URI instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:support@example.com"));
        Intent mail = shadowOf(base).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", mail.getAction() + " " + mail.getDataString());

        // once loaded, the page's script reports its height to the app
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:MyApp.resize(document.body.getBoundingClientRect().height)",
                shadowOf(web).getLastLoadedUrl());
        ((PageChapterDetailFragment) shadowOf(web).getJavascriptInterface("MyApp")).resize(400);
        AppTestSupport.idle();
        float density = base.getResources().getDisplayMetrics().density;
        // The reported height is in CSS pixels and is scaled by density, then truncated to int. At
        // density 2.0 a height of 400 becomes 800.
        assertEquals((int) (400 * density), web.getLayoutParams().height);
    }

    @Test
    public void onThePageALikeAFavouriteAndACommentReachTheBackendAndNotesOpen() throws Exception {
        openPage();
        view(R.id.ic_like).performClick();
        // Each tap waits for the counter on screen to show 1, which comes after the backend's
        // reply.
        AppTestSupport.waitFor(textIs(R.id.txt_like, "1 Like"));
        view(R.id.ic_favourite).performClick();
        AppTestSupport.waitFor(textIs(R.id.txt_favorites, "1 Favorite"));
        view(R.id.ic_comment).performClick();
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A four-star rating and a text are set in the comment dialog, then its OK button sends
        // them.
        dialog.findViewById(R.id.wpv_star4).performClick();
        ((EditText) dialog.findViewById(R.id.userComment)).setText("Thirds, got it");
        dialog.findViewById(R.id.ok).performClick();
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "1 Comment"));
        // entryFor joins every entry's chapter id, so one entry each gives "310". Two entries in
        // one array would read "310310" and fail.
        assertEquals("310 310 310", entryFor("likes") + " " + entryFor("favorites") + " " + entryFor("comments"));

        // fab2 opens the notes in the same ByjiBase, scoped to this lesson by its chapter_id
        // argument.
        view(R.id.fab2).performClick();
        AppTestSupport.idle();
        assertTrue(screen() instanceof NoteFragment);
        assertEquals("chapterDetail 310", screen().getArguments().getString("fragment") + " "
                + screen().getArguments().getString("chapter_id"));
    }

    @Test
    public void aLinkOpensInTheBrowserThroughItsRedirectAsAPdfAndBackGoesThroughTheHistory() throws Exception {
        WebView page = openPage();
        String link = backend.getBaseUrl() + "/share/chapter/305";
        // A link to the backend is not handled in the page. It starts an intent for
        // BrowserEvrimex.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        Intent intent = shadowOf(base).getNextStartedActivity();
        assertEquals(BrowserEvrimex.class.getName(), intent.getComponent().getClassName());

        BrowserEvrimex browser = Robolectric.buildActivity(BrowserEvrimex.class, intent).setup().get();
        WebView web = (WebView) browser.findViewById(com.evrimex.inappbrowser.R.id.wvBrowser);
        // The share link leads to the handbook PDF. The browser loads the PDF inside a document
        // viewer URL that carries the PDF's address as its url parameter.
        String pdf = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + backend.getBaseUrl() + "/media/handbook.pdf";
        AppTestSupport.waitFor(loaded(web, pdf));
        // The action bar shows the link as it was opened, not the viewer URL.
        assertEquals(link, browser.getSupportActionBar().getTitle());
        // the WebView keeps each page it shows in its history
        shadowOf(web).pushEntryToHistory(pdf);
        String next = backend.getBaseUrl() + "/media/page.html";
        // A plain link inside the browser loads in the same WebView instead of starting another
        // activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(next);

        // With two history entries, the first back returns to the PDF. The second, with nothing
        // left behind it, finishes the browser.
        browser.onBackPressed();
        assertEquals(pdf, web.getOriginalUrl());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void readingTheCommentsTakesNoPointsDeletingTheOwnCommentTakesItsPointsBack() throws Exception {
        synchronized (state) {
            // Twenty comments by user "2", ids 501 to 520, plus the user's own as 521, all
            // approved on chapter 310.
            for (int i = 1; i <= 20; i++) {
                state.array("comments").add(comment(500 + i, "2", "Comment " + i));
            }
            state.array("comments").add(comment(521, "1", "My own"));
        }
        openPage();
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "21 Comments"));
        // Points are read after the page has loaded, so only the sheet's loading is measured.
        int points = session.getGamificationPoint();
        view(R.id.txt_comments).performClick();
        // The anonymous Callable can only use final locals, so the sheet's list is passed out
        // through a one-slot array.
        final RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // sheetList looks up the comment sheet's list on each poll. The list may not exist
                // yet, hence the null checks.
                list[0] = AppTestSupport.sheetList(base);
                // The first load fills the sheet with 20 of the 21 comments.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == 20;
            }
        });
        // the second page loads into the open sheet
        list[0].scrollBy(0, 100000);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list[0].getAdapter().getItemCount() == 21;
            }
        });
        // Loading both pages leaves the user's points unchanged.
        assertEquals(points, session.getGamificationPoint());

        // The test expects the user's own comment in row 0, with a delete icon on it.
        assertEquals("My own", ((TextView) AppTestSupport.row(list[0], 0).findViewById(R.id.txt_comment)).getText().toString());
        AppTestSupport.row(list[0], 0).findViewById(R.id.ic_delete).performClick();
        AppTestSupport.idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "20 Comments"));
        // Confirming removes the comment from the count and takes 4 points back from the user.
        assertEquals(points - 4, session.getGamificationPoint());
    }

    // ---- the screens

    /** Opens the page lesson (course row 1, section row 1, lesson row 4); returns its WebView once the page loads. */
    private WebView openPage() throws Exception {
        base = AppTestSupport.openLesson(1, 1, 4).get();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen() instanceof PageChapterDetailFragment && screen().getView() != null;
            }
        });
        // The WebView counts as ready once its last loaded URL is the backend's page.html.
        WebView web = (WebView) view(R.id.wvPage);
        AppTestSupport.waitFor(loaded(web, backend.getBaseUrl() + "/media/page.html"));
        return web;
    }

    private Fragment screen() {
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    /**
     * The view is looked up again on each call, so the condition follows whatever fragment the
     * container shows at that moment.
     */
    private Callable<Boolean> textIs(final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(((TextView) view(id)).getText().toString());
            }
        };
    }

    private static Callable<Boolean> loaded(final WebView web, final String url) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url.equals(shadowOf(web).getLastLoadedUrl());
            }
        };
    }

    /**
     * Builds a comment entry as the backend's comments array holds it. Every entry is for chapter
     * 310, rated 5 and approved, with a fixed date.
     */
    private static JsonObject comment(int id, String userId, String text) {
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", String.valueOf(id));
        c.addProperty("user_id", userId);
        c.addProperty("chapter_video_id", "310");
        c.addProperty("comment", text);
        c.addProperty("rating", "5");
        c.addProperty("approval_status", "approved");
        c.addProperty("date", "2026-12-01 09:00:00 AM");
        return c;
    }

    /** The chapter id of the backend's entries of that kind (one expected). */
    private String entryFor(String array) {
        // Reads the array under the state lock and joins the chapter ids without separators.
        synchronized (state) {
            StringBuilder ids = new StringBuilder();
            for (JsonElement e : state.array(array)) {
                ids.append(e.getAsJsonObject().get("chapter_video_id").getAsString());
            }
            return ids.toString();
        }
    }
}
