/*
 * Screen built in code with a URL field and a submit button. Each tap creates a SubmitTask, which
 * sends the trimmed URL together with the session and the competition id. The screen then closes
 * with RESULT_OK on a "success" reply, or shows an error toast otherwise.
 */
package com.lanvalio.sketch.competition;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

import java.util.HashMap;

/** Submits the user's entry (a video URL) to the competition in extra competition_id; RESULT_OK once sent. */
public class CompetitionSubmitActivity extends BaseAppCompatActivity {
    public EditText edVideoUrl;
    public Button btnSubmit;
    /**
     * Read from the competition_id extra; 0 when the extra is absent.
     */
    public int competitionId;

    class SubmitTask extends BaseAsyncTask {
        public String response;

        SubmitTask(Context context) {
            super(context);
            // The task is registered with the activity and the progress is shown in the
            // constructor, that is, when the button is tapped and before execute runs.
            addTask(this);
            showProgress();
        }

        @Override
        public void doWork() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            params.put("competition_id", competitionId);
            // The field is read when the task works, not when it is created. It is trimmed so that
            // spaces around a pasted link are not sent.
            params.put("youtube_url", edVideoUrl.getText().toString().trim());
            response = new ApiClient().submitCompetition(params);
        }

        @Override
        public void onSuccess() {
            hideProgress();
            // Only the exact reply "success" counts; any other text, including null, is passed to
            // onFailure.
            if ("success".equals(response)) {
                ToastUtil.makeToast(getApplicationContext(), R.string.common_message_complete_upload, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                // The reply becomes the reason, so a null reply makes the toast end in " : null".
                onFailure(response);
            }
        }

        @Override
        public void onFailure(String reason) {
            // Hides the progress started in the constructor, so both outcomes end with it hidden.
            hideProgress();
            ToastUtil.makeErrorToast(getApplicationContext(), StringResolver.getInstance().getString(context, R.string.common_error_an_error_occurred) + " : " + reason, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.competition_submit_title);
        competitionId = getIntent().getIntExtra("competition_id", 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        edVideoUrl = new EditText(this);
        edVideoUrl.setHint(R.string.competition_submit_hint);
        btnSubmit = new Button(this);
        btnSubmit.setText(R.string.competition_detail_button_submit);
        // Each tap builds and runs a new task.
        btnSubmit.setOnClickListener(v -> new SubmitTask(getApplicationContext()).execute());
        layout.addView(edVideoUrl);
        layout.addView(btnSubmit);
        setContentView(layout);
    }
}
