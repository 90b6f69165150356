/*
 * Handles the two broadcasts a notification can send. A tap removes the notification and opens the
 * app's launch activity with the tap's action and parameters attached, while a dismissal only
 * removes it. Both find the notification through the int extra "notify_key_id", which defaults to
 * -1 when absent.
 */
package com.mellenor.volumebooster.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.booster.app.notification.NotificationHelper;

import com.mellenor.volumebooster.app.VolumeApplaction;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals(intent.getAction(), NotificationHelper.clickAction)){
            System.out.println("通知栏点击 ");

            String action = intent.getStringExtra("notify_key_action");
            Bundle params = intent.getBundleExtra("notify_params_key");
            if(params==null){
                params=new Bundle();
            }
            int id = intent.getIntExtra("notify_key_id", -1);
            // A tap without an action is ignored and the notification stays. Example: the
            // service's notification carries action "action_audio" and id 1, so tapping it cancels
            // id 1 and launches the app with that action.
            if(!TextUtils.isEmpty(action)){
                NotificationHelper.getInstance().cancelNotification(id);
                Intent launch = context.getPackageManager()
                        .getLaunchIntentForPackage(VolumeApplaction.appInstance.getPackageName());
                // NEW_TASK is needed because a receiver's context is not an activity.
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Bundle pars = intent.getBundleExtra("notify_params_key");
                launch.putExtra("notify_key_action", action);
                if(pars!=null){
                    launch.putExtra("notify_params_key", pars);
                }
                context.startActivity(launch);
            }
        } else if(TextUtils.equals(intent.getAction(), NotificationHelper.cancelAction)){
            System.out.println("通知栏取消 ");
            int id = intent.getIntExtra("notify_key_id", -1);
            NotificationHelper.getInstance().cancelNotification(id);
        }
    }
}
