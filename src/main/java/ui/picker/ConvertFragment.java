/*
 * Lists the image files saved in the Image_Convert output folder as a single-column RecyclerView,
 * newest first. onCreateView reads the shared preferences and starts ConvertLoadTask. The task
 * shows a blocking progress dialog, calls loadFiles on a background thread to fill and sort the
 * files field, then, on the main thread, passes the paths to CreatedImagesAdapter or shows the
 * empty view. onDestroy clears Glide's caches, dismisses the dialog, cancels an unfinished task
 * and drops the view references.
 */
package ui.picker;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CreatedImagesAdapter;
import app.ids.font.FontUtils;
import image.util.DialogHelper;
import com.bumptech.glide.Glide;
import com.fennerex.imageresizer.imagecompressor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ConvertFragment extends Fragment {

    public CreatedImagesAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Written by loadFiles on the task's background thread and read by onPostExecute on the main
     * thread afterwards; null until a listable folder is found.
     */
    public File[] files;
    public SharedPreferences prefs;
    public LinearLayout emptyView;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_img_scaler, container, false);

        // Must be set before the task starts, because loadFiles reads the folderPath key from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.emptyView = view.findViewById(R.id.rel_text);
        this.recyclerView = view.findViewById(R.id.recyclerview);
        // A span count of 1 makes the grid a single column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        this.recyclerView.setHasFixedSize(true);

        (this.loadTask = new ConvertLoadTask()).execute(new String[]{""});
        // loadTask, started just above, is kept so onDestroy can dismiss its dialog and cancel it.
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The disk cache has to be cleared off the main thread
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(getActivity()).clearDiskCache();
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            })).start();
            // Glide's clearMemory must run on the main thread, unlike clearDiskCache above.
            Glide.get(getActivity()).clearMemory();
            // Both PENDING and RUNNING tasks are cancelled; a FINISHED task is left as it is. The
            // task's dialog is dismissed here, since a cancelled task skips onPostExecute.
            if (this.loadTask != null) {
                this.loadTask.dialog.dismiss();
            }
            if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.PENDING) {
                this.loadTask.cancel(true);
                // Nulling the field makes the RUNNING check below skip, so the task is cancelled
                // only once.
                this.loadTask = null;
            }

            if (this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.loadTask.cancel(true);
                this.loadTask = null;
            }

            this.emptyView = null;
            this.recyclerView = null;
            this.adapter = null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FontUtils.clear();
    }

    public void loadFiles() {
        File file;
        // This branch runs when folderPath is unset or empty; any other stored value takes the
        // else branch.
        if (prefs.getString("folderPath", null ) == null || prefs.getString("folderPath", "").equals("")) {
            file = DialogHelper.getPicturesSubDir(getString(R.string.app_name), "Image_Convert");
            System.out.println("D>> PATHPATH11   " + file);
        } else {
            String path = prefs.getString("folderPath", "");
            // A stored path of /storage/out gives /storage/out/Image_Convert/ as the folder to
            // list.
            file = new File(path + "/Image_Convert/");
        }
        // If the path is missing or is not a folder, files keeps its earlier value, which is null
        // on the first load.
        if (file.isDirectory()) {
            files = (file).listFiles();
            // Newest files first; a folder that cannot be listed gives null, left for the empty view
            if (files != null)
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    File firstFile = (File) first;
                    File secondFile = (File) second;
                    // Comparing second against first gives descending order: with first at 100 ms
                    // and second at 200 ms this returns 1, so second sorts ahead; equal times
                    // return 0.
                    if (secondFile.lastModified() > firstFile.lastModified()) {
                        return 1;
                    } else {
                        return secondFile.lastModified() == firstFile.lastModified() ? 0 : -1;
                    }
                }
            });
        }
    }

    public ConvertFragment.ConvertLoadTask loadTask = null;

    /**
     * Inner class, so it reads and writes the fragment's fields directly: onPreExecute and
     * onPostExecute run on the main thread, and doInBackground runs between them on a worker
     * thread.
     */
    public class ConvertLoadTask extends AsyncTask<String, Void, String> {

        public ProgressDialog dialog;

        @Override
        public String doInBackground(String... params) {

            // Only the file system and the files field are touched here; views are changed in
            // onPostExecute, since they must be changed on the main thread.
            loadFiles();
            return "yes";
        }

        @Override
        public void onPostExecute(String result) {
            this.dialog.dismiss();

            try {
                // A null files array throws here, and the catch below shows the empty view, so a
                // missing or unreadable folder looks the same as an empty one.
                if (ConvertFragment.this.files.length == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    ArrayList<String> fileList = new ArrayList();

                    for (int i = 0; i < files.length; i++) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inJustDecodeBounds makes decodeFile read only the image size into
                        // options, without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile((new File(files[i].getPath())).getAbsolutePath(), options);
                        fileList.add(files[i].getPath());
                    }

                    if (fileList.size() != 0) {
                        System.out.println("--DP00>>  list sizeee   " + fileList.size());
                        adapter = new CreatedImagesAdapter(getActivity(), fileList);
                        // Stable ids must be set before setAdapter, because RecyclerView throws
                        // once the adapter has observers.
                        adapter.setHasStableIds(true);
                        recyclerView.setAdapter(adapter);
                    }

                }
            } catch (Exception e) {
                emptyView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onPreExecute() {
            this.dialog = new ProgressDialog(getActivity());
            this.dialog.setMessage(getResources().getString(R.string.plzwait));
            // The user can't dismiss this dialog; only onPostExecute or onDestroy close it.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }
}
