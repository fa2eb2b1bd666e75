package shadow;

import android.graphics.Paint;
import android.graphics.Path;

import app.shadow.ShadowBitmap;

/**
 * Draws the drop shadow of a stroke into its own bitmap (the PDF export renders the shadows of
 * the markup strokes this way).
 */
public interface ShadowCreator {

    /** The paint the shadow is drawn with. */
    void setPaint(Paint paint);

    /** The shadow of strokePath with the given blur radius and offset. */
    ShadowBitmap createShadow(Path strokePath, float shadowRadius, float offsetX, float offsetY);
}
