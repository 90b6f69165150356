/*
 * A shared static map from a permission key to the callback awaiting that result; for CAMERA and
 * RECORD_AUDIO the key is CAMERARECORD_AUDIO.
 */
package app.permission;

import java.util.HashMap;

/**
 * Callbacks waiting for a permission result, keyed by the joined last parts of the permission
 * names (see BaseActivity.onRequestPermissionsResult).
 */
public class PermissionRegistry {

    public static final HashMap<String, PermissionCallback> callbacks = new HashMap<>();

    public interface PermissionCallback {
        void onResult(String[] permissions, int[] grantResults);
    }
}
