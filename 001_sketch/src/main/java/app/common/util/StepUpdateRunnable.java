/*
 * Scrolls the share wizard's scroll view back to its top-left corner when run, so a newly shown
 * step starts at its beginning.
 */
package app.common.util;

import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockActivity;

/** Brings a new wizard step into view from its top. */
public class StepUpdateRunnable implements Runnable {

    public ShareMoreBlockActivity activity;

    public StepUpdateRunnable(ShareMoreBlockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.scrollTo(0, 0);
    }
}
