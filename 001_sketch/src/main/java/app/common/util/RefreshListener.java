package app.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/** Pull to refresh on the search results. */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedSearchCollectionListActivity activity;

    public RefreshListener(SharedSearchCollectionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadResults();
    }
}
