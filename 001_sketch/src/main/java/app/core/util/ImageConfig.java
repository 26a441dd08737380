/*
 * Holds an options class whose constructor takes a context and keeps nothing from it.
 */
package app.core.util;

import android.content.Context;

/** Image settings of a screen; the share screen creates its options and reads none of them. */
public class ImageConfig {
    public static class ImageConfigOptions {
        public ImageConfigOptions(Context context) {
        }
    }
}
