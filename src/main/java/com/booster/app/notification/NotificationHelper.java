/*
 * A lazily built singleton on the application context that owns the notification manager and a
 * private preferences file named notification. On construction it registers the app's notification
 * channel, and cancelNotification removes a posted notification by its id.
 */
package com.booster.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;

import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.app.VolumeApplaction;

/**
 * The app's notification channel, the actions its notification sends to NotificationReceiver,
 * and cancelling a notification.
 */
public class NotificationHelper {
    /**
     * Intent actions for clicks and dismissals; the receiving side must use these exact strings.
     */
    public static final String clickAction = "com.mellenor.volumebooster.NOTIFICATION_CLICK";
    public static final String cancelAction = "com.mellenor.volumebooster.NOTIFICATION_CANCEL";
    public static final String channelId = "volume_booster";
    public static Bitmap largeIcon;

    public static NotificationHelper instance;

    public final NotificationManager notificationManager;
    public final SharedPreferences preferences;

    /**
     * Uses VolumeApplaction.appInstance, so the application must be created before the first call.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(VolumeApplaction.appInstance);
        }
        return instance;
    }

    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
        // Channels exist only from Android O on, so earlier versions skip this; creating the
        // channel again with the same id on a later run does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }
}
