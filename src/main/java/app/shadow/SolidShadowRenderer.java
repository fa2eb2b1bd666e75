/*
 * Draws a filled shadow of the path immediately, using the style's color and shadow layer, and
 * overwrites the paint's join, cap, width, style and color.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SolidShadowRenderer extends ShadowRenderer {

    @Override
    public void applyShadow(ShadowStyle shadowStyle, Canvas canvas, Paint paint, float shadowRadius, Path path) {
        if(shadowStyle == null){
            return;
        }
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeWidth(0f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(shadowStyle.getColor());
        paint.setShadowLayer(shadowStyle.getRadius(), 0f, shadowStyle.getOffsetY(), shadowStyle.getColor());
        canvas.drawPath(path, paint);
        // Clears the shadow layer afterwards so later draws with the same paint have no shadow.
        // The other paint settings stay changed.
        paint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
    }
}
