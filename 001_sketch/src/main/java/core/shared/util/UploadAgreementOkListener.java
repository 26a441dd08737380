/*
 * Handles the agree button of the upload agreement dialog. It closes the dialog, then casts the
 * step's context to PublishActivity and asks it to move to the next publish step.
 */
package core.shared.util;

import android.view.View;

import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.publish.PublishActivity;
import com.lanvalio.sketch.publish.publishsteps.PublishCheckUploadApk;

/** The user agreed to the upload: the host moves on. */
public class UploadAgreementOkListener implements View.OnClickListener {
    private final PublishCheckUploadApk step;
    private final AlertDialogBuilder dialog;

    public UploadAgreementOkListener(PublishCheckUploadApk step, AlertDialogBuilder dialog) {
        this.step = step;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog doesn't stay over the next step.
        dialog.dismiss();
        ((PublishActivity) step.context).proceedToNextStep();
    }
}
