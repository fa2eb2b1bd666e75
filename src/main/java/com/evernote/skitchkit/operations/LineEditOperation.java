/*
 * Adds line endpoints to a path edit: it saves the wrapped line's start and end points and takes
 * the tool's new ones, converted into model coordinates. apply and unapply let the base class swap
 * the path first, then set the matching endpoints.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.PolygonTool;

import transform.ViewTransform;

public class LineEditOperation extends VectorPathEditOperation {

	private SkitchDomLine mLine;
	private SkitchDomPoint mOldStart, mOldEnd, mNewStart, mNewEnd;
	
	public LineEditOperation(PolygonTool tool) {
		super(tool);
		mLine = tool.getWrappedNode();

		// Save the old
		mOldStart = mLine.getStartPoint();
		mOldEnd = mLine.getEndPoint();

		// Save the new
		mNewStart = tool.getStartPoint();
		mNewEnd = tool.getEndPoint();

        // The tool's endpoints are in view coordinates, and the line stores model coordinates.
        ViewTransform inverse = tool.getViewToModelMatrix();
        inverse.mapPoint(mNewStart);
        inverse.mapPoint(mNewEnd);
	}

	@Override
	public void apply() {
		// The base class swaps the path first, so the path and the endpoints change together.
		super.apply();

		if (mLine != null) {
			mLine.setStartPoint(mNewStart);
			mLine.setEndPoint(mNewEnd);
		}
	}

	@Override
	public void unapply() {
		super.unapply();

		if (mLine != null) {
			mLine.setStartPoint(mOldStart);
			mLine.setEndPoint(mOldEnd);
		}
	}

	@Override
	public String getAnalyticsString() {
		return null;
	}

}
