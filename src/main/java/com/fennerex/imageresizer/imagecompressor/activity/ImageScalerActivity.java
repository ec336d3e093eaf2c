/*
 * Shows one picked image, lets the user scale it to a preset or typed size, and saves the result
 * as a JPEG before opening the share screen. onCreate decodes the first URI from the "imagepath"
 * extra into currentBitmap. The spinner and the size dialog both go through resizeBitmap, which
 * replaces that bitmap and recycles the old one. Saving points the static bitmapToSave at
 * currentBitmap, and SaveImageTask writes it on a worker thread while a modal progress dialog
 * blocks input. The task leaves the path in the static savedImagePath, or null on failure, and its
 * UI-thread step then shows an error toast or opens ShareImageActivity, after an interstitial ad
 * when one is loaded.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fennerex.imageresizer.imagecompressor.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import image.util.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class ImageScalerActivity extends AppCompatActivity {

    public String imagePath;
    /**
     * Only the first entry is read, in onCreate.
     */
    public ArrayList<Uri> imagePaths;
    public ImageView imageView;
    public LinearLayout saveLayout, backLayout;
    public LinearLayout resizeLayout;
    public NiceSpinner scaleSpinner;
    /**
     * The bitmap on screen and the one that gets saved; each resize replaces it and recycles the
     * old one, so each resize scales the last result rather than the decoded file.
     */
    public Bitmap currentBitmap;
    public TextView sizeText;
    /**
     * Static path of the last save attempt: set before the write and reset to null if the write
     * throws, so onPostExecute can tell which way to go.
     */
    public static String savedImagePath;
    public FrameLayout mainLayout;
    public ProgressDialog progressDialog;


    public FrameLayout adViewContainer;
    public AdView adView;
    public FrameLayout bannerAdLayout, customAdLayout;

    public SharedPreferences preferences;

    /**
     * Static hand-off from startSaveTask to the worker thread; it refers to the same object as
     * currentBitmap.
     */
    public static Bitmap bitmapToSave;
    /**
     * Last segment of the configured folder path, used only in the success toast.
     */
    public String folderName;


    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Writes bitmapToSave off the UI thread; onPreExecute and onPostExecute run on the UI thread,
     * so the progress dialog is up before the write and dismissed after it.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ImageScalerActivity.this);
            progressDialog.setMessage("please wait...");
            progressDialog.setIndeterminate(false);
            // Back and outside touches cannot close it, so the screen stays blocked while the file
            // is written.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            saveBitmapToFile(bitmapToSave);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A file that was not written has no share screen.
            if (savedImagePath == null) {
                Toast.makeText(ImageScalerActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (SplashActivity.interstitialAd != null) {
                // The callback is attached before show(). Dismissal, or a failure to show, moves
                // on, so the save always leads to ShareImageActivity.
                SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Requests the next interstitial before leaving, then opens the share
                        // screen with the saved path as its data.
                        SplashActivity.loadInterstitialAd(ImageScalerActivity.this);
                        Intent intent = new Intent(ImageScalerActivity.this, ShareImageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The data is a bare file path; ShareImageActivity reads it back through
                        // getPath() and toString().
                        intent.setData(Uri.parse(savedImagePath));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the shared static here keeps the same ad object from being
                        // shown twice; a fresh one is requested on dismissal.
                        SplashActivity.interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Reuses the dismissal path, which also reloads an ad and navigates.
                        onAdDismissedFullScreenContent();
                    }
                });
                SplashActivity.interstitialAd.show(ImageScalerActivity.this);
            } else {
                Intent intent = new Intent(ImageScalerActivity.this, ShareImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setData(Uri.parse(savedImagePath));
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scaler);
        initViews();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A list of URIs under "imagepath"; only index 0 is used, its getPath() decoded at full
        // size as a file path.
        imagePaths = getIntent().getExtras().getParcelableArrayList("imagepath");

        imagePath = imagePaths.get(0).getPath();
        currentBitmap = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(currentBitmap);
        // The label starts as the decoded pixel size, e.g. "3000x4000"; presets and the size
        // dialog overwrite it.
        sizeText.setText(currentBitmap.getWidth() + "x" + currentBitmap.getHeight());

        resizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeDialog();
            }
        });

        // Preset labels; entry i matches spinner position i, and the listener shows that entry
        // after scaling.
        final String[] scales = getResources().getStringArray(R.array.imageScale);

        ArrayAdapter<CharSequence> scaleAdapter = ArrayAdapter.createFromResource(this,
                R.array.imageScale, android.R.layout.simple_list_item_1);
        scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scaleSpinner.setAdapter(scaleAdapter);

        scaleSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                // Position 0 leaves the image alone; positions 1 to 6 map to fixed sizes, e.g.
                // position 3 scales to 600x747 and shows scales[3]. Any higher position does
                // nothing.
                if (position != 0) {
                    if (position == 1) {
                        resizeBitmap(240, 296);
                        sizeText.setText(scales[1]);
                    } else if (position == 2) {
                        resizeBitmap(480, 597);
                        sizeText.setText(scales[2]);
                    } else if (position == 3) {
                        resizeBitmap(600, 747);
                        sizeText.setText(scales[3]);
                    } else if (position == 4) {
                        resizeBitmap(768, 959);
                        sizeText.setText(scales[4]);
                    } else if (position == 5) {
                        resizeBitmap(1024, 1275);
                        sizeText.setText(scales[5]);
                    } else if (position == 6) {
                        resizeBitmap(1200, 1494);
                        sizeText.setText(scales[6]);
                    }

                }
            }
        });

        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSaveTask();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bannerAdLayout = findViewById(R.id.frm_bannerADLayout);
        customAdLayout = findViewById(R.id.frm_customADLayout);

        // With the Google ad name the adaptive banner is shown with its "txt_ad" placeholder; any
        // other value shows the custom native ad from DialogHelper instead.
        if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {
            bannerAdLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_ad).setVisibility(View.VISIBLE);
            customAdLayout.setVisibility(View.GONE);

            loadAdContainer();
        } else {
            bannerAdLayout.setVisibility(View.GONE);
            findViewById(R.id.txt_ad).setVisibility(View.GONE);
            customAdLayout.setVisibility(View.VISIBLE);

            DialogHelper.showNativeAd(ImageScalerActivity.this);
        }
    }

    private void initViews() {
        imageView = findViewById(R.id.iv_imgScaler);
        resizeLayout = findViewById(R.id.ll_imgResize);
        scaleSpinner = findViewById(R.id.spinScale);
        sizeText = findViewById(R.id.txt_size);
        backLayout = findViewById(R.id.ll_backImg);
        saveLayout = findViewById(R.id.ll_doneImg);
        mainLayout = findViewById(R.id.frm_main);
    }

    public void loadAdContainer() {
        adViewContainer = findViewById(R.id.ad_view_container);
        // Posting defers the banner until the container has been laid out, so getAdSize can read
        // its real width.
        adViewContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(DialogHelper.bannerAdUnitId);
        // Clearing first keeps a repeated call from stacking a second AdView.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Hides the placeholder label once a banner fills the slot.
                findViewById(R.id.txt_ad).setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // A failed banner swaps to the custom layout and native ad, the same state as the
                // non-Google branch.
                bannerAdLayout.setVisibility(View.GONE);
                customAdLayout.setVisibility(View.VISIBLE);

                DialogHelper.showNativeAd(ImageScalerActivity.this);
            }
        });
    }

    /**
     * Width for the adaptive banner in dp: container pixels divided by density, e.g. 1080 px at
     * density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adViewContainer.getWidth();

        // Zero means the container has not been measured; the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView stays null when the native-ad branch was taken or the posted load has not run
        // yet, so each lifecycle hook checks it.
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

    }

    /**
     * Publishes the bitmap through the static before starting the task, since doInBackground reads
     * only that field.
     */
    private void startSaveTask() {
        bitmapToSave = currentBitmap;
        new SaveImageTask().execute();
    }

    private void saveBitmapToFile(Bitmap bitmap) {
        // Target is "<folderPath>/Image_Scaler/" from the "folderPath" preference, e.g. a path
        // ending in "/Resizer" gives the folder name "Resizer".
        String folderPath = preferences.getString("folderPath", "");
        folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        String folderPathDir = folderPath + "/" + "Image_Scaler" + "/";


        File dir = new File(folderPathDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is a timestamp down to the second with a .jpeg suffix.
        String fileName = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File tempFile = new File(folderPathDir, fileName);
        tempFile.renameTo(tempFile);

        // Set before the write so the success path has it; the catch below clears it.
        savedImagePath = folderPathDir + fileName;

        MediaScannerConnection.scanFile(this, new String[]{tempFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        OutputStream fOut;
        try {
            fOut = new FileOutputStream(tempFile);
            // JPEG at quality 100, the highest setting, streamed straight into the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // Asks the media scanner to index the finished file so gallery apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savedImagePath))));
            // This runs on the save task's worker thread, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() { public void run() {
                Toast.makeText(getApplicationContext(), " Converted Image Save Successfully in " + folderName + " /Image_Scaler Folder", Toast.LENGTH_LONG).show();
            }});
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells onPostExecute that the save failed, so it shows an error instead of
            // opening the share screen.
            savedImagePath = null;
        }
    }

    /**
     * Scales currentBitmap to exactly x by y with filtering, ignoring the aspect ratio, and shows
     * the result.
     */
    public void resizeBitmap(int x, int y) {
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(currentBitmap, x, y, true);
        // Unchanged size returns the same bitmap, which must not be recycled
        if (resizedBitmap != null && resizedBitmap != currentBitmap) {
            currentBitmap.recycle();
            currentBitmap = resizedBitmap;
        }
        imageView.setImageBitmap(currentBitmap);
    }

    public void showSizeDialog() {
        final Dialog sizeDialog;
        sizeDialog = new Dialog(this, R.style.AlertDialogCustom);
        sizeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sizeDialog.setContentView(R.layout.dialog_crop_size);
        sizeDialog.setCancelable(true);
        DialogHelper.showDialogAd(sizeDialog, ImageScalerActivity.this);

        TextView text = sizeDialog.findViewById(R.id.txt_header);
        text.setText("Set Image Size");
        final EditText editWidth = sizeDialog.findViewById(R.id.editWidth);
        final EditText editHeight = sizeDialog.findViewById(R.id.editHeight);
        final TextView errorText = sizeDialog.findViewById(R.id.txtError);

        // Editing either field hides the error text; only beforeTextChanged does any work.
        editWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                errorText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        View doneCrop = sizeDialog.findViewById(R.id.ll_doneCrop);
        doneCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Width is checked before height, so with both empty only "Enter Width" is shown;
                // on any error the dialog stays open.
                if (!editWidth.getText().toString().equals("")) {
                    if (!editHeight.getText().toString().equals("")) {
                        int x = Integer.parseInt(editWidth.getText().toString());
                        int y = Integer.parseInt(editHeight.getText().toString());
                        // createScaledBitmap refuses a zero side.
                        if (x <= 0 || y <= 0) {
                            Toast.makeText(ImageScalerActivity.this, "please enter greater than 0 size", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // On success the label shows the typed size, e.g. "800x600", and the
                        // dialog closes.
                        resizeBitmap(x, y);
                        sizeText.setText(x + "x" + y);
                        sizeDialog.dismiss();
                    } else {
                        Toast.makeText(ImageScalerActivity.this, "Enter Height", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ImageScalerActivity.this, "Enter Width", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sizeDialog.show();
    }
}
