/*
 * Boots the app from its launcher intent under Robolectric and dumps what a user would face, once
 * on the splash and once after it. start hands the intent to Host and lets three seconds of
 * scheduled time pass. It then calls Host.startRequested and Host.startRequestedService and lets
 * one more second pass before the second dump. print lists the activities held by SubscribeHelper
 * and hands the front one's decor view to texts for a depth-first walk.
 */
package com.mellenor.volumebooster;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.SubscribeHelper;

import com.mellenor.volumebooster.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher icon would, under Robolectric, and prints what it shows. Run by
 * the README's start command; left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Host.build(SplashActivity.class, launch).setup();
        print("splash");
        Host.pass(3000);
        Host.startRequested();
        Host.startRequestedService();
        Host.pass(1000);
        print("after the splash");
    }

    /**
     * Builds the whole report in one StringBuilder and prints it once. Finishing activities stay
     * in the list, marked, so a screen on its way out still shows in the dump.
     */
    public static void print(String moment) {
        StringBuilder out = new StringBuilder("== " + moment + ": open screens, oldest first ==\n");
        for (Activity activity : SubscribeHelper.INSTANCE.items) {
            out.append(activity.getClass().getSimpleName()).append(activity.isFinishing() ? " (finishing)\n" : "\n");
        }
        Activity front = SubscribeHelper.INSTANCE.getActivity();
        out.append("-- texts on ").append(front.getClass().getSimpleName()).append(" --\n");
        texts(front.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    /**
     * A hidden view returns before its children are visited, so nothing inside an INVISIBLE or
     * GONE group is printed. Buttons count too, since they are TextViews, and empty texts are
     * skipped.
     */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
