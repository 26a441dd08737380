/*
 * Links the download's progress dialog to its task, so cancelling the dialog also stops the
 * download.
 */
package sketch.common.util;

import android.content.DialogInterface;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

/** Cancelling the download's progress dialog cancels the download. */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final MySharedLanguageActivity.DownloadTask task;

    public ProgressCancelListener(MySharedLanguageActivity.DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The true argument allows a task that is already running to be interrupted, not only a
        // task still waiting in the queue.
        task.cancel(true);
    }
}
