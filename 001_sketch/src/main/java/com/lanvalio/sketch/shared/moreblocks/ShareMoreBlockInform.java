/*
 * Reuses the block information form unchanged for the more block share. Only a constructor is
 * declared, and it passes the context up.
 */
package com.lanvalio.sketch.shared.moreblocks;

import android.content.Context;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/**
 * Information step of the more block share: the block's name, descriptions, screenshots and tags,
 * the same form as the block information page.
 */
public class ShareMoreBlockInform extends ShareBlockInform {

    public ShareMoreBlockInform(Context context) {
        super(context);
    }
}
