/*
 * Drives the notes screens of the app under Robolectric against a local backend. Each test signs
 * in, opens the home activity, then reaches a notes list of all notes, of one course or of one
 * lesson, and acts on it by tapping views. Results are checked twice: in the widgets of the
 * fragment in base's container, and in the backend's JSON state, which is read under a lock on
 * that state. The helpers share the fields home and base, so current(), row() and field() work
 * only after a test has set base by opening a notes screen. tap() asserts that the view is visible
 * and enabled, and idles the main looper 150 ms after each click.
 */
package com.talranor.demo.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.home.MainActivity;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notes a signed-in user keeps: opened by the notes button of the course list (all notes),
 * of a course's sections (the course's notes) or of a section's chapters (the section's notes);
 * adding, editing and deleting a note.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * The backend is started fresh for each test. Its state is read here only inside blocks
     * synchronized on it.
     */
    private BackendServer backend;
    private BackendState state;
    /**
     * home is built in setUp. base stays null until a test opens a ByjiBase, and it is replaced
     * each time one is opened.
     */
    private MainActivity home;
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
        home = Robolectric.buildActivity(MainActivity.class, AppTestSupport.startFromLauncher()).setup().get();
        // Setup goes on only once the course list fragment has rows and the notes FAB is shown.
        // Both are tapped later, and tap() would fail on a hidden view.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return courseList() != null && courseList().getChildCount() > 0 && home.findViewById(R.id.fab).isShown();
            }
        });
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void notesButtonsListAllNotesTheCoursesOrTheSections() throws Exception {
        tap(home.findViewById(R.id.fab));
        // Robolectric records a started activity but does not launch it. The test reads the intent
        // and builds ByjiBase from it by hand.
        Intent notes = AppTestSupport.nextStartedActivity();
        assertEquals("note", notes.getStringExtra("redirectTo"));
        base = Robolectric.buildActivity(ByjiBase.class, notes).setup().get();
        // The home FAB lists all three of the user's notes. Each course's notes button narrows
        // this to that course's one note.
        assertEquals(Arrays.asList("Aperture", "Ask about the garden", "Buy a tripod"), noteTitles());

        // Each call replaces base with a new ByjiBase for that course.
        openNotesOfCourse("Photography for beginners");
        assertEquals(Collections.singletonList("Buy a tripod"), noteTitles());
        openNotesOfCourse("Homes in Springfield");
        assertEquals(Collections.singletonList("Ask about the garden"), noteTitles());
    }

    @Test
    public void addedNoteIsKeptForTheCourseAndListed() throws Exception {
        openNotesOfCourse("Photography for beginners");
        tap(base.fab);
        edit("Pack the ND filter", "For long exposures\nby day");
        tap(base.fab);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Saving returns to the list, so the condition is the NoteFragment holding one
                // more row than before.
                return current() instanceof NoteFragment && shownTitles().size() == 2;
            }
        });
        assertEquals(Arrays.asList("Pack the ND filter", "Buy a tripod"), noteTitles());
        // On screen the description keeps a real line break. In the backend it is stored with the
        // two characters backslash and n, which the Java literal "\\n" spells.
        assertEquals("For long exposures\nby day", rowText(0, R.id.txt_noteDescription));
        JsonObject added = note("Pack the ND filter");
        assertEquals("101", added.get("course_id").getAsString());
        assertEquals("For long exposures\\nby day", added.get("description").getAsString());
    }

    @Test
    public void editedNoteIsSavedAndShown() throws Exception {
        openNotesOfCourse("Photography for beginners");
        // Row 0 is this course's only note, "Buy a tripod". Its edit icon opens the form already
        // filled with that note.
        tap(row(0).findViewById(R.id.ic_edit));
        assertEquals("Buy a tripod", field(R.id.edt_NoteTitle).getText().toString());
        edit("Buy a light tripod", "Under 1.5 kg");
        tap(base.fab);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof NoteFragment && shownTitles().contains("Buy a light tripod");
            }
        });
        assertEquals(Collections.singletonList("Buy a light tripod"), noteTitles());
        assertEquals("Under 1.5 kg", rowText(0, R.id.txt_noteDescription));
        assertEquals("Under 1.5 kg", note("Buy a light tripod").get("description").getAsString());
        // The note found under the new title still has note_id 801, so the edit changed the
        // existing entry.
        assertEquals("801", note("Buy a light tripod").get("note_id").getAsString());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheNote() throws Exception {
        openNotesOfCourse("Photography for beginners");
        tap(row(0).findViewById(R.id.ic_delete));
        // The delete icon must not remove the note right away. It opens a confirmation dialog, and
        // only its positive button goes on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this note?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty-text view is taken from the fragment shown now. The wait then polls that same
        // view until the emptied list shows it.
        final View empty = current().getView().findViewById(R.id.txt_noNote);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals("Write your note...", ((TextView) empty).getText().toString());
        assertNull(note("Buy a tripod"));
    }

    @Test
    public void emptyTitleOrDescriptionIsRefusedWithoutCallingTheBackend() throws Exception {
        openNotesOfCourse("Photography for beginners");
        tap(base.fab);
        // A title of three spaces must be refused just like an empty one.
        edit("   ", "Some text");
        tap(base.fab);
        assertEquals("Please enter a title.", layout(R.id.edt_LayoutNoteTitle).getError().toString());
        edit("A title", "");
        tap(base.fab);
        assertEquals("Please enter a description.", layout(R.id.edt_LayoutNoteDescription).getError().toString());
        // After 300 ms the form is still showing. The request log, read under the state lock,
        // holds no add request.
        AppTestSupport.idleFor(300);
        assertTrue(current() instanceof AddNoteFragment);
        synchronized (state) {
            assertFalse(state.requestLog.contains("POST notes/add"));
        }
    }

    @Test
    public void aNoteAddedFromALessonIsKeptForThatLessonAndListedThere() throws Exception {
        // This test starts from a lesson screen instead of the course list. That lesson's fab1
        // opens the notes of that lesson alone.
        base = AppTestSupport.openLessonShown(1, 0, 0);
        current().getView().findViewById(R.id.fab1).performClick();
        assertEquals(Collections.singletonList("Aperture"), noteTitles());
        // The notes fragment's arguments name the lesson, chapterDetail with chapter_id 301. The
        // note added below is stored with chapter_video_id 301.
        assertEquals("chapterDetail 301", current().getArguments().getString("fragment") + " "
                + current().getArguments().getString("chapter_id"));
        tap(base.fab);
        // field() reads from current().getView(), so the form's view must exist before edit()
        // fills it.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof AddNoteFragment && current().getView() != null;
            }
        });
        edit("Meter the highlights", "Spot metering");
        tap(base.fab);
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof NoteFragment && shownTitles().size() == 2;
            }
        });
        assertEquals(Arrays.asList("Meter the highlights", "Aperture"), noteTitles());
        assertEquals("301", note("Meter the highlights").get("chapter_video_id").getAsString());
    }

    /** Opens the course from the course list, then its notes with the notes button there, once they have come. */
    private void openNotesOfCourse(String name) throws Exception {
        RecyclerView courses = courseList();
        for (int i = 0; i < courses.getAdapter().getItemCount(); i++) {
            courses.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = courses.getLayoutManager().findViewByPosition(i);
            TextView title = (TextView) row.findViewById(R.id.txt_course_name);
            if (title != null && name.equals(title.getText().toString())) {
                tap(row.findViewById(R.id.root_layout));
                break;
            }
        }
        // Tapping the course row starts ByjiBase, which is built from the recorded intent.
        base = Robolectric.buildActivity(ByjiBase.class, AppTestSupport.nextStartedActivity()).setup().get();
        // the chapter list asks for its chapters half a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return base.fab.isShown();
            }
        });
        tap(base.fab);
        // The result is dropped. The call is made for its wait, so callers start on a fully loaded
        // list.
        noteTitles();
    }

    /** Waits for the notes list and returns its titles. */
    private List<String> noteTitles() throws Exception {
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof NoteFragment
                        && !current().getView().findViewById(R.id.progress_bar).isShown();
            }
        });
        return shownTitles();
    }

    /**
     * Reads only the rows laid out as children, not the adapter count. It returns an empty list
     * while the RecyclerView is hidden, as when there are no notes. With two notes,
     * getChildCount() is 2 and two titles come back.
     */
    private List<String> shownTitles() {
        RecyclerView list = (RecyclerView) current().getView().findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(rowText(i, R.id.txt_noteTitle));
        }
        return titles;
    }

    /**
     * Fills both fields of the form now shown. Tests call this before the tap on base.fab that
     * saves.
     */
    private void edit(String title, String description) {
        field(R.id.edt_NoteTitle).setText(title);
        field(R.id.edt_NoteDescription).setText(description);
    }

    /** The user's note of that title in the backend, or null. */
    private JsonObject note(String title) {
        synchronized (state) {
            for (JsonElement e : state.array("notes")) {
                JsonObject note = e.getAsJsonObject();
                if ("1".equals(note.get("user_id").getAsString()) && title.equals(note.get("title").getAsString())) {
                    return note.deepCopy();
                }
            }
        }
        return null;
    }

    /** Taps a view a user can see, then lets the screen settle (the FAB is off for 100 ms). */
    private static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /**
     * The fragment shown in base's container, which changes as notes screens replace one another.
     */
    private Fragment current() {
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    private View row(int i) {
        return ((RecyclerView) current().getView().findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private EditText field(int id) {
        return (EditText) current().getView().findViewById(id);
    }

    private TextInputLayout layout(int id) {
        return (TextInputLayout) current().getView().findViewById(id);
    }

    /**
     * Takes home's last added fragment. It returns null while there is none or its view is not yet
     * made, so setUp's wait condition can be evaluated before the list exists.
     */
    private RecyclerView courseList() {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        View view = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1).getView();
        return view == null ? null : (RecyclerView) view.findViewById(R.id.recyclerView);
    }
}
