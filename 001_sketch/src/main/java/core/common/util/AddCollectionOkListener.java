package core.common.util;

import android.view.View;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

import app.core.util.AlertDialogBuilder;

/** OK on the "added to your collection" dialog closes it. */
public class AddCollectionOkListener implements View.OnClickListener {
    private final SharedCollectionDetailActivity activity;
    private final AlertDialogBuilder dialog;

    public AddCollectionOkListener(SharedCollectionDetailActivity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
