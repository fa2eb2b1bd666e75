/*
 * Adds ellipse geometry to a path edit by saving the wrapped ellipse's radii and center together
 * with the crop tool's new ones. apply and unapply first let the base class swap the path, then
 * write the matching radii and center.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.active.CropTool;

public class EllipseEditOperation extends VectorPathEditOperation {
	private SkitchDomEllipse mEllipse;
	private float mNewXRadius;
	private float mNewYRadius;
	private float mOldXRadius;
	private float mOldYRadius;
	private SkitchDomPoint mNewCenter;
	private SkitchDomPoint mOldCenter;

	public EllipseEditOperation(CropTool tool) {
		super(tool);
		mEllipse = tool.getWrappedNode();

		// Save the old state
		mOldXRadius = mEllipse.getXRadius();
		mOldYRadius = mEllipse.getYRadius();

		mNewXRadius = tool.getXRadius();
		mNewYRadius = tool.getYRadius();

		mOldCenter = mEllipse.getCenter();
		mNewCenter = tool.getCenter();
	}

	@Override
	public void apply() {
		// The path is switched first, then the geometry, so both always move to the same state
		// together.
		super.apply();

		// Apply the new state
		if (mEllipse != null) {
			mEllipse.setYRadius(mNewYRadius);
			mEllipse.setXRadius(mNewXRadius);
			mEllipse.setCenter(mNewCenter);
		}
	}

	@Override
	public void unapply() {
		// Undo mirrors apply: the base class restores the old path, then the old radii and center
		// are written back.
		super.unapply();

		// Undo the new state
		if (mEllipse != null) {
			mEllipse.setYRadius(mOldYRadius);
			mEllipse.setXRadius(mOldXRadius);
			mEllipse.setCenter(mOldCenter);
		}
	}

	@Override
	public String getAnalyticsString() {
		return null;
	}
}
