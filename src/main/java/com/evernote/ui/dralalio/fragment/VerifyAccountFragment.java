/*
 * Asks the user for a user name and passes the confirm tap to a VerifyAccountPresenter, which is
 * built in onCreateView with this fragment as its AccountView. getUserName reads the field and
 * showErrorAndFocus opens an error dialog and returns focus to the field; error dialog 5 is built
 * here. Focus and editor-action handling on the field go to helper listeners that are given this
 * fragment.
 */
package com.evernote.ui.dralalio.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.obnevio.evertask.R;

import contract.AccountPresenter;
import contract.AccountView;

import app.dralalio.VerifyAccountPresenter;

public class VerifyAccountFragment extends EvernoteFragment implements AccountView {

  public static final int REQUEST_CODE = 0;

  private AccountPresenter presenter;
  private AggressiveAutoCompleteTextView userNameInput;
  View divider;

  @Override public String getToolbarTitle() {
    return getString(R.string.expunge_user);
  }

  /**
   * Dialog 5 shows the messageId passed in when it is positive. A value of 0 or below falls back
   * to expunge_user_auth_issue.
   */
  @Override public Dialog buildDialog(final int dialogId, int messageId) {
    if (dialogId == 5) {
      ENAlertDialogBuilder dialog = new ENAlertDialogBuilder(mActivity);
      return dialog.setTitle(R.string.error)
          .setMessage(
              messageId > 0 ? messageId : R.string.expunge_user_auth_issue)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
              betterRemoveDialog(dialogId);
            }
          })
          .create();
    }
    return super.buildDialog(dialogId, messageId);
  }

  /**
   * Returns "" rather than null both before onCreateView has run and when the field is empty. The
   * text is not trimmed.
   */
  public String getUserName() {
    if (userNameInput != null && !TextUtils.isEmpty(userNameInput.getText())) {
      return userNameInput.getText().toString();
    }
    return "";
  }

  /**
   * The dialog is shown first and focus then goes back to the name field, so the user can retype
   * once the dialog closes.
   */
  public void showErrorAndFocus(@StringRes int error, int dialogId) {
    betterShowDialog(dialogId, error);
    if (userNameInput != null) {
      userNameInput.requestFocus();
    }
  }

  protected String getFragmentName() {
    return null;
  }

  @Override public int getDialogId() {
    return 0;
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();
    // The cast holds because onCreateView always assigns a VerifyAccountPresenter, and it sets
    // this click listener at the same point.
    if (viewId == R.id.tv_confirm) {
      ((VerifyAccountPresenter) presenter).verifyAccount();
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.expunge_user_verify_account, container, false);
    // A new presenter is made each time the view is created, tied to this fragment instance.
    presenter = new VerifyAccountPresenter(getContext(), this);
    setToolbar2(contentView.findViewById(R.id.toolbar));
    userNameInput = contentView.findViewById(R.id.ev_user_name);
    divider = contentView.findViewById(R.id.v_divider);
    TextView confirmTextView = contentView.findViewById(R.id.tv_confirm);
    confirmTextView.setOnClickListener(this);
    userNameInput.setOnFocusChangeListener(new UserNameFocusListener(this));
    userNameInput.setOnEditorActionListener(new UserNameEditorActionListener(this));
    return contentView;
  }

  @Override public void onResume() {
    super.onResume();
    // The null check covers a resume that happens before the view has been created.
    if (userNameInput != null) {
      userNameInput.requestFocus();
    }
  }
}
