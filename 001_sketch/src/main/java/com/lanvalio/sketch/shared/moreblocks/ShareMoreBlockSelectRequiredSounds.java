/*
 * Uses the shared resource step with the kind "sound". The folder is collection/sound/data, and
 * the bean list is selectedSounds.
 */
package com.lanvalio.sketch.shared.moreblocks;

import android.content.Context;

/** Share step: the collection's sounds that the more block needs. */
public class ShareMoreBlockSelectRequiredSounds extends ShareMoreBlockSelectRequiredResource {

    public ShareMoreBlockSelectRequiredSounds(Context context) {
        super(context, "sound");
    }
}
