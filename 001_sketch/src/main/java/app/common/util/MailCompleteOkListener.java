package app.common.util;

import android.view.View;

import com.lanvalio.sketch.publish.PublishMailCompleteActivity;

/** OK closes the mail confirmation. */
public class MailCompleteOkListener implements View.OnClickListener {
    private final PublishMailCompleteActivity activity;

    public MailCompleteOkListener(PublishMailCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
