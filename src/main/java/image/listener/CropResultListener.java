package image.listener;

import android.graphics.Bitmap;

/**
 * Callback receiving a bitmap together with an integer value n.
 */
public interface CropResultListener {
    void onBitmapReady(Bitmap bitmap, int n);
}
