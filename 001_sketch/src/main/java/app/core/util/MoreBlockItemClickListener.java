/*
 * Click handler for one row of the favourite more block list. It walks up the view tree to the
 * enclosing ShareMoreBlockSelectFavoriteBlock and marks the row's bean as the only selected one in
 * that view's collections list. It then records the index on the adapter and redraws every row.
 */
package app.core.util;

import android.view.View;
import android.view.ViewParent;

import com.lanvalio.sketch.beans.MoreBlockCollectionBean;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockSelectFavoriteBlock;

import java.util.ArrayList;

/** Selects the tapped favourite more block, and only it. */
public class MoreBlockItemClickListener implements View.OnClickListener {

    public ShareMoreBlockSelectFavoriteBlock.CollectionAdapter.CollectionViewHolder holder;
    public ShareMoreBlockSelectFavoriteBlock.CollectionAdapter adapter;

    public MoreBlockItemClickListener(ShareMoreBlockSelectFavoriteBlock.CollectionAdapter.CollectionViewHolder holder, ShareMoreBlockSelectFavoriteBlock.CollectionAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // This is NO_POSITION (-1) when the holder is no longer bound to a row, which is checked
        // below.
        int position = holder.getAdapterPosition();
        ViewParent parent = holder.itemView.getParent();
        // Climbs parents until the enclosing ShareMoreBlockSelectFavoriteBlock is reached; null
        // means the row is not inside one.
        while (parent != null && !(parent instanceof ShareMoreBlockSelectFavoriteBlock)) {
            parent = parent.getParent();
        }
        if (position < 0 || parent == null) return;
        ArrayList<MoreBlockCollectionBean> collections = ((ShareMoreBlockSelectFavoriteBlock) parent).collections;
        // Clearing every flag first keeps the selection single: tapping row 2 after row 0 leaves
        // only row 2 set.
        for (MoreBlockCollectionBean bean : collections) {
            bean.isSelected = false;
        }
        // The adapter position is used as the index into collections, so both must list the same
        // beans in the same order.
        collections.get(position).isSelected = true;
        adapter.selectedIndex = position;
        adapter.lastIndex = position;
        // Redraws all rows so that the previously selected one loses its highlight too.
        adapter.notifyDataSetChanged();
    }
}
