package start;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Draws a rectangle as Android does: clipped to the canvas. Robolectric's legacy bitmap fills the
 * rectangle's rows without clipping them and throws for one that passes the bitmap's edge.
 */
@Implements(Canvas.class)
public class ClippedCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawRect(Rect r, Paint paint) {
        Rect clipped = new Rect(r);
        if (clipped.intersect(0, 0, realCanvas.getWidth(), realCanvas.getHeight())) {
            super.drawRect(clipped, paint);
        }
    }
}
