/*
 * Captures a callback together with the permissions and grant results it should receive, so the
 * delivery can be posted and run later as a Runnable.
 */
package app.permission;

/**
 * Hands a permission result to its callback when run.
 */
public class PermissionResultTask implements Runnable {
    public final PermissionRegistry.PermissionCallback callback;
    public final String[] permissions;
    public final int[] grantResults;

    public PermissionResultTask(PermissionRegistry.PermissionCallback callback, String[] permissions, int[] grantResults) {
        this.callback = callback;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    @Override
    public void run() {
        // The arrays are passed on exactly as they were stored.
        callback.onResult(permissions, grantResults);
    }
}
