/*
 * Turns a finished pen gesture into a new arrow in model coordinates and adds it to, or removes it
 * from, the target document on apply and unapply. The constructor maps the start and end points
 * through the view-to-model transform and scales the arrow size by that transform's scale. It also
 * records the bounds of a transformed copy of the gesture path. The operation joins the back
 * stack, asks for delayed removal of the drawing view and resets to the default tool.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.PenTool;

import app.util2.PathBuilder;
import transform.ViewTransform;

public class ArrowCreateOperation implements DomOperation {
	private SkitchDomArrow mArrow;
	private SkitchDomDocument mDocument;
	/**
	 * Model-space bounds of the gesture path, computed once in the constructor.
	 */
	private transient RectF mDomBounds;

	public ArrowCreateOperation(PenTool penTool, ViewTransform viewToModelTransform, SkitchDomDocument document) {
		final float[] tempStart = {penTool.getStartX(), penTool.getStartY()};
		final float[] tempEnd = {penTool.getEndX(), penTool.getEndY()};

		PathBuilder fp = penTool.getEnumerablePath();
		PathBuilder allStrokes = new PathBuilder();
		// Copies the pen path by reparsing its string form, so the copy can be transformed and
		// measured for bounds.
		allStrokes.parse(fp.toString());
		viewToModelTransform.mapPoints(tempStart);
		viewToModelTransform.mapPoints(tempEnd);

		allStrokes.transform(viewToModelTransform);

        final float toolArrowSize = penTool.getToolArrowSize();
        // The tool size is in view units; multiplying by the transform's scale stores it in model
        // units, so a size of 20 at a scale of 0.5 becomes 10.
        final float domArrowSize = toolArrowSize * viewToModelTransform.getScale();

		mArrow = new SkitchDomArrowImpl();
		mArrow.setFillColor(penTool.getFillColor());
		mArrow.setStartPoint(new SkitchDomPoint(tempStart[0], tempStart[1]));
		mArrow.setEndPoint(new SkitchDomPoint(tempEnd[0], tempEnd[1]));
		mArrow.setToolArrowSize(domArrowSize);

		fp.transform(viewToModelTransform);

		mDomBounds = allStrokes.getBounds();
		this.mDocument = document;
	}

	@Override
	public void apply() {
		// Without a target document there is nothing to add to, so both apply and unapply do
		// nothing.
		if (mDocument == null || mArrow == null) {
			return;
		}

		mDocument.add(mArrow);
	}

	@Override
	public RectF getDomBounds() {
		return mDomBounds;
	}

	@Override
	public void unapply() {
		if (mDocument == null || mArrow == null) {
			return;
		}

		mDocument.remove(mArrow);
	}

	@Override
	public String getAnalyticsString() {
		return "arrow";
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
