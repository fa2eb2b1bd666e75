/*
 * Renders skitch document models onto an Android Canvas as a visitor. drawDocument paints the
 * frame background, with an optional shadow, and then walks the children. Each child's
 * acceptVisitor dispatches back to the execute overload for its type. Those overloads map model
 * geometry through viewTransform (identity when null) and multiply line widths and font sizes by
 * its scale. A canvas must be bound with setCanvas or prepareCanvas before drawing. fillPaint is
 * shared by every node, so each draw sets its own style and colour; executeActivePath and
 * drawTraceAt take coordinates that are already in view space.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.Evernote;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.views.active.ActiveTrace;

import app.shadow.ShadowStyle;
import app.util2.PathBuilder;
import graphics.StrokePaint;
import overlay.DaltetroNodeHolder;
import stamps.StampPackData;
import transform.ViewTransform;

/**
 * Draws skitch documents onto a canvas: the document frame and background, then every node in
 * document order, mapped from model to view coordinates by the view transform.
 */
public class CanvasRenderer implements RenderDelegate, DaltetroCurrentDrawingVisitor {

    /** Model-to-view transform; null means identity. */
    protected ViewTransform viewTransform;

    /**
     * The public draw methods return early while this is null.
     */
    private Canvas canvas;
    /**
     * Stays in step with the transform: setStrokePaint and setViewTransform both push the current
     * transform into it.
     */
    private StrokePaint strokePaint = new StrokePaint();
    /**
     * Reused for the background, vector fills, bitmaps, stamps and trace dots, so each user sets
     * style and colour before drawing.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = Color.WHITE;
    private ShadowStyle shadowStyle;
    private int screenWidth;
    private int screenHeight;
    private StampPackData stampPackData;
    private boolean drawingEnabled = true;
    private boolean renderActiveNode = true;
    private boolean singleDocument;
    private boolean highQuality = true;
    /**
     * Set only for the length of one drawDocument call. A direct execute call made outside
     * drawDocument therefore skips no node.
     */
    private DaltetroNodeHolder activeNode;
    private Context context;

    public CanvasRenderer() {
    }

    public CanvasRenderer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        // Falls back to the application context, so a renderer built without a context still
        // answers.
        return context != null ? context : Evernote.getEvernoteApplicationContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public StrokePaint getStrokePaint() {
        return strokePaint;
    }

    public void setStrokePaint(StrokePaint strokePaint) {
        this.strokePaint = strokePaint;
        // A replacement paint gets the current transform and maps the same way as the one it
        // replaces.
        strokePaint.setViewTransform(viewTransform);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setShadowStyle(ShadowStyle shadowStyle) {
        this.shadowStyle = shadowStyle;
    }

    public ViewTransform getViewTransform() {
        return viewTransform;
    }

    public void setViewTransform(ViewTransform viewTransform) {
        this.viewTransform = viewTransform;
        if (strokePaint != null) {
            strokePaint.setViewTransform(viewTransform);
        }
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public StampPackData getStampPackData() {
        return stampPackData;
    }

    public void setStampPackData(StampPackData stampPackData) {
        this.stampPackData = stampPackData;
    }

    /** False: the node held as active is skipped when drawing the document (an overlay draws it). */
    public void setRenderActiveNode(boolean renderActiveNode) {
        this.renderActiveNode = renderActiveNode;
    }

    @Override
    public void setSingleDocument(boolean singleDocument) {
        this.singleDocument = singleDocument;
    }

    public boolean isSingleDocument() {
        return singleDocument;
    }

    @Override
    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }

    @Override
    public boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
        // Only the two shared paints follow this setting. The text and border paints below are
        // created per draw with ANTI_ALIAS_FLAG.
        strokePaint.setAntiAlias(highQuality);
        fillPaint.setAntiAlias(highQuality);
        fillPaint.setFilterBitmap(highQuality);
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    /** Binds the canvas the next draw calls paint on. */
    public void prepareCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Draws the document's background and frame and then its nodes. Does nothing while drawing is
     * disabled or without a canvas or document.
     */
    public void drawDocument(SkitchDomDocument document, DaltetroNodeHolder activeNodeHolder) {
        if (!drawingEnabled || canvas == null || document == null) {
            return;
        }
        this.activeNode = activeNodeHolder;
        SkitchDomRect frame = document.getFrame();
        if (frame != null) {
            RectF rect = frame.getRectF();
            mapRect(rect);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(backgroundColor);
            if (shadowStyle != null && Color.alpha(backgroundColor) != 0) {
                fillPaint.setShadowLayer(shadowStyle.getRadius(), 0, shadowStyle.getOffsetY(), shadowStyle.getColor());
            }
            canvas.drawRect(rect, fillPaint);
            // Cleared at once because fillPaint is shared; otherwise every later fill, stamp and
            // trace dot would cast the same shadow.
            fillPaint.clearShadowLayer();
        }
        drawChildren(document);
        // Cleared so the active node is not compared against nodes drawn by later direct execute
        // calls.
        this.activeNode = null;
    }

    protected void drawChildren(SkitchDomNode node) {
        if (node.getChildren() == null) {
            return;
        }
        for (SkitchDomNode child : node.getChildren()) {
            // While renderActiveNode is false, the child the holder reports as not differing (the
            // active node) is skipped. Nested groups come back through this method, so the check
            // applies at every depth.
            if (!renderActiveNode && activeNode != null && !activeNode.differsFrom(child)) {
                continue;
            }
            // Dispatches to the matching execute overload; a group lands in
            // execute(SkitchDomNode), which recurses here.
            child.acceptVisitor(this);
        }
    }

    protected void mapRect(RectF rect) {
        if (viewTransform != null) {
            // Maps the rectangle in place.
            viewTransform.mapRect(rect);
        }
    }

    protected float scale() {
        // Model sizes are multiplied by this; for example, a line width of 3 at scale 2 strokes 6
        // view pixels.
        return viewTransform != null ? viewTransform.getScale() : 1f;
    }

    protected float[] mapPoint(float x, float y) {
        float[] p = {x, y};
        if (viewTransform != null) {
            viewTransform.mapPoints(p);
        }
        return p;
    }

    /** A layer or group: its children are drawn in order. */
    @Override
    public void execute(SkitchDomNode node) {
        if (canvas == null || node == null) {
            return;
        }
        drawChildren(node);
    }

    @Override
    public void execute(SkitchDomVector vector) {
        if (canvas == null || vector == null) {
            return;
        }
        Path path = vector.getAndroidPath();
        if (path == null) {
            return;
        }
        // The copy takes the transform, so the vector's own model path is left unchanged.
        Path viewPath = new Path(path);
        if (viewTransform != null) {
            viewPath.transform(viewTransform);
        }
        // A missing colour becomes 0, which drawPath reads as "skip that part".
        drawPath(viewPath, vector.getLineWidth() * scale(), colorOf(vector.getStrokeColor()), colorOf(vector.getFillColor()));
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        // The arrow's path holds shaft and head; the head is filled with the fill colour.
        execute((SkitchDomVector) arrow);
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
        if (canvas == null || bitmap == null || bitmap.getBitmap() == null || bitmap.getFrame() == null) {
            return;
        }
        Bitmap image = bitmap.getBitmap();
        RectF dst = bitmap.getFrame().getRectF();
        mapRect(dst);
        // A null src draws the whole bitmap; a crop rect picks the source region that is scaled
        // into dst.
        Rect src = null;
        SkitchDomRect crop = bitmap.getCropRect();
        if (crop != null) {
            src = crop.getRect();
        }
        fillPaint.setStyle(Paint.Style.FILL);
        // setColor elsewhere also sets alpha, so an earlier translucent fill would fade the bitmap
        // without this reset.
        fillPaint.setAlpha(255);
        fillPaint.setFilterBitmap(highQuality);
        canvas.drawBitmap(image, src, dst, fillPaint);
    }

    @Override
    public void execute(SkitchDomText text) {
        if (canvas == null || text == null || text.getText() == null || text.getOrigin() == null) {
            return;
        }
        SkitchDomFont font = text.getFont();
        // Without a font, 24 model units is used; for example, 24 at scale 0.5 gives 12.
        float size = (font != null ? font.getSize() : 24f) * scale();
        float[] origin = mapPoint(text.getOrigin().getX(), text.getOrigin().getY());
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(size);
        int stroke = colorOf(text.getStrokeColor());
        if (stroke != 0) {
            // The outline is drawn first so the fill stays readable on any background.
            textPaint.setStyle(Paint.Style.STROKE);
            // Outline width is an eighth of the size but at least 1: size 40 gives 5, size 4 gives
            // 1.
            textPaint.setStrokeWidth(Math.max(1f, size / 8f));
            textPaint.setColor(stroke);
            drawTextLines(text.getText(), origin, textPaint);
        }
        textPaint.setStyle(Paint.Style.FILL);
        int fill = colorOf(text.getFillColor());
        // A missing fill colour falls back to black, so the text body is still drawn.
        textPaint.setColor(fill != 0 ? fill : Color.BLACK);
        drawTextLines(text.getText(), origin, textPaint);
    }

    private void drawTextLines(String text, float[] origin, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting it puts the first baseline below the origin, making
        // the origin the text's top-left. With ascent -18 and descent 5, the first baseline sits
        // 18 below and each line advances 23.
        float lineHeight = metrics.descent - metrics.ascent;
        float y = origin[1] - metrics.ascent;
        // A limit of -1 keeps trailing empty strings, so "a\n" draws two lines and blank lines
        // still advance y.
        for (String line : text.split("\n", -1)) {
            canvas.drawText(line, origin[0], y, paint);
            y += lineHeight;
        }
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        drawStamp(stamp, true);
    }

    /**
     * Draws a stamp as a rounded label in its frame with its text (or its name's last part).
     * withText false draws the shape only (enough for hit testing).
     */
    public void drawStamp(SkitchDomStamp stamp, boolean withText) {
        if (canvas == null || stamp == null || stamp.getFrame() == null) {
            return;
        }
        RectF rect = stamp.getFrame().getRectF();
        mapRect(rect);
        // The corner radius is a quarter of the shorter side; an 80 by 40 frame gives 10.
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFF3B0);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        // Two model units scaled to view, but never thinner than 1 pixel.
        border.setStrokeWidth(Math.max(1f, 2f * scale()));
        border.setColor(0xFFE0A800);
        canvas.drawRoundRect(rect, radius, radius, border);
        if (withText) {
            String label = stamp.getText();
            if (label == null || label.isEmpty()) {
                String name = stamp.getStampName();
                // Takes the part after the last dot; with no dot, lastIndexOf gives -1 and the
                // whole name is kept.
                label = name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
            }
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(rect.height() / 3f);
            // The baseline is shifted by half of ascent plus descent, so the glyphs sit vertically
            // centred on the frame's centre.
            canvas.drawText(label, rect.centerX(), rect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    @Override
    public void execute(ActiveTrace trace) {
        if (trace == null || trace.getOrigin() == null) {
            return;
        }
        // The origin is passed without mapPoint, so drawTraceAt treats it as a view point
        // unchanged.
        drawTraceAt(trace, new float[]{trace.getOrigin().getX(), trace.getOrigin().getY()});
    }

    /** Draws one wet-ink trace dot at the given view point. */
    public void drawTraceAt(ActiveTrace trace, float[] point) {
        if (canvas == null) {
            return;
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(trace.getColor());
        // The radius is used as given and is not multiplied by scale.
        canvas.drawCircle(point[0], point[1], trace.getRadius(), fillPaint);
    }

    @Override
    public void executeActivePath(PathBuilder viewPath, float viewLineWidth, int strokeArgb, int fillArgb) {
        if (canvas == null || viewPath == null) {
            return;
        }
        // The builder's path text is parsed back into a Path. It is already in view coordinates,
        // so no transform is applied, and a failed parse draws nothing.
        Path path = SkitchDomVectorImpl.parsePath(viewPath.toString());
        if (path == null) {
            return;
        }
        drawPath(path, viewLineWidth, strokeArgb, fillArgb);
    }

    @Override
    public void executeHighlight(SkitchDomNode node) {
    }

    protected void drawPath(Path viewPath, float viewLineWidth, int strokeArgb, int fillArgb) {
        // The fill is drawn first so the stroke lies on top of the fill's edge.
        if (fillArgb != 0) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(fillArgb);
            canvas.drawPath(viewPath, fillPaint);
        }
        if (strokeArgb != 0 && viewLineWidth > 0) {
            // The paint's own style is saved and restored, because the caller may have supplied it
            // through setStrokePaint.
            Paint.Style style = strokePaint.getStyle();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(strokeArgb);
            strokePaint.setStrokeWidth(viewLineWidth);
            canvas.drawPath(viewPath, strokePaint);
            strokePaint.setStyle(style);
        }
    }

    protected static int colorOf(SkitchDomColor color) {
        // 0 is fully transparent and stands for "no colour" in drawPath and
        // execute(SkitchDomText).
        return color == null ? 0 : color.argb();
    }

    /** The view-space bounds of a node, or null for nodes without geometry. */
    protected RectF viewBounds(SkitchDomNode node) {
        RectF rect = null;
        // Vector bounds come from the model path and are mapped at the end, like every other
        // branch.
        if (node instanceof SkitchDomVector && ((SkitchDomVector) node).getAndroidPath() != null) {
            rect = new RectF();
            ((SkitchDomVector) node).getAndroidPath().computeBounds(rect, true);
        } else if (node instanceof SkitchDomStamp && ((SkitchDomStamp) node).getFrame() != null) {
            rect = ((SkitchDomStamp) node).getFrame().getRectF();
        } else if (node instanceof SkitchDomBitmap && ((SkitchDomBitmap) node).getFrame() != null) {
            rect = ((SkitchDomBitmap) node).getFrame().getRectF();
        } else if (node instanceof SkitchDomText && ((SkitchDomText) node).getOrigin() != null) {
            SkitchDomText text = (SkitchDomText) node;
            SkitchDomPoint o = text.getOrigin();
            // Text bounds are estimated from the widest line, measured unscaled, and 1.2 times the
            // size per line. Two lines at size 24 give 57.6 model units of height before mapping.
            float size = text.getFont() != null ? text.getFont().getSize() : 24f;
            Paint p = new Paint();
            p.setTextSize(size);
            String s = text.getText() == null ? "" : text.getText();
            float width = 0;
            String[] lines = s.split("\n", -1);
            for (String line : lines) {
                width = Math.max(width, p.measureText(line));
            }
            rect = new RectF(o.getX(), o.getY(), o.getX() + width, o.getY() + size * 1.2f * lines.length);
        }
        if (rect != null) {
            mapRect(rect);
        }
        return rect;
    }

    /** Convenience for subclasses that map a path by a matrix. */
    protected static Path transformed(Path path, Matrix matrix) {
        // The copy leaves the argument path untouched; a null matrix returns a plain copy.
        Path copy = new Path(path);
        if (matrix != null) {
            copy.transform(matrix);
        }
        return copy;
    }
}
