/*
 * Geometry helpers built around a normalized square spanning -1 to 1. Matrices map a source
 * rectangle into that square, rotate it about the origin, then stretch it into a destination
 * rectangle. Separate checks classify quarter-turn rotations and compare two sizes' aspect ratios
 * with a one-pixel tolerance.
 */
package app.view.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

public class RectMatrixUtils {
  public static final RectF unitRect = new RectF(-1, -1, 1, 1);

  public static Matrix getUnitToRectMatrix(Rect dst) {
    return buildUnitToRectMatrix(new RectF(dst));
  }

  private static Matrix buildUnitToRectMatrix(RectF dst) {
    Matrix unitToDstMatrix = new Matrix();
    unitToDstMatrix.setRectToRect(unitRect, dst, Matrix.ScaleToFit.FILL);
    return unitToDstMatrix;
  }

  /**
   * Rotating while in the unit square turns about its center, the origin, so the result stays
   * centered; with 90 degrees, src's horizontal axis ends up along dst's vertical axis.
   */
  public static Matrix getRotatedRectMatrix(RectF src, RectF dst, int rotation) {
    Matrix transformMatrix = new Matrix();
    transformMatrix.setRectToRect(src, unitRect, Matrix.ScaleToFit.FILL);
    transformMatrix.postRotate(rotation);
    transformMatrix.postConcat(buildUnitToRectMatrix(dst));
    return transformMatrix;
  }

  /**
   * Accepts only 0, 90, 180 and 270; any other value, including -90 or 360, throws.
   */
  public static boolean isSidewaysRotation(int degrees) {
    switch (degrees) {
      case 90:
      case 270:
        return true;
      case 0:
      case 180:
        return false;
      default:
        throw new IllegalArgumentException("Invalid rotation degrees: " + degrees);
    }
  }

  public static boolean isAspectCompatible(Size src, boolean srcCameraAspect, Size dst,
      boolean dstCameraAspect) {
    float srcUpperLimit, srcLowerLimit;
    if (srcCameraAspect) {
      srcUpperLimit = (float) src.getWidth() / src.getHeight();
      srcLowerLimit = srcUpperLimit;
    } else {
      // Widening each side by one pixel allows for rounding; e.g. 1920x1080 gives limits
      // 1921/1079≈1.7804 and 1919/1081≈1.7752.
      srcUpperLimit = (float) (src.getWidth() + 1) / (src.getHeight() - 1);
      srcLowerLimit = (float) (src.getWidth() - 1) / (src.getHeight() + 1);
    }

    float dstUpperLimit, dstLowerLimit;
    if (dstCameraAspect) {
      dstLowerLimit = (float) dst.getWidth() / dst.getHeight();
      dstUpperLimit = dstLowerLimit;
    } else {
      dstUpperLimit = (float) (dst.getWidth() + 1) / (dst.getHeight() - 1);
      dstLowerLimit = (float) (dst.getWidth() - 1) / (dst.getHeight() + 1);
    }

    // Compatible when the two ratio ranges share any value; a camera aspect is a single exact
    // point rather than a range.
    return srcUpperLimit >= dstLowerLimit && dstUpperLimit >= srcLowerLimit;
  }
}
