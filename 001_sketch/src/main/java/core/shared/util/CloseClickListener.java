package core.shared.util;

import android.view.View;

import com.lanvalio.sketch.publish.publishsteps.PublishPreviewDetailActivity;

/** Closes the preview. */
public class CloseClickListener implements View.OnClickListener {
    private final PublishPreviewDetailActivity activity;

    public CloseClickListener(PublishPreviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
