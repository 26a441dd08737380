/*
 * Click handler for the share button. It checks ShareProjectActivity.isInputValid and then network
 * access. It then creates and executes one of the activity's inner tasks, each given the
 * application context.
 */
package app.core.util;

import android.view.View;
import android.widget.Toast;

import app.common.util.NetworkUtil;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;
import com.sketchware.tn.R;

/**
 * The share button. Checks the title and description, then the network, and runs the task that
 * fits the screen: a new share (share_type 0), an update of the shared entry's information
 * (share_type 2 while the "currently shared project" label is picked), or otherwise an upload
 * of the picked local project over the shared entry.
 */
public class SaveClickListener implements View.OnClickListener {
    private final ShareProjectActivity activity;

    public SaveClickListener(ShareProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Input is checked before the network, so a form error never shows the network toast.
        if (!activity.isInputValid()) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.makeErrorToast(activity, StringResolver.getInstance().getString(activity, R.string.common_message_check_network), Toast.LENGTH_LONG).show();
            return;
        }
        // Worked cases: shareType 0 always creates a new share. shareType 2 with row 0, or with -1
        // when nothing is picked, updates the entry. shareType 2 with row 1 or more, or any other
        // shareType, uploads.
        if (activity.shareType == 0) {
            // The "activity.new" form is needed because the tasks are inner classes of
            // ShareProjectActivity, bound to that instance.
            activity.new ShareNewTask(activity.getApplicationContext()).execute();
        } else if (activity.shareType == 2 && activity.myProjectSpinner.getSelectedItemPosition() <= 0) {
            activity.new ShareUpdateTask(activity.getApplicationContext()).execute();
        } else {
            activity.new ShareUploadTask(activity.getApplicationContext()).execute();
        }
    }
}
