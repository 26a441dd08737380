/*
 * Uses the shared resource step with the kind "image". That picks the collection/image/data folder
 * and the bean's selectedImages list.
 */
package com.lanvalio.sketch.shared.moreblocks;

import android.content.Context;

/** Share step: the collection's images that the more block needs. */
public class ShareMoreBlockSelectRequiredImages extends ShareMoreBlockSelectRequiredResource {

    public ShareMoreBlockSelectRequiredImages(Context context) {
        super(context, "image");
    }
}
