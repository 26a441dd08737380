/*
 * Opens the detail screen for a shared collection of views. After the parent's setup it sets
 * categoryIndex to 0 and then loads the detail, unless the activity is already finishing.
 */
package com.lanvalio.sketch.shared.views;

import android.os.Bundle;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

/** Detail of one shared collection of views, started with its shared_id. */
public class SharedViewsDetailActivity extends SharedCollectionDetailActivity {

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must come before loadDetail so that the load uses this subclass's index.
        categoryIndex = 0;
        if (!isFinishing()) {
            loadDetail();
        }
    }
}
