/*
 * Built for one file of a backup upload and posted to the UI thread. It updates the backup task's
 * progress dialog for that file and resets the bar for the new file.
 */
package core.shared.util;

import com.lanvalio.sketch.beans.UploadFileBean;
import com.lanvalio.sketch.publish.publishsteps.PublishCompleteActivity;

import java.util.ArrayList;

/** On the UI thread: tells which of the backup's files is being sent, as "n/total: name". */
public class BackupProgressRunnable implements Runnable {
    private final PublishCompleteActivity.BackupTask task;
    private final int index;
    private final ArrayList<UploadFileBean> files;

    public BackupProgressRunnable(PublishCompleteActivity.BackupTask task, int index, ArrayList<UploadFileBean> files) {
        this.task = task;
        this.index = index;
        this.files = files;
    }

    @Override
    public void run() {
        // Made indeterminate and reset to 0 for each file, so the previous file's progress doesn't
        // carry over.
        task.progressDialog.setIndeterminate(true);
        task.progressDialog.setProgress(0);
        // index is zero-based and shown one-based. For index 2 of 5 files named "a.zip", the text
        // reads "3/5: a.zip".
        task.progressDialog.setMessage((index + 1) + "/" + files.size() + ": " + files.get(index).name);
    }
}
