/*
 * Resizes a batch of images in the background from a job stored as JSON under "MyObject" in the
 * default shared preferences, writing each result to an output path already listed in that job.
 * startProcessing loads the job, re-saves it as RUNNING, builds the notification and starts
 * ResizeTask, whose worker loop calls resizeImage for each input. resizeImage works out the target
 * size, decodes through decodeScaled and saves through saveBitmap; when a step fails, scaleAndSave
 * retries at smaller sizes. After every image the "count" preference is committed, so a restarted
 * service resumes after the last finished input; onPostExecute marks the job COMPLETED, resets the
 * count and stops the service.
 */
package com.fennerex.imageresizer.imagecompressor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.fennerex.imageresizer.imagecompressor.R;
import com.fennerex.imageresizer.imagecompressor.activity.ImageResizerActivity;
import com.fennerex.imageresizer.imagecompressor.activity.StartActivity;

import app.model.ConversionJob;
import image.util.BitmapUtils;
import image.util.DialogHelper;
import image.util.ExifHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BatchResizeService extends Service {

    /**
     * Holds the job JSON ("MyObject"), the resume counter ("count") and the optional output folder
     * ("folderPath"); the editor commits synchronously after each image.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;
    /**
     * The job's path list, replaced in startProcessing: even positions hold inputs and odd
     * positions hold their outputs.
     */
    public ArrayList<String> outputPaths;
    public ArrayList<String> inputPaths;
    /**
     * Success flags indexed like outputPaths and written only at output positions, so the list
     * must be at least as long as outputPaths because ArrayList.set does not grow it.
     */
    public ArrayList<Boolean> results;
    /**
     * The same id is used for notify and startForeground, so each post replaces the one
     * notification.
     */
    public int notificationId = 1101;
    public RemoteViews remoteViews;
    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;
    public String channelId = "my_channel_01";
    /**
     * Inputs finished so far, whether they succeeded or failed; it is also the index where the
     * worker loop starts.
     */
    public int processedCount = 0;
    /**
     * Registered for the "showNoti" action in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver notiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
        }
    };
    /**
     * "percentage" selects relative sizing; any other value means pixel sizes in sizeValues, where
     * either side may be "auto".
     */
    public String sizeMode;
    public String sizeValues;
    /**
     * Shared with scaleAndSave, which shrinks these values in place on every retry.
     */
    public float targetWidth;
    public float targetHeight;
    /**
     * Each retry multiplies the target by 80%, so five retries leave 0.8^5 ≈ 0.33 of the first
     * target; the counter is reset before each image.
     */
    public int retryCount = 0;
    public int maxRetries = 5;
    public int scalePercent = 80;

    /**
     * The index is 1-based among the inputs and is turned into the output position in outputPaths.
     */
    public void resizeImage(Uri imageUri, int index) {
        Bitmap scaledBitmap;
        Bitmap originalBitmap = null;
        try {
            BitmapFactory.Options bitmapSize = BitmapUtils.readOptions(imageUri, this);
            float height, width;
            width = bitmapSize.outWidth;
            height = bitmapSize.outHeight;

            int orientation = ExifHelper.getOrientation(new File(imageUri.getPath()
                    .toString()).getAbsolutePath());
            // Orientations of 90 and 270 swap the sides, so sizes are worked out against the image
            // as it is shown.
            if (orientation != 0) {
                if (orientation == 90 || orientation == 270) {
                    width = bitmapSize.outHeight;
                    height = bitmapSize.outWidth;
                }
            }

            // A 4000x3000 image gives a ratio of 0.75.
            float ratio = height / width;
            // As a regex, " * " matches one or more spaces, so "800 * 600" splits into "800", "*",
            // "600", which is why the height is read from index 2.
            String[] parts = sizeValues.split(" * ");
            String widthText = parts[0];
            String heightText = parts[2];
            // "50 * 50" on a 4000x3000 image gives a 2000x1500 target.
            if (sizeMode.equals("percentage")) {
                int widthPrecentage = Integer.parseInt(parts[0]);
                int heightPrecentage = Integer.parseInt(parts[2]);
                targetWidth = width * widthPrecentage / 100;
                targetHeight = height * heightPrecentage / 100;
            } else {
                // With a ratio of 0.75, "auto * 600" gives a width of 800, and "800 * auto" gives
                // a height of 600.
                if (widthText.equals("auto")) {
                    targetHeight = Integer.parseInt(parts[2]);
                    targetWidth = targetHeight / ratio;
                } else if (heightText.equals("auto")) {

                    targetWidth = Integer.parseInt(parts[0]);
                    targetHeight = targetWidth * ratio;

                } else {
                    targetWidth = Integer.parseInt(parts[0]);
                    targetHeight = Integer.parseInt(parts[2]);
                }
            }

            // decodeScaled returns a downsampled bitmap close to the target; createScaledBitmap
            // then sets the exact size, truncating the floats to ints.
            originalBitmap = decodeScaled(imageUri, targetWidth, targetHeight);
            try {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) targetWidth, (int) targetHeight, false);
                // outputPaths holds input/output pairs; the output of the n-th input is at 2n - 1
                int fileIndex = index - 1 + index;
                // Returning here records no result and does not advance processedCount for this
                // image.
                if (scaledBitmap == null) {
                    return;
                }

                // The count is committed at once, so a restart skips this input.
                if (saveBitmap(scaledBitmap, fileIndex)) {
                    results.set(fileIndex, true);
                    processedCount++;
                    prefsEditor.putInt("count", processedCount);
                    prefsEditor.commit();
                } else {
                    scaleAndSave(scaledBitmap, fileIndex);
                }
            } catch (Error | Exception error) {
                scaleAndSave(originalBitmap, index - 1 + index);
            }
        } catch (Error | Exception e) {
            scaleAndSave(originalBitmap, index - 1 + index);
        }
    }

    // Shrinks the bitmap step by step until it is saved or the retries run out
    public final void scaleAndSave(Bitmap originalBitmap, int fileIndex) {
        Bitmap scaledBitmap;
        // retryCount is incremented before each attempt, which limits the recursion to maxRetries
        // levels; a 1000x750 target becomes 800x600, then 640x480.
        if (retryCount < maxRetries) {
            retryCount++;
            try {
                targetWidth = targetWidth * scalePercent / 100;
                targetHeight = targetHeight * scalePercent / 100;
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) targetWidth, (int) targetHeight, false);
                try {
                    if (saveBitmap(scaledBitmap, fileIndex)) {
                        results.set(fileIndex, true);
                        processedCount++;
                        prefsEditor.putInt("count", processedCount);
                        prefsEditor.commit();
                    } else {
                        // Later retries scale down from the already reduced bitmap, so each shrink
                        // starts from a smaller source.
                        scaleAndSave(scaledBitmap, fileIndex);
                    }
                } catch (Error | Exception error) {
                    scaleAndSave(scaledBitmap, fileIndex);
                }
            } catch (Error | Exception e) {
                // Scaling itself failed, so the next call tries again from the same source at the
                // next smaller size.
                scaleAndSave(originalBitmap, fileIndex);
            }
        } else {
            // Once the retries are used up, the image is recorded as failed but still counted, so
            // progress and the resume point move on.
            retryCount = 0;
            results.set(fileIndex, false);
            processedCount++;
            prefsEditor.putInt("count", processedCount);
            prefsEditor.commit();
        }
    }

    /**
     * Asks for finalization and garbage collection and ignores any exception; it runs before a
     * batch and after the loop.
     */
    public void collectGarbage() {
        try {
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) { }
    }

    /**
     * Reads the resume counter before startProcessing runs; the empty lists are replaced when the
     * job is loaded.
     */
    public void onCreate() {
        super.onCreate();
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = preferences.edit();
            processedCount = preferences.getInt("count", 0);
        } catch (Exception e) { }
        outputPaths = new ArrayList<>();
        inputPaths = new ArrayList<>();
        results = new ArrayList<>();

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        registerReceiver(notiReceiver, new IntentFilter("showNoti"));
    }

    /**
     * Each start reloads the job and starts a new task; START_REDELIVER_INTENT asks the system to
     * restart the service with the intent if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        startProcessing();
        return START_REDELIVER_INTENT;
    }

    public final void startProcessing() {
        collectGarbage();
        inputPaths.clear();
        Gson gson = new Gson();

        ConversionJob conversionJob = gson.fromJson(preferences.getString("MyObject", ""), ConversionJob.class);
        // Paths and flags are taken straight from the stored job, so their positions must line up
        // as described above.
        outputPaths = conversionJob.getPaths();
        results = conversionJob.getFlags();
        sizeMode = conversionJob.getName();
        sizeValues = conversionJob.getLabel();

        // The job is saved again with the same data and the RUNNING state.
        conversionJob = new ConversionJob();
        conversionJob.setState(ConversionJob.JobState.RUNNING);
        conversionJob.setPaths(outputPaths);
        conversionJob.setFlags(results);
        conversionJob.setName(sizeMode);
        conversionJob.setLabel(sizeValues);
        prefsEditor.putString("MyObject", gson.toJson(conversionJob));
        prefsEditor.commit();

        remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notifiaction);
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later require a notification channel; vibration and sound are turned off
        // for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "ANDROID_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSound(null);
        notificationBuilder.setContent(remoteViews);

        // Inputs sit at the even positions of outputPaths
        for (int i = 0; i < outputPaths.size(); i++) {
            // ["a.jpg", "a_out.jpg", "b.png", "b_out.png"] yields the inputs ["a.jpg", "b.png"].
            if (i % 2 == 0) {
                inputPaths.add(outputPaths.get(i));
            }
        }

        // onPreExecute runs first on the main thread, builds the notification and calls
        // startForeground; the images are then processed on a worker thread.
        new ResizeTask().execute();
    }

    /**
     * Returns true only when compress reports success; any exception or OutOfMemoryError returns
     * false, which sends the caller into a shrink-and-retry.
     */
    public final boolean saveBitmap(Bitmap bmp, int fileIndex) {
        try {

            File path;
            // This makes sure the chosen folder (the custom "folderPath" or the app's pictures
            // folder) exists; the image itself goes to the stored output path.
            if (preferences.getString("folderPath", null) == null || preferences.getString("folderPath", "").equals("")) {
                path = DialogHelper.getPicturesDir(getString(R.string.app_name));
            } else {
                path = new File(preferences.getString("folderPath", ""));
            }
            if (!path.exists()) {
                boolean created = path.mkdirs();
                if (!created)
                    return false;
            }

            File imageFile = new File(outputPaths.get(fileIndex));
            // The extension is taken from the last dot: ".png" selects PNG, anything else JPEG at
            // quality 100. A path with no dot makes substring throw, and the outer catch turns
            // that into false.
            String extension = outputPaths.get(fileIndex).substring(outputPaths.get(fileIndex).lastIndexOf("."));

            FileOutputStream fout = null;
            boolean saved = false;
            try {
                fout = new FileOutputStream(imageFile);

                if (extension.equals(".png")) {
                    saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);

                } else {
                    saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                }
                fout.flush();
                fout.close();
                // Asks the media scanner to index the new file so it appears in galleries.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            } catch (Exception | OutOfMemoryError e) {
                if (fout != null) fout.close();
            }
            // Each save attempt sleeps one second on the worker thread before returning.
            Thread.sleep(1000);
            return saved;
        } catch (Exception | OutOfMemoryError ignored) {
            return false;
        }
    }

    // Decodes at the larger target side, backing off by 10% after each failure
    public final Bitmap decodeScaled(Uri imageUri, float w, float h) {
        Bitmap out = null;

        // An 800x600 target decodes at 800, then 720, 640 and so on.
        if (w <= h) {
            w = h;
        }
        float factor = 1;

        while (factor > 0.1f) {
            int decodeSize = (int) (w * factor);
            try {
                out = BitmapUtils.decodeSampledFromUri(imageUri, this, decodeSize);

                return out;
            } catch (Error | Exception ignored) {
            }
            factor -= 0.1f;
        }

        return null;
    }

    public void onDestroy() {
        unregisterReceiver(notiReceiver);
        super.onDestroy();
    }

    /**
     * Returns null, so the service can only be started and not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Shares all of the service's state: doInBackground runs on a worker thread, while
     * onPreExecute and onPostExecute run on the main thread.
     */
    public class ResizeTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Built once in onPreExecute and reused for every progress and completion update.
         */
        public Notification notification;
        public int currentIndex = 0;

        @Override
        public Void doInBackground(Void... params) {
            // i starts at processedCount and is incremented first, so it becomes the 1-based
            // index; with a count of 2 and five inputs, inputs 3 to 5 are processed.
            for (int i = processedCount; i < inputPaths.size(); ) {
                i = i + 1;
                currentIndex = i;
                retryCount = 0;
                resizeImage(Uri.parse(inputPaths.get(i - 1)), i);
                // Progress for the last image is sent from onPostExecute instead, after the job is
                // marked complete.
                if (currentIndex != inputPaths.size()) {
                    broadcastProgress(currentIndex);
                }
            }
            collectGarbage();
            return null;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Removes the foreground notification before the completion view is posted again under
            // the same id.
            stopForeground(true);

            try {
                Intent intent = new Intent(BatchResizeService.this, ImageResizerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("way", "notification");
                intent.putExtra("open", false);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(BatchResizeService.this);
                stackBuilder.addParentStack(ImageResizerActivity.class);

                stackBuilder.addNextIntent(intent);
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                notificationBuilder.setContentIntent(resultPendingIntent);

                // The completion view shows the done text and a full bar, shows the button and
                // hides the bar.
                notification.contentView.setTextViewText(R.id.text, getResources().getString(R.string.process_complete));
                notification.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
                notification.contentView.setViewVisibility(R.id.buttonNotifyView, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, resultPendingIntent);

                notificationManager.notify(notificationId, notification);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } catch (Exception e) { }

            // This only holds when the loop reached the last input; with an empty input list both
            // values are 0, so the job is still marked completed.
            if (currentIndex == inputPaths.size()) {
                Gson gson = new Gson();

                ConversionJob conversionJob = new ConversionJob();
                conversionJob.setState(ConversionJob.JobState.COMPLETED);
                conversionJob.setPaths(outputPaths);
                conversionJob.setFlags(results);
                conversionJob.setName(sizeMode);
                conversionJob.setLabel(sizeValues);
                prefsEditor.putString("MyObject", gson.toJson(conversionJob));
                prefsEditor.commit();

                broadcastProgress(currentIndex);
                inputPaths.clear();
            }
            try {
                // The counter is reset in every case, so the next start begins from the first
                // input; then the service stops itself.
                processedCount = 0;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("count", processedCount);
                editor.commit();
            } catch (Exception e) { }
            BatchResizeService.this.stopSelf();
        }

        /**
         * Updates the text to "n/total" and the bar; progress 3 of 10 shows "… :  3/10" with the
         * bar at 3 of 10.
         */
        public void onProgressUpdate(Integer... progress) {
            try {
                Intent intent = new Intent(BatchResizeService.this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("progress", true);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(BatchResizeService.this);
                stackBuilder.addParentStack(StartActivity.class);

                stackBuilder.addNextIntent(intent);
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                notificationBuilder.setContentIntent(resultPendingIntent);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, getResources().getString(R.string.service_process) + " :  " + progress[0] + "/" + inputPaths.size());
                notification.contentView.setProgressBar(R.id.progress_bar, inputPaths.size(), progress[0], false);
                notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, resultPendingIntent);

                notificationManager.notify(notificationId, notification);
            } catch (Exception e) { }
            super.onProgressUpdate(progress);
        }

        /**
         * Sends "myBroadcastProgress" with the current and total counts, and skips the
         * notification update when the final count is reached.
         */
        public final void broadcastProgress(int j) {
            if (j != inputPaths.size()) {
                onProgressUpdate(j);
            }
            try {
                Intent intent = new Intent("myBroadcastProgress");
                intent.putExtra("progress", j);
                intent.putExtra("max", inputPaths.size());

                getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) { }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                notification = notificationBuilder.build();
                notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notifiaction1);
                notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
                notification.contentView.setTextViewText(R.id.text, getResources().getString(R.string.service_process) + "      " + getResources().getString(R.string.plzwait));
                notification.contentView.setProgressBar(R.id.progress_bar, inputPaths.size(), processedCount, false);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) { }
            startForeground(notificationId, notification);
        }
    }
}
