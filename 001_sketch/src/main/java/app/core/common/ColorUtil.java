/*
 * Resolves a colour resource id to its ARGB value through ContextCompat for the given context.
 */
package app.core.common;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
