/*
 * Holds the entry animation used by the step pages.
 */
package app.core.util;

import android.animation.Animator;
import android.view.View;

public class AnimationUtil {
    /** A step page's entry: fades and slides the view in. */
    public static void animateView(View view, int duration, int delay, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        // The start offset is 24 dp in pixels: at density 3 the view starts 72 px below its place.
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 24);
        // Duration and delay are in milliseconds.
        view.animate().alpha(1f).translationY(0f).setDuration(duration).setStartDelay(delay).setListener(listener).start();
    }
}
