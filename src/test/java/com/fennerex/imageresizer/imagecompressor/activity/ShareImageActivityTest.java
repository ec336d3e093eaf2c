/*
 * Runs the share screen under Robolectric with a 400x300 red JPEG written where the scaler saves.
 * Each test builds the screen through open(), with the plain path as the intent's data, and reads
 * the path and size labels and the image view's orientation. Share buttons are checked against
 * apps that install() registers: a button sends ACTION_SEND to its app's package with a content
 * Uri from the app's file provider, or shows a toast when that app is absent. Activity checking is
 * on, so an intent that no app takes fails as it would on a device.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;


import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {
    /**
     * The shared image; setUp writes it again for each test.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        Host.promotedApp();
        image = Host.image(new File(Environment.getExternalStorageDirectory(), "Pictures/Out/Image_Scaler/Img_1.jpeg"), 400, 300, Color.RED);
        Host.deviceStorage();
        // The system refuses an intent that no installed app takes.
        shadowOf(Host.app()).checkActivities(true);
    }

    @After
    public void tearDown() throws Exception {
        SplashActivity.appDataList.clear();
    }

    @Test
    public void showsImageAndSendsItToWhatsAppThroughFileProvider() throws Exception {
        ShareImageActivity share = open(image.getPath());
        assertEquals(image.getPath(), share.pathText.getText().toString());
        // Width comes before height, joined by '*', with 'px' after; only that prefix is checked.
        assertTrue(share.sizeText.getText().toString(), share.sizeText.getText().toString().startsWith("400*300px"));
        // A file with no EXIF orientation is shown unrotated.
        assertEquals(0, share.imageView.getOrientation());

        // The send can resolve only after WhatsApp is registered.
        install("com.whatsapp");
        share.findViewById(R.id.ll_whatsapp).performClick();
        Intent sent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // The image goes as a content Uri, not a file Uri, whose authority is the app's package
        // name plus .provider.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(share.getPackageName() + ".provider", stream.getAuthority());
        // Querying that Uri through the provider must return the shared file's name and byte
        // length, which ties the Uri to this file.
        try (Cursor file = share.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(image.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(image.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void eachButtonSendsToItsAppOrToastsWhenMissing() {
        ShareImageActivity share = open(image.getPath());
        int[] buttons = {R.id.ll_whatsapp, R.id.ll_fb, R.id.ll_insta, R.id.ll_skype};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", "com.skype.raider"};
        String[] names = {"WhatsApp", "Facebook", "Instagram", "Skype"};
        // Each app is clicked first while missing and again after install; installing any earlier
        // would skip the toast check.
        for (int i = 0; i < buttons.length; i++) {
            share.findViewById(buttons[i]).performClick();
            // When the app is missing, the toast names it and no activity starts.
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(Host.app()).getNextStartedActivity());

            install(packages[i]);
            share.findViewById(buttons[i]).performClick();
            // Once installed, the send is aimed at that app's package.
            assertEquals(packages[i], shadowOf(Host.app()).getNextStartedActivity().getPackage());
        }
    }

    @Test
    public void sizeFollowsExifRotationAndMissingFileShowsDashes() throws Exception {
        ExifInterface exif = new ExifInterface(image.getPath());
        // Marks the file as rotated 90 degrees without changing its pixels.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ShareImageActivity rotated = open(image.getPath());
        assertEquals(90, rotated.imageView.getOrientation());
        // The label swaps to 300*400 and the view's orientation is 90, so the size follows the
        // EXIF rotation.
        assertTrue(rotated.sizeText.getText().toString(), rotated.sizeText.getText().toString().startsWith("300*400px"));

        // A path with no file behind it shows '---' instead of a size.
        assertEquals("---", open(image.getPath() + ".gone").sizeText.getText().toString());
    }

    @Test
    public void withoutAnImageToastsAndCloses() {
        // With no data on the intent, the screen shows the error toast and finishes at once.
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class,
                new Intent(Host.app(), ShareImageActivity.class)).setup().get();
        assertEquals(share.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    /** The share screen as the scaler opens it: the saved file's plain path as data. */
    private static ShareImageActivity open(String path) {
        Intent intent = new Intent(Host.app(), ShareImageActivity.class);
        intent.setData(Uri.parse(path));
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    /** Installs an app whose activity takes shared images, as the store would. */
    private static void install(String pkg) {
        // Gives the package one activity, named after it, that takes ACTION_SEND of any image type
        // in the default category, which the share intents need in order to resolve.
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The type is fixed, so a parse failure means the test setup itself is broken.
            throw new AssertionError(e);
        }
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
