/*
 * Uploads one file under "file" through `ApiClient.post`, with the file's name and content type
 * added to the params.
 */
package app.common.util;

import com.google.gson.Gson;
import com.lanvalio.sketch.beans.UploadFileBean;

import core.shared.util.TaskHelper;

import java.io.IOException;
import java.util.HashMap;

/** Uploads one file with its params to the server, telling the listener how much was sent; returns the server's answer. */
public class FileUploader {
    private final TaskHelper.ProgressListener listener;

    public FileUploader(TaskHelper.ProgressListener listener) {
        this.listener = listener;
    }

    public String uploadFile(HashMap<String, Object> params, UploadFileBean file, byte[] data) throws IOException {
        // Copies the params so the caller's map is not changed; `file_name` and `content_type`
        // overwrite any same-named params.
        HashMap<String, Object> withFile = new HashMap<>(params);
        withFile.put("file_name", file.name);
        withFile.put("content_type", file.contentType);
        // The listener gets upload progress per chunk. The reply must be a JSON string, which is
        // returned unquoted.
        return new Gson().fromJson(ApiClient.post("uploadFile", withFile, listener, "file", data), String.class);
    }
}
