package graphics;

import android.graphics.Paint;

import transform.ViewTransform;

/**
 * The paint the skitch renderers stroke and fill with. Widths given in document (model) units are
 * scaled by the current model-to-view transform, so a line keeps its size relative to the drawing
 * at every zoom level.
 */
public class StrokePaint extends Paint {

    private ViewTransform viewTransform;

    public StrokePaint() {
        super(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.STROKE);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeCap(Paint.Cap.ROUND);
    }

    public StrokePaint(StrokePaint other) {
        super(other);
        this.viewTransform = other.viewTransform;
    }

    public ViewTransform getViewTransform() {
        return viewTransform;
    }

    public void setViewTransform(ViewTransform viewTransform) {
        this.viewTransform = viewTransform;
    }

    /** The transform's scale, or 1 when no transform is set. */
    public float getScale() {
        return viewTransform != null ? viewTransform.getScale() : 1f;
    }

    /** Sets the stroke width from a width in model units. */
    public void setModelStrokeWidth(float modelWidth) {
        setStrokeWidth(modelWidth * getScale());
    }

    /** Sets the text size from a size in model units. */
    public void setModelTextSize(float modelSize) {
        setTextSize(modelSize * getScale());
    }
}
