package app.core.common;

import app.core.util.AlertDialogBuilder;

import android.view.View;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/** Cancel on the delete dialog keeps the screenshot. */
public class ScreenshotDeleteCancelListener implements View.OnClickListener {

    public ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder;
    public AlertDialogBuilder dialog;

    public ScreenshotDeleteCancelListener(ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder, AlertDialogBuilder dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
