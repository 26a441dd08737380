/*
 * Gives every screen the shared singletons: the user session, and one PagingHelper used both as
 * the ad manager and as the purchase checker. It also keeps a list of background tasks that
 * onDestroy cancels, and one progress dialog that is created lazily and reused by every
 * showProgress call. Subclasses register tasks with addTask as they start them, and they show and
 * hide the dialog around their work. Permission results reach the PermissionListener hooks only
 * when the subclass implements that interface.
 */
package com.lanvalio.sketch.lib.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.common.util.BaseAsyncTask;
import app.core.util.PagingHelper;

import com.google.android.gms.analytics.Tracker;

import core.common.util.PermissionHelper;
import core.common.util.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import sketch.common.util.UserSession;

/**
 * The base of every screen: the signed-in user, analytics, the ad and purchase state, the screen's
 * tasks (cancelled when it closes) and one modal progress dialog.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    public Tracker tracker = new Tracker();
    public UserSession userSession = UserSession.getInstance();
    public PagingHelper adManager = PagingHelper.getInstance();
    /**
     * This is the same instance as adManager, so both names reach the one PagingHelper singleton.
     */
    public PagingHelper purchaseChecker = adManager;
    public ProgressState progressHelper = new ProgressState();
    /**
     * Set in onCreate after super.onCreate returns, so a subclass that reads it before calling
     * super.onCreate sees null.
     */
    public Context context;
    /**
     * Tasks are only added here and only cleared in onDestroy, so a finished task stays listed
     * until the screen is destroyed.
     */
    private final List<BaseAsyncTask> tasks = new ArrayList<>();
    private ProgressDialog progressDialog;

    /** Whether a cancel of the running work is already under way. */
    public static class ProgressState {
        private boolean cancelling;

        public void setCancelling(boolean cancelling) {
            this.cancelling = cancelling;
        }

        public boolean isCancelling() {
            return cancelling;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /** Whether the screen may run: the storage permission for the app's files is granted. */
    public boolean hasPermissions() {
        return new PermissionHelper(this).isGranted();
    }

    public void addTask(BaseAsyncTask task) {
        tasks.add(task);
    }

    public void showProgress() {
        showProgress(null);
    }

    /** Shows the progress dialog; with a listener it can be cancelled, and the cancel reaches it. */
    public void showProgress(DialogInterface.OnCancelListener cancelListener) {
        // The dialog is created once and then reused, so repeated calls only change its cancel
        // behaviour and never stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The back key cancels the dialog only when a listener is given, and touches outside never
        // cancel it. Passing null also clears a listener left by an earlier call.
        progressDialog.setCancelable(cancelListener != null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(cancelListener);
        // Show is skipped while the dialog is already visible and while the activity is finishing,
        // so no dialog window is attached to a closing screen.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * This has no effect before the first showProgress, because the dialog does not exist yet.
     */
    public void setProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!(this instanceof PermissionListener)) {
            return;
        }
        PermissionListener listener = (PermissionListener) this;
        // The loop stops at the first permission that was not granted. If the system would still
        // show a rationale, onPermissionDenied runs; otherwise the refusal counts as permanent and
        // onPermissionRevoked runs. With an empty grantResults array the loop never runs and
        // onPermissionGranted is called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    listener.onPermissionDenied();
                } else {
                    listener.onPermissionRevoked();
                }
                return;
            }
        }
        listener.onPermissionGranted(requestCode);
    }

    @Override
    protected void onDestroy() {
        // Every registered task is cancelled with interruption, and clearing the list then drops
        // the references to them.
        for (BaseAsyncTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
        // A dialog that is still showing is dismissed here, before the window goes away with the
        // destroyed activity.
        hideProgress();
        super.onDestroy();
    }
}
