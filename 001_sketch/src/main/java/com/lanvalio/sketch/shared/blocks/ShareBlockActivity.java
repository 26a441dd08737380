package com.lanvalio.sketch.shared.blocks;

import app.common.util.StringResolver;

import android.os.Bundle;
import android.view.View;

import com.lanvalio.sketch.shared.ShareCollectionActivity;
import com.sketchware.tn.R;

import java.util.HashMap;

/**
 * Host of the block information page. An optional extra "shared_block_data" (the block's map,
 * with block_name and, for a block shared before, images_seq and shared_id) fills the page. Next
 * saves a valid page into the bean and returns the bean's data and tags (extras
 * "shared_block_data" and "shared_block_tags") with RESULT_OK.
 */
public class ShareBlockActivity extends ShareCollectionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stepTitles = new String[]{StringResolver.getInstance().getString(getApplicationContext(), R.string.share_block_information_step_name)};
        stepDescs = new String[]{StringResolver.getInstance().getString(getApplicationContext(), R.string.share_block_information_step_desc)};
        prevButton.setVisibility(View.GONE);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getIntent().hasExtra("shared_block_data")) {
            collectionBean.collectionData.putAll((HashMap<String, Object>) getIntent().getSerializableExtra("shared_block_data"));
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
            public void onError(String e) {
                super.onError(e);
                updateStepView();
            }
        }.execute();
    }

    @Override
    public void updateStepView() {
        super.updateStepView();
        ShareBlockInform inform = new ShareBlockInform(this);
        container.addView(inform);
        inform.setData(collectionBean);
        shareHelper = inform;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_nextbtn && shareHelper != null && shareHelper.isValid()) {
            saveCollection();
            getIntent().putExtra("shared_block_data", collectionBean.collectionData);
            getIntent().putStringArrayListExtra("shared_block_tags", collectionBean.arrAddedTags);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showDeleteDialog();
    }
}
