/*
 * Lets the user pick images from the device's MediaStore, first by folder and then by image.
 * BucketLoadTask queries png and jpg images off the main thread and groups their paths by bucket
 * name; FolderAdapter then shows that map in folderGrid. Tapping a folder shows its images in
 * imageGrid and hides the folders. Tapping an image adds it to or removes it from the hosting
 * ImagePickerActivity's selection, capped at maxCount. The activity can call isFolderGridHidden
 * and showFolderGrid to go back, and the static adapter and activity fields link these steps.
 */
package ui.picker;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.activity.ImagePickerActivity;

import app.adapter.FolderAdapter;
import app.adapter.ImagePickerAdapter;
import image.util.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePickerFragment extends Fragment {
    /**
     * These fields are static, so they are shared by every instance; onDetach clears them, so they
     * do not keep a finished activity.
     */
    public static ImagePickerAdapter imageAdapter;
    public static FolderAdapter folderAdapter;
    public static ImagePickerActivity activity;

    /**
     * The folder click handler and showFolderGrid each make one of these grids visible and hide
     * the other.
     */
    public GridView imageGrid;
    public GridView folderGrid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an ImagePickerActivity.
        activity = (ImagePickerActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        imageAdapter = null;
        folderAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gal_img, container, false);

        imageGrid = view.findViewById(R.id.gallery_grid);
        folderGrid = view.findViewById(R.id.folder_grid);
        // Set again here because the field is static and any instance's onDetach clears it.
        activity = (ImagePickerActivity) getActivity();

        // folderGrid has no adapter, and so no items to tap, until this task's onPostExecute
        // builds folderAdapter, which the folder click handler below reads.
        new BucketLoadTask().execute(new String[]{""});

        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem and folderNames are read at the same position, so the title names the
                // folder whose images are shown.
                imageAdapter = new ImagePickerAdapter(getActivity(), (List) folderAdapter.getItem(position));
                ImagePickerActivity.titleView.setText(folderAdapter.folderNames.get(position));
                imageGrid.setAdapter(imageAdapter);
                imageGrid.setVisibility(View.VISIBLE);
                folderGrid.setVisibility(View.GONE);
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = imageAdapter.getItem(position);
                BitmapFactory.Options options = BitmapUtils.readOptions(uri, getActivity());

                float height = options.outHeight;
                float width = options.outWidth;

                // Images whose size can't be read are rejected
                if (width <= 0 || height <= 0) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_imageSelection), Toast.LENGTH_SHORT).show();
                    return;
                }

                // With maxCount 5 and five images already selected, tapping a new image only shows
                // a toast, while tapping a selected one still removes it.
                if (!activity.isSelected(uri)) {
                    if (activity.selectedUris.size() < activity.maxCount) {
                        activity.addSelectedUri(uri);
                    } else {
                        Toast.makeText(getActivity(), "can not select more image", Toast.LENGTH_SHORT).show();
                    }
                    imageAdapter.getItem(position);
                } else {
                    activity.removeSelectedUri(uri);
                }
                // Runs after every tap that passes the size check, including a refused one, so
                // every cell is redrawn.
                imageAdapter.notifyDataSetChanged();

            }
        });

        return view;
    }

    public boolean isFolderGridHidden() {
        // Only GONE counts; after a folder tap this returns true until showFolderGrid runs.
        return View.GONE == folderGrid.getVisibility();
    }

    public void showFolderGrid() {
        imageGrid.setVisibility(View.GONE);
        folderGrid.setVisibility(View.VISIBLE);
        ImagePickerActivity.titleView.setText(R.string.pic_images);
    }

    public HashMap<String, List<Uri>> queryImages(Context context) {
        HashMap<String, List<Uri>> bucketUrisHashMap = new HashMap<>();

        ContentResolver contentResolver = context.getContentResolver();

        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = MediaStore.Images.Media.MIME_TYPE + " IN(?,?)";
        // MimeTypeMap maps png and jpg to image/png and image/jpeg, which fill the two
        // placeholders of the IN clause.
        String[] selectionArgs = new String[]{
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("png"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg")
        };

        // Uris are appended in cursor order, so each bucket's list keeps this descending-title
        // order.
        String sortOrder = MediaStore.Images.Media.TITLE + " DESC";

        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            // Group image paths by their bucket (folder) name
            while (cursor.moveToNext()) {
                String uriStr = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                // HashMap accepts a null key, so images with no bucket name are grouped under
                // null. Example: two rows in bucket Camera give one entry, Camera mapped to a list
                // of two Uris.
                if (bucketUrisHashMap.containsKey(name)) {
                    bucketUrisHashMap.get(name).add(Uri.parse(uriStr));
                } else {
                    List<Uri> uris = new ArrayList<>();
                    uris.add(Uri.parse(uriStr));
                    bucketUrisHashMap.put(name, uris);
                }
            }
        }

        cursor.close();
        return bucketUrisHashMap;
    }

    public class BucketLoadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog dialog;
        /**
         * Starts empty, so onPostExecute's size check works even when the query is skipped or
         * throws.
         */
        public HashMap<String, List<Uri>> buckets = new HashMap<>();

        @Override
        public String doInBackground(String... params) {
            // Uses the current host if there is one; otherwise it falls back to the static field,
            // and if that is also null the task returns without querying.
            if (getActivity() != null) {
                activity = (ImagePickerActivity) getActivity();
            }

            if (activity == null) {
                return "yes";
            }

            try {
                buckets = queryImages(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "yes";
        }

        @Override
        public void onPostExecute(String result) {
            dialog.dismiss();
            if (buckets.size() != 0) {
                // Kept in the static field because the folder click handler reads it.
                folderAdapter = new FolderAdapter(getActivity(), buckets);
                folderGrid.setAdapter(folderAdapter);
            }
        }

        @Override
        public void onPreExecute() {
            this.dialog = new ProgressDialog(getActivity());
            this.dialog.setMessage(getResources().getString(R.string.plzwait));
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }
}
