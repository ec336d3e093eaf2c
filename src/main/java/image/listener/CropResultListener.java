package image.listener;

import android.graphics.Bitmap;

/**
 * Callback receiving a bitmap together with an integer value index.
 */
public interface CropResultListener {
    void onBitmapReady(Bitmap bitmap, int index);
}
