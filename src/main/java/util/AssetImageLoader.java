/*
 * Decodes images from the app's assets into Bitmaps. It offers a drawable wrapper and a thumbnail
 * scaled to the screen width, both built on the same loader. A failure to open or decode is
 * printed and becomes null instead of an exception.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/** Loads images stored under assets. */
public class AssetImageLoader {
    public static Bitmap loadBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Drawable loadDrawable(Context context, String path) {
        return new BitmapDrawable(context.getResources(), loadBitmap(context, path));
    }

    /** A copy scaled to a quarter of the screen width, for list entries. */
    public static Bitmap loadThumbnail(Context context, String path) {
        Bitmap bitmap = loadBitmap(context, path);
        if (bitmap == null) {
            return null;
        }
        // max with 1 keeps the target width positive even on a very narrow display, since
        // createScaledBitmap rejects a zero size.
        int width = Math.max(1, ScreenUtils.getScreenWidth(context) / 4);
        // The height keeps the aspect ratio using integer division. Example: a 1080 px wide screen
        // gives width 270, and a 400 by 600 image becomes 270 by 270*600/400 = 405.
        return Bitmap.createScaledBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), true);
    }
}
