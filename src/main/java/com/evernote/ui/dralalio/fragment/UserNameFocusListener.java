package com.evernote.ui.dralalio.fragment;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnevio.evertask.R;

/**
 * Colours the line under the user-name field of {@link VerifyAccountFragment}: accent while the
 * field has the focus, the plain divider colour otherwise.
 */
class UserNameFocusListener implements View.OnFocusChangeListener {

  private final VerifyAccountFragment fragment;

  UserNameFocusListener(VerifyAccountFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onFocusChange(View v, boolean hasFocus) {
    View divider = fragment.divider;
    if (divider == null) {
      return;
    }
    divider.setBackgroundColor(ContextCompat.getColor(v.getContext(),
        hasFocus ? R.color.accent_green : R.color.divider_primary));
  }
}
