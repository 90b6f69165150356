/*
 * A custom view that draws progress as a stroked arc: updateProgress clamps and stores the value,
 * onSizeChanged sizes the ring to the view, and onDraw turns the value into a sweep of up to 240
 * degrees.
 */
package core.ui.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows progress from minProgress to maxProgress as an arc over the knob's 240
 * degrees, which start at the lower left and run clockwise over the top to the lower right.
 */
public class ProgressCircle extends View {
    public float centerX;
    public float centerY;
    public float ringRadius;
    public float touchTolerance;
    public int minProgress = 0;
    public int maxProgress = 25;
    public int progress;
    public Paint paint;
    public RectF ringRect = new RectF();

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is 6 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xffE8B850);
    }

    public void setProgress(int progress) {
        updateProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamps to minProgress..maxProgress, stores and redraws; returns whether the value changed.
     */
    public boolean updateProgress(int progress) {
        // With the default range 0..25, a request of 30 is stored as 25 and -3 as 0; an unchanged
        // value skips the redraw.
        progress = Math.max(minProgress, Math.min(maxProgress, progress));
        if (progress == this.progress) {
            return false;
        }
        this.progress = progress;
        invalidate();
        return true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The radius is inset by the stroke width so the stroke stays inside the view. Example:
        // 200 x 200 px at density 2 gives a 12 px stroke and a radius of 88.
        ringRadius = Math.min(w, h) / 2f - paint.getStrokeWidth();
        touchTolerance = paint.getStrokeWidth() * 2;
        ringRect.set(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: progress 12 in 0..25 sweeps 240 * 12 / 25 = 115.2 degrees; at 25 the arc ends
        // at 150 + 240 = 390, which is 30 degrees, at the lower right.
        float sweep = 240f * (progress - minProgress) / (maxProgress - minProgress);
        // Canvas angles start at three o'clock; the knob's zero sits at 150 of them.
        canvas.drawArc(ringRect, 150f, sweep, false, paint);
    }
}
