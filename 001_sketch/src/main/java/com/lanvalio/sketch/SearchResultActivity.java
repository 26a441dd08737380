/*
 * Search result screen that reuses SharedSearchCollectionListActivity and changes only its
 * collectionNum.
 */
package com.lanvalio.sketch;

import android.os.Bundle;

import com.lanvalio.sketch.shared.SharedSearchCollectionListActivity;

/** Search results for a tag (key_word), opened on the tab of category_num: 0 views, 1 blocks, 2 more blocks. */
public class SearchResultActivity extends SharedSearchCollectionListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate. category_num 0, 1 or 2 gives 3, 4 or 5, and a missing extra
        // gives 3.
        collectionNum = 3 + getIntent().getIntExtra("category_num", 0);
    }
}
