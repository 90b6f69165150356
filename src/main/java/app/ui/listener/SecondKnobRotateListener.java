/*
 * Handles drag-to-rotate the same way as the volume knob, but applies it to rotateButton2 through
 * applyGainAngle; each touch event vibrates for 100 ms.
 */
package app.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import app.common.AppUtils;

import com.mellenor.volumebooster.activity.MainActivity;

public class SecondKnobRotateListener implements View.OnTouchListener {
    public final MainActivity activity;
    //旋转按钮的旧角度
    public float lastAngle;

    public SecondKnobRotateListener(MainActivity activity) {
        this.activity = activity;
        // Starts at −1, the marker for no previous angle, so the first event of each drag rotates
        // nothing and only records the rotation of rotateButton2.
        this.lastAngle = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int midX = v.getWidth() / 2;
        int midY = v.getHeight() / 2;
        // 计算需要旋转的角度
        float angle = AppUtils.touchAngle(midX, midY, x, y);
        //与旧角度的差
        float angleDelta = angle - this.lastAngle;

        activity.vibrator.vibrate(100);

        //有旧角度时才旋转
        if (this.lastAngle != -1) {
            this.activity.applyGainAngle(this.activity.rotateButton2.getRotation() + angleDelta);
        }
        this.lastAngle = this.activity.rotateButton2.getRotation();
        //松开手的时候
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // Resetting on up or cancel makes the next drag begin without rotating. Without the
            // reset, the next drag would jump straight to the angle of the new touch point.
            this.lastAngle = -1;
        }
        return true;
    }
}
