/*
 * Drives a lesson's share menu against a test backend and checks which apps the share chooser
 * offers and what intent a tap on one starts. Each test starts the backend and signs in first, and
 * stops the backend afterwards. openShareChooser is the common path from a shown lesson to the
 * chooser's list. The first test changes the backend's app details under the state's lock before
 * the lesson opens, so the app shares with the install share type. The second installs an app
 * whose package name has capitals and expects a send intent aimed at that package.
 */
package com.talranor.demo.customshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.facebook.share.widget.ShareDialog;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The share chooser (ByjiShareDialog) as a lesson's share opens it: with the app details' Facebook
 * share type "install", Facebook gets the lesson's picture through the Facebook share dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

    /**
     * A fresh backend for each test, started in setUp and stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * The backend's data. Every read or write in these tests synchronizes on it.
     */
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        AppTestSupport.signInPastPrompts(backend);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void facebookGetsTheLessonsPictureWhenTheAppDetailsSayInstall() throws Exception {
        // The edit is made before the lesson opens, so the app meets the install share type when
        // it shares.
        synchronized (state) {
            state.object("app_details").getAsJsonObject("general_settings").addProperty("facebook_share_type", "install");
        }
        AppTestSupport.installShareApp(ShareDialog.FACEBOOK_APP, "com.facebook.composer.shareintent.Share");
        ByjiBase base = AppTestSupport.openLessonShown(1, 0, 0);
        ListView apps = openShareChooser(base);
        // Only the single share app installed above is listed.
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);

        Intent facebook = AppTestSupport.nextStartedActivity();
        ArrayList<Bitmap> photos = facebook.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        // Action, target package and photo count are joined into one string, so a failure shows
        // all three at once. Exactly one photo is sent.
        assertEquals(ShareDialog.SHARE_PHOTOS_ACTION + " com.facebook.katana 1", facebook.getAction() + " "
                + facebook.getPackage() + " " + photos.size());
        // The picture is kept for the next share.
        assertTrue(new File(FileUtils.getRootFolderPath(base), "cover.png").isFile());
    }

    @Test
    public void anAppWhosePackageNameHasCapitalsIsOfferedAndGetsTheText() throws Exception {
        AppTestSupport.installShareApp("com.Example.Notes", "com.Example.Notes.Share");
        ByjiBase base = AppTestSupport.openLessonShown(1, 0, 0);
        ListView apps = openShareChooser(base);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);

        Intent send = AppTestSupport.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.Example.Notes", send.getAction() + " " + send.getPackage());
    }

    /** Closes the lesson's help and picks Share in its menu; returns the chooser's list of apps. */
    private static ListView openShareChooser(ByjiBase base) {
        Fragment chapter = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
        // The help overlay is closed before the Share menu item is picked.
        chapter.getView().findViewById(R.id.chapter_help).performClick();
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Runs the main-looper work the menu item posts, so the chooser dialog exists before it is
        // looked up.
        AppTestSupport.idle();
        // The chooser is the latest dialog shown, and its list has one row for each app it offers.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewShareIntents);
    }
}
