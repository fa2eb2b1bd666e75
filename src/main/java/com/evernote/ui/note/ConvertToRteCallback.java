package com.evernote.ui.note;

/**
 * After a successful lock, inserts the RTE marker text on the UI thread.
 */
public final class ConvertToRteCallback implements CeNoteFragment.OnSuccessCallback {
  public final CeNoteFragment fragment;

  @Override
  public final void onSuccess() {
    CeNoteFragment ceNoteFragment = fragment;
    ceNoteFragment.mActivity.runOnUiThread(() -> {
      ceNoteFragment.insertRteText(ceNoteFragment, "Convert note to rte.", true, true);
    });
  }

  public ConvertToRteCallback(CeNoteFragment ceNoteFragment) {
    this.fragment = ceNoteFragment;
  }
}
