/*
 * Closes a dialog and then finishes its activity on a click.
 */
package app.core.util;

import android.app.Activity;
import android.view.View;

/** A dialog button that closes the dialog and its screen (leave the wizard, decline the terms). */
public class DialogFinishListener implements View.OnClickListener {

    public Activity activity;
    public AlertDialogBuilder dialog;

    public DialogFinishListener(Activity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first keeps the dialog from staying attached to a finishing activity's
        // window.
        dialog.dismiss();
        activity.finish();
    }
}
