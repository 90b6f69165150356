/*
 * Robolectric tests of the app's start: the splash screen's timing and exits, the billing state
 * after a fresh start, permission result delivery, the knob angle and analytics logging. Each test
 * runs on a fresh app from FreshApp and uses Host to start requested activities and advance the
 * main looper.
 */
package com.mellenor.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import app.base.SubscribeHelper;
import app.billing.SubscriptionManager;
import app.common.AppUtils;
import app.permission.PermissionRegistry;

import com.mellenor.volumebooster.activity.MainActivity;
import com.mellenor.volumebooster.activity.SplashActivity;
import com.mellenor.volumebooster.activity.SubscribeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AppStartTest extends FreshApp {

    @Test
    public void splashOpensMainThenSubscribeAfterThreeSecondsAndFinishes() throws Exception {
        SplashActivity splash = Host.start(SplashActivity.class);
        // Creating the splash registered it through ActivityTracker, so it is the newest activity.
        assertSame(splash, SubscribeHelper.INSTANCE.getActivity());
        Host.pass(2900);
        // At 2.9 seconds the delayed start has not fired yet.
        assertNull(nextStarted());

        // Crossing three seconds fires it: the splash finishes and requests MainActivity, then
        // SubscribeActivity.
        Host.pass(200);
        assertTrue(splash.isFinishing());
        List<Activity> opened = Host.startRequested();
        assertEquals(MainActivity.class, opened.get(0).getClass());
        assertEquals(SubscribeActivity.class, opened.get(1).getClass());
        // Passing no time still runs pass's cleanup, which destroys the finished splash so only
        // the two new screens remain listed.
        Host.pass(0);
        assertEquals(opened, SubscribeHelper.INSTANCE.items);
    }

    @Test
    public void splashLeftWithBackOpensNothing() throws Exception {
        SplashActivity splash = Host.start(SplashActivity.class);
        Host.pass(1000);
        // Back is pressed at one second; the next pass destroys the splash, and the remaining 2.1
        // s carry the clock past three seconds with nothing started.
        splash.onBackPressed();
        Host.pass(0);
        Host.pass(2100);
        assertNull(nextStarted());
    }

    @Test
    public void splashFinishesAtOnceWhenAnotherScreenIsOpen() throws Exception {
        Host.start(SubscribeActivity.class);
        // A screen is already listed, so the splash finishes during setup instead of waiting.
        SplashActivity splash = Host.start(SplashActivity.class);
        assertTrue(splash.isFinishing());
        Host.pass(3100);
        assertNull(nextStarted());
    }

    @Test
    public void freshStartEndsUnpaidWithBillingUnavailable() {
        // Lets queued main-thread work run first; the test then expects code 3, which its name
        // calls billing unavailable, and neither flag set.
        Host.pass(0);
        SubscriptionManager manager = SubscriptionManager.getInstance();
        assertFalse(manager.isSubscribed());
        assertFalse(manager.isRestored());
        assertEquals(3, manager.getLastResponseCode());
    }

    @Test
    public void permissionResultReachesItsCallbackOnceAfter300ms() {
        SplashActivity activity = Host.start(SplashActivity.class);
        final List<int[]> results = new ArrayList<>();
        // The key joins the last parts of both permission names, matching the lookup in
        // onRequestPermissionsResult.
        PermissionRegistry.callbacks.put("CAMERARECORD_AUDIO", new PermissionRegistry.PermissionCallback() {
            @Override
            public void onResult(String[] permissions, int[] grantResults) {
                results.add(grantResults);
            }
        });
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        int[] granted = {0, -1};
        // The same result arrives twice, yet only one delivery happens, 300 ms later.
        activity.onRequestPermissionsResult(1007, permissions, granted);
        activity.onRequestPermissionsResult(1007, permissions, granted);
        // At 299 ms nothing has been delivered; one more millisecond brings exactly one call, with
        // the very array that was passed in.
        Host.pass(299);
        assertTrue(results.isEmpty());
        Host.pass(1);
        assertEquals(1, results.size());
        assertSame(granted, results.get(0));

        PermissionRegistry.PermissionCallback waiting = new PermissionRegistry.PermissionCallback() {
            @Override
            public void onResult(String[] permissions, int[] grantResults) {
                results.add(grantResults);
            }
        };
        PermissionRegistry.callbacks.put("CAMERA", waiting);
        // A result for RECORD_AUDIO alone looks up the key RECORD_AUDIO, so the CAMERA callback is
        // neither called nor removed.
        activity.onRequestPermissionsResult(1007, new String[]{"android.permission.RECORD_AUDIO"}, granted);
        Host.pass(1000);
        assertEquals(1, results.size());
        assertSame(waiting, PermissionRegistry.callbacks.get("CAMERA"));
    }

    @Test
    public void knobAngleIsZeroUpAndGrowsClockwise() {
        // With centre (50, 50), points straight up, right, down and left give 0, 90, 180 and 270.
        assertEquals(0f, AppUtils.touchAngle(50, 50, 50, 10), 0.01f);
        assertEquals(90f, AppUtils.touchAngle(50, 50, 90, 50), 0.01f);
        assertEquals(180f, AppUtils.touchAngle(50, 50, 50, 90), 0.01f);
        assertEquals(270f, AppUtils.touchAngle(50, 50, 10, 50), 0.01f);
    }

    @Test
    public void analyticsEventCarriesTheStoredChannel() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("adChannel", "newsletter").commit();
        ShadowLog.clear();
        AppUtils.logEvent("pre_view", SubscriptionManager.productId);
        boolean logged = false;
        // The message is looked for under the DeepSleep tag at INFO level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeepSleep")) {
            logged |= item.type == Log.INFO && item.msg.contains("event pre_view, product com.volumebooster.free, channel newsletter");
        }
        assertTrue(logged);
    }
}
