/*
 * Handles taps on a language row's expand button by showing or hiding that row's optionLayout.
 * Only the holder is kept; the other constructor arguments are not stored.
 */
package sketch.common.util;

import android.view.View;

import com.lanvalio.sketch.language.MySharedLanguageActivity;
import com.lanvalio.sketch.language.MySharedLanguageButtonLayout;

/** The row's expand button shows or hides the row's action buttons. */
public class ExpandClickListener implements View.OnClickListener {
    private final MySharedLanguageActivity.LanguageViewHolder holder;

    public ExpandClickListener(MySharedLanguageActivity.LanguageViewHolder holder, MySharedLanguageActivity activity,
            MySharedLanguageButtonLayout buttonLayout) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is switched to
        // VISIBLE.
        holder.optionLayout.setVisibility(holder.optionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
