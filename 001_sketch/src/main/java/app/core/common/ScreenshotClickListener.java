/*
 * Handles taps on a row of the block-share screenshot list, telling the add slot apart by its
 * delete icon.
 */
package app.core.common;

import android.view.View;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/** A tap on the trailing "add" slot opens the image picker; taps on shown screenshots do nothing. */
public class ScreenshotClickListener implements View.OnClickListener {

    public ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder;
    public ShareBlockInform.ScreenshotAdapter adapter;

    public ScreenshotClickListener(ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder, ShareBlockInform.ScreenshotAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // An invisible delete icon marks the add slot; screenshot rows show it, so their taps fall
        // through.
        if (holder.deleteView.getVisibility() == View.INVISIBLE) {
            holder.openImagePicker();
        }
    }
}
