package text;

import android.graphics.Paint;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;

/**
 * Measures the area a markup text takes in document (model) units: the widest line and the
 * height of all lines at the text's font size, from its origin (top-left).
 */
public class TextMeasurer {

    private final float defaultSize;
    private final float density;

    TextMeasurer(float defaultSize, float density) {
        this.defaultSize = defaultSize;
        this.density = density;
    }

    public RectF measureBounds(SkitchDomText text) {
        SkitchDomFont font = text.getFont();
        float size = font != null && font.getSize() > 0 ? font.getSize() : defaultSize;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        String value = text.getText() == null ? "" : text.getText();
        String[] lines = value.split("\n", -1);
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        SkitchDomPoint origin = text.getOrigin() != null ? text.getOrigin() : new SkitchDomPoint();
        // A little padding (1dp each side) so the stroke outline is inside the bounds.
        float pad = density;
        return new RectF(origin.getX() - pad, origin.getY() - pad,
                origin.getX() + width + pad, origin.getY() + lineHeight * lines.length + pad);
    }
}
