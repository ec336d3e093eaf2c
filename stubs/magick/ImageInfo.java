// Stand-in for magick.ImageInfo of JMagick / android-lib-magick (Java plus native code, not
// served): names the image file to read or write.
package magick;

public class ImageInfo {

    final String fileName;

    public ImageInfo(String fileName) {
        this.fileName = fileName;
    }
}
