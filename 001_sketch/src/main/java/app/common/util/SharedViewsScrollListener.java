/*
 * Connects the shared views list to the shared paging scroll listener. The base class decides when
 * to load, and loadNextPage starts the activity's page load task.
 */
package app.common.util;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvalio.sketch.shared.SharedCollectionListActivity;
import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/** Loads the next page of shared views when the list is scrolled near its end. */
public class SharedViewsScrollListener extends SharedCollectionListActivity.PageScrollListener {

    public SharedViewsScrollListener(SharedViewsListActivity activity, LinearLayoutManager layoutManager) {
        super(activity, layoutManager);
    }

    @Override
    public void loadNextPage() {
        SharedViewsListActivity viewsList = (SharedViewsListActivity) activity;
        // PageLoadTask is an inner class, so it is created through the activity instance.
        viewsList.new PageLoadTask(viewsList.getApplicationContext()).execute();
    }
}
