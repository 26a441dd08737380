/*
 * Dismisses the given dialog on a click, leaving the screen and its data as they are.
 */
package app.core.util;

import android.view.View;

/** A dialog button that only closes its dialog (OK on a notice, Cancel that keeps the screen as it is). */
public class DialogCancelListener implements View.OnClickListener {

    public AlertDialogBuilder dialog;

    public DialogCancelListener(Object owner, AlertDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
