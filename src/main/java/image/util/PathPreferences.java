/*
 * Stores a single image path string in the app-private preferences file AndroidImageMagickPrefs
 * under the key ImagePath.
 */
package image.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PathPreferences {
    public SharedPreferences prefs;

    public PathPreferences(Context context) {
        this.prefs = context.getSharedPreferences("AndroidImageMagickPrefs", Context.MODE_PRIVATE);
    }

    public String getImagePath() {
        // Returns null when no path was stored.
        return getPref("ImagePath", null);
    }

    public final String getPref(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public void setImagePath(String magickPath) {
        putPref("ImagePath", magickPath);
    }

    public void putPref(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its success result is ignored.
        editor.commit();
    }
}
