/*
 * Tests ImagePickerActivity against the media files Host.mediaStore lays out under root, listed as
 * two folders, Camera and Download. open passes the "max" selection limit and the "imgScaler"
 * flag, then waits for the folder grid's adapter; openFolder and tap drive the fragment's folder
 * and image GridViews through item clicks. Tests check folder labels, toggling and limiting
 * selections, refusing an undecodable file, and where Done sends the picks: the resizer under
 * "arrayListUri", or for one image the converter or the scaler under "imagepath". Back steps from
 * images to folders, then finishes.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import app.adapter.FolderAdapter;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
    private File root;

    @Before
    public void setUp() throws Exception {
        // Expected URIs in the assertions are built from this root.
        root = Host.mediaStore();
        Host.promotedApp();
    }

    @After
    public void tearDown() {
        // The promoted-app list is static and would otherwise leak into later tests.
        SplashActivity.appDataList.clear();
    }

    @Test
    public void listsFoldersPicksImagesAndDoneOpensResizer() {
        ImagePickerActivity picker = open(10, false);
        GridView folders = picker.pickerFragment.folderGrid;
        FolderAdapter adapter = (FolderAdapter) folders.getAdapter();
        assertEquals(2, adapter.getCount());
        // Folder order is not assumed; the position comes from the adapter's own name list.
        View camera = adapter.getView(adapter.folderNames.indexOf("Camera"), null, folders);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.grid_text)).getText().toString());
        // The count label reads "2" for the two images in Camera.
        assertEquals("2", ((TextView) camera.findViewById(R.id.grid_text_count)).getText().toString());

        GridView images = openFolder(picker, "Camera");
        assertEquals(View.VISIBLE, images.getVisibility());
        assertEquals(View.GONE, folders.getVisibility());
        // titleView is a static field of the activity, read without an instance.
        assertEquals("Camera", ImagePickerActivity.titleView.getText().toString());
        assertEquals(2, images.getAdapter().getCount());
        tap(images, 0);
        tap(images, 1);
        // The label embeds the number of picks in braces.
        assertEquals("Selected Image {2}", picker.countText.getText().toString());

        picker.findViewById(R.id.ll_doneImg).performClick();
        Intent next = Host.awaitStarted(1000);
        assertEquals(ImageResizerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("way"));
        List<Uri> picked = next.getParcelableArrayListExtra("arrayListUri");
        // Taps at positions 0 and 1 must give IMG_2 then IMG_1; a change to the grid's order or to
        // the order picks are kept breaks this.
        assertEquals(Arrays.asList(uri("DCIM/Camera/IMG_2.jpg"), uri("DCIM/Camera/IMG_1.jpg")), picked);
        // Done also finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tapTogglesStopsAtMaxAndRefusesUnreadableImage() throws Exception {
        // A .jpg name over text bytes, making a third Camera entry that cannot be decoded.
        try (FileOutputStream out = new FileOutputStream(new File(root, "DCIM/Camera/broken.jpg"))) {
            out.write("not an image".getBytes());
        }
        // Legacy graphics otherwise invents a 100x100 size for any file; a device reports -1.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // max 1, so a second valid pick is refused while one is held.
        ImagePickerActivity picker = open(1, false);
        GridView images = openFolder(picker, "Camera");
        assertEquals(3, images.getAdapter().getCount());

        // Positions come from file names because this test does not fix the grid's order.
        tap(images, position(images, "broken.jpg"));
        assertEquals(picker.getString(R.string.error_imageSelection), ShadowToast.getTextOfLatestToast());
        // The refused file is never added to selectedUris.
        assertTrue(picker.selectedUris.isEmpty());

        tap(images, position(images, "IMG_1.jpg"));
        tap(images, position(images, "IMG_2.jpg"));
        // IMG_2 is refused with this toast while IMG_1 fills the single slot.
        assertEquals("can not select more image", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(uri("DCIM/Camera/IMG_1.jpg")), picker.selectedUris);
        assertEquals("Selected Image {1}", picker.countText.getText().toString());

        // Tapping a picked image again removes it and the label drops back to {0}.
        tap(images, position(images, "IMG_1.jpg"));
        assertTrue(picker.selectedUris.isEmpty());
        assertEquals("Selected Image {0}", picker.countText.getText().toString());
    }

    @Test
    public void doneNeedsOneImageAndRoutesSingleImageToConverterOrScaler() {
        ImagePickerActivity converter = open(1, false);
        // Done with no picks toasts min_count_msg, starts nothing and keeps the picker open.
        converter.findViewById(R.id.ll_doneImg).performClick();
        assertEquals(converter.getString(R.string.min_count_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(converter.isFinishing());
        // Download holds one image, shot.png, at position 0.
        tap(openFolder(converter, "Download"), 0);
        converter.findViewById(R.id.ll_doneImg).performClick();
        Intent next = Host.awaitStarted(1000);
        // With imgScaler false the single pick goes to ImageConvertActivity; with true, below, to
        // ImageScalerActivity, both under "imagepath".
        assertEquals(ImageConvertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(uri("Download/shot.png")), next.getParcelableArrayListExtra("imagepath"));

        ImagePickerActivity scaler = open(1, true);
        tap(openFolder(scaler, "Download"), 0);
        scaler.findViewById(R.id.ll_doneImg).performClick();
        next = Host.awaitStarted(1000);
        assertEquals(ImageScalerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(uri("Download/shot.png")), next.getParcelableArrayListExtra("imagepath"));
    }

    @Test
    public void backFromImagesReturnsToFolders() {
        ImagePickerActivity picker = open(10, false);
        GridView images = openFolder(picker, "Download");
        // The first back leaves the image grid and restores the folder grid and the pic_images
        // title; the second finishes the picker.
        picker.findViewById(R.id.ll_backImg).performClick();
        assertEquals(View.GONE, images.getVisibility());
        assertEquals(View.VISIBLE, picker.pickerFragment.folderGrid.getVisibility());
        assertEquals(picker.getString(R.string.pic_images), ImagePickerActivity.titleView.getText().toString());
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.ll_backImg).performClick();
        assertTrue(picker.isFinishing());
    }

    /** The picker as the home screen opens it, once its folder list has loaded. */
    private static ImagePickerActivity open(int max, boolean scaler) {
        Intent intent = new Intent(Host.app(), ImagePickerActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("imgScaler", scaler);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        // Waits until the folder grid has an adapter, which every helper below reads.
        assertTrue(Host.idleUntil(() -> picker.pickerFragment.folderGrid.getAdapter() != null, 10000));
        return picker;
    }

    private static GridView openFolder(ImagePickerActivity picker, String name) {
        GridView folders = picker.pickerFragment.folderGrid;
        // indexOf gives -1 for an unknown name, which would tap an invalid position.
        tap(folders, ((FolderAdapter) folders.getAdapter()).folderNames.indexOf(name));
        return picker.pickerFragment.imageGrid;
    }

    private static void tap(GridView grid, int position) {
        // Builds the item view from the adapter and passes the position as both position and id,
        // so a tap works without the grid being laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static int position(GridView grid, String fileName) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are Uris; matching on "/" plus the name stops a file whose name merely ends
            // the same way from matching.
            if (((Uri) grid.getAdapter().getItem(i)).getPath().endsWith("/" + fileName)) {
                return i;
            }
        }
        throw new AssertionError(fileName + " not listed");
    }

    private Uri uri(String relative) {
        // An absolute file path parsed as a Uri, the form the picker's results are compared in.
        return Uri.parse(new File(root, relative).getAbsolutePath());
    }
}
