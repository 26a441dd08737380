/*
 * Agree button of the terms dialog: it closes the dialog and then calls
 * ShareProjectActivity.openConsent.
 */
package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;

/** Agreeing to the terms of use leads on to the consent screen. */
public class TermsAgreeListener implements View.OnClickListener {
    private final ShareProjectActivity activity;
    private final AlertDialogBuilder dialog;

    public TermsAgreeListener(ShareProjectActivity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Closed before moving on so that the terms dialog does not stay over the consent screen.
        dialog.dismiss();
        activity.openConsent();
    }
}
