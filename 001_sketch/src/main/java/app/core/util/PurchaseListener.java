/*
 * Click handler on the share-limit notice that closes the notice and starts PurchaseActivity for a
 * result.
 */
package app.core.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import stubs.billing.PurchaseActivity;

/** "Purchase" on the share-limit notice: opens the purchase screen, whose result (505) the screen handles. */
public class PurchaseListener implements View.OnClickListener {
    private final Activity activity;
    private final AlertDialogBuilder dialog;

    public PurchaseListener(Activity activity, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed first so that the notice is not still showing when the user comes back from
        // the purchase screen.
        dialog.dismiss();
        // The result comes back to this activity's onActivityResult with request code 505, which
        // that handler must match.
        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class), 505);
    }
}
