package com.evernote.ui.dralalio.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import app.dralalio.ReauthPresenter;

/**
 * The keyboard's "done" action on the password field of {@link VerifyPasswordFragment} starts the
 * re-authentication, as the confirm button does.
 */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {

  private final VerifyPasswordFragment fragment;

  PasswordEditorActionListener(VerifyPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Action id 6 is the IME "done" action.
    if (actionId == 6 && fragment.presenter != null) {
      ((ReauthPresenter) fragment.presenter).reauthenticate();
      return true;
    }
    return false;
  }
}
