package image.listener;

import android.net.Uri;

/**
 * Callback delivering an image Uri together with an integer r.
 */
public interface ImageActionListener {
    void onImageResult(int r, Uri uri);
}
