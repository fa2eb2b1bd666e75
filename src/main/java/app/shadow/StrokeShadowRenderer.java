/*
 * Draws the path as a round-capped stroke of the given width in the shadow color, with the style's
 * shadow layer. The paint is left set up for stroking.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class StrokeShadowRenderer extends ShadowRenderer {

    @Override
    public void applyShadow(ShadowStyle shadowStyle, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        if(shadowStyle == null){
            return;
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The fourth parameter is used here as the stroke width, not as a shadow radius.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(shadowStyle.getColor());
        paint.setShadowLayer(shadowStyle.getRadius(), 0f, shadowStyle.getOffsetY(), shadowStyle.getColor());
        canvas.drawPath(path, paint);
        // Removes the shadow layer by using a fully transparent color, so the paint can be reused
        // without a shadow.
        paint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.argb(0, 0, 0, 0));
    }
}
