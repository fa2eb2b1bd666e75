package com.evernote.skitchkit.operations;

import android.text.TextUtils;

import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Operation for changing the text of a stamp
 */
public class StampTextOperation implements UndoableAction {
  private final SkitchDomStamp mStamp;
  private String mOldText;
  private String mNewText;

  public StampTextOperation(SkitchDomStamp stamp, String text) {
    mStamp = stamp;
    mOldText = stamp.getText();
    mNewText = text;
  }

  @Override
  public void apply() {
    mStamp.setText(mNewText);
  }

  @Override
  public String getAnalyticsString() {
    // A stamp with no text at construction counts as empty. Otherwise the cases are added,
    // removed or changed, based on emptiness.
    if (TextUtils.equals(mOldText, mNewText)) {
      return null;
    } else if (TextUtils.isEmpty(mOldText) && !TextUtils.isEmpty(mNewText)) {
      return "label_added";
    } else if (!TextUtils.isEmpty(mOldText) && TextUtils.isEmpty(mNewText)) {
      return "label_removed";
    } else {
      return "label_changed";
    }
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
    return false;
  }

  @Override
  public void unapply() {
    mStamp.setText(mOldText);
  }
}
