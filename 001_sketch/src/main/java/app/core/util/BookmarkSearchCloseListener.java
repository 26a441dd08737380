/*
 * Handles closing the bookmark search box: it clears the stored query and restarts the list.
 */
package app.core.util;

import androidx.appcompat.widget.SearchView;

import com.lanvalio.sketch.shared.SharedCollectionBookmarkListActivity;

/** Closing the search shows all bookmarks again. */
public class BookmarkSearchCloseListener implements SearchView.OnCloseListener {
    private final SharedCollectionBookmarkListActivity activity;

    public BookmarkSearchCloseListener(SharedCollectionBookmarkListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose() {
        activity.setSearchQuery(null);
        activity.resetSearch();
        // Returning false lets SearchView run its own close handling, clearing the text and
        // collapsing.
        return false;
    }
}
