/*
 * Runs a search only when the query is submitted: it stores the query in the activity, then clears
 * and reloads the list.
 */
package app.common.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/** Searches the shared views for the submitted text ('#' first for a tag). */
public class SharedViewsQueryTextListener implements SearchView.OnQueryTextListener {
    private final SharedViewsListActivity activity;

    public SharedViewsQueryTextListener(SharedViewsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.setSearchQuery(query);
        activity.clearSearchAndReload();
        // Returning true marks the submit as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing triggers no search.
        return false;
    }
}
