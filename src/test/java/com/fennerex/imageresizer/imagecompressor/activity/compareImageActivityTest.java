/*
 * Runs the compare screen under Robolectric with two original photos and two outputs passed as
 * ArrayList extras, paired by index. The screen shows one pair at a time with each image's path
 * and size, and the items in a strip choose the pair. The test checks the first pair, then the
 * second pair chosen from the strip, the full-size view and its back step, and the back button
 * that closes the screen.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import start.Host;

/** Compare: original and output with path and size, the strip, full size, back. */
@RunWith(RobolectricTestRunner.class)
public class compareImageActivityTest {

    @Test
    public void pairsStripFullSizeAndBack() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        String original1 = Host.image(new File(root, "DCIM/Camera/IMG_1.jpg"), 400, 300, Color.RED).getPath();
        // A photo stored sideways (EXIF 90 degrees): shown as 300x400.
        String original2 = Host.image(new File(root, "DCIM/Camera/IMG_2.jpg"), 400, 300, Color.GREEN).getPath();
        // Only the EXIF tag changes; the stored pixels stay 400x300.
        ExifInterface exif = new ExifInterface(original2);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The outputs are 200x150 and 30x40, so the labels show which pair is on screen.
        String output1 = Host.image(new File(root, "Pictures/out/IMG_a.png"), 200, 150, Color.RED).getPath();
        String output2 = Host.image(new File(root, "Pictures/out/IMG_b.png"), 30, 40, Color.GREEN).getPath();

        // As ImageResizerActivity sends it when the batch is done.
        Intent intent = new Intent(Host.app(), compareImageActivity.class);
        // The raw ArrayList cast lets a list of Strings through the Parcelable-typed extra call;
        // both lists must keep the same order.
        intent.putParcelableArrayListExtra("modifiedArrayList", (ArrayList) new ArrayList<>(Arrays.asList(output1, output2)));
        intent.putParcelableArrayListExtra("originalArrayList", (ArrayList) new ArrayList<>(Arrays.asList(original1, original2)));
        compareImageActivity screen = Robolectric.buildActivity(compareImageActivity.class, intent).setup().get();

        assertEquals(original1, text(screen, R.id.txt_orignalPath));
        assertEquals(output1, text(screen, R.id.txt_modifyPath));
        // The original size reads dimensions, then an approximate KB figure in parentheses.
        assertTrue(text(screen, R.id.txt_orignalSize), text(screen, R.id.txt_orignalSize).matches("400\\*300px \\(~[\\d.]+KB\\)"));
        assertTrue(text(screen, R.id.txt_modifySize).startsWith("200*150px"));

        View strip = screen.findViewById(R.id.rv_compareImg);
        // The strip is measured and laid out by hand so its RecyclerView binds rows; without this,
        // the holder at position 1 would be null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        screen.compareRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(original2, text(screen, R.id.txt_orignalPath));
        assertEquals(output2, text(screen, R.id.txt_modifyPath));
        assertTrue(text(screen, R.id.txt_orignalSize).startsWith("300*400px"));
        // The second output's label is exactly '30*40px', with nothing after it.
        assertEquals("30*40px", text(screen, R.id.txt_modifySize));

        // Tapping the output image opens the full-size view and hides the pair view.
        screen.findViewById(R.id.iv_modifiedImage).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_viewImg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_both).getVisibility());
        // Back first closes the full-size view rather than the screen.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_viewImg).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_both).getVisibility());
        assertFalse(screen.isFinishing());
        // The screen's own back button finishes it.
        screen.findViewById(R.id.ll_backCompareImg).performClick();
        assertTrue(screen.isFinishing());
        // Runs work still queued on the main looper after finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(compareImageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
