/*
 * Records the chosen radio button on the APK upload step. The same change also decides whether the
 * agreement must be asked for.
 */
package core.shared.util;

import android.widget.RadioGroup;

import com.lanvalio.sketch.publish.publishsteps.PublishCheckUploadApk;
import com.sketchware.tn.R;

/** Keeps the step's choice; the agreement is asked for only when the APK is to be uploaded. */
public class UploadRadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final PublishCheckUploadApk step;

    public UploadRadioCheckListener(PublishCheckUploadApk step) {
        this.step = step;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        step.curId = checkedId;
        // Recomputed on every change, so switching away from the upload option clears the flag
        // again.
        step.askAgreement = checkedId == R.id.radio_upload;
    }
}
