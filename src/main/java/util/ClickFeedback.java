/*
 * Gives a tapped view a short press effect. The view scales down over DURATION ms, and when that
 * ends it grows back while the callback runs at once, without waiting for the regrow.
 */
package util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import callback.ClickCallback;

/** Shrinks a tapped view briefly, then runs the callback. */
public class ClickFeedback {
    private static final long DURATION = 80;

    public static void perform(View view, ClickCallback callback) {
        perform(view, callback, 0.9F);
    }

    public static void perform(final View view, final ClickCallback callback, float scale) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the listener first keeps this end handler from firing again when the
                // regrow ends, which would run the callback twice.
                view.animate().setListener(null).scaleX(1F).scaleY(1F).setDuration(DURATION);
                callback.onFinish();
            }
        });
    }
}
