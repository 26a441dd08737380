/*
 * Removes a tapped tag chip from the page's added tags and updates the counter and the list's
 * visibility; pageOf, also used by the other row listeners, finds the page.
 */
package app.core.common;

import android.graphics.Color;
import android.view.View;
import android.view.ViewParent;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/** A tap on a tag chip removes that tag. */
public class TagRemoveClickListener implements View.OnClickListener {

    public ShareBlockInform.TagAdapter.TagViewHolder holder;
    public ShareBlockInform.TagAdapter adapter;

    public TagRemoveClickListener(ShareBlockInform.TagAdapter.TagViewHolder holder, ShareBlockInform.TagAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /** The information page that holds a list row. */
    static ShareBlockInform pageOf(View row) {
        // Walks up the view parents until a ShareBlockInform; the result is null when the row is
        // not inside one, which callers check.
        ViewParent parent = row.getParent();
        while (parent != null && !(parent instanceof ShareBlockInform)) {
            parent = parent.getParent();
        }
        return (ShareBlockInform) parent;
    }

    @Override
    public void onClick(View v) {
        ShareBlockInform page = pageOf(holder.itemView);
        int position = holder.getAdapterPosition();
        // Position -1 means the row is leaving the adapter; otherwise the position indexes
        // addedTags directly.
        if (page == null || position < 0) return;
        page.addedTags.remove(position);
        adapter.notifyDataSetChanged();
        int count = page.addedTags.size();
        // The counter shows the new count over ten, so removing one of ten tags gives "(9/10)",
        // and it is set back to black.
        page.tagCountLimitView.setText("(" + count + "/10" + ")");
        page.tagCountLimitView.setTextColor(Color.BLACK);
        if (count == 0) {
            page.tagList.setVisibility(View.GONE);
        }
    }
}
