/*
 * Plugs the search list into the shared paging scroll listener. The base class decides when the
 * end is near, and loadNextPage starts a task that appends the next page of results.
 */
package app.common.util;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.SharedCollectionListActivity;
import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/** Loads the next page of search results when the list is scrolled near its end. */
public class SearchScrollListener extends SharedCollectionListActivity.PageScrollListener {

    public SearchScrollListener(SharedSearchCollectionListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedSearchCollectionListActivity searchList = (SharedSearchCollectionListActivity) activity;
        // SearchPageAppendTask is an inner class of the activity, so it is created through the
        // activity instance.
        searchList.new SearchPageAppendTask(searchList.getApplicationContext()).execute();
    }
}
