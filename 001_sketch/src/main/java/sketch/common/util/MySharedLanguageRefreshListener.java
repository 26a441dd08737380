/*
 * Handles pull-to-refresh on the user's shared-languages screen by handing the reload to the
 * activity.
 */
package sketch.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

/** Pull to refresh on my shared languages: reloads the list and stops the spinner. */
public class MySharedLanguageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final MySharedLanguageActivity activity;

    public MySharedLanguageRefreshListener(MySharedLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadData();
        // The spinner is turned off as soon as loadData() returns, not when any reload work that
        // call starts has finished.
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
