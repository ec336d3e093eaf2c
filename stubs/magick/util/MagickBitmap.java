// Stand-in for magick.util.MagickBitmap of android-lib-magick (Java plus native code, not served):
// turns a MagickImage into an android.graphics.Bitmap for display.
package magick.util;

import android.graphics.Bitmap;

import magick.MagickException;
import magick.MagickImage;

public class MagickBitmap {

    /** A Bitmap of the image whose longer side is at most maxSize (never enlarged). */
    public static Bitmap ToReducedBitmap(MagickImage image, long maxSize) throws MagickException {
        int width = image.getWidth();
        int height = image.getHeight();
        long longer = Math.max(width, height);
        if (maxSize <= 0 || longer <= maxSize) {
            return image.getBitmap();
        }
        int w = (int) Math.max(1, width * maxSize / longer);
        int h = (int) Math.max(1, height * maxSize / longer);
        return image.scaleImage(w, h).getBitmap();
    }
}
