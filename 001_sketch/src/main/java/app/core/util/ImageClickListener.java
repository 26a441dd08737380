package app.core.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;
import com.lanvalio.sketch.shared.project.ShareProjectActivity.ScreenListAdapter;

/** A tap on the screenshot list's "add" slot opens the image picker. */
public class ImageClickListener implements View.OnClickListener {
    private final ScreenListAdapter.ScreenViewHolder holder;

    public ImageClickListener(ScreenListAdapter.ScreenViewHolder holder, ScreenListAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ShareProjectActivity activity = activityOf(holder.itemView);
        if (holder.getAdapterPosition() >= activity.screenNames.size() + activity.screenBitmaps.size()) {
            activity.pickImage();
        }
    }

    /** The screen that a row belongs to: its view's context, unwrapped. */
    static ShareProjectActivity activityOf(View view) {
        Context context = view.getContext();
        while (!(context instanceof ShareProjectActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (ShareProjectActivity) context;
    }
}
