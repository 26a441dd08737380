/*
 * On a tap, records the tapped row in the adapter, then opens the detail screen only when
 * checkPermission passes for request code 465.
 */
package app.common.util;

import android.view.View;

import com.lanvalio.sketch.shared.views.SharedViewsListActivity;

/** A tapped shared view opens its detail screen (465) once storage may be used. */
public class SharedViewItemClickListener implements View.OnClickListener {
    private final SharedViewsListActivity.ItemAdapter.ItemViewHolder holder;
    private final SharedViewsListActivity.ItemAdapter adapter;

    public SharedViewItemClickListener(SharedViewsListActivity.ItemAdapter.ItemViewHolder holder, SharedViewsListActivity.ItemAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The position is set before the check, so the adapter holds it even when the detail
        // screen does not open.
        adapter.selectedPosition = holder.getAdapterPosition();
        SharedViewsListActivity activity = (SharedViewsListActivity) holder.itemView.getContext();
        if (activity.checkPermission(465)) {
            activity.openDetailView();
        }
    }
}
