/*
 * Tests the My creations screen, which lists output files in three tabs, under Robolectric with
 * device storage. output() writes a 400x300 image into a tool's subfolder of Pictures/Out, stores
 * that folder as "folderPath" and sets the file's modified time. open() starts the screen,
 * optionally with a start layout. await() then idles until a tab's list has the expected rows or
 * shows its empty view. option() and assertSharedThroughProvider() drive and check a row's share
 * and delete actions.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

import ui.picker.ConvertFragment;
import ui.picker.ResizerFragment;
import ui.picker.ScalerFragment;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class CreationImgActivityTest {
    /**
     * Set by output(); every call uses the same Pictures/Out folder.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.deviceStorage();
    }

    @Test
    public void leavingBeforeTheListsLoadClosesTheirWaitDialogs() {
        // The lists' load tasks wait in their queue until the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Robolectric.buildActivity(CreationImgActivity.class, new Intent(Host.app(), CreationImgActivity.class))
                .setup().pause().stop().destroy();
        // At least one wait dialog was shown, and destroy left none of them showing.
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** The output folder as the home screen stores it, with files made at the given times. */
    private File output(String tool, String name, long time) throws IOException {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Out");
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("folderPath", folder.getPath()).commit();
        File file = Host.image(new File(folder, tool + "/" + name), 400, 300, Color.RED);
        // Modified times, in epoch milliseconds, decide the newest-first order the lists are
        // checked against.
        file.setLastModified(time);
        return file;
    }

    private static CreationImgActivity open(int layout) {
        Intent intent = new Intent(Host.app(), CreationImgActivity.class);
        // 0 means no "setLAyout" extra, so the screen opens on its default, first tab.
        if (layout != 0) {
            intent.putExtra("setLAyout", layout);
        }
        return Robolectric.buildActivity(CreationImgActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows (or its empty view) to show. */
    private static void await(RecyclerView list, View empty, int rows) {
        // With rows at 0 the wait is for the empty view instead, since an empty list has no
        // children to count; the limit is 20 s.
        assertTrue(Host.idleUntil(() -> rows == 0 ? empty.getVisibility() == View.VISIBLE : list.getChildCount() == rows, 20000));
    }

    /** Taps the row's options, then the given option of the bottom sheet. */
    private static void option(View row, int id) {
        row.findViewById(R.id.ll_moreOption).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
        // The bottom sheet must close once an option is picked.
        assertFalse(sheet.isShowing());
    }

    private static void assertSharedThroughProvider(File file) {
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The file is shared as a content URI from the app's own provider (package name plus
        // ".provider"), not as a file path.
        assertEquals(Host.app().getPackageName() + ".provider", stream.getAuthority());
        // The URI path ends with the file's place under Pictures/Out: its tool folder, then its
        // name.
        assertTrue(stream.getPath().endsWith("/Pictures/Out/" + file.getParentFile().getName() + "/" + file.getName()));
    }

    @Test
    public void threeTabsListOutputFoldersNewestFirstOrEmpty() throws Exception {
        // Times of 1.2e12, 1.1e12 and 1.3e12 ms put the rows in the order IMG_3, IMG_1, IMG_2. The
        // Image_Scaler file belongs only to the second tab.
        output("Image_Resizer", "IMG_1.jpg", 1_200_000_000_000L);
        output("Image_Resizer", "IMG_2.jpg", 1_100_000_000_000L);
        output("Image_Resizer", "IMG_3.jpg", 1_300_000_000_000L);
        output("Image_Scaler", "IMG_4.jpg", 1_300_000_000_000L);
        CreationImgActivity creations = open(0);
        // The folder name is shown with a space on each side.
        assertEquals(" Out ", ((TextView) creations.findViewById(R.id.txt_folderNM)).getText().toString());
        assertEquals("Image Converter", ((TextView) creations.tabLayout.getTabAt(2)).getText().toString());
        assertEquals(0, creations.viewPager.getCurrentItem());

        ResizerFragment resizer = (ResizerFragment) creations.fragmentList.get(0);
        await(resizer.recyclerView, resizer.emptyView, 3);
        String[] names = {"/IMG_3.jpg", "/IMG_1.jpg", "/IMG_2.jpg"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(resizer.recyclerView.getChildAt(i), R.id.txt_name));
        }
        // Rows show the image's pixel size, 400*300 here.
        assertTrue(text(resizer.recyclerView.getChildAt(0), R.id.txt_imgSize).startsWith("400*300px"));
        ScalerFragment scaler = (ScalerFragment) creations.fragmentList.get(1);
        await(scaler.recyclerView, scaler.emptyView, 1);
        assertEquals("/IMG_4.jpg", text(scaler.recyclerView.getChildAt(0), R.id.txt_name));

        // The third page's fragment creates its views only after the pager moves there. emptyView
        // stays null until then, so the test waits for it.
        creations.viewPager.setCurrentItem(2);
        ConvertFragment convert = (ConvertFragment) creations.fragmentList.get(2);
        assertTrue(Host.idleUntil(() -> convert.emptyView != null, 5000));
        // Nothing was written to Image_Convert, so the tab shows its empty view.
        await(convert.recyclerView, convert.emptyView, 0);
    }

    @Test
    public void resizerRowSharesThroughProviderAndDeletes() throws Exception {
        // newer sorts first, so row 0 is IMG_2 and row 1 is IMG_1.
        File older = output("Image_Resizer", "IMG_1.jpg", 1_100_000_000_000L);
        File newer = output("Image_Resizer", "IMG_2.jpg", 1_200_000_000_000L);
        ResizerFragment resizer = (ResizerFragment) open(0).fragmentList.get(0);
        await(resizer.recyclerView, resizer.emptyView, 2);

        option(resizer.recyclerView.getChildAt(1), R.id.ll_share);
        assertSharedThroughProvider(older);
        // Deleting the top row removes only the newer file, and the list drops to the one left.
        option(resizer.recyclerView.getChildAt(0), R.id.ll_delete);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        await(resizer.recyclerView, resizer.emptyView, 1);
        assertEquals("/IMG_1.jpg", text(resizer.recyclerView.getChildAt(0), R.id.txt_name));
    }

    @Test
    public void converterLayoutStartsOnConverterTabWhoseRowSharesAndDeletes() throws Exception {
        File converted = output("Image_Convert", "IMG_5.png", 1_100_000_000_000L);
        // Layout 3 opens the screen on the third tab, index 2.
        CreationImgActivity creations = open(3);
        assertEquals(2, creations.viewPager.getCurrentItem());
        ConvertFragment convert = (ConvertFragment) creations.fragmentList.get(2);
        await(convert.recyclerView, convert.emptyView, 1);
        assertEquals("/IMG_5.png", text(convert.recyclerView.getChildAt(0), R.id.txt_name));

        option(convert.recyclerView.getChildAt(0), R.id.ll_share);
        assertSharedThroughProvider(converted);
        option(convert.recyclerView.getChildAt(0), R.id.ll_delete);
        assertFalse(converted.exists());
        // After the delete the converter's adapter holds no rows.
        assertEquals(0, convert.adapter.getItemCount());
    }
}
