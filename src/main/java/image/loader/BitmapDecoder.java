/*
 * Contract for decoding the image at a Uri into a Bitmap; lookup and I/O failures propagate to the
 * caller.
 */
package image.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

public interface BitmapDecoder {
    Bitmap decode(Context context, Uri uri) throws PackageManager.NameNotFoundException, IOException;
}
