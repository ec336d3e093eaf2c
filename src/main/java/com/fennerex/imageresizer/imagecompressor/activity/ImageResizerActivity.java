package com.fennerex.imageresizer.imagecompressor.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;
import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.service.BatchResizeService;
import app.adapter.ImageListAdapter;
import app.ids.font.FontUtils;
import image.listener.CropResultListener;
import image.listener.ImageActionListener;
import app.model.ConversionJob;
import image.util.BitmapUtils;
import image.util.DialogHelper;
import image.util.ExifHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import magick.MagickImage;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * The activity is itself the receiver of onBitmapReady and onImageResult callbacks, and it handles
 * its own top-button and bottom-layout clicks through onClick.
 */
public class ImageResizerActivity extends AppCompatActivity implements View.OnClickListener, CropResultListener, ImageActionListener {

    public static CropResultListener instance;
    /**
     * The editor is created once in onCreate and reused; every write in this class ends in
     * commit(), which blocks until the change is on disk.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Static; isSizeOutOfRange overwrites it with 200 each time it runs.
     */
    public static double targetSize;
    /**
     * Counts shrink-and-retry attempts for the current image; it is reset to 0 for a new image
     * (onImageResult, onBitmapReady) and after the Error dialog, and retries stop once it reaches
     * maxRetries.
     */
    public int retryCount = 0;
    public int maxRetries = 5;
    /**
     * The last decoded or cropped bitmap. Retries rescale this one object rather than decoding
     * again, and it is recycled in onImageResult and onDestroy.
     */
    public Bitmap bitmap = null;
    /**
     * Id of the notification that is cancelled once a batch job is seen as finished.
     */
    public int notificationId = 1101;
    /**
     * Last segment of the output folder, shown in the save toast; each folder lookup in this class
     * rewrites it.
     */
    public static String folderName, defaultTitle;
    public int defaultPercent = 50;
    public Typeface typeface;
    public Parcelable scrollState;
    /**
     * Size and slot of the image being written. ResizeTask's constructor and onBitmapReady set
     * them; retries scale currentWidth and currentHeight down and reuse resizeIndex as the target
     * slot.
     */
    public int currentWidth, currentHeight, resizeIndex;
    public static MagickImage magickImage;

    /**
     * Shared by LoadImagesTask, ResizeTask and saveBitmapAsync; each replaces it with its own
     * dialog, and onPause and onDestroy dismiss whichever one it points to at that moment.
     */
    public ProgressDialog progressDialog = null;
    //for resize
    public boolean returnToStart = false;
    /**
     * Used two ways: as the default percentage shown in the resize dialog and as the shrink factor
     * for retries, where a 1000 px side becomes 1000 * 80 / 100 = 800 px.
     */
    public int resizePercent = 80;
    /**
     * Mirrors of the resize dialog's controls; the listeners in showResizeDialog update them and
     * its OK button reads them.
     */
    public boolean percentageMode = true;
    public boolean maintainChecked = true;
    /**
     * Pixel size of the image being resized, with width and height swapped for a 90 or 270 degree
     * EXIF rotation; aspectRatio is height divided by width.
     */
    public float originalWidth, originalHeight, aspectRatio;
    /**
     * Target pixel size passed to ResizeTask for a single image.
     */
    public int newWidth, newHeight;
    public boolean widthSelected, heightSelected;
    public ResizeTask resizeTask;
    public boolean needsNotify = false;

    /**
     * Flat list of pairs: slot 2k is the source path of image k and slot 2k+1 its planned output
     * path. The i % 2 != 0 checks throughout this class pick out outputs, and progress counts and
     * source slots are mapped onto odd slots, so entries must be added, replaced or removed in
     * pairs.
     */
    public ArrayList<String> pathList = new ArrayList<>();
    /**
     * URIs handed in with the intent; only their getPath() values are used, as file paths.
     */
    public ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Parallel to pathList: LoadImagesTask adds true for each source and false for each output.
     * The stored job carries this list, and a false entry in it after a batch brings up the
     * check_memory2 message.
     */
    public ArrayList<Boolean> modifiedFlags = new ArrayList<>();

    public RecyclerView recyclerView;
    public ImageListAdapter adapter;

    public LinearLayout batchResizeLayout;
    public ProgressBar progressBar;
    public TextView progressLabel;
    public RelativeLayout progressLayout, appFinishLayout, progressLayout2;
    public LinearLayout shareAllLayout;
    public TextView progressText;

    /**
     * Smallest accepted pixel width or height in the resize dialog; 9 is rejected, 10 accepted.
     */
    public int minSize = 10;
    public String sizeText;

    /**
     * Path of the last zip that createZipFile set up; empty until then, and the share intent is
     * only built when it is non-empty.
     */
    public String zipPath = "";

    public LoadImagesTask loadTask;
    public ShareZipTask zipTask;

    // Advertisement
    public FrameLayout adContainer;
    public AdView adView;
    public FrameLayout bannerAdLayout, customAdLayout;

    /**
     * Returns filePath unchanged when nothing exists there; otherwise it adds or bumps a number in
     * parentheses before the extension until a free path is found. For an existing /p/IMG_5.jpg it
     * tries /p/IMG_5(1).jpg, then (2) and so on; for an existing /p/a(2).png it starts at
     * /p/a(3).png.
     */
    public static String uniqueFileName(String filePath) {
        // Попытка найти существующее числовое значение в скобках перед расширением
        String regex = "(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?"; // Разбиение на части

        // Group 1 is lazy, so under matches() it stops just before an optional "(digits)" suffix
        // and the last dot-extension, which groups 2 and 3 take.
        Pattern pattern = Pattern.compile(regex);

        // Проверяем, существует ли файл с исходным именем
        if (!fileExists(filePath)) {
            return filePath; // Если нет, возвращаем исходный путь
        }

        // Матчим строку
        Matcher matcher = pattern.matcher(filePath);
        if (!matcher.matches()) {
            return filePath; // Если не удалось распарсить, возвращаем исходный путь
        }

        // Извлекаем базовое имя, числовой индекс и расширение
        String baseName = matcher.group(1); // Имя файла без скобок и расширения
        String numberStr = matcher.group(2); // Число внутри скобок
        String extension = matcher.group(3); // Расширение файла (например, .txt)
        if (extension == null) {
            extension = ""; // Если расширения нет
        }

        // The count starts from the existing number, or 0 without one, and the loop increments
        // before each try, so the first candidate is always one higher than the current number.
        int number = 0; // Число для увеличения
        if (numberStr != null) {
            number = Integer.parseInt(numberStr); // Берем текущее число, если есть
        }

        // Формируем новое имя файла, пока оно не станет уникальным
        String newFilePath;
        // Each candidate is checked on the file system; the loop ends at the first path that does
        // not exist.
        do {
            number++; // Увеличиваем число на 1
            newFilePath = baseName + "(" + number + ")" + extension;
        } while (fileExists(newFilePath)); // Проверяем, что имя уникально

        return newFilePath;
    }

    // Проверка существования файла
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Updates the batch progress bar from "myBroadcastProgress" broadcasts. The "progress" and
     * "max" extras read as 0 when absent. When progress reaches max and the stored job says
     * COMPLETED, the job is rewritten as VIEW, the bottom bar switches to its finished state, and
     * the user is sent to the compare screen. Exceptions and OutOfMemoryError are caught and
     * printed, so a failure here leaves the screen as it was.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int progress = extras.getInt("progress");
                    int max = extras.getInt("max");
                    // The max is set before the progress because ProgressBar clamps setProgress to
                    // the current max; the other order would cut a value above the old max.
                    progressBar.setMax(max);
                    progressBar.setProgress(progress);
                    progressLabel.setText(progress + "/" + max);
                    progressLayout.setVisibility(View.VISIBLE);
                    batchResizeLayout.setVisibility(View.GONE);
                    // progress counts finished images from 1, and 2 * progress - 1 is that image's
                    // output slot: 1 gives slot 1, 2 gives 3, 3 gives 5.
                    if (adapter != null)
                        adapter.refreshItem(progress - 1 + progress); //1 3 5

                    if (progress == max) {
                        Gson gson = new Gson();
                        // An empty stored string makes Gson return null, and the dereference on
                        // the next line then lands in the catch below, leaving the screen as it
                        // is.
                        String json = prefs.getString("MyObject", "");
                        ConversionJob job = gson.fromJson(json, ConversionJob.class);
                        // Only a COMPLETED job triggers the hand-off; in any other state the
                        // progress layout stays up.
                        if (job.getState().equals(ConversionJob.JobState.COMPLETED)) {
                            // A fresh job copies paths, flags, name and label but moves the state
                            // to VIEW, so neither this receiver nor the restore branch in onCreate
                            // acts on the same job again.
                            ConversionJob conversionJob = new ConversionJob();
                            conversionJob.setState(ConversionJob.JobState.VIEW);
                            conversionJob.setPaths(job.getPaths());
                            conversionJob.setFlags(job.getFlags());
                            conversionJob.setName(job.getName());
                            conversionJob.setLabel(job.getLabel());
                            prefsEditor.putString("MyObject", gson.toJson(conversionJob));
                            prefsEditor.commit();

                            progressLayout.setVisibility(View.GONE);
                            batchResizeLayout.setVisibility(View.VISIBLE);
                            appFinishLayout.setVisibility(View.GONE);
                            shareAllLayout.setVisibility(View.VISIBLE);
                            // Fills modifiedPaths and originalPaths from outputs that exist on
                            // disk; the compare screen receives both lists below.
                            buildModifiedLists();

                            //show compare activity direct ------------------------

                            Intent shareIntent = new Intent(ImageResizerActivity.this, compareImageActivity.class);
                            System.out.println("--DP>> mModifiedImagesmModifiedImages sizezz   " + pathList.size());

                            shareIntent.putParcelableArrayListExtra("modifiedArrayList", modifiedPaths);
                            shareIntent.putParcelableArrayListExtra("originalArrayList", originalPaths);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(shareIntent);
                            // finish() follows right after startActivity; the remaining lines
                            // still run, and they use the application context because this screen
                            // is closing.
                            finish();
                            Context ctx = getApplicationContext();
                            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(notificationId);

                            // Any false flag in the stored job shows the check_memory2 message.
                            // Only the first one is needed, hence the break.
                            for (int i = 0; i < job.getFlags().size(); i++) {
                                if (!job.getFlags().get(i)) {
                                    System.out.println("D>> myBroadcast_update  " + job.getFlags().get(i));
                                    // This screen has finished, so the message is a toast.
                                    Toast.makeText(ctx, getResources().getString(R.string.check_memory2), Toast.LENGTH_LONG).show();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Registers the progress receiver, loads preferences and views, then branches on the "way"
     * extra: "main" starts loading the picked URIs, any other value restores a stored job. Ads are
     * set up at the end in every case except a missing extras bundle, which returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_resizer);
        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("myBroadcastProgress"));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        // Static handle to the current screen as a CropResultListener. Each new instance
        // overwrites it, and onDestroy clears its own.
        instance = this;

        // Makes sure the app's external data directory exists; the returned File is not kept.
        getAppDataDirectory();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The typeface is loaded before setupViews because setupViews applies it to its labels.
        typeface = Typeface.createFromAsset(getAssets(), "segoeui.ttf");
        setupViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        // "main" means a new selection of URIs; any other value means a stored job is reopened.
        if (bundle.getString("way").equals("main")) {
            selectedUris = bundle.getParcelableArrayList("arrayListUri");
            if (selectedUris == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_toast), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // An empty list starts no loading, and the grid stays without an adapter.
                if (selectedUris.size() != 0) {
                    loadTask = new LoadImagesTask();
                    loadTask.execute();
                }
            }
        } else {
            // Reopening a stored job: only COMPLETED or RUNNING jobs are restored. A COMPLETED job
            // is rewritten as VIEW so this branch shows it only once; a RUNNING job keeps its
            // state.
            Gson gson = new Gson();
            String json = prefs.getString("MyObject", "");
            ConversionJob job = gson.fromJson(json, ConversionJob.class);
            if (job.getState().equals(ConversionJob.JobState.COMPLETED) || job.getState().equals(ConversionJob.JobState.RUNNING)) {
                // The lists come from the job as stored, so pathList keeps the source/output
                // pairing it had when the batch started.
                pathList = job.getPaths();
                modifiedFlags = job.getFlags();

                ConversionJob conversionJob = new ConversionJob();
                conversionJob.setState(job.getState().equals(ConversionJob.JobState.COMPLETED) ? ConversionJob.JobState.VIEW : job.getState());
                conversionJob.setPaths(job.getPaths());
                conversionJob.setFlags(job.getFlags());
                conversionJob.setName(job.getName());
                conversionJob.setLabel(job.getLabel());
                prefsEditor.putString("MyObject", gson.toJson(conversionJob));
                prefsEditor.commit();

                progressLayout.setVisibility(View.GONE);
                batchResizeLayout.setVisibility(View.VISIBLE);

                Context ctx = getApplicationContext();
                NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(notificationId);

                if (pathList.size() != 0) {
                    System.out.println("D>>  1111  " + pathList);
                    adapter = new ImageListAdapter(ImageResizerActivity.this, pathList);
                    adapter.setHasStableIds(true);
                    recyclerView.setAdapter(adapter);
                }

                // If the service has stopped, the batch is over: a false flag brings up the
                // message dialog and the share layout is offered. While it still runs, only the
                // finish layout is shown and the receiver takes over.
                if (!isServiceRunning(BatchResizeService.class)) {
                    for (int i = 0; i < job.getFlags().size(); i++) {
                        if (!job.getFlags().get(i)) {
                            System.out.println("D>> oncreate");
                            showMessageDialog("viewModified", "");
                            break;
                        }
                    }
                    appFinishLayout.setVisibility(View.GONE);
                    shareAllLayout.setVisibility(View.VISIBLE);
                } else {
                    appFinishLayout.setVisibility(View.VISIBLE);
                    shareAllLayout.setVisibility(View.GONE);
                }
                returnToStart = true;
            }
        }

        bannerAdLayout = findViewById(R.id.frm_bannerADLayout);
        customAdLayout = findViewById(R.id.frm_customADLayout);

        // Chooses the banner or the custom native layout from the ad network name held by
        // SplashActivity; the banner falls back to the native layout if it fails to load (see
        // loadAd).
        if (SplashActivity.adName.equals(SplashActivity.adNameGoogle)) {
            bannerAdLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_ad).setVisibility(View.VISIBLE);
            customAdLayout.setVisibility(View.GONE);
            loadAdContainer();
        } else {
            bannerAdLayout.setVisibility(View.GONE);
            findViewById(R.id.txt_ad).setVisibility(View.GONE);
            customAdLayout.setVisibility(View.VISIBLE);
            DialogHelper.showNativeAd(ImageResizerActivity.this);
        }
    }

    /**
     * Finds the views and wires the click handlers; it must run after setContentView and before
     * any code that touches the progress or bottom layouts.
     */
    public final void setupViews() {
        // Top buttons
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        // Save runs convertModifiedImages through the static helper.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("<<DP>> save");
                callSaveModified(ImageResizerActivity.this);
            }
        });

        // Bottom layouts
        batchResizeLayout = findViewById(R.id.lay_BatchResize);
        shareAllLayout = findViewById(R.id.lay_shareAll);
        appFinishLayout = findViewById(R.id.lay_app_finish);

        batchResizeLayout.setOnClickListener(this);
        shareAllLayout.setOnClickListener(this);
        appFinishLayout.setOnClickListener(this);

        // Progress
        progressLayout = findViewById(R.id.lay_progressBar);
        progressLayout2 = findViewById(R.id.lay_progressBar2);
        progressBar = findViewById(R.id.progress_bar);
        progressLabel = findViewById(R.id.progressbar_txt);
        progressText = findViewById(R.id.mProgressView);

        recyclerView = findViewById(R.id.recyclerview);
        // Two rows scrolled sideways: GridLayoutManager fills each column top to bottom, so slot
        // 2k (source) sits above slot 2k+1 (output) in column k.
        recyclerView.setLayoutManager(
                new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false)
        );
        // A fixed size lets the RecyclerView skip measuring itself again when its items change.
        recyclerView.setHasFixedSize(true);

        ((TextView) findViewById(R.id.txt_batchresize)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txt_share)).setTypeface(typeface);
        ((TextView) findViewById(R.id.txt_exit)).setTypeface(typeface);
        progressText.setTypeface(typeface);
        progressLabel.setTypeface(typeface);
    }

    /**
     * These static helpers only forward to the instance methods of the given activity.
     */
    public static Bitmap callDecodeBitmap(ImageResizerActivity activity, Uri uri) {
        return activity.decodeBitmap(uri);
    }

    public static void callSaveModified(ImageResizerActivity activity) {
        activity.convertModifiedImages();
    }

    public static void callLoadAd(ImageResizerActivity activity) {
        activity.loadAd();
    }

    /**
     * Builds pathList and modifiedFlags from selectedUris off the UI thread, then attaches the
     * adapter. For each URI it appends the source path and a planned output path in the output
     * folder; no image data is read or written here.
     */
    public class LoadImagesTask extends AsyncTask<String, Void, String> {
        /**
         * Non-cancelable, so the user waits until the lists are built and onPostExecute dismisses
         * it.
         */
        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(ImageResizerActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... params) {
            File folder;
            // The default folder is used only when no "folderPath", or an empty one, is stored.
            // Otherwise the outputs go under "<folderPath>/Image_Resizer/", and folderName is the
            // last segment of folderPath.
            if (prefs.getString("folderPath", null) == null || prefs.getString("folderPath", "").equals("")) {
                folder = DialogHelper.getPicturesSubDir(getString(R.string.app_name), "Image_Resizer");
                folderName = getResources().getString(R.string.app_name);
            } else {
                folder = new File(prefs.getString("folderPath", "") + "/Image_Resizer/");
                String folderPath = prefs.getString("folderPath", "");
                // Example: a folderPath of "/storage/x/Trips" gives folderName "Trips"; with no
                // slash, lastIndexOf gives -1 and the whole string is kept.
                folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
            }

            // One timestamp for the whole run; the index appended to it keeps names apart within
            // the run.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String currentTimeStamp = df.format(new Date());
            if (!folder.exists())
                folder.mkdirs();

            System.out.println("D>>  mSelectedImages size  " + selectedUris.size());
            for (int index = 0; index < selectedUris.size(); index++) {
                System.out.println("--DP00-->>  iiiii   " + index);
                String sourcePath = selectedUris.get(index).getPath();
                System.out.println("D>>  ii " + index + " *****str3 " + sourcePath);
                pathList.add(sourcePath);
                System.out.println("--DP00-->>  str3333   " + sourcePath);

                // true marks the source slot and false the output slot, in the same order as the
                // two pathList adds.
                modifiedFlags.add(true);

                String originalImageType;
                // A "jpg" or "png" preference fixes the output extension; otherwise the source's
                // own extension from its last dot is kept, so ".jpeg" stays ".jpeg".
                if (prefs.getString("imageType", "").equals("jpg"))
                    originalImageType = ".jpg";
                else if(prefs.getString("imageType", "").equals("png"))
                    originalImageType = ".png";
                else {
                    originalImageType = sourcePath.substring(sourcePath.lastIndexOf("."));
                }

                // The name is "IMG_" + timestamp + index + extension with no separator before the
                // index, so the index digits follow the seconds directly.
                String newName = "IMG_" + currentTimeStamp + index + originalImageType;
                // Метод uniqueFileName делает имя уникальным
                String getNewName = ImageResizerActivity.uniqueFileName(folder.getPath() + File.separator + newName);

                pathList.add(getNewName);
                System.out.println("--DP00-->>  getNewName   " + getNewName);
                modifiedFlags.add(false);
            }
            // The result string is not read by onPostExecute.
            return "yes";
        }

        @Override
        public void onPostExecute(String result) {
            // The wait dialog is dismissed before the adapter is attached; when nothing was added,
            // the grid stays without an adapter.
            progressDialog.dismiss();
            if (pathList.size() != 0) {
                System.out.println("D>>  22222  " + pathList);
                adapter = new ImageListAdapter(ImageResizerActivity.this, pathList);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * filePaths only sets how many scans run. Each pass rescans adapter.folder_dest and does
     * nothing else with the list.
     */
    public void saveToFolder(ArrayList<String> filePaths) {
        // Same folder rule as LoadImagesTask, which also refreshes folderName; ConvertTask's toast
        // shows that name.
        File folder;
        if (prefs.getString("folderPath", null) == null || prefs.getString("folderPath", "").equals("")) {
            folder = DialogHelper.getPicturesSubDir(getString(R.string.app_name), "Image_Resizer");
            folderName = getResources().getString(R.string.app_name);
        } else {
            folder = new File(prefs.getString("folderPath", "") + "/Image_Resizer/");
            String folderPath = prefs.getString("folderPath", "");
            folderName = folderPath.substring(folderPath.lastIndexOf("/") + 1);
        }

        if (!folder.exists())
            folder.mkdirs();

        // A null adapter, or any other exception, ends the loop with nothing shown.
        try {
            for (int i = 0; i < filePaths.size(); i++) {
                if (adapter.folder_dest != null) {
                    System.out.println("D>>  fname nott nulllll");
                    scanFile();
                } else
                    System.out.println("D>>  fname nulllll");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the media scanner to index adapter.folder_dest; the completion callback only logs the
     * scanned path and URI.
     */
    public void scanFile() {
        System.out.println("D>> fname   " + adapter.folder_dest);

        MediaScannerConnection.scanFile(
                this.getApplicationContext(), new String[]{this.adapter.folder_dest.toString()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String fname, Uri uri) {
                        final String TAG = "Scanned " + fname;
                        StringBuilder result = new StringBuilder();
                        result.append("-> uri=").append(uri);
                        System.out.println("D>> ExternalStorage" + result.toString());
                        String toPrint = result.toString();
                    }
                });
    }

    /**
     * Lets the user name a new output folder. On confirm it creates the folder, points every
     * planned output path (odd slots) into it with fresh timestamped names, stores it as
     * "folderPath" and rebuilds the adapter. Only the planned paths change; files already written
     * stay where they are.
     */
    public void showCreateFolderDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_folder);
        dialog.setCancelable(true);
        DialogHelper.showDialogAd(dialog, this);
        final EditText editFolderName = dialog.findViewById(R.id.editfolderName);

        editFolderName.setTypeface(FontUtils.loadTypeface(this));
        editFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the error line, before the text changes.
                dialog.findViewById(R.id.txtError).setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects empty names and names over 100 characters. The empty case shows txtError
                // with whatever text it already holds; only the too-long case sets
                // error_foldername.
                boolean isFolderNameEmpty = editFolderName.getText().toString().equals("");
                if (isFolderNameEmpty || editFolderName.getText().toString().length() > 100) {
                    if (!isFolderNameEmpty)
                        ((TextView) dialog.findViewById(R.id.txtError)).setText
                                (getResources().getString(R.string.error_foldername));
                    dialog.findViewById(R.id.txtError).setVisibility(View.VISIBLE);
                } else {
                    File folder = DialogHelper.getPicturesDir(editFolderName.getText().toString());
                    if (!folder.exists()) {
                        // When the folder can't be made, the toast is all that happens: paths and
                        // preferences stay unchanged.
                        if (!folder.mkdirs()) {
                            Toast.makeText(ImageResizerActivity.this, ImageResizerActivity.this.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String currentTimeStamp = df.format(new Date());

                    // Only odd slots are renamed; each keeps its own extension and uses its
                    // pathList index, so slots 1 and 3 get different names under the same
                    // timestamp.
                    for (int i = 0; i < pathList.size(); i++) {
                        if (i % 2 != 0){
                            String outputPath = pathList.get(i);

                            String newName = folder.getPath() + File.separator + "IMG_" + currentTimeStamp + i + outputPath.substring(outputPath.lastIndexOf("."));

                            // Используем метод uniqueFileName для проверки на уникальность имени
                            String getNewName = ImageResizerActivity.uniqueFileName(newName);

                            pathList.set(i, getNewName);
                        }
                    }

                    // The folder itself is stored; LoadImagesTask, writeBitmap and saveBitmapAsync
                    // add "/Image_Resizer/" to it for their own folder.
                    prefsEditor.putString("folderPath", folder.getPath());
                    folderName = editFolderName.getText().toString();
                    prefsEditor.commit();

                    // A new adapter is attached so the grid shows the renamed output paths.
                    if (pathList.size() != 0) {
                        System.out.println("D>>  44444  " + pathList);
                        adapter = new ImageListAdapter(ImageResizerActivity.this, pathList);
                        adapter.setHasStableIds(true);
                        recyclerView.setAdapter(adapter);
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        WindowManager.LayoutParams params = BitmapUtils.getDialogLayoutParams(dialog);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Hands the batch to BatchResizeService. It resets the bar to 0 of pathList.size() / 2 images
     * (6 entries give 3), switches the bottom bar to the finish layout, stores a START job with
     * the size mode and value under "MyObject", saves the scroll position and starts the service.
     * commit() writes synchronously, so the job is already stored when startService is called.
     */
    public void startBatchResize(String sizeMode, String value) {
        progressBar.setMax(pathList.size() / 2);
        progressBar.setProgress(0);
        progressLabel.setText("0/" + pathList.size() / 2);
        progressLayout.setVisibility(View.VISIBLE);
        batchResizeLayout.setVisibility(View.GONE);

        appFinishLayout.setVisibility(View.VISIBLE);
        shareAllLayout.setVisibility(View.GONE);

        ConversionJob conversionJob = new ConversionJob();
        conversionJob.setState(ConversionJob.JobState.START);
        conversionJob.setPaths(pathList);
        conversionJob.setFlags(modifiedFlags);
        conversionJob.setName(sizeMode);
        conversionJob.setLabel(value);
        Gson gson = new Gson();
        prefsEditor.putString("MyObject", gson.toJson(conversionJob));
        prefsEditor.commit();

        // Saved so the grid can be put back at the same place after items are refreshed.
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();

        Intent myIntent = new Intent(this, BatchResizeService.class);
        startService(myIntent);
    }

    // To check is your service still running previously
    public boolean isServiceRunning(Class<?> serviceClass) {
        // Matches by fully qualified class name against the running services the system reports.
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from writeZip on the zip worker thread; zipTask must already be set, which the share
     * click does before executing it.
     */
    public void zipProgress(final int progress, final ArrayList<String> filePaths) {
        zipTask.reportZipProgress(progress, filePaths);
    }

    /**
     * Zips every output file that exists and opens a share chooser for it. doInBackground gathers
     * odd-slot paths present on disk and writes them through writeZip, which reports back through
     * zipProgress; onPostExecute shares on success or shows the "empty" dialog on failure.
     */
    public class ShareZipTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        public void onPreExecute() {
            try {
                progressText.setText(getResources().getString(R.string.zipping) + "0%");
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressLayout2.setVisibility(View.VISIBLE);
            shareAllLayout.setVisibility(View.GONE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            Boolean isSuccess = false;
            try {

                ArrayList<String> arrayList = new ArrayList<>();
                for (int index = 0; index < pathList.size(); index++) {
                    if (index % 2 != 0) {
                        String outputPath = pathList.get(index);
                        System.out.println("--DP-->>  arrayList sizeeeee  " + arrayList.size());

                        File file = new File(outputPath);
                        if (file.exists()) {
                            arrayList.add(outputPath);
                            System.out.println("--DP-->>  strrrrr   " + outputPath);
                        }
                    }
                }

                // No existing output makes the task return false, which onPostExecute turns into
                // the "empty" message dialog.
                if (arrayList.size() <= 0) {
                    Toast.makeText(ImageResizerActivity.this, "Save only modified Image", Toast.LENGTH_SHORT).show();
                    return false;
                }

                String packageName = ImageResizerActivity.this.getString(R.string.app_name);

                // A null result means the zip folder could not be made; the task still reports
                // success, and whether anything is shared then depends on zipPath.
                File mPath = ImageResizerActivity.this.createZipFile(packageName + ".zip");

                if (mPath != null) {
                    String ZipName = mPath.getAbsolutePath();

                    if (arrayList.size() > 0) {
                        ImageResizerActivity.this.writeZip(ZipName, arrayList);
                    }
                }
                isSuccess = true;
            } catch (Exception e) {

            }

            return isSuccess;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            try {
                progressText.setText(getResources().getString(R.string.zipping) + Integer.toString(values[0].intValue()) + "%");
                progressLayout2.setVisibility(View.VISIBLE);
                shareAllLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success.booleanValue()) {
                progressText.setText(getResources().getString(R.string.zipping) + "100%");
                progressLayout2.setVisibility(View.GONE);
                shareAllLayout.setVisibility(View.VISIBLE);
                // zipPath is set only by createZipFile, so an empty value means no zip was set up
                // and nothing is shared.
                if (!zipPath.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(zipPath);
                    intent.setType("application/zip");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The shared text ends with the store listing address built from the package
                    // name.
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                    // The file goes out through a FileProvider whose authority is the package name
                    // plus ".provider", which must match the provider the app declares.
                    android.net.Uri uri = FileProvider.getUriForFile(getApplicationContext(),

                            getApplicationContext().getPackageName() + ".provider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
                }
            } else {
                progressLayout2.setVisibility(View.GONE);
                shareAllLayout.setVisibility(View.VISIBLE);
                System.out.println("D>> compressfile");
                showMessageDialog("empty", "");
            }
        }

        public void reportZipProgress(int progress, ArrayList<String> filePaths) {
            // Percent = progress * 100 / file count in integer division. writeZip reports before
            // writing each file, so with 4 files the steps are 25, 50, 75 and 100, and 100 appears
            // while the last file is still being written. The count is never 0 here because
            // doInBackground returns early when no output exists.
            publishProgress(new Integer[]{Integer.valueOf((progress * 100) / filePaths.size())});
        }
    }

    /**
     * Puts the zip in the "Photo_Resizer Zip" pictures folder, records its path in zipPath and
     * returns it; after a toast it returns null when the folder can't be created. The file itself
     * is written later by writeZip, whose FileOutputStream replaces any earlier zip of the same
     * name.
     */
    public File createZipFile(String fileName) {
        File folder = DialogHelper.getPicturesDir("Photo_Resizer Zip");
        if (folder.exists() || folder.mkdirs()) {
            this.zipPath = folder.getPath() + File.separator + fileName;
            return new File(this.zipPath);
        }
        Toast.makeText(this, getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
        return null;
    }

    /**
     * Streams each file into one zip entry in 2048-byte chunks, reporting progress before each
     * file. Errors, including OutOfMemoryError, are printed and end the write early.
     */
    public void writeZip(String zipFilePath, ArrayList<String> filePaths) {
        try {
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilePath)));
            byte[] buffer = new byte[2048];
            for (int i = 0; i < filePaths.size(); i++) {
                zipProgress(i + 1, filePaths);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(filePaths.get(i)), 2048);
                // Entry names drop the directory part and keep only the file name.
                zipOutputStream.putNextEntry(new ZipEntry(filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/") + 1)));
                while (true) {
                    // read returns -1 at end of file; any shorter count is written as it is.
                    int read = bufferedInputStream.read(buffer, 0, 2048);
                    if (read == -1) {
                        break;
                    }
                    zipOutputStream.write(buffer, 0, read);
                }
                bufferedInputStream.close();
            }
            zipOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the save step behind a wave-style progress dialog. It lists outputs that exist, steps a
     * percentage every half second per image, rescans the output folder through saveToFolder, then
     * on the UI thread shows a toast and moves to compareImageActivity, after an interstitial when
     * one is loaded.
     */
    public class ConvertTask extends AsyncTask<Integer, Integer, Boolean> {
        public Dialog progressDialog;
        public TextView percentText;

        public ConvertTask() {
        }

        // can use UI thread here
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(ImageResizerActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.dialog_wave);
            WaveLoadingView waveLoadingView = new WaveLoadingView(ImageResizerActivity.this);
            waveLoadingView = findViewById(R.id.waveLoadingView);
            percentText = progressDialog.findViewById(R.id.txt_percent);

            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // automatic done on worker thread (separate from UI thread)
        @Override
        public Boolean doInBackground(final Integer... params) {

            Boolean isSuccess = false;
            ArrayList<String> arrayList = new ArrayList<>();
            int size;
            try {
                System.out.println("--DP-->>  mModifiedImages.size()   " + pathList.size());
                for (int index = 0; index < pathList.size(); index++) {
                    System.out.println("--DP-->>  forrr loopp    " + index);
                    if (index % 2 != 0) {
                        String outputPath = pathList.get(index);
                        File originalImage = new File(outputPath);
                        if (originalImage.exists()) {
                            arrayList.add(outputPath);
                        }
                    }
                }
                size = arrayList.size();
            } catch (Exception e) {
                System.out.println("--DP-->>  catch size  " + arrayList.size());
                return isSuccess;
            }

            // With no output on disk it returns false at once; onPostExecute still decides only
            // from pathList's size.
            if (size <= 0)
                return isSuccess;

            // Step the progress for every modified image
            int index = 0;
            while (index < arrayList.size()) {
                try {
                    // index only advances after a sleep and publish that complete, so an
                    // interrupted sleep repeats the same step.
                    Thread.sleep(500);
                    publishProgress(new Integer[]{index});
                    index++;
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            // Runs on this worker thread, after every step has been published.
            saveToFolder(arrayList);
            return true;
        }

        // can use UI thread here
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // The published index times two is shown as a percent: 0, 2, 4 ... 98 for indexes 0 to
            // 49, exactly 100 at 50, and the "Almost Done" text past that. With 3 images the
            // dialog shows 0%, 2% and 4%.
            System.out.println("D>> int valuee  " + values[0].intValue() * 2);
            if ((String.valueOf(values[0].intValue() * 2)).equals("100")) {
                percentText.setText("100%");
            } else if(values[0].intValue() * 2 < 100){
                percentText.setText(values[0].intValue() * 2 + "%");
            }else{
                percentText.setText("             Almost Done...\n" +
                        "Please Wait..while preparing..");
                percentText.setTextSize(11);
            }

        }

        // can use UI thread here
        @Override
        public void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The branch is chosen by pathList's size; success is not read here.
            if (pathList.size() != 0) {
                Toast.makeText(getApplicationContext(), " " + "Converted Image Save Successfully in " + folderName + " Folder", Toast.LENGTH_LONG).show();

                // When an interstitial is ready, navigation waits for it: dismissal, or a failure
                // to show, runs the same hand-off, and a new ad is requested for next time.
                if(SplashActivity.interstitialAd != null){
                    SplashActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();

                            SplashActivity.loadInterstitialAd(ImageResizerActivity.this);

                            buildModifiedLists();
                            System.out.println("DP99>>  arList_modefied  " + modifiedPaths.size());
                            System.out.println("DP99>>  arList_original  " + originalPaths.size());

                            Intent shareIntent = new Intent(ImageResizerActivity.this, compareImageActivity.class);
                            System.out.println("--DP>> mModifiedImagesmModifiedImages sizezz   " + pathList.size());

                            shareIntent.putParcelableArrayListExtra("modifiedArrayList", modifiedPaths);
                            shareIntent.putParcelableArrayListExtra("originalArrayList", originalPaths);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(shareIntent);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The shared reference is cleared once the ad shows, so the same ad
                            // object isn't shown again.
                            SplashActivity.interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Routes to the dismissal path so the user still reaches the compare
                            // screen.
                            onAdDismissedFullScreenContent();
                        }
                    });
                    SplashActivity.interstitialAd.show(ImageResizerActivity.this);
                }else{
                    // No ad ready: hand off straight away with the same extras and flags.
                    buildModifiedLists();
                    System.out.println("DP99>>  arList_modefied  " + modifiedPaths.size());
                    System.out.println("DP99>>  arList_original  " + originalPaths.size());

                    Intent shareIntent = new Intent(ImageResizerActivity.this, compareImageActivity.class);
                    System.out.println("--DP>> mModifiedImagesmModifiedImages sizezz   " + pathList.size());

                    shareIntent.putParcelableArrayListExtra("modifiedArrayList", modifiedPaths);
                    shareIntent.putParcelableArrayListExtra("originalArrayList", originalPaths);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(shareIntent);
                    finish();
                }
            } else
                Toast.makeText(getApplicationContext(), " " + "Try Again", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Resizes one image to an exact pixel size and writes it to that image's output slot. With a
     * URI it decodes and scales the source; with a null URI it is a retry and writes the
     * activity's already-shrunk bitmap. On failure onPostExecute hands over to retryResize.
     */
    public class ResizeTask extends AsyncTask<String, String, Boolean> {

        public int index;
        public Uri uri;

        /**
         * The size goes into activity fields, not the task, so retryResize can shrink it further
         * from there.
         */
        public ResizeTask(int idx, Uri fileUri, int width, int height) {
            currentWidth = width;
            currentHeight = height;
            this.index = idx;
            this.uri = fileUri;
        }

        @Override
        public Boolean doInBackground(String... params) {
            Boolean isSuccess = false;
            try {
                Uri imageUri = uri;
                if (imageUri != null) {
                    // Slots map to the output: source slot 4 writes to 5, output slot 5 stays 5.
                    if (index % 2 == 0) {
                        int newIndex = index + 1;
                        resizeIndex = newIndex;
                    } else
                        resizeIndex = index;

                    // decodeBitmap may return a downsampled bitmap or null; createScaledBitmap
                    // then scales to the exact target size without filtering, and a null input
                    // throws into the catch, giving false.
                    Bitmap decodeBitmap = callDecodeBitmap(ImageResizerActivity.this, imageUri);
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(decodeBitmap, currentWidth, currentHeight, false);

                    if (resizeBitmap != null) {
                        // Kept on the activity so a retry can shrink this bitmap instead of
                        // decoding again.
                        ImageResizerActivity.this.bitmap = resizeBitmap;

                        isSuccess = writeBitmap(bitmap, ImageResizerActivity.this.resizeIndex);
                    } else
                        isSuccess = false;
                } else {
                    // Retry path: the first attempt already pointed resizeIndex at the output
                    // slot, and retryResize passes that same index.
                    Bitmap mBitmap = ImageResizerActivity.this.bitmap;
                    if (mBitmap != null) {
                        ImageResizerActivity.this.resizeIndex = index;
                        isSuccess = writeBitmap(mBitmap, ImageResizerActivity.this.resizeIndex);
                    }
                }

                return isSuccess;
            } catch (Error | Exception e) {
            }
            // Reached after a caught Exception or Error, OutOfMemoryError included; false then
            // makes onPostExecute call retryResize at a smaller size.
            return isSuccess;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog, which onPostExecute dismisses.
            progressDialog = new ProgressDialog(ImageResizerActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.plzwait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            FontUtils.clearCache();
            if (success) {
                if (pathList.size() != 0) {
                    if (adapter != null) {
                        // Refreshes the output slot and puts the list back where it was before the
                        // resize started.
                        adapter.refreshItem(resizeIndex);
                    }
                    recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                }
                if (needsNotify) {
                    needsNotify = false;
                    System.out.println("D>> ResizeImageAsync onPostExecute ");
                    showMessageDialog("viewModified", "");
                }
            } else
                retryResize("Resize");
        }
    }

    /**
     * Writes resizedBitmap to the path in pathList at index and returns whether compression
     * succeeded. The resolved folder is only checked and created; the file path itself comes from
     * pathList. A ".png" path is written as PNG and any other as JPEG at quality 100 after
     * flattening onto white. Any exception or OutOfMemoryError yields false.
     */
    public boolean writeBitmap(Bitmap resizedBitmap, int index) {
        Bitmap result = null;

        try {
            File folder;
            if (prefs.getString("folderPath", null) == null || prefs.getString("folderPath", "").equals("")) {
                folder = DialogHelper.getPicturesSubDir(getString(R.string.app_name), "Image_Resizer");
                folderName = getResources().getString(R.string.app_name);
            } else {
                folder = new File(prefs.getString("folderPath", "") + "/Image_Resizer/");
                folderName = prefs.getString("folderPath", "");
                folderName = folderName.substring(folderName.lastIndexOf("/") + 1);
            }

            // A folder that neither exists nor can be made returns false after a toast posted to
            // the UI thread.
            if (folder.exists() || folder.mkdirs()) {
                String outputPath = pathList.get(index);
                File file = new File(outputPath);
                try {

                    if (!file.exists())
                        file.createNewFile();

                    boolean sucess = false;

                    // Only an exact lower-case ".png" suffix picks PNG; ".PNG", ".jpg" or ".webp"
                    // all get JPEG bytes.
                    boolean isPngImage = outputPath.substring(outputPath.lastIndexOf(".")).equals(".png");

                    // FileOutputStream truncates the file, so an earlier output at this path is
                    // replaced.
                    FileOutputStream fos = new FileOutputStream(file);
                    if (isPngImage)
                        sucess = resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    else {
                        // JPEG has no alpha, so draw onto a white background first
                        result = Bitmap.createBitmap(resizedBitmap.getWidth(), resizedBitmap.getHeight(), resizedBitmap.getConfig());
                        Canvas canvas = new Canvas(result);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(resizedBitmap, 0f, 0f, null);
                        sucess = result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // The white-backed copy is recycled right after compress; the caller's
                        // bitmap is left intact for retries.
                        result.recycle();
                    }

                    fos.flush();
                    fos.close();
                    // Asks the media scanner to index the new file so galleries can show it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    return sucess;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                // Runs on a worker thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(ImageResizerActivity.this, ImageResizerActivity.this.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                }});
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            String str = "Exception" + e.getMessage();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            String str = "Exception" + e.getMessage();
        }
        return false;
    }

    /**
     * Shrinks the shared bitmap and size by resizePercent and tries the write again, up to
     * maxRetries. "Crop" retries go through saveBitmapAsync, any other value through a new
     * ResizeTask with a null URI. From 1000x800 the tries use 800x640, 640x512, 512x409, 409x327
     * and 327x261, after which the Error dialog appears and the count resets to 0.
     */
    public void retryResize(String value) {

        if (retryCount < maxRetries) {
            retryCount++;
            try {
                currentWidth = (currentWidth * resizePercent / 100);
                currentHeight = (currentHeight * resizePercent / 100);

                // Scales the previous attempt's bitmap, so the shrinking compounds across retries.
                bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, false);

                if (value.equals("Crop"))
                    saveBitmapAsync(bitmap, resizeIndex);
                else {
                    resizeTask = new ResizeTask(resizeIndex, null, currentWidth, currentHeight);
                    resizeTask.execute();
                }
            } catch (Error | Exception e) {
                // A failure while scaling counts as another attempt; the recursion ends once
                // retryCount reaches maxRetries.
                retryResize(value);
            }
        } else {
            retryCount = 0;
            System.out.println("D>> callAgainResizeBitmap");
            showMessageDialog("Error", "");
        }
    }

    /**
     * Rewrites the extension of every planned output (odd slot) to match the "imageType"
     * preference, or to the paired source's extension when it is neither "jpg" nor "png", then
     * rebuilds the adapter. With "jpg", an output ending "3.png" becomes one ending "3.jpg". Only
     * paths change; files already written keep their names.
     */
    public void updateFileExtensions() {
        for (int i = 0; i < pathList.size(); i++) {
            if (i % 2 != 0) {
                String outputPath = pathList.get(i);
                String oldExtension = outputPath.substring(outputPath.lastIndexOf("."));
                String newExtension;
                if (prefs.getString("imageType", "").equals("jpg"))
                    newExtension = ".jpg";
                else if(prefs.getString("imageType", "").equals("png"))
                    newExtension = ".png";
                else {
                    newExtension = pathList.get(i - 1);
                    newExtension = newExtension.substring(newExtension.lastIndexOf("."));
                }

                outputPath = outputPath.replace(oldExtension, newExtension);
                pathList.set(i, outputPath);
            }
        }
        if (pathList.size() != 0) {
            System.out.println("D>>  3333  " + pathList);
            adapter = new ImageListAdapter(ImageResizerActivity.this, pathList);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        }
    }

    // Checks the fixed target size against the allowed range; true when it is out of range
    public boolean isSizeOutOfRange() {
        // The value is fixed, not read from input: sizeText and the static targetSize both become
        // 200, neither check below fires, and the result is always false.
        sizeText = "200";
        double size = Double.parseDouble("200");
        targetSize = size;
        if (size <= 0.0) {
            Toast.makeText(getApplicationContext(), "please enter greater than 0 size", Toast.LENGTH_SHORT).show();
            return true;
        }
        if (size > 300.0) {
            Toast.makeText(getApplicationContext(), "Please enter number less then 300", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Routes the back and settings buttons and the three bottom layouts. Settings and share-all
     * refuse with the "wait" dialog while BatchResizeService runs, and batch resize refuses with a
     * toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_setting:
                // Opening settings marks the tutorial as viewed; the preference is written only
                // the first time.
                if (!prefs.getBoolean("isViewTutorial", false)) {
                    prefsEditor.putBoolean("isViewTutorial", true);
                    prefsEditor.commit();
                }

                if (!isServiceRunning(BatchResizeService.class))
                    showSettingsDialog();
                else {
                    System.out.println("D>> setting click");
                    showMessageDialog("wait", "");
                }
                break;
            case R.id.lay_BatchResize:
                if (!isServiceRunning(BatchResizeService.class))
                    showResizeDialog(0, null, false);
                else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.allreadyRunning), Toast.LENGTH_SHORT).show();
                break;
            case R.id.lay_app_finish:
                // Finishes this activity and those below it in the task that share its affinity.
                finishAffinity();
                break;
            case R.id.lay_shareAll:
                if (!isServiceRunning(BatchResizeService.class)) {
                    zipTask = new ShareZipTask();
                    // Runs on the thread pool so it doesn't queue behind other AsyncTasks, which
                    // share one serial executor by default.
                    zipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    System.out.println("D>> share all  click");
                    showMessageDialog("wait", "");
                }
                break;

        }
    }

    /**
     * Starts the save step when at least one output exists and the chosen output type is listed in
     * R.array.imagetype1. For each listed type it compares "." + type with "." + the "imageType"
     * preference, and each match starts a ConvertTask.
     */
    public final void convertModifiedImages() {
        try {
            ArrayList<String> arrayList = new ArrayList<>();
            for (int index = 0; index < pathList.size(); index++) {
                if (index % 2 != 0) {
                    String outputPath = pathList.get(index);
                    File file = new File(outputPath);
                    if (file.exists()) {
                        arrayList.add(outputPath);
                        System.out.println("--DP00-->>  strrrrr   " + outputPath);
                    }
                }
            }
            System.out.println("--DP00>>  arrayList   " + arrayList.size());
            if (arrayList.size() <= 0) {
                Toast.makeText(this, "Save only modified Image", Toast.LENGTH_SHORT).show();
                return;
            }

            String[] imageTypes = getResources().getStringArray(R.array.imagetype1);
            if (!isSizeOutOfRange()) {
                for (int i = 0; i < imageTypes.length; i++) {
                    String prefExtension = "." + prefs.getString("imageType", "");
                    // The "orignail" setting is replaced by the extension of the last existing
                    // output, so with outputs a.jpg and b.png the comparison uses ".png".
                    if (prefExtension.equals(".orignail")) {
                        for (int j = 0; j < arrayList.size(); j++) {
                            prefExtension = arrayList.get(j).substring(arrayList.get(j).lastIndexOf("."));
                        }
                    }
                    String extension = "." + imageTypes[i];
                    System.out.println("D>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    System.out.println("D>>>  prefEx  " + prefExtension);
                    System.out.println("D>>>  extension   " + extension);
                    System.out.println("D>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    System.out.println();
                    if (prefExtension.equals(extension)) {
                        // An empty Integer array, since ConvertTask reads no parameters.
                        new ConvertTask().execute(new Integer[0]);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the output folder's last segment and three radio buttons for the output type:
     * radioButton1 stores "orignail", radioButton2 "jpg", radioButton3 "png". A click commits at
     * once, rewrites the planned output extensions and closes the dialog; the create-folder button
     * opens showCreateFolderDialog.
     */
    public final void showSettingsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting);
        dialog.setCancelable(true);

        RadioButton radioButton1 = dialog.findViewById(R.id.radioButton1);
        RadioButton radioButton2 = dialog.findViewById(R.id.radioButton2);
        RadioButton radioButton3 = dialog.findViewById(R.id.radioButton3);

        radioButton1.setTypeface(FontUtils.loadTypeface(this));
        radioButton2.setTypeface(FontUtils.loadTypeface(this));
        radioButton3.setTypeface(FontUtils.loadTypeface(this));

        String folderLabel = prefs.getString("folderPath", "");
        // With nothing stored the label is empty; a path without "/" is shown whole, since
        // lastIndexOf gives -1 and the substring starts at 0.
        folderLabel = folderLabel.substring(folderLabel.lastIndexOf("/") + 1);

        ((TextView) dialog.findViewById(R.id.txtPath)).setText(folderLabel);

        // Any value other than "jpg" or "png", none included, checks the first button.
        if (prefs.getString("imageType", "").equals("jpg")) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(true);
            radioButton3.setChecked(false);
        } else if (prefs.getString("imageType", "").equals("png")) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(false);
            radioButton3.setChecked(true);
        } else {
            radioButton1.setChecked(true);
            radioButton2.setChecked(false);
            radioButton3.setChecked(false);
        }

        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putString("imageType", "orignail");
                prefsEditor.commit();
                updateFileExtensions();
                dialog.dismiss();
            }
        });
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putString("imageType", "jpg");
                prefsEditor.commit();
                updateFileExtensions();
                dialog.dismiss();
            }
        });
        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor.putString("imageType", "png");
                prefsEditor.commit();
                updateFileExtensions();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_createFolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

        WindowManager.LayoutParams params = BitmapUtils.getDialogLayoutParams(dialog);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * One dialog for several messages, chosen by type: "wait", "Error", "viewModified",
     * "BestSize", and anything else for the empty-list message. Only "BestSize" changes what OK
     * does: it shrinks the shared bitmap by resizePercent and retries, through saveBitmapAsync
     * when fileType is "crop" and through ResizeTask otherwise.
     */
    public void showMessageDialog(String type, String fileType) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_running);
        DialogHelper.showDialogAd(dialog, this);
        dialog.setCancelable(true);

        // "wait" keeps the layout's own header and changes only the description.
        if (type.equals("wait")) {
            ((TextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.waitDes) + " " + getResources().getString(R.string.waitDes2));
        } else if (type.equals("Error")) {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.error));
            ((TextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.check_memory));
        } else if (type.equals("viewModified")) {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.alert));
            ((TextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.check_memory2));
        } else if (type.equals("BestSize")) {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.error));
            ((TextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.bestSize));
            ((TextView) dialog.findViewById(R.id.txt_ok)).setText(getResources().getString(R.string.bestResize));
        } else {
            ((TextView) dialog.findViewById(R.id.txt_header)).setText(getResources().getString(R.string.empty_title));
            ((TextView) dialog.findViewById(R.id.txtDes)).setText(getResources().getString(R.string.emptyimage));
        }

        // BestSize keeps its bestResize label on the button; every other type shows the plain OK
        // text.
        if (!type.equals("BestSize"))
            ((TextView) dialog.findViewById(R.id.txt_ok)).setText(getResources().getString(R.string.ok));

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments retryCount like the other retry paths; a failure here resets it to 0
                // and opens the Error dialog instead.
                if (type.equals("BestSize"))
                    try {
                        currentWidth = (currentWidth * resizePercent / 100);
                        currentHeight = (currentHeight * resizePercent / 100);
                        bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, false);

                        retryCount++;

                        if (fileType.equals("crop"))
                            saveBitmapAsync(bitmap, resizeIndex);
                        else {
                            resizeTask = new ResizeTask(resizeIndex, null, currentWidth, currentHeight);
                            resizeTask.execute();
                        }
                    } catch (Exception e) {
                        retryCount = 0;
                        System.out.println("D>> waitdialogg 1111");
                        showMessageDialog("Error", "");
                    } catch (Error e) {
                        retryCount = 0;
                        System.out.println("D>> waitdialogg 2222");
                        showMessageDialog("Error", "");
                    }
                // The dialog closes for every type, after any retry has been started.
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

        WindowManager.LayoutParams params = BitmapUtils.getDialogLayoutParams(dialog);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    //for resize
    public void saveBitmapAsync(final Bitmap resizedBitmap, int index) {
        // Writes resizedBitmap to pathList at index on a new thread behind a wait dialog: PNG for
        // a ".png" path, otherwise JPEG at quality 100 without writeBitmap's white flattening. The
        // worker dismisses the dialog in finally on every outcome, and the dismiss listener then
        // refreshes the grid or shrinks and retries up to maxRetries. The one-element array lets
        // the worker hand its result to that listener.
        final boolean[] isSuccess = {false};
        progressDialog = new ProgressDialog(ImageResizerActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File folder;
                    if (prefs.getString("folderPath", null) == null || prefs.getString("folderPath", "").equals("")) {
                        folder = DialogHelper.getPicturesSubDir(getString(R.string.app_name), "Image_Resizer");
                        folderName = getResources().getString(R.string.app_name);
                    } else {
                        folder = new File(prefs.getString("folderPath", "") + "/Image_Resizer/");
                        folderName = prefs.getString("folderPath", "");
                        folderName = folderName.substring(folderName.lastIndexOf("/") + 1);
                    }

                    if (folder.exists() || folder.mkdirs()) {

                        System.out.println("-->>DP>>  img poss  " + index);
                        // index must already point at an output slot; onBitmapReady makes it odd
                        // before calling.
                        String outputPath = pathList.get(index);
                        File file = new File(outputPath);

                        try {

                            if (!file.exists())
                                file.createNewFile();

                            FileOutputStream fos = new FileOutputStream(file);

                            boolean sucess = false;

                            if (outputPath.substring(outputPath.lastIndexOf(".")).equals(".png"))
                                sucess = resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            else
                                sucess = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                            isSuccess[0] = sucess;
                            fos.flush();
                            fos.close();

                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        Thread.sleep(1000);
                    } else
                        runOnUiThread(new Runnable() { public void run() {
                            Toast.makeText(ImageResizerActivity.this, getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                        }});
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed on every outcome, so the screen is never left blocked.
                    progressDialog.dismiss();
                }
            }

        }).start();

        // The listener runs on the UI thread whenever the dialog is dismissed, which the worker's
        // finally does after the write.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FontUtils.clearCache();
                if (isSuccess[0]) {
                    if (pathList.size() != 0) {
                        if (adapter != null)
                            adapter.refreshItem(index);
                        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                    }
                } else {
                    if (retryCount < maxRetries) {
                        try {
                            // Same shrink as retryResize: 80% of the current size per try,
                            // compounding.
                            currentWidth = (currentWidth * resizePercent / 100);
                            currentHeight = (currentHeight * resizePercent / 100);
                            bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, false);

                            retryCount++;

                            // The retry saves to resizeIndex, not to the index passed in.
                            // onBitmapReady sets both to the same slot.
                            saveBitmapAsync(bitmap, resizeIndex);
                        } catch (Error | Exception e) {
                            // If scaling itself fails, retryResize carries on with the "Crop" path
                            // and the same counter.
                            retryResize("Crop");
                        }
                    } else {
                        retryCount = 0;
                        System.out.println("D>> pDialog.setOnDismissListener");
                        showMessageDialog("Error", "");
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Confirms leaving. Yes finishes this screen, first opening StartActivity with SINGLE_TOP and
     * CLEAR_TOP when the screen was restored from a job (returnToStart); No only closes the
     * dialog.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back_exit);
        dialog.setCancelable(true);
        DialogHelper.showDialogAd(dialog, this);

        ((TextView) dialog.findViewById(R.id.txt_backExit)).setText(R.string.leavepage_alert);

        dialog.findViewById(R.id.ll_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.ll_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (returnToStart) {
                    Intent i = new Intent(getApplicationContext(), StartActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }

                finish();
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

        WindowManager.LayoutParams params = BitmapUtils.getDialogLayoutParams(dialog);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Builds the path "<external storage>/Android/data/<package>", creates it if missing, and
     * returns it.
     */
    public final File getAppDataDirectory() {
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + (getApplicationContext().getPackageName()));

        if (!file.exists())
            file.mkdirs();
        System.out.println("--DP-->> original_File  " + file.toString());
        return file;
    }

    // for resize
    public final void showResizeDialog(final int position, final Uri imageUri, boolean isCreated) {
        // Bottom sheet for choosing a new size. isCreated true means one image: imageUri and
        // position name it, its real size is read, and OK runs a ResizeTask. isCreated false means
        // the whole batch: no image is read and OK calls startBatchResize with a text value.
        // Percentage or pixel mode and the keep-ratio box change how the two fields are linked.
        final Dialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_resize);
        dialog.setCancelable(true);
        DialogHelper.showDialogAd(dialog, this);

        final EditText editWidth = dialog.findViewById(R.id.editWidth);
        final EditText editHeight = dialog.findViewById(R.id.editHeight);
        final TextView txtWidth = dialog.findViewById(R.id.txtWidth);
        final TextView txtHeight = dialog.findViewById(R.id.txtHeight);
        final TextView txtError = dialog.findViewById(R.id.txtError);

        final CheckBox ckRatio = dialog.findViewById(R.id.ckMaintain);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);

        LinearLayout ll_donePxPer = dialog.findViewById(R.id.ll_donePx_per);
        LinearLayout layout_first = dialog.findViewById(R.id.layout_first);
        LinearLayout layout_second = dialog.findViewById(R.id.layout_second);
        ImageView ll_backResizeDia = dialog.findViewById(R.id.ll_backResizeDia);

        // Moves from the first page to the second; the back arrow reverses it.
        ll_donePxPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_first.setVisibility(View.GONE);
                layout_second.setVisibility(View.VISIBLE);
                ll_backResizeDia.setVisibility(View.VISIBLE);
            }
        });

        ll_backResizeDia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_first.setVisibility(View.VISIBLE);
                layout_second.setVisibility(View.GONE);
                ll_backResizeDia.setVisibility(View.GONE);
            }
        });

        if (isCreated) {
            // inJustDecodeBounds reads only the header, so outWidth and outHeight are filled
            // without allocating pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            File imgFile = new File(imageUri.getPath());
            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            originalWidth = options.outWidth;
            originalHeight = options.outHeight;
            int rotation = ExifHelper.getRotation(imgFile.getAbsolutePath());
            // A 90 or 270 degree EXIF rotation swaps width and height, so a 4000x3000 file stored
            // rotated is treated as 3000x4000.
            if (rotation != 0 && (rotation == 90 || rotation == 270)) {
                originalHeight = options.outWidth;
                originalWidth = options.outHeight;
            }

            // Height over width: 4000x3000 gives 0.75, so a width of 1000 px pairs with a height
            // of 750.
            aspectRatio = (float) originalHeight / originalWidth;
            txtWidth.setVisibility(View.VISIBLE);
            txtHeight.setVisibility(View.VISIBLE);
            // Starts at resizePercent: 4000x3000 shows 3200x2400.
            newWidth = (int) (originalWidth * resizePercent / 100);
            newHeight = (int) (originalHeight * resizePercent / 100);

            txtWidth.setText(String.valueOf(newWidth));
            txtHeight.setText(String.valueOf(newHeight));
        } else {
            txtWidth.setVisibility(View.GONE);
            txtHeight.setVisibility(View.GONE);
        }

        // Only the width field is filled here; the flags are reset so each opening starts in
        // percentage mode with the ratio kept and width as the typed side.
        editWidth.setText(String.valueOf(resizePercent));
        percentageMode = true;
        maintainChecked = true;
        widthSelected = true;
        heightSelected = false;
        ckRatio.setChecked(true);

        editWidth.setTypeface(typeface);
        editHeight.setTypeface(typeface);
        ((RadioButton) dialog.findViewById(R.id.radioPercentage)).setTypeface(typeface);
        ((RadioButton) dialog.findViewById(R.id.radioPixel)).setTypeface(typeface);
        editHeight.setTypeface(typeface);
        ckRatio.setTypeface(typeface);

        ckRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box links the fields: the larger of the two values wins and is
                // copied or converted to the other side.
                if (((CheckBox) v).isChecked()) {
                    maintainChecked = true;
                    if (isCreated) {
                        if (editWidth.getText().toString().isEmpty() && editHeight.getText().toString().isEmpty())
                            return;
                        else {
                            // An empty field counts as 0, so the filled one always wins.
                            int editTxtWidth = 0, editTxtHeight = 0;
                            if (!editWidth.getText().toString().isEmpty()) {
                                if (editHeight.getText().toString().isEmpty())
                                    editTxtWidth = Integer.parseInt(editWidth.getText().toString());
                                else {
                                    editTxtWidth = Integer.parseInt(editWidth.getText().toString());
                                    editTxtHeight = Integer.parseInt(editHeight.getText().toString());
                                }
                            } else
                                editTxtHeight = Integer.parseInt(editHeight.getText().toString());

                            // Percentage: width 50 and height 30 makes height 50 too, and the
                            // height label shows 50% of the original height. Pixel: the height
                            // text becomes the typed width * aspectRatio, e.g. 1000 * 0.75 = 750,
                            // while newHeight is taken from the stored newWidth.
                            if (editTxtWidth >= editTxtHeight) {
                                if (percentageMode) {
                                    newHeight = (int) (originalHeight * editTxtWidth / 100);

                                    editHeight.setText((String.valueOf(editTxtWidth)));
                                    txtHeight.setText(String.valueOf(newHeight));
                                } else {
                                    newHeight = (int) (newWidth * aspectRatio);
                                    editHeight.setText((String.valueOf((int) (editTxtWidth * aspectRatio))));
                                }
                            } else {
                                if (percentageMode) {
                                    newWidth = (int) (originalWidth * editTxtHeight / 100);

                                    editWidth.setText(String.valueOf(editTxtHeight));
                                    txtWidth.setText(String.valueOf(newWidth));
                                } else {
                                    // Pixel mode with the height larger: the width text becomes
                                    // the typed height / aspectRatio, e.g. 750 / 0.75 = 1000.
                                    newWidth = (int) (newHeight / aspectRatio);
                                    editWidth.setText((String.valueOf((int) (editTxtHeight / aspectRatio))));
                                }
                            }
                        }
                    } else {
                        // Batch pixel mode with the ratio kept: only the selected side is typed;
                        // the other side is cleared and given the txtwidthhint hint.
                        if (!percentageMode) {
                            if (widthSelected) {
                                editWidth.setHint(getResources().getString(R.string.txt_Width));
                                editHeight.setHint(getResources().getString(R.string.txtwidthhint));
                                editHeight.setText("");
                            } else {
                                editHeight.setHint(getResources().getString(R.string.txt_Height));
                                editWidth.setHint(getResources().getString(R.string.txtwidthhint));
                                editWidth.setText("");
                            }
                        } else {
                            if (editWidth.getText().toString().isEmpty() && editHeight.getText().toString().isEmpty())
                                return;
                            else {
                                int editTxtWidth = 0, editTxtHeight = 0;
                                if (!editWidth.getText().toString().isEmpty()) {
                                    if (editHeight.getText().toString().isEmpty())
                                        editTxtWidth = Integer.parseInt(editWidth.getText().toString());
                                    else {
                                        editTxtWidth = Integer.parseInt(editWidth.getText().toString());
                                        editTxtHeight = Integer.parseInt(editHeight.getText().toString());
                                    }
                                } else
                                    editTxtHeight = Integer.parseInt(editHeight.getText().toString());

                                // Batch percentage mode: the larger percentage is copied to the
                                // other field, so 60 and 80 both become 80.
                                if (editTxtWidth >= editTxtHeight)
                                    editHeight.setText((String.valueOf(editTxtWidth)));
                                else
                                    editWidth.setText((String.valueOf(editTxtHeight)));
                            }
                        }
                    }

                } else {
                    // Unchecking clears the flag; in batch pixel mode both fields also get plain
                    // width and height hints.
                    maintainChecked = false;
                    if (!isCreated)
                        if (!percentageMode) {
                            editWidth.setHint(getResources().getString(R.string.txt_Width));
                            editHeight.setHint(getResources().getString(R.string.txt_Height));
                        }

                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Switching to percentage resets both fields to resizePercent and, for one
                    // image, the labels to that percentage of the original size.
                    case R.id.radioPercentage:
                        percentageMode = true;
                        if (isCreated) {
                            txtWidth.setVisibility(View.VISIBLE);
                            txtHeight.setVisibility(View.VISIBLE);
                            newWidth = (int) (originalWidth * resizePercent / 100);
                            newHeight = (int) (originalHeight * resizePercent / 100);

                            txtWidth.setText(String.valueOf(newWidth));
                            txtHeight.setText(String.valueOf(newHeight));
                        }
                        editWidth.setHint(getResources().getString(R.string.xRatio));
                        editHeight.setHint(getResources().getString(R.string.yRatio));

                        editWidth.setText(String.valueOf(resizePercent));
                        editHeight.setText(String.valueOf(resizePercent));

                        break;

                    case R.id.radioPixel:
                        percentageMode = false;
                        if (isCreated) {
                            editWidth.setHint(getResources().getString(R.string.txt_Width));
                            editHeight.setHint(getResources().getString(R.string.txt_Height));
                            txtWidth.setVisibility(View.GONE);
                            txtHeight.setVisibility(View.GONE);
                            // For one image, pixel mode starts from the original size, e.g. 4000
                            // and 3000.
                            editWidth.setText(String.valueOf((int) originalWidth));
                            editHeight.setText(String.valueOf((int) originalHeight));

                        } else {
                            // Batch pixel mode clears both fields and prompts for the side to
                            // type: width when the ratio is free, otherwise width or height by
                            // widthSelected.
                            if (!maintainChecked) {
                                editWidth.setHint(getResources().getString(R.string.txt_Width));
                                editHeight.setHint(getResources().getString(R.string.txt_Height));
                                editHeight.setText("");
                                editWidth.setText("");
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getResources().getString(R.string.emptyWidth));
                            } else {
                                if (widthSelected) {
                                    editWidth.setHint(getResources().getString(R.string.txt_Width));
                                    editHeight.setHint(getResources().getString(R.string.txtwidthhint));
                                    editHeight.setText("");
                                    editWidth.setText("");
                                    txtError.setVisibility(View.VISIBLE);
                                    txtError.setText(getResources().getString(R.string.emptyWidth));
                                } else {
                                    editHeight.setHint(getResources().getString(R.string.txt_Height));
                                    editWidth.setHint(getResources().getString(R.string.txtwidthhint));
                                    editWidth.setText("");
                                    editHeight.setText("");
                                    txtError.setVisibility(View.VISIBLE);
                                    txtError.setText(getResources().getString(R.string.emptyHeight));
                                }
                            }
                        }
                        break;
                }
            }
        });

        // A Runnable posted to a view that is not yet attached waits until it is, so the
        // initializer runs after dialog.show() below has attached the layout.
        editWidth.post(new ResizerFieldsInitializer(this, editHeight, editWidth, isCreated, txtError, txtWidth, txtHeight));

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreated) {
                    if (editWidth.getText().toString().isEmpty()) {
                        txtError.setVisibility(View.VISIBLE);
                        if (percentageMode)
                            txtError.setText(getResources().getString(R.string.emptyXratio));
                        else
                            txtError.setText(getResources().getString(R.string.emptyWidth));
                        return;
                    } else if (editHeight.getText().toString().isEmpty()) {
                        txtError.setVisibility(View.VISIBLE);
                        if (percentageMode)
                            txtError.setText(getResources().getString(R.string.emptyYratio));
                        else
                            txtError.setText(getResources().getString(R.string.emptyHeight));
                        return;
                    } else {
                        if (!percentageMode) {
                            // Pixel mode checks newWidth and newHeight, the computed pixel size,
                            // against minSize, so a 9 px side is rejected.
                            if (newWidth < minSize || newHeight < minSize) {
                                // calculated pixel size is below the minimum
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getResources().getString(R.string.error_wh));
                                return;
                            }
                            // The scroll position is saved before the task so onPostExecute can
                            // restore it.
                            scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                            resizeTask = new ResizeTask(position, imageUri, newWidth, newHeight);
                            resizeTask.execute();
                            dialog.dismiss();
                        } else {
                            System.out.println("D-->>  0000");

                            // Percentage mode only checks that the typed percentages are positive;
                            // the task gets newWidth and newHeight as they stand.
                            int percentW = Integer.parseInt(editWidth.getText().toString());
                            int percentH = Integer.parseInt(editHeight.getText().toString());
                            if (percentW > 0 && percentH > 0) {
                                scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
                                resizeTask = new ResizeTask(position, imageUri, newWidth, newHeight);
                                resizeTask.execute();
                                dialog.dismiss();
                            } else {
                                System.out.println("D-->>  1111");
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getResources().getString(R.string.error_persentage));
                            }
                        }
                    }
                } else {
                    // Batch value formats: "W * auto" or "auto * H" when keeping the ratio, "W *
                    // H" for free pixels, and "X * Y" for percentages. sizeMode is "percentage"
                    // or "keepWidthHeight".
                    String sizeMode, value;
                    // Examples: width 1200 with the ratio kept gives "1200 * auto"; free sizes
                    // 1200 and 800 give "1200 * 800"; 50% and 50% give "50 * 50".
                    if (!percentageMode) {
                        if (maintainChecked) {
                            sizeMode = "keepWidthHeight";
                            // widthSelected decides whether width or height is the typed side
                            // when keeping the ratio.
                            if (widthSelected) {
                                if(!editWidth.getText().toString().isEmpty()){
                                    int ckeckSize = Integer.parseInt(editWidth.getText().toString());
                                    if (ckeckSize >= minSize)
                                        value = editWidth.getText().toString() + " * auto";
                                    else {
                                        txtError.setVisibility(View.VISIBLE);
                                        txtError.setText(getResources().getString(R.string.error_wh));
                                        return;
                                    }
                                }else{
                                    txtError.setVisibility(View.VISIBLE);
                                    txtError.setText(getResources().getString(R.string.emptyWidth));
                                    return;
                                }
                            } else {
                                if(!editHeight.getText().toString().isEmpty()){
                                    int ckeckSize = Integer.parseInt(editHeight.getText().toString());
                                    if (ckeckSize >= minSize)
                                        value = "auto * " + editHeight.getText().toString();
                                    else {
                                        txtError.setVisibility(View.VISIBLE);
                                        txtError.setText(getResources().getString(R.string.error_wh));
                                        return;
                                    }
                                }else{
                                    txtError.setVisibility(View.VISIBLE);
                                    txtError.setText(getResources().getString(R.string.emptyHeight));
                                    return;
                                }

                            }
                        } else {
                            // Free pixel sizes reuse sizeMode "keepWidthHeight"; the value's form,
                            // with or without "auto", is what tells them apart.
                            sizeMode = "keepWidthHeight";
                            if(editWidth.getText().toString().isEmpty()){
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getResources().getString(R.string.emptyWidth));
                                return;
                            }else if(editHeight.getText().toString().isEmpty()){
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getResources().getString(R.string.emptyHeight));
                                return;
                            }else {
                                int ckeckSizeW = Integer.parseInt(editWidth.getText().toString());
                                int ckeckSizeH = Integer.parseInt(editHeight.getText().toString());
                                if (ckeckSizeW >= minSize && ckeckSizeH >= minSize) {
                                    value = editWidth.getText().toString() + " * " + editHeight.getText().toString();
                                } else {
                                    txtError.setVisibility(View.VISIBLE);
                                    txtError.setText(getResources().getString(R.string.error_wh));
                                    return;
                                }
                            }
                        }
                    } else {
                        sizeMode = "percentage";
                        if (editWidth.getText().toString().isEmpty()) {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(getResources().getString(R.string.emptyXratio));
                            return;
                        } else if (editHeight.getText().toString().isEmpty()) {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(getResources().getString(R.string.emptyYratio));
                            return;
                        } else {
                            int percentW = Integer.parseInt(editWidth.getText().toString());
                            int percentH = Integer.parseInt(editHeight.getText().toString());
                            if (percentW > 0 && percentH > 0) {
                                value = editWidth.getText().toString() + " * " + editHeight.getText().toString();
                            } else {
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getResources().getString(R.string.error_persentage));
                                return;
                            }
                        }
                    }

                    // Only reached when every check above passed and value is set.
                    startBatchResize(sizeMode, value);
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

        WindowManager.LayoutParams params = BitmapUtils.getDialogLayoutParams(dialog);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Receives a cropped bitmap for slot index and saves it to the paired output slot. Retry state
     * is reset and the bitmap and its size become the base for any shrink retries; an even source
     * index such as 2 is moved to its output slot 3.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap, int index) {
        retryCount = 0;

        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
        this.bitmap = bitmap;
        currentWidth = bitmap.getWidth();
        currentHeight = bitmap.getHeight();

        if (index % 2 == 0) {
            ++index;
        }
        this.resizeIndex = index;

        // saveBitmapAsync gets the same odd index that resizeIndex now holds, so its retries write
        // to the same file.
        saveBitmapAsync(bitmap, index);
    }

    /**
     * Starts a single-image resize for slot index and uri: it drops the previous bitmap, resets
     * retries and opens the resize dialog in single-image mode.
     */
    @Override
    public void onImageResult(int index, Uri uri) {
        retryCount = 0;
        if (bitmap != null) {
            // Recycled before the dialog opens, so only one large bitmap is held at a time.
            bitmap.recycle();
            bitmap = null;
        }
        FontUtils.clearCache();
        showResizeDialog(index, uri, true);
    }

    /**
     * Decodes uri at the largest size that fits in memory. After reading the bounds it asks
     * BitmapUtils.decodeSampledFromUri for the longest side scaled by 1.0, then about 0.9, 0.8 and
     * so on, stopping at the first call that returns without OutOfMemoryError or IOException; a
     * 4000x3000 image is tried at about 4000, 3600, 3200 px. Returns null when every try fails.
     */
    public final Bitmap decodeBitmap(Uri uri) {
        try {
            BitmapFactory.Options o = BitmapUtils.readOptions(uri, this);
            int origWidth = o.outWidth;
            int origHeight = o.outHeight;
            int biggestSize = origWidth > origHeight ? origWidth : origHeight;

            // Retry with a smaller size until decoding succeeds
            Bitmap b = null;
            for (float k = 1; k > 0.1f; k -= 0.1f) {
                int hypotheticalSize = (int) (biggestSize * k);
                try {
                    b = BitmapUtils.decodeSampledFromUri(uri, this, hypotheticalSize);
                    break;
                } catch (OutOfMemoryError e) {
                    continue;
                } catch (IOException e) {
                    continue;
                }
            }

            return b;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Pauses the banner and dismisses whichever dialog progressDialog points to.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Tears down in order: releases the static listener if it is still this screen, destroys the
     * banner, unregisters the receiver, clears Glide's disk cache on a new thread and its memory
     * cache here, then drops list, view and task references and recycles the bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        if (adView != null) {
            adView.destroy();
        }
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            getApplicationContext().unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Glide's clearDiskCache must not run on the main thread, hence the separate thread,
            // while clearMemory must run on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(ImageResizerActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            Glide.get(ImageResizerActivity.this).clearMemory();

            selectedUris = null;
            pathList = null;
            modifiedFlags = null;
            recyclerView = null;
            adapter = null;
            scrollState = null;
            progressBar = null;
            progressLabel = null;
            progressLayout = null;
            progressLayout2 = null;
            batchResizeLayout = null;
            shareAllLayout = null;
            appFinishLayout = null;
            zipTask = null;
            progressText = null;

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        FontUtils.clearCache();
    }

    //Advertisement
    public final AdSize getAdSize() {
        // Width for an anchored adaptive banner in dp: container pixels divided by density, e.g.
        // 1080 px at density 2.75 gives 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void loadAdContainer() {
        adContainer = findViewById(R.id.ad_view_container);
        // Posted so the container has been laid out and getAdSize can read its real width.
        adContainer.post(
                new Runnable() {
                    @Override
                    public void run() {
                        callLoadAd(ImageResizerActivity.this);
                    }
                });
    }

    /**
     * Builds a fresh banner in the container, sized by getAdSize, and requests an ad. A failed
     * load swaps in the native ad layout; a successful one hides the ad label.
     */
    public final void loadAd() {
        // Create an ad view and set its ad unit ID.
        adView = new AdView(this);
        adView.setAdUnitId(DialogHelper.bannerAdUnitId);
        // Replace ad container with new ad view.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Calculate the width and height of the ad.
        AdSize adSize = getAdSize();

        // Sets the adSize of the adView.
        adView.setAdSize(adSize);

        // Start loading the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                bannerAdLayout.setVisibility(View.GONE);
                customAdLayout.setVisibility(View.VISIBLE);
                DialogHelper.showNativeAd(ImageResizerActivity.this);
            }

            @Override
            public void onAdLoaded() {
                findViewById(R.id.txt_ad).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Filled by buildModifiedLists and passed to compareImageActivity; index k of both lists
     * refers to the same image.
     */
    public ArrayList modifiedPaths;
    public ArrayList originalPaths;

    /**
     * Rebuilds both lists from pathList, taking each odd slot whose file exists together with the
     * source just before it. Pairs whose output was never written are left out, so a 3-image list
     * where only image 2 was saved yields one entry in each.
     */
    public void buildModifiedLists() {
        modifiedPaths = new ArrayList<>();
        originalPaths = new ArrayList<>();
        try {
            for (int i = 0; i < pathList.size(); i++) {
                if (i % 2 != 0) {
                    String outputPath = pathList.get(i);
                    String origalPath = pathList.get(i - 1);

                    File file = new File(outputPath);
                    if (file.exists()) {
                        modifiedPaths.add(outputPath);
                        System.out.println("--DP00-->>  strrrrr   " + outputPath);
                        originalPaths.add(origalPath);
                        System.out.println("--DP00-->>  str1111   " + origalPath);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
