/*
 * Draws the highlight for a node being moved or edited on the canvas it inherits from
 * CanvasRenderer. The outline is a stroked, rounded, anti-aliased rectangle around the node's view
 * bounds, pushed out past them by twice the highlight size.
 */
package render;

import android.graphics.Paint;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomNode;

/**
 * The overlay renderer of the markup canvas: draws like {@link CanvasRenderer} and adds the
 * highlight drawn around the node being moved or edited.
 */
public class SkitchDocumentRenderer extends CanvasRenderer implements ActiveRenderer {

    private int highlightColor = 0x802D9CDB;
    private float highlightSize = 4f;

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public float getHighlightSize() {
        return highlightSize;
    }

    public void setHighlightSize(float highlightSize) {
        this.highlightSize = highlightSize;
    }

    @Override
    public void executeHighlight(SkitchDomNode node) {
        // With no canvas or no node there is nothing to draw on or around, so the call does
        // nothing.
        if (getCanvas() == null || node == null) {
            return;
        }
        RectF bounds = viewBounds(node);
        if (bounds == null) {
            return;
        }
        // Negative insets grow the rectangle: with a size of 4, a 100x50 box becomes 116x66, is
        // stroked 4 wide and gets a corner radius of 8.
        bounds.inset(-highlightSize * 2, -highlightSize * 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(highlightSize);
        paint.setColor(highlightColor);
        getCanvas().drawRoundRect(bounds, highlightSize * 2, highlightSize * 2, paint);
    }
}
