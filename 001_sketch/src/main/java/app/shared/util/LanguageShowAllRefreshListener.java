/*
 * Swipe-refresh callback for the language list screen.
 */
package app.shared.util;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvalio.sketch.language.LanguageShowAllActivity;

/** Pull to refresh on a user's languages: reloads the list and stops the spinner. */
public class LanguageShowAllRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	private final LanguageShowAllActivity activity;

	public LanguageShowAllRefreshListener(LanguageShowAllActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		this.activity.loadLanguages();
		// The spinner is turned off as soon as loadLanguages returns, whether or not any loading
		// it started has finished.
		this.activity.swipeRefreshLayout.setRefreshing(false);
	}
}
