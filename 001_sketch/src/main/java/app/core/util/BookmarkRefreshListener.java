/*
 * Handles swipe to refresh on the bookmark list; each pull reloads the list through the screen's
 * reloadList, and the screen holds all list state.
 */
package app.core.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.SharedCollectionBookmarkListActivity;

/** Pull to refresh on the bookmark list. */
public class BookmarkRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedCollectionBookmarkListActivity activity;

    public BookmarkRefreshListener(SharedCollectionBookmarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadList();
    }
}
