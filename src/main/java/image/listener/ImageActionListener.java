package image.listener;

import android.net.Uri;

/**
 * Callback delivering an image Uri together with an integer index.
 */
public interface ImageActionListener {
    void onImageResult(int index, Uri uri);
}
