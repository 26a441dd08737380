/*
 * Run for one file of an upload, it rewrites the task's progress dialog message with that file's
 * position and name.
 */
package app.common.util;

import android.app.ProgressDialog;

import com.lanvalio.sketch.beans.UploadFileBean;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockActivity;
import com.sketchware.tn.R;

import java.util.ArrayList;

/** Shows in the upload dialog which file of how many is being sent, its bar restarting. */
public class UploadProgressRunnable implements Runnable {

    public ShareMoreBlockActivity.UploadMoreBlockTask task;
    public int index;
    public ArrayList<UploadFileBean> files;

    public UploadProgressRunnable(ShareMoreBlockActivity.UploadMoreBlockTask task, int index, ArrayList<UploadFileBean> files) {
        this.task = task;
        this.index = index;
        this.files = files;
    }

    @Override
    public void run() {
        ProgressDialog dialog = task.progressDialog;
        // Without a dialog on the task there is nothing to update, so the run does nothing.
        if (dialog == null) return;
        // index is zero-based and shown one-based: index 1 of three files reads "(2/3)" after the
        // uploading text, then the file name.
        dialog.setMessage(StringResolver.getInstance().getString(dialog.getContext(), R.string.common_message_uploading) + " (" + (index + 1) + "/" + files.size() + ") " + files.get(index).name);
        dialog.setIndeterminate(true);
    }
}
