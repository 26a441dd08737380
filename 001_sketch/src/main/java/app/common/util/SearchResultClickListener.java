/*
 * Handles a tap on a search result. It records the tapped position in the adapter, checks
 * permission with a request code derived from the activity's collection number, and then opens the
 * matching detail screen.
 */
package app.common.util;

import android.view.View;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/** A tapped search result opens its detail screen (465 views, 466 blocks, 467 more blocks) once storage may be used. */
public class SearchResultClickListener implements View.OnClickListener {
    private final SharedSearchCollectionListActivity.SearchResultAdapter.ResultViewHolder holder;
    private final SharedSearchCollectionListActivity.SearchResultAdapter adapter;

    public SearchResultClickListener(SharedSearchCollectionListActivity.SearchResultAdapter.ResultViewHolder holder,
                                     SharedSearchCollectionListActivity.SearchResultAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The position is stored first, so it is set even when the permission check stops the tap
        // here.
        adapter.selectedPosition = holder.getAdapterPosition();
        SharedSearchCollectionListActivity activity = (SharedSearchCollectionListActivity) holder.itemView.getContext();
        // collectionNum 3, 4 or 5 gives 465, 466 or 467. Any other value gives a code that opens
        // nothing.
        int requestCode = 462 + activity.collectionNum;
        // When checkPermission returns false, nothing opens from this tap.
        if (!activity.checkPermission(requestCode)) {
            return;
        }
        if (requestCode == 465) {
            activity.openViewsDetail();
        } else if (requestCode == 466) {
            activity.openBlocksDetail();
        } else if (requestCode == 467) {
            activity.openMoreBlocksDetail();
        }
    }
}
