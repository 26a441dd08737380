/*
 * A vertical, centred pair of TextViews built in code: the reward name on top and its value below
 * in bold.
 */
package com.lanvalio.sketch.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One reward of a competition: its name over its value. */
public class RewardItem extends LinearLayout {
    public TextView tvTitle;
    public TextView tvValue;

    public RewardItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvTitle = new TextView(context);
        tvValue = new TextView(context);
        tvValue.setTypeface(Typeface.DEFAULT_BOLD);
        addView(tvTitle);
        addView(tvValue);
    }

    /**
     * Sets both texts; it can be called again to reuse the view for another reward.
     */
    public void setData(String title, String value) {
        tvTitle.setText(title);
        tvValue.setText(value);
    }
}
