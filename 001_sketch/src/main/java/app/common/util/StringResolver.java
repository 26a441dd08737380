/*
 * One shared instance resolves string resources through the given context.
 */
package app.common.util;

import android.content.Context;

/** The text of a string resource, formatted with its arguments. */
public class StringResolver {
    private static final StringResolver INSTANCE = new StringResolver();

    public static StringResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Without arguments the text is returned unformatted, so a literal percent sign in it
     * survives.
     */
    public String getString(Context context, int resId, Object... args) {
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }
}
