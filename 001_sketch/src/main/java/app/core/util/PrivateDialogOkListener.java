package app.core.util;

import android.app.Activity;
import android.view.View;

/** OK on the private-share notice: closes the notice. */
public class PrivateDialogOkListener implements View.OnClickListener {
    private final AlertDialogBuilder dialog;

    public PrivateDialogOkListener(Activity activity, AlertDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
