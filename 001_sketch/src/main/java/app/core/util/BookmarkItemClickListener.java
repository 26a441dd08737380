/*
 * Handles a tap on a bookmark row: it records the row as the adapter's selection, then checks
 * permission with a request code made from the collection number and opens the matching detail.
 */
package app.core.util;

import android.view.View;

import com.lanvalio.sketch.shared.SharedCollectionBookmarkListActivity;

/** A tapped bookmark opens its detail screen (465 views, 466 blocks, 467 more blocks) once storage may be used. */
public class BookmarkItemClickListener implements View.OnClickListener {
    private final SharedCollectionBookmarkListActivity.BookmarkAdapter.BookmarkViewHolder holder;
    private final SharedCollectionBookmarkListActivity.BookmarkAdapter adapter;

    public BookmarkItemClickListener(SharedCollectionBookmarkListActivity.BookmarkAdapter.BookmarkViewHolder holder,
                                     SharedCollectionBookmarkListActivity.BookmarkAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The selection is recorded before the permission check, so it stands even when the check
        // fails and nothing opens.
        adapter.selectedPosition = holder.getAdapterPosition();
        SharedCollectionBookmarkListActivity activity = (SharedCollectionBookmarkListActivity) holder.itemView.getContext();
        // Collection number 4 gives 466, the blocks detail; numbers other than 3 to 5 open
        // nothing.
        int requestCode = 462 + activity.collectionNum;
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
