/*
 * Runs as a foreground service that boosts audio output: it sets the music stream volume and
 * drives a LoudnessEnhancer on the global output mix, restoring the last saved boost when it
 * starts. onCreate also posts notification 1, whose tap and dismissal go as broadcasts to
 * NotificationReceiver. The same notification is made the foreground one, and a Timer starts
 * running NotifyTask. The static serviceInstance lets other code reach the running service, and
 * onDestroy clears it along with the timer, the notification and the effect.
 */
package com.mellenor.volumebooster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.booster.app.notification.NotificationHelper;
import com.booster.app.timer.NotifyTask;

import com.mellenor.volumebooster.R;
import com.mellenor.volumebooster.app.VolumeApplaction;
import com.mellenor.volumebooster.notification.NotificationReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeBoosterServices extends Service {
    public Timer timer;
    public SharedPreferences preferences;
    public int notificationId;
    /**
     * Set in onCreate and nulled in onDestroy, so it is non-null only while the service exists.
     */
    public static VolumeBoosterServices serviceInstance;
    /**
     * Created lazily by setVolumeBoost or setLoudnessEnabled. It stays null if construction
     * throws, and both methods then return without using it.
     */
    public LoudnessEnhancer loudnessEnhancer;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only by starting it.
        return null;
    }

    public void setLoudnessEnabled(boolean value){
        if (loudnessEnhancer == null) {
            try {
                // session 0 attaches the effect to the global output mix
                loudnessEnhancer = new LoudnessEnhancer(0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // A null value at this point means creating the effect failed, so the call does nothing.
        if (loudnessEnhancer == null) {
            return;
        }
        loudnessEnhancer.setEnabled(value);
    }

    /**
     * vol and boost are percentages. A vol of -1 leaves the stream volume untouched, as onCreate
     * does when it only restores the boost.
     */
    public void setVolumeBoost(int vol, int boost){
        System.out.println("更新增强 "+boost);
        System.out.println("更新增强 "+vol);
        if(vol!=-1){
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Example: vol 50 with a maximum of 15 gives 15 × 0.5 = 7.5, which is truncated to 7.
            int streamVolume = (int) (maxVolume*(((float) vol) / 100));

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
        if (loudnessEnhancer == null) {
            try {
                loudnessEnhancer = new LoudnessEnhancer(0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if (loudnessEnhancer == null) {
            return;
        }
        // boost percentage mapped onto a gain of up to 8000 mB
        int targetGain = (int) (8000 * ((float) boost/100));
        // Example: boost 50 gives 4000 mB and boost 100 the full 8000. The gain is set before the
        // effect is enabled, and any of the three caught exceptions is only printed.
        try {
            loudnessEnhancer.setTargetGain(targetGain);
            setLoudnessEnabled(true);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance=this;
        preferences = getSharedPreferences("main", Context.MODE_PRIVATE);
        // The saved value is a fraction, so 0.5 becomes a boost of 50; a missing key gives 0 and
        // so a gain of 0 mB.
        int gain = (int) (preferences.getFloat("lastEnhancer", 0f) * 100);
        setVolumeBoost(-1, gain);

        String title = VolumeApplaction.appInstance.getString(R.string.notification_tip);
        String body = VolumeApplaction.appInstance.getString(R.string.notification_tip);
        //生成PendingIntent
        PendingIntent pendingIntent = null, cancelIntent = null;
        String channelId = NotificationHelper.channelId;
        Context mContext = VolumeApplaction.appInstance;
        Bitmap largeIcon = NotificationHelper.largeIcon;
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);

        //API大于26或者26.1时，需要传入channelId参数。

        String action = "action_audio";

        Intent cancel = new Intent(VolumeApplaction.appInstance ,  NotificationReceiver.class);

        Intent click = new Intent(VolumeApplaction.appInstance ,  NotificationReceiver.class);
        click.setAction(NotificationHelper.clickAction);
        click.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        click.putExtra("notify_key_action", action);
        click.putExtra("notify_key_id", 1);
        // Both PendingIntents use request code 1 but carry different actions, so they stay
        // distinct. FLAG_CANCEL_CURRENT replaces any earlier one with the same identity, so its
        // extras are current.
        pendingIntent  = PendingIntent.getBroadcast(mContext, 1,
                click, PendingIntent.FLAG_CANCEL_CURRENT);


        cancel.setAction(NotificationHelper.cancelAction);
        cancel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cancel.putExtra("notify_key_action", action);
        cancel.putExtra("notify_key_id", 1);
        cancelIntent = PendingIntent.getBroadcast(mContext, 1,
                cancel, PendingIntent.FLAG_CANCEL_CURRENT);

        //设置大图标
        if(largeIcon!=null)
        {
            // The icon is scaled here only below API 27. Example: with limits of 64 by 64, a 512
            // by 256 icon gets scale min(0.125, 0.25) = 0.125 and becomes 64 by 32. Math.max(1, …)
            // keeps a zero dimension from causing a division by zero.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O_MR1) {
                // scale the icon down to the compat notification limits
                Resources resources = mContext.getResources();
                int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
                int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
                if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                    double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                            (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                    largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(largeIcon.getWidth() * scale),
                            (int) Math.ceil(largeIcon.getHeight() * scale), true);
                }
            }

        }

        builder.setLargeIcon(largeIcon);

        // An empty title string falls back to the app name.
        builder.setContentTitle(TextUtils.isEmpty(title) ? (mContext.getResources().getString(R.string.app_name)) : title);//设置通知栏标题
        builder.setContentText(body);
        builder.setTicker(body);
        builder.setAutoCancel(true);

        int colorMine = VolumeApplaction.appInstance.getResources().getColor(R.color.colorAccent);
        builder.setColor(colorMine);
        builder.setOngoing(false);
        builder.setContentIntent(pendingIntent);

        builder.setSmallIcon(R.mipmap.ic_launcher);
        //设置取消通知意图
        builder.setDeleteIntent(cancelIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);// 设置该通知优先级

        // 引入声音、震动以及LED灯参数。7为三种效果全开。-1为默认，0为安静
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        NotificationHelper.getInstance().preferences.edit().putInt(String.format("id%d", 1), -1).apply();
        notification = builder.build();
        // A posting failure is only printed, so the service still goes on to the timer and the
        // foreground call.
        try {
            ((NotificationManager) VolumeApplaction.appInstance.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationId=1;
        timer = new Timer();
        TimerTask timerTask = new NotifyTask(this);
        // NotifyTask first runs 2 seconds after start and then every 6 seconds until onDestroy
        // cancels the timer.
        timer.schedule(timerTask, 2000, 6000);
        // A second build of the same builder under id 1 replaces the posted notification, so one
        // notification serves as both the tip and the foreground notice.
        startForeground(1, builder.build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        serviceInstance=null;

        // Cancelling the timer stops further NotifyTask runs.
        if(timer!=null){
            timer.cancel();
        }
        //移除通知
        ((NotificationManager) VolumeApplaction.appInstance.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(notificationId);
        // Disabling before release stops the boost on the global mix when the service ends.
        if(loudnessEnhancer != null){
            loudnessEnhancer.setEnabled(false);
            loudnessEnhancer.release();
        }
    }
}
