package com.talranor.demo.section;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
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
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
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

    private BackendServer backend;
    private BackendState state;
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        Session session = AppTestSupport.signIn(backend);
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
        // As a new process has them (statics outlive a test).
        Utils.SectionOffset = 0;
        Utils.totalCountSection = 0;
        Utils.ChapterOffset = 0;
        Utils.totalCountChapter = 0;
        Utils.isChapterSelected = false;
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void sectionsOfACourseThenASectionsLessonsThenALesson() throws Exception {
        openCourse(1);
        rows(2);
        assertEquals("Sections", base.getBaseToolbar().getTitle().toString());
        assertEquals("Photography for beginners", text(screen().getView(), R.id.txt_course_name));
        assertEquals(View.GONE, screen().getView().findViewById(R.id.tab_section_chapter).getVisibility());
        assertEquals(Arrays.asList("Camera basics 5 Chapters", "Composition 5 Chapters"),
                texts(rows(2), R.id.txt_course_name, R.id.txt_course_noofChapters));
        row(rows(2), 0).performClick();
        RecyclerView lessons = rows(5);
        assertEquals("Camera basics", text(screen().getView(), R.id.course_title));
        assertEquals(Arrays.asList("How a camera sees light", "Podcast: choosing your first camera",
                "Shutter speed explained (YouTube)", "Depth of field (Vimeo)", "Photography handbook (PDF)"),
                texts(lessons, R.id.txt_chapter_title));
        row(lessons, 0).findViewById(R.id.base_cardView).performClick();
        assertEquals("chapterDetail 101/201/301", opened());
    }

    @Test
    public void bothKindsGetTabsSectionsPageOnScrollALaterOneSharesAndAPostOpensAfterItsQuiz() throws Exception {
        synchronized (state) {
            state.find("sections", "section_id", "202").addProperty("is_default", "1");
            state.chapter("310").addProperty("before_quiz_id", "401");
            for (int i = 1; i <= 21; i++) {
                JsonObject section = state.find("sections", "section_id", "201").deepCopy();
                section.addProperty("section_id", String.valueOf(2100 + i));
                section.addProperty("name", "Extra section " + i);
                section.addProperty("share_url", "{base}/share/section/" + (2100 + i));
                state.array("sections").add(section);
            }
        }
        installShareApp("com.example.mail");
        openCourse(1);
        TabLayout tabs = (TabLayout) screen().getView().findViewById(R.id.tab_section_chapter);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("Sections Posts", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        RecyclerView sections = rows(20);
        sections.scrollBy(0, 100000);
        sections = rows(22);
        sections.scrollToPosition(20);
        idle();
        sections.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.llv_share).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewShareIntents)).performItemClick(null, 0, 0);
        assertTrue(nextStarted().getStringExtra(Intent.EXTRA_TEXT).contains(backend.getBaseUrl() + "/share/section/2120"));

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        RecyclerView posts = rows(5);
        assertEquals("Composition cheat sheet (page)", text(row(posts, 4), R.id.txt_chapter_title));
        row(posts, 4).findViewById(R.id.base_cardView).performClick();
        Intent quiz = nextStarted();
        assertEquals(QuizActivity.class.getName() + " 401 310 4", quiz.getComponent().getClassName() + " "
                + quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " " + quiz.getStringExtra("target_type"));
        shadowOf(base).receiveResult(quiz, Activity.RESULT_OK, null);
        assertEquals("pagechapterDetail 101/202/310", opened());
    }

    @Test
    public void aContentOnlyCourseOpenedByItsLinkListsItsPostsAndSortsThemByTheChosenField() throws Exception {
        synchronized (state) {
            state.course("101").addProperty("is_contains_only_content", 1);
            state.find("sections", "section_id", "201").addProperty("is_default", "1");
            state.find("sections", "section_id", "202").addProperty("is_default", "1");
        }
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, Uri.parse("talranor://open?course_id=101"))).setup();
        AppTestSupport.connectivityBroadcast();
        base = Robolectric.buildActivity(ByjiBase.class, nextStarted()).setup().get();
        assertEquals("How a camera sees light", text(row(rows(10), 0), R.id.txt_chapter_title));
        assertEquals("Posts", base.getBaseToolbar().getTitle().toString());
        screen().getView().findViewById(R.id.txt_share).performClick();
        ListView fields = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort);
        assertEquals("Title", fields.getAdapter().getItem(1));
        fields.performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstTitle().startsWith("The rule");
            }
        });
        assertEquals(Arrays.asList("The rule of thirds (image)", "Shutter speed explained (YouTube)"),
                texts(rows(10), R.id.txt_chapter_title).subList(0, 2));
    }

    @Test
    public void aSectionWithoutLessonsOnlySaysSoAndAPendingSectionQuizComesFirst() throws Exception {
        synchronized (state) {
            state.find("sections", "section_id", "201").addProperty("before_quiz_id", "401");
            JsonObject empty = state.find("sections", "section_id", "202").deepCopy();
            empty.addProperty("section_id", "205");
            empty.addProperty("name", "Coming soon");
            state.array("sections").add(empty);
        }
        openCourse(1);
        row(rows(3), 2).performClick();
        idle();
        assertEquals("This section has no lessons yet.", text(base.getWindow().getDecorView(), R.id.snackbar_text));
        assertTrue(screen() instanceof SectionChapterFragment);

        row(rows(3), 0).performClick();
        Intent quiz = nextStarted();
        assertEquals("401 201 3", quiz.getStringExtra("quiz_id") + " " + quiz.getStringExtra("target_id") + " "
                + quiz.getStringExtra("target_type"));
        shadowOf(base).receiveResult(quiz, Activity.RESULT_OK, null);
        rows(5);
        assertEquals("201", screen().getArguments().getString("section_id"));
    }

    @Test
    public void inASequenceCourseALessonOpensOnlyAfterThePreviousOneWasWatched() throws Exception {
        synchronized (state) {
            state.course("101").addProperty("is_sequence_order", "1");
        }
        openCourse(1);
        row(rows(2), 0).performClick();
        RecyclerView lessons = rows(5);
        // The seed learner watched the podcast (302) to the end.
        List<Integer> locks = new ArrayList<Integer>();
        for (int i = 0; i < 5; i++) {
            locks.add(row(lessons, i).findViewById(R.id.view_chapteritem_opacity).getVisibility());
        }
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), locks);
        assertEquals(View.GONE, screen().getView().findViewById(R.id.ic_filter).getVisibility());
        row(lessons, 3).findViewById(R.id.base_cardView).performClick();
        idle();
        assertTrue(screen() instanceof ChapterFragment);
        row(lessons, 2).findViewById(R.id.base_cardView).performClick();
        assertEquals("chapterDetail 101/201/303", opened());
    }

    @Test
    public void lessonsPageOnScrollAndPullToRefreshStartsAgain() throws Exception {
        synchronized (state) {
            for (int i = 1; i <= 21; i++) {
                JsonObject lesson = state.chapter("302").deepCopy();
                lesson.addProperty("chapter_video_id", String.valueOf(3000 + i));
                lesson.addProperty("title", "Extra lesson " + i);
                state.array("chapters").add(lesson);
            }
        }
        openCourse(1);
        row(rows(2), 0).performClick();
        RecyclerView lessons = rows(20);
        lessons.scrollBy(0, 100000);
        lessons = rows(26);
        lessons.scrollToPosition(25);
        idle();
        assertEquals("Extra lesson 21", text(lessons.findViewHolderForAdapterPosition(25).itemView, R.id.txt_chapter_title));

        synchronized (state) {
            state.chapter("301").addProperty("title", "How a camera sees");
        }
        ((SwipeRefreshLayout.OnRefreshListener) screen()).onRefresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstTitle().equals("How a camera sees");
            }
        });
        assertEquals(20, lessons.getAdapter().getItemCount());
    }

    @Test
    public void lessonsSortByTheChosenFieldAndSearchAndNotesOpen() throws Exception {
        openCourse(1);
        row(rows(2), 0).performClick();
        rows(5);
        screen().getView().findViewById(R.id.ic_filter).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_sort)).performItemClick(null, 1, 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstTitle().startsWith("Shutter");
            }
        });
        assertEquals(Arrays.asList("Shutter speed explained (YouTube)", "Podcast: choosing your first camera",
                "Photography handbook (PDF)", "How a camera sees light", "Depth of field (Vimeo)"),
                texts(rows(5), R.id.txt_chapter_title));

        shadowOf(base).clickMenuItem(R.id.action_search_list);
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        base.findViewById(R.id.fab).performClick();
        idle();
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

    /** The title of the first row of the screen shown, or "" while it has none. */
    private String firstTitle() {
        RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recyclerView);
        if (list.getAdapter().getItemCount() == 0) {
            return "";
        }
        list.scrollToPosition(0);
        idle();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        View title = first == null ? null : first.itemView.findViewById(R.id.txt_chapter_title);
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    /** The screen a tap opened in ByjiBase: its tag and course/section/chapter. */
    private String opened() throws Exception {
        idle();
        return screen().getTag() + " " + screen().getArguments().getString("course_id") + "/"
                + screen().getArguments().getString("section_id") + "/" + screen().getArguments().getString("chapter_id");
    }

    /** Runs the main looper and moves the clock (the chapter list loads half a second after it opens). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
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

    /** Lets a mail app take plain-text shares. */
    private static void installShareApp(String packageName) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName compose = new ComponentName(packageName, packageName + ".Compose");
        packages.addActivityIfNotPresent(compose);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(compose, filter);
    }

    /** Per row, the texts of those views joined by a space. */
    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(text(row(list, i), id));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The row at that position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
