// Stand-in for the purchase screen and its store: billing is not part of this build, so nothing is
// bought here. It answers unpaid (RESULT_CANCELED) unless a test's own call has set granted.
package stubs.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
    /** The product a test has bought, returned as the "reward" extra; null means unpaid. */
    public static String granted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (granted == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("reward", granted));
        }
        finish();
    }
}
