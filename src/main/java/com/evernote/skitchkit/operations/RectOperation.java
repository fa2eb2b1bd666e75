/*
 * Turns a finished rectangle tool into a rectangle node, storing both its transformed outline path
 * and four corner vertices mapped one by one. The constructor checks its inputs and builds the
 * node; apply and unapply add and remove it. mNode is protected so that subclasses can set extra
 * properties once this constructor has filled it.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Rect;
import android.graphics.RectF;

import app.util2.PathBuilder;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRectangle;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.views.active.RectTool;
import transform.ViewTransform;

public class RectOperation implements DomOperation {

    protected SkitchDomRectangle mNode;
    private SkitchDomDocument mDocument;
    private transient RectF bounds;

    public RectOperation(RectTool rectTool, ViewTransform viewTransform, SkitchDomDocument doc) {
        if (viewTransform == null || doc == null) {
            throw new NullPointerException("document or transform can not be null");
        }


        // create and transform path...
        PathBuilder pathBuilder = rectTool.getEnumerablePath();
        PathBuilder rectPath = new PathBuilder();
        rectPath.append(pathBuilder.toString());
        rectPath.transform(viewTransform);

        String path = rectPath.toString();

        mNode = new SkitchDomRectangleImpl();
        mNode.setPath(path);
        // Width is scaled with the transform, e.g. 3 at scale 2 becomes 6.
        mNode.setLineWidth(rectTool.getLineWidth() * viewTransform.getScale());
        mNode.setStrokeColor(rectTool.getStrokeColor());

        // This local shadows the bounds field; the field is assigned later from the path through
        // this.bounds.
        Rect bounds = rectTool.getBoundingRect();

        // Corners go top-left, top-right, bottom-right, bottom-left, a clockwise order when y
        // grows downward.
        SkitchDomPoint[] vertices = new SkitchDomPoint[4];
        // Each corner gets a fresh two-element array because mapPoints writes its result back into
        // the array it is given.
        float[] viewPoints = new float[] { bounds.left, bounds.top };
        viewTransform.mapPoints(viewPoints);
        vertices[0] = new SkitchDomPoint(viewPoints[0], viewPoints[1]);
        viewPoints = new float[] { bounds.right, bounds.top };
        viewTransform.mapPoints(viewPoints);
        vertices[1] = new SkitchDomPoint(viewPoints[0], viewPoints[1]);
        viewPoints = new float[] { bounds.right, bounds.bottom };
        viewTransform.mapPoints(viewPoints);
        vertices[2] = new SkitchDomPoint(viewPoints[0], viewPoints[1]);
        viewPoints = new float[] { bounds.left, bounds.bottom };
        viewTransform.mapPoints(viewPoints);
        vertices[3] = new SkitchDomPoint(viewPoints[0], viewPoints[1]);

        mNode.setVertices(vertices);

        // Bounds come from the transformed path, not from the vertex array.
        this.bounds = rectPath.getBounds();

        mDocument = doc;
    }

    @Override
    public void apply() {
        if (mDocument != null && mNode != null) {
            mDocument.add(mNode);
        }
    }

    @Override
    public RectF getDomBounds() {
        return bounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null && mNode != null) {
            mDocument.remove(mNode);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "rect";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
