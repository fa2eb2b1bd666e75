package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomVector;

/**
 * Operation to execute when the size of a shape on the dom is changed
 */
public class LineWidthOperation implements UndoableAction {
  private float mOldSize;
  private float mNewSize;
  private SkitchDomVector mVector;

  /**
   * Operation to be executed when the size of a shape on the dom is changed
   */
  public LineWidthOperation(SkitchDomVector element, float newSize) {
    float adjustedNewSize;
    // Translucent strokes below 0.9 alpha get double the requested width, e.g. 4 becomes 8. The
    // old width is stored unscaled, so undo is exact.
    if (element.getStrokeColor().getAlpha() < 0.9) {
      adjustedNewSize = newSize * 2;
    } else {
      adjustedNewSize = newSize;
    }
    mOldSize = element.getLineWidth();
    mNewSize = adjustedNewSize;
    mVector = element;
  }

  @Override
  public void apply() {
    mVector.setLineWidth(mNewSize);
  }

  @Override
  public String getAnalyticsString() {
    return null;
  }

  @Override
  public boolean shouldAddToBackstack() {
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
    mVector.setLineWidth(mOldSize);
  }
}
