/*
 * Spinner listener for the local project choice on the share screen. It either rebinds the shared
 * entry and drops any chosen project, or binds the matching local project, then tells the
 * spinner's adapter which row to highlight.
 */
package app.core.util;

import android.view.View;
import android.widget.AdapterView;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;

/**
 * The local project spinner of an edit. Row 0, the "currently shared project" label, shows the
 * shared entry and keeps no local project; row n binds the n-th local project with the same
 * package, whose files are then uploaded over the entry.
 */
public class MyProjectSelectListener implements AdapterView.OnItemSelectedListener {
    private final ShareProjectActivity activity;

    public MyProjectSelectListener(ShareProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the label, so list indexes are shifted by one: row 3 binds
        // matchedProjects.get(2).
        if (position == 0) {
            activity.bindSharedItem(activity.sharedData);
            // Cleared so that no previously picked project stays bound while the label row is
            // shown.
            activity.projectData = null;
        } else {
            activity.bindProjectData(activity.matchedProjects.get(position - 1));
        }
        ((ShareProjectActivity.CommonSpinnerAdapter) parent.getAdapter()).setSelectedIndex(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
