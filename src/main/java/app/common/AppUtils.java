/*
 * Static helpers used across screens: logging an event with the stored ad channel, turning a touch
 * point into the knob's clockwise angle, and painting a text view with a horizontal gold gradient.
 */
package app.common;

import android.content.SharedPreferences;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mellenor.volumebooster.app.VolumeApplaction;
import com.orhanobut.logger.Logger;

/**
 * Shared helpers: analytics events, the knob angle and the gold text.
 */
public class AppUtils {

    /**
     * The "config" preferences, filled by MainActivity.
     */
    public static SharedPreferences configPrefs;

    /**
     * Logs an analytics event with its product and the channel SplashActivity stored.
     */
    public static void logEvent(String event, String productId) {
        // A missing channel is logged as an empty string rather than null.
        String channel = PreferenceManager.getDefaultSharedPreferences(VolumeApplaction.appInstance)
                .getString("adChannel", "");
        Logger.i("event %s, product %s, channel %s", event, productId, channel);
    }

    /**
     * The angle of (x, y) around the centre in degrees: 0 straight up, growing clockwise, in
     * [0, 360).
     */
    public static float touchAngle(int midX, int midY, float x, float y) {
        // atan2 takes the horizontal offset first and the inverted vertical offset second, so up
        // is 0 and right is 90. Example with centre (50, 50): point (10, 50) gives -90, and (-90 +
        // 360) % 360 = 270.
        double degrees = Math.toDegrees(Math.atan2(x - midX, midY - y));
        return (float) ((degrees + 360) % 360);
    }

    /**
     * Paints the text with a gradient from light gold to the dark gold of the dialogs.
     */
    public static void paintGold(TextView textView) {
        // The gradient spans exactly the measured width of the text; CLAMP holds the end colours
        // beyond it, and invalidate redraws with the new shader.
        float width = textView.getPaint().measureText(textView.getText().toString());
        textView.getPaint().setShader(new LinearGradient(0, 0, width, 0,
                0xffF6DC8C, 0xff9E6E0D, Shader.TileMode.CLAMP));
        textView.invalidate();
    }
}
