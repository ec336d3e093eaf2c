/*
 * Keeps the crop box at a fixed aspect ratio after an edge moves. It updates the handler's own
 * edge, then moves TOP and BOTTOM by equal amounts to the height the ratio gives. When either of
 * them lies outside the margin and isOutOfBounds allows, it snaps that edge to the image and
 * shifts the opposite edge by the negated snap result.
 */
package view.crop;

import android.graphics.Rect;

public class CropHandler extends EdgeBase {

    public CropEdge edges;

    public CropHandler(CropEdge edges) {
        super(null, edges);
        this.edges = edges;
    }

    @Override
    public void layoutEdges(float minWidth, float minHeight, float aspectRatio, Rect imageBounds, float touchRadius) {
        this.edges.adjustCoordinate(minWidth, minHeight, imageBounds, touchRadius, aspectRatio);
        float top = CropEdge.LEFT.getCoordinate();
        float left = CropEdge.TOP.getCoordinate();
        float right = CropEdge.RIGHT.getCoordinate();
        float bottom = CropEdge.BOTTOM.getCoordinate();
        // Spread the height change evenly over the top and bottom edges to keep the aspect ratio
        float offset = (AspectRatioHelper.calculateHeight(top, right, aspectRatio) - (bottom - left)) / 2.0F;
        // Example: a required height of 120 against a current 100 gives an offset of 10, so TOP
        // moves up 10 and BOTTOM down 10.
        CropEdge.TOP.setCoordinate(left - offset);
        CropEdge.BOTTOM.setCoordinate(bottom + offset);
        if (CropEdge.TOP.isOutsideMargin(imageBounds, touchRadius) && !this.edges.isOutOfBounds(CropEdge.TOP, imageBounds, aspectRatio)) {
            CropEdge.BOTTOM.offset(-CropEdge.TOP.snapToRect(imageBounds));
            this.edges.adjustForAspectRatio(aspectRatio);
        }

        if (CropEdge.BOTTOM.isOutsideMargin(imageBounds, touchRadius) && !this.edges.isOutOfBounds(CropEdge.BOTTOM, imageBounds, aspectRatio)) {
            CropEdge.TOP.offset(-CropEdge.BOTTOM.snapToRect(imageBounds));
            this.edges.adjustForAspectRatio(aspectRatio);
        }

    }
}
