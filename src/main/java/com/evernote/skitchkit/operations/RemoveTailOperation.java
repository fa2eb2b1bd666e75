/*
 * Removes a stamp's tail by setting its angle to null, and restores the angle on undo. The angle
 * is read at construction, so undo returns to whatever it was then, including null.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Operation for removing the tail on a stamp
 */
public class RemoveTailOperation implements UndoableAction {
  private final SkitchDomStamp mStamp;
  /**
   * Stored as a boxed Integer so a stamp that had no tail, a null angle, can be restored exactly.
   */
  private Integer mOldStampDegrees;

  public RemoveTailOperation(SkitchDomStamp stamp) {
    mStamp = stamp;
    mOldStampDegrees = stamp.getTailAngleInDegrees();
  }

  @Override
  public void apply() {
    mStamp.setTailAngleInDegrees(null);
  }

  @Override
  public String getAnalyticsString() {
    return "tail_removed";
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
    return false;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    // Unlike most operations here, this one leaves the current tool as it is.
    return false;
  }

  @Override
  public void unapply() {
    mStamp.setTailAngleInDegrees(mOldStampDegrees);
  }
}
