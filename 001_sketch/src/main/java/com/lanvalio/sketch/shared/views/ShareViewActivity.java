/*
 * The form's fields are filled from the extras when a view was shared before. Tapping share checks
 * that the name is present, then starts ShareViewTask. The task builds the request from the
 * session and the fields, and it picks a new share or an update by whether sharedData is null.
 * Success closes the screen with RESULT_OK. Failure keeps the form open and shows a toast.
 */
package com.lanvalio.sketch.shared.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

import java.util.HashMap;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;
import app.core.util.MapUtil;

/**
 * Shares a view: its name, descriptions and tags go to the server, then RESULT_OK tells the list to reload.
 * With the extras "shared_view_data" (a view shared before) and "shared_view_tags" it updates that view.
 */
public class ShareViewActivity extends BaseAppCompatActivity implements View.OnClickListener {
    public EditText nameInput;
    public EditText shortDescInput;
    public EditText longDescInput;
    public EditText tagsInput;
    /**
     * The earlier share's data when the screen edits one, otherwise null. It picks between the
     * share call and the update call, and it supplies the shared_id.
     */
    public HashMap<String, Object> sharedData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(StringResolver.getInstance().getString(this, R.string.share_view_title));
        nameInput = findViewById(R.id.ed_view_name);
        shortDescInput = findViewById(R.id.ed_short_desc);
        longDescInput = findViewById(R.id.ed_long_desc);
        tagsInput = findViewById(R.id.ed_tags);
        findViewById(R.id.btn_share).setOnClickListener(this);
        // When this extra is given, "shared_view_tags" must also be given, because TextUtils.join
        // would fail on a null list.
        sharedData = (HashMap<String, Object>) getIntent().getSerializableExtra("shared_view_data");
        if (sharedData != null) {
            nameInput.setText(MapUtil.getString(sharedData, "view_name"));
            shortDescInput.setText(MapUtil.getString(sharedData, "short_desc"));
            longDescInput.setText(MapUtil.getString(sharedData, "long_desc"));
            // The tags are shown as one comma-joined string, and that edited text is sent back as
            // is.
            tagsInput.setText(TextUtils.join(",", getIntent().getStringArrayListExtra("shared_view_tags")));
        }
    }

    @Override
    public void onClick(View view) {
        // A blank or whitespace-only name stops here with a toast, and no request is made.
        if (nameInput.getText().toString().trim().isEmpty()) {
            ToastUtil.makeToast(this, StringResolver.getInstance().getString(this, R.string.share_view_message_no_name), Toast.LENGTH_SHORT).show();
            return;
        }
        new ShareViewTask(getApplicationContext()).execute();
    }

    class ShareViewTask extends BaseAsyncTask {
        ShareViewTask(Context context) {
            super(context);
            // Registers the task with the activity and shows the progress indicator. Both outcomes
            // below hide it again.
            addTask(this);
            showProgress();
        }

        @Override
        public void doWork() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            params.put("user_id", userSession.getUserId());
            params.put("user_alias", userSession.getUserAlias());
            // Only the name is trimmed. The descriptions and tags are sent exactly as typed.
            params.put("view_name", nameInput.getText().toString().trim());
            params.put("short_desc", shortDescInput.getText().toString());
            params.put("long_desc", longDescInput.getText().toString());
            params.put("tags", tagsInput.getText().toString());
            if (sharedData == null) {
                new ApiClient().shareView(params);
            } else {
                // An update is sent with the earlier share's shared_id, so the server changes that
                // entry instead of creating a new one.
                params.put("shared_id", MapUtil.getInt(sharedData, "shared_id"));
                new ApiClient().updateSharedView(params);
            }
        }

        @Override
        public void onSuccess() {
            hideProgress();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(String message) {
            hideProgress();
            // Shows a fixed load-failure text and not the given message. The screen stays open so
            // the user can try again.
            ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }
}
