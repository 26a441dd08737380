package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.ShareCollectionActivity;

/** Cancel on the wizard's exit dialog: the wizard stays. */
public class DialogCancelListener implements View.OnClickListener {

    public ShareCollectionActivity activity;
    public AlertDialogBuilder dialog;

    public DialogCancelListener(ShareCollectionActivity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
