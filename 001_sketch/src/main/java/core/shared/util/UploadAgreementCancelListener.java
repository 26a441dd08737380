package core.shared.util;

import android.view.View;

import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.publish.publishsteps.PublishCheckUploadApk;

/** The user did not agree: the dialog closes and the step stays. */
public class UploadAgreementCancelListener implements View.OnClickListener {
    private final AlertDialogBuilder dialog;

    public UploadAgreementCancelListener(PublishCheckUploadApk step, AlertDialogBuilder dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
