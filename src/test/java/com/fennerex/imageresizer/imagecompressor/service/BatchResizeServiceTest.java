/*
 * Runs BatchResizeService end to end under Robolectric and checks the sizes of the images it
 * writes. Each test writes source images with Host.image, then run() saves a ConversionJob as Gson
 * JSON under "MyObject" in the default shared preferences, along with a "folderPath". It starts
 * the service and polls that stored job until its state reads COMPLETED. Outputs are measured by
 * decoding bounds only. The tests share the preferences and the files under external storage, and
 * folderSetting, when set, replaces the folder that run() stores.
 */
package com.fennerex.imageresizer.imagecompressor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.ConversionJob;
import start.Host;

/** The size rules of BatchResizeService: percent per side, pixels with an automatic side, EXIF, unreadable input. */
@RunWith(RobolectricTestRunner.class)
public class BatchResizeServiceTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    private String folderSetting;

    @Test
    public void sizesFollowModeAndExifOrientation() throws Exception {
        // Stored 400x300, shown upright as 300x400.
        String turned = Host.image(new File(dir, "turned.jpg"), 400, 300, Color.RED).getPath();
        // Rotate-90 EXIF makes the service treat this 400x300 file as 300x400 upright.
        ExifInterface exif = new ExifInterface(turned);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String plain = Host.image(new File(dir, "plain.jpg"), 400, 300, Color.GREEN).getPath();

        List<Integer> progress = new ArrayList<>();
        Host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Packs each broadcast as progress*10+max while both stay below 10, so step 1 of 2
                // gives 12 and step 2 of 2 gives 22.
                progress.add(intent.getIntExtra("progress", -1) * 10 + intent.getIntExtra("max", -1));
            }
        }, new IntentFilter("myBroadcastProgress"));
        List<String> out = run("keepWidthHeight", "auto * 80", turned, plain);
        // Upright 300x400 with height 80 gives width 300*80/400 = 60.
        assertSize(out.get(0), 60, 80);
        // 400x300 with height 80 gives 400*80/300 = 106.67, truncated to 106.
        assertSize(out.get(1), 106, 80);
        assertEquals(Arrays.asList(12, 22), progress);

        // Upright 300x400 with width 100 gives height 400*100/300 = 133.3, so 133.
        assertSize(run("keepWidthHeight", "100 * auto", turned).get(0), 100, 133);
        // Percent applies per side: 50% of 400 is 200 and 25% of 300 is 75.
        assertSize(run("percentage", "50 * 25", plain).get(0), 200, 75);
        // With both sides given, the output is exactly 30x20 and orientation plays no part.
        assertSize(run("keepWidthHeight", "30 * 20", turned).get(0), 30, 20);
    }

    @Test
    public void unreadableImageIsMarkedAndTheBatchGoesOn() throws Exception {
        String plain = Host.image(new File(dir, "plain.jpg"), 400, 300, Color.GREEN).getPath();
        // As on a device, a file that is not there decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        List<String> out = run("percentage", "50 * 50", new File(dir, "gone.jpg").getPath(), plain);
        assertTrue(!new File(out.get(0)).exists());
        assertSize(out.get(1), 200, 150);
        // Flags come in input/output pairs; only the second output's flag turned true, since the
        // first image could not be decoded.
        assertEquals(Arrays.asList(true, false, true, true), job().getFlags());
        // The test expects "count" to be written as 0; the default of -1 would show up if it were
        // never stored.
        assertEquals(0, prefs().getInt("count", -1));
    }

    @Test
    public void emptyFolderSettingSavesThroughThePicturesFolder() throws Exception {
        String plain = Host.image(new File(dir, "plain.jpg"), 400, 300, Color.GREEN).getPath();
        // The empty string is stored as is, rather than falling back to the Pictures parent.
        folderSetting = "";
        assertSize(run("percentage", "50 * 50", plain).get(0), 200, 150);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private static ConversionJob job() {
        return new Gson().fromJson(prefs().getString("MyObject", ""), ConversionJob.class);
    }

    /**
     * Stores the job as ImageResizerActivity.startBatchResize does (START, original/output pairs), starts the
     * service as the system would and waits until it marks the job COMPLETED. Returns the outputs.
     */
    private List<String> run(String mode, String value, String... inputs) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Boolean> flags = new ArrayList<>();
        List<String> outputs = new ArrayList<>();
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/out");
        folder.mkdirs();
        for (String input : inputs) {
            // nanoTime keeps names distinct, because each test may call run() several times into
            // the same folder.
            String output = new File(folder, "IMG_" + System.nanoTime() + ".jpg").getPath();
            // Pairs are stored input first, then output, with flags true then false, as the
            // service reads them.
            paths.addAll(Arrays.asList(input, output));
            flags.addAll(Arrays.asList(true, false));
            outputs.add(output);
        }
        ConversionJob job = new ConversionJob();
        job.setState(ConversionJob.JobState.START);
        job.setPaths(paths);
        job.setFlags(flags);
        job.setName(mode);
        job.setLabel(value);
        // commit() writes synchronously, so the service sees the job when it starts.
        prefs().edit().putString("MyObject", new Gson().toJson(job)).putString("folderPath", folderSetting != null ? folderSetting : folder.getParent()).commit();

        BatchResizeService service = Robolectric.buildService(BatchResizeService.class,
                new Intent(Host.app(), BatchResizeService.class)).create().startCommand(0, 1).get();
        // idleUntil also advances the main looper, so work the service posts there gets to run
        // while it waits.
        assertTrue(Host.idleUntil(() -> job().getState() == ConversionJob.JobState.COMPLETED, 20000));
        // Drains what is still queued on the main looper before checking whether the service
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        return outputs;
    }

    private static void assertSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header dimensions, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Comparing "WxH" strings puts both sides and the path in one failure message.
        assertEquals(path, width + "x" + height, options.outWidth + "x" + options.outHeight);
    }
}
