/*
 * Holds the application object and the list of open activities, oldest first, so code with no
 * context at hand can reach the newest screen; ActivityTracker appends on create and removes on
 * destroy.
 */
package app.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application and its open activities, oldest first (kept by ActivityTracker).
 */
public class SubscribeHelper {

    public static final SubscribeHelper INSTANCE = new SubscribeHelper();

    public Application application;
    public final List<Activity> items = new ArrayList<>();

    /**
     * The newest open activity, or null when none is open.
     */
    public Activity getActivity() {
        if (items.isEmpty()) {
            return null;
        }
        // The newest activity is last because activities are appended as they are created.
        return items.get(items.size() - 1);
    }
}
