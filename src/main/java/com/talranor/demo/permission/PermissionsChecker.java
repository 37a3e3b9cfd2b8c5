package com.talranor.demo.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * class used to check the permission given by user or not
 *
 */
public class PermissionsChecker {
    /**
     * context object
     */
    private final Context context;

    /**
     * class constructor
     *
     * @param context instance object
     */
    public PermissionsChecker(final Context context) {
        this.context = context;
    }

    /**
     * check permissions
     *
     * @param permissions given permissions
     * @return true if any one of the permissions is not given else false
     */
    public boolean lacksPermissions(final String... permissions) {
        // An empty argument list returns false. The loop stops at the first missing permission, so
        // later ones are not checked.
        for (final String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * verify the permission is not allowed by user
     *
     * @param permission as input parameter
     * @return true if the permission is not allowed else false
     */
    private boolean lacksPermission(final String permission) {
        // Only PERMISSION_DENIED counts as lacking. The result is compared against the denied
        // value, not the granted one.
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
