/*
 * Opens the detail screen for a shared collection of more blocks. After the parent's setup it sets
 * categoryIndex to 2 and then loads the detail, unless the activity is already finishing.
 */
package com.lanvalio.sketch.shared.moreblocks;

import android.os.Bundle;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

/** Detail of one shared collection of more blocks, started with its shared_id. */
public class SharedMoreBlocksDetailActivity extends SharedCollectionDetailActivity {

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must come before loadDetail so that the load uses this subclass's index.
        categoryIndex = 2;
        if (!isFinishing()) {
            loadDetail();
        }
    }
}
