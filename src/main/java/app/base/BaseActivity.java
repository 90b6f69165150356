/*
 * Base activity that never returns a null intent and can draw its content behind a transparent
 * status bar. It routes permission results with request code 1007 to one-shot callbacks in
 * PermissionRegistry. Results for other codes go to the framework handler.
 */
package app.base;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.permission.PermissionRegistry;
import app.permission.PermissionResultTask;
import app.task.Scheduler;

public class BaseActivity extends androidx.fragment.app.FragmentActivity
        implements View.OnClickListener {

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        // Returning an empty Intent lets callers read extras without a null check; lookups on it
        // simply find nothing.
        if (intent == null) {
            return new Intent();
        }

        return intent;
    }

    /**
     * Keeps the existing system UI flags and adds layout-stable and layout-fullscreen, so content
     * is laid out under the status bar, which is painted transparent.
     */
    public void applyFullscreen() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flag = window.getDecorView().getSystemUiVisibility();
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flag);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1007) {
            String key = "";
            synchronized (PermissionRegistry.callbacks) {
                if (PermissionRegistry.callbacks.size() != 0) {
                    // the key joins the last dot-separated part of each permission name
                    if (!(permissions == null || permissions.length == 0)) {
                        StringBuilder sb = new StringBuilder();
                        // For example, ["android.permission.CAMERA",
                        // "android.permission.RECORD_AUDIO"] gives "CAMERARECORD_AUDIO". Empty
                        // names add nothing, and the order counts, so a callback is found only
                        // under a key built from the same names in the same order.
                        for (String perm : permissions) {
                            if (!TextUtils.isEmpty(perm)) {
                                String[] split = perm.split("\\.");
                                if (split.length != 0) {
                                    sb.append(split[split.length - 1]);
                                }
                            }
                        }
                        key = sb.toString();
                    }
                    // remove() makes each callback fire at most once; if no entry matches the key,
                    // the result is dropped.
                    PermissionRegistry.PermissionCallback callback = PermissionRegistry.callbacks.remove(key);
                    if (callback != null) {
                        // The callback runs later, through a 300 ms delayed PermissionResultTask
                        // on the Scheduler, not inline while the registry lock is held.
                        Scheduler.getInstance().postDelayed(new PermissionResultTask(callback, permissions, grantResults), 300);
                    }
                }
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
