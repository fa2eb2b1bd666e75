/*
 * Holds a shadow bitmap and the offset at which the source path was drawn inside it, with no
 * setters, so callers can line the bitmap up with the original path.
 */
package app.shadow;

import android.graphics.Bitmap;

public class ShadowBitmap {
    private Bitmap bitmap;
    private float pivotX;
    private float pivotY;

    public ShadowBitmap(Bitmap b, float x, float y) {
        bitmap = b;
        pivotX = x;
        pivotY = y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }
}
