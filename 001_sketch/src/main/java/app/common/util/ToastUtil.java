/*
 * Builds toasts from text or a string resource and returns them unshown, so the caller must call
 * show().
 */
package app.common.util;

import android.content.Context;
import android.widget.Toast;

/** Toasts of the app; the caller shows them. */
public class ToastUtil {
    public static Toast makeToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Resource overloads resolve the text with the context first and then delegate to the text
     * versions.
     */
    public static Toast makeToast(Context context, int resId, int duration) {
        return makeToast(context, context.getString(resId), duration);
    }

    public static Toast makeErrorToast(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeErrorToast(Context context, int resId, int duration) {
        return makeErrorToast(context, context.getString(resId), duration);
    }
}
