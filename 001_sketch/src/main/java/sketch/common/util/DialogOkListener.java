package sketch.common.util;

import android.view.View;

import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

/** A button of one of the language dialogs that only closes it. */
public class DialogOkListener implements View.OnClickListener {
    private final MySharedLanguageActivity activity;
    private final AlertDialogBuilder dialog;

    public DialogOkListener(MySharedLanguageActivity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
