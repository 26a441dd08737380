/*
 * Opens the detail screen for a shared collection of blocks. After the parent's post-create setup
 * it sets categoryIndex to 1 and then loads the detail, unless the activity is already finishing.
 */
package com.lanvalio.sketch.shared.blocks;

import android.os.Bundle;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

/** Detail of one shared collection of blocks, started with its shared_id. */
public class SharedBlocksDetailActivity extends SharedCollectionDetailActivity {

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Set before loadDetail so that the load uses this subclass's index and not the parent's
        // value.
        categoryIndex = 1;
        // Skips the load when something has already begun closing the activity during setup.
        if (!isFinishing()) {
            loadDetail();
        }
    }
}
