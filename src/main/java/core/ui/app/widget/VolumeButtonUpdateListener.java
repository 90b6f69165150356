/*
 * An animator listener that copies each animated value into the button's radius and asks the
 * button to redraw.
 */
package core.ui.app.widget;

import android.animation.ValueAnimator;

import com.mellenor.volumebooster.weidget.VolumeButton;

/**
 * Moves the button's circle to the animated radius and redraws it.
 */
public class VolumeButtonUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final VolumeButton button;

    public VolumeButtonUpdateListener(VolumeButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs the animator to produce Integer values, as ValueAnimator.ofInt does.
        button.radius = (int) animation.getAnimatedValue();
        button.invalidate();
    }
}
