/*
 * Changes an arrow's head size, capped at one fifth of the arrow's length, and can restore the
 * previous size. The old size and start point are captured when the operation is built. apply
 * writes the new values and unapply writes back the old ones.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomPoint;

/**
 * Operation to do stuff when the size of the arrow is changed
 *
 */

public class ArrowSizeOperation implements UndoableAction {

  private SkitchDomArrow mArrow;
  private float mOldArrowSize;
  private SkitchDomPoint mOldStartPoint;
  private float mNewArrowSize;
  private SkitchDomPoint mNewStartPoint;

  public ArrowSizeOperation(SkitchDomArrow arrow, float newSize) {
    mArrow = arrow;
    mOldArrowSize = mArrow.getToolArrowSize();
    // don't let the arrow width be larger than the arrow's length
    mOldStartPoint = mArrow.getStartPoint();

    float[] start = {mOldStartPoint.getX(), mOldStartPoint.getY()};
    float[] end = {mArrow.getEndPoint().getX(), mArrow.getEndPoint().getY()};
    // Euclidean length from start to end point. For start (0,0) and end (30,40) this gives 50.
    float arrowLength = (float) Math.sqrt(Math.pow(end[0] - start[0], 2) + Math.pow(
        end[1] - start[1], 2));

    // With length 50 the cap is 10: a request of 12 becomes 10, while 8 stays 8. A zero-length
    // arrow caps every positive size at 0.
    float maxArrowSize = arrowLength / 5;
    if (newSize < maxArrowSize) {
      mNewArrowSize = newSize;
    } else {
      mNewArrowSize = maxArrowSize;
    }

    // The start point is kept as it is, so apply and unapply both set the same point.
    mNewStartPoint = mOldStartPoint;
  }

  @Override
  public void apply() {
    mArrow.setStartPoint(mNewStartPoint);
    mArrow.setToolArrowSize(mNewArrowSize);
  }

  @Override
  public String getAnalyticsString() {
    return null;
  }

  @Override
  public boolean shouldAddToBackstack() {
    // Kept off the backstack, unlike most operations here.
    return false;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewImmediately() {
    return false;
  }

  @Override
  public boolean shouldRemoveCurrentDrawingViewWithDelay() {
    return false;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    return true;
  }

  @Override
  public void unapply() {
    mArrow.setStartPoint(mOldStartPoint);
    mArrow.setToolArrowSize(mOldArrowSize);
  }
}
