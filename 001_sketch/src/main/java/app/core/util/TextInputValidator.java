/*
 * Length check for one TextInputLayout against fixed bounds, which also shows or clears the
 * layout's error text.
 */
package app.core.util;

import android.content.Context;

import com.google.android.material.textfield.TextInputLayout;
import com.sketchware.tn.R;

import app.common.util.StringResolver;

/** Checks that a text field holds min to max characters (spaces at the ends not counted). */
public class TextInputValidator {
    private final Context context;
    private final TextInputLayout layout;
    private final int min;
    private final int max;

    public TextInputValidator(Context context, TextInputLayout layout, int min, int max) {
        this.context = context;
        this.layout = layout;
        this.min = min;
        this.max = max;
    }

    /** Shows the allowed length on the field when the text is too short or too long. */
    public boolean isValid() {
        // Uses the trimmed length, so with min 5 the text "  abc  " counts as 3 and fails.
        int length = layout.getEditText().getText().toString().trim().length();
        if (length < min || length > max) {
            // The message is formatted with min and max, so the user sees the allowed range, for
            // example 5 and 40.
            layout.setError(StringResolver.getInstance().getString(context, R.string.myprojects_share_project_message_input_length, min, max));
            return false;
        }
        // Clears an error left by an earlier failed check.
        layout.setError(null);
        return true;
    }
}
