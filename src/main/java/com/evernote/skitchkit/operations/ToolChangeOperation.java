package com.evernote.skitchkit.operations;

import app.annotation.ToolType;
import app.canvas.CanvasModel;

/**
 * Operation to execute to do stuff when the tool is changed
 *
 */
public class ToolChangeOperation implements UndoableAction {
  private CanvasModel mViewState;
  private ToolType mCurTool;
  private ToolType mPrevTool;

  /**
   * Operation to be done when the tool is changed manually
   */
  public ToolChangeOperation(CanvasModel state) {
    mViewState = state;
  }

  public ToolChangeOperation() {}

  @Override
  public void apply() {
    if (mViewState == null) {
      return;
    }
    // cache the old tool
    mPrevTool = mViewState.getCurrentlySelectedTool();
    // switch to the new tool only if we have a cached version
    if (mCurTool != null) {
      mViewState.setCurrentlySelectedTool(mCurTool);
    }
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
    return true;
  }

  @Override
  public boolean shouldResetToDefaultTool() {
    return true;
  }

  @Override
  public void unapply() {
    // Does nothing unless apply() ran first with a state.
    if (mViewState != null && mPrevTool != null) {
      mCurTool = mViewState.getCurrentlySelectedTool();
      mViewState.setCurrentlySelectedTool(mPrevTool);
    }
  }
}
