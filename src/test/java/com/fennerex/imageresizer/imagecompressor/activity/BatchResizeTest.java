/*
 * Drives the batch-resize flow of ImageResizerActivity under Robolectric. setUp prepares storage,
 * media images and the preferences the screens read. Each test opens the resizer through an
 * intent, works its batch dialog by clicking and typing, and then checks three things: the
 * Gson-encoded ConversionJob stored under "MyObject", the service that was started and the
 * activity that was opened. runService plays the system's part by building BatchResizeService from
 * the started intent, so the resize runs inside the test. The last test checks the static
 * uniqueFileName against real files.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.service.BatchResizeService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import app.model.ConversionJob;
import image.util.DialogHelper;
import start.Host;

/** Batch resize: picked images, the batch dialog, BatchResizeService, compare, restore. */
@RunWith(RobolectricTestRunner.class)
public class BatchResizeTest {
    /**
     * Media root; picked names such as DCIM/Camera/IMG_1.jpg are resolved against it.
     */
    private File root;
    /**
     * Output folder named after the app; the resizer writes into its Image_Resizer subfolder.
     */
    private String folderPath;

    @Before
    public void setUp() throws Exception {
        Host.grantStorage();
        root = Host.mediaStore();
        // The splash's list of promoted apps (the custom ad) and the home screen's first-launch settings.
        Host.promotedApp();
        folderPath = DialogHelper.getPicturesDir(Host.app().getString(R.string.app_name)).getPath();
        // Stores the image-type choice and output folder as the home screen would. commit()
        // finishes the write before the activity is opened.
        prefs().edit().putString("imageType", "orignail").putString("folderPath", folderPath).commit();
    }

    @After
    public void tearDown() {
        // appDataList is static, so it is emptied after each test to keep its entries from
        // carrying into the next.
        SplashActivity.appDataList.clear();
    }

    @Test
    public void pickedImagesResizedInPercentOpenCompare() throws Exception {
        ImageResizerActivity screen = openPicked("DCIM/Camera/IMG_1.jpg", "Download/shot.png");
        ArrayList<String> paths = screen.pathList;
        // Two picks give four entries, each original followed by its output: indexes 0 and 2 are
        // originals, 1 and 3 are outputs.
        assertEquals(4, paths.size());
        assertEquals(new File(root, "DCIM/Camera/IMG_1.jpg").getPath(), paths.get(0));
        // Output names carry a stamp of eight and six digits, then the pick's index (0 for the
        // first, 1 for the second), and keep the source's extension.
        assertTrue(paths.get(1).matches(Pattern.quote(folderPath) + "/Image_Resizer/IMG_\\d{8}_\\d{6}0\\.jpg"));
        assertTrue(paths.get(3).matches(Pattern.quote(folderPath) + "/Image_Resizer/IMG_\\d{8}_\\d{6}1\\.png"));
        assertEquals(4, screen.adapter.getItemCount());
        assertTrue(rowText(screen, 0).startsWith("400*300px"));

        Dialog dialog = batchDialog(screen);
        edit(dialog, R.id.editWidth).setText("50");
        // In percent mode the height field follows the width, so typing 50 fills both and gives
        // the label "50 * 50".
        assertEquals("50", edit(dialog, R.id.editHeight).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        ConversionJob job = storedJob();
        // OK stores the job in state START before any resizing has run.
        assertEquals(ConversionJob.JobState.START, job.getState());
        assertEquals("percentage", job.getName());
        assertEquals("50 * 50", job.getLabel());

        // The screen has only asked for the service. runService starts it here, and awaitStarted
        // waits up to 30 s for the activity the service then opens.
        runService();
        Intent compare = Host.awaitStarted(30000);
        assertNotNull(compare);
        assertEquals(compareImageActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("2/2", screen.progressLabel.getText().toString());
        // The compare extras split pathList by index: outputs at odd indexes, originals at even
        // ones.
        assertEquals(Arrays.asList(paths.get(1), paths.get(3)), compare.getExtras().getParcelableArrayList("modifiedArrayList"));
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), compare.getExtras().getParcelableArrayList("originalArrayList"));
        // At 50 % the 400*300 original gives 200x150; the second pick, halved, gives 100x50.
        assertSize(paths.get(1), 200, 150);
        assertSize(paths.get(3), 100, 50);
        // The second output is checked by its bytes, not its name, to be a PNG like its source.
        assertEquals("PNG", magic(paths.get(3)));
        assertEquals(ConversionJob.JobState.VIEW, storedJob().getState());
        // One flag per entry of pathList, all true because every output was written.
        assertEquals(Arrays.asList(true, true, true, true), storedJob().getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void batchDialogPercentErrors() {
        ImageResizerActivity screen = openPicked("DCIM/Camera/IMG_1.jpg");
        Dialog dialog = batchDialog(screen);
        TextView error = (TextView) dialog.findViewById(R.id.txtError);
        // The width field starts at 80 %, the height field empty.
        dialog.findViewById(R.id.btn_ok).performClick();
        // With the default 80 in width, OK reports the empty height.
        assertEquals(screen.getString(R.string.emptyYratio), error.getText().toString());
        edit(dialog, R.id.editWidth).setText("");
        // The error follows the text as it changes, without OK: clearing width shows the
        // empty-width message at once.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.emptyXratio), error.getText().toString());
        edit(dialog, R.id.editWidth).setText("0");
        assertEquals(screen.getString(R.string.error_persentage), error.getText().toString());
        // OK while an error shows keeps the dialog open, starts no service and stores no job.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals("", prefs().getString("MyObject", ""));
    }

    @Test
    public void batchDialogPixelsKeepAspect() {
        ImageResizerActivity screen = openPicked("DCIM/Camera/IMG_1.jpg");
        Dialog dialog = batchDialog(screen);
        TextView error = (TextView) dialog.findViewById(R.id.txtError);
        EditText width = edit(dialog, R.id.editWidth);
        EditText height = edit(dialog, R.id.editHeight);
        // Switching to pixels clears the width field and asks for a width.
        dialog.findViewById(R.id.radioPixel).performClick();
        assertEquals("", width.getText().toString());
        assertEquals(screen.getString(R.string.emptyWidth), error.getText().toString());
        width.setText("5");
        assertEquals(screen.getString(R.string.error_wh), error.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(Host.app()).getNextStartedService());
        // Typing the height makes width the automatic side.
        height.requestFocus();
        assertEquals("", width.getText().toString());
        assertEquals(screen.getString(R.string.txtwidthhint), width.getHint().toString());
        height.setText("120");
        assertEquals(View.GONE, error.getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Typing only the height stores a keepWidthHeight job whose width is shown as auto.
        assertEquals("keepWidthHeight", storedJob().getName());
        assertEquals("auto * 120", storedJob().getLabel());
        Intent service = shadowOf(Host.app()).getNextStartedService();
        assertEquals(BatchResizeService.class.getName(), service.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reopenedWithOtherWayRestoresStoredJob() throws Exception {
        String original = new File(root, "DCIM/Camera/IMG_2.jpg").getPath();
        // The first output exists on disk at 150x200. The second output path, flagged false, gets
        // no file.
        String output = Host.image(new File(folderPath, "Image_Resizer/IMG_out.jpg"), 150, 200, 0).getPath();
        String missing = new File(folderPath, "Image_Resizer/IMG_none.jpg").getPath();
        ConversionJob job = new ConversionJob();
        job.setState(ConversionJob.JobState.COMPLETED);
        job.setPaths(new ArrayList<>(Arrays.asList(original, output, original, missing)));
        job.setFlags(new ArrayList<>(Arrays.asList(true, true, true, false)));
        job.setName("percentage");
        job.setLabel("50 * 50");
        prefs().edit().putString("MyObject", new Gson().toJson(job)).commit();

        Intent intent = new Intent(Host.app(), ImageResizerActivity.class);
        // Opened with way "notification" and open false, the screen is expected to take its list
        // from the stored job.
        intent.putExtra("way", "notification");
        intent.putExtra("open", false);
        ImageResizerActivity screen = Robolectric.buildActivity(ImageResizerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(job.getPaths(), screen.pathList);
        assertEquals(4, screen.adapter.getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_shareAll).getVisibility());
        // Restoring moves the job to VIEW, which the second opening below relies on.
        assertEquals(ConversionJob.JobState.VIEW, storedJob().getState());
        // A pair the service could not write is told.
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(screen.getString(R.string.check_memory2), ((TextView) message.findViewById(R.id.txtDes)).getText().toString());

        // A job already viewed is not restored again.
        ImageResizerActivity again = Robolectric.buildActivity(ImageResizerActivity.class, intent).setup().get();
        assertTrue(again.pathList.isEmpty());
        // With nothing to show, no adapter is made.
        assertNull(again.adapter);
    }

    @Test
    public void uniqueFileNameCountsUp() throws Exception {
        File dir = new File(folderPath, "Image_Resizer");
        String name = dir.getPath() + "/IMG.jpg";
        // A free name comes back unchanged.
        assertEquals(name, ImageResizerActivity.uniqueFileName(name));
        Host.image(new File(name), 10, 10, 0);
        assertEquals(dir.getPath() + "/IMG(1).jpg", ImageResizerActivity.uniqueFileName(name));
        Host.image(new File(dir, "IMG(3).jpg"), 10, 10, 0);
        Host.image(new File(dir, "IMG(4).jpg"), 10, 10, 0);
        // Counting goes on from the number in the given name. IMG(3) and IMG(4) exist, so IMG(5)
        // is returned, although IMG(1) is free.
        assertEquals(dir.getPath() + "/IMG(5).jpg", ImageResizerActivity.uniqueFileName(dir.getPath() + "/IMG(3).jpg"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private static ConversionJob storedJob() {
        // Decodes the job saved under "MyObject"; an empty string gives null.
        return new Gson().fromJson(prefs().getString("MyObject", ""), ConversionJob.class);
    }

    /** Opens the resizer as the picker's Done does for the resizer (max 10). */
    private ImageResizerActivity openPicked(String... names) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            // Uri.parse of a bare file path gives a URI with no scheme, only the path.
            uris.add(Uri.parse(new File(root, name).getPath()));
        }
        Intent intent = new Intent(Host.app(), ImageResizerActivity.class);
        intent.putExtra("way", "main");
        intent.putParcelableArrayListExtra("arrayListUri", uris);
        ImageResizerActivity screen = Robolectric.buildActivity(ImageResizerActivity.class, intent).setup().get();
        // The adapter stays null until the picks have been loaded, so the test waits up to 10 s
        // for it.
        assertTrue(Host.idleUntil(() -> screen.adapter != null, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String rowText(ImageResizerActivity screen, int position) {
        // The list is measured and laid out at 1080x1920 so it creates its rows. Without a layout
        // no view holder exists, and the lookup below would return null.
        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 1080, 1920);
        View row = screen.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.txt_size)).getText().toString();
    }

    private static Dialog batchDialog(ImageResizerActivity screen) {
        screen.findViewById(R.id.lay_BatchResize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This tap brings up the width/height form, whose fields the tests then find in the same
        // dialog.
        dialog.findViewById(R.id.ll_donePx_per).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static EditText edit(Dialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    /** Runs the service the screen asked for, as the system would. */
    private static void runService() {
        Intent intent = shadowOf(Host.app()).getNextStartedService();
        assertEquals(BatchResizeService.class.getName(), intent.getComponent().getClassName());
        // Starts the service with flags 0 and start id 1, as a first start by the system would.
        Robolectric.buildService(BatchResizeService.class, intent).create().startCommand(0, 1);
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds decodes no pixels; decodeFile only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static String magic(String path) throws IOException {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(head);
        }
        // Skips the first byte and reads bytes 1 to 3 as ASCII, where a PNG file's signature holds
        // "PNG".
        return new String(head, 1, 3, StandardCharsets.US_ASCII);
    }

    private static void assertSize(String path, int width, int height) {
        BitmapFactory.Options options = bounds(path);
        // Comparing "WxH" strings shows both sizes in one failure message, headed by the path.
        assertEquals(path, width + "x" + height, options.outWidth + "x" + options.outHeight);
    }
}
