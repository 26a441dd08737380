package core.shared.util;

import android.view.View;

import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.publish.publishsteps.PublishCompleteActivity;

/** Closes the backup result dialog. */
public class ResultDialogOkListener implements View.OnClickListener {
    private final AlertDialogBuilder dialog;

    public ResultDialogOkListener(PublishCompleteActivity activity, AlertDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
