/*
 * Hosts VerifyUserInfoFragment, created through createFragment, and requires the PIN lock.
 */
package com.evernote.ui.dralalio.activity;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dralalio.fragment.VerifyUserInfoFragment;

public class VerifyUserInfoActivity extends EvernoteFragmentActivity {

  /**
   * Zero, matching the other Verify activities.
   */
  public static final int REQUEST_CODE = 0;

  @Override public EvernoteFragment createFragment() {
    return new VerifyUserInfoFragment();
  }

  @Override public boolean isPinLockable() {
    return true;
  }
}
