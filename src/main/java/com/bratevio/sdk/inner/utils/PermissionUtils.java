/*
 * Checks that an activity holds every permission in a list, returning false at the first one not
 * granted.
 */
package com.bratevio.sdk.inner.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

    // true when every permission is granted (or none is asked for)
    public static boolean checkPermission(Activity activity, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            // Passes when either the calling process or this app holds the permission.
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
