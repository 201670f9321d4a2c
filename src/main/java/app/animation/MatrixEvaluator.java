/*
 * Blends two 3x3 matrices entry by entry for property animation, reusing the same two value
 * buffers and the same result Matrix on every call.
 */
package app.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    private final float[] mStartValues = new float[9];
    private final float[] mEndValues = new float[9];
    private final Matrix mResultMatrix = new Matrix();

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(mStartValues);
        endValue.getValues(mEndValues);
        for (int i = 0; i < 9; i++) {
            final float diff = mEndValues[i] - mStartValues[i];
            // The end buffer is overwritten in place with the blended value, e.g. start 1, end 3
            // and fraction 0.5 give 2.
            mEndValues[i] = mStartValues[i] + (diff * fraction);
        }
        mResultMatrix.setValues(mEndValues);
        // The same Matrix object is returned on every call, so a caller that keeps it will see it
        // change on the next evaluate, and one instance cannot serve two animations at once.
        return mResultMatrix;
    }
}
