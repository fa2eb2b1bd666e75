package transform;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;

/**
 * A uniform scale plus translation between document (model) coordinates and view pixels.
 */
public class ViewTransform extends Matrix {

    private float mRatioNormalization = 1f;

    public ViewTransform() {
        super();
    }

    public ViewTransform(Matrix source) {
        super(source);
    }

    /**
     * Fits the document's frame into a view of the given size, centred, keeping its aspect
     * ratio. Without upscaling a document smaller than the view keeps scale 1; the ratio
     * normalization is then the fit scale over the scale used.
     */
    public ViewTransform(int viewHeight, int viewWidth, SkitchDomDocument document, boolean upscaleAllowed) {
        super();
        SkitchDomRect frame = document == null ? null : document.getFrame();
        if (frame == null || frame.getWidth() <= 0 || frame.getHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float fit = Math.min(viewWidth / frame.getWidth(), viewHeight / frame.getHeight());
        float scale = fit;
        if (!upscaleAllowed && scale > 1f) {
            scale = 1f;
        }
        mRatioNormalization = fit / scale;
        float dx = (viewWidth - frame.getWidth() * scale) / 2f - frame.getX() * scale;
        float dy = (viewHeight - frame.getHeight() * scale) / 2f - frame.getY() * scale;
        setScale(scale, scale);
        postTranslate(dx, dy);
    }

    public float getScale() {
        float[] values = new float[9];
        getValues(values);
        return (float) Math.sqrt(values[MSCALE_X] * values[MSCALE_X] + values[MSKEW_Y] * values[MSKEW_Y]);
    }

    public float getTranslateX() {
        float[] values = new float[9];
        getValues(values);
        return values[MTRANS_X];
    }

    public float getTranslateY() {
        float[] values = new float[9];
        getValues(values);
        return values[MTRANS_Y];
    }

    public float getRatioNormalization() {
        return mRatioNormalization;
    }

    /** Maps the point in place. */
    public void transformPoint(SkitchDomPoint point) {
        float[] p = {point.getX(), point.getY()};
        mapPoints(p);
        point.setX(p[0]);
        point.setY(p[1]);
    }

    /** Maps the point in place. */
    public void mapPoint(SkitchDomPoint point) {
        transformPoint(point);
    }

    /** Maps the rectangle in place. */
    public void transformRect(SkitchDomRect rect) {
        RectF r = rect.getRectF();
        mapRect(r);
        rect.set(r);
    }

    /** Maps the rectangle in place. */
    public void mapRect(SkitchDomRect rect) {
        transformRect(rect);
    }
}
