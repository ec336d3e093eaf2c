/*
 * Shows a saved image and shares it to one of four fixed app packages. initViews reads the file
 * path from the Intent data, draws the image with its EXIF rotation and fills the path and size
 * labels; without data it finishes, and onCreate returns early. Each share button rebuilds the
 * ACTION_SEND intent through prepareShareIntent, pins it to one package and starts it, showing a
 * toast when that fails. The banner or native ad is chosen the same way as on the scaling screen.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fennerex.imageresizer.imagecompressor.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.davemorrissey.labs.subscaleview.ImageSource;
import image.util.ExifHelper;
import image.util.DialogHelper;

import java.io.File;
import java.text.DecimalFormat;

public class ShareImageActivity extends Activity {
    public Uri photoUri = null;
    public LinearLayout whatsappButton;
    public LinearLayout facebookButton;
    public LinearLayout instagramButton;
    public LinearLayout skypeButton;
    public SubsamplingScaleImageView imageView;
    public TextView pathText, sizeText;
    /**
     * Rebuilt on every share tap, so a package set on an earlier tap never carries over.
     */
    public Intent shareIntent;
    public String shareText = "Image Converter and Resizer";
    // Set in prepareShareIntent(); the package name is not available before the activity is attached
    public String shareUrl;


    public FrameLayout adViewContainer;
    public AdView adView;
    public FrameLayout bannerAdLayout, customAdLayout;

    public void prepareShareIntent() {
        shareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " Created By : " + shareUrl);
        // The file goes out as a FileProvider content URI under the authority formed from the
        // package name plus ".provider".
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoUri.getPath())));
    }

    public void initViews() {
        imageView = findViewById(R.id.image);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ImageScalerActivity passes Uri.parse of a plain file path, so getPath() and toString()
        // both yield that path.
        if (getIntent().getData() != null) {
            photoUri = getIntent().getData();
            System.out.println("D>> photoUri  " + photoUri);
            try {
                // The view gets the EXIF rotation so a rotated photo is drawn upright; the image
                // itself comes from a file URI built from the path.
                imageView.setOrientation(ExifHelper.getExifRotation(photoUri.getPath()));
                imageView.setImage(ImageSource.uri(Uri.fromFile(new File(photoUri.toString()))));

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(ShareImageActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            // finish() does not stop this method, so it returns here: there is no path to show.
            finish();
            return;
        }

        pathText = findViewById(R.id.txt_imgPath);
        pathText.setText(photoUri.getPath());
        pathText.setSelected(true);

        sizeText = findViewById(R.id.txt_imgSize);

        // The size line is filled only when the file exists; otherwise it shows "---".
        if (new File(photoUri.toString()).exists()) {
            showImageSize(photoUri, sizeText);
        } else {
            sizeText.setText("---");
        }

        whatsappButton = findViewById(R.id.ll_whatsapp);
        facebookButton = findViewById(R.id.ll_fb);
        instagramButton = findViewById(R.id.ll_insta);
        skypeButton = findViewById(R.id.ll_skype);

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        initViews();
        // initViews may have called finish(); returning here keeps the still-null share buttons
        // and ad layouts from being touched.
        if (isFinishing()) {
            return;
        }
        setShareClickListeners();

        bannerAdLayout = findViewById(R.id.frm_bannerADLayout);
        customAdLayout = findViewById(R.id.frm_customADLayout);

        // Adaptive banner for the Google ad name, the custom native ad otherwise.
        if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {
            bannerAdLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_ad).setVisibility(View.VISIBLE);
            customAdLayout.setVisibility(View.GONE);

            loadAdContainer();
        } else {
            bannerAdLayout.setVisibility(View.GONE);
            findViewById(R.id.txt_ad).setVisibility(View.GONE);
            customAdLayout.setVisibility(View.VISIBLE);

            DialogHelper.showNativeAd(ShareImageActivity.this);
        }
    }

    public void loadAdContainer() {
        adViewContainer = findViewById(R.id.ad_view_container);
        // Waits for layout so the banner width can be measured.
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
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.txt_ad).setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                bannerAdLayout.setVisibility(View.GONE);
                customAdLayout.setVisibility(View.VISIBLE);

                DialogHelper.showNativeAd(ShareImageActivity.this);
            }
        });
    }

    /**
     * Banner width in dp: container pixels over density, e.g. 1080 px at density 2.75 gives 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adViewContainer.getWidth();

        // Zero means the container is not measured yet, so the screen width is used.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is null in the native-ad branch or before the posted load runs.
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
     * Fills the label with upright dimensions and an approximate file size; any exception is
     * logged and leaves the label as it was.
     */
    private void showImageSize(Uri filePath, TextView sizeView) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // returned bitmap is not used.
            options.inJustDecodeBounds = true;
            int imageHeight = 0;
            int imageWidth = 0;
            File imgFile = new File(filePath.getPath());
            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            imageHeight = options.outHeight;
            imageWidth = options.outWidth;
            int rotation = ExifHelper.getExifRotation(imgFile.getAbsolutePath());
            if (rotation != 0) {
                // A 90 or 270 degree EXIF rotation swaps the sides, so a 4000x3000 stored image
                // reads "3000*4000px".
                if (rotation == 90 || rotation == 270) {
                    imageHeight = options.outWidth;
                    imageWidth = options.outHeight;
                }
            }
            long fileSizeInBytes = imgFile.length();

            // Above 1048576 bytes the size is given in MB, above 1024 in KB, otherwise left out;
            // e.g. 1,500,000 bytes gives 1.4305 and "(~1.43MB)", 153,600 bytes gives "(~150KB)".
            // The "##.##" pattern keeps at most two decimals.
            if (fileSizeInBytes > 1048576L) {
                DecimalFormat dec = new DecimalFormat("##.##");
                String size = dec.format(fileSizeInBytes / 1048576f);
                sizeView.setText(imageWidth + "*" + imageHeight + "px (~" + size + "MB)");
            } else if (fileSizeInBytes > 1024L) {
                DecimalFormat dec = new DecimalFormat("##.##");
                String size = dec.format(fileSizeInBytes / 1024f);
                sizeView.setText(imageWidth + "*" + imageHeight + "px (~" + size + "KB)");
            } else {
                sizeView.setText(imageWidth + "*" + imageHeight + "px");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        finish();
    }

    /**
     * The four listeners differ only in the target package and toast text; startActivity throws
     * when no installed app with that package accepts the intent, and the catch turns that into a
     * toast.
     */
    public void setShareClickListeners() {
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prepareShareIntent();
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareImageActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prepareShareIntent();
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareImageActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        skypeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prepareShareIntent();
                try {
                    shareIntent.setPackage("com.skype.raider");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareImageActivity.this, "Skype doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                prepareShareIntent();
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareImageActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
