/*
 * Builds a dialog in code as a vertical layout of an icon, a title, a message, a content frame and
 * a row of two buttons. Every part but the frame starts hidden, and each setter both fills its
 * part and shows it, so a dialog displays only what the caller set. Button listeners are plain
 * click listeners, so the dialog stays open until a listener dismisses it, as DialogCancelListener
 * and DialogFinishListener do.
 */
package app.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The app's dialog: an icon, a title, a message, an optional view and two buttons. */
public class AlertDialogBuilder extends Dialog {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentView;
    private final Button positiveButton;
    private final Button negativeButton;

    public AlertDialogBuilder(Activity activity) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // This is sixteen density-independent pixels in pixels; at density 2 that is 32.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(activity);
        titleView = new TextView(activity);
        messageView = new TextView(activity);
        contentView = new FrameLayout(activity);
        LinearLayout buttons = new LinearLayout(activity);
        negativeButton = new Button(activity);
        positiveButton = new Button(activity);
        for (View view : new View[]{iconView, titleView, messageView, negativeButton, positiveButton}) {
            view.setVisibility(View.GONE);
        }
        // The negative button is added first, so it sits to the left of the positive one.
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(iconView);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * This overloads Dialog.setTitle for String arguments, so the text appears inside the layout
     * rather than in the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    public void setView(View view) {
        // Earlier content is removed so that the frame holds only the latest view.
        contentView.removeAllViews();
        contentView.addView(view);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }
}
