/*
 * Routes a click to the activity's onBackPressed, so the toolbar's up button behaves exactly like
 * the back key.
 */
package app.shared.util;

import android.app.Activity;
import android.view.View;

/** The toolbar's up button: the same as back. */
public class NavigationClickListener implements View.OnClickListener {
    private final Activity activity;

    public NavigationClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
