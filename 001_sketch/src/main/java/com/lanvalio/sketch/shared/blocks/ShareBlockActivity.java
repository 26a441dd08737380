/*
 * Reuses the share screen of ShareCollectionActivity with a single information step. The order of
 * creation matters. onCreate sets the step texts; onPostCreate copies the incoming block data and
 * tags into collectionBean, collects the screenshots and starts the tag load; only after that load
 * ends is the step view built. The next button checks the page through shareHelper, saves it and
 * starts UploadBlockTask, which picks uploadBlock or updateBlock by selectedIndex.
 */
package com.lanvalio.sketch.shared.blocks;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.NetworkUtil;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanvalio.sketch.shared.ShareCollectionActivity;
import com.sketchware.tn.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Host of the block information page. The extra "shared_block_data" (the block's map: block_name
 * and blocks, and for a block shared before shared_id, images_seq and the texts) fills the page,
 * and "shared_block_tags" its tags. Next saves a valid page and shares the block: a new share, or
 * an update of the share when the data holds a shared_id. On success it returns RESULT_OK with
 * "is_req_refresh".
 */
public class ShareBlockActivity extends ShareCollectionActivity {

    /** Sends the block with its new screenshots and tags; the server's "success" ends the screen. */
    public class UploadBlockTask extends BaseAsyncTask {
        /**
         * The raw server response. Only the exact string "success" counts as done.
         */
        public String uploadResult;

        public UploadBlockTask(Context context) {
            super(context);
            // The task registers itself with the activity, so destroying the screen cancels the
            // upload. The progress dialog appears as soon as the task is constructed, before
            // execute is called.
            addTask(this);
            showProgress();
        }

        @Override
        public void doInBackground() throws IOException {
            List<byte[]> screens = new ArrayList<>();
            // Each screenshot is encoded as PNG, which is lossless so the quality value is
            // ignored, into its own byte array in arrScreens order.
            for (Bitmap screen : collectionBean.arrScreens) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
                screens.add(stream.toByteArray());
            }
            // The session fields and the current tags are written into the block map itself, so
            // they are sent together with everything the page saved there.
            collectionBean.collectionData.put("login_id", userSession.getLoginId());
            collectionBean.collectionData.put("session_id", userSession.getSessionId());
            collectionBean.collectionData.put("user_id", userSession.getUserId());
            collectionBean.collectionData.put("tags", collectionBean.arrAddedTags);
            // selectedIndex is 0 for a new share. onPostCreate sets it to 1 when the incoming data
            // already holds a shared_id.
            if (selectedIndex == 0) {
                uploadResult = new ApiClient().uploadBlock(collectionBean.collectionData, screens);
            } else {
                uploadResult = new ApiClient().updateBlock(collectionBean.collectionData, screens);
            }
        }

        @Override
        public void onUploadComplete() {
            // The dialog is hidden first in every outcome, so after a failure the user can press
            // next again.
            hideProgress();
            if ("success".equals(uploadResult)) {
                ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_message_complete_upload), Toast.LENGTH_SHORT).show();
                // The flag is put on the starting intent, which is then returned as the result.
                getIntent().putExtra("is_req_refresh", true);
                setResult(RESULT_OK, getIntent());
                finish();
                return;
            }
            // Any other response, including null, shows the failure toast and keeps the screen
            // open.
            ToastUtil.makeErrorToast(context, StringResolver.getInstance().getString(context, R.string.language_error_failed_upload_on_server), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUploadFailed(String result) {
            hideProgress();
            ToastUtil.makeErrorToast(context, StringResolver.getInstance().getString(context, R.string.language_error_failed_upload_on_server), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One title and one description, because the block share has a single step.
        stepTitles = new String[]{StringResolver.getInstance().getString(getApplicationContext(), R.string.share_block_information_step_name)};
        stepDescs = new String[]{StringResolver.getInstance().getString(getApplicationContext(), R.string.share_block_information_step_desc)};
        // With a single step there is nothing to go back to, so the previous button is hidden.
        prevButton.setVisibility(View.GONE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getIntent().hasExtra("shared_block_data")) {
            // Merged with putAll, so keys already in collectionData stay unless the extra also
            // holds them.
            collectionBean.collectionData.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("shared_block_data"));
            // a block shared before is updated
            if (collectionBean.collectionData.containsKey("shared_id")) {
                selectedIndex = 1;
            }
        }
        if (getIntent().hasExtra("shared_block_tags")) {
            // Replaces the tag list, but only when the extra is present.
            collectionBean.arrAddedTags = getIntent().getStringArrayListExtra("shared_block_tags");
        }
        collectScreenImages();
        // The page is built once the tags are loaded, so that its suggestions hold them.
        new TagLoadTask(getApplicationContext()) {
            @Override
            public void onSuccess() {
                super.onSuccess();
                updateStepView();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                // The page is built after an error too, so a failed tag load still leaves the page
                // usable.
                updateStepView();
            }
        }.execute();
    }

    @Override
    public void updateStepView() {
        // Each call adds a new ShareBlockInform to container and makes it the shareHelper that
        // next validates.
        super.updateStepView();
        ShareBlockInform inform = new ShareBlockInform(this);
        container.addView(inform);
        // setData fills the new page from collectionBean, including the data and tags copied in
        // onPostCreate.
        inform.setData(collectionBean);
        shareHelper = inform;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // shareHelper stays null until the tag load ends and the page is built, so pressing next
        // does nothing before then.
        if (v.getId() == R.id.tv_nextbtn && shareHelper != null && shareHelper.isValid()) {
            // Saved before the network check, so the save happens even when no upload follows.
            saveCollection();
            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                new UploadBlockTask(this).execute();
            } else {
                ToastUtil.makeErrorToast(getApplicationContext(), R.string.common_message_check_network, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it always goes through showDeleteDialog.
        showDeleteDialog();
    }
}
