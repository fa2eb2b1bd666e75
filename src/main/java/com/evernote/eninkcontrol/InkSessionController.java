/*
 * Session lifecycle contract for ink hosts: saving with a timeout and a SaveReason, flushing, undo
 * listener registration, page marking, view attachment, an unsaved-changes query and reset.
 */
package com.evernote.eninkcontrol;

public interface InkSessionController {
  public void setUndoListener(app.errors2.RecoverableException col);

  public void saveSession(InkControlHost host, long timeout, String reserved, SaveReason r);
  public void flush();
  public int copyStrokeIds(int[] ids);
  public enum SaveReason {
    ReasonSave,
    ReasonDiscard,
    ReasonRestart,
    ReasonFocusLost,
    ReasonTest
  };

  public int markPage(int index, boolean snapshot);
  public void attachView(InkControlHost host);
  public boolean hasUnsavedChanges();
  public void reset();
}
