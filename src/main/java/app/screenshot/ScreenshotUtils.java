/*
 * Renders an already laid-out view into an ARGB_8888 bitmap; the size check comes first because
 * Bitmap.createBitmap throws on a zero or negative width or height.
 */
package app.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotUtils {

    /**
     * Draws the view at its own size into a new bitmap. Returns null when the view has no size.
     */
    public static Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
