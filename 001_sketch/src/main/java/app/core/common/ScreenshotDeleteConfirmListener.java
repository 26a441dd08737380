/*
 * Handles OK on the screenshot delete dialog: it finds the owning page, removes the row's entry
 * from the matching list, refreshes the list and closes the dialog.
 */
package app.core.common;

import app.core.util.AlertDialogBuilder;

import android.view.View;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

import java.util.ArrayList;

/**
 * OK on the delete dialog removes the screenshot. An uploaded "screenN.png" is also marked in the
 * remove sequence (character N-1 becomes '1') so that the server drops it.
 */
public class ScreenshotDeleteConfirmListener implements View.OnClickListener {

    public ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder;
    public AlertDialogBuilder dialog;

    public ScreenshotDeleteConfirmListener(ShareBlockInform.ScreenshotAdapter.ScreenshotViewHolder holder, AlertDialogBuilder dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ShareBlockInform page = TagRemoveClickListener.pageOf(holder.itemView);
        int position = holder.getAdapterPosition();
        // A row leaving the adapter reports position -1, and a row outside a page finds no page;
        // either way nothing is removed, but the dialog still closes.
        if (page != null && position >= 0) {
            ArrayList existScreens = page.existScreens;
            if (position < existScreens.size()) {
                String name = (String) existScreens.remove(position);
                // All digits of the name form the number: "screen3.png" gives 3, which marks
                // character 2 of the sequence.
                int number = Integer.parseInt(name.replaceAll("\\D", ""));
                StringBuilder seq = new StringBuilder(page.removeScreenSeq);
                // A number outside the sequence leaves it unchanged, though the name is still
                // taken off the list.
                if (number >= 1 && number <= seq.length()) {
                    seq.setCharAt(number - 1, '1');
                    page.removeScreenSeq = seq.toString();
                }
            } else {
                // Uploaded names come first, so with two names row 3 is picked screenshot 1.
                page.screenshots.remove(position - existScreens.size());
            }
            page.screenshotList.getAdapter().notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
