/*
 * Finds the document node under a point by drawing one candidate node at a time into a 200x200
 * bitmap and looking for any non-transparent pixel in a square around the point. hitTestDocument
 * builds a ViewTransform sized to that bitmap and hands it to the stroke paint. findHitNode then
 * walks the tree, asking hitTestTraversable about each selectable node. Each test clears the
 * bitmap, renders the node through the inherited visitor, then clamps and scans the mapped rect.
 */
package hit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import app.core.BitmapLoader;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.active.ActiveTrace;
import graphics.StrokePaint;
import transform.ViewTransform;

import java.util.ListIterator;

/**
 * Renders a document into a small off-screen bitmap to find which node lies under a point.
 */
public class DaltetroHitDetector extends rendering.DaltetroDocumentRenderer implements HitDetector {

    /**
     * Optional extra matrix applied to the hit rect before viewTransform; null means none.
     */
    transient private Matrix transform;

    private Bitmap bitmap;

    public DaltetroHitDetector() {
        // The 200x200 size must match the ViewTransform built in hitTestDocument, since the hit
        // rect is clamped to this bitmap's bounds.
        this.bitmap = BitmapLoader.allocateBitmap("DaltetroDocumentRenderingHitDetector", 200, 200, Bitmap.Config.ARGB_8888);
        super.setHighQuality(false);
        setCanvas(new Canvas(this.bitmap));
        setStrokePaint(new StrokePaint());
    }

    private Traversable hitTestTraversable(Traversable traversable, Region region) {
        if (traversable == null) {
            return null;
        }

        boolean objectHit = false;

        Canvas canvas = getCanvas();
        canvas.save();
        try {
            Rect region_bounds = region.getBounds();
            RectF hit_rect = new RectF(region_bounds);
            if (this.transform != null) {
                this.transform.mapRect(hit_rect);
            }
            // viewTransform must already be set, normally by hitTestDocument, so hitTest called
            // before it has no transform to map with.
            viewTransform.mapRect(hit_rect);
            // Clearing to transparent means only pixels drawn by this node can count as a hit.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            traversable.acceptVisitor(this);

            // Clamping keeps getPixels inside the bitmap, which would otherwise throw for a rect
            // that reaches past an edge.
            if (hit_rect.top < 0) {
                hit_rect.top = 0;
            }
            if (hit_rect.left < 0) {
                hit_rect.left = 0;
            }
            if (hit_rect.right > this.bitmap.getWidth()) {
                hit_rect.right = this.bitmap.getWidth();
            }
            if (hit_rect.bottom > this.bitmap.getHeight()) {
                hit_rect.bottom = this.bitmap.getWidth();
            }
            if (!hit_rect.isEmpty()) {
                // Truncation can give zero for a rect under one pixel wide, e.g. left 10.2 and
                // right 10.8 give 0, so at least one pixel is read.
                int width = Math.max(1, (int) (hit_rect.right - hit_rect.left));
                int height = Math.max(1, (int) (hit_rect.bottom - hit_rect.top));
                int[] pixels = new int[width * height];
                this.bitmap.getPixels(pixels, 0, width, (int) hit_rect.left, (int) hit_rect.top, width, height);
                // Any non-zero ARGB value, even a fully transparent coloured pixel, marks the node
                // as hit.
                for (int i = 0, size = pixels.length; i < size; i++) {
                    if (pixels[i] != 0) {
                        objectHit = true;
                        break;
                    }
                }
            }
        } finally {
            // Runs even if drawing throws, keeping the save at 335 balanced.
            canvas.restore();
        }

        return objectHit ? traversable : null;
    }

    /**
     * Builds a 40x40 square centred on the truncated point, e.g. (50.7, 30.2) gives left 30, top
     * 10, right 70, bottom 50.
     */
    public Region regionAround(float x, float y) {
        // Get a rect around that point
        Rect area = new Rect((int) x - 20, (int) y - 20, (int) x + 20, (int) y + 20);

        // Get a rect region around that rect
        return new Region(area);
    }

    public boolean hitTest(Traversable object, float x, float y) {
        return hitTestTraversable(object, regionAround(x, y)) != null;
    }

    public void setTransform(Matrix transform) {
        this.transform = transform;
    }

    public SkitchDomNode findHitNode(SkitchDomNode root, Region region) {
        if (root.getChildren() == null) {
            return null;
        }
        // Walks children from last to first, so later children win, and each child's descendants
        // are tested before the child itself.
        for (ListIterator<SkitchDomNode> iter = root.getChildren().listIterator(root.getChildren().size()); iter.hasPrevious(); ) {
            SkitchDomNode element = iter.previous();
            // depth first hit testing
            final SkitchDomNode realHit = findHitNode(element, region);
            if (realHit != null) {
                return realHit;
            }

            // Non-selectable nodes are never returned themselves, though their descendants were
            // already searched above.
            final SkitchDomNodeImpl hit = element.isSelectable() ? (SkitchDomNodeImpl) hitTestTraversable(element, region) : null;
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHighQuality(boolean highQuality) {
        // Don't let the renderer draw at a higher scale quality.
        // This is only a bitmap for purposes of hit testing.
        super.setHighQuality(false);
    }

    @Override
    public void execute(ActiveTrace trace) {
        Matrix invTransform = new Matrix();
        this.viewTransform.invert(invTransform);
        float[] p = new float[]{trace.getOrigin().getX(), trace.getOrigin().getY()};
        invTransform.mapPoints(p);
        this.viewTransform.mapPoints(p);
        drawTraceAt(trace, p);
    }

    public SkitchDomNode hitTestDocument(SkitchDomDocument document, float x, float y) {
        if (document == null) {
            return null;
        }
        // Rebuilt on every call so the mapping follows the document passed in.
        this.viewTransform = new ViewTransform(200, 200, document, false);
        getStrokePaint().setViewTransform(this.viewTransform);
        // Need to set proper transforms
        return findHitNode(document, regionAround(x, y));
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        drawStamp(stamp, false);
    }
}
