/*
 * Base class for the Robolectric tests: after each test it resets every static holder the app
 * keeps, and it offers helpers to find a shown dialog, click a view and read the next requested
 * activity.
 */
package com.mellenor.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ads.AdsListenerRegistry;
import app.base.SubscribeHelper;
import app.billing.SubscriptionManager;
import app.common.AppUtils;
import app.permission.PermissionRegistry;

import com.booster.app.notification.NotificationHelper;
import com.orhanobut.logger.Logger;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts a new process under Robolectric, but static state stays in the JVM: it is
 * cleared after every test, so the next one starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FreshApp {
    public final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearStaticState() {
        // Each line resets one static holder; any holder left out would carry activities, a
        // billing client, callbacks or log adapters into the next test.
        Host.controllers.clear();
        SubscribeHelper.INSTANCE.items.clear();
        SubscriptionManager.instance = null;
        NotificationHelper.instance = null;
        PermissionRegistry.callbacks.clear();
        AdsListenerRegistry.listeners.clear();
        AppUtils.configPrefs = null;
        Logger.clearLogAdapters();
    }

    public static <T extends Fragment> T dialog(Activity activity, Class<T> type) {
        // Runs pending main-thread work first, since showing a dialog commits its fragment
        // asynchronously; the lookup uses the simple class name that BaseDialog.showDialog uses as
        // its tag, and a fragment that is not added counts as absent.
        Host.pass(0);
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment != null && fragment.isAdded() ? type.cast(fragment) : null;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Lets the click's posted work run before the caller checks the result.
        Host.pass(0);
    }

    public Class<?> nextStarted() throws ClassNotFoundException {
        // Returns null when no start was requested; the intent it reads is consumed.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }
}
