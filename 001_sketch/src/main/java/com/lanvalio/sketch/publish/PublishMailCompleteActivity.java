package com.lanvalio.sketch.publish;

import app.common.util.StringResolver;
import app.core.util.CancelClickListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

/**
 * Confirmation screen with a fixed title, description and OK button. All text is resolved through
 * StringResolver at creation, and CancelClickListener receives this activity to handle OK.
 */
public class PublishMailCompleteActivity extends BaseAppCompatActivity {

    public TextView titleText;
    public TextView descText;
    public Button okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.publish_mail_complete);

        titleText = findViewById(R.id.tv_title);
        titleText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_mail_complete_title));

        descText = findViewById(R.id.tv_desc);
        descText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_mail_complete_desc));

        okButton = findViewById(R.id.btn_ok);
        okButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok));
        okButton.setOnClickListener(new CancelClickListener(this));
    }
}
