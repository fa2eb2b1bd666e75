/*
 * Lazily created, synchronized singleton that holds one shared instance of each shadow renderer.
 * getRenderer chooses by canvas acceleration, and getStrokeRenderer always returns the stroke
 * renderer.
 */
package app.shadow;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class ShadowRendererFactory {

    private static ShadowRendererFactory instance = null;

    private ShadowLayerRenderer layerRenderer = new ShadowLayerRenderer();

    private StrokeShadowRenderer strokeRenderer = new StrokeShadowRenderer();

    private SolidShadowRenderer solidRenderer = new SolidShadowRenderer();

    private ShadowRendererFactory() {
    }

    public synchronized static ShadowRendererFactory getInstance() {
        if (instance == null) {
            instance = new ShadowRendererFactory();
        }
        return instance;
    }

    /**
     * Picks the renderer based on whether the canvas is hardware accelerated.
     *
     * @param canvas
     * @return
     */
    @SuppressLint("NewApi")
    public ShadowRenderer getRenderer(Canvas canvas) {
        // A software canvas gets the layer renderer, which only sets up the paint. A
        // hardware-accelerated canvas gets the solid renderer, which draws the path itself.
        if (!canvas.isHardwareAccelerated()) {
            return layerRenderer;
        } else {
            return solidRenderer;
        }
    }

    @SuppressLint("NewApi")
    public ShadowRenderer getStrokeRenderer() {
        return strokeRenderer;
    }
}
