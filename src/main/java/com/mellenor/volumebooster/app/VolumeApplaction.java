/*
 * Sets up process-wide state when the application starts: it publishes the instance in a static
 * field, installs a pretty-printing log adapter, and hands the application to the SubscribeHelper
 * singleton. It then registers an ActivityTracker built on that helper and gets the
 * SubscriptionManager and Branch instances.
 */
package com.mellenor.volumebooster.app;

import android.app.Application;

import com.booster.app.base.ActivityTracker;
import com.orhanobut.logger.AndroidLogAdapter;
import app.base.SubscribeHelper;
import app.billing.SubscriptionManager;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import io.branch.referral.Branch;

public class VolumeApplaction extends Application {
    public static VolumeApplaction appInstance;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the receiver and the service read appInstance, and
        // Application.onCreate runs before they are created.
        VolumeApplaction.appInstance=this;

        // Log lines carry thread info and three method lines under one fixed tag.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodOffset(0)
                .tag("DeepSleep")
                .methodCount(3)
                .build();
        AndroidLogAdapter logAdapter = new AndroidLogAdapter(formatStrategy);
        Logger.addLogAdapter(logAdapter);

        SubscribeHelper subscribeHelper = SubscribeHelper.INSTANCE;
        subscribeHelper.application = this;
        registerActivityLifecycleCallbacks(new ActivityTracker(subscribeHelper));
        // The return value is unused; the call is made only for its effect.
        SubscriptionManager.getInstance();
        Branch.getAutoInstance(this);
    }
}
