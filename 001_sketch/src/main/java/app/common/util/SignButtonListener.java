/*
 * Chooses the sign button's action on every tap from the activity's apkReady flag, so one listener
 * serves both before and after the build.
 */
package app.common.util;

import android.view.View;

import com.lanvalio.sketch.publish.OneFinalStepActivity;

/** The sign button builds the release APK; once it is built, the same button shares it. */
public class SignButtonListener implements View.OnClickListener {

    private final OneFinalStepActivity activity;

    public SignButtonListener(OneFinalStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // apkReady is read at tap time, so the activity only needs to set it once the APK exists.
        if (activity.apkReady) activity.shareApk();
        else activity.startBuild();
    }
}
