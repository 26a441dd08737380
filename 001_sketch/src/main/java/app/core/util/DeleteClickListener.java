/*
 * Handles delete on a row of the project share screen's screenshot list, whose rows hold the
 * server names first and the picked bitmaps after.
 */
package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;
import com.lanvalio.sketch.shared.project.ShareProjectActivity.ScreenListAdapter;

/**
 * Removes a screenshot row. A screenshot already on the server (screenN.png) is marked in
 * removeScreenIdx, character N-1, so that the update removes it there; a picked image is dropped.
 */
public class DeleteClickListener implements View.OnClickListener {
    private final ScreenListAdapter.ScreenViewHolder holder;
    private final ScreenListAdapter adapter;

    public DeleteClickListener(ScreenListAdapter.ScreenViewHolder holder, ScreenListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ShareProjectActivity activity = ImageClickListener.activityOf(holder.itemView);
        int position = holder.getAdapterPosition();
        if (position < activity.screenNames.size()) {
            String name = activity.screenNames.remove(position);
            // The number between "screen" and ".png", less one, is the index: "screen2.png" marks
            // character 1.
            int index = Integer.parseInt(name.substring("screen".length(), name.length() - ".png".length())) - 1;
            StringBuilder seq = new StringBuilder(activity.removeScreenIdx);
            seq.setCharAt(index, '1');
            activity.removeScreenIdx = seq.toString();
        } else {
            // Rows after the names index the bitmaps: with two names, row 3 is bitmap 1.
            activity.screenBitmaps.remove(position - activity.screenNames.size());
        }
        // Removal shifts positions, so the swap selection kept by ImageClickListener is cleared.
        adapter.selectedPosition = -1;
        adapter.notifyDataSetChanged();
    }
}
