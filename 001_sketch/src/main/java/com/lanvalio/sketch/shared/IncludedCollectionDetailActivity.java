/*
 * Reads file_seq from the intent as a string of flags, one character per position, and lists the
 * label of each position whose flag is '1', one label per line.
 */
package com.lanvalio.sketch.shared;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

import app.common.util.StringResolver;

/** Lists the kinds of files (images, fonts, sounds: the '1' flags of file_seq) that a shared collection includes. */
public class IncludedCollectionDetailActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.included_collection_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(StringResolver.getInstance().getString(this, R.string.shared_collection_detail_title_included_collection));
        String fileSeq = getIntent().getStringExtra("file_seq");
        int[] kinds = {R.string.included_collection_images, R.string.included_collection_fonts, R.string.included_collection_sounds};
        StringBuilder text = new StringBuilder();
        // Only the first three characters are read. A shorter file_seq lists fewer kinds, and a
        // null one lists none. For example, "101" lists images and sounds.
        for (int i = 0; fileSeq != null && i < Math.min(fileSeq.length(), kinds.length); i++) {
            if (fileSeq.charAt(i) == '1') {
                // Each label is followed by a newline, and the trim before setText removes the
                // last one.
                text.append(StringResolver.getInstance().getString(this, kinds[i])).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_included)).setText(text.toString().trim());
    }
}
