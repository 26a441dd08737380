/*
 * Implemented by the screen that asks for storage access, which registers itself with
 * PermissionHelper to learn the outcome.
 */
package core.common.util;

/** Told how a request for the storage permission ended. */
public interface PermissionListener {
    void onPermissionGranted(int requestCode);

    void openAppSettings(int requestCode);

    void onPermissionDenied();

    void onPermissionRevoked();
}
