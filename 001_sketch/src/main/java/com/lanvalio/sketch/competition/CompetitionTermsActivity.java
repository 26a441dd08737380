/*
 * Terms screen built in code: a text and an Agree button that returns RESULT_OK and closes.
 */
package com.lanvalio.sketch.competition;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

/** The competition's terms; agreeing returns RESULT_OK, leaving returns nothing. */
public class CompetitionTermsActivity extends BaseAppCompatActivity {
    public Button btnAgree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.competition_terms_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, for example 48 px at a density of 3.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView terms = new TextView(this);
        terms.setText(R.string.competition_terms_text);
        btnAgree = new Button(this);
        btnAgree.setText(R.string.common_word_agree);
        btnAgree.setOnClickListener(v -> {
            // Set before finish so that the caller receives it; leaving with back gives the
            // platform default RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
        layout.addView(terms);
        layout.addView(btnAgree);
        setContentView(layout);
    }
}
