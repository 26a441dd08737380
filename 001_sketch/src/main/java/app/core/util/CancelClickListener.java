/*
 * Finishes the given activity on a click, so any view can use it to leave its screen.
 */
package app.core.util;

import android.app.Activity;
import android.view.View;

/** Closes the screen: a cancel, close or OK button, or a toolbar's navigation where the back key does nothing. */
public class CancelClickListener implements View.OnClickListener {
    private final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
