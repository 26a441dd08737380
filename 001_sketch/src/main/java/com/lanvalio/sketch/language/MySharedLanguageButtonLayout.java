/*
 * Builds a row of three buttons of equal width, each labelled through StringResolver, and lets one
 * click listener serve all three. A LinearLayout is horizontal by default, so the buttons sit side
 * by side.
 */
package com.lanvalio.sketch.language;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.common.util.StringResolver;

import com.sketchware.tn.R;

/** The action buttons under a row of my shared languages: download, modify and delete. */
public class MySharedLanguageButtonLayout extends LinearLayout {
    public Button downloadButton;
    public Button modifyButton;
    public Button deleteButton;

    public MySharedLanguageButtonLayout(Context context) {
        super(context);
        downloadButton = addButton(R.string.common_word_download);
        modifyButton = addButton(R.string.common_word_modify);
        deleteButton = addButton(R.string.language_button_delete);
    }

    /**
     * Each button gets width 0 and weight 1, so the row's width is split evenly among however many
     * buttons are added. For three buttons, each takes a third.
     */
    private Button addButton(int textId) {
        Button button = new Button(getContext());
        button.setText(StringResolver.getInstance().getString(getContext(), textId));
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Until this is called the buttons have no listener. No ids are set on the buttons here, so a
     * shared listener tells them apart by comparing the clicked view with the public fields.
     */
    public void setButtonOnClickListener(View.OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
        modifyButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
    }
}
