package app.ids.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.Toast;

import com.fennerex.imageresizer.imagecompressor.R;

/**
 * The app's font and the memory clean-up that the screens run after heavy bitmap work.
 */
public class FontUtils {

    /**
     * Asks the VM to free memory, like BatchResizeService.collectGarbage(); called after bitmaps
     * and caches have been released.
     */
    public static void clear() {
        try {
            // Pending finalizers run first, so the objects they release can be reclaimed by the
            // collections that follow. Any exception is swallowed, so clean-up never fails the
            // caller.
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) { }
    }

    /** Same clean-up as clear(), run by the resizer after its tasks and in onDestroy. */
    public static void clearCache() {
        clear();
    }

    /** Same clean-up as clear(), run when the home screen comes back to the front. */
    public static void applyFonts() {
        clear();
    }

    /** The app's text font, asset segoeui.ttf. */
    public static Typeface loadTypeface(Context context) {
        // Each call builds a new Typeface.
        return Typeface.createFromAsset(context.getAssets(), "segoeui.ttf");
    }

    /**
     * Tells the user that the crop failed; with state "finished" the crop screen is closed too, so
     * the user is back on the list that opened it.
     */
    public static void report(Activity activity, String state) {
        Toast.makeText(activity, R.string.crop_failed, Toast.LENGTH_SHORT).show();
        // The constant is compared first, so a null state only shows the toast.
        if ("finished".equals(state)) {
            activity.finish();
        }
    }
}
