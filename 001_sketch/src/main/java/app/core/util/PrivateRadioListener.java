/*
 * Click listener that hands the "only me" choice to ShareProjectActivity.showPrivateDialog; it
 * keeps no state of its own.
 */
package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;

/** Picking "only me" explains what a private share means. */
public class PrivateRadioListener implements View.OnClickListener {
    private final ShareProjectActivity activity;

    public PrivateRadioListener(ShareProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPrivateDialog();
    }
}
