package com.evernote.ui.dralalio.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

/**
 * The keyboard's "done" action on the user-name field of {@link VerifyAccountFragment} does what
 * the confirm button does.
 */
class UserNameEditorActionListener implements TextView.OnEditorActionListener {

  private final VerifyAccountFragment fragment;

  UserNameEditorActionListener(VerifyAccountFragment fragment) {
    this.fragment = fragment;
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Action id 6 is the IME "done" action.
    if (actionId != 6) {
      return false;
    }
    View root = fragment.getView();
    View confirm = root != null ? root.findViewById(R.id.tv_confirm) : null;
    if (confirm != null) {
      fragment.onClick(confirm);
      return true;
    }
    return false;
  }
}
