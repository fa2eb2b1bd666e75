package app.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws a path with the shadow a {@link ShadowStyle} describes; {@link ShadowRendererFactory} picks
 * the kind that suits the canvas (software shadow layer, filled path, or stroke).
 */
public abstract class ShadowRenderer {

    /**
     * Draws path on canvas with its shadow, using paint (whose shadow layer is cleared again
     * afterwards). size is the shadow radius or the stroke width, as the renderer needs.
     */
    public abstract void applyShadow(ShadowStyle shadowStyle, Canvas canvas, Paint paint, float size, Path path);
}
