// Stand-in for the runtime-permissions helper (nabinbhandari android-permissions' Permissions.check),
// kept under the obfuscated name its callers use.
package d.e.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class b_2 {
    private static final int REQUEST_CODE = 1;

    /**
     * Checks each permission: all granted calls handler.c(); otherwise asks for the missing ones
     * (when the context is an Activity) and calls handler.b(context, missing). The rationale and
     * options are accepted but unused (callers pass null).
     */
    public static void a(Context context, String[] permissions, String rationale, Object options, a handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.c();
            return;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }
        handler.b(context, missing);
    }
}
