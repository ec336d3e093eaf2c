// Stand-in for the android-lib-magick sample's AndroidMagick helper (the h.a.a.a(Context) call):
// picks the app's cache folder and keeps it as magick's temporary folder.
package magick.util;

import android.content.Context;

import java.io.File;

public class AndroidMagick {

    private static File cacheDir;

    /** The external cache folder when there is one, else the internal cache folder. */
    public static void setCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            dir = context.getCacheDir();
        }
        cacheDir = dir;
    }

    /** The folder set by setCacheDir, or null before it is called. */
    public static File getCacheDir() {
        return cacheDir;
    }
}
