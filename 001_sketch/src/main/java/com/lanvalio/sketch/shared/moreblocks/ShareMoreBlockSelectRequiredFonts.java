/*
 * Uses the shared resource step with the kind "font". That picks the collection/font/data folder
 * and the bean's selectedFonts list.
 */
package com.lanvalio.sketch.shared.moreblocks;

import android.content.Context;

/** Share step: the collection's fonts that the more block needs. */
public class ShareMoreBlockSelectRequiredFonts extends ShareMoreBlockSelectRequiredResource {

    public ShareMoreBlockSelectRequiredFonts(Context context) {
        super(context, "font");
    }
}
