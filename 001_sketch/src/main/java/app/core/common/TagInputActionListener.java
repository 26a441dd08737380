/*
 * Handles the editor action on the block share page's tag input and adds the trimmed text as a
 * tag.
 */
package app.core.common;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lanvalio.sketch.shared.blocks.ShareBlockInform;

/** The keyboard's action key commits the typed tag. */
public class TagInputActionListener implements TextView.OnEditorActionListener {

    public ShareBlockInform inform;

    public TagInputActionListener(ShareBlockInform inform) {
        this.inform = inform;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String tag = inform.tagInput.getText().toString().trim();
        // Blank input adds nothing, and true is returned for every action id, so the keyboard's
        // default action is always consumed.
        if (tag.length() > 0) {
            inform.addTag(tag);
        }
        return true;
    }
}
