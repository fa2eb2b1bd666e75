/*
 * Same as a rectangle operation, except the tool's corner radius is added to the node and the
 * analytics label differs.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.views.active.RoundRectTool;
import transform.ViewTransform;

public class RoundRectOperation extends RectOperation {

    public RoundRectOperation(RoundRectTool roundRectTool, ViewTransform viewTransform, SkitchDomDocument doc) {
        super(roundRectTool, viewTransform, doc);

        // Runs after the superclass has built mNode; the radius is stored as the tool reports it,
        // without the transform's scale.
        mNode.setCornerRadius(roundRectTool.getCornerRadius());
    }

    @Override
    public String getAnalyticsString() {
        return "round_rect";
    }
}
