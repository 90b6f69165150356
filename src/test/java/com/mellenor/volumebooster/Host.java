/*
 * Plays the system's part for the tests: it builds activities through Robolectric controllers and
 * remembers them, starts the activities and the service the app requested, and advances the main
 * looper's clock. MainActivity's two handlers are wrapped in PacedHandler so its zero-delay
 * polling cannot spin forever, and pass destroys finishing activities after each advance.
 */
package com.mellenor.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.mellenor.volumebooster.activity.MainActivity;
import com.mellenor.volumebooster.service.VolumeBoosterServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part that Android plays for the app under Robolectric: it starts the activities and
 * the service that the app asked the system for, and lets time pass on the main looper.
 */
public final class Host {
    public static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Every controller is kept so that pass can later destroy the activities that finish.
        controllers.add(controller);
        // The activity object exists before setup runs its lifecycle, so the handlers are swapped
        // before onCreate.
        if (controller.get() instanceof MainActivity) {
            MainActivity main = (MainActivity) controller.get();
            main.handler = new PacedHandler(main.handler);
            main.progressHandler = new PacedHandler(main.progressHandler);
        }
        return controller;
    }

    public static <T extends Activity> T start(Class<T> type) {
        return build(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Starts the activities the app asked for, oldest request first, so the newest is in front.
     */
    public static List<Activity> startRequested() throws ClassNotFoundException {
        List<Intent> requests = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity hands back the newest request first and removes it; the reverse
        // below restores request order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            requests.add(intent);
        }
        Collections.reverse(requests);
        List<Activity> started = new ArrayList<>();
        for (Intent request : requests) {
            Class<? extends Activity> type = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
            // Each request is built and taken through setup in order, so the last one started ends
            // up newest in SubscribeHelper.
            started.add(build(type, request).setup().get());
        }
        return started;
    }

    /**
     * Creates the service the app asked to start, or returns null when it asked for none.
     */
    public static VolumeBoosterServices startRequestedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        // Only onCreate is run; no start command is delivered to the service.
        return Robolectric.buildService(VolumeBoosterServices.class, intent).create().get();
    }

    /**
     * Lets time pass on the main looper, then destroys the activities that finished.
     */
    public static void pass(long millis) {
        // Runs every task due within millis, including tasks posted meanwhile, and moves the clock
        // forward by millis.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            // Finishing alone does not destroy an activity under Robolectric, so pass does it; the
            // check skips activities already destroyed.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    /**
     * MainActivity polls the volume and the play position by posting again with no delay. A
     * device's looper runs other work between those repeats; Robolectric's paused looper, whose
     * clock stands still, would repeat them forever. Each repeat is moved 100 ms on instead.
     */
    public static final class PacedHandler extends Handler {
        public final Handler target;

        public PacedHandler(Handler target) {
            super(Looper.getMainLooper());
            this.target = target;
        }

        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            // Delivery time is floored at now plus 100 ms: a post with no delay at uptime 5000
            // runs at 5100, while a 500 ms delay is kept as it is.
            return super.sendMessageAtTime(msg, Math.max(uptimeMillis, SystemClock.uptimeMillis() + 100));
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Dispatching through the wrapped handler runs its own message handling and its posted
            // runnables.
            target.dispatchMessage(msg);
        }
    }
}
