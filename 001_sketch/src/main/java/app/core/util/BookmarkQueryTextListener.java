/*
 * Listens to the bookmark list's search box and acts only on submit.
 */
package app.core.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.SharedCollectionBookmarkListActivity;

/** Searches the bookmarks for the submitted text ('#' first for a tag). */
public class BookmarkQueryTextListener implements SearchView.OnQueryTextListener {
    private final SharedCollectionBookmarkListActivity activity;

    public BookmarkQueryTextListener(SharedCollectionBookmarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting stores the query and restarts the search; returning true tells SearchView the
        // submit is handled.
        activity.setSearchQuery(query);
        activity.resetSearch();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling, so no search runs on
        // each keystroke.
        return false;
    }
}
