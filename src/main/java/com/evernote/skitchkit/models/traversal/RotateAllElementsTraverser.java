/*
 * Rotates a document's geometry a quarter turn in place. execute(SkitchDomDocument) records the
 * frame size, passes the nodes to traverseNodes so each kind reaches its execute overload, then
 * stores the frame with width and height swapped. Every overload maps its points through rotate(x,
 * y), which reads mClockwise, mWidth and mHeight, so those fields must hold the frame size from
 * before the turn. Bitmaps also get their pixels rotated and are flagged for rewriting.
 */
package com.evernote.skitchkit.models.traversal;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

import java.util.Locale;

/**
 * Turns a whole document a quarter turn: every element and the background bitmaps move with it,
 * and the document's frame swaps width and height.
 */
public abstract class RotateAllElementsTraverser extends DaltetroDomTraverser {

    private final boolean mClockwise;
    /**
     * Frame width and height from before the turn, set by execute(SkitchDomDocument) and read by
     * every rotate call.
     */
    private float mWidth;
    private float mHeight;

    protected RotateAllElementsTraverser(boolean clockwise) {
        mClockwise = clockwise;
    }

    public void execute(SkitchDomDocument document) {
        if (document == null || document.getFrame() == null) {
            return;
        }
        SkitchDomRect frame = document.getFrame();
        // Captured before traversal because the mapping needs the old size, and the frame is
        // replaced only afterwards.
        mWidth = frame.getWidth();
        mHeight = frame.getHeight();
        traverseNodes(document);
        // The frame keeps its origin and swaps its sides, so 100 wide by 50 high becomes 50 wide
        // by 100 high.
        document.setFrame(new SkitchDomRect(frame.getX(), frame.getY(), mHeight, mWidth));
    }

    /**
     * Clockwise maps (x, y) to (height − y, x), and counter-clockwise maps it to (y, width − x).
     * With width 100 and height 50, (10, 20) goes to (30, 10) clockwise and to (20, 90)
     * counter-clockwise, both inside the swapped 50 by 100 frame.
     */
    private SkitchDomPoint rotate(float x, float y) {
        return mClockwise ? new SkitchDomPoint(mHeight - y, x) : new SkitchDomPoint(y, mWidth - x);
    }

    private SkitchDomPoint rotate(SkitchDomPoint p) {
        return p == null ? null : rotate(p.getX(), p.getY());
    }

    /**
     * Rotates two opposite corners and rebuilds an axis-aligned rectangle from their minimum and
     * absolute differences, because the turn changes which corner is top-left. Clockwise with
     * width 100 and height 50, the corners (10,20) and (40,30) map to (30,10) and (20,40), which
     * gives x 20, y 10, w 10, h 30.
     */
    private SkitchDomRect rotate(SkitchDomRect r) {
        if (r == null) {
            return null;
        }
        SkitchDomPoint a = rotate(r.getX(), r.getY());
        SkitchDomPoint b = rotate(r.getRight(), r.getBottom());
        float left = Math.min(a.getX(), b.getX());
        float top = Math.min(a.getY(), b.getY());
        return new SkitchDomRect(left, top, Math.abs(a.getX() - b.getX()), Math.abs(a.getY() - b.getY()));
    }

    /** Rotates every coordinate pair of an SVG-style path string with absolute commands. */
    private String rotatePath(String path) {
        if (path == null) {
            return null;
        }
        // Commas become spaces and each command letter is padded with spaces, so "M10,20L30,40"
        // splits into M, 10, 20, L, 30, 40.
        String[] tokens = path.replace(",", " ").replaceAll("([MmLlQqCcZz])", " $1 ").trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        Float pendingX = null;
        for (String token : tokens) {
            if (token.isEmpty()) {
                continue;
            }
            // Command letters are copied unchanged, and numbers are paired in order, with the
            // first held in pendingX until its y arrives. A last number with no partner is not
            // written.
            if (Character.isLetter(token.charAt(0))) {
                out.append(token).append(' ');
                continue;
            }
            float value = Float.parseFloat(token);
            if (pendingX == null) {
                pendingX = value;
            } else {
                SkitchDomPoint p = rotate(pendingX, value);
                // Locale.US keeps a dot as the decimal separator whatever the device locale, and
                // %f writes six decimals.
                out.append(String.format(Locale.US, "%f %f ", p.getX(), p.getY()));
                pendingX = null;
            }
        }
        return out.toString().trim();
    }

    /**
     * Plain nodes carry no geometry that is handled here, so they are left as they are.
     */
    @Override
    public void execute(SkitchDomNode node) {
    }

    @Override
    public void execute(SkitchDomVector vector) {
        vector.setPath(rotatePath(vector.getPath()));
        if (vector instanceof SkitchDomLine) {
            SkitchDomLine line = (SkitchDomLine) vector;
            line.setStartPoint(rotate(line.getStartPoint()));
            line.setEndPoint(rotate(line.getEndPoint()));
        } else if (vector instanceof SkitchDomPolygon) {
            SkitchDomPolygon polygon = (SkitchDomPolygon) vector;
            SkitchDomPoint[] vertices = polygon.getVertices();
            if (vertices != null) {
                SkitchDomPoint[] rotated = new SkitchDomPoint[vertices.length];
                for (int i = 0; i < vertices.length; i++) {
                    rotated[i] = rotate(vertices[i]);
                }
                polygon.setVertices(rotated);
            }
        } else if (vector instanceof SkitchDomEllipse) {
            SkitchDomEllipse ellipse = (SkitchDomEllipse) vector;
            ellipse.setCenter(rotate(ellipse.getCenter()));
            // A quarter turn swaps the axes, so the horizontal and vertical radii trade places.
            float x = ellipse.getXRadius();
            ellipse.setXRadius(ellipse.getYRadius());
            ellipse.setYRadius(x);
        }
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        arrow.setPath(rotatePath(arrow.getPath()));
        arrow.setStartPoint(rotate(arrow.getStartPoint()));
        arrow.setEndPoint(rotate(arrow.getEndPoint()));
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
        // The frame and crop rectangle are rotated in document coordinates, and the pixels are
        // rotated separately below.
        bitmap.setFrame(rotate(bitmap.getFrame()));
        bitmap.setCropRect(rotate(bitmap.getCropRect()));
        Bitmap pixels = bitmap.getBitmap();
        if (pixels != null) {
            Matrix matrix = new Matrix();
            // Android's y axis points down, so a positive angle turns clockwise, and the filtered
            // copy has the rotated size.
            matrix.postRotate(mClockwise ? 90f : -90f);
            bitmap.setBitmap(Bitmap.createBitmap(pixels, 0, 0, pixels.getWidth(), pixels.getHeight(), matrix, true));
            // Marks the bitmap as changed now that its pixels differ from what was stored.
            bitmap.setNeedingRewriting(true);
        }
    }

    @Override
    public void execute(SkitchDomText text) {
        text.setOrigin(rotate(text.getOrigin()));
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        stamp.setFrame(rotate(stamp.getFrame()));
    }
}
