// Stand-in for the runtime-permissions helper (nabinbhandari android-permissions' Permissions.check),
// with the members its callers use.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {
    private static final int REQUEST_CODE = 1;

    /**
     * Checks each permission: all granted calls handler.onGranted(); otherwise asks for the missing ones
     * (when the context is an Activity) and calls handler.onDenied(context, missing). The rationale and
     * options are accepted but unused (callers pass null).
     */
    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        // Called at once, not after the user answers as in the library.
        handler.onDenied(context, missing);
    }
}
