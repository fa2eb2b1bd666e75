/*
 * Hosts VerifyPasswordFragment, created through createFragment, and requires the PIN lock.
 */
package com.evernote.ui.dralalio.activity;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dralalio.fragment.VerifyPasswordFragment;

public class VerifyPasswordActivity extends EvernoteFragmentActivity {

  /**
   * Zero, matching the other Verify activities.
   */
  public static final int REQUEST_CODE = 0;

  @Override public EvernoteFragment createFragment() {
    return new VerifyPasswordFragment();
  }

  @Override public boolean isPinLockable() {
    return true;
  }
}
