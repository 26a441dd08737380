/*
 * Handles taps on the project share screen's screenshot rows. It tells the add slot, server
 * screenshots and picked images apart by position, keeps a pending selection in the adapter and
 * swaps picked bitmaps in the activity's list.
 */
package app.core.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;
import com.lanvalio.sketch.shared.project.ShareProjectActivity.ScreenListAdapter;

import java.util.Collections;

/**
 * A tap on the screenshot list. The "add" slot opens the image picker. A picked image is marked
 * by a first tap, and a tap on another picked image swaps the two; the first row is the main
 * image. Screenshots already on the server keep their order.
 */
public class ImageClickListener implements View.OnClickListener {
    private final ScreenListAdapter.ScreenViewHolder holder;
    private final ScreenListAdapter adapter;

    public ImageClickListener(ScreenListAdapter.ScreenViewHolder holder, ScreenListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ShareProjectActivity activity = activityOf(holder.itemView);
        int position = holder.getAdapterPosition();
        int names = activity.screenNames.size();
        // Rows run server names, then picked bitmaps, then the add slot: with 2 names and 3
        // bitmaps, position 5 is the add slot.
        if (position >= names + activity.screenBitmaps.size()) {
            activity.pickImage();
            return;
        }
        if (position < names) {
            return;
        }
        if (adapter.selectedPosition == -1 || adapter.selectedPosition == position) {
            // With nothing selected, the tap selects its row; tapping the selected row again
            // clears it.
            adapter.selectedPosition = adapter.selectedPosition == position ? -1 : position;
        } else {
            // Positions become bitmap indexes by subtracting the name count: with 2 names, rows 2
            // and 4 swap bitmaps 0 and 2.
            Collections.swap(activity.screenBitmaps, adapter.selectedPosition - names, position - names);
            adapter.selectedPosition = -1;
        }
        RecyclerView list = activity.screenList;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The visible rows' activated state is set at once, before the rebind below.
            list.getChildAt(i).setActivated(list.getChildAdapterPosition(list.getChildAt(i)) == adapter.selectedPosition);
        }
        adapter.notifyDataSetChanged();
    }

    /** The screen that a row belongs to: its view's context, unwrapped. */
    static ShareProjectActivity activityOf(View view) {
        Context context = view.getContext();
        // Wrappers such as a theme wrapper are peeled off until the share screen is found.
        while (!(context instanceof ShareProjectActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (ShareProjectActivity) context;
    }
}
