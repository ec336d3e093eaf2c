/*
 * Lists image files by path in a RecyclerView. Each row shows the file's name, a Glide thumbnail,
 * and a line with its pixel size and file size, plus an options sheet for sharing or deleting the
 * file. Tapping the option area opens showOptionsDialog. Sharing goes through a FileProvider
 * content URI. Deleting runs deleteImage, and removeItem runs only when the file was removed.
 * showImageSize reads just the image header and its EXIF rotation, never the pixels, and the
 * imagePaths list is shared with the caller by reference.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;

import image.util.ExifHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageSizeAdapter extends RecyclerView.Adapter<ImageSizeAdapter.ImageViewHolder> {
    public Context context;
    public ArrayList<String> imagePaths;
    public String appName = "Image Converter and Resizer";
    /**
     * Store link built from the package name and appended to the share text.
     */
    public String shareLink;

    public ImageSizeAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "segoeui.ttf");
        shareLink = "https://play.google.com/store/apps/details?id=" + this.context.getPackageName();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_created_img, parent, false);
        return new ImageViewHolder(view);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView sizeText;
        public LinearLayout moreOptionLayout;
        public ImageView thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
            nameText.setSelected(true);
            sizeText = itemView.findViewById(R.id.txt_imgSize);
            // Selecting the TextViews lets marquee-ellipsized name and size text scroll.
            sizeText.setSelected(true);
            moreOptionLayout = itemView.findViewById(R.id.ll_moreOption);
            thumbnail = itemView.findViewById(R.id.iv_createdImg);
        }
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        // The name keeps its leading slash, and each path must contain a slash, or substring(-1)
        // throws.
        String imgName = imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/"));
        holder.nameText.setText(imgName);

        // Size info is read from disk again each time a row is bound.
        showImageSize(Uri.fromFile(new File(imagePaths.get(position))), holder.sizeText);

        // The launcher icon shows until the file's image loads.
        RequestBuilder requestBuilder = Glide.with(context)

                .load(imagePaths.get(position))
                .placeholder(R.mipmap.ic_launcher);

        requestBuilder.into(holder.thumbnail);
        // The position is captured at bind time; removeItem rebinds the later rows so their
        // captured positions follow the data.
        holder.moreOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * notifyItemRemoved animates the row away, and notifyItemRangeChanged rebinds the rows from
     * that index on. For example, after index 2 is removed, the rows that moved up from 3 and 4
     * get listeners with their new positions.
     */
    public void removeItem(int position) {
        imagePaths.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, imagePaths.size());
    }

    /**
     * Writes "width*heightpx" plus a rounded file size into sizeText. The dimensions come from the
     * header, with width and height swapped for images whose EXIF rotation is sideways.
     */
    public final void showImageSize(Uri uri, TextView sizeText) {
        try {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight and returns no bitmap, so the
            // pixels are never decoded.
            bmpFactoryOptions.inJustDecodeBounds = true;
            File file = new File(uri.getPath());
            BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);
            int imageHeight = bmpFactoryOptions.outHeight;
            int imageWidth = bmpFactoryOptions.outWidth;


            // For a rotation of 90 or 270 degrees, width and height are swapped so the text
            // matches the upright image. For example, a 4000x3000 file tagged 90 reads
            // "3000*4000px".
            int rotation = ExifHelper.getRotation(file.getAbsolutePath());
            // here this will handle rotated images as well
            if (rotation != 0) {
                if (rotation == 90 || rotation == 270) {
                    imageHeight =  bmpFactoryOptions.outWidth;
                    imageWidth = bmpFactoryOptions.outHeight;
                }
            }
            String fileSize;
            long size = file.length();
            // Sizes use 1024-based units with at most two decimals. For example, 1,572,864 bytes
            // gives "(~1.5MB)", 2,048 bytes gives "(~2KB)", and 1,024 bytes or less shows no size
            // part.
            if (size > 1024 * 1024) {
                fileSize = new DecimalFormat("##.##").
                        format(size / (float) (1024 * 1024));
                sizeText.setText(imageWidth + "*" + imageHeight + "px" + " (~" + fileSize + "MB)");
            }
            else if(size > 1024){
                fileSize = new DecimalFormat("##.##").
                        format(size / (float) (1024));
                sizeText.setText(imageWidth + "*" + imageHeight + "px" + " (~" + fileSize + "KB)");
            }
            else{
                sizeText.setText(imageWidth + "*" + imageHeight + "px" );
            }

        } catch (Exception ex) {
            // On any failure the text is left as it was.
            ex.printStackTrace();
        }
    }
    /**
     * Shares a FileProvider content URI for the file. getUriForFile throws
     * IllegalArgumentException if no provider with authority "<package>.provider" covers the file.
     */
    public final void shareImage(int position) {
        Uri imgUri = Uri.fromFile(new File(imagePaths.get(position)));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String shareMessage = appName + " Created By : " + shareLink;
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(imgUri.getPath())));


        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the chosen
        // app open the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    public void showOptionsDialog(final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        // requestFeature must run before setContentView, because a window rejects feature requests
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_img_option);
        dialog.setCancelable(true);

        View shareLayout = dialog.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(position);
                dialog.dismiss();
            }
        });
        View deleteLayout = dialog.findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is dropped only when deleteImage reports success.
                boolean isDeleted = deleteImage(Uri.fromFile(new File(imagePaths.get(position))));
                if (isDeleted)
                    removeItem(position);
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Returns the result of the last attempt: a plain delete, then the canonical path if the file
     * still exists, then Context.deleteFile for a file directly in the app's files directory.
     * Errors in the fallbacks show a toast but keep that result. An earlier error, such as a URI
     * without a path, returns false.
     */
    public boolean deleteImage(Uri imgUri) {
        try {
            File file = new File(imgUri.getPath());

            boolean deleted = file.delete();
            try {
                // fall back to the canonical path, then to app-private storage
                if (file.exists()) {
                    try {
                        deleted = file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a file that lies in app-private storage is deleted there by name.
                    if (file.exists() && context.getApplicationContext().getFilesDir().equals(file.getParentFile())) {
                        deleted = context.getApplicationContext().deleteFile(file.getName());
                    }
                }
                // The scanner broadcast is sent whether or not the delete worked, so the media
                // index can refresh its entry.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            } catch (Exception ex) {
                Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
            return deleted;
        } catch (Exception ex) {
            Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

}
