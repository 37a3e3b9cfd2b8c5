/*
 * Drives the attachment screens through AppTestSupport against a local BackendServer. Each test
 * starts the backend and signs in past the prompts, and the backend is stopped afterwards. In a
 * download, a row tap only records a DownloadService start; the test takes that intent and runs
 * the service itself, then checks the viewer intent that follows, the file in the root folder and
 * the row's icons. The screen field is set by openAttachments or openPropertyAttachments, and
 * list() and rowText() read through it, so one of those must run first.
 */
package com.talranor.demo.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talranor.backend.BackendServer;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.DownloadCourseService;
import com.talranor.demo.utils.DownloadService;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson's attachments (Attachments, opened from the chapter screen's attach menu) against the
 * backend stand-in: the list, a download through DownloadService that opens when done (or offers
 * a viewer from the store), share mode and delete; the course files the start-up downloads
 * (DownloadCourseService).
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    private BackendServer backend;
    private Session session;
    /**
     * The Attachments activity built by the open helpers; it stays null until one of them runs.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        session = AppTestSupport.signInPastPrompts(backend);
        // Cleared before each test as well as after it, so a cache left by any earlier test in the
        // process cannot point the authority at an old files folder.
        forgetFileProviderFolders();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stopBackend(backend);
        forgetFileProviderFolders();
    }

    /**
     * FileProvider keeps each authority's folders from its first use in the process, but each
     * test has a new files folder.
     */
    private static void forgetFileProviderFolders() throws Exception {
        // Reads the support library's private static field by reflection; get(null) works because
        // the field is static, and the cast expects a Map.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void anAttachmentDownloadsOpensIsSharedAndDeleted() throws Exception {
        // With an activity that takes ACTION_VIEW for PDFs, the app finds a viewer and starts it
        // instead of offering the store.
        AppTestSupport.installViewer(new IntentFilter(Intent.ACTION_VIEW), "application/pdf");
        openAttachments();
        // Name and size come from separate views, joined with a space here.
        assertEquals("Photography handbook 1 KB", rowText(R.id.tv_filename) + " " + rowText(R.id.tv_filesize));

        // A tap on a row that is not yet downloaded starts a download rather than opening
        // anything.
        list().performItemClick(list().getChildAt(0), 0, 0);
        // Lets the work the click posted run, so that the service start is recorded before it is
        // read.
        AppTestSupport.idleFor(100);
        Intent download = AppTestSupport.startedService(DownloadService.class);
        assertEquals(backend.getBaseUrl() + "/media/handbook.pdf", download.getStringExtra("url"));
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.pb_loading).getVisibility());
        // The started-services list only records the request; here the test builds DownloadService
        // with that intent and starts it itself.
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);

        // Once done it opens in the viewer, through the FileProvider.
        Intent view = AppTestSupport.nextStartedActivity();
        // The URI is the FileProvider authority, then the path name the provider maps to the root
        // folder, then the file name.
        assertEquals(Intent.ACTION_VIEW + " application/pdf content://com.talranor.demo.fileprovider/byji/handbook.pdf",
                view.getAction() + " " + view.getType() + " " + view.getData());
        File file = new File(FileUtils.getRootFolderPath(screen), "handbook.pdf");
        assertTrue(file.isFile() && file.length() > 0);
        AppTestSupport.idleFor(100);
        // Once the finished download reaches the list, the row shows img_open2, the view the
        // delete tap further down uses.
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.img_open2).getVisibility());

        // Share mode: pick the file, then send it.
        screen.findViewById(R.id.fab).performClick();
        list().performItemClick(list().getChildAt(0), 0, 0);
        screen.findViewById(R.id.fab).performClick();
        Intent chooser = AppTestSupport.nextStartedActivity();
        // The started activity is a chooser; the real send intent rides inside it under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " [content://com.talranor.demo.fileprovider/byji/handbook.pdf]",
                send.getAction() + " " + files);

        // A tap on img_open2 deletes the file, and the row falls back to img_open, the
        // not-downloaded view.
        list().getChildAt(0).findViewById(R.id.img_open2).performClick();
        AppTestSupport.idleFor(100);
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.img_open).getVisibility());
    }

    @Test
    public void anAttachmentOfATypeWithoutAnIconIsListedWithoutOne() throws Exception {
        // The backend state is locked while it is changed, as every access to it in these tests
        // is.
        synchronized (backend.getState()) {
            backend.getState().chapter("301").getAsJsonArray("attachments").get(0).getAsJsonObject()
                    .addProperty("file_type", "pptx");
        }
        openAttachments();
        assertEquals("Photography handbook 1 KB", rowText(R.id.tv_filename) + " " + rowText(R.id.tv_filesize));
        // rowText casts img_icon to a TextView, so the icon is text; for a type with no icon it
        // stays empty.
        assertEquals("", rowText(R.id.img_icon));
    }

    @Test
    public void withNoViewerTheStoreOffersOne() throws Exception {
        // With activity checks on, startActivity fails when nothing resolves the intent, so the
        // missing PDF viewer leads to the store offer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        // Only the market scheme is registered, with no type, so the store link resolves while a
        // PDF view does not.
        AppTestSupport.installViewer(market, null);
        openAttachments();
        list().performItemClick(list().getChildAt(0), 0, 0);
        Robolectric.buildIntentService(DownloadService.class, AppTestSupport.startedService(DownloadService.class)).create()
                .startCommand(0, 1);
        // The dialog only appears after the download completes and the open fails, hence the wait.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the store details link for the package id the app names.
        assertEquals("market://details?id=com.adobe.reader", AppTestSupport.nextStartedActivity().getDataString());
    }

    @Test
    public void theNextStartFetchesTheCourseFilesTheSignInListedThatAreStillMissing() throws Exception {
        // The sign-in's reply, as the app kept it: three course files, one already here.
        String base = backend.getBaseUrl() + "/media/";
        // The stored reply is a JSON string under the course_urls key, holding three absolute
        // URLs.
        session.putStringValues("course_urls", "{\"course_urls\":[\"" + base + "cover.png\",\"" + base + "logo.png\",\""
                + base + "badge.png\"]}");
        File folder = new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()));
        folder.mkdirs();
        // An empty file counts as present: the last assertion shows it keeps length 0, so presence
        // alone decides, not size.
        new File(folder, "badge.png").createNewFile();
        // Starting from the launcher runs the start-up that compares the kept list with the
        // folder.
        AppTestSupport.startFromLauncher();
        Intent download = AppTestSupport.startedService(DownloadCourseService.class);
        // Only the two missing URLs are passed, in their stored order; badge.png is left out.
        assertEquals("[" + base + "cover.png, " + base + "logo.png]", download.getStringArrayListExtra("urls").toString());
        Robolectric.buildIntentService(DownloadCourseService.class, download).create().startCommand(0, 1);
        // Each downloaded file must match its source under stubs/backend/media byte count for byte
        // count.
        assertEquals(new File("stubs/backend/media/cover.png").length(), new File(folder, "cover.png").length());
        assertEquals(new File("stubs/backend/media/logo.png").length(), new File(folder, "logo.png").length());
        assertEquals(0, new File(folder, "badge.png").length());
    }

    @Test
    public void courseFilesReadWhileTheConnectionIsReportedLostAreKeptWhole() throws Exception {
        String base = backend.getBaseUrl() + "/media/";
        session.putStringValues("course_urls", "{\"course_urls\":[\"" + base + "cover.png\",\"" + base + "logo.png\"]}");
        AppTestSupport.startFromLauncher();
        Intent download = AppTestSupport.startedService(DownloadCourseService.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported after the service is requested but before it runs; both
        // files must still arrive at full length.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildIntentService(DownloadCourseService.class, download).create().startCommand(0, 1);
        File folder = new File(FileUtils.getRootFolderPath(RuntimeEnvironment.getApplication()));
        assertEquals(new File("stubs/backend/media/cover.png").length(), new File(folder, "cover.png").length());
        assertEquals(new File("stubs/backend/media/logo.png").length(), new File(folder, "logo.png").length());
    }

    @Test
    public void aPdfLessonWhoseNameHasASpaceIsReportedAndLeavesTheQueueWhenDownloaded() throws Exception {
        synchronized (backend.getState()) {
            // Both fields of lesson 305 are pointed at a PDF whose name holds a space.
            backend.getState().chapter("305").addProperty("video", "{base}/media/field notes.pdf");
            backend.getState().chapter("305").addProperty("download_url", "{base}/media/field notes.pdf");
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported before the lesson opens.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Index 4 of the first section is lesson 305, the one changed above.
        ByjiBase base = AppTestSupport.openLessonShown(1, 0, 4);
        // Clears services started while the app came up, so only the one from the menu tap is left
        // to find.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(base).clickMenuItem(R.id.action_download);
        Intent download = AppTestSupport.startedService(DownloadService.class);
        assertEquals(backend.getBaseUrl() + "/media/field notes.pdf", download.getStringExtra("url"));
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        // The app reports the finished download to the backend; the wait ends once lesson 305
        // appears in that history.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (backend.getState()) {
                    return backend.getState().array("video_download_history").toString().contains("\"305\"");
                }
            }
        });
        // The static queue of single downloads is empty again once this one has finished.
        assertTrue(Utils.arrSingleVideoDownloadUrls.isEmpty());
        assertTrue(new File(FileUtils.getRootFolderPath(base), "field notes.pdf").isFile());
    }

    @Test
    public void aPropertyShowsItsAttachItemWhichOpensItsAttachments() throws Exception {
        openPropertyAttachments();
        assertEquals("Floor plan 1 KB", rowText(R.id.tv_filename) + " " + rowText(R.id.tv_filesize));
    }

    @Test
    public void anAttachmentWhoseNameHasASpaceOpensOnceDownloadedAndIsSharedAndDeleted() throws Exception {
        AppTestSupport.installViewer(new IntentFilter(Intent.ACTION_VIEW), "application/pdf");
        openPropertyAttachments();
        // Position 1 is the second attachment, the PDF whose name has a space.
        list().performItemClick(list().getChildAt(1), 1, 1);
        Robolectric.buildIntentService(DownloadService.class, AppTestSupport.startedService(DownloadService.class)).create()
                .startCommand(0, 1);
        // The space is percent-encoded as %20 in the content URI.
        String uri = "content://com.talranor.demo.fileprovider/byji/field%20notes.pdf";
        assertEquals(uri, AppTestSupport.nextStartedActivity().getDataString());
        AppTestSupport.idleFor(100);
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.img_open2).getVisibility());
        // Once downloaded, a plain row tap opens the file again without a new download.
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertEquals(uri, AppTestSupport.nextStartedActivity().getDataString());

        screen.findViewById(R.id.fab).performClick();
        list().performItemClick(list().getChildAt(1), 1, 1);
        screen.findViewById(R.id.fab).performClick();
        Intent send = AppTestSupport.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[" + uri + "]", send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());

        list().getChildAt(1).findViewById(R.id.img_open2).performClick();
        // The tap on img_open2 removes the file with the space in its name as well.
        assertFalse(new File(FileUtils.getRootFolderPath(screen), "field notes.pdf").exists());
    }

    /** From the first lesson's attach menu to the attachments screen with its list. */
    private void openAttachments() throws Exception {
        ByjiBase base = AppTestSupport.openLessonShown(1, 0, 0);
        Fragment chapter = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
        // The help view is tapped before the menu item is selected.
        chapter.getView().findViewById(R.id.chapter_help).performClick();
        // The menu item is handed straight to the fragment rather than tapped in the toolbar.
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.action_attach));
        Intent intent = AppTestSupport.nextStartedActivity();
        // A fragment's startActivityForResult puts the fragment's index in the upper 16 bits of
        // the request code, so only the lower 16 bits are the fragment's own 425.
        assertEquals(425, shadowOf(base).getNextStartedActivityForResult().requestCode & 0xffff);
        screen = Robolectric.buildActivity(Attachments.class, intent).setup().get();
        // Starts from an empty services list, so a later startedService finds only the download a
        // tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first lesson has one attachment, so one row means the list has loaded.
                return list().getChildCount() == 1;
            }
        });
    }

    /** From the homes course's first property, a tap on its attach item, to the attachments screen with its list. */
    private void openPropertyAttachments() throws Exception {
        ByjiBase base = AppTestSupport.openPropertyShown();
        // Gives the toolbar time to build its menu before the item is looked up.
        AppTestSupport.idleFor(200);
        // the item as the toolbar holds it (the overflow on a narrow screen), then a tap on it
        Menu menu = base.getBaseToolbar().getMenu();
        assertTrue(menu.findItem(R.id.action_attach).isVisible());
        // performIdentifierAction acts on the item the same way whether it sits in the overflow or
        // on the bar.
        menu.performIdentifierAction(R.id.action_attach, 0);
        screen = Robolectric.buildActivity(Attachments.class, AppTestSupport.nextStartedActivity()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The property has two attachments.
                return list().getChildCount() == 2;
            }
        });
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.lv_attach);
    }

    private String rowText(int id) {
        // Always reads from the first row.
        return ((TextView) list().getChildAt(0).findViewById(id)).getText().toString();
    }
}
