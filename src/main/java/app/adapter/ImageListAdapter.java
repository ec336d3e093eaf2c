/*
 * Backs a RecyclerView of image file paths, reading the list in pairs: each odd position is
 * treated as the result of the path before it, and its row shows how many bytes and what percent
 * were saved. The hosting Activity supplies the shared path list and must also implement
 * ImageActionListener, which receives resize taps. Row taps open the share screen, a crop-option
 * dialog that can chain into a ratio dialog or a size dialog before starting CropActivity, or a
 * wait dialog while BatchResizeService runs. Picking a format in a row's spinner stores it in
 * shared preferences and builds an output path with createOutputPath, which writes static fields
 * on ImageResizerActivity.
 */
package app.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.activity.CropActivity;
import com.fennerex.imageresizer.imagecompressor.activity.ImageResizerActivity;
import com.fennerex.imageresizer.imagecompressor.activity.ShareImageActivity;
import com.fennerex.imageresizer.imagecompressor.service.BatchResizeService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import image.listener.ImageActionListener;
import image.util.BitmapUtils;
import image.util.DialogHelper;
import image.util.ExifHelper;

import org.angmarch.views.OnSpinnerItemSelectedListener;

import magick.MagickException;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import magick.ImageInfo;
import magick.MagickImage;

import org.angmarch.views.NiceSpinner;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    public Activity activity;
    public Context context;
    /**
     * Set by casting the activity, so the constructor throws ClassCastException unless the
     * activity implements ImageActionListener; it receives each resize tap with the row's position
     * and URI.
     */
    public ImageActionListener actionListener;
    /**
     * Held by reference, so later changes by the caller are seen here; every entry is used as a
     * plain file path and is expected to contain a '.' before its extension.
     */
    public ArrayList<String> imagePaths;
    public Typeface typeface;
    /**
     * Overwritten for each odd index during a spinner selection, so after that loop it holds the
     * path built for the last odd index.
     */
    public String newPath;
    public SharedPreferences.Editor editor;
    public String[] cropOptions, ratioOptions;

    /**
     * One flag per position, sized to the list length at construction; showSavings plays the
     * savings animation only while a position's flag is true and then clears it, and refreshItem
     * sets it again.
     */
    public boolean[] animationPending;
    public float screenWidth;
    public AnimationSet animationFullSet;
    public Animation shrinkAnimation, growAnimation;
    /**
     * Scratch values shared across calls: setupSpinner writes imagePath and imageType,
     * createOutputPath writes newFileName, and onCreateViewHolder writes lastExtension.
     */
    public String imagePath, imageType, newFileName, lastExtension;
    public SharedPreferences sharedPreferences;
    /**
     * Loaded from R.array.imagetype1, the same resource that fills each spinner, so spinner index
     * i and imageType1[i] name the same format.
     */
    public String[] imageType1;
    public File folder_dest;

    /**
     * Initializes the image list adapter with necessary setup
     */
    public ImageListAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.context = activity;
        this.imagePaths = imagePaths;

        animationPending = new boolean[imagePaths.size()];
        this.actionListener = (ImageActionListener) activity;
        cropOptions = new String[]{
                activity.getResources().getString(R.string.no_restriction),
                activity.getResources().getString(R.string.aspect_ratio),
                activity.getResources().getString(R.string.output_size)
        };
        ratioOptions = new String[]{
                "1:1", "2:3", "3:4", "4:3", "9:16", "16:9"
        };
        // Loaded once from the app's assets and applied to the size and savings texts on every
        // bind and to the size dialog's inputs.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "segoeui.ttf");
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // One editor is kept for the adapter's lifetime and reused by every spinner selection.
        this.editor = sharedPreferences.edit();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;

        // All flags start true, so each savings row animates the first time it is bound.
        for (int i = 0; i < animationPending.length; i++) {
            animationPending[i] = true;
        }

        // Grows the view from nothing to full size around its top-left corner over 500 ms.
        growAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        growAnimation.setFillAfter(false);
        growAnimation.setDuration(500);
        // Starts 1500 ms into the set and shrinks back to nothing over 500 ms, so the text stays
        // at full size for about one second between the two steps and the whole run lasts 2000 ms.
        shrinkAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setStartOffset(1500);
        shrinkAnimation.setDuration(500);
        // The set shares one interpolator across both scales, and fillAfter leaves the view at the
        // shrink's end state, scaled to zero, until it is animated again.
        animationFullSet = new AnimationSet(true);
        animationFullSet.addAnimation(growAnimation);
        animationFullSet.addAnimation(shrinkAnimation);
        animationFullSet.setFillAfter(true);
        imageType1 = context.getResources().getStringArray(R.array.imagetype1);
    }

    /**
     * Launches the share activity for a specific image
     */
    public void startShareActivity(int position) {
        Intent intent = new Intent(context, ShareImageActivity.class);
        // The raw path string becomes the intent data, parsed with no scheme.
        intent.setData(Uri.parse(imagePaths.get(position)));
        context.startActivity(intent);
    }

    /**
     * Updates the UI of the image list item
     */
    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {

        holder.size.setTypeface(typeface);
        holder.savetext.setTypeface(typeface);
        holder.savetext.setSelected(true);
        holder.saved.setTypeface(typeface);
        // The plain path goes through Uri.parse; uri.toString() returns the same string, which is
        // then used as a file path.
        final Uri uri = Uri.parse(imagePaths.get(position));

        System.out.println("-->DP>>  uri list  " + imagePaths.size());
        System.out.println("D>>>> path " + imagePaths.get(position));
        // Glide loads the file asynchronously into the row's image, showing the launcher icon
        // while loading and if loading fails.
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(context)
                .load(imagePaths.get(position))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);

        requestBuilder.into(holder.imageView);
        final File file_source = new File(uri.toString());

        // A missing file hides the whole row's main layout and shows "---" as its size.
        if (!file_source.exists()) {
            holder.size.setText("---");
            holder.mainlayout.setVisibility(View.GONE);
        } else {
            showImageSize(uri, holder.size);
            holder.img1_layout.setVisibility(View.GONE);
            holder.convert_layout.setVisibility(View.GONE);
            // Odd positions compare against the previous entry; for example position 3 shows the
            // savings of the file at 3 against the file at 2.
            if (position % 2 != 0) {
                holder.img1_layout.setVisibility(View.VISIBLE);
                holder.mainlayout.setVisibility(View.VISIBLE);
                holder.convert_layout.setVisibility(View.GONE);
                showSavings(Uri.parse(imagePaths.get(position - 1)), uri, holder.saved, holder.savetext, position);
            }
        }
        holder.saved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the grow-and-shrink effect on each tap, regardless of the pending flag.
                holder.savetext.startAnimation(animationFullSet);
            }
        });

        holder.cropLayoutLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop and resize are refused while BatchResizeService runs; a wait dialog is
                // shown instead.
                if (isServiceRunning(BatchResizeService.class)) {
                    showRunningDialog();
                } else if (file_source.exists() && position <= imagePaths.size() - 1) {
                    showCropDialog(context, position, Uri.parse(imagePaths.get(position)), "cropOption");
                }
            }
        });

        holder.resizeLayoutLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isServiceRunning(BatchResizeService.class)) {
                    showRunningDialog();
                } else if (file_source.exists() && position <= imagePaths.size() - 1) {
                    actionListener.onImageResult(position, Uri.parse(imagePaths.get(position)));
                }
            }
        });

        holder.viewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file_source.exists() && position <= imagePaths.size() - 1) {
                    // Unlike crop and resize, viewing is not blocked while the batch service runs.
                    shareImage(position);
                }
            }
        });

        // A fresh adapter and selection listener are installed on every bind.
        setupSpinner(holder);
        // Preselects the spinner entry whose extension matches this path exactly and
        // case-sensitively; for a path ending ".png" the index of "png" in imageType1 is chosen,
        // if present. With no match the selection and label are left as they were.
        for (int i = 0; i < imageType1.length; i++) {
            String extension = "." + imageType1[i];
            String name = imagePaths.get(position);
            String old_ext = name.substring(name.lastIndexOf("."));

            if (old_ext.equals(extension)) {
                holder.spinner.setSelectedIndex(i);
                holder.convert_text.setText(old_ext);
            }
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageViewHolder vh =
                new ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_change_img, parent, false));
        // The inner loop leaves lastExtension set to the extension of the final path in the list,
        // so a new holder starts from that entry; onBindViewHolder then sets the selection for the
        // row it binds.
        for (int i = 0; i < imageType1.length; i++) {
            String extension = "." + imageType1[i];
            for (int j = 0; j < imagePaths.size(); j++) {
                String name = imagePaths.get(j);
                lastExtension = name.substring(name.lastIndexOf("."));
            }
            if (lastExtension.equals(extension)) {
                vh.spinner.setSelectedIndex(i);
                vh.convert_text.setText(lastExtension);
            }
        }
        return vh;
    }

    /**
     * Shares an image
     */
    public void shareImage(int position) {
        startShareActivity(position);
    }

    /**
     * Displays image dimensions and file size
     */
    public final void showImageSize(Uri selectedItem, TextView txtSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so outWidth and outHeight are filled without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            File file = new File(selectedItem.getPath());
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // A 90 or 270 degree EXIF rotation swaps the two values; a 4000 by 3000 file stored
            // with rotation 90 shows as "3000*4000px".
            int orientation = ExifHelper.getRotation(file.getAbsolutePath());
            if (orientation != 0 && (orientation == 90 || orientation == 270)) {
                imageHeight = options.outWidth;
                imageWidth = options.outHeight;
            }
            long sizefile = file.length();

            // Sizes above 1 MiB show in MB, above 1 KiB in KB, and otherwise only the dimensions;
            // 2,621,440 bytes shows "(~2.5MB)" and 1,500 bytes shows "(~1.46KB)".
            if (sizefile > (1024 * 1024)) {
                double size = sizefile / (float) (1024 * 1024);
                txtSize.setText(imageWidth + "*" + imageHeight + "px" + " (~" + new DecimalFormat("##.##").format(size) + "MB)");
            } else if (sizefile > 1024) {
                double size = sizefile / (float) 1024;
                txtSize.setText(imageWidth + "*" + imageHeight + "px" + " (~" + new DecimalFormat("##.##").format(size) + "KB)");
            } else {
                txtSize.setText(imageWidth + "*" + imageHeight + "px");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ViewHolder class for image list items
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public LinearLayout cropLayoutLinear;
        public LinearLayout resizeLayoutLinear;
        public TextView size;
        public TextView convert_text;
        public TextView saved;
        public ImageView viewImage;
        public TextView savetext;
        public LinearLayout img1_layout, convert_layout;
        public LinearLayout mainlayout;
        public NiceSpinner spinner;

        public ImageViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            cropLayoutLinear = v.findViewById(R.id.lay_crop);
            resizeLayoutLinear = v.findViewById(R.id.lay_resize);
            size = v.findViewById(R.id.txt_size);
            convert_text = v.findViewById(R.id.txt_convertTXT);
            savetext = v.findViewById(R.id.txtsavesize);
            saved = v.findViewById(R.id.txtSaved);
            viewImage = v.findViewById(R.id.btnViewImage);
            img1_layout = v.findViewById(R.id.ll_imgSize);
            mainlayout = v.findViewById(R.id.main_layout);
            spinner = v.findViewById(R.id.spinEffect);
            convert_layout = v.findViewById(R.id.lay_convert);
        }
    }

    /**
     * Sets up the format spinner with options
     */
    public final void setupSpinner(final ImageViewHolder holder) {
        // Fills the spinner from the same array resource as imageType1, keeping indices aligned
        // with that field.
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(context,
                R.array.imagetype1, android.R.layout.simple_list_item_1);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.spinner.setAdapter(dataAdapter);
        holder.spinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                holder.convert_text.setText("." + imageType1[position]);
                // Only odd indices, the result entries, are processed; each selection re-runs this
                // for every one of them.
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (i % 2 != 0) {
                        imagePath = imagePaths.get(i);
                        try {
                            // Reads the image at this path into the static
                            // ImageResizerActivity.magickImage, replacing whatever another screen
                            // left there.
                            ImageResizerActivity.magickImage = new MagickImage(new ImageInfo(imagePath));
                            if (ImageResizerActivity.magickImage != null) {
                                // The spinner's current item text is saved under "imageType";
                                // commit writes it synchronously before the output path is built.
                                imageType = holder.spinner.getSelectedItem().toString();
                                editor.putString("imageType", imageType);
                                editor.commit();
                                newPath = createOutputPath(imageType);
                                System.out.println("D>> newPath   "+ newPath);
                            } else {
                                Toast.makeText(context, "nullll  ", Toast.LENGTH_SHORT).show();
                            }
                        } catch (MagickException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Displays information about storage saved
     */
    public final void showSavings(Uri uri_Original, Uri uri_resize, TextView saved, TextView savetext, int position) {
        try {
            File file_source = new File(uri_Original.getPath());
            File resizedFile = new File(uri_resize.getPath());
            // When the original is empty, originalSize is 0, the division below throws
            // ArithmeticException, and the catch below leaves both views as they were.
            long originalSize = file_source.length();
            // Example: a 200,000-byte original and a 50,000-byte result give 150,000 saved bytes
            // and 75 percent.
            long savedBytes = originalSize - resizedFile.length();
            long savedPercent = savedBytes * 100 / originalSize;
            // A percent of zero or below, where the result is not smaller, or of 100, where the
            // result is empty, hides both texts.
            if (savedPercent >= 100 || savedPercent <= 0) {
                saved.setVisibility(View.GONE);
                savetext.setVisibility(View.GONE);
                return;
            }
            // savedPercent is a whole number, so the pattern prints no fraction, such as "75%".
            saved.setText(new DecimalFormat("##.##").format(savedPercent) + "% " + context.getResources().getString(R.string.saved));
            double size;
            // Savings above 1 MiB are shown in MB; anything smaller, even a few bytes, is shown in
            // KB.
            if (savedBytes > (1024 * 1024)) {
                size = savedBytes / (float) (1024 * 1024);
                savetext.setText(context.getResources().getString(R.string.tinyText) + " " + (new DecimalFormat("##.##").format(savedPercent) + "% " + "(" + context.getResources().getString(R.string.saved) + " ~" + new DecimalFormat("##.##").format(size) + "MB)"));
            } else {
                size = savedBytes / 1024f;
                // Only the KB branch stores targetSize, rounded to two decimals: 150,000 bytes
                // gives 146.484375 KB and stores 146.48.
                ImageResizerActivity.targetSize = Math.round(size * 100) / 100.0;
                savetext.setText(context.getResources().getString(R.string.tinyText) + " " + (new DecimalFormat("##.##").format(savedPercent) + "% " + "(" + context.getResources().getString(R.string.saved) + " ~" + new DecimalFormat("##.##").format(size) + "KB)"));
            }
            saved.setVisibility(View.VISIBLE);
            // The animation plays once per pending flag, so a recycled row does not replay it
            // unless refreshItem has set the flag again.
            if (animationPending[position]) {
                savetext.startAnimation(animationFullSet);
                animationPending[position] = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows crop dialog with options
     */
    public void showCropDialog(final Context context, final int position, final Uri uri, final String type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_crop);
        dialog.setCancelable(true);

        GridView modelList = dialog.findViewById(R.id.listView);
        LinearLayout llCustomCrop = dialog.findViewById(R.id.ll_customCrop);
        ArrayAdapter<String> adapter;

        // "cropOption" shows the three crop choices in one column; any other type shows the six
        // ratios in two columns plus the custom-ratio entry.
        if (type.equals("cropOption")) {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(context.getResources().getString(R.string.crop_title));
            modelList.setNumColumns(1);
            llCustomCrop.setVisibility(View.GONE);

            adapter = new ArrayAdapter<>(context,
                    R.layout.item_dialog_crop, R.id.txt_noRestriction, cropOptions);
        } else {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(context.getResources().getString(R.string.ratio_title));
            modelList.setNumColumns(2);
            llCustomCrop.setVisibility(View.VISIBLE);

            adapter = new ArrayAdapter<>(context,
                    R.layout.dialog_item_ratio, R.id.txt_noRestriction, ratioOptions);
        }

        modelList.setAdapter(adapter);

        modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (type.equals("cropOption")) {
                    // Index 0 crops freely, index 1 reopens this dialog in ratio mode, and index 2
                    // opens the size dialog.
                    if (pos == 0) {
                        startCropActivity(context, position, uri, "NoRestriction", false);
                    } else if (pos == 1) {
                        showCropDialog(context, position, uri, "ratioOption");
                    } else {
                        showResizeDialog(position, uri, "Size");
                    }
                } else {
                    if (pos == 6) {
                        showResizeDialog(position, uri, "RatioSize");
                    } else {
                        // Ratio positions 0 to 5 pass the label itself, such as "16:9", as the
                        // crop ratio.
                        startCropActivity(context, position, uri, ratioOptions[pos], false);
                    }
                }
                // The dialog closes after any choice, including when it has just opened the ratio
                // dialog.
                dialog.dismiss();
            }
        });

        // The custom entry opens the size dialog in ratio mode, where width and height are taken
        // as ratio parts.
        llCustomCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResizeDialog(position, uri, "RatioSize");
                dialog.dismiss();
            }
        });

        // The animation style is set before show, while the layout parameters from BitmapUtils are
        // applied after show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(BitmapUtils.getDialogLayoutParams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows a dialog for entering a custom output size or ratio
     */
    public void showResizeDialog(final int position, final Uri uri, final String type) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_crop_size);
        dialog.setCancelable(true);
        DialogHelper.showDialogAd(dialog, activity);

        // Dimensions are read from the list entry at position, not from the uri parameter, and use
        // the same header-only decode and rotation swap as showImageSize.
        Uri imageUri = Uri.parse(imagePaths.get(position));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        File file = new File(imageUri.getPath());
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int orientation = ExifHelper.getRotation(file.getAbsolutePath());
        if (orientation != 0 && (orientation == 90 || orientation == 270)) {
            imageHeight = options.outWidth;
            imageWidth = options.outHeight;
        }

        final EditText editWidth = dialog.findViewById(R.id.editWidth);
        final EditText editHeight = dialog.findViewById(R.id.editHeight);
        final TextView txtError = dialog.findViewById(R.id.txtError);
        editWidth.setTypeface(typeface);
        editHeight.setTypeface(typeface);
        txtError.setTypeface(typeface);

        if (type.equals("Size")) {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(context.getResources().getString(R.string.crop_title1));
            editWidth.setHint(context.getResources().getString(R.string.txt_Width));
            editHeight.setHint(context.getResources().getString(R.string.txt_Height));
        } else {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(context.getResources().getString(R.string.ratio_title1));
            editWidth.setHint(context.getResources().getString(R.string.xRatio1));
            editHeight.setHint(context.getResources().getString(R.string.yRatio1));
        }

        // Any edit in either field hides the previous error message.
        editWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        editHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                txtError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Final copies let the click listener compare against the rotation-adjusted dimensions.
        final int maxWidth = imageWidth;
        final int maxHeight = imageHeight;
        dialog.findViewById(R.id.ll_doneCrop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!editWidth.getText().toString().equals("") && !editHeight.getText().toString().equals("")) {
                        int width = Integer.parseInt(editWidth.getText().toString());
                        int height = Integer.parseInt(editHeight.getText().toString());
                        // Output sizes may not exceed the original image dimensions
                        if (type.equals("Size") && width > maxWidth) {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(context.getResources().getString(R.string.error_size1) + " " + maxWidth);
                        } else if (type.equals("Size") && height > maxHeight) {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(context.getResources().getString(R.string.error_size2) + " " + maxHeight);
                        } else {
                            txtError.setVisibility(View.GONE);
                            // Entering 800 and 600 passes "800:600"; the resize flag is true only
                            // in "Size" mode, and ratio mode skips the bounds checks.
                            String ratio = String.valueOf(width) + ":" + String.valueOf(height);
                            startCropActivity(context, position, uri, ratio, type.equals("Size"));
                            dialog.dismiss();
                        }
                    } else if (editWidth.getText().toString().equals("")) {
                        txtError.setVisibility(View.VISIBLE);
                        if (type.equals("Size")) {
                            txtError.setText(context.getResources().getString(R.string.emptyWidth));
                        } else {
                            txtError.setText(context.getResources().getString(R.string.emptyXRatio_hint));
                        }
                    } else {
                        txtError.setVisibility(View.VISIBLE);
                        if (type.equals("Size")) {
                            txtError.setText(context.getResources().getString(R.string.emptyHeight));
                        } else {
                            txtError.setText(context.getResources().getString(R.string.emptyYratio_hint));
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(BitmapUtils.getDialogLayoutParams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Refreshes a specific item in the list
     */
    public void refreshItem(int position) {
        // Setting the flag before notifyItemChanged lets the rebind play the savings animation
        // again.
        animationPending[position] = true;
        notifyItemChanged(position);
    }

    /**
     * Shows a dialog when service is already running
     */
    public void showRunningDialog() {
        // Only explains that a background job is running; its OK button just dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_running);
        dialog.setCancelable(true);
        DialogHelper.showDialogAd(dialog, activity);
        ((TextView) dialog.findViewById(R.id.txt_header)).setText(context.getResources().getString(R.string.backendprocess_title));
        ((TextView) dialog.findViewById(R.id.txtDes)).setText(context.getResources().getString(R.string.waitDes));

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        dialog.getWindow().setAttributes(BitmapUtils.getDialogLayoutParams(dialog));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Returns the number of items in the adapter
     */
    @Override
    public int getItemCount() {
        // Follows the shared list, so the caller must notify the adapter after changing it.
        return imagePaths.size();
    }

    /**
     * Returns the adapter position as the item ID
     */
    @Override
    public long getItemId(int i) {
        // Ids are the plain positions, so they change whenever entries move.
        return i;
    }

    /**
     * Returns the item view type for the adapter position
     */
    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView keeps separate holder pools per
        // position and a holder is never reused for a different position.
        return position;
    }

    /**
     * Launches the crop activity with the selected image
     */
    public void startCropActivity(Context context, int position, Uri uri, String ratio, boolean isResize) {
        // The intent is built from the adapter's context but started with the passed one;
        // "valueOfPosition" carries the ratio or size text such as "16:9" or "800:600",
        // "positionIs" the list index, and "adjectsize" whether it is a size request.
        Intent intent = new Intent(this.context, CropActivity.class);
        intent.putExtra("valueOfPosition", ratio);
        intent.putExtra("positionIs", position);
        intent.putExtra("adjectsize", isResize);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Creates the output file path for converted images
     */
    public String createOutputPath(String type) {
        // The name is "IMG_" plus the current local date and time to the second, with the chosen
        // type as extension, such as ".png".
        newFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        newFileName += "." + type;
        // When "folderPath" is absent both checks hold and the app's pictures folder is used; any
        // stored value, even an empty one, takes the else branch and also sets
        // ImageResizerActivity.folderName.
        if(sharedPreferences.getString("folderPath", null)==null && sharedPreferences.getString("folderPath", "").equals("")) {
            folder_dest = DialogHelper.getPicturesDir(context.getString(R.string.app_name));
        } else {
            folder_dest = new File(sharedPreferences.getString("folderPath", ""));
            ImageResizerActivity.folderName = sharedPreferences.getString("folderPath", null);
        }
        String tempName = folder_dest.getPath() + File.separator + newFileName;
        // The candidate path goes through ImageResizerActivity.uniqueFileName and the result is
        // stored in the static defaultTitle, which is also what this method returns.
        ImageResizerActivity.defaultTitle = (ImageResizerActivity.uniqueFileName(tempName));
        System.out.println("D>> folderNMM  "+ ImageResizerActivity.defaultTitle);
        // The folder is created on demand; the result of mkdirs is not checked.
        if (!folder_dest.exists()) {
            folder_dest.mkdirs();
        }
        String output_filepath = ImageResizerActivity.defaultTitle;
        System.out.println("D>> outputfilepath  "+output_filepath);
        String imgNewFileNM = ImageResizerActivity.defaultTitle ;
        System.out.println("D>> imgNewFileNM  "+imgNewFileNM);

        return output_filepath;
    }
    /**
     * Checks if a service is currently running
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names and returns true on the first running service that
        // matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
