/*
 * Lists image files by path in a RecyclerView, one row per path showing the file name, and gives
 * each row an options sheet for sharing or deleting that file. Tapping a row's option area opens
 * showOptionsDialog for the bound position. Share builds a FileProvider content URI and starts a
 * chooser. Delete runs deleteImage, and only when it reports success does removeItem drop the path
 * and refresh the rows. The imagePaths list is held by reference, so removals also change the
 * caller's list.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fennerex.imageresizer.imagecompressor.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CreatedImagesAdapter extends RecyclerView.Adapter<CreatedImagesAdapter.CreatedImageViewHolder> {
    public Context context;
    public ArrayList<String> imagePaths;

    public String appName = "Image Converter and Resizer";
    /**
     * Store link built from the package name in the constructor and appended to the share text.
     */
    public String shareLink;
    public CreatedImagesAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "segoeui.ttf");
        shareLink = "https://play.google.com/store/apps/details?id=" + this.context.getPackageName();
    }
    @Override
    public CreatedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_created_img_resizer, parent, false);
        return new CreatedImageViewHolder(view);
    }

    public static class CreatedImageViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public LinearLayout moreOptionLayout;
        public CreatedImageViewHolder(View itemView){
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
            // Selecting the TextView is what lets a marquee-ellipsized name scroll.
            nameText.setSelected(true);

            moreOptionLayout = itemView.findViewById(R.id.ll_moreOption);
        }
    }
    @Override
    public void onBindViewHolder(final CreatedImageViewHolder holder, final int position) {
        // The name keeps its leading slash: "/sdcard/Pictures/a.jpg" gives "/a.jpg". Each path
        // must contain a slash, because lastIndexOf returns -1 otherwise and substring(-1) throws.
        String imgName = imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/"));
        holder.nameText.setText(imgName);
        // The listener captures the position at bind time, which is why removeItem rebinds the
        // rows after a removed one.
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
     * same position and each new position gets a fresh onCreateViewHolder call.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * After the path is removed, notifyItemRemoved animates the row away and
     * notifyItemRangeChanged rebinds the rows from that index on. For example, deleting index 2
     * rebinds the rows that moved up from 3, 4 and so on, so their click listeners get their new
     * positions.
     */
    public void removeItem(int position) {
        imagePaths.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, imagePaths.size());
    }

    /**
     * Shares a content URI from FileProvider so the receiving app can open the file. getUriForFile
     * throws IllegalArgumentException when no provider with authority "<package>.provider" covers
     * the file.
     */
    public final void shareImage(int position) {
        Uri imgUri = Uri.fromFile(new File(imagePaths.get(position)));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String shareMessage = appName + " Created By : " + shareLink;
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(imgUri.getPath())));
        // NEW_TASK allows starting from a non-Activity context, and the read grant lets the chosen
        // app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    public void showOptionsDialog(final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        // requestFeature has to run before setContentView, because a window rejects feature
        // requests once content has been added.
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
                // The row is removed only when deleteImage reports success, so after a failed
                // delete the list still matches the files on disk.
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
     * Returns the result of the last delete attempt. It tries a plain delete, then the canonical
     * path if the file still exists, then Context.deleteFile when the file sits directly in the
     * app's files directory. A failure inside the fallbacks shows an error toast but still returns
     * that result. A failure before them, such as a URI with no path, returns false.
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
                // index can refresh its entry for the path.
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
