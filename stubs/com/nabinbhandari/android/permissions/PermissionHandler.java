// Stand-in for the runtime-permissions helper's handler (nabinbhandari android-permissions'
// PermissionHandler), with the members its callers use.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {
    /** All permissions are granted. */
    public abstract void onGranted();

    /** Some permissions are missing; the list names them. */
    public abstract void onDenied(Context context, ArrayList<String> deniedPermissions);
}
