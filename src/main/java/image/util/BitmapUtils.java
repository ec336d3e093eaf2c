/*
 * Stateless helpers for decoding, sizing and rotating bitmaps, plus dp conversion and dialog
 * layout. Uris are first resolved to file paths through the content resolver; decodeSampledBitmap
 * then reads only the bounds, decodes at a whole-number sample size, scales the longer side down
 * to the limit and applies the EXIF rotation.
 */
package image.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BitmapUtils {
    public static BitmapFactory.Options readOptions(Uri uri, Context context) {
        String path = getFilePath(uri, context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Returns the largest n with n * desiredWidth not above the longer side, at least 1. Example:
     * 4000x3000 with 1000 gives 4, since 5 * 1000 exceeds 4000; 500x400 with 1000 gives 0, raised
     * to 1.
     */
    public static int calculateSampleSize(int actualWidth, int actualHeight, int desiredWidth) {
        int actualDimension = Math.max(actualWidth, actualHeight);
        int n = 1;
        while (n < Integer.MAX_VALUE) {
            if (n * desiredWidth > actualDimension) {
                n--;
                break;
            }
            n++;
        }
        if (n > 0)
            return n;
        return 1;
    }

    /**
     * Uses the DATA column of the first result row; falls back to the Uri path when the query
     * returns no cursor, and to the full Uri string when anything throws.
     */
    public static String getFilePath(Uri uri, Context context) {
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null)
                return uri.getPath();
            try {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return uri.toString();
        }
    }

    /**
     * Returns null rather than throwing when resolving or decoding fails.
     */
    public static Bitmap decodeSampledFromUri(Uri uri, Context context, int maxSize) throws java.io.IOException {
        try {
            return decodeSampledBitmap(getFilePath(uri, context), maxSize);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Uses the system display metrics, not the context's own resources
        DisplayMetrics displayMetrics = context.getResources().getSystem().getDisplayMetrics();
        // Example: density 2.0 turns 16 dp into 32 px; fractions are truncated.
        return (int) (dp * (displayMetrics.density / 1.0f));
    }

    /**
     * The params are only built here; the caller must apply them to the dialog's window.
     */
    public static WindowManager.LayoutParams getDialogLayoutParams(Dialog myDialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = myDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.7f;
        return lp;
    }

    /**
     * Fills only outWidth and outHeight, as a target size that scales the longer side (width on
     * ties) to maxSample. Example: 3000x2000 with 1000 gives ratio 1/3 and 1000x667 after
     * rounding.
     */
    public static BitmapFactory.Options computeScaledOptions(int bitmapWidth, int bitmapHeight, int maxSample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float ratio = (bitmapWidth > bitmapHeight || bitmapHeight <= bitmapWidth) ? (float) maxSample / (float) bitmapWidth :
                (float) maxSample / (float) bitmapHeight;

        options.outWidth = (int) (((float) bitmapWidth) * ratio + 0.5f);
        options.outHeight = (int) (((float) bitmapHeight) * ratio + 0.5f);
        return options;
    }

    @SuppressLint("UseValueOf")
    public static Bitmap decodeSampledBitmap(String filepath, int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        // A fresh options object is needed because the first one still has inJustDecodeBounds set.
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        scaledOptions.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, size);
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, scaledOptions);
        Matrix matrix = new Matrix();
        // After sampling the image can still exceed size; this scale fits the longer side to size
        // using the target from computeScaledOptions.
        if (bitmap.getWidth() > size || bitmap.getHeight() > size) {
            scaledOptions = computeScaledOptions(bitmap.getWidth(), bitmap.getHeight(), size);
            matrix.postScale(((float) scaledOptions.outWidth) / ((float) bitmap.getWidth()), ((float) scaledOptions.outHeight) / ((float) bitmap.getHeight()));
        }
        // Build.VERSION.SDK holds the API level as a string; above 4 the EXIF rotation angle is
        // added after the scale.
        if (new Integer(Build.VERSION.SDK).intValue() > 4) {
            int rotation = ExifHelper.getRotation(filepath);
            if (rotation != 0)
                matrix.postRotate((float) rotation);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns null for a null bitmap; otherwise an aspect-preserving copy fitted into the required
     * box, sizes truncated to ints.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int requiredWidth, int requiredHeight) {
        if (bitmap == null) {
            return null;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float reqWidth = requiredWidth;
        float heightForWidth = reqWidth / bitmapRatio;
        float reqHeight = requiredHeight;
        float widthForHeight = bitmapRatio * reqHeight;
        // Fit the bitmap into the required box, keeping its aspect ratio
        if (reqWidth <= reqWidth && heightForWidth <= reqHeight) {
            width = (int) reqWidth;
            height = (int) heightForWidth;
        } else if (widthForHeight <= reqWidth && reqHeight <= reqHeight) {
            width = (int) widthForHeight;
            height = (int) reqHeight;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, false);
    }
}
