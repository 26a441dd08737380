/*
 * Posted to the UI thread to bring up the download task's progress dialog.
 */
package sketch.common.util;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

/** Shows the download's progress dialog on the UI thread, if it is not up already. */
public class ShowProgressRunnable implements Runnable {
    private final MySharedLanguageActivity.DownloadTask task;

    public ShowProgressRunnable(MySharedLanguageActivity.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The null check covers a task with no dialog. The isShowing check makes repeated posts
        // harmless.
        if (task.progressDialog != null && !task.progressDialog.isShowing()) {
            task.progressDialog.show();
        }
    }
}
