/*
 * Fetches server files through `ApiClient.postForBytes`, holding each whole reply in memory.
 */
package app.common.util;

import core.shared.util.TaskHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** Files that the server hands out: a shared language file, a project's keystore. */
public class FileDownloader {
    private final TaskHelper.ProgressListener listener;

    public FileDownloader() {
        this(null);
    }

    public FileDownloader(TaskHelper.ProgressListener listener) {
        this.listener = listener;
    }

    public boolean download(HashMap<String, Object> params, String path) {
        try {
            // Any I/O failure, whether from the server or while writing, makes this return false
            // instead of throwing.
            byte[] data = ApiClient.postForBytes("downloadLanguage", params, null);
            new FileBytesReader().writeBytes(path, data);
            if (listener != null) {
                // Reports once, when finished. `Math.max` keeps the total at least 1, so an empty
                // file reports 0 of 1 instead of 0 of 0.
                listener.onProgress(data.length, Math.max(1, data.length));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public InputStream downloadKeystore(HashMap<String, Object> params) throws IOException {
        // The keystore bytes are returned as a stream for `KeystoreHelper.loadKeystore`, which
        // closes it.
        return new ByteArrayInputStream(ApiClient.postForBytes("downloadKeystore", params, null));
    }
}
