/*
 * Searches the shared collections for a tag that is tapped on a shared collection's detail screen.
 * It records the tapped position on the adapter. It then reads that tag's "tag_text" from the
 * activity's tags and hands it to the holder's searchTag.
 */
package core.common.util;

import android.view.View;

import com.lanvalio.sketch.shared.SharedCollectionDetailActivity;

import java.util.HashMap;

import app.core.util.MapUtil;

/** A tapped tag of a shared collection searches the shared collections for it. */
public class TagSearchClickListener implements View.OnClickListener {
    private final SharedCollectionDetailActivity.TagAdapter.TagViewHolder holder;
    private final SharedCollectionDetailActivity.TagAdapter adapter;

    public TagSearchClickListener(SharedCollectionDetailActivity.TagAdapter.TagViewHolder holder, SharedCollectionDetailActivity.TagAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The position is read at tap time, so it follows the row if it has moved since it was
        // bound.
        adapter.selectedPosition = holder.getAdapterPosition();
        // The row's context must be the detail activity itself, since its tags list supplies the
        // text.
        SharedCollectionDetailActivity activity = (SharedCollectionDetailActivity) holder.itemView.getContext();
        String tagText = MapUtil.getString((HashMap<String, Object>) activity.tags.get(adapter.selectedPosition), "tag_text");
        holder.searchTag(tagText);
    }
}
