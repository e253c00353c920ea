/*
 * Wraps a Bitmap in a BitmapDrawable that takes its density from the given Resources.
 */
package app.device.compat;

public class BitmapDrawableFactory {
    public android.graphics.drawable.BitmapDrawable createDrawable(android.content.res.Resources resources, android.graphics.Bitmap bitmap) {
        return new android.graphics.drawable.BitmapDrawable(resources, bitmap);
    }
}
