package app.common.util;

import android.view.View;

import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.publish.OneFinalStepActivity;

/** Closes the dialog: the error dialog's OK and the guide dialog's cancel. */
public class ErrorOkListener implements View.OnClickListener {

    private final AlertDialogBuilder dialog;

    public ErrorOkListener(OneFinalStepActivity activity, AlertDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
