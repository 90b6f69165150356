/*
 * A single shared instance that posts runnables to the main looper, so work sent from any thread
 * runs on the main thread.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread's looper, now or after a delay.
 */
public class Scheduler {

    public static final Scheduler INSTANCE = new Scheduler();

    public static Scheduler getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        // A fresh Handler is made per call; all of them share the main looper's queue.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
