/*
 * Shows an original image next to its modified version, chosen by index from two parallel path
 * lists passed in the intent extras. Tapping a thumbnail in the horizontal list changes the index
 * for both sides, and tapping either image opens it full screen. Back first closes the full-screen
 * view, then leaves. Under each image, showImageSizeInfo() prints its pixel size, corrected for
 * EXIF rotation, and an approximate file size.
 */
package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;

import app.ids.adapter.ImageAdapter;
import image.util.ExifHelper;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class compareImageActivity extends Activity {

    /**
     * Raw list read from the "originalArrayList" extra; each index must match the same index in
     * modifiedPaths, and the list must be at least as long, because a thumbnail position is used
     * in both lists.
     */
    public ArrayList originalPaths;
    public ImageView originalImageView;
    public ImageView modifiedImageView;
    public ImageView fullImageView;
    public LinearLayout backButtonLayout;
    public LinearLayout bothImagesLayout;
    public LinearLayout fullImageLayout;

    public RecyclerView compareRecyclerView;

    public ArrayList modifiedPaths;
    public TextView modifiedPathText;
    public TextView originalPathText;
    public TextView modifiedSizeText;
    public TextView originalSizeText;
    /**
     * Set when a full-screen image opens and cleared by onBackPressed(); it decides whether back
     * closes the overlay or the activity.
     */
    public Boolean isFullImageShown = false;
    public ImageAdapter adapter;
    /**
     * Index of the pair on screen; starts at 0 to match the first pair loaded in onCreate(), and
     * the full-screen taps read it.
     */
    public int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_img);
        bindViews();

        Bundle bundle = getIntent().getExtras();

        // Both extras must be present and non-empty, since element 0 of each is loaded right away.
        modifiedPaths = bundle.getParcelableArrayList("modifiedArrayList");
        originalPaths = bundle.getParcelableArrayList("originalArrayList");

        System.out.println("DP99>>  originalArrayList  " + originalPaths.size() );
        System.out.println("DP99>>  modifiedArrayList  " + modifiedPaths.size() );

        Glide.with(compareImageActivity.this)
                .load(modifiedPaths.get(0))
                .placeholder(R.mipmap.ic_launcher)
                .into(modifiedImageView);

        modifiedPathText.setText(modifiedPaths.get(0).toString());
        // The path string is parsed as a Uri only so showImageSizeInfo() can take getPath() from
        // it; for a plain file path that is the path itself.
        showImageSizeInfo(Uri.parse(modifiedPaths.get(0).toString()),modifiedSizeText);

        Glide.with(compareImageActivity.this)
                .load(originalPaths.get(0))
                .placeholder(R.mipmap.ic_launcher)
                .into(originalImageView);

        originalPathText.setText(originalPaths.get(0).toString());
        showImageSizeInfo(Uri.parse(originalPaths.get(0).toString()),originalSizeText);

        compareRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Only the modified list feeds the thumbnails; a click updates both sides and the shared
        // index.
        adapter = new ImageAdapter(this, modifiedPaths, new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                Glide.with(compareImageActivity.this)
                        .load(modifiedPaths.get(position))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(modifiedImageView);
                modifiedPathText.setText(modifiedPaths.get(position).toString());
                updateImageInfo(compareImageActivity.this,Uri.parse(modifiedPaths.get(position).toString()),modifiedSizeText);

                Glide.with(compareImageActivity.this)
                        .load(originalPaths.get(position))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(originalImageView);

                originalPathText.setText(originalPaths.get(position).toString());
                updateImageInfo(compareImageActivity.this,Uri.parse(originalPaths.get(position).toString()),originalSizeText);
            }
        });
        compareRecyclerView.setAdapter(adapter);

        modifiedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullImageShown = true;
                fullImageLayout.setVisibility(View.VISIBLE);
                bothImagesLayout.setVisibility(View.GONE);
                Glide.with(compareImageActivity.this)
                        .load(modifiedPaths.get(selectedIndex))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(fullImageView);
            }
        });

        originalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFullImageShown = true;
                fullImageLayout.setVisibility(View.VISIBLE);
                bothImagesLayout.setVisibility(View.GONE);
                Glide.with(compareImageActivity.this)
                        .load(originalPaths.get(selectedIndex))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(fullImageView);
            }
        });

        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compareImageActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Must run before any view is used, since onCreate() loads images into these fields straight
     * after.
     */
    public final void bindViews(){
        originalImageView = findViewById(R.id.iv_originalImage);
        modifiedImageView = findViewById(R.id.iv_modifiedImage);
        compareRecyclerView = findViewById(R.id.rv_compareImg);
        modifiedPathText = findViewById(R.id.txt_modifyPath);
        originalPathText = findViewById(R.id.txt_orignalPath);
        // Selected so the path texts can scroll when they are too long to fit.
        modifiedPathText.setSelected(true);
        originalPathText.setSelected(true);
        modifiedSizeText = findViewById(R.id.txt_modifySize);
        originalSizeText = findViewById(R.id.txt_orignalSize);
        bothImagesLayout = findViewById(R.id.layout_both);
        fullImageLayout = findViewById(R.id.layout_viewImg);
        fullImageView = findViewById(R.id.iv_viewImage);
        backButtonLayout = findViewById(R.id.ll_backCompareImg);
    }

    @Override
    public void onBackPressed() {
        // First back hides the full-screen overlay and shows both images again; a second back
        // finishes.
        if (!isFullImageShown){
            finish();
        } else if (isFullImageShown){
            fullImageLayout.setVisibility(View.GONE);
            bothImagesLayout.setVisibility(View.VISIBLE);
            isFullImageShown = false;
        }
    }

    /**
     * Reads only the image bounds, since inJustDecodeBounds skips pixel decoding, then swaps width
     * and height for an EXIF orientation of 90 or 270. For example, a 4000×3000 file at 90 becomes
     * "3000*4000px". Over 1 MiB the size is shown in MB, e.g. 2,621,440 bytes gives "(~2.5MB)",
     * and over 1 KiB it is shown in KB. At 1024 bytes or less only the pixel size is shown.
     */
    public final void showImageSizeInfo(Uri imageUri,TextView imageSizeText) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            int imageHeight = 0;
            int imageWidth = 0;

            File imageFile = new File(imageUri.getPath());
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            imageHeight = options.outHeight;
            // If decoding fails, Android leaves -1 in both values, so the text reads "-1*-1px".
            imageWidth = options.outWidth;

            int orientation = ExifHelper.getOrientation(imageFile.getAbsolutePath());
            if (orientation != 0) {
                if (orientation == 90 || orientation == 270) {
                    imageHeight = options.outWidth;
                    imageWidth = options.outHeight;
                }
            }

            // File.length() returns 0 for a missing file, which adds no size suffix.
            long size = imageFile.length();

            String sizeStr = "";
            sizeStr = imageWidth + "*" + imageHeight + "px";
            if (size > 1024 * 1024) {
                // "##.##" keeps at most two decimals and drops trailing zeros.
                sizeStr = sizeStr + " (~" + new DecimalFormat("##.##").format(size / (1024f * 1024f)) + "MB)";
            } else if (size > 1024) {
                sizeStr = sizeStr + " (~" + new DecimalFormat("##.##").format(size / 1024f) + "KB)";
            }
            imageSizeText.setText(sizeStr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the given activity's showImageSizeInfo().
     */
    public static void updateImageInfo(compareImageActivity activity,Uri selectedUri,TextView textView){
        activity.showImageSizeInfo(selectedUri,textView);
    }
}
