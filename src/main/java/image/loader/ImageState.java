/*
 * Immutable, serializable record of a scale, a center point and an orientation, fixed at
 * construction.
 */
package image.loader;

import android.graphics.PointF;

import java.io.Serializable;

public class ImageState implements Serializable {
    public final float centerX;
    public final float centerY;
    public final float scale;
    public final int orientation;

    public ImageState(float scale, PointF center, int orientation) {
        this.scale = scale;
        // Copies the center into two floats, so later changes to the passed PointF don't affect
        // this state.
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public PointF getCenter() {
        return new PointF(this.centerX, this.centerY);
    }

    public int getOrientation() {
        return this.orientation;
    }

    public float getScale() {
        return this.scale;
    }
}
