/*
 * Runs the image scaler screen under Robolectric on a 400x300 red JPEG at the camera folder, with
 * the output folder setting pointed at the app's pictures folder. Each test opens the screen
 * through open(), which passes the image as the picker does, then drives the preset spinner, the
 * custom-size dialog or the done button. A save is checked by the file written under Image_Scaler,
 * the success toast and the share screen intent that Host.awaitStarted returns. A save that cannot
 * write must open nothing and leave the screen open, and an interstitial that fails to show must
 * not block the share screen.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import image.util.DialogHelper;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ImageScalerActivityTest {
    /**
     * The input image; setUp writes it before each test, and one test also uses its path as the
     * folder setting.
     */
    private File source;
    /**
     * Folder named after the app; the scaler saves into its Image_Scaler subfolder.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.promotedApp();
        folder = DialogHelper.getPicturesDir(Host.app().getString(R.string.app_name));
        // The scaler reads its output folder from the folderPath preference, and commit writes it
        // before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("folderPath", folder.getPath()).commit();
        source = Host.image(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1.jpg"), 400, 300, Color.RED);
    }

    @After
    public void tearDown() {
        // These fields are static, so they outlive the test; clearing them keeps one test's ad or
        // app list out of the next.
        SplashActivity.appDataList.clear();
        SplashActivity.interstitialAd = null;
    }

    @Test
    public void presetScalesAndSaveWritesJpegThenOpensShareScreen() throws Exception {
        ImageScalerActivity scaler = open();
        // Before any scaling, the size text shows the source dimensions joined by 'x' with no
        // spaces.
        assertEquals("400x300", scaler.sizeText.getText().toString());
        Bitmap shown = ((BitmapDrawable) scaler.imageView.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());

        // Opening the spinner and clicking item 1 of its popup picks the second preset; that label
        // uses ' x ' with spaces, unlike the custom-size label.
        scaler.scaleSpinner.performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        assertEquals("240 x 296", scaler.sizeText.getText().toString());
        // Done saves the current bitmap, and the share intent is awaited for up to 10 seconds
        // rather than read at once.
        scaler.findViewById(R.id.ll_doneImg).performClick();

        Intent next = Host.awaitStarted(10000);
        // Exactly one file must be written, in the Image_Scaler subfolder of the configured
        // folder.
        File[] saved = new File(folder, "Image_Scaler").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().endsWith(".jpeg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes are JPEG and not just named
        // .jpeg.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // Decoding the file shows the written pixels are 240x296, the preset size, not the 400x300
        // source.
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(240, written.getWidth());
        assertEquals(296, written.getHeight());
        // The toast text, with its leading space, names only the last part of the folder path.
        assertTrue(ShadowToast.showedToast(" Converted Image Save Successfully in " + folder.getName() + " /Image_Scaler Folder"));
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        // The share screen gets the saved file's plain path as its data.
        assertEquals(saved[0].getPath(), next.getData().getPath());
        assertTrue(scaler.isFinishing());
    }

    @Test
    public void interstitialThatFailsToShowStillOpensShareScreen() {
        ImageScalerActivity scaler = open();
        // An ad that fails to show, set after the screen opens so that the done click meets it.
        SplashActivity.interstitialAd = Host.unshownAd();
        scaler.findViewById(R.id.ll_doneImg).performClick();
        Intent next = Host.awaitStarted(10000);
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        // The save still happened: the path handed to the share screen is a real file.
        assertTrue(new File(next.getData().getPath()).isFile());
    }

    @Test
    public void saveThatCannotWriteOpensNoShareScreen() {
        // The folder setting names a file, so no folder can be made under it.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("folderPath", source.getPath()).commit();
        ImageScalerActivity scaler = open();
        scaler.findViewById(R.id.ll_doneImg).performClick();
        // The error toast follows the failed write, so the test idles for up to 10 seconds until
        // it is the latest toast.
        assertTrue(Host.idleUntil(() -> Host.app().getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A short wait that must end with no started activity, since nothing was saved to share.
        assertEquals(null, Host.awaitStarted(500));
        assertFalse(scaler.isFinishing());
    }

    @Test
    public void customSizeNeedsWidthAndHeight() {
        ImageScalerActivity scaler = open();
        // Opens the custom-size dialog; its done button checks width first, then height, then that
        // both are above zero.
        scaler.findViewById(R.id.ll_imgResize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.editWidth);
        EditText height = dialog.findViewById(R.id.editHeight);

        dialog.findViewById(R.id.ll_doneCrop).performClick();
        // With both fields empty, only the width message shows.
        assertEquals("Enter Width", ShadowToast.getTextOfLatestToast());
        width.setText("100");
        dialog.findViewById(R.id.ll_doneCrop).performClick();
        // While a field is missing, the dialog stays open and the size is unchanged.
        assertEquals("Enter Height", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("400x300", scaler.sizeText.getText().toString());

        height.setText("0");
        dialog.findViewById(R.id.ll_doneCrop).performClick();
        // Zero is refused with its own message once both fields are filled.
        assertEquals("please enter greater than 0 size", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        height.setText("50");
        dialog.findViewById(R.id.ll_doneCrop).performClick();
        // 100 by 50 closes the dialog and scales the bitmap to exactly those numbers, even though
        // they do not keep the source's 4:3 shape.
        assertFalse(dialog.isShowing());
        assertEquals("100x50", scaler.sizeText.getText().toString());
        assertEquals(100, scaler.currentBitmap.getWidth());
        assertEquals(50, scaler.currentBitmap.getHeight());
    }

    /** The scaler as the picker opens it. */
    private ImageScalerActivity open() {
        Intent intent = new Intent(Host.app(), ImageScalerActivity.class);
        // The picker's list holds Uris parsed from plain paths, with no file scheme.
        intent.putExtra("imagepath", new ArrayList<>(Arrays.asList(Uri.parse(source.getPath()))));
        // setup runs create, start and resume, so the views are ready on return.
        return Robolectric.buildActivity(ImageScalerActivity.class, intent).setup().get();
    }
}
