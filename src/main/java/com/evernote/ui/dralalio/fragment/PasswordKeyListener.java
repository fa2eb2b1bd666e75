package com.evernote.ui.dralalio.fragment;

import android.view.KeyEvent;
import android.view.View;

import app.dralalio.ReauthPresenter;

/**
 * A hardware Enter key on the password field of {@link VerifyPasswordFragment} starts the
 * re-authentication, as the confirm button does.
 */
class PasswordKeyListener implements View.OnKeyListener {

  private final VerifyPasswordFragment fragment;

  PasswordKeyListener(VerifyPasswordFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
      return false;
    }
    // The key-down is consumed too, so the field gets no new line.
    if (event.getAction() == KeyEvent.ACTION_UP && fragment.presenter != null) {
      ((ReauthPresenter) fragment.presenter).reauthenticate();
    }
    return true;
  }
}
