/*
 * Drives ImageResizerActivity from the intent the picker's Done sends, with a 400x300 JPEG and a
 * 200x100 PNG as sources and folderPath and imageType "orignail" set in setUp. The activity's
 * pathList holds pairs: each source at an even index and its planned output at the next odd one,
 * so index 1 is the JPEG's output and 3 the PNG's. row, click and pick tap list rows and dialog
 * entries; crop builds CropActivity from the started intent and presses done. Edits finish in the
 * background, so tests wait for progressDialog to close before reading the output files.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipFile;

import image.util.DialogHelper;
import start.Host;

/** Per-image edits in the resizer list, its settings and folder, save, share all, back. */
@RunWith(RobolectricTestRunner.class)
public class ImageResizerEditsTest {
    private File jpg;
    private File png;
    /**
     * The default locale is saved so tearDown can restore it after a test switches it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        // What the splash and the home screen leave behind: one promoted app, the first-launch prefs.
        Host.promotedApp();
        Host.deviceStorage();
        File folder = DialogHelper.getPicturesDir(Host.app().getString(R.string.app_name));
        // Created up front so the output folder exists before any edit writes into it.
        folder.mkdirs();
        prefs().edit().putString("imageType", "orignail").putString("folderPath", folder.getPath()).commit();
        File root = Environment.getExternalStorageDirectory();
        jpg = Host.image(new File(root, "DCIM/Camera/IMG_1.jpg"), 400, 300, Color.RED);
        png = Host.image(new File(root, "Download/shot.png"), 200, 100, Color.BLUE);
    }

    @After
    public void tearDown() {
        SplashActivity.appDataList.clear();
        // instance is a static handle on the activity; clearing it keeps one test's activity from
        // reaching the next.
        ImageResizerActivity.instance = null;
        Locale.setDefault(locale);
    }

    // ---- per-image edits ----

    @Test
    public void resizeOneImageInPercent_emptyFieldsShowErrors_outputWrittenAtThatSize() {
        // A locale whose decimal separator is a comma.
        Locale.setDefault(Locale.GERMANY);
        ImageResizerActivity act = open(jpg);
        // Row 0 is the JPEG source; lay_resize opens the resize dialog.
        click(row(act, 0), R.id.lay_resize);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs queued main-thread work so the dialog's fields are filled before they are read.
        idle();
        EditText width = dialog.findViewById(R.id.editWidth);

        // As opened, ok is refused with emptyYratio; once width is cleared the message becomes
        // emptyXratio, so width is checked ahead of height.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(act.getString(R.string.emptyYratio), error(dialog));
        width.setText("");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(act.getString(R.string.emptyXratio), error(dialog));

        // 50 percent of 400x300 must give 200x150 at index 1, under the comma-separator locale set
        // above.
        width.setText("50");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Host.idleUntil(() -> !act.progressDialog.isShowing(), 10000));
        assertSize(act.pathList.get(1), 200, 150);
        String savings = ((TextView) row(act, 1).findViewById(R.id.txtsavesize)).getText().toString();
        // The output row's savings text must begin with the tinyText string.
        assertTrue(savings, savings.startsWith(act.getString(R.string.tinyText)));
    }

    @Test
    public void resizeOneImageInPixels_belowMinimumRefused_thenViewOpensShareScreenForOutput() {
        ImageResizerActivity act = open(jpg);
        click(row(act, 0), R.id.lay_resize);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        dialog.findViewById(R.id.radioPixel).performClick();
        EditText width = dialog.findViewById(R.id.editWidth);
        // In pixel mode width starts at the source's 400.
        assertEquals("400", width.getText().toString());

        // 8 is below the accepted minimum and is refused with error_wh.
        width.setText("8");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(act.getString(R.string.error_wh), error(dialog));
        width.setText("100");
        // Height follows width at the source ratio: 100 * 300 / 400 = 75.
        assertEquals("75", ((EditText) dialog.findViewById(R.id.editHeight)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(() -> !act.progressDialog.isShowing(), 10000));
        String output = act.pathList.get(1);
        assertSize(output, 100, 75);

        // btnViewImage on the output row starts ShareImageActivity, which shows the output path
        // and a size label starting "100*75px".
        click(row(act, 1), R.id.btnViewImage);
        Intent view = Host.awaitStarted(1000);
        assertEquals(ShareImageActivity.class.getName(), view.getComponent().getClassName());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, view).setup().get();
        assertEquals(output, ((TextView) share.findViewById(R.id.txt_imgPath)).getText().toString());
        assertTrue(((TextView) share.findViewById(R.id.txt_imgSize)).getText().toString().startsWith("100*75px"));
    }

    @Test
    public void cropOneImageFree_comesBackThroughTheListenerIntoItsOutput() {
        ImageResizerActivity act = open(jpg, png);
        // Crop of row 2, the PNG source, with choice 0; it is sent as "NoRestriction" with the
        // source path as the intent data.
        Intent intent = startCrop(act, 2, 0);
        assertEquals("NoRestriction", intent.getStringExtra("valueOfPosition"));
        assertEquals(png.getAbsolutePath(), intent.getData().toString());

        CropActivity crop = crop(intent);
        // Done finishes CropActivity, and the result reaches the resizer and is written as the
        // PNG's output at index 3.
        assertTrue(crop.isFinishing());
        assertTrue(Host.idleUntil(() -> !act.progressDialog.isShowing(), 10000));
        File output = new File(act.pathList.get(3));
        assertTrue(output.getName().endsWith(".png"));
        assertTrue(bounds(output.getPath()).outWidth > 0);
        // The JPEG's output at index 1 is untouched by a crop of the other image.
        assertFalse(new File(act.pathList.get(1)).exists());
    }

    @Test
    public void cropSavedWhereNoFolderCanBeMade_toastsAndTheWaitEnds() {
        ImageResizerActivity act = open(jpg);
        // The folder setting names a file, so no folder can be made under it.
        prefs().edit().putString("folderPath", jpg.getPath()).commit();
        crop(startCrop(act, 0, 0));
        // Waits for a dialog whose txtDes shows check_memory; txtDes can be absent when another
        // dialog is latest, hence the null check.
        assertTrue(Host.idleUntil(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtDes);
            return message != null && act.getString(R.string.check_memory).equals(message.getText().toString());
        }, 20000));
        // The create_dir_err toast must have appeared at some point, not necessarily last.
        assertTrue(ShadowToast.showedToast(act.getString(R.string.create_dir_err)));
        // The progress dialog is closed even though the save failed.
        assertFalse(act.progressDialog.isShowing());
    }

    @Test
    public void cropToFixedRatioOrOutputSize_shapesTheOutput_sizeDialogRefusesEmptyOrTooBig() {
        ImageResizerActivity act = open(jpg);
        click(row(act, 0), R.id.lay_crop);
        pick(1);                                   // aspect ratio
        pick(0);                                   // 1:1
        Intent intent = Host.awaitStarted(1000);
        assertEquals("1:1", intent.getStringExtra("valueOfPosition"));
        crop(intent);
        assertTrue(Host.idleUntil(() -> !act.progressDialog.isShowing(), 10000));
        BitmapFactory.Options square = bounds(act.pathList.get(1));
        assertTrue(square.outWidth > 0);
        // A 1:1 crop gives equal sides; the exact size is not fixed by the test.
        assertEquals(square.outWidth, square.outHeight);

        click(row(act, 0), R.id.lay_crop);
        pick(2);                                   // output size
        Dialog size = ShadowDialog.getLatestDialog();
        EditText width = size.findViewById(R.id.editWidth);
        EditText height = size.findViewById(R.id.editHeight);
        // Empty width, then empty height, then a height over 300 are refused in that order, the
        // last with error_size2 followed by " 300".
        size.findViewById(R.id.ll_doneCrop).performClick();
        assertEquals(act.getString(R.string.emptyWidth), error(size));
        width.setText("120");
        size.findViewById(R.id.ll_doneCrop).performClick();
        assertEquals(act.getString(R.string.emptyHeight), error(size));
        height.setText("301");
        size.findViewById(R.id.ll_doneCrop).performClick();
        assertEquals(act.getString(R.string.error_size2) + " 300", error(size));
        height.setText("90");
        size.findViewById(R.id.ll_doneCrop).performClick();
        intent = Host.awaitStarted(1000);
        // The output-size path sets "adjectsize", and the output comes out exactly at the entered
        // 120x90.
        assertTrue(intent.getBooleanExtra("adjectsize", false));
        crop(intent);
        assertTrue(Host.idleUntil(() -> !act.progressDialog.isShowing(), 10000));
        assertSize(act.pathList.get(1), 120, 90);
    }

    @Test
    public void outputTypeSpinnerOnARow_storesTheChosenType() throws Exception {
        ImageResizerActivity act = open(jpg);
        Host.image(new File(act.pathList.get(1)), 40, 30, Color.RED);   // an earlier edit's output
        View row = row(act, 0);
        click(row, R.id.spinEffect);
        // Item 2 of the row's type list is png; both the row label and the imageType preference
        // follow it.
        ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 2, 2);
        assertEquals(".png", ((TextView) row.findViewById(R.id.txt_convertTXT)).getText().toString());
        assertEquals("png", prefs().getString("imageType", null));
    }

    // ---- settings and folder ----

    @Test
    public void settingsOutputType_renamesPlannedOutputExtensions() {
        ImageResizerActivity act = open(jpg, png);
        // radioButton3 turns every planned output to .png and stores "png"; radioButton2 turns
        // them all to .jpg; radioButton1 gives each output its source's own extension and stores
        // "orignail".
        chooseType(act, R.id.radioButton3);
        assertEquals(Arrays.asList(".png", ".png"), outputExtensions(act));
        assertEquals("png", prefs().getString("imageType", null));
        chooseType(act, R.id.radioButton2);
        assertEquals(Arrays.asList(".jpg", ".jpg"), outputExtensions(act));
        chooseType(act, R.id.radioButton1);
        assertEquals(Arrays.asList(".jpg", ".png"), outputExtensions(act));
        assertEquals("orignail", prefs().getString("imageType", null));
    }

    @Test
    public void newNamedFolder_emptyOrTooLongRefused_movesPlannedOutputsAndIsStored() {
        ImageResizerActivity act = open(jpg, png);
        act.findViewById(R.id.btn_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_createFolder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editfolderName);

        // Confirm with an empty name shows error_foldername.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(act.getString(R.string.error_foldername), error(dialog));
        name.setText(String.join("", Collections.nCopies(101, "a")));
        // Typing hides the error; a 101-character name is then refused with the same message and
        // the dialog stays open.
        assertEquals(View.GONE, dialog.findViewById(R.id.txtError).getVisibility());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(act.getString(R.string.error_foldername), error(dialog));
        assertTrue(dialog.isShowing());

        name.setText("Holiday");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // A valid name creates the folder in the pictures directory, stores it as folderPath and
        // moves both planned outputs into it, while the source at index 0 keeps its path.
        File folder = DialogHelper.getPicturesDir("Holiday");
        assertTrue(folder.isDirectory());
        assertEquals(folder.getPath(), prefs().getString("folderPath", null));
        assertEquals(jpg.getAbsolutePath(), act.pathList.get(0));
        assertEquals(folder, new File(act.pathList.get(1)).getParentFile());
        assertEquals(folder, new File(act.pathList.get(3)).getParentFile());
        assertFalse(dialog.isShowing());
    }

    // ---- save, share all, back ----

    @Test
    public void save_runsOverExistingOutputs_opensCompareScreen_noneGivesItsMessage() throws Exception {
        ImageResizerActivity act = open(jpg, png);
        // With no output file written yet, save only toasts and the activity stays.
        act.findViewById(R.id.btn_save).performClick();
        assertEquals("Save only modified Image", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());

        // Writing the PNG's output file makes it count as modified; save then opens the compare
        // screen with only that output and its source, and finishes.
        Host.image(new File(act.pathList.get(3)), 20, 10, Color.BLUE);
        act.findViewById(R.id.btn_save).performClick();
        Intent compare = Host.awaitStarted(10000);
        assertEquals(compareImageActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals(Collections.singletonList(act.pathList.get(3)), compare.getExtras().get("modifiedArrayList"));
        assertEquals(Collections.singletonList(png.getAbsolutePath()), compare.getExtras().get("originalArrayList"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void shareAll_zipsExistingOutputsIntoTheShareSheet_noneShowsEmptyMessage() throws Exception {
        ImageResizerActivity act = open(jpg, png);
        // Right after open the latest dialog is the loading one; a different latest dialog means
        // the empty_title dialog has appeared.
        Dialog loading = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.lay_shareAll).performClick();
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != loading, 10000));
        assertEquals(act.getString(R.string.empty_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_header)).getText().toString());

        File output = new File(act.pathList.get(1));
        // Only the JPEG's output exists, so the zip should hold that single entry.
        Host.image(output, 20, 10, Color.RED);
        act.findViewById(R.id.lay_shareAll).performClick();
        Intent chooser = Host.awaitStarted(10000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The zip goes out through the app's ".provider" content authority, not a file URI.
        assertEquals(act.getPackageName() + ".provider", stream.getAuthority());
        try (ZipFile zip = new ZipFile(act.zipPath)) {
            assertEquals(1, zip.size());
            assertNotNull(zip.getEntry(output.getName()));
        }
    }

    @Test
    public void back_showsLeaveDialog_noStays_yesLeaves() {
        ImageResizerActivity act = open(jpg);
        // The on-screen back shows leavepage_alert; no dismisses it and keeps the activity, and
        // after the system back a dialog's yes finishes it.
        act.findViewById(R.id.btn_back).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.leavepage_alert),
                ((TextView) dialog.findViewById(R.id.txt_backExit)).getText().toString());
        dialog.findViewById(R.id.ll_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());

        act.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_yes).performClick();
        assertTrue(act.isFinishing());
    }

    // ---- helpers ----

    /** Opens the resizer as the picker's Done does for the resizer (max 10). */
    private static ImageResizerActivity open(File... images) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File image : images) {
            // Absolute paths parsed as Uris, the form the picker puts in "arrayListUri".
            uris.add(Uri.parse(image.getAbsolutePath()));
        }
        Intent intent = new Intent(Host.app(), ImageResizerActivity.class);
        intent.putExtra("way", "main");
        intent.putParcelableArrayListExtra("arrayListUri", uris);
        ImageResizerActivity act = Robolectric.buildActivity(ImageResizerActivity.class, intent).setup().get();
        // Waits for the adapter field to be set before any test touches rows.
        assertTrue(Host.idleUntil(() -> act.adapter != null, 10000));
        return act;
    }

    private static View row(ImageResizerActivity act, int position) {
        // Idles first so the RecyclerView has bound the row; findViewHolderForAdapterPosition
        // gives null for an unbound position.
        idle();
        return act.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /** Picks an entry of the crop dialog's list. */
    private static void pick(int position) {
        GridView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The crop dialog's list is a GridView; the click passes the position as the id and no
        // item view.
        list.performItemClick(null, position, position);
    }

    /** The row's crop, first choice of the crop dialog, as the user taps them; the started intent. */
    private static Intent startCrop(ImageResizerActivity act, int position, int choice) {
        click(row(act, position), R.id.lay_crop);
        pick(choice);
        Intent intent = Host.awaitStarted(1000);
        assertEquals(CropActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds CropActivity from the started intent, waits for its image, presses done. */
    private static CropActivity crop(Intent intent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waits for CropActivity's loading dialog to close so its image is in place before done is
        // pressed.
        assertTrue(Host.idleUntil(() -> !loading.isShowing(), 10000));
        idle();
        crop.findViewById(R.id.ll_doneCrop).performClick();
        return crop;
    }

    private static void chooseType(ImageResizerActivity act, int radio) {
        act.findViewById(R.id.btn_setting).performClick();
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
    }

    private static ArrayList<String> outputExtensions(ImageResizerActivity act) {
        ArrayList<String> extensions = new ArrayList<>();
        // Odd indexes hold the planned outputs; each entry keeps the text from the last dot on,
        // such as ".png".
        for (int i = 1; i < act.pathList.size(); i += 2) {
            extensions.add(act.pathList.get(i).substring(act.pathList.get(i).lastIndexOf('.')));
        }
        return extensions;
    }

    private static String error(Dialog dialog) {
        TextView error = dialog.findViewById(R.id.txtError);
        // The error must be visible, not just set on a hidden view.
        assertEquals(View.VISIBLE, error.getVisibility());
        return error.getText().toString();
    }

    /** The image's size; the file must exist (the host makes up 100x100 for a missing one). */
    private static BitmapFactory.Options bounds(String path) {
        assertTrue(path, new File(path).isFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static void assertSize(String path, int width, int height) {
        BitmapFactory.Options options = bounds(path);
        // Compared as one "WxH" string so a failure shows both dimensions.
        assertEquals(width + "x" + height, options.outWidth + "x" + options.outHeight);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private static void idle() {
        // Runs all queued main-looper work so posted UI updates land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
