/*
 * Turns touches on the ring of the inherited ProgressCircle into progress values, like a circular
 * seek bar. A press within touchTolerance of ringRadius starts tracking. Each handled down, move
 * and up then maps the touch angle onto minProgress..maxProgress through updateProgress, which
 * reports changes to the listener. Touches that are not handled fall through to the superclass.
 */
package com.mellenor.volumebooster.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import core.ui.app.widget.ProgressCircle;

public class SeekCircle extends ProgressCircle {
    public OnSeekCircleChangeListener listener;

    public boolean tracking = false;
    public float lastDx;
    public int turns = 0;
    /**
     * setEnabled and isEnabled use this field instead of View's own flag; when it is false,
     * onTouchEvent consumes nothing.
     */
    public boolean enabled = true;

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener l) {
        this.listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return false;
        }
        boolean handled = false;
        boolean clicked = false;

        float dx = event.getX() - centerX;
        // dy is flipped so that points above the center have a positive dy.
        float dy = centerY - event.getY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float slop = Math.abs(distance - ringRadius);
        if (slop <= touchTolerance) {
            clicked = true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (clicked) {
                    tracking = true;
                    lastDx = dx;
                    turns = 0;
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            case MotionEvent.ACTION_UP:
                // A release is handled only if a press on the ring started tracking; any other
                // lift goes to the superclass.
                handled = tracking;
                tracking = false;
                break;
        }

        int diff = maxProgress - minProgress;
        if (handled) {
            // Gives a clockwise fraction measured from the top of the ring: 0 above the center,
            // 0.25 to the right, 0.5 below and 0.75 to the left; with minProgress 0 and
            // maxProgress 100, a touch to the right yields 25.
            float angle = (float) ((Math.atan2(-dx, -dy) + Math.PI) / (2 * Math.PI));
            updateProgress(minProgress + Math.round(diff * angle));

            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                // Maintain circling count
                boolean up = dy > 0 && lastDx >= 0 && dx < 0;
                boolean down = dy > 0 && lastDx <= 0 && dx > 0;

                if (up) turns--;
                else if (down) turns++;

                turns = Math.max(-1, Math.min(1, turns));
            }

            lastDx = dx;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                    // With a listener, a press returns here; either way, every handled event
                    // returns true.
                    return true;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean updateProgress(int progress) {
        // Forwards only changes that ProgressCircle reports, and always passes fromUser as false,
        // even for updates driven by touch.
        boolean changed = super.updateProgress(progress);
        if (changed && listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
        return changed;
    }

    public interface OnSeekCircleChangeListener {
        void onStopTrackingTouch(SeekCircle seekCircle);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);
    }
}
