/*
 * Spinner listener for the shared entry choice: it binds the entry at the picked row and marks
 * that row selected in the spinner's adapter.
 */
package app.core.util;

import android.view.View;
import android.widget.AdapterView;

import com.lanvalio.sketch.shared.project.ShareProjectActivity;

/** The shared entry that a local project is uploaded over: row n is the n-th shared entry. */
public class SharedProjectSelectListener implements AdapterView.OnItemSelectedListener {
    private final ShareProjectActivity activity;

    public SharedProjectSelectListener(ShareProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // There is no header row here, unlike the local project spinner, so row n maps straight to
        // sharedList.get(n). The list must therefore stay in the adapter's order.
        activity.bindSharedData(activity.sharedList.get(position));
        ((ShareProjectActivity.CommonSpinnerAdapter) parent.getAdapter()).setSelectedIndex(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
