/*
 * Records an edit of a vector shape's path as two path strings: the wrapped node's current path,
 * and the tool's path transformed into model coordinates. apply and unapply set one string or the
 * other on the node. The model-space bounds of the new path are kept for getDomBounds. The ellipse
 * and line edits build on this class and add their own geometry.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.active.ShapeTool;

import app.util2.PathBuilder;

public class VectorPathEditOperation implements DomOperation {

    private transient RectF mDomBounds;

	private SkitchDomVector mNode;
	private String mPreviousPath;
	private String mNewPath;

	public VectorPathEditOperation(ShapeTool tool) {
		// The tool's wrapped node must be a SkitchDomVector; any other type fails the cast with a
		// ClassCastException.
		this.mNode = (SkitchDomVector) tool.getWrappedNode();

		// Save the old
		mPreviousPath = mNode.getPath();

        PathBuilder domPath = tool.getEnumerablePath();
        // The builder returned by the tool is transformed to model coordinates before it is turned
        // into a string, so the stored path and the bounds are both in model space.
        domPath.transform(tool.getViewToModelMatrix());
		mNewPath = domPath.toString();

        mDomBounds = domPath.getBounds();
	}

	@Override
	public void apply() {
		// Apply the new state
		mNode.setPath(mNewPath);
	}

	@Override
	public RectF getDomBounds() {
		return mDomBounds;
	}

	@Override
	public void unapply() {
		// Undo the new state
		mNode.setPath(mPreviousPath);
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
		// Path edits ask for the drawing view to be removed immediately rather than after a delay.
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
