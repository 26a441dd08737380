/*
 * Holds the progress callback that transfers use. Both methods have defaults, so a listener
 * implements only what it needs.
 */
package core.shared.util;

public class TaskHelper {
    /** Told how far a transfer has come. Uploads call onUploadProgress, downloads onProgress. */
    public interface ProgressListener {
        default void onProgress(long done, long total) {}

        /**
         * By default an upload's progress is forwarded to onProgress, so a listener that overrides
         * only onProgress also sees uploads.
         */
        default void onUploadProgress(long done, long total) {
            onProgress(done, total);
        }
    }
}
