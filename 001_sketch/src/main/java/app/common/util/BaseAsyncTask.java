/*
 * Background task base: `doInBackground` turns any throw into an error string, and `onPostExecute`
 * sends a null result to the success chain and anything else to the error chain. Each chain is a
 * series of overridable hooks ending in an empty one. A subclass overrides whichever name it
 * needs, and the default bodies forward the call down the chain.
 */
package app.common.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A task that runs its background hook off the UI thread and then, on the UI thread, the success
 * hooks or the error hooks with the message of what was thrown. Each task overrides one name of
 * each chain.
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, String, String> {
    public Context context;

    public BaseAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected final String doInBackground(Void... params) {
        try {
            doWork();
            return null;
        } catch (Throwable e) {
            // An exception without a message falls back to its `toString`, for example
            // "java.lang.NullPointerException".
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    @Override
    protected final void onPostExecute(String error) {
        if (error != null) {
            onError(error);
        } else {
            onSuccess();
        }
    }

    public void doWork() throws Exception {
        loadInBackground();
    }

    public void loadInBackground() throws Exception {
        // This calls the no-argument hook below, not the final varargs `doInBackground` above it.
        doInBackground();
    }

    public void doInBackground() throws Exception {}

    public void onSuccess() {
        onLoadSucceeded();
    }

    public void onLoadSucceeded() {
        onUploadComplete();
    }

    public void onUploadComplete() {}

    public void onError(String message) {
        onFailure(message);
    }

    public void onFailure(String message) {
        onLoadFailed(message);
    }

    public void onLoadFailed(String message) {
        onUploadFailed(message);
    }

    public void onUploadFailed(String message) {}
}
