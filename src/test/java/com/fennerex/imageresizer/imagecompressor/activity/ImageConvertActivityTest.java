/*
 * Exercises ImageConvertActivity from the intent the picker sends: one image path in a list under
 * "imagepath". setUp points the folderPath preference at the app's pictures folder and writes a
 * 400x300 red JPEG; open builds the activity and waits until its preview holds a bitmap of that
 * size. Tests then set a size percent, optionally pick a format, press convert, and inspect the
 * single file in Image_Convert, the toast and the next started activity. Other tests check that
 * bad sizes and an unwritable folder start nothing.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;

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
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import image.util.DialogHelper;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ImageConvertActivityTest {
    private File source;
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.promotedApp();
        // The folder the home screen stores on first launch.
        folder = DialogHelper.getPicturesDir(Host.app().getString(R.string.app_name));
        // commit writes synchronously, so the setting is in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("folderPath", folder.getPath()).commit();
        // The convert progress ticks 500 ms per character of the source path: keep it short.
        source = Host.image(File.createTempFile("cnv", ".jpg"), 400, 300, Color.RED);
    }

    @After
    public void tearDown() {
        source.delete();
        // The promoted-app list is static and would otherwise carry into the next test.
        SplashActivity.appDataList.clear();
    }

    @Test
    public void convertsWithShownFormatAndOpensMyCreationsOnConverterTab() throws Exception {
        ImageConvertActivity convert = open();
        // jpg is what the format field shows before any choice; at 50 percent the 400x300 source
        // should come out 200x150.
        assertEquals("jpg", convert.formatSpinner.getText().toString());
        convert.sizeInput.setText("50");
        convert.btnConvert.performClick();

        // The convert progress runs before the next activity starts, hence the long wait.
        Intent next = Host.awaitStarted(60000);
        File out = only(new File(folder, "Image_Convert"));
        // The name is IMG_, an eight-digit group, an underscore, a six-digit group and the chosen
        // extension.
        assertTrue(out.getName(), out.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertSize(out, 200, 150);
        // Checks the file's leading bytes against a fixed signature, so the content and not just
        // the extension matches the format.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(out, 2));
        // The toast text includes the folder's name and keeps its leading space.
        assertEquals(" Converted Image Save Successfully in " + folder.getName() + " /Image_Convert Folder",
                ShadowToast.getTextOfLatestToast());
        assertEquals(CreationImgActivity.class.getName(), next.getComponent().getClassName());
        CreationImgActivity creations = Robolectric.buildActivity(CreationImgActivity.class, next).setup().get();
        // Page 2 of the creations pager is the converter tab this flow lands on.
        assertEquals(2, creations.viewPager.getCurrentItem());
    }

    @Test
    public void formatPickedFromListIsWritten() throws Exception {
        ImageConvertActivity convert = open();
        convert.formatSpinner.performClick();
        // Item 2 of the format list is png.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2);
        assertEquals("png", convert.formatSpinner.getText().toString());
        // 300 percent is the largest size accepted, so 400x300 triples to 1200x900.
        convert.sizeInput.setText("300");
        convert.btnConvert.performClick();

        Host.awaitStarted(60000);
        File out = only(new File(folder, "Image_Convert"));
        assertTrue(out.getName(), out.getName().endsWith(".png"));
        assertSize(out, 1200, 900);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(out, 4));
    }

    @Test
    public void conversionThatCannotWriteSaysTryAgainAndStays() {
        ImageConvertActivity convert = open();
        // The folder setting names a file, so the output folder cannot be made.
        convert.prefs.edit().putString("folderPath", source.getPath()).commit();
        convert.sizeInput.setText("50");
        convert.btnConvert.performClick();
        // Failure shows " Try Again", with its leading space, as the latest toast.
        assertTrue(Host.idleUntil(() -> " Try Again".equals(ShadowToast.getTextOfLatestToast()), 60000));
        // A null result means no activity was started within the short wait, so the screen stays.
        assertNull(Host.awaitStarted(500));
    }

    @Test
    public void loadingDialogStaysUntilThePreviewShows() throws Exception {
        // Rewrites the source larger, 3000x2000, before the activity is built.
        Host.image(source, 3000, 2000, Color.BLUE);
        Intent intent = new Intent(Host.app(), ImageConvertActivity.class);
        intent.putExtra("imagepath", new ArrayList<>(Arrays.asList(Uri.parse(source.getPath()))));
        ImageConvertActivity convert = Robolectric.buildActivity(ImageConvertActivity.class, intent).setup().get();
        // Right after setup the latest dialog is the loading dialog; it must stay up until the
        // preview has a BitmapDrawable.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.idleUntil(() -> !loading.isShowing(), 20000));
        assertTrue(convert.previewView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void sizeOutsideOneTo300PercentIsRefused() {
        ImageConvertActivity convert = open();
        // Empty, zero and 301 are each refused: 301 with the too-large message, the other two with
        // the too-small one.
        for (String size : new String[]{"", "0", "301"}) {
            // Cleared each round so a toast from the previous size cannot satisfy the check.
            ShadowToast.reset();
            convert.sizeInput.setText(size);
            convert.btnConvert.performClick();
            assertEquals(size, size.equals("301") ? "Please enter number less then 300" : "please enter greater than 0 size",
                    ShadowToast.getTextOfLatestToast());
        }
        assertNull(Host.awaitStarted(1500));
        // File.list gives null when the path is not a directory, so Image_Convert was never made.
        assertNull(new File(folder, "Image_Convert").list());
    }

    /** The converter as the picker opens it, once the preview has loaded. */
    private ImageConvertActivity open() {
        Intent intent = new Intent(Host.app(), ImageConvertActivity.class);
        intent.putExtra("imagepath", new ArrayList<>(Arrays.asList(Uri.parse(source.getPath()))));
        ImageConvertActivity convert = Robolectric.buildActivity(ImageConvertActivity.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> convert.previewView.getDrawable() instanceof BitmapDrawable, 10000));
        Bitmap preview = ((BitmapDrawable) convert.previewView.getDrawable()).getBitmap();
        assertEquals(400, preview.getWidth());
        assertEquals(300, preview.getHeight());
        return convert;
    }

    private static File only(File dir) {
        File[] files = dir.listFiles();
        // Exactly one output is expected; a missing folder makes listFiles null and the test fails
        // here.
        assertEquals(1, files.length);
        return files[0];
    }

    private static void assertSize(File image, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    private static byte[] head(File file, int n) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[n];
            // A short read fails the test instead of returning partly filled bytes.
            assertEquals(n, in.read(bytes));
            return bytes;
        }
    }
}
