/*
 * The key is the time of the first call, so cached images match within one process run and are
 * fetched anew after a restart.
 */
package app.core.util;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;

/** Glide cache signature of the share screen's server images, made once per process. */
public class GlideSignature {
    private static StringSignature signature;

    public static Key getSignature() {
        if (signature == null) {
            signature = new StringSignature(String.valueOf(System.currentTimeMillis()));
        }
        return signature;
    }
}
