/*
 * Gives the paged scroll listener its bookmark form: the base class decides when to load, and this
 * subclass loads by starting a bookmark page task.
 */
package app.core.util;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.SharedCollectionBookmarkListActivity;
import com.lanvalio.sketch.shared.SharedCollectionListActivity;

/** Loads the next page of bookmarks when the list is scrolled near its end. */
public class BookmarkScrollListener extends SharedCollectionListActivity.PageScrollListener {

    public BookmarkScrollListener(SharedCollectionBookmarkListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedCollectionBookmarkListActivity bookmarkList = (SharedCollectionBookmarkListActivity) activity;
        // A new task is made for each page and is given the application context rather than the
        // screen.
        bookmarkList.new BookmarkPageTask(bookmarkList.getApplicationContext()).execute();
    }
}
