/*
 * Robolectric tests of a course's sections, posts and chapter lists in ByjiBase, run against a
 * backend started and signed into for each test. Most tests first change BackendState under its
 * lock, adding sections or chapters, flags or quizzes. They then open the course from the home
 * screen with openCourse and follow taps from one fragment in base_container to the next. Lists
 * are awaited through AppTestSupport.shownList, given the number of rows expected, and screen(),
 * firstTitle() and opened() read the current fragment. Started activities are taken from
 * Robolectric's queue, and quiz results are fed back with receiveResult to check what opens after
 * a passed quiz.
 */
package com.talranor.demo.section;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.chapter.ChapterFragment;
import com.talranor.demo.quiz.QuizActivity;
import com.talranor.demo.search.SearchActivity;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A course's sections and posts (SectionChapterFragment) and a section's chapter list
 * (ChapterFragment), as a signed-in user reaches them with a tap on the Courses tab: tabs,
 * paging, sorting, sharing, quizzes first, the sequence lock, pull-to-refresh, search and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionChapterTest {

    /**
     * Started in setUp and stopped in tearDown, so changes to its state stay within one test.
     */
    private BackendServer backend;
    private BackendState state;
    /**
     * The activity whose base_container shows the fragment under test.
     */
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
        // As a new process has them (statics outlive a test).
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void sectionsOfACourseThenASectionsLessonsThenALesson() throws Exception {
        // The sticky post is row 0, so row 1 is the first course.
        openCourse(1);
        AppTestSupport.shownList(base, 2);
        assertEquals("Sections", base.getBaseToolbar().getTitle().toString());
        assertEquals("Photography for beginners", text(screen().getView(), R.id.txt_course_name));
        // With no default section the course has only sections, so the Sections/Posts tabs stay
        // hidden.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.tab_section_chapter).getVisibility());
        assertEquals(Arrays.asList("Camera basics 5 Chapters", "Composition 5 Chapters"),
                texts(AppTestSupport.shownList(base, 2), R.id.txt_course_name, R.id.txt_course_noofChapters));
        AppTestSupport.row(base, 2, 0).performClick();
        RecyclerView lessons = AppTestSupport.shownList(base, 5);
        assertEquals("Camera basics", text(screen().getView(), R.id.course_title));
        assertEquals(Arrays.asList("How a camera sees light", "Podcast: choosing your first camera",
                "Shutter speed explained (YouTube)", "Depth of field (Vimeo)", "Photography handbook (PDF)"),
                texts(lessons, R.id.txt_chapter_title));
        // The card view, not the row itself, carries the click that opens the lesson.
        AppTestSupport.row(lessons, 0).findViewById(R.id.base_cardView).performClick();
        assertEquals("chapterDetail 101/201/301", opened());
    }

    @Test
    public void bothKindsGetTabsSectionsPageOnScrollALaterOneSharesAndAPostOpensAfterItsQuiz() throws Exception {
        synchronized (state) {
            // Marking section 202 as default gives the course a Posts tab, which lists 202's five
            // chapters.
            state.find("sections", "section_id", "202").addProperty("is_default", "1");
            state.chapter("310").addProperty("before_quiz_id", "401");
            // Adds 21 copies of section 201 with ids 2101 to 2121, each with its own share link.
            for (int i = 1; i <= 21; i++) {
                JsonObject section = state.find("sections", "section_id", "201").deepCopy();
                section.addProperty("section_id", String.valueOf(2100 + i));
                section.addProperty("name", "Extra section " + i);
                // "{base}" is expected to be replaced by the backend's base URL in the shared
                // text.
                section.addProperty("share_url", "{base}/share/section/" + (2100 + i));
                state.array("sections").add(section);
            }
        }
        // Installs an app that accepts the share, so the share dialog has an entry at position 0.
        AppTestSupport.installShareApp("com.example.mail", "com.example.mail.Compose");
        openCourse(1);
        TabLayout tabs = (TabLayout) screen().getView().findViewById(R.id.tab_section_chapter);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Sections Posts", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        RecyclerView sections = AppTestSupport.shownList(base, 20);
        // Scrolling far past the end asks for the next page.
        sections.scrollBy(0, 100000);
        // 22 = 201 plus its 21 copies; section 202 is now listed under Posts.
        sections = AppTestSupport.shownList(base, 22);
        // Position 20 is the 20th copy, 2120, because 201 is at position 0.
        sections.scrollToPosition(20);
        AppTestSupport.idle();
        sections.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.llv_share).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewShareIntents)).performItemClick(null, 0, 0);
        assertTrue(AppTestSupport.nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains(backend.getBaseUrl() + "/share/section/2120"));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        RecyclerView posts = AppTestSupport.shownList(base, 5);
        assertEquals("Composition cheat sheet (page)", text(AppTestSupport.row(posts, 4), R.id.txt_chapter_title));
        AppTestSupport.row(posts, 4).findViewById(R.id.base_cardView).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        // The quiz is 401, for chapter 310, with target_type "4".
        assertEquals(QuizActivity.class.getName() + " 401 310 4", quiz.getComponent().getClassName() + " "
                + quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " " + quiz.getStringExtra("target_type"));
        shadowOf(base).receiveResult(quiz, Activity.RESULT_OK, null);
        // After the passed quiz, chapter 310 of section 202 opens with the redirect
        // "pagechapterDetail".
        assertEquals("pagechapterDetail 101/202/310", opened());
    }

    @Test
    public void aVideoPostWithoutADurationIsListedWithItsDurationHidden() throws Exception {
        synchronized (state) {
            state.find("sections", "section_id", "201").addProperty("is_default", "1");
            // Chapter 301 loses its duration, and 201 as the default section lists it as a post.
            state.chapter("301").remove("video_duration");
        }
        openCourse(1);
        TabLayout tabs = (TabLayout) screen().getView().findViewById(R.id.tab_section_chapter);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        View post = AppTestSupport.row(base, 5, 0);
        assertEquals("How a camera sees light", text(post, R.id.txt_chapter_title));
        assertEquals(View.GONE, post.findViewById(R.id.txt_chapter_duration).getVisibility());
    }

    @Test
    public void aContentOnlyCourseOpenedByItsLinkListsItsPostsAndSortsThemByTheChosenField() throws Exception {
        synchronized (state) {
            state.course("101").addProperty("is_contains_only_content", 1);
            state.find("sections", "section_id", "201").addProperty("is_default", "1");
            state.find("sections", "section_id", "202").addProperty("is_default", "1");
        }
        // Opens the course through a deep link to the splash screen instead of through the home
        // screen.
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("talranor://open?course_id=101"))).setup();
        AppTestSupport.connectivityBroadcast();
        // The splash screen starts ByjiBase; its intent is used to build the activity.
        base = Robolectric.buildActivity(ByjiBase.class, AppTestSupport.nextStartedActivity()).setup().get();
        // With both sections default and only content, the first screen already lists all 10
        // chapters as posts.
        assertEquals("How a camera sees light", text(AppTestSupport.row(base, 10, 0), R.id.txt_chapter_title));
        // Such a course has no Sections title; its screen is titled "Posts".
        assertEquals("Posts", base.getBaseToolbar().getTitle().toString());
        // In this screen the view with id txt_share opens the sort dialog.
        screen().getView().findViewById(R.id.txt_share).performClick();
        ListView fields = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort);
        assertEquals("Title", fields.getAdapter().getItem(1));
        // Picks "Title"; the assertions show descending order, with "The rule…" before "Shutter…".
        fields.performItemClick(null, 1, 1);
        // Polled because sorting reloads the list and replaces its first row.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstTitle().startsWith("The rule");
            }
        });
        assertEquals(Arrays.asList("The rule of thirds (image)", "Shutter speed explained (YouTube)"),
                texts(AppTestSupport.shownList(base, 10), R.id.txt_chapter_title).subList(0, 2));
    }

    @Test
    public void aSectionWithoutLessonsOnlySaysSoAndAPendingSectionQuizComesFirst() throws Exception {
        synchronized (state) {
            // Section 201 gets a quiz that must be passed before its lessons open.
            state.find("sections", "section_id", "201").addProperty("before_quiz_id", "401");
            // A copy of 202 with its own id 205; no chapter refers to 205, so the section is
            // empty.
            JsonObject empty = state.find("sections", "section_id", "202").deepCopy();
            empty.addProperty("section_id", "205");
            empty.addProperty("name", "Coming soon");
            state.array("sections").add(empty);
        }
        openCourse(1);
        // Row 2 is the new empty section; the tap only shows a snackbar.
        AppTestSupport.row(base, 3, 2).performClick();
        AppTestSupport.idle();
        assertEquals("This section has no lessons yet.", text(base.getWindow().getDecorView(), R.id.snackbar_text));
        // The sections screen is still shown.
        assertTrue(screen() instanceof SectionChapterFragment);

        // Row 0 is section 201, whose quiz is started first.
        AppTestSupport.row(base, 3, 0).performClick();
        Intent quiz = AppTestSupport.nextStartedActivity();
        assertEquals("401 201 3", quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type"));
        shadowOf(base).receiveResult(quiz, Activity.RESULT_OK, null);
        // After the passed quiz, section 201's five lessons are shown.
        AppTestSupport.shownList(base, 5);
        assertEquals("201", screen().getArguments().getString("section_id"));
    }

    @Test
    public void inASequenceCourseALessonOpensOnlyAfterThePreviousOneWasWatched() throws Exception {
        synchronized (state) {
            // In a sequence course a lesson opens only after the one before it has been watched.
            state.course("101").addProperty("is_sequence_order", "1");
        }
        openCourse(1);
        AppTestSupport.row(base, 2, 0).performClick();
        RecyclerView lessons = AppTestSupport.shownList(base, 5);
        // The seed learner watched the podcast (302) to the end.
        List<Integer> locks = new ArrayList<Integer>();
        for (int i = 0; i < 5; i++) {
            locks.add(AppTestSupport.row(lessons, i).findViewById(R.id.view_chapteritem_opacity).getVisibility());
        }
        // Rows 0 to 2 are open, 303 being the one after the watched podcast; rows 3 and 4 are
        // covered by the lock overlay.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), locks);
        // The sort button is hidden, since sorting would break the required order.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.ic_filter).getVisibility());
        AppTestSupport.row(lessons, 3).findViewById(R.id.base_cardView).performClick();
        AppTestSupport.idle();
        // The tap on a locked lesson leaves the chapter list shown.
        assertTrue(screen() instanceof ChapterFragment);
        AppTestSupport.row(lessons, 2).findViewById(R.id.base_cardView).performClick();
        assertEquals("chapterDetail 101/201/303", opened());
    }

    @Test
    public void lessonsPageOnScrollAndPullToRefreshStartsAgain() throws Exception {
        synchronized (state) {
            for (int i = 1; i <= 21; i++) {
                // Adds 21 copies of chapter 302 with ids 3001 to 3021, all in section 201.
                JsonObject lesson = state.chapter("302").deepCopy();
                lesson.addProperty("chapter_video_id", String.valueOf(3000 + i));
                lesson.addProperty("title", "Extra lesson " + i);
                state.array("chapters").add(lesson);
            }
        }
        openCourse(1);
        AppTestSupport.row(base, 2, 0).performClick();
        RecyclerView lessons = AppTestSupport.shownList(base, 20);
        lessons.scrollBy(0, 100000);
        // 26 = the 5 seeded lessons plus the 21 copies.
        lessons = AppTestSupport.shownList(base, 26);
        // Position 25 is the last copy, "Extra lesson 21".
        lessons.scrollToPosition(25);
        AppTestSupport.idle();
        assertEquals("Extra lesson 21", text(lessons.findViewHolderForAdapterPosition(25).itemView, R.id.txt_chapter_title));

        synchronized (state) {
            // Renames 301 on the server so that the refreshed first row can be told apart from the
            // old one.
            state.chapter("301").addProperty("title", "How a camera sees");
        }
        ((SwipeRefreshLayout.OnRefreshListener) screen()).onRefresh();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstTitle().equals("How a camera sees");
            }
        });
        // The refresh starts again from the first page of 20, not the 26 loaded before.
        assertEquals(20, lessons.getAdapter().getItemCount());
    }

    @Test
    public void lessonsSortByTheChosenFieldAndSearchAndNotesOpen() throws Exception {
        openCourse(1);
        AppTestSupport.row(base, 2, 0).performClick();
        AppTestSupport.shownList(base, 5);
        screen().getView().findViewById(R.id.ic_filter).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort)).performItemClick(null, 1, 1);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstTitle().startsWith("Shutter");
            }
        });
        assertEquals(Arrays.asList("Shutter speed explained (YouTube)", "Podcast: choosing your first camera",
                "Photography handbook (PDF)", "How a camera sees light", "Depth of field (Vimeo)"),
                texts(AppTestSupport.shownList(base, 5), R.id.txt_chapter_title));

        // The menu's search action starts SearchActivity.
        shadowOf(base).clickMenuItem(R.id.action_search_list);
        assertEquals(SearchActivity.class.getName(), AppTestSupport.nextStartedActivity().getComponent().getClassName());
        base.findViewById(R.id.fab).performClick();
        AppTestSupport.idle();
        // The button opens the note screen for section 201, tagged "note" and given "chapter" as
        // its fragment argument.
        assertEquals("note chapter 201", screen().getTag() + " " + screen().getArguments().getString("fragment") + " "
                + screen().getArguments().getString("section_id"));
    }

    /**
     * Starts the app from the launcher, taps the course at that row of the Courses tab (the sticky
     * post is row 0) and opens the screen the tap starts.
     */
    private void openCourse(int row) throws Exception {
        base = AppTestSupport.openCourseFromHome(row).get();
    }

    private Fragment screen() {
        return base.getSupportFragmentManager().findFragmentById(R.id.base_container);
    }

    /** The title of the first row of the screen shown, or "" while it has none. */
    private String firstTitle() {
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recyclerView);
        // An empty adapter means the reply has not come yet, so the poll goes on.
        if (list.getAdapter().getItemCount() == 0) {
            return "";
        }
        // Scrolls to the top and idles so that position 0 has a bound view holder to read.
        list.scrollToPosition(0);
        AppTestSupport.idle();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        View title = first == null ? null : first.itemView.findViewById(R.id.txt_chapter_title);
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    /** The screen a tap opened in ByjiBase: its tag and course/section/chapter. */
    private String opened() throws Exception {
        // Lets the fragment transaction started by the tap run before the new screen is read.
        AppTestSupport.idle();
        return screen().getTag() + " " + screen().getArguments().getString("course_id") + "/"
                + screen().getArguments().getString("section_id") + "/" + screen().getArguments().getString("chapter_id");
    }

    /** Per row, the texts of those views joined by a space. */
    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // A space is added only between texts, not before the first.
                row.append(row.length() > 0 ? " " : "").append(text(AppTestSupport.row(list, i), id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
