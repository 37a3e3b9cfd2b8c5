/*
 * Tests the detail fragment of lesson 301 inside ByjiBase: each test opens the lesson through
 * AppTestSupport, taps the like, favourite or comment controls, then polls with waitFor until the
 * fragment's labels show the expected text. Results are checked in the BackendState arrays, always
 * read under its lock, and in the session's gamification points. The base field is set by
 * openLesson, or directly in the drawing test, and screen(), view() and text() all read through
 * it. Sheet helpers count rows by view type so that a trailing loader row is not counted.
 */
package com.talranor.demo.chapterdetail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Likes, favourites and comments on a lesson's detail screen (ChapterDetailFragment), opened as
 * a signed-in user opens it: Courses tab, a course, a section, a lesson. Counts, the "+N" points
 * labels, the comment dialog (CommentsHandlingDialog) and the likes, favourites and comments
 * bottom sheets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterLikesCommentsTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;
    /**
     * Set by openLesson or directly in a test; every view lookup goes through its base_container
     * fragment.
     */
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
    public void aLikeAndAFavouriteCountAwardPointsAndTakenBackUndoIt() throws Exception {
        openLesson("2 Likes");
        // The three labels give the points for a like, a favourite and a comment.
        assertEquals("+5 +3 +4", text(R.id.label_like_point) + " " + text(R.id.label_fav_point) + " "
                + text(R.id.label_point_comment));
        // Taken after the lesson opens, so only the taps below change it.
        int points = session.getGamificationPoint();

        view(R.id.ic_like_anim).performClick();
        // The like goes to the backend first and the label only updates on the reply, so the test
        // polls instead of asserting at once.
        AppTestSupport.waitFor(textIs(R.id.txt_like, "3 Likes"));
        assertEquals(1, entries("likes"));
        assertEquals(points + 5, session.getGamificationPoint());
        // A second tap takes the like back and subtracts the same 5 points.
        view(R.id.ic_like_anim).performClick();
        AppTestSupport.waitFor(textIs(R.id.txt_like, "2 Likes"));
        assertEquals(0, entries("likes"));
        assertEquals(points, session.getGamificationPoint());

        view(R.id.ic_favourite_anim).performClick();
        AppTestSupport.waitFor(textIs(R.id.txt_favorites, "1 Favorite"));
        assertEquals(1, entries("favorites"));
        assertEquals(points + 3, session.getGamificationPoint());
        view(R.id.ic_favourite_anim).performClick();
        // Zero favourites shows a text of its own instead of a count.
        AppTestSupport.waitFor(textIs(R.id.txt_favorites, "No favorites yet"));
        assertEquals(0, entries("favorites"));
        assertEquals(points, session.getGamificationPoint());
    }

    @Test
    public void aCommentNeedsTextAndARatingThenIsShownEditedAndDeleted() throws Exception {
        openLesson("2 Likes");
        view(R.id.ic_comment_anim).performClick();
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with neither text nor a rating sends nothing.
        dialog.findViewById(R.id.ok).performClick();
        ((EditText) dialog.findViewById(R.id.userComment)).setText("Say \"cheese\" to the light");
        // Text alone, without a rating, still sends nothing, and the dialog stays open.
        dialog.findViewById(R.id.ok).performClick();
        idleFor(300);
        assertEquals(0, entries("comments"));
        assertTrue(dialog.isShowing());

        // Star 4 sets the rating that is later stored as 4.
        dialog.findViewById(R.id.wpv_star4).performClick();
        idleFor(300);
        EditText text = (EditText) dialog.findViewById(R.id.userComment);
        // Text of spaces only counts as empty.
        text.setText("   ");
        dialog.findViewById(R.id.ok).performClick();
        idleFor(300);
        assertEquals(0, entries("comments"));
        text.setText("Say \"cheese\" to the light");
        dialog.findViewById(R.id.ok).performClick();
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "1 Comment"));
        // the app sends the text escaped (escapeJava)
        assertEquals("Say \\\"cheese\\\" to the light 4", comment("comment") + " " + comment("rating"));
        RecyclerView preview = (RecyclerView) view(R.id.commentRecyclerView);
        AppTestSupport.waitFor(rowText(preview, R.id.txt_comment, "Say \"cheese\" to the light"));

        preview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_edit).performClick();
        AppTestSupport.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText field = (EditText) edit.findViewById(R.id.userComment);
        // The edit dialog opens with the text unescaped.
        assertEquals("Say \"cheese\" to the light", field.getText().toString());
        field.setText("Say cheese, softly");
        edit.findViewById(R.id.ok).performClick();
        AppTestSupport.waitFor(rowText(preview, R.id.txt_comment, "Say cheese, softly"));
        // Editing only the text keeps the rating of 4.
        assertEquals("Say cheese, softly 4", comment("comment") + " " + comment("rating"));

        preview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ic_delete).performClick();
        AppTestSupport.idle();
        // The delete asks for confirmation; confirm taps its positive button.
        confirm();
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "No comments yet"));
        assertEquals(0, entries("comments"));
    }

    @Test
    public void theLikesFavouritesAndCommentsSheetsListWhoDidItAPageAtATime() throws Exception {
        synchronized (state) {
            // Adds 25 likes with ids 101 to 125 and 25 comments with ids 201 to 225, all by user 2
            // on lesson 301.
            for (int i = 1; i <= 25; i++) {
                state.array("likes").add(entry("like_id", 100 + i, "2", "301"));
                state.array("comments").add(comment(200 + i, "Comment " + i));
            }
            state.array("favorites").add(entry("favorite_id", 300, "3", "301"));
        }
        // 27 is the two likes the lesson already has plus the 25 added.
        openLesson("27 Likes");

        view(R.id.txt_like).performClick();
        // The sheet first shows a page of 20 rows.
        RecyclerView likes = sheetList(20);
        // Scrolling far past the end loads the next page, the remaining 5, for 25 in all.
        likes.scrollBy(0, 100000);
        AppTestSupport.waitFor(count(likes, 25));
        assertEquals("Pat Pending", rowTextAt(likes, 0, R.id.txt_userName));
        dismissSheet();

        view(R.id.txt_favorites).performClick();
        RecyclerView favourites = sheetList(1);
        assertEquals("Sam Social", rowTextAt(favourites, 0, R.id.txt_userName));
        dismissSheet();

        view(R.id.txt_comments).performClick();
        RecyclerView comments = sheetList(20);
        // The last comment added is listed first.
        assertEquals("Comment 25", rowTextAt(comments, 0, R.id.txt_comment));
        comments.scrollBy(0, 100000);
        AppTestSupport.waitFor(count(comments, 25));
    }

    @Test
    public void theOwnCommentDeletedInTheCommentsSheetIsGoneFromTheLessonsCount() throws Exception {
        synchronized (state) {
            state.array("comments").add(comment(501, "Someone else's"));
            JsonObject mine = comment(502, "My own");
            // With user_id 1 this comment is the one the sheet treats as the user's own and gives
            // a delete icon.
            mine.addProperty("user_id", "1");
            state.array("comments").add(mine);
        }
        openLesson("2 Likes");
        // The two comments added above.
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "2 Comments"));
        view(R.id.txt_comments).performClick();
        RecyclerView comments = sheetList(2);
        assertEquals("My own", rowTextAt(comments, 0, R.id.txt_comment));
        // The other user's comment has no delete icon.
        assertEquals(View.GONE, AppTestSupport.row(comments, 1).findViewById(R.id.ic_delete).getVisibility());
        AppTestSupport.row(comments, 0).findViewById(R.id.ic_delete).performClick();
        AppTestSupport.idle();
        confirm();
        AppTestSupport.waitFor(textIs(R.id.txt_comments, "1 Comment"));
        assertEquals(1, entries("comments"));
        // The comment left is the other user's.
        assertEquals("Someone else's", comment("comment"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withPointsTheLikeFavouriteAndCommentButtonsShowTheirPictureOnTheLessonPageAndPropertyScreens() throws Exception {
        // a returning user, who has seen the lesson screen's help
        session.setChapterHelp(true);
        openLesson("2 Likes");
        assertPointButtonsDrawn();
        // the page lesson
        base = AppTestSupport.openLesson(1, 1, 4).get();
        assertPointButtonsDrawn();
        // the homes course's first property
        base = AppTestSupport.openPropertyShown();
        assertPointButtonsDrawn();
    }

    // ---- the way there

    /** Launcher, the first course, its first section, its first lesson (301), once it shows that likes label. */
    private void openLesson(final String likes) throws Exception {
        base = AppTestSupport.openLesson(1, 0, 0).get();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the detail fragment is in place, has its view, and shows the given
                // likes text, which also means the counts have arrived.
                return screen() instanceof ChapterDetailFragment && screen().getView() != null
                        && likes.equals(text(R.id.txt_like));
            }
        });
    }

    /**
     * Once the screen shows the like, favourite and comment SparkButtons, each draws its shape:
     * a picture of the button has its unchecked grey or checked red in a good part of its area.
     */
    private void assertPointButtonsDrawn() throws Exception {
        final int[] ids = {R.id.ic_like_anim, R.id.ic_favourite_anim, R.id.ic_comment_anim};
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int id : ids) {
                    // The screen can be between fragments while waiting, so a missing fragment or
                    // view is treated as not shown yet.
                    View button = screen() == null || screen().getView() == null ? null : view(id);
                    if (button == null || !button.isShown()) {
                        return false;
                    }
                }
                return true;
            }
        });
        for (int id : ids) {
            View button = view(id);
            Bitmap picture = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(picture));
            int tinted = 0;
            for (int x = 0; x < picture.getWidth(); x++) {
                for (int y = 0; y < picture.getHeight(); y++) {
                    int pixel = picture.getPixel(x, y);
                    // Counts pixels exactly equal to the unchecked grey or the checked red.
                    if (pixel == Color.rgb(189, 189, 189) || pixel == Color.rgb(239, 83, 80)) {
                        tinted++;
                    }
                }
            }
            // More than a tenth of the area must be tinted: a 100 by 100 button needs over 1000
            // such pixels, using integer division.
            assertTrue(button.getContentDescription() + " on " + screen().getClass().getSimpleName(),
                    tinted > picture.getWidth() * picture.getHeight() / 10);
        }
    }

    private Fragment screen() {
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Callable<Boolean> textIs(final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(id));
            }
        };
    }

    /** The list of the bottom sheet shown, once it holds that many rows. */
    private RecyclerView sheetList(int count) throws Exception {
        // A one-element array lets the anonymous Callable hand the list back out.
        final RecyclerView[] list = new RecyclerView[1];
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = AppTestSupport.sheetList(base);
                return list[0] != null;
            }
        });
        // The list is found first, then the same list is polled until it holds that many items.
        AppTestSupport.waitFor(count(list[0], count));
        return list[0];
    }

    private void dismissSheet() {
        // Idles after dismissing so the sheet is gone before the next tap.
        AppTestSupport.sheet(base).dismiss();
        AppTestSupport.idle();
    }

    private static Callable<Boolean> count(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null adapter means the list is not filled yet, so it counts as not ready.
                return list.getAdapter() != null && itemsOf(list) == count;
            }
        };
    }

    /** Rows that are items (a footer loader row has no user name). */
    private static int itemsOf(RecyclerView list) {
        int items = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Counts rows of the same view type as row 0, so row 0 must be an item; an empty
            // adapter gives 0 without reading a type.
            if (list.getAdapter().getItemViewType(i) == list.getAdapter().getItemViewType(0)) {
                items++;
            }
        }
        return items;
    }

    private static Callable<Boolean> rowText(final RecyclerView list, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 0 is only read once the adapter has a row.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && expected.equals(rowTextAt(list, 0, id));
            }
        };
    }

    private static String rowTextAt(RecyclerView list, int position, int id) {
        return ((TextView) AppTestSupport.row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the alert shown. */
    private static void confirm() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // The alert may be a support or a framework AlertDialog, or a custom dialog with its own
        // ok view.
        if (alert instanceof AlertDialog) {
            ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (alert instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            alert.findViewById(R.id.ok).performClick();
        }
        // Lets the request the confirmation started run.
        AppTestSupport.idle();
    }

    // ---- the backend

    private int entries(String array) {
        synchronized (state) {
            return state.array(array).size();
        }
    }

    private String comment(String field) {
        synchronized (state) {
            // Reads the first comment entry; it fails if there are none.
            return state.array("comments").get(0).getAsJsonObject().get(field).getAsString();
        }
    }

    private static JsonObject entry(String idField, int id, String userId, String chapterId) {
        // An entry in the shape the backend keeps for likes, favourites and comments: its id under
        // the given field, the user and the lesson.
        JsonObject e = new JsonObject();
        e.addProperty(idField, String.valueOf(id));
        e.addProperty("user_id", userId);
        e.addProperty("chapter_video_id", chapterId);
        e.addProperty("date", "2026-12-01 09:00:00 AM");
        return e;
    }

    private static JsonObject comment(int id, String text) {
        // A comment by user 2 on lesson 301, rated 5 and approved.
        JsonObject e = entry("comment_id", id, "2", "301");
        e.addProperty("comment", text);
        e.addProperty("rating", "5");
        e.addProperty("approval_status", "approved");
        return e;
    }

    // ---- the looper

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by the given time, running tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
