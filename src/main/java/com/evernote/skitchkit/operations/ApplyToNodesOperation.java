/*
 * Bundles one child operation per node, each created by the OperationFactory singleton from the
 * node and canvas state, and runs them as one undoable step. apply and unapply both walk the
 * children in list order and skip any child the factory returned as null.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;

import app.canvas.CanvasModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Operation to do things to a groups of nodes
 */
public class ApplyToNodesOperation implements UndoableAction {

  private List<UndoableAction> mOperations;

  /**
   * Constructor for a list of nodes
   */
  public ApplyToNodesOperation(Collection<SkitchDomNodeImpl> models, CanvasModel state) {
    // The list gets exactly one entry per node, including null entries, so the children stay in
    // the same order as the collection's iteration.
    mOperations = new ArrayList<>(models.size());
    for (SkitchDomNode model : models) {
      UndoableAction operation = OperationFactory.getInstance().createOperation(model, state);
      mOperations.add(operation);
    }
  }

  @Override
  public void apply() {
    for (UndoableAction op : mOperations) {
      if (op != null) {
        op.apply();
      }
    }
  }

  @Override
  public void unapply() {
    // Undo walks the children in the same forward order as apply, not in reverse.
    for (UndoableAction op : mOperations) {
      if (op != null) {
        op.unapply();
      }
    }
  }

  /**
   * Constructor for operation on a single node
   */
  public ApplyToNodesOperation(SkitchDomNode model, CanvasModel state) {
    mOperations = new ArrayList<>(1);
    final UndoableAction operation = OperationFactory.getInstance().createOperation(model, state);
    // operation may be null, but Apply() and Unapply() handle this
    mOperations.add(operation);
  }

  @Override
  public String getAnalyticsString() {
    // No analytics event is reported for this operation.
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
}
