/*
 * Turns a tap on a row of the user's shared-languages list into opening the detail screen for the
 * item that row currently shows.
 */
package sketch.common.util;

import android.view.View;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

/** A tap on a row of my shared languages opens that language's detail. */
public class MySharedLanguageItemClickListener implements View.OnClickListener {
    private final MySharedLanguageActivity.LanguageViewHolder holder;
    private final MySharedLanguageActivity activity;

    public MySharedLanguageItemClickListener(MySharedLanguageActivity.LanguageViewHolder holder, MySharedLanguageActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // holder.itemData is read when the tap happens, not when the listener is built, so a
        // recycled holder opens whichever item it is bound to now.
        activity.openDetailScreen(holder.itemData);
    }
}
