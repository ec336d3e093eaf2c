/*
 * Lets the user convert one picked image. It decodes the first URI from the "imagepath" extra with
 * the magick library's MagickImage and shows a reduced preview. On Convert it rescales the image
 * by an entered percentage and writes it into an Image_Convert folder, using the chosen format as
 * the file extension. Loading runs as LoadImageTask, which shows a dialog and waits on the
 * decoding thread that loadPreview starts. Converting runs as ConvertImageTask, which calls
 * convertImage off the UI thread and then checks savedPath to choose between moving on to the
 * creation screen and asking the user to try again. Depending on SplashActivity.adName, a Google
 * banner or a native ad fills the ad area.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Selection;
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

import com.fennerex.imageresizer.imagecompressor.R;

import image.util.DialogHelper;
import image.util.PathPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import magick.MagickException;

import org.angmarch.views.OnSpinnerItemSelectedListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import magick.ImageInfo;
import magick.MagickImage;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.angmarch.views.NiceSpinner;

public class ImageConvertActivity extends Activity {

/**
 * Request code handled in onActivityResult; an OK result for it reloads the preview from the
 * returned URI.
 */
public static final int PICK_IMAGE_FROM_GALLERY = 1;
/**
 * Source path read by loadPreview and convertImage. It comes from the first intent URI, from the
 * path onStop saved, or from a picked gallery result.
 */
public String imagePath = null; 
/**
 * Extension of the output file; null until the first load completes and sets it from the spinner.
 */
public String outputFormat = null;
public NiceSpinner formatSpinner;
/**
 * Reduced bitmap shown in previewView; null when decoding or reduction fails.
 */
public Bitmap previewBitmap = null;
/**
 * Set to the same object as loadedImage at the end of each load; readPreviewFileSize reads its
 * file name.
 */
public MagickImage previewImage = null;
/**
 * Image decoded by the preview thread; null after a decode failure, which selects the alert icon.
 */
public MagickImage loadedImage = null;
public ImageView previewView;
public File outputFile;
/**
 * Full path of the last output file. buildOutputPath sets it and convertImage clears it on
 * failure; ConvertImageTask.onPostExecute treats null as a failed conversion.
 */
public String savedPath = null;
public LinearLayout btnBack, btnConvert;
/**
 * Percentage parsed by validateSize on the UI thread before ConvertImageTask starts, then read by
 * convertImage on the worker thread.
 */
public double scalePercent;
public String sizeText;
public EditText sizeInput;
public PathPreferences pathStore;
/**
 * Last path segment of the folderPath preference, shown in the success toast.
 */
public String folderName;
/**
 * URIs passed in the "imagepath" extra; only the first one is used.
 */
public ArrayList<Uri> imageUris;
public SharedPreferences prefs;
public FrameLayout adContainer;
public AdView adView;
public FrameLayout bannerAdLayout;
public FrameLayout customAdLayout;


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_convert);
    prefs = PreferenceManager
            .getDefaultSharedPreferences(this);
    String folderPath = prefs.getString("folderPath", "");
    pathStore = new PathPreferences(this);
    // Keeps the text after the last slash, so "/storage/emulated/0/Pictures" gives "Pictures".
    // With no slash, lastIndexOf returns -1 and the whole string is kept, so an empty preference
    // gives an empty name.
    folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
    btnConvert = findViewById(R.id.btnconvert);
    btnBack = findViewById(R.id.btn_back);
    sizeInput = findViewById(R.id.edt_size);
    sizeText = sizeInput.getText().toString();
    // Places the cursor at the end of the size field's prefilled text.
    Selection.setSelection(sizeInput.getText(), sizeInput.length());

    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
        imageUris = bundle.getParcelableArrayList("imagepath");
    }
    // Sets the magick library's cache directory from this context before the load started below
    // decodes anything.
    magick.util.AndroidMagick.setCacheDir(this);
    formatSpinner = findViewById(R.id.spinEffect);
    previewView = findViewById(R.id.imageView);
    // Requires the launching extras to hold a non-empty "imagepath" list; only the first URI's
    // path is used.
    imagePath = imageUris.get(0).getPath();

    // Shows the loading dialog and starts the decoding thread; the dialog closes when that thread
    // ends.
    new LoadImageTask(ImageConvertActivity.this).execute();

    btnConvert.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // validateSize returns true for a rejected size, so conversion starts only for a value
            // above 0 and at most 300.
            if (!validateSize())
                new ConvertImageTask().execute();
        }
    });

    btnBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    });
    ArrayAdapter<CharSequence> formatAdapter = ArrayAdapter
            .createFromResource(this, R.array.imagetype,
                    android.R.layout.simple_list_item_1);
    formatAdapter
            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    formatSpinner.setAdapter(formatAdapter);
    formatSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {

        @Override
        public void onItemSelected(NiceSpinner parent, View view, int position,
                      long id) {
            // outputFormat becomes the output file extension in buildOutputPath. Each load sets it
            // to the shown first entry; it changes when the user picks an item after a load.
            if (loadedImage != null) {
                outputFormat = formatSpinner.getSelectedItem()
                        .toString();
            }
        }
    });

    // When the activity is recreated, imagePath takes the value that onStop saved.
    if (savedInstanceState != null)
        imagePath = pathStore.getImagePath();
    setSpinnerEnabled(true);


    bannerAdLayout = findViewById(R.id.frm_bannerADLayout);
    customAdLayout = findViewById(R.id.frm_customADLayout);

    // The Google setting loads a banner once the container is laid out; any other setting shows
    // the native ad area instead.
    if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {
        bannerAdLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.txt_ad).setVisibility(View.VISIBLE);
        customAdLayout.setVisibility(View.GONE);
        loadAdAfterLayout();
    } else {
        bannerAdLayout.setVisibility(View.GONE);
        findViewById(R.id.txt_ad).setVisibility(View.GONE);
        customAdLayout.setVisibility(View.VISIBLE);
        DialogHelper.showNativeAd(ImageConvertActivity.this);
    }

}


@Override
public void onStart() {
    super.onStart();
}

@Override
public void onPause() {
    super.onPause();
    if (adView != null) {
        adView.pause();
    }
}

@Override
public void onResume() {
    super.onResume();
    if (adView != null) {
        adView.resume();
    }
}

@Override
public void onDestroy() {
    super.onDestroy();
    if (adView != null) {
        adView.destroy();
    }
}


@Override
public void onStop() {
    // Saves the current path so onCreate can restore it when the activity is recreated.
    if (imagePath != null)
        pathStore.setImagePath(imagePath);
    super.onStop();
}

/**
 * Decodes on a separate thread, which it returns. The spinner stays disabled until the UI-thread
 * callback turns it back on.
 */
public Thread loadPreview() {
    setSpinnerEnabled(false);
    // Cleared first so a failed decode cannot leave the previous image's bitmap on screen.
    previewBitmap = null;

    Thread previewThread = new Thread(new Runnable() {
        @Override
        public void run() {
            if (imagePath != null) {
                try {
                    // Runs on the new thread. A MagickException leaves loadedImage null, which the
                    // UI callback shows as the alert icon.
                    loadedImage = new MagickImage(new ImageInfo(imagePath));
                } catch (MagickException e) {
                    loadedImage = null;
                    previewBitmap = null;
                }
                if (loadedImage != null) {
                    try {
                        // If the image decodes but reduction fails, previewBitmap stays null and
                        // the callback shows the no-image drawable.
                        previewBitmap = magick.util.MagickBitmap
                                .ToReducedBitmap(loadedImage, 720);
                    } catch (MagickException e) {
                        previewBitmap = null;
                    }
                }
            }
            previewImage = loadedImage;
            // View changes must happen on the UI thread, so the outcome is handed back through
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    setSpinnerEnabled(true);
                    // Each new load resets the selection, and the output format, to the first entry.
                    formatSpinner.setSelectedIndex(0);
                    outputFormat = formatSpinner.getSelectedItem().toString();
                    if (previewBitmap != null) {
                        previewView.setImageBitmap(previewBitmap);
                        readPreviewFileSize();
                    } else if (loadedImage == null)
                        previewView.setImageDrawable(getResources()
                                .getDrawable(android.R.drawable.ic_dialog_alert));
                    else
                        previewView.setImageDrawable(getResources()
                                .getDrawable(R.drawable.img_no_image));
                }
            });
        }
    });

    previewThread.start();
    return previewThread;
}

public void setSpinnerEnabled(boolean enabled) {
    formatSpinner.setEnabled(enabled);
}

public void readPreviewFileSize() {
    if (previewImage != null) {
        try {
            String filename = previewImage.getFileName();
            File file = new File(filename);
            long length = file.length();
        } catch (MagickException e) {
        }
    }
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the gallery request is handled here. Cancelling re-enables the spinner; success reloads
    // the preview, and the reload re-enables the spinner when decoding ends.
    switch (requestCode) {
        case PICK_IMAGE_FROM_GALLERY:
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                imagePath = getPathFromUri(selectedImage);
                loadPreview();
            } else {
                setSpinnerEnabled(true);
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
    }
}

/**
 * Resolves a URI to a file path. Content URIs are looked up in the MediaStore DATA column and file
 * URIs return their own path. Any other scheme, a null cursor or an empty cursor gives null.
 */
public final String getPathFromUri(Uri uri) {
    String scheme = uri.getScheme();
    String path = null;
    if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
                uri, projection, null, null, null);
        if (cursor == null)
            return null;
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst())
            path = cursor.getString(column_index);
        cursor.close();
    } else if (scheme.equals(ContentResolver.SCHEME_FILE))
        path = uri.getPath();
    return path;
}

/**
 * Creates <folderPath>/Image_Convert/ if it is missing and names the file
 * IMG_yyyyMMdd_HHmmss.<extension> from the current second. As a side effect it stores the result
 * in savedPath, which ConvertImageTask.onPostExecute later reads.
 */
public String buildOutputPath(String extension) {
    String path = prefs.getString("folderPath", "");
    File mediaStorageDir = new File(path + "/Image_Convert/");
    if (!mediaStorageDir.exists()) {
        mediaStorageDir.mkdirs();
    }

    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
            .format(new Date());
    String fileName = "IMG_" + timeStamp + "." + extension;
    savedPath = mediaStorageDir + "/" + fileName;

    System.out.println("<<DP>>   fileee  " + savedPath);

    return savedPath;
}


/**
 * Parses the size field into scalePercent. Returns true, after a toast, when the size is rejected
 * and false when it is accepted. Empty or non-numeric text becomes 0 and is rejected like any
 * value up to 0, as is anything over 300; "150" passes and gives 150.0.
 */
public boolean validateSize() {
    sizeText = sizeInput.getText().toString();
    try {
        scalePercent = Double.parseDouble(sizeText);
    } catch (NumberFormatException e) {
        // empty or non-numeric input counts as an invalid size
        scalePercent = 0;
    }
    if (scalePercent <= 0) {
        Toast.makeText(getApplicationContext(),
                "please enter greater than 0 size",
                Toast.LENGTH_SHORT).show();
        return true;
    } else if (scalePercent > 300) {
        Toast.makeText(getApplicationContext(),
                "Please enter number less then 300",
                Toast.LENGTH_SHORT).show();
        return true;
    } else
        return false;

}

/**
 * Runs on ConvertImageTask's worker thread. It decodes imagePath again rather than reusing
 * loadedImage, scales both sides by scalePercent, writes the result to a new path with
 * outputFormat as extension, then notifies the media scanner.
 */
public void convertImage() {
    try {
        if (imagePath != null) {
            ImageInfo info = new ImageInfo(imagePath);
            MagickImage image = new MagickImage(info);
            int width = scaledSize(image.getWidth(), scalePercent);
            int height = scaledSize(image.getHeight(), scalePercent);
            MagickImage scaledImage = image.scaleImage(width, height);
            String path = buildOutputPath(outputFormat);
            System.out.println("DP>>>00  output file name  " + path);
            scaledImage.setFileName(path);
            scaledImage.setCompression(5);
            scaledImage.writeImage(new ImageInfo(path));
            outputFile = new File(path);
            if (outputFile != null)
                notifyMediaScanner();
        }

    } catch (MagickException e) {
        e.printStackTrace();
        // No output: onPostExecute reports the failure.
        savedPath = null;
    }

}

/**
 * Rounds to the nearest pixel: 800 at 150 percent gives 1200, and 333 at 50 percent gives 166.5,
 * which rounds to 167.
 */
public static int scaledSize(int origSize, double percent) {
    return (int) Math.round((origSize * (percent / 100)));
}

/**
 * Asks the media scanner to index the file in outputFile so it appears to media apps.
 */
public void notifyMediaScanner() {
    MediaScannerConnection.scanFile(this.getApplicationContext(),
            new String[]{outputFile.toString()}, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    String logtext = "Scanned " + path + ":";
                    logtext += "-> uri=" + uri;
                }
            });

}

/**
 * Shows an indeterminate "Loading..." dialog, starts loadPreview on the UI thread, and dismisses
 * the dialog once the decoding thread has ended.
 */
public class LoadImageTask extends AsyncTask<Void, Void, Boolean> {

    public ProgressDialog progressDialog;
    public Thread previewThread;

    public LoadImageTask(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ImageConvertActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        // Started on the UI thread, which loadPreview's view changes need.
        previewThread = loadPreview();
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // Waits for the decoding thread, so the dialog is dismissed once the preview is ready.
        try {
            previewThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}

/**
 * Shows a non-cancelable wave dialog and publishes timed progress ticks, then converts on the
 * worker thread. Afterwards it reports the result and navigates based on savedPath.
 */
public class ConvertImageTask extends AsyncTask<Integer, Integer, Boolean> {

    public Dialog waitDialog;
    public TextView percentText;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        waitDialog = new Dialog(ImageConvertActivity.this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        waitDialog.setContentView(R.layout.dialog_wave);
        WaveLoadingView waveLoadingView = new WaveLoadingView(ImageConvertActivity.this);
        waveLoadingView = findViewById(R.id.waveLoadingView);
        percentText = waitDialog.findViewById(R.id.txt_percent);
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    @Override
    public Boolean doInBackground(Integer... params) {
        // Publishes the counts 0 through the path's length, one every 500 ms, before converting; a
        // 40-character path gives 41 ticks, about 20.5 seconds.
        int i = 0;
        while (i <= imagePath.length()) {
            try {
                Thread.sleep(500);
                publishProgress(i);
                i++;
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // convertImage sets or clears savedPath, which onPostExecute reads after this returns.
        convertImage();
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each count is shown doubled: 25 shows "50%" and 50 shows "100%". From 51 on, the
        // percentage is replaced by a smaller waiting message.
        int percentValue = values[0] * 2;
        if (String.valueOf(percentValue).equals("100")) {
            percentText.setText("100%");
        } else if (percentValue < 100) {
            percentText.setText(values[0] * 2 + "%");
        } else {
            percentText.setText("             Almost Done...\nPlease Wait..while preparing..");
            percentText.setTextSize(11);
        }
    }

    @Override
    public void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (waitDialog.isShowing())
            waitDialog.dismiss();
        System.out.println("<<DP>>  mImagePAthh  " + imagePath);
        // The message and navigation depend on the output path, which a failed conversion clears.
        final String convertedPath = savedPath;
        Context context = getApplicationContext();
        if (convertedPath != null) {
            Toast.makeText(context, " Converted Image Save Successfully in " + folderName + " /Image_Convert Folder", Toast.LENGTH_LONG).show();
            // When an interstitial is loaded, navigation waits until it is dismissed; without one,
            // navigation happens at once.
            if (SplashActivity.interstitialAd != null) {
                SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Code to be executed when an ad dismisses full screen content.
                        SplashActivity.loadInterstitialAd(ImageConvertActivity.this);

                        Intent intent = new Intent(ImageConvertActivity.this, CreationImgActivity.class);
                        intent.putExtra("setLAyout", 3);      //for loading my creation layout
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clears the shared ad once it has been shown so it is not shown again;
                        // the dismissal callback loads the next one.
                        SplashActivity.interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show takes the same path as a dismissal, so the user still
                        // reaches the creation screen.
                        onAdDismissedFullScreenContent();
                    }
                });
                SplashActivity.interstitialAd.show(ImageConvertActivity.this);

            } else {
                Intent intent = new Intent(ImageConvertActivity.this, CreationImgActivity.class);
                intent.putExtra("setLAyout", 3);      //for loading my creation layout
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } else {
            Toast.makeText(context, " Try Again", Toast.LENGTH_LONG).show();

        }
    }
}

public void loadAdAfterLayout() {
    adContainer = findViewById(R.id.ad_view_container);
    // Post a Runnable that loads the ad, to ensure that the container has been laid out
    // and has a width.
    adContainer.post(
            new Runnable() {
                @Override
                public void run() {
                    initBannerAdStatic(ImageConvertActivity.this);
                }
            });
}

public static void initBannerAdStatic(ImageConvertActivity activity) {
    activity.loadBannerAd();
}

/**
 * Builds a fresh AdView in adContainer, sized by computeAdSize. If loading fails, the banner area
 * is hidden and the native ad is shown instead.
 */
public final void loadBannerAd() {

    // Create an ad view and set its ad unit ID.
    adView = new AdView(this);
    adView.setAdUnitId(DialogHelper.bannerAdUnitId);
    // Replace ad container with new ad view.
    adContainer.removeAllViews();
    adContainer.addView(adView);

    // Start loading the ad.
    AdSize adSize = computeAdSize();
    adView.setAdSize(adSize);

    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);


    adView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Code to be executed when an ad request fails.
            bannerAdLayout.setVisibility(View.GONE);
            customAdLayout.setVisibility(View.VISIBLE);
            DialogHelper.showNativeAd(ImageConvertActivity.this);
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            findViewById(R.id.txt_ad).setVisibility(View.GONE);
        }
    });
}

// Determine the screen width (less decorations) to use for the ad width.
public final AdSize computeAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;

    float adWidthPixels = adContainer.getWidth();

    // If the ad hasn't been laid out, default to the full screen width.
    if (adWidthPixels == 0) {
        adWidthPixels = outMetrics.widthPixels;
    }

    // Converts pixels to density-independent units: a 1080 px container at density 2.75 gives
    // 392.7, truncated to 392.
    int adWidth = (int) (adWidthPixels / density);

    // Get adaptive ad size and return for setting on the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
}

}
