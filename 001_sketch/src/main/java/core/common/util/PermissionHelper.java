/*
 * Checks and requests the storage permissions. isGranted works per instance on its context. The
 * request goes through a static listener that a screen registers first. The request is made only
 * when that listener is an Activity, which then receives the result under REQUEST_STORAGE.
 */
package core.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** The storage permission that the screens need to read and write the app's files. */
public class PermissionHelper {
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int REQUEST_STORAGE = 9000;
    /**
     * Static, so one listener is shared by every caller. The screen that registered last receives
     * the requests.
     */
    private static PermissionListener listener;
    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        for (String permission : STORAGE) {
            // One missing permission is enough to report false. true means both were granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void setPermissionListener(PermissionListener permissionListener) {
        listener = permissionListener;
    }

    /** Asks for the permission on behalf of the listener's screen, which is told the outcome. */
    public static void requestPermissions(Context context) {
        // The context argument isn't used. With no listener, or one that isn't an Activity,
        // nothing is requested.
        if (listener instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) listener, STORAGE, REQUEST_STORAGE);
        }
    }
}
