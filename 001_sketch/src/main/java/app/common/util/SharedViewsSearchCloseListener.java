/*
 * When the search box closes, clears the stored query and reloads the full list.
 */
package app.common.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/** Closing the search shows all shared views again. */
public class SharedViewsSearchCloseListener implements SearchView.OnCloseListener {
    private final SharedViewsListActivity activity;

    public SharedViewsSearchCloseListener(SharedViewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.setSearchQuery(null);
        activity.clearSearchAndReload();
        // Returning false lets the search view also clear its text and dismiss itself.
        return false;
    }
}
