// Stand-in for the runtime-permissions helper's handler (nabinbhandari android-permissions'
// PermissionHandler), kept under the obfuscated name its callers use.
package d.e.a.a;

import android.content.Context;

import java.util.ArrayList;

public abstract class a {
    /** All permissions are granted. */
    public abstract void c();

    /** Some permissions are missing; the list names them. */
    public abstract void b(Context context, ArrayList<String> deniedPermissions);
}
