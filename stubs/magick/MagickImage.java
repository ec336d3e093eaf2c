// Stand-in for magick.MagickImage of JMagick / android-lib-magick (Java plus native code, not
// served; Debian's libjmagick6 aborts inside new MagickImage(ImageInfo) here): decodes, scales and
// encodes through android.graphics. The output format follows the file name's extension.
package magick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import magick.util.AndroidMagick;

public class MagickImage {

    // ImageMagick's default JPEG/WebP quality when none is given.
    private static final int DEFAULT_QUALITY = 92;

    private final Bitmap bitmap;
    private String fileName;
    // An ImageMagick CompressionType (5 = JPEGCompression); the encoder follows the extension.
    private int compression;

    /** Reads the file the ImageInfo names. */
    public MagickImage(ImageInfo info) throws MagickException {
        if (info == null || info.fileName == null || !new File(info.fileName).isFile()) {
            throw new MagickException("unable to open image `" + (info == null ? null : info.fileName) + "'");
        }
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(info.fileName);
        } catch (OutOfMemoryError e) {
            throw new MagickException("memory allocation failed `" + info.fileName + "'", e);
        }
        if (decoded == null) {
            throw new MagickException("no decode delegate for this image format `" + info.fileName + "'");
        }
        this.bitmap = decoded;
        this.fileName = info.fileName;
    }

    private MagickImage(Bitmap bitmap, String fileName) {
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    /** The decoded pixels (read by magick.util.MagickBitmap). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** A new image of exactly width x height. */
    public MagickImage scaleImage(int width, int height) throws MagickException {
        if (width <= 0 || height <= 0) {
            throw new MagickException("negative or zero image size `" + width + "x" + height + "'");
        }
        try {
            return new MagickImage(Bitmap.createScaledBitmap(bitmap, width, height, true), fileName);
        } catch (OutOfMemoryError e) {
            throw new MagickException("memory allocation failed `" + width + "x" + height + "'", e);
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() throws MagickException {
        return fileName;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    /**
     * Writes to this image's file name (else the ImageInfo's) in the format of its extension:
     * jpg/jpeg, png or webp. The data goes to a temporary file in the cache folder first (see
     * AndroidMagick.setCacheDir), so a failed write leaves no partial output.
     */
    public boolean writeImage(ImageInfo info) throws MagickException {
        String target = fileName != null ? fileName : (info == null ? null : info.fileName);
        if (target == null) {
            throw new MagickException("no file name to write");
        }
        Bitmap.CompressFormat format = formatOf(target);
        File out = new File(target);
        File dir = AndroidMagick.getCacheDir();
        File temp = null;
        try {
            temp = File.createTempFile("magick", ".tmp", dir != null ? dir : out.getAbsoluteFile().getParentFile());
            OutputStream stream = new FileOutputStream(temp);
            boolean written;
            try {
                // Quality is fixed here; JMagick takes it from the ImageInfo's quality.
                written = bitmap.compress(format, format == Bitmap.CompressFormat.PNG ? 100 : DEFAULT_QUALITY, stream);
            } finally {
                stream.close();
            }
            if (!written) {
                throw new MagickException("unable to write image `" + target + "'");
            }
            if (!temp.renameTo(out)) {
                copy(temp, out);
            }
            return true;
        } catch (IOException e) {
            throw new MagickException("unable to open image `" + target + "': " + e.getMessage(), e);
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    private static Bitmap.CompressFormat formatOf(String name) throws MagickException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        } else if (ext.equals("png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (ext.equals("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        // Only these four extensions work here; ImageMagick also writes formats such as GIF and
        // BMP.
        throw new MagickException("no encode delegate for this image format `" + ext + "'");
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
