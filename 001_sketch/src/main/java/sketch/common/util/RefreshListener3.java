package sketch.common.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

/** Pull to refresh on my shared languages: reloads the list and stops the spinner. */
public class RefreshListener3 implements SwipeRefreshLayout.OnRefreshListener {
    private final MySharedLanguageActivity activity;

    public RefreshListener3(MySharedLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadData();
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
