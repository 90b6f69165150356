/*
 * Draws a circle centred in the view whose radius is driven by an endlessly repeating two-second
 * ValueAnimator. The animator is rebuilt for the current size, started when the view is attached
 * to a window and cancelled when it is detached.
 */
package com.mellenor.volumebooster.weidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import core.ui.app.widget.VolumeButtonUpdateListener;

public class VolumeButton extends View {
    public Paint paint;
    public RectF rect;
    public ValueAnimator animator;
    public int radius;
    public int minRadius = 1;

    public VolumeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0x44FFFFFF);
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are computed in int arithmetic around the centre, so a radius above half the
        // size draws past the view edges.
        rect.set(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
        canvas.drawOval(rect, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change replaces the animator, and the old one is cancelled first so two never run
        // together.
        if (animator != null) {
            animator.cancel();
        }
        // The end radius is the width divided by 1.9, so a 190 px wide view animates from
        // minRadius up to 100, a little more than its half-width of 95.
        animator = ValueAnimator.ofInt(minRadius, (int) (getWidth() / 1.9f));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);//无限循环
        animator.setRepeatMode(ValueAnimator.RESTART);//重新开始
        animator.addUpdateListener(new VolumeButtonUpdateListener(this));
        animator.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
