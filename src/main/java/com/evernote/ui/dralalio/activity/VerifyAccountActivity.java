/*
 * Hosts VerifyAccountFragment as its single fragment and requires the PIN lock. Dialog building
 * passes to the parent without change.
 */
package com.evernote.ui.dralalio.activity;

import android.app.Dialog;

import androidx.fragment.app.FragmentManager;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dralalio.fragment.VerifyAccountFragment;

public class VerifyAccountActivity extends EvernoteFragmentActivity {

  /**
   * Zero, the same value declared by the other Verify activities.
   */
  public static final int REQUEST_CODE = 0;

  @Override
  protected Dialog buildDialog(int dialogId, int messageId, FragmentManager fm) {
    return super.buildDialog(dialogId, messageId, fm);
  }

  @Override public EvernoteFragment createFragment() {
    return new VerifyAccountFragment();
  }

  @Override public boolean isPinLockable() {
    return true;
  }
}
