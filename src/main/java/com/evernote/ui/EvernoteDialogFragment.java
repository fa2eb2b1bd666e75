package com.evernote.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import logging.Logger2;

/**
 * Base class for all Dialog fragments within the Evernote app.
 */

@SuppressWarnings("deprecation")
public abstract class EvernoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> implements DialogInterface.OnClickListener {

  protected static final Logger2 logger = new Logger2("EvernoteFragment", null); 

  public boolean destroyed = false;

  /**
   * Interface can be implemented by Activities or Fragments that launch a dialog 
   * which wishes to capture clicks on the dialog.
   */
  public interface DialogClickListener {
    public void onDialogClick(DialogInterface dialog, int which, EvernoteDialogFragment fragment);
  }
  
  /**
   * This uses the same checks as handleDialogClick, so it tells whether a click would reach a
   * listener.
   */
  protected boolean hasClickListener() {
    return (getParentFragment() instanceof EvernoteDialogFragment.DialogClickListener || activity instanceof EvernoteDialogFragment.DialogClickListener);
  }
  
  /**
   * Sends the click event to the parent fragment if it is a DialogClickListener, or
   * otherwise to the containing Activity, if it is a DialogClickListener.
   */
  protected void handleDialogClick(DialogInterface dialog, int which) {
    // The parent fragment is checked first, so if both it and the activity listen, only the
    // fragment receives the click.
    if (getParentFragment() instanceof EvernoteDialogFragment.DialogClickListener) {
      EvernoteDialogFragment.DialogClickListener listener = (EvernoteDialogFragment.DialogClickListener)getParentFragment();
      listener.onDialogClick(dialog, which, this);
    } else if (activity instanceof EvernoteDialogFragment.DialogClickListener) {
      EvernoteDialogFragment.DialogClickListener listener = (EvernoteDialogFragment.DialogClickListener)activity;
      listener.onDialogClick(dialog, which, this);
    } else {
      // If we hit this, then the parent isn't implementing any listeners.
      logger.error("Parent activity or fragment don't implement EvernoteDialogFragment.OnClickListener.", null);
    }
  }

  /**
   * Removes all dialogs managed by the activity, and the ones this fragment showed itself.
   */
  public void betterRemoveAllDialogs() {
    if (isAdded()) {
      BetterActivity.BetterDialogFragment.removeAll(getChildFragmentManager());
    }
    activity.betterRemoveAllDialogs();
  }

  /**
   * Shows dialog {@code id}: the one {@link #buildDialog(int)} makes, else the activity's.
   */
  public void betterShowDialog(int id) {
    if (isAdded() && !destroyed) {
      BetterActivity.BetterDialogFragment.show(getChildFragmentManager(), id, 0);
    } else {
      activity.betterShowDialog(id);
    }
  }

  /**
   * Builds this fragment's dialog {@code id}; the base class builds none (the activity's is used).
   */
  public Dialog buildDialog(int id) {
    return null;
  }

  /**
   * Returns whether the fragment is attached to an Activity currently: it is
   * not being removed, not destroyed, and has an activity.
   */
  public boolean isAttachedToActivity() {
    // The destroyed flag covers the window after onDestroy, when the other checks may still pass.
    return !isRemoving() && getActivity() != null && !destroyed && activity != null;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The flag is reset here so that a fragment whose activity is recreated reports itself
    // attached again.
    destroyed = false;
  }

  @Override
  public void onDestroy() {
    // The flag is set before the superclass teardown so it already reads destroyed during that
    // teardown.
    destroyed = true;
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }
  
  /**
   * The base class returns null; it supplies no tag.
   */
  public String getDialogTag() {
    return null;
  }

}
