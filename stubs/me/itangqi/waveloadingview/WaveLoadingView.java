// Stand-in for me.itangqi.waveloadingview.WaveLoadingView of the WaveLoadingView library (not
// served by the registry): a round loading shape filled from the bottom up to its progress, drawn
// plainly without the wave animation.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a circle outline with its lower half filled, because progress is fixed at 50 and has no
 * setter here; unlike the library's view, nothing moves, as no wave animation runs.
 */
public class WaveLoadingView extends View {

    // The library's default progress value.
    private final int progressValue = 50;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.parseColor("#3F51B5"));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#803F51B5"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - borderPaint.getStrokeWidth();
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        float top = cy + radius - 2 * radius * progressValue / 100f;
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(cx - radius, top, cx + radius, cy + radius, fillPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }
}
