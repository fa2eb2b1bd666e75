/*
 * Draws a Daltetro drawing onto pages of an existing PDF through an iText stamper. renderPage
 * takes the page's over-content, stores the drawing and derives a viewport from the page size,
 * turned once per 90 degrees of page rotation. It then passes the drawing to the inherited
 * traverseNodes, and the execute overloads act as the per-node callbacks. Vectors and arrows go
 * through renderVector, text goes through renderText up to three times (shadow, outline, fill),
 * and stamps go to StampRenderer. Each drawing path wraps its transforms in saveState and
 * restoreState, so page state does not carry from one node to the next.
 */
package torvira;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import export.ExportModel;
import export.ExportTask;
import export.PageItem;
import export.PageItemCollector;
import app.util2.PathBuilder;
import render.RenderTarget;
import app.shadow.ShadowBitmap;
import app.shadow.ShadowBitmapCreator;
import shadow.ShadowCreator;
import app.shadow.ShadowStyle;
import stamp.StampRenderer;

/** Renders DaltetroDomVectors, SkitchDomText and stamp objects to the PDF content stream. */
public class DaltetroPdfRenderer extends DaltetroDomTraverser implements RenderTarget {

    /**
     * Page rectangle of the current page, rotated to match the page rotation and replaced on every
     * renderPage call.
     */
    private Rectangle viewport;
    /**
     * Over-content of the current page; it stays null until renderPage runs with a stamper, so the
     * execute callbacks require renderPage first.
     */
    private PdfContentByte content;
    private FallbackFontDocument fontSelector;
    /**
     * Drawing of the current page; when it is non-null, vector and text coordinates are scaled
     * from frame to viewport.
     */
    private SkitchDomDocument domDocument;
    private StampRenderer stampRenderer;

    private PdfStamper stamper;
    private PdfReader reader;
    /**
     * Created on the first shadowed arrow and reused afterward, so its paint keeps the shadow
     * style that was set at that moment.
     */
    private ShadowCreator shadowRenderer;
    /**
     * Drawing frame of the current page; only a renderPage call with a non-null drawing updates
     * it.
     */
    private RectF frame;

    /**
     * Set through setShadow; while it is null, arrows get no shadow and text skips the shadow
     * pass.
     */
    private ShadowStyle shadowStyle;

    /**
     * The font selector loads its font files once here and is reused for every text node.
     */
    public DaltetroPdfRenderer(RenderContext context) {
        this.stamper = context.getStamper();
        this.stamper.i(true);
        this.reader = context.getReader();
        this.stampRenderer = new StampRenderer(context.getResources());
        this.fontSelector = new FallbackFontDocument();
    }

    /**
     * Sets one constant alpha for both stroking (CA) and non-stroking (ca) operations through a
     * new graphics state, which lasts until the enclosing restoreState.
     */
    private void applyOpacity(float opacity) {
        PdfGState graphics = new PdfGState();
        graphics.put(PdfName.CA, new PdfNumber((double) opacity));
        graphics.put(PdfName.ca, new PdfNumber((double) opacity));
        this.content.setGState(graphics);
    }

    /**
     * Ratio of the viewport area to the area of the Daltetro drawing frame,
     * used to scale shadow sizes and offsets.
     */
    private float computeScaleFactor() {
        // Needs frame, so it is only meaningful after renderPage has received a drawing. Example:
        // viewport.o() of 800 and width 600 over a 400 by 300 frame gives 480000 / 120000 = 4.
        return (this.viewport.o() * this.viewport.getWidth()) / (this.frame.height() * this.frame.width());
    }

    /**
     * Maps drawing coordinates onto the page and, for shadowed arrows, first places a bitmap
     * shadow. It then sets stroke and fill from the vector's colors, replays the parsed path
     * segments and paints with the operator that matches which colors exist.
     */
    private void renderVector(SkitchDomVector vector) {
        this.content.saveState();

        boolean strokePath = vector.getStrokeColor() != null;
        boolean fillPath = vector.getFillColor() != null;
        boolean isArrow = vector instanceof SkitchDomArrow;

        // Transforms compose, so this move to the viewport's left and bottom applies underneath
        // the shift, flip and scale that follow.
        this.content.transform(AffineTransform.getTranslateInstance(this.viewport.getLeft(), this.viewport.getBottom()));

        // Translate so the origin is at the top-left corner. Rendering currently,
        // anchors at bottom-left
        this.content.transform(AffineTransform.getTranslateInstance(0, this.viewport.o()));
        this.content.transform(AffineTransform.getScaleInstance(1, -1));

        // If we have a Daltetro document, rescale the vector points to fit the current viewbox
        if (this.domDocument != null) {
            // Example: a viewport 600 wide over a frame 300 wide scales x by 2, while y uses
            // viewport.o() divided by the frame height.
            this.content.transform(AffineTransform.getScaleInstance(this.viewport.getWidth() / this.frame.width(), this.viewport.o() / this.frame.height()));
        }


        // If this is an arrow, we need to first render a shadow to compose
        // under the arrow
        if (isArrow && this.shadowStyle != null) {
            this.content.saveState();
            int color = this.shadowStyle.getColor();
            int alpha = Color.alpha(color);
            // The shadow color's alpha is inverted here. Example: alpha 255 gives opacity 0, and
            // alpha 51 gives 1 - 0.2 = 0.8.
            float opacity = 1 - (alpha / 255f);
            this.applyOpacity(opacity);

            // This parse is used only for the path bounds, which position the shadow image below.
            PathBuilder path = new PathStringParser();
            path.loadPath(vector.getPath());
            RectF bounds = path.getBounds();

            // Flips y a second time so the PNG shadow image is not drawn mirrored by the earlier
            // flip.
            this.content.transform(AffineTransform.getTranslateInstance(0, this.viewport.o()));
            this.content.transform(AffineTransform.getScaleInstance(1, -1));

            // The paint is configured once on first use, so later setShadow calls change the
            // radius and offset used below but not this paint.
            if (this.shadowRenderer == null) {
                this.shadowRenderer = new ShadowBitmapCreator();
                Paint paint = new Paint();
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setAntiAlias(true);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setStrokeWidth(0);
                paint.setStyle(Paint.Style.FILL);

                if (this.shadowStyle != null) {
                    paint.setColor(this.shadowStyle.getColor());
                    paint.setShadowLayer(this.shadowStyle.getRadius(), 0.0f, this.shadowStyle.getOffsetY(), this.shadowStyle.getColor());
                }
                ((ShadowBitmapCreator) this.shadowRenderer).setPaint(paint);
            }

            // Radius and offset are multiplied by the area ratio from computeScaleFactor before
            // the bitmap is built.
            float scaledRadius = this.shadowStyle.getRadius() * this.computeScaleFactor();
            float scaledOffsetY = this.shadowStyle.getOffsetY() * this.computeScaleFactor();
            Path shadowPath = vector.getAndroidPath();
            ShadowBitmap bitmap = ((ShadowBitmapCreator) this.shadowRenderer).createShadow(shadowPath, scaledRadius, 0.0f, scaledOffsetY);
            Bitmap shadowBitmap = bitmap.getBitmap();

            // iText decodes the PNG, which is placed at the path bounds minus the bitmap's pivot,
            // and the Android bitmap is recycled afterward. Image errors are printed, and the
            // vector itself is still drawn.
            if (shadowBitmap != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                shadowBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                Image image;
                try {
                    image = Image.getInstance(outputStream.toByteArray());
                    image.setAbsolutePosition(bounds.left - bitmap.getPivotX(), this.viewport.o() - bounds.bottom - bitmap.getPivotY());
                    this.content.addImage(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shadowBitmap.recycle();
                shadowBitmap = null;
            }

            // Restores the shadow opacity and flip before the vector is drawn.
            this.content.restoreState();
        }

        if (strokePath) {
            float lineWidth = vector.getLineWidth();
            this.content.setLineWidth(lineWidth);
            // A value of 1 selects round caps and round joins for the stroke.
            this.content.setLineCap(1);
            this.content.setLineJoin(1);

            // Alpha below 0.9 sets a constant opacity, while 0.9 and above draws opaque. When both
            // colors are translucent, the fill call runs second, and its alpha applies to both
            // operations.
            if (vector.getStrokeColor().getAlpha() < 0.9f) {
                this.applyOpacity(vector.getStrokeColor().getAlpha());
            }

            this.content.setColorStroke(new BaseColor(vector.getStrokeColor().argb()));
        }

        if (fillPath) {
            if (vector.getFillColor().getAlpha() < 0.9f) {
                this.applyOpacity(vector.getFillColor().getAlpha());
            }
            this.content.setColorFill(new BaseColor(vector.getFillColor().argb()));
        }

        // Parses the path into segments, each of which appends its own path operator to the
        // content stream.
        PathStringParser path = new PathStringParser();
        path.loadPath(vector.getPath());
        List<PathSegment> commands = path.parse();

        if (this.content != null && commands != null) {
            for (int i = 0; i < commands.size(); ++i) {
                PathSegment segment = commands.get(i);
                segment.draw(this.content);
            }
        }

        // The paint operator follows the colors present: both colors give fillStroke, stroke alone
        // gives stroke, and fill alone gives fill.
        if (strokePath) {
            if (fillPath) {
                this.content.fillStroke();
            } else {
                this.content.stroke();
            }
        } else if (fillPath) {
            this.content.fill();
        }

        this.content.restoreState();
    }

    /**
     * Writes one text node as either filled or stroked glyphs in the given color. It picks a base
     * font and right-aligns right-to-left text at the widest line's right edge. It then maps
     * drawing coordinates to the page and lays out each line as font runs, advancing by each run's
     * width.
     */
    private void renderText(SkitchDomText textObj, BaseColor color, boolean fill) throws DocumentException, IOException {
        String string = textObj.getText();
        SkitchDomPoint origin = textObj.getOrigin();
        float textSize = textObj.getFont().getSize();
        int textAlignment = Element.ALIGN_LEFT;
        SkitchDomText.TextDirection direction = textObj.getDirection();

        // Capture the longest width from RTL text
        float maxWidth = -1;

        // Right-to-left text is aligned on its right side
        if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            textAlignment = Element.ALIGN_RIGHT;
        }

        this.content.saveState();
        this.content.beginText();

        BaseFont selectedFont;
        try {
            // findFont throws when no loaded font gives the text any width, and then the built-in
            // Helvetica Bold, not embedded, is used instead.
            selectedFont = this.fontSelector.findFont(textObj.getText());
        } catch (FontNotFoundException notFound) {
            selectedFont = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        }
        this.content.setFontAndSize(selectedFont, textSize);

        // Filled glyphs for the text itself, stroked glyphs for outlines and shadows
        if (fill) {
            this.content.setLineWidth(0);
            this.content.setColorFill(color);
            this.content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
        } else {
            // The outline width is 22 percent of the text size; for size 20 that is 4.4 points.
            this.content.setLineWidth(.22f * textSize);
            this.content.setLineCap(1);
            this.content.setLineJoin(1);
            this.content.setColorStroke(color);
            this.content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE);
        }

        float initialX = origin.getX();
        float initialY = origin.getY();
        // split drops trailing empty strings, so trailing newlines add no extra lines.
        String[] lines = string.split("\n");

        // Because the coordinate system of the PDF is flipped vertically, we
        // need to invert the height values. So we are setting the top as start
        // for the first line. After that, we are flipping the Y direction, so
        // for the h offset of the second line, etc.
        float previousLineHeight;
        float previousStringWidth = 0;

        // The widest line, measured run by run with each run's own font, is added to the x origin,
        // so right-aligned lines end at that edge. Example: line widths of 40 and 70 move initialX
        // right by 70.
        if (textAlignment == Element.ALIGN_RIGHT) {
            // Iterate through lines to find the longest one
            for (int lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
                String subString = lines[lineIndex];
                Phrase runs = this.fontSelector.process(subString);
                previousStringWidth = 0;

                for (int j = 0; j < runs.getChunks().size(); ++j) {
                    Chunk chunk = runs.getChunks().get(j);
                    previousStringWidth += chunk.getFont().getBaseFont().getWidthPoint(chunk.getContent(), textSize);
                }

                maxWidth = Math.max(previousStringWidth, maxWidth);
            }
            initialX = initialX + maxWidth;
        }

        previousLineHeight = this.viewport.o() - initialY;
        // Maps drawing-frame coordinates onto the page; without a drawing, coordinates are used
        // unscaled.
        if (this.domDocument != null) {
            this.content.transform(AffineTransform.getTranslateInstance(this.viewport.getLeft(), this.viewport.getBottom()));
            this.content.transform(AffineTransform.getScaleInstance(this.viewport.getWidth()/this.frame.width(), this.viewport.o()/this.frame.height()));
            this.content.transform(AffineTransform.getTranslateInstance(0, this.frame.height() - this.viewport.o()));
        }

        // Layout each line based on it's line height
        int lineHeightMultiplier = 1;
        for (int lineIndex = 0; lineIndex < lines.length; ++lineIndex) {
            // Each line steps down by textSize plus 1.2, times its one-based index. Example: with
            // textSize 20 and previousLineHeight 500, lines sit at 478.8, 457.6 and 436.4.
            float offset = previousLineHeight - (1.2f + textSize) * lineHeightMultiplier;
            lineHeightMultiplier++;

            String content = lines[lineIndex];
            float putOffset = 0;

            // layoutText reverses the runs of right-to-left lines, so emission starts with the run
            // at the right edge and works leftward.
            Phrase runs = this.fontSelector.layoutText(content, true);

            for (int runIndex = 0; runIndex < runs.getChunks().size(); ++runIndex) {
                Chunk chunk = runs.getChunks().get(runIndex);
                this.content.setFontAndSize(chunk.getFont().getBaseFont(), textSize);
                // Each run is aligned at initialX plus the running offset. Right alignment
                // subtracts each run's width, so the next run ends where the previous one began.
                this.content.showTextAligned(textAlignment, chunk.getContent(), initialX + (float) putOffset, offset, 0f);

                float length = chunk.getFont().getBaseFont().getWidthPoint(chunk.getContent(), textSize);
                if (textAlignment == Element.ALIGN_RIGHT) {
                    putOffset -= length;
                } else {
                    putOffset += length;
                }
            }
        }

        this.content.endText();
        this.content.restoreState();
    }

    /**
     * Renders drawing data onto the given page.
     * 
     * @param drawing The SkitchDomDocument to render on top of the PDF page.
     * @param pageNumber The page to render on top of.
     */
    public void renderPage(SkitchDomDocument drawing, int pageNumber) {
        // Without a stamper, content keeps the previous page's value, and on the first call it
        // stays null.
        if (this.stamper != null) {
            this.content = this.stamper.getOverContent(pageNumber);
        }
        this.domDocument = drawing;
        this.viewport = this.reader.getPageSize(pageNumber);
        float rotation = this.reader.getPageRotation(pageNumber);

        // Rotates the viewport once per 90 degrees; 270 rotates three times, and any remainder
        // such as 45 counts as one more turn.
        while (rotation > 0) {
            this.viewport = this.viewport.rotate();
            rotation -= 90f;
        }
        // A null drawing leaves frame unchanged from the previous page.
        if (drawing != null) {
            this.frame = this.domDocument.getFrame().getRectF();
        }
        super.traverseNodes(drawing);
    }

    /**
     * Collects the items of all pages of the given drawing and exports them
     * together with the drawing.
     *
     * @param doc The multi-page Daltetro drawing document to export.
     */
    public void exportDocument(SkitchMultipageDomDocument doc,
                               Resources resources,
                               Context context,
                               Uri uri,
                               String fileName) throws Exception {
        // A document with no pages exports nothing.
        if (doc.getNumberOfPages() < 1) {
            return;
        }

        List<PageItem> items = null;

        // Items from every page are appended to the list returned for the first page, keeping page
        // order.
        for (int i = 0; i < doc.getNumberOfPages(); ++i) {
            SkitchDomDocument pageDoc = doc.getPage(i);

            PageItemCollector itemCollector = new PageItemCollector(pageDoc);
            if (items == null) {
                items = itemCollector.collect();
            } else {
                items.addAll(itemCollector.collect());
            }
        }

        ExportModel model = new ExportModel();
        model.setElements(items);
        model.setDocument(doc);

        // The export reuses this renderer's stamper and does not go through renderPage.
        ExportTask task = new ExportTask(this.stamper, model, resources, context, uri, fileName);
        task.export();
    }

    @Override
    public void execute(SkitchDomVector vector) {
        this.renderVector(vector);
    }

    public void setShadow(ShadowStyle shadowStyle) {
        this.shadowStyle = shadowStyle;
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        this.renderVector(arrow);
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
        // Drawn bitmaps are unsupported
    }

    @Override
    public void execute(SkitchDomText text) {
        // Null text draws nothing.
        if (text != null) {
            if (text.getTextStyle() == SkitchDomText.TextStyle.LABEL_TEXT) {
                // Labels are not supported by this export
                return;
            }
            // Paired with restoreState below; only non-null, non-label text saves state.
            this.content.saveState();
            try {
                // Render paragraph text without a background shadow, everything
                // else gets the background shadow
                if (this.shadowStyle != null && text.getTextStyle() != SkitchDomText.TextStyle.PARAGRAPH_TEXT) {
                    this.content.saveState();
                    this.applyOpacity(0.1f);

                    // The shadow offset is -1.7 scaled by the area ratio; a ratio of 4 gives -6.8
                    // along y.
                    float rightLeftOffset = this.computeScaleFactor() * -1.7f;

                    this.content.transform(AffineTransform.getTranslateInstance(0, rightLeftOffset));

                    // Render a translucent black stroked shadow underneath the text
                    this.renderText(text, new BaseColor(1 << 30), false);
                    this.content.restoreState();
                }

                // Draw the outline of bubble text
                if (text.getTextStyle() == SkitchDomText.TextStyle.BUBBLE_TEXT) {
                    this.renderText(text, new BaseColor(text.getStrokeColor().argb()), false);
                }

                // The fill pass runs last, so filled glyphs sit above the shadow and the outline.
                this.renderText(text, new BaseColor(text.getFillColor().argb()), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.content.restoreState();
        }
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        // Uses the same page mapping and flip as vectors but without the frame-to-viewport scale.
        // The stamp's own frame and viewport.o() are passed to StampRenderer.
        this.content.saveState();

        this.content.transform(AffineTransform.getTranslateInstance(this.viewport.getLeft(), this.viewport.getBottom()));
        this.content.transform(AffineTransform.getTranslateInstance(0, this.viewport.o()));
        this.content.transform(AffineTransform.getScaleInstance(1, -1));
        this.stampRenderer.render(this.content, stamp, stamp.getFrame().getRectF(), this.viewport.o());
        this.content.restoreState();
    }

    @Override
    public void execute(SkitchDomNode node) {
        // Do nothing.
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Do nothing.
    }
}
