package svg;

import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;

/**
 * A parsed SVG image: its bounds and a picture to draw it with.
 */
public class SvgDocument {

    private final SVG mSvg;

    SvgDocument(SVG svg) {
        mSvg = svg;
    }

    /** The image bounds: its view box, or its width and height when it has none. */
    public RectF getLimits() {
        RectF viewBox = mSvg.getDocumentViewBox();
        if (viewBox != null) {
            return new RectF(viewBox);
        }
        return new RectF(0, 0, Math.max(0f, mSvg.getDocumentWidth()), Math.max(0f, mSvg.getDocumentHeight()));
    }

    public Picture getPicture() {
        return mSvg.renderToPicture();
    }
}
