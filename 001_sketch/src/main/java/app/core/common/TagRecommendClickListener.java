/*
 * Handles a tap on a suggested-tag row: it finds the share page holding the row and adds the row's
 * displayed text as a tag.
 */
package app.core.common;

import android.view.View;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/** A tap on a suggested tag adds it. */
public class TagRecommendClickListener implements View.OnClickListener {

    public ShareBlockInform.TagRecommendAdapter.TagRecommendViewHolder holder;
    public ShareBlockInform.TagRecommendAdapter adapter;

    public TagRecommendClickListener(ShareBlockInform.TagRecommendAdapter.TagRecommendViewHolder holder, ShareBlockInform.TagRecommendAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ShareBlockInform page = TagRemoveClickListener.pageOf(holder.itemView);
        // A row not inside a page finds none, and the tap then does nothing.
        if (page != null) {
            page.addTag(holder.textView.getText().toString());
        }
    }
}
