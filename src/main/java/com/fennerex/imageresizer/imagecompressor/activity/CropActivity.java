/*
 * Lets the user crop one image passed as the intent's data URI, then returns the result to
 * ImageResizerActivity's listener. onCreate sizes a screen-bounded area and starts LoadImageTask
 * only when extras exist. The task decodes the image in the background. On the main thread it then
 * sets the image and reads the aspect-ratio, position and resize extras into fields. The done
 * button reads those fields: it crops, optionally rescales, passes the bitmap and positionIndex to
 * the listener, and closes.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.fennerex.imageresizer.imagecompressor.R;
import com.edmodo.cropper.CropImageView;

import image.listener.CropResultListener;
import image.util.BitmapUtils;
import app.ids.font.FontUtils;

import java.io.IOException;

public class CropActivity extends Activity {
    public CropImageView cropView;
    public CropResultListener resultListener;
    public LinearLayout doneLayout;

    public float maxWidth;
    public float maxHeight;
    public int ratioX;
    public int ratioY;
    public boolean adjustSize = false;
    public int heightOffset = 50;
    public int positionIndex;
    @Override
    public void onCreate(Bundle saveInstanceBundle) {
        super.onCreate(saveInstanceBundle);
        setContentView(R.layout.activity_crop);
        // Taken from a static field, so ImageResizerActivity must have set its instance before
        // this screen opens.
        resultListener = ImageResizerActivity.instance;
        cropView = findViewById(R.id.cropimage);
        doneLayout = findViewById(R.id.ll_doneCrop);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxWidth = dm.widthPixels;
        // The full screen height minus heightOffset (50 dp converted to pixels) leaves room for
        // the toolbar.
        maxHeight = dm.heightPixels - BitmapUtils.dpToPx(this, heightOffset);
        // onPostExecute calls getExtras() without a null check, so the load starts only when
        // extras are present.
        if (this.getIntent().getExtras() != null) {
            new LoadImageTask().execute();
        }

        findViewById(R.id.ll_backCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bitmap croppedBitmap = cropView.getCroppedImage();
                    // ratioX and ratioY are passed directly as the pixel width and height. A "4:3"
                    // ratio therefore yields a 4 by 3 pixel bitmap.
                    if (adjustSize) {
                        croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, ratioX, ratioY, false);
                    }
                    resultListener.onBitmapReady(croppedBitmap,positionIndex);
                    finish();
                } catch (Exception | Error e) {
                    FontUtils.report(CropActivity.this,"finished");
                }
            }
        });

    }

    /**
     * Reads only the image bounds first and takes the longer side as the target size. Each
     * OutOfMemoryError or IOException lowers the scale by 0.1. With a longer side of 4000, the
     * targets are 4000, then 3600, then 3200, and so on. If every attempt fails, the method
     * returns null.
     */
    public Bitmap decodeBitmap(final Uri selectedImage) {
        Bitmap finalBitmap = null;
        try {
            BitmapFactory.Options opt = BitmapUtils.readOptions(selectedImage, this);
            float longerSide = opt.outWidth > opt.outHeight ? opt.outWidth : opt.outHeight;
            float scale = 1f;
            // Retry with a smaller target size while decoding fails
            while (scale > 0.1f) {
                try {
                    finalBitmap = BitmapUtils.decodeSampledFromUri(selectedImage, this,
                            (int) (longerSide * scale));
                    break;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    scale -= 0.1f;
                } catch (IOException e) {
                    e.printStackTrace();
                    scale -= 0.1f;
                }
            }
            if (finalBitmap != null) {
                // Only a bitmap smaller than the screen area in both dimensions goes to
                // scaleBitmap with the screen bounds; larger ones are returned unchanged.
                if (maxWidth > finalBitmap.getWidth()
                        && maxHeight > finalBitmap.getHeight()) {
                    finalBitmap = BitmapUtils.scaleBitmap(finalBitmap, (int) maxWidth,
                            (int) maxHeight);
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return finalBitmap;
    }

    public class LoadImageTask extends AsyncTask<String, String, Bitmap> {

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CropActivity.this);
            progressDialog.setMessage(getResources()
                    .getString(R.string.plzwait));
            // Not cancelable, so the user cannot dismiss the wait dialog and interact before the
            // crop view has an image.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // Runs off the main thread and decodes the intent's data URI. Extras are read only
            // later, in onPostExecute.
            return decodeBitmap(getIntent().getData());
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();

            FontUtils.clear();

            if (bitmap != null) {
                cropView.setImageBitmap(bitmap);
                // "valueOfPosition" is either "NoRestriction" or "X:Y". For example, "16:9" gives
                // ratioX 16 and ratioY 9, which the done button later uses.
                String ratioText = getIntent().getExtras().getString("valueOfPosition");
                positionIndex =  getIntent().getExtras().getInt("positionIs");
                adjustSize = getIntent().getExtras().getBoolean("adjectsize");
                if(ratioText.equals("NoRestriction")){
                    cropView.setFixedAspectRatio(false);
                }else{
                    String[] ratioParts = ratioText.split(":");
                    ratioX = Integer.parseInt(ratioParts[0]);
                    ratioY = Integer.parseInt(ratioParts[1]);
                    // Posted to the view's message queue rather than applied immediately after
                    // setImageBitmap.
                    cropView.post(new Runnable() {
                        @Override
                        public void run() {
                            cropView.setFixedAspectRatio(true);
                            cropView.setAspectRatio(ratioX,ratioY);
                        }
                    });
                }
            } else {
                // A null result from decodeBitmap is reported, and no image is shown.
                FontUtils.report(CropActivity.this,"finished");
            }
        }


    }
}
