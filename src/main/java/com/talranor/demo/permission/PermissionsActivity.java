/*
 * Runs the permission loop on behalf of another activity: startActivityForResult packs the
 * permission names into the intent, onCreate reads them back, onResume asks the system for them
 * whenever requiresCheck is set and some are lacking, and onRequestPermissionsResult either
 * finishes with PERMISSIONS_GRANTED or shows the explanation dialog. The requiresCheck flag is
 * shared by onResume and the dialog's settings button, and it decides whether the next resume
 * starts a new check.
 */
package com.talranor.demo.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.talranor.demo.R;
import com.talranor.demo.models.LocalizationData;
import com.talranor.demo.session.Session;
import com.google.gson.Gson;

/**
 * Asks for the permissions given to startActivityForResult and returns PERMISSIONS_GRANTED
 * (RESULT_OK) once all of them are granted. When one is refused it explains why they are needed
 * and offers the app's system settings page (checked again on return) or closing, which returns
 * PERMISSIONS_DENIED (1). It has no layout of its own.
 */
public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = Activity.RESULT_OK;
    /**
     * Being RESULT_FIRST_USER, this differs from both RESULT_OK and RESULT_CANCELED, the result an
     * activity returns when it finishes without calling setResult, so a caller can tell a refusal
     * apart from other exits.
     */
    public static final int PERMISSIONS_DENIED = Activity.RESULT_FIRST_USER;

    /**
     * Only results that carry this code are handled; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.talranor.demo.permission.EXTRA_PERMISSIONS";

    private PermissionsChecker checker;
    private String[] permissions;
    /**
     * False while the system dialog or our explanation is up, so that onResume does not ask again.
     */
    private boolean requiresCheck = true;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A caller that passed no permissions gets an empty array here, so later steps never see a
        // null array.
        if (permissions == null) {
            permissions = new String[0];
        }
        checker = new PermissionsChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on the first start and again after the settings page closes. The flag is
        // cleared before requesting, so the pause and resume around the system dialog do not send
        // a second request.
        if (requiresCheck) {
            if (checker.lacksPermissions(permissions)) {
                requiresCheck = false;
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        if (hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            showMissingPermissionDialog();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // Android delivers an empty result array when the request was interrupted, so that case
        // counts as not granted and leads to the dialog instead of a false success.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    private void showMissingPermissionDialog() {
        // The localized texts come from JSON stored in the session. When nothing is stored, Gson
        // yields null, and each null or empty field falls back to the built-in message or the
        // string resources.
        LocalizationData localizationData = new Gson().fromJson(new Session(this).getLocalizationData(), LocalizationData.class);
        String message = localizationData != null ? localizationData.permission_needed_message : null;
        String settings = localizationData != null ? localizationData.settings : null;
        String close = localizationData != null ? localizationData.close : null;
        // The dialog cannot be cancelled, so the user must either close, which returns
        // PERMISSIONS_DENIED, or open settings.
        new AlertDialog.Builder(this)
                .setMessage(message != null && !message.isEmpty() ? message : "These permissions are needed to continue.")
                .setCancelable(false)
                .setNegativeButton(close != null && !close.isEmpty() ? close : getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                })
                .setPositiveButton(settings != null && !settings.isEmpty() ? settings : getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back from the settings page, onResume checks the permissions again.
                        requiresCheck = true;
                        startAppSettings();
                    }
                })
                .show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens the details page of this app rather than a general settings
        // screen.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
