/*
 * Groups a stamp's tail change and its text change into one step. A null angle removes the tail,
 * and any other value sets it. The tail operation is added before the text operation, and the
 * group is kept off the backstack and leaves the tool unchanged.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Class that wraps editing the tail of the stamp as well as the text
 */
public class StampTailAndTextOperation extends CompositeOperation {

  /**
   * Constructor
   */
  public StampTailAndTextOperation(SkitchDomStamp stamp, String newString, Integer tailDegrees) {
    // A null angle means "no tail", so the removal operation is used instead of one that sets an
    // angle.
    if (tailDegrees == null) {
      addOperation(new RemoveTailOperation(stamp));
    } else {
      addOperation(new TailOperation(stamp, tailDegrees));
    }
    addOperation(new StampTextOperation(stamp, newString));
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
    return false;
  }
}
