/*
 * Handles the dialog's OK button: it closes the dialog, then opens the publishing guide through an
 * `ACTION_VIEW` intent.
 */
package app.common.util;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.publish.OneFinalStepActivity;

/** Opens the publishing guide in the browser. */
public class ChromeOkListener implements View.OnClickListener {

    public static final String GUIDE_URL = "https://developer.android.com/studio/publish";

    private final OneFinalStepActivity activity;
    private final AlertDialogBuilder dialog;

    public ChromeOkListener(OneFinalStepActivity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so it doesn't stay open over the activity after the
        // browser returns.
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GUIDE_URL)));
    }
}
