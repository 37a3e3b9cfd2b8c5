package com.talranor.demo.customshare;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.chapterdetail.ChapterDetailFragment;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;
import com.talranor.demo.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share chooser (ByjiShareDialog) as a lesson's share opens it: with the app details' Facebook
 * share type "install", Facebook gets the lesson's picture through the Facebook share dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {

    private BackendServer backend;
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        Session session = AppTestSupport.signIn(backend);
        session.putBooleanValues("appear_first", true);
        session.setisClickedNotNow(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void facebookGetsTheLessonsPictureWhenTheAppDetailsSayInstall() throws Exception {
        synchronized (state) {
            state.object("app_details").getAsJsonObject("general_settings").addProperty("facebook_share_type", "install");
        }
        installFacebook();
        final ByjiBase base = AppTestSupport.openCourseFromHome(1).get();
        row(base, 2, 0).performClick();
        row(base, 5, 0).findViewById(R.id.base_cardView).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                return f instanceof ChapterDetailFragment && f.getView() != null
                        && ((TextView) f.getView().findViewById(R.id.txt_heading)).length() > 0;
            }
        });
        Fragment chapter = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
        chapter.getView().findViewById(R.id.chapter_help).performClick();
        chapter.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewShareIntents);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);

        Intent facebook = AppTestSupport.nextStartedActivity();
        ArrayList<Bitmap> photos = facebook.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS);
        assertEquals(ShareDialog.SHARE_PHOTOS_ACTION + " com.facebook.katana 1", facebook.getAction() + " "
                + facebook.getPackage() + " " + photos.size());
        // The picture is kept for the next share.
        assertTrue(new File(FileUtils.getRootFolderPath(base), "cover.png").isFile());
    }

    /** The Facebook app, which takes plain-text shares. */
    private static void installFacebook() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = ShareDialog.FACEBOOK_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = ShareDialog.FACEBOOK_APP;
        packages.installPackage(info);
        packages.setApplicationIcon(ShareDialog.FACEBOOK_APP, new ColorDrawable(Color.BLUE));
        ComponentName share = new ComponentName(ShareDialog.FACEBOOK_APP, "com.facebook.composer.shareintent.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(share);
        packages.addIntentFilterForActivity(share, filter);
    }

    /** The row of the base screen's list once it holds that many rows. */
    private static View row(final ByjiBase base, final int count, int position) throws Exception {
        final RecyclerView[] list = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = base.getSupportFragmentManager().findFragmentById(R.id.base_container);
                list[0] = f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
                return list[0] != null && list[0].getChildCount() > 0 && list[0].getAdapter().getItemCount() == count;
            }
        });
        list[0].scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list[0].findViewHolderForAdapterPosition(position).itemView;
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
}
