/*
 * Thin wrappers around LayoutInflater, one that attaches the inflated layout to a parent and one
 * that attaches it to nothing.
 */
package core.shared.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewInflater {
    public static View inflate(Context context, ViewGroup parent, int layout) {
        // With attachToRoot true, the parent is returned and not the inflated layout's root.
        return LayoutInflater.from(context).inflate(layout, parent, true);
    }

    public static View inflate(Context context, int layout) {
        // With no parent, the layout's own root layout parameters are not applied.
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
