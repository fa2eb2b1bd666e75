package com.evernote.ui.note;

import app.syvotro.SyvoTroManager;
import app.syvotro.SyncResult;

/**
 * Forwards any lock result, success or failure, to the callback.
 */
public final class RteConversionListener implements SyvoTroManager.LockCallback {
  public final CeNoteFragment.OnSuccessCallback callback;

  @Override
  public final void onResult(SyncResult syncResult) {
    CeNoteFragment.OnSuccessCallback onSuccessCallback = this.callback;
    onSuccessCallback.onSuccess();
  }

  public RteConversionListener(CeNoteFragment.OnSuccessCallback onSuccessCallback) {
    this.callback = onSuccessCallback;
  }
}
