package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.ShareCollectionActivity;

/** OK on the "exit and drop what was entered" dialog: closes the wizard. */
public class DialogOkListener2 implements View.OnClickListener {

    public ShareCollectionActivity activity;
    public AlertDialogBuilder dialog;

    public DialogOkListener2(ShareCollectionActivity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
