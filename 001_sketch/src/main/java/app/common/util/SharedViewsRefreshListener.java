/*
 * Forwards each swipe-to-refresh on the shared views list to the activity's reloadList, and holds
 * nothing but that activity.
 */
package app.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/** Pull to refresh on the shared views list. */
public class SharedViewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final SharedViewsListActivity activity;

    public SharedViewsRefreshListener(SharedViewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadList();
    }
}
