/*
 * Adds a session check and a set of callback hooks to the base screen. Every hook is empty here,
 * so a subclass acts only on the ones it overrides.
 */
package com.lanvalio.sketch.lib.base;

import core.common.util.PermissionHelper;

/** The base of the screens that work for the signed-in user. */
public class BaseSessionAppCompatActivity extends BaseAppCompatActivity {
    /**
     * Built during field initialization, before onCreate, with this activity passed in.
     */
    public PermissionHelper storagePermission = new PermissionHelper(this);

    public boolean isSessionValid() {
        // Reads the UserSession singleton that the base class holds.
        return userSession.isLoggedIn();
    }

    /** Asks the server for the user's status of the screen's item (0 liked, 1 bookmarked). */
    public void requestUserStatus(int type) {}

    public void onSessionError(int errorCode, String message) {}

    public void onLoginResult(int resultCode) {}

    public void onLogoutResult(int resultCode) {}

    public void onSessionExpired() {}

    public void onSessionRestored() {}

    public void onItemAction(int action, String value) {}

    public void onItemSelected(int position) {}
}
