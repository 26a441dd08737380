/*
 * Handles the delete icon of a screenshot row. It only opens the holder's confirmation dialog; the
 * removal happens in ScreenshotDeleteConfirmListener when OK is pressed.
 */
package app.core.common;

import android.view.View;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/** The delete icon of a screenshot asks before it is removed. */
public class ScreenshotDeleteClickListener implements View.OnClickListener {

    public ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder;
    public ShareBlockInform.ScreenshotAdapter adapter;

    public ScreenshotDeleteClickListener(ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder, ShareBlockInform.ScreenshotAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        holder.showDeleteDialog();
    }
}
