package image.util;

import android.media.ExifInterface;

/**
 * EXIF orientation of an image file in degrees: 0, 90, 180 or 270. Never throws; an unreadable
 * file or a missing tag gives 0. The three names are the ones the callers use.
 */
public class ExifHelper {

    public static int getRotation(String path) {
        try {
            // A missing tag reads as NORMAL and gives 0. Flipped or transposed orientations also
            // fall to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable or missing file gives 0 instead of an exception.
            return 0;
        }
    }

    public static int getExifRotation(String path) {
        return getRotation(path);
    }

    public static int getOrientation(String path) {
        return getRotation(path);
    }
}
