/*
 * The docs button hands off to the activity's own Chrome-compatibility dialog instead of opening
 * anything itself.
 */
package app.common.util;

import android.view.View;

import com.lanvalio.sketch.publish.OneFinalStepActivity;

public class DocsButtonListener implements View.OnClickListener {

    private final OneFinalStepActivity activity;

    public DocsButtonListener(OneFinalStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showChromeCompatibleDialog();
    }
}
