/*
 * Spinner row built in code as a padded LinearLayout around one TextView. Spinner adapters use it
 * to show a row and mark the selected one.
 */
package com.lanvalio.sketch.ctrls;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sketchware.tn.R;

/** One row of a spinner: its text, on a highlighted background when it is the selected row. */
public class CommonSpinnerItem extends LinearLayout {
    private final TextView textView;

    public CommonSpinnerItem(Context context) {
        super(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        addView(textView);
    }

    /** Sets the text size from a dimension resource. */
    public void setTextSize(int dimenResId) {
        // getDimension already returns pixels, so the size is applied as pixels; treating it as sp
        // would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenResId));
    }

    public void setData(String text, boolean selected) {
        textView.setText(text);
        // Both states set the background, so a reused row loses an earlier highlight.
        setBackgroundResource(selected ? R.color.spinner_item_selected : android.R.color.transparent);
    }
}
