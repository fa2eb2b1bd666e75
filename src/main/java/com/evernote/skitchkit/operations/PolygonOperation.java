/*
 * Records a vertex edit of an existing polygon: the old vertices come from the wrapped node, the
 * new ones from the edit tool after mapping them with the tool's view-to-model transform. apply
 * and unapply first run the superclass step, then set the polygon's vertex array to one of those
 * two arrays.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.views.active.PolygonEditTool;
import transform.ViewTransform;

public class PolygonOperation extends VectorPathEditOperation {

    private SkitchDomPolygon mPolygon;
    private SkitchDomPoint[] mNewVertices;
    private SkitchDomPoint[] mOldVertices;

    public PolygonOperation(PolygonEditTool polygonEditTool) {
        super(polygonEditTool);

        this.mPolygon = polygonEditTool.getWrappedNode();
        // Read before any apply runs, so unapply can put back the arrays the polygon held when the
        // edit was recorded.
        this.mOldVertices = polygonEditTool.getWrappedNode().getVertices();
        this.mNewVertices = polygonEditTool.getVertices();
        ViewTransform transform = polygonEditTool.getViewToModelMatrix();
        // Each point is transformed in place within the array the tool returned, and that same
        // array is later stored on the polygon.
        for (SkitchDomPoint point : mNewVertices) {
            transform.transformPoint(point);
        }
    }

    @Override
    public void apply() {
        super.apply();
        mPolygon.setVertices(mNewVertices);
    }

    @Override
    public void unapply() {
        super.unapply();
        mPolygon.setVertices(mOldVertices);
    }

    @Override
    public String getAnalyticsString() {
        return null;}
}
