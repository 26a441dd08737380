/*
 * Builds a horizontal row of a grey line, the title text and a second grey line. The two lines
 * split the width left over by the title equally, which keeps the title centred between them.
 */
package com.lanvalio.sketch.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title between two lines. */
public class MiddleLineHeader extends LinearLayout {
    public TextView headerTitle;

    public MiddleLineHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Eight density-independent pixels converted to pixels, for example 16 px at density 2.0,
        // used as padding on each side of the title.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        headerTitle = new TextView(context);
        headerTitle.setPadding(pad, 0, pad, 0);
        // Each line is 2 raw pixels high, a height that is not scaled by density.
        addView(line(context), new LayoutParams(0, 2, 1));
        addView(headerTitle);
        addView(line(context), new LayoutParams(0, 2, 1));
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xFFBDBDBD);
        return line;
    }
}
