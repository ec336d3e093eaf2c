package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ids.model.AppData;
import com.fennerex.imageresizer.imagecompressor.activity.SplashActivity;
import standin.ConfigBackend;
import standin.MediaStoreProvider;

/** The host's part, done as the system would: permissions, media store, started intents, time. */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Started here; the caller stops it.
     */
    public static ConfigBackend backend() throws IOException {
        ConfigBackend backend = new ConfigBackend();
        backend.start();
        return backend;
    }

    /** One promoted app in SplashActivity.appDataList, as the splash keeps it from the config. */
    public static void promotedApp() {
        AppData app = new AppData();
        app.setId("1");
        app.setApiName("Promoted");
        app.setApiImg("http://127.0.0.1/logo.png");
        app.setApiLink("market://details?id=promoted");
        // The list is static, so each call adds one more entry.
        SplashActivity.appDataList.add(app);
    }

    /** A loaded interstitial that fails to show, reported at once from show(), as the SDK may. */
    public static InterstitialAd unshownAd() {
        // show() reports the failure only to a callback set before it; with none set, show() does
        // nothing.
        return new InterstitialAd() {
            private FullScreenContentCallback callback;

            @Override
            public void show(Activity activity) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad can not be shown.", "test"));
                }
            }

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }
        };
    }

    /** The user allows the storage permissions that the home screen asks for. */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
    }

    /**
     * Storage as on a device: Pictures lies inside the external storage that the FileProvider's
     * external-path root names, and the provider reads its roots afresh (the library caches them
     * statically, across tests).
     */
    public static void deviceStorage() throws ReflectiveOperationException {
        // Makes getExternalStoragePublicDirectory resolve under getExternalStorageDirectory, so
        // Pictures lies under the root the FileProvider knows.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Reads FileProvider's private static field by name; if it is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Registers the media store stand-in over two folders of images (Camera: 2 jpg, Download: 1 png). */
    public static File mediaStore() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        image(new File(root, "DCIM/Camera/IMG_1.jpg"), 400, 300, Color.RED);
        image(new File(root, "DCIM/Camera/IMG_2.jpg"), 300, 400, Color.GREEN);
        image(new File(root, "Download/shot.png"), 200, 100, Color.BLUE);
        MediaStoreProvider.root = root;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return root;
    }

    public static File image(File file, int width, int height, int color) throws IOException {
        // Creates missing parent folders first.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only names ending in lowercase .png get PNG; every other name, .webp included, gets
            // JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Lets real time and the main looper's clock run until the condition holds; false on timeout. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The timeout counts real time, not the looper's clock.
        long end = System.currentTimeMillis() + millis;
        // Checked before any wait, so a condition already true returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real sleep lets other threads work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up as on timeout.
                Thread.currentThread().interrupt();
                return false;
            }
            // Looper time runs up to 5 times faster than real time: a 20000 ms limit allows at
            // most 2000 rounds, about 100 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    /** The next activity the app asked to start, waiting for it up to millis; null if none. */
    public static Intent awaitStarted(long millis) {
        // A one-slot array lets the lambda hand back the intent.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next one;
        // null on timeout.
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return next[0];
    }
}
