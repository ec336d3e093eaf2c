/*
 * Hosts the picker fragment and keeps the list of chosen image URIs. addSelectedUri,
 * removeSelectedUri and isSelected maintain and query that list, and the count label follows its
 * size. The Done button passes the list to the next screen, chosen by the "max" extra and, for a
 * single image, by the "imgScaler" flag. Back first returns to the folder grid when it is hidden.
 * A Google banner or a native ad fills the ad area, and onDestroy releases the ad and Glide's
 * caches.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fennerex.imageresizer.imagecompressor.R;

import image.util.DialogHelper;
import ui.picker.ImagePickerFragment;
import app.ids.font.FontUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    /**
     * Static reference to the title label, reassigned on each onCreate.
     */
    public static TextView titleView;
    public ImagePickerFragment pickerFragment;
    /**
     * Chosen URIs in selection order; duplicates are not filtered here.
     */
    public ArrayList<Uri> selectedUris;
    /**
     * Route selector read from the "max" extra: 1 leads to a single-image screen and 10 to the
     * resizer. With any other value, Done does nothing.
     */
    public int maxCount = 1;
    /**
     * For a max of 1, selects the scaler screen instead of the convert screen.
     */
    public Boolean isScaler = false;
    public TextView countText;
    public FrameLayout adContainer;
    public AdView adView;
    public FrameLayout bannerAdLayout;
    public FrameLayout customAdLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // Requires extras carrying a "max" int; a missing key reads as 0, which matches no route.
        maxCount = getIntent().getExtras().getInt("max");
        isScaler =getIntent().getBooleanExtra("imgScaler",false);

        selectedUris = new ArrayList<Uri>();

        countText = findViewById(R.id.txtCount);
        titleView = findViewById(R.id.txt_Title);
        setupLayoutManager();


        // The fragment replaces whatever is in frame_container; onBackPressed relies on this
        // instance.
        pickerFragment = new ImagePickerFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, pickerFragment);
        fragmentTransaction.commit();

        findViewById(R.id.ll_doneImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty selection only shows a toast and stays on this screen.
                if (selectedUris.size() == 0) {
                    Toast.makeText(ImagePickerActivity.this, getResources().getString(R.string.min_count_msg),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent;
                    switch (maxCount) {
                        case 1:  //it is for single image only
                            if (isScaler == false) {
                                intent = new Intent(ImagePickerActivity.this, ImageConvertActivity.class);
                                intent.putExtra("imagepath", selectedUris);
                                startActivity(intent);
                                finish();
                            } else if (isScaler== true) {
                                    intent = new Intent(ImagePickerActivity.this, ImageScalerActivity.class);
                                    intent.putExtra("imagepath", selectedUris);
                                    startActivity(intent);
                                    finish();
                                }

                            break;

                        // The resizer receives the list as a parcelable list under "arrayListUri",
                        // plus "main" under "way".
                        case 10:  //its for image resizer
                            intent = new Intent(ImagePickerActivity.this, ImageResizerActivity.class);
                            intent.putExtra("way", "main");
                            intent.putParcelableArrayListExtra("arrayListUri", selectedUris);
                            startActivity(intent);
                            finish();
                            break;

                        default:
                            break;
                    }
                }


            }
        });

        findViewById(R.id.ll_backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        bannerAdLayout = findViewById(R.id.frm_bannerADLayout);
        customAdLayout = findViewById(R.id.frm_customADLayout);


        if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {

            bannerAdLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_ad).setVisibility(View.VISIBLE);
            customAdLayout.setVisibility(View.GONE);
            loadAdAfterLayout();

        }
        else {

            bannerAdLayout.setVisibility(View.GONE);
            findViewById(R.id.txt_ad).setVisibility(View.GONE);
            customAdLayout.setVisibility(View.VISIBLE);
            DialogHelper.showNativeAd(ImagePickerActivity.this);

        }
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

        // Glide's disk cache must be cleared off the main thread and its memory cache on it, so
        // the two calls run on different threads.
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(ImagePickerActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(ImagePickerActivity.this).clearMemory();
            pickerFragment = null;
            countText = null;
            FontUtils.clear();



        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends without a duplicate check and refreshes the label, so a third pick shows "Selected
     * Image {3}".
     */
    public void addSelectedUri(Uri uri) {
        try {
            selectedUris.add(uri);
            countText.setText("Selected Image {" + selectedUris.size() + "}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List.contains compares with equals, so an equal URI counts as selected even when it is a
     * different object.
     */
    public boolean isSelected(Uri uri) {
        return selectedUris.contains(uri);
    }

    /**
     * Removes one matching entry, updates the count and refreshes the fragment's static adapter so
     * the grid reflects the change.
     */
    public void removeSelectedUri(Uri uri) {
        try {
            selectedUris.remove(uri);
            countText.setText("Selected Image {" + selectedUris.size() + "}");
            ImagePickerFragment.imageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the folder grid is hidden, back returns to the folder grid instead of leaving the
        // screen.
        if (pickerFragment.isFolderGridHidden())
            pickerFragment.showFolderGrid();
        else
            super.onBackPressed();
    }


    public void loadAdAfterLayout() {
        adContainer = findViewById(R.id.ad_view_container);
        // Post a Runnable that loads the ad, to ensure that the container has been laid out
        // and has a width.
        adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the container's layout pass, so computeAdSize can read a real
                        // width.
                        loadBannerAdStatic(ImagePickerActivity.this);
                    }
                });
    }

    public static void loadBannerAdStatic(ImagePickerActivity activity) {
        activity.loadBannerAd();
    }

    /**
     * Builds a new AdView in adContainer, sized by computeAdSize. A load failure hides the banner
     * and shows the native ad instead.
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
                DialogHelper.showNativeAd(ImagePickerActivity.this);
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

        // A 720 px container at density 2.0 gives an ad width of 360.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    public final void setupLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(ImagePickerActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

}
