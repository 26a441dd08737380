package app.core.util;

import android.app.Activity;
import android.view.View;

/** Declining the terms of use closes the share screen. */
public class TermsCancelListener implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialogBuilder dialog;

    public TermsCancelListener(Activity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
