/*
 * Lifecycle callbacks that mirror created activities into SubscribeHelper.items: each is appended
 * when created and removed when destroyed, so the list stays oldest first and getActivity returns
 * the newest one still alive. Paused or stopped activities stay listed; the other callbacks do
 * nothing. It takes effect only once registered with the Application.
 */
package com.booster.app.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.base.SubscribeHelper;

/**
 * Keeps SubscribeHelper.items in step with the activities that are created and destroyed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final SubscribeHelper helper;

    public ActivityTracker(SubscribeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        helper.items.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        helper.items.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
