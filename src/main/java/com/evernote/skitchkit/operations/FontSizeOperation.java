package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomText;

/**
 * Operation for changing the size of the text, has no effect on the zoom
 */
public class FontSizeOperation implements UndoableAction {

  private SkitchDomText mText;
  private float mOldFontSize;
  private float mNewFontSize;

  /**
   * Operation to be done when the text size is changed
   */
  public FontSizeOperation(SkitchDomText text, float newSize) {
    mText = text;
    // The old size is read at construction, so undo restores the size as it was when this
    // operation was built.
    mOldFontSize = mText.getFont().getSize();
    mNewFontSize = newSize;
  }

  @Override
  public void apply() {
    mText.getFont().setSize(mNewFontSize);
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
    mText.getFont().setSize(mOldFontSize);
  }
}
