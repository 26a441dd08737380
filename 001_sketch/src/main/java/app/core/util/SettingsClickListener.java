/*
 * Click handler that asks its PermissionListener to open the app settings screen, tagging the
 * request with a fixed code.
 */
package app.core.util;

import android.view.View;

import core.common.util.PermissionListener;

/** Opens the app's settings page so that the user can grant the storage permission. */
public class SettingsClickListener implements View.OnClickListener {
    /**
     * The code under which the settings screen's result returns; whatever handles that result must
     * compare against this constant.
     */
    public static final int REQUEST_SETTINGS = 9001;
    private final PermissionListener listener;

    public SettingsClickListener(PermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.openAppSettings(REQUEST_SETTINGS);
    }
}
