package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Class that wraps editing the text of the stamp as well as the bounds
 */
public class StampTextAndBoundsOperation extends CompositeOperation {

  /**
   * Constructor
   */
  public StampTextAndBoundsOperation(SkitchDomStamp stamp, String newString,
                                     Integer tailDegrees, SkitchDomDocument document) {
    // The tail and text change is always added. The bounds operation is added only when a document
    // is given.
    addOperation(new StampTailAndTextOperation(stamp, newString, tailDegrees));
    if (document != null) {
      String originalText = stamp.getText();
      Integer originalTail = stamp.getTailAngleInDegrees();
      // Temporarily applies the new text and tail so the frame reflects them. Both are reset
      // afterwards.
      stamp.setText(newString);
      stamp.setTailAngleInDegrees(tailDegrees);
      // bounds is taken while the new text is set. The frame is read again after the text and
      // tail are reset, and the union of both is taken.
      final RectF bounds = stamp.getFrame().getRectF();
      // reset text and tail
      stamp.setText(originalText);
      stamp.setTailAngleInDegrees(originalTail);
      // make sure to add the tail to the bounds as well as the text region
      if (stamp.getFrame().getRight() > bounds.right) {
        bounds.right = stamp.getFrame().getRight();
      }
      if (stamp.getFrame().getX() < bounds.left) {
        bounds.left = stamp.getFrame().getX();
      }
      bounds.union(stamp.getFrame().getRectF());
      addOperation(new BaseOperation(document, bounds));
    }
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
