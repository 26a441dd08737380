/*
 * Row click listener for a user's language list that asks LanguageShowAllActivity to open the
 * detail of the holder's item.
 */
package app.shared.util;

import android.view.View;

import com.lanvalio.sketch.language.LanguageShowAllActivity;

/** A tap on a row of a user's languages opens that language's detail. */
public class LanguageItemClickListener implements View.OnClickListener {
	private final LanguageShowAllActivity.LanguageViewHolder holder;
	private final LanguageShowAllActivity activity;

	public LanguageItemClickListener(LanguageShowAllActivity.LanguageViewHolder holder, LanguageShowAllActivity activity) {
		this.holder = holder;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// holder.item is read at click time, so a recycled holder opens whichever language it
		// currently shows.
		this.activity.openLanguageDetail(this.holder.item);
	}
}
