/*
 * Provides shared TimeInterpolator instances and a linear interpolation helper; each instance is
 * created once when the class loads and then reused by every caller.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Interpolators {
    public static final TimeInterpolator FAST_OUT_SLOW_IN = new FastOutSlowInInterpolator();

    public static final TimeInterpolator FAST_OUT_LINEAR_IN = new FastOutLinearInInterpolator();

    public static final TimeInterpolator LINEAR_OUT_SLOW_IN = new LinearOutSlowInInterpolator();

    public static final TimeInterpolator DECELERATE = new DecelerateInterpolator();

    /**
     * Returns the point a fraction t of the way from a to b, e.g. lerp(10, 20, 0.25) = 10 + 0.25 *
     * 10 = 12.5; a t outside 0..1 extrapolates past a or b.
     */
    public static float lerp(final float a, final float b, final float t){
        return a + t * (b - a);
    }
}
