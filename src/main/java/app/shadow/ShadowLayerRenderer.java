/*
 * Applies a shadow only by setting the style's radius, vertical offset and color as the paint's
 * shadow layer. It draws nothing and ignores the canvas, radius argument and path.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ShadowLayerRenderer extends ShadowRenderer {
    @Override
    public void applyShadow(ShadowStyle shadowStyle, Canvas canvas, Paint paint, float shadowRadius, Path path){
        if(shadowStyle == null){
            return;
        }

        paint.setShadowLayer(shadowStyle.getRadius(), 0f, shadowStyle.getOffsetY(), shadowStyle.getColor());
    }
}
