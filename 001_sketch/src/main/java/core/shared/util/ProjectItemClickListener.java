/*
 * Handles taps on a project row of the publish step. It records the tapped position as the
 * adapter's selection and redraws the list. It then tells the PublishActivity hosting the row
 * which position was picked.
 */
package core.shared.util;

import android.view.View;

import com.lanvalio.sketch.publish.PublishActivity;
import com.lanvalio.sketch.publish.publishsteps.PublishSelectProject;

/** A tapped project row: marks it selected and hands the pick to the host. */
public class ProjectItemClickListener implements View.OnClickListener {
    private final PublishSelectProject.ProjectAdapter.ProjectViewHolder holder;
    private final PublishSelectProject.ProjectAdapter adapter;

    public ProjectItemClickListener(PublishSelectProject.ProjectAdapter.ProjectViewHolder holder, PublishSelectProject.ProjectAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Read at tap time, so a row that has moved reports its current position.
        int position = holder.getAdapterPosition();
        adapter.curSelected = position;
        // Redraws all rows, not just this one, so the previously selected row loses its mark.
        adapter.notifyDataSetChanged();
        ((PublishActivity) holder.itemView.getContext()).onProjectSelected(position);
    }
}
