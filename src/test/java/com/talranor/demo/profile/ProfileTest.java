/*
 * Opens My profile the way push screen 19 does: SplashScreen with a screen_id starts ByjiBase,
 * which the test builds and waits on until the first-name field holds the signed-in learner's
 * name. The tests then drive the fragment in base_container through view, text and click, each of
 * which looks inside that fragment. Photo flows run from the camera icon to the alert list, then
 * to a gallery or camera intent whose result is sent by hand, then to cropSquare, which plays the
 * crop screen by writing a JPEG where the app asked. confirm waits for an alert message and taps
 * OK. nextStarted polls the started activities for a given screen. The backend, its state, the
 * session returned by sign-in and base are shared by every test.
 */
package com.talranor.demo.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.talranor.backend.Account;
import com.talranor.backend.BackendServer;
import com.talranor.backend.BackendState;
import com.talranor.demo.ByjiBase;
import com.talranor.demo.R;
import com.talranor.demo.SplashScreen;
import com.talranor.demo.initscreen.InitActivity;
import com.talranor.demo.session.Session;
import com.talranor.demo.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile (ProfileFragment in ByjiBase, opened as push screen 19 opens it): the details from
 * profile_details, a new name and photo (gallery or camera, cropped square) to update_profile,
 * deleting the account, and the password change (ChangePasswordFragment).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private BackendServer backend;
    private BackendState state;
    private Session session;
    private ByjiBase base;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        state = backend.getState();
        session = AppTestSupport.signInPastPrompts(backend);
        // Storage permission is granted before any screen opens. The camera test also writes its
        // photo under external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tracking id comes with the screen id, as a push sends it. The splash starts
        // ByjiBase, which nextStarted waits for.
        Robolectric.buildActivity(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class)
                .putExtra("screen_id", "19").putExtra("notify_tracking_id", "7")).setup();
        AppTestSupport.connectivityBroadcast();
        base = Robolectric.buildActivity(ByjiBase.class, nextStarted(ByjiBase.class)).setup().get();
        // One second of main-looper time runs delayed startup work. The poll below then waits for
        // profile_details to fill the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Lena".equals(text(R.id.edt_FirstName));
            }
        });
    }

    @After
    public void tearDown() {
        AppTestSupport.stopBackend(backend);
    }

    @Test
    public void showsTheDetailsAndSendsANewNameAndGalleryPhoto() throws Exception {
        assertEquals("Learner", text(R.id.edt_LastName));
        assertEquals(AppTestSupport.LEARNER, text(R.id.edt_Email));
        // Row 0 of the photo source list is the gallery.
        Intent pick = choosePhotoFrom(0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI comes back as the result data, and cropSquare expects the crop to start
        // on that same URI.
        shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        cropSquare(picked);
        ((EditText) view(R.id.edt_FirstName)).setText("Lenora");
        click(R.id.editProfilebutton);
        // The session's first name changes only after update_profile answers, so waiting on it
        // waits for the whole update.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Lenora".equals(session.getFirstName());
            }
        });
        synchronized (state) {
            Account learner = state.findUserByEmail(AppTestSupport.LEARNER);
            assertEquals("Lenora", learner.first_name);
            // Uploads are keyed by the last path segment of the stored picture URL. cropSquare
            // wrote a 300 by 300 crop but the upload decodes to 160 by 160, so the photo is
            // resized before it is sent.
            byte[] photo = state.uploads.get(Uri.parse(learner.profile_pic_url).getLastPathSegment());
            Bitmap uploaded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
            assertEquals(160, uploaded.getWidth());
            assertEquals(160, uploaded.getHeight());
        }
        assertEquals("Your profile has been updated.", ((TextView) base.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void cameraPhotoIsCroppedFromTheFileTheCameraWrote() throws Exception {
        // Row 1 is the camera. Its EXTRA_OUTPUT names the file the camera would write.
        Intent camera = choosePhotoFrom(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        writeJpeg(photo, 400, 300);
        // The result carries no data, so the app must read the file it named. The test wrote a 400
        // by 300 JPEG there, and cropSquare checks that the crop starts from that file.
        shadowOf(base).receiveResult(camera, Activity.RESULT_OK, null);
        cropSquare(Uri.fromFile(photo));
        // Once the crop is done, the camera icon switches to the edit glyph.
        assertEquals(base.getString(R.string.icon_circle_edit), text(R.id.ic_add_edit));
    }

    @Test
    public void tappingThePictureWithoutAPhotoOffersThePhotoSourcesToo() throws Exception {
        click(R.id.iv_profilepic);
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sources != null && sources.isShowing());
        shadowOf(sources).clickOnItem(0);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(base).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void deletingTheAccountTakesTheTwoTapsAndThePasswordThenSignsOut() throws Exception {
        click(R.id.btn_delete_account);
        // The first tap shows no dialog. Deleting needs a second tap.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btn_delete_account);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.edt_Password)).setText(AppTestSupport.PASSWORD);
        confirm.findViewById(R.id.btn_send_request).performClick();
        // The deletion is confirmed, then InitActivity starts, the session is signed out and the
        // backend no longer knows the email.
        confirm("Your account has been deleted.");
        nextStarted(InitActivity.class);
        assertFalse(session.getIsUserLogin());
        synchronized (state) {
            assertNull(state.findUserByEmail(AppTestSupport.LEARNER));
        }
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOneThenSignsOutAndTheNewOneSignsIn() throws Exception {
        click(R.id.tv_change_password);
        changePassword("Wrong1234", "Better456");
        // A wrong current password only raises this alert, and the form stays for another try.
        confirm("The current password is not correct.");
        changePassword(AppTestSupport.PASSWORD, "Better456");
        confirm("Your password has been changed.");
        assertFalse(session.getIsUserLogin());

        // After the change signs the user out, signing in by email with the new password must
        // succeed.
        FragmentActivity init = Robolectric.buildActivity(InitActivity.class, nextStarted(InitActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        view(init, R.id.btn_sign_in_email).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(init, R.id.edt_Email)).setText(AppTestSupport.LEARNER);
        ((EditText) view(init, R.id.edt_Password)).setText("Better456");
        view(init, R.id.btn_signIn).performClick();
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getIsUserLogin();
            }
        });
    }

    @Test
    public void changePasswordWithoutStoredCourseDataIsStillSent() throws Exception {
        // Clearing the stored course data checks that the change request does not depend on it.
        session.setCourseData(null);
        click(R.id.tv_change_password);
        changePassword(AppTestSupport.PASSWORD, "Better456");
        confirm("Your password has been changed.");
    }

    /**
     * The confirm field gets the new value too, so the two always match and only the current
     * password decides the outcome.
     */
    private void changePassword(String current, String next) {
        ((EditText) view(R.id.et_currentPassword)).setText(current);
        ((EditText) view(R.id.et_newPassword)).setText(next);
        ((EditText) view(R.id.et_conformPassword)).setText(next);
        click(R.id.ChangePasswordbutton);
    }

    /** Taps the camera icon and picks a row of the photo source list; returns what it started. */
    private Intent choosePhotoFrom(int row) {
        click(R.id.ic_add_edit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        // Returns the intent the row started, so the test can answer it with receiveResult.
        return shadowOf(base).getNextStartedActivityForResult().intent;
    }

    /** Plays the crop screen: checks it crops source to a square, writes the crop and returns it. */
    private void cropSquare(Uri source) throws Exception {
        // This is the crop request started after the gallery or camera result.
        ShadowActivity.IntentForResult crop = shadowOf(base).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(source, crop.intent.getData());
        // The defaults differ, 0 and -1, so the check fails if either aspect extra is missing.
        // Equal values mean a square crop.
        assertEquals(crop.intent.getIntExtra("aspect_x", 0), crop.intent.getIntExtra("aspect_y", -1));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop is written as 300 by 300 at the path the app chose. The result hands back that
        // same URI.
        writeJpeg(new File(output.getPath()), 300, 300);
        shadowOf(base).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Creates the parent directories, since the camera and crop paths may not exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill with no transparency gives a small, valid image at the requested size.
        bitmap.eraseColor(0xFF3F51B5);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Waits for the alert with that text and taps its OK. */
    private void confirm(final String part) throws Exception {
        // Each poll reads the latest alert, so it waits past earlier alerts until one showing this
        // text appears.
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage().toString().contains(part);
            }
        });
        // The positive button closes the alert, and idling runs whatever it triggers, such as a
        // sign-out or a new screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return view(base, id);
    }

    /**
     * Looks inside the fragment in base_container of the given activity, so it works for ByjiBase
     * and for InitActivity alike.
     */
    private static View view(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_container).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Idles after the click so that posted work and dialogs are in place before the next step.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each poll takes the next started activity off the queue, so started intents for other
     * screens are consumed and skipped. The one-element array carries the match out of the
     * anonymous Callable.
     */
    private static Intent nextStarted(final Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent().getClassName().equals(screen.getName());
            }
        });
        return next[0];
    }
}
