/*
 * One timestamp is shared by every caller: clicks at 0, 300 and 600 ms pass, fail and pass, since
 * rejected clicks are not recorded.
 */
package app.core.util;

import android.os.SystemClock;

public class ClickGuard {
    private static long lastClick;

    /** True when the previous click was less than half a second ago; otherwise this click is recorded. */
    public static boolean isDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
