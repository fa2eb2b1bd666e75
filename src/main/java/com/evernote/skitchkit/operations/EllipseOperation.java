/*
 * Builds an ellipse node from the finished ellipse tool, mapping its outline path, radii, center
 * and stroke width with the given transform, then adds or removes that one node as an undoable
 * step. All conversion happens once in the constructor, so repeated apply and unapply add and
 * remove the same object. The bounds come from the transformed path and, being transient, are not
 * part of the serialized form.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.util2.PathBuilder;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.EllipseTool;
import transform.ViewTransform;

public class EllipseOperation implements DomOperation {

    private SkitchDomDocument mDocument;
    private SkitchDomEllipse mNode;
    private transient RectF bounds;

    /**
     * The tool's path is copied through its string form into a fresh PathBuilder before
     * transforming, so only the copy is moved and the tool's own path is left in its original
     * coordinates.
     */
    public EllipseOperation(EllipseTool ellipseTool, ViewTransform viewTransform, SkitchDomDocument doc) {
        if (viewTransform == null || doc == null) {
            throw new NullPointerException("docuemnt or transform can not be null");
        }

        PathBuilder pathBuilder = ellipseTool.getEnumerablePath();
        PathBuilder ellipsePath = new PathBuilder();
        ellipsePath.append(pathBuilder.toString());
        ellipsePath.transform(viewTransform);
        String path = ellipsePath.toString();

        float sx = ellipseTool.getXRadius();
        // mapRadius returns the radius mapped into model space.
        sx = viewTransform.mapRadius(sx);
        float sy = ellipseTool.getYRadius();
        sy = viewTransform.mapRadius(sy);
        // Theta is stored as the tool reports it; unlike the radii and center, it is not passed
        // through the transform.
        float theta = ellipseTool.getTheta();
        SkitchDomPoint location = ellipseTool.getCenter();
        // transformPoint is called for its effect on location, and that same point object is then
        // stored as the center.
        viewTransform.transformPoint(location);

        mNode = new SkitchDomEllipseImpl();
        mNode.setPath(path);
        // Stroke width is multiplied by the transform's scale, e.g. a width of 4 at scale 0.5 is
        // stored as 2.
        mNode.setLineWidth(ellipseTool.getLineWidth() * viewTransform.getScale());
        mNode.setStrokeColor(ellipseTool.getStrokeColor());
        mNode.setXRadius(sx);
        mNode.setYRadius(sy);
        mNode.setTheta(theta);
        mNode.setCenter(location);

        mDocument = doc;

        // Bounds are taken from the transformed path, so they are in the same coordinates as the
        // stored node.
        this.bounds = ellipsePath.getBounds();
    }

    @Override
    public void apply() {
        // With a non-null document guaranteed by the constructor, this guard only matters if the
        // fields are cleared elsewhere.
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
        return "ellipse";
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
