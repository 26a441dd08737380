/*
 * Shows the consent layout with an agree button and a cancel button, both handled by one click
 * method. Only the agree button sets a result. Both buttons close the screen, so the caller learns
 * the choice from the result code alone.
 */
package com.lanvalio.sketch.shared.project;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sketchware.tn.R;

/**
 * Asks the user to consent to publishing the project before a new share. Agreeing returns
 * RESULT_OK; cancelling or leaving returns RESULT_CANCELED, which closes the share screen.
 */
public class ShareConsentActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_consent);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cancel button sets no result, so the default RESULT_CANCELED is returned.
        if (v.getId() == R.id.btn_agree) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
