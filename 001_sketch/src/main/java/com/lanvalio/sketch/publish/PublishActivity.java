/*
 * Runs a two-step flow in one activity by swapping step views inside stepLayout. On step 0 a
 * tapped project row reports through onProjectSelected. On step 1 the next button hands off to the
 * step view's validateUploadApk. Only the step 1 state, the project id and the radio choice, is
 * saved in onSaveInstanceState and read back in onCreate.
 */
package com.lanvalio.sketch.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.common.util.StringResolver;
import app.core.util.MapUtil;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.lanvalio.sketch.publish.publishsteps.PublishCheckUploadApk;
import com.lanvalio.sketch.publish.publishsteps.PublishSelectProject;
import com.sketchware.tn.R;

/**
 * Hosts the publish steps, one view at a time: pick a project, then choose whether its APK is
 * uploaded. After the last step, whichever the choice, the project goes on to OneFinalStepActivity
 * with the choice as the extra "upload_apk".
 */
public class PublishActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public LinearLayout stepLayout;
    public Button nextButton;
    public PublishSelectProject selectProject;
    public PublishCheckUploadApk checkUploadApk;
    /**
     * Set only by showStep: 0 while the project list is shown, 1 on the upload step.
     */
    public int step;
    /**
     * Null until a project row is tapped, and saved only while on step 1.
     */
    public String scId;
    /** The upload step's radio id, kept when the activity is recreated; -1 before any choice. */
    public int checkedId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasPermissions()) {
            finish();
        }
        setContentView(R.layout.publish_activity);
        stepLayout = findViewById(R.id.layout_step);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setText(StringResolver.getInstance().getString(this, R.string.common_word_next));
        nextButton.setOnClickListener(this);
        // Recreated on the upload step, the host shows that step again with the same project and choice.
        if (savedInstanceState != null && savedInstanceState.getString("sc_id") != null) {
            scId = savedInstanceState.getString("sc_id");
            // checkedId is restored before showStep(1) because the upload step view receives it in
            // its constructor.
            checkedId = savedInstanceState.getInt("checked_id");
            showStep(1);
        } else {
            showStep(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved on step 0, so a recreated activity starts again from the project list.
        if (step == 1) {
            outState.putString("sc_id", scId);
            // The radio id is read from the live step view, not from checkedId, which only holds
            // the value restored at creation.
            outState.putInt("checked_id", checkUploadApk.getCheckedUploadApkRadioBtnId());
        }
        super.onSaveInstanceState(outState);
    }

    public void showStep(int step) {
        this.step = step;
        // Old step views are dropped and a fresh one is built on every call, so step 1 starts from
        // checkedId each time it is shown.
        stepLayout.removeAllViews();
        if (step == 0) {
            selectProject = new PublishSelectProject(this);
            stepLayout.addView(selectProject);
        } else {
            checkUploadApk = new PublishCheckUploadApk(this, checkedId);
            stepLayout.addView(checkUploadApk);
        }
        // A project is picked by tapping its row, so the first step has no next button.
        nextButton.setVisibility(step == 0 ? View.GONE : View.VISIBLE);
    }

    public void onProjectSelected(int position) {
        // position indexes selectProject.projects, the list behind the tapped row, and that row's
        // sc_id entry identifies the project.
        scId = MapUtil.getString(selectProject.projects.get(position), "sc_id");
        proceedToNextStep();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // The next button is visible only on step 1, and showStep creates checkUploadApk
            // before it makes the button visible, so the step view exists whenever this runs.
            checkUploadApk.validateUploadApk();
        }
    }

    public void proceedToNextStep() {
        // From step 0 this shows the upload step. On step 1 it opens OneFinalStepActivity, with
        // upload_apk true only when radio_upload is the checked button. This activity is not
        // finished, so going back returns to the upload step.
        if (step == 0) {
            showStep(1);
        } else {
            startActivity(new Intent(this, OneFinalStepActivity.class).putExtra("sc_id", scId)
                    .putExtra("upload_apk", checkUploadApk.getCheckedUploadApkRadioBtnId() == R.id.radio_upload));
        }
    }
}
