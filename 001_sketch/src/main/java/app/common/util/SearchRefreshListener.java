/*
 * Forwards each swipe-to-refresh on the search list to reloadResults on the activity it was built
 * with, and keeps no other state.
 */
package app.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/** Pull to refresh on the search results. */
public class SearchRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedSearchCollectionListActivity activity;

    public SearchRefreshListener(SharedSearchCollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadResults();
    }
}
