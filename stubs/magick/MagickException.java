// Stand-in for magick.MagickException of JMagick / android-lib-magick (Java plus native code, not
// served; Debian's libjmagick6 aborts here): the checked exception every magick call reports with.
package magick;

public class MagickException extends Exception {

    public MagickException(String message) {
        super(message);
    }

    public MagickException(String message, Throwable cause) {
        super(message, cause);
    }
}
