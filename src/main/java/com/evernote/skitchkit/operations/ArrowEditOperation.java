/*
 * Records an edit made with an ArrowTool as old and new start point, end point and arrow size, so
 * apply and unapply can switch the wrapped arrow between them. The new values are taken from the
 * tool and converted into model coordinates with the tool's view-to-model transform. The old
 * values are read from the arrow while the constructor runs. Bounds come from a transformed copy
 * of the tool's path and are handed to BaseOperation along with the document. apply and unapply
 * change the arrow before delegating to the base class.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.ArrowTool;

import app.util2.PathBuilder;
import transform.ViewTransform;

public class ArrowEditOperation extends BaseOperation {
    private SkitchDomArrow mArrow;
    private SkitchDomPoint mOldStartPoint,
            mOldEndPoint,
            mNewStartPoint,
            mNewEndPoint;

    private float mOldArrowToolSize;
    private float mNewArrowToolSize;

    public ArrowEditOperation(ArrowTool tool, SkitchDomDocument document) {
        mArrow = tool.getWrappedNode();


        ViewTransform transform = tool.getViewToModelMatrix();

        float[] tempStart = {tool.getStartX(), tool.getStartY()};
        transform.mapPoints(tempStart);

        float[] tempEnd = {tool.getEndX(), tool.getEndY()};
        transform.mapPoints(tempEnd);

        mNewStartPoint = new SkitchDomPoint(tempStart[0], tempStart[1]);
        mNewEndPoint = new SkitchDomPoint(tempEnd[0], tempEnd[1]);

        float arrowSize = tool.getToolArrowSize();
        // Converts the tool's view-space arrow size to model units, as arrow creation does.
        mNewArrowToolSize = arrowSize * transform.getScale();

        // The old state is read here, so the operation must be built before the arrow's points or
        // size are changed.
        mOldStartPoint = mArrow.getStartPoint();
        mOldEndPoint = mArrow.getEndPoint();
        mOldArrowToolSize = mArrow.getToolArrowSize();

        PathBuilder path = new PathBuilder();
        path.parse(tool.getEnumerablePath().toString());
        path.transform(transform);

        // The creating visitor passes null as the document for arrow edits.
        setDocument(document);
        setBoundingRect(path.getBounds());
    }

    @Override
    public void apply() {
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setEndPoint(mNewEndPoint);

        mArrow.setToolArrowSize(mNewArrowToolSize);

        super.apply();
    }

    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setEndPoint(mOldEndPoint);

        mArrow.setToolArrowSize(mOldArrowToolSize);

        super.unapply();
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        // Unlike arrow creation, an edit asks for the drawing view to be removed immediately
        // rather than after a delay.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

}
