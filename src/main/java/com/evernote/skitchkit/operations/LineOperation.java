/*
 * Turns a finished line tool into a line node: the tool's path, start and end points and stroke
 * width are mapped with the given transform when the operation is built, and apply and unapply add
 * and remove that single node. It declares UndoableAction as well as DomOperation, and the
 * constructor rejects a null transform or document.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.util2.PathBuilder;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.LineTool;
import transform.ViewTransform;

public class LineOperation implements UndoableAction, DomOperation {

    private SkitchDomLine mLine;
    private final SkitchDomDocument mDocument;
    private transient RectF bounds;

    public LineOperation(LineTool lineTool, ViewTransform viewTransform, SkitchDomDocument doc) {
        if (viewTransform == null || doc == null) {
            throw new NullPointerException("document or transform can not be null");
        }

        // create and transform path...
        PathBuilder pathBuilder = lineTool.getEnumerablePath();
        PathBuilder linePath = new PathBuilder();
        linePath.append(pathBuilder.toString());
        linePath.transform(viewTransform);

        // Start and end points are transformed in place and then stored as they are, so the node's
        // endpoints share coordinates with its path.
        SkitchDomPoint start = lineTool.getStartPoint();
        SkitchDomPoint end = lineTool.getEndPoint();
        viewTransform.transformPoint(start);
        viewTransform.transformPoint(end);

        // The string is read only after the transform, so the stored path is in transformed
        // coordinates.
        String path = linePath.toString();

        mLine = new SkitchDomLineImpl();
        mLine.setPath(path);
        // Width is scaled with the transform, e.g. 3 at scale 2 becomes 6.
        mLine.setLineWidth(lineTool.getLineWidth() * viewTransform.getScale());
        mLine.setStrokeColor(lineTool.getStrokeColor());
        mLine.setStartPoint(start);
        mLine.setEndPoint(end);
        // mDocument is final and the constructor throws on a null doc, so the null checks in apply
        // and unapply always pass.
        mDocument = doc;
        this.bounds = linePath.getBounds();
    }

    @Override
    public void apply() {
        if (mDocument != null) {
            mDocument.add(mLine);
        }
    }

    @Override
    public RectF getDomBounds() {
        return bounds;
    }

    @Override
    public void unapply() {
        if (mDocument != null) {
            mDocument.remove(mLine);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "line";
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
