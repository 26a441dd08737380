/*
 * Turns the PermissionListener callbacks of the base class into hooks a subclass can override. A
 * grant goes to onPermissionResult with its request code, and a permanent refusal goes to
 * onPermissionNeverAskAgain. A refusal that may still be asked again goes to onPermissionDenied,
 * which does nothing here. Subclasses must provide openAppSettings.
 */
package com.lanvalio.sketch.lib.base;

import androidx.core.app.ActivityCompat;

import core.common.util.PermissionHelper;
import core.common.util.PermissionListener;

/** The base of the screens that ask for the storage permission when they need it. */
public abstract class BasePermissionAppCompatActivity extends BaseAppCompatActivity implements PermissionListener {
    /** True when granted; otherwise asks for it, and the outcome comes to the hooks below. */
    public boolean checkPermission(int requestCode) {
        if (hasPermissions()) {
            return true;
        }
        // The request is asynchronous, and its outcome arrives through the base class's
        // onRequestPermissionsResult with this same requestCode.
        ActivityCompat.requestPermissions(this, PermissionHelper.STORAGE, requestCode);
        return false;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        onPermissionResult(requestCode);
    }

    public void onPermissionResult(int requestCode) {}

    @Override
    public void onPermissionDenied() {}

    @Override
    public void onPermissionRevoked() {
        onPermissionNeverAskAgain();
    }

    public void onPermissionNeverAskAgain() {}

    @Override
    public abstract void openAppSettings(int requestCode);
}
