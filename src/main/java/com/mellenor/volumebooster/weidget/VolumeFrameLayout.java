/*
 * A FrameLayout that clips everything it draws, children included, to a rounded rectangle inside
 * its padding, and reports size changes to an optional listener. The clip path is rebuilt from the
 * measured size after every measure and whenever the radius is set. draw applies the clip around
 * the normal drawing.
 */
package com.mellenor.volumebooster.weidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VolumeFrameLayout extends FrameLayout {
    public OnSizeChangedListener sizeChangedListener;
    public Path clipPath;
    public int cornerRadius = 0;

    public VolumeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        clipPath = new Path();
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        // Without this, a ViewGroup that draws nothing itself can have draw() skipped in favour of
        // drawing its children directly, which would bypass the clipping override.
        setWillNotDraw(false);
        // Converts 24 dp to pixels with the system display density, for example 48 px at density
        // 2.
        cornerRadius = (int) (24 * Resources.getSystem().getDisplayMetrics().density);
    }

    public final void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(
                getPaddingLeft(),
                getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight() - getPaddingBottom()
        ), cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath != null) {
            // Saving and then restoring to the returned count limits the clip to this layout's
            // drawing, leaving the canvas as the parent passed it.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateClipPath();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public void setRadius(int radius) {
        cornerRadius = radius;
        updateClipPath();
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
