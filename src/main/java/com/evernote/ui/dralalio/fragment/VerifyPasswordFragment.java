/*
 * Password check step before account removal. onCreateView reads a user name and an
 * ExpungeUserParams from the arguments and finishes the activity when either is missing or
 * incomplete. Confirm calls ReauthPresenter.reauthenticate, and the outcome comes back as an
 * EXPUNGE_USER_AUTH broadcast, heard only while resumed. A user id that matches the current
 * account forwards the params to VerifyUserInfoActivity; any other outcome opens error dialog 5 or
 * 6 and refocuses the password field. Forgot-password opens ResetPasswordActivity, and tapping the
 * user name closes this screen.
 */
package com.evernote.ui.dralalio.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.dralalio.activity.ResetPasswordActivity;
import com.evernote.ui.dralalio.activity.VerifyUserInfoActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import contract.PasswordPresenter;
import contract.PasswordView;

import app.dralalio.ReauthPresenter;

import identity.ExpungeUserParams;

public class VerifyPasswordFragment extends EvernoteFragment implements PasswordView {

  PasswordPresenter presenter;
  private String userName;
  private TextView userNameView;
  private EvernoteEditText passwordInput;
  private TextView confirmView;
  private TextView forgotPasswordView;

  /**
   * Comes from the arguments and is passed on unchanged to VerifyUserInfoActivity.
   */
  private ExpungeUserParams expungeParam;
  /**
   * Registered in onResume and unregistered in onPause.
   */
  private ExpungeAuthReceiver authReceiver = new ExpungeAuthReceiver();

  @Override public String getToolbarTitle() {
    return getString(R.string.expunge_user);
  }

  @Override public Dialog buildDialog(final int dialogId, int messageId) {
    // Dialogs 5 and 6 share one builder; when messageId is 0 or below, the message falls back to
    // password_doesnt_match.
    if (dialogId == 5 || dialogId == 6) {
      ENAlertDialogBuilder dialog = new ENAlertDialogBuilder(mActivity);
      return dialog.setTitle(R.string.error)
          .setMessage(messageId > 0 ? messageId : R.string.password_doesnt_match)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
              betterRemoveDialog(dialogId);
            }
          })
          .create();
    }
    return super.buildDialog(dialogId, messageId);
  }

  public String getPassword() {
    // The password is returned untrimmed, or "" when the field is missing or empty.
    if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText())) {
      return passwordInput.getText().toString();
    }
    return "";
  }

  public String getUserNameText() {
    // Valid only after onCreateView has set userNameView.
    return userNameView.getText().toString();
  }

  public void navigateToUserInfo() {
    Context context = getContext();
    ExpungeUserParams param = expungeParam;
    int requestCode = VerifyUserInfoActivity.REQUEST_CODE;
    Intent intent = new Intent(context, VerifyUserInfoActivity.class);
    // Uses the same extra key this fragment reads from its own arguments. Plain startActivity
    // means no result comes back here.
    intent.putExtra("expunge_user_param_extra", param);
    startActivity(intent);
  }

  public void showErrorAndFocus(@StringRes int error, int dialogId) {
    betterShowDialog(dialogId, error);
    if (passwordInput != null) {
      passwordInput.requestFocus();
    }
  }

  @Override protected String getFragmentName() {
    return null;
  }

  @Override public int getDialogId() {
    return 0;
  }

  @Override public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.tv_confirm) {
      ((ReauthPresenter) presenter).reauthenticate();
    } else if (viewId == R.id.tv_forget_password) {
      startActivity(new Intent(mActivity, ResetPasswordActivity.class));
    } else if (viewId == R.id.tv_user_name) {
      finishActivity();
    } else {
      super.onClick(v);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.expunge_user_verify_password, container, false);
    presenter = new ReauthPresenter(getContext(), this);
    if (getArguments() != null) {
      userName = getArguments().getString("user_name_extra");
      expungeParam =
          (ExpungeUserParams) getArguments().getSerializable("expunge_user_param_extra");
    }

    // finishActivity does not stop this method, so the view is still built and returned; if both
    // checks fail, two toasts are shown.
    if (TextUtils.isEmpty(userName)) {
      ToastUtils.showShortMessage(R.string.invalid_account);
      finishActivity();
    }

    // The params need a non-empty identity and identity type, like the ones
    // VerifyBindedPhoneFragment puts in its result intent.
    if (expungeParam == null
        || TextUtils.isEmpty(expungeParam.getIdentity())
        || TextUtils.isEmpty(expungeParam.getIdentityType())) {
      ToastUtils.showShortMessage(R.string.invalid_account);
      finishActivity();
    }

    setToolbar2(contentView.findViewById(R.id.toolbar));
    userNameView = contentView.findViewById(R.id.tv_user_name);
    passwordInput = contentView.findViewById(R.id.et_password);
    confirmView = contentView.findViewById(R.id.tv_confirm);
    forgotPasswordView = contentView.findViewById(R.id.tv_forget_password);

    userNameView.setOnClickListener(this);
    confirmView.setOnClickListener(this);
    forgotPasswordView.setOnClickListener(this);

    // Key and editor-action events on the password field go to helper listeners that are given
    // this fragment.
    passwordInput.setOnKeyListener(new PasswordKeyListener(this));
    passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));

    userNameView.setText(userName);
    return contentView;
  }

  @Override public void onPause() {
    super.onPause();
    mActivity.unregisterReceiver(authReceiver);
  }

  @Override public void onResume() {
    super.onResume();
    IntentFilter filter = new IntentFilter("com.obnevio.action.EXPUNGE_USER_AUTH");
    mActivity.registerReceiver(authReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }

  private class ExpungeAuthReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      // Null intents and intents with any other action are ignored.
      if (!(intent == null || !TextUtils.equals(intent.getAction(), "com.obnevio.action.EXPUNGE_USER_AUTH"))) {
        // -1 means the broadcast carried no user id, and the code treats that as a failure.
        int userId = intent.getIntExtra("expunge_user_auth_user_id_extra", -1);
        // Example: an id of 42 while the current account is 42 moves on; 57 opens dialog 6 with
        // current-account-only; a missing id goes to the error branch and dialog 5.
        if (userId == getAccount().getUserId()) {
          navigateToUserInfo();
        } else if (userId != -1) {
          showErrorAndFocus(R.string.expunge_user_current_account_only, 6);
        } else {
          String error = intent.getStringExtra("error");
          int msgId = R.string.expunge_user_auth_issue;
          // The error text is compared with this app's localized strings; a null or unmatched
          // error keeps expunge_user_auth_issue, and invalid_password maps to an expunge-specific
          // message.
          if (error != null) {
            if (getString(R.string.invalid_username).equals(error)) {
              msgId = R.string.invalid_username;
            } else if (getString(R.string.invalid_password).equals(error)) {
              msgId = R.string.expunge_user_invalid_password;
            } else if (getString(R.string.version_unsupported_dlg).equals(error)) {
              msgId = R.string.version_unsupported_dlg;
            }
          }
          showErrorAndFocus(msgId, 5);
        }
      }
    }
  }
}
