/*
 * Runs the home screen under Robolectric as the splash leaves it, with the google ad name set, and
 * checks where each tool button leads. With storage granted, the gallery, convert and scaler
 * buttons open the image picker with different max and imgScaler extras, and the created button
 * opens the saved-images screen, even when the interstitial fails to show. Without the grant, each
 * button shows a toast and only the permission request may start. The first launch also stores
 * default settings and creates the output folder, and the share and rate buttons are checked,
 * including the toast when no app takes the store link.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @After
    public void clearStatics() {
        // home() sets these statics, so they are reset for the next test.
        SplashActivity.adName = "none";
        SplashActivity.interstitialAd = null;
    }

    /** The home screen as the splash opens it, after the backend chose the google ad network. */
    private static StartActivity home() {
        SplashActivity.adName = "google";
        StartActivity home = Robolectric.buildActivity(StartActivity.class,
                new Intent(Host.app(), StartActivity.class)).setup().get();
        // The condition is never true, so this only runs the looper for 200 ms, letting work
        // posted at start run.
        Host.idleUntil(() -> false, 200);
        return home;
    }

    private static Intent click(StartActivity home, int id) {
        home.findViewById(id).performClick();
        // Returns the next activity started, or null if the click started none.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void toolsOpenWithPermissionFirstLaunchStoresSettingsBackOpensExit() {
        Host.grantStorage();
        StartActivity home = home();
        // The main tool layout shows while the template ad layout stays hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_mainImgLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.frm_templateADLayout).getVisibility());

        Intent gallery = click(home, R.id.img_Gallery);
        assertEquals(ImagePickerActivity.class.getName(), gallery.getComponent().getClassName());
        // Gallery allows up to 10 images; convert and scaler allow one, and only the scaler sets
        // imgScaler true.
        assertEquals(10, gallery.getIntExtra("max", 0));
        assertFalse(gallery.getBooleanExtra("imgScaler", true));
        Intent convert = click(home, R.id.img_Convert);
        assertEquals(ImagePickerActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals(1, convert.getIntExtra("max", 0));
        assertFalse(convert.getBooleanExtra("imgScaler", true));
        Intent scaler = click(home, R.id.ll_imgScaler);
        assertEquals(ImagePickerActivity.class.getName(), scaler.getComponent().getClassName());
        assertEquals(1, scaler.getIntExtra("max", 0));
        assertTrue(scaler.getBooleanExtra("imgScaler", false));
        assertEquals(CreationImgActivity.class.getName(), click(home, R.id.img_created).getComponent().getClassName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // The default image type, spelled as the code stores it.
        assertEquals("orignail", prefs.getString("imageType", null));
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                home.getString(R.string.app_name));
        // The default output folder is the app-named folder in public Pictures; the first launch
        // both stores this path and creates the folder.
        assertEquals(folder.getPath(), prefs.getString("folderPath", null));
        assertTrue(folder.isDirectory());

        // Back opens the exit screen and finishes home.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachToolOpensWhenTheInterstitialFailsToShow() {
        Host.grantStorage();
        StartActivity home = home();
        int[] tools = {R.id.img_Gallery, R.id.img_Convert, R.id.ll_imgScaler, R.id.img_created};
        Class<?>[] screens = {ImagePickerActivity.class, ImagePickerActivity.class, ImagePickerActivity.class, CreationImgActivity.class};
        for (int i = 0; i < tools.length; i++) {
            // Set again before each click, so every tool meets an ad that fails to show.
            SplashActivity.interstitialAd = Host.unshownAd();
            assertEquals(screens[i].getName(), click(home, tools[i]).getComponent().getClassName());
        }
    }

    @Test
    public void deniedPermissionToastsAndOpensNothing() {
        StartActivity home = home();
        for (int id : new int[]{R.id.img_Gallery, R.id.img_Convert, R.id.ll_imgScaler, R.id.img_created}) {
            // Clears toasts so the check below sees only this click's toast.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            // Only the system's permission request may open.
            for (Intent i; (i = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
            }
            assertEquals("Allow Permission First!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareAppSendsTextRateAppOpensStoreOrToasts() {
        StartActivity home = home();
        String link = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        Intent share = click(home, R.id.ll_shareApp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.app_name) + "\nDownload at : " + link, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = click(home, R.id.ll_rateApp);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate views the same Play store link that the share text contains.
        assertEquals(Uri.parse(link), rate.getData());

        // From here, an intent with no matching app is refused, as on a device without the store,
        // so rate shows a toast and starts nothing.
        shadowOf(Host.app()).checkActivities(true);
        assertNull(click(home, R.id.ll_rateApp));
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
