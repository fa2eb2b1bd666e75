/*
 * Collects an email and password to link an account with Google sign-in. submit3 checks the typed
 * identifier and then the password, and only when both pass does it start the Google sign-in
 * intent with request code 11. On a successful result, onActivityResult combines the typed
 * credentials with the token JSON from the returned intent and passes them to the host's
 * loginAction. The host is reached through activity cast to AuthActivityHost, and it also supplies
 * the GoogleApiClient; without a client the fragment dismisses itself. Password reset results
 * arrive through handleResetPasswordResult, while onResume and onDestroy register and clear this
 * fragment as the host's current fragment.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import signin.GoogleAuthConstants;
import logging.Logger2;
import signin.GoogleAuthUtils;

import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AppComponents;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;

public class SSOLoginFragment<T extends BetterFragmentActivity & AuthActivityHost & BootstrapHost & LoginPageNavigator & com.evernote.ui.widget.AutofillCallback>
    extends BaseAuthFragment<T> implements ResetPasswordResultHandler {

  protected static final Logger2 log =
      new Logger2("SSOLoginFragment", null);

  /**
   * Root view inflated in onCreateView; it is also the view the success and error snackbars are
   * attached to.
   */
  protected ViewGroup container;
  protected EvernoteEditText emailEditText;
  protected EvernoteEditText passwordEditText;
  protected View submitButton;
  /**
   * Taken from the KEY_EMAIL argument and turned into an empty string when absent, so it can go
   * into the edit text and description without null checks.
   */
  protected String email;

  /**
   * Shared BootstrapManager instance; its registering and signing-in flags decide in onResume
   * whether a pending reset success is shown.
   */
  protected BootstrapManager loginHelper = BootstrapManager.getInstance();

  protected Toolbar toolbar;
  /**
   * Supplied by the host in onCreateView; while null, submit3 still validates but starts no
   * sign-in intent.
   */
  protected com.google.android.gms.common.api.GoogleApiClient googleApiClient;

  static {
    // Runs once when the class is loaded, before any instance is created.
    AppComponents.features().init();
  }

  /**
   * Synchronized on the fragment, so calls from onResume and handleResetPasswordResult do not
   * interleave. The snackbar is shown first and the signing-in flag is cleared after it, so a
   * throwing snackbar call leaves the flag set and the exception is only logged.
   */
  private synchronized void onPasswordResetSuccess() {
    try {
      com.evernote.util.SnackbarUtils.showSnackbarOnView(container, R.string.password_reset_success_sso, 0);
      loginHelper.setSigningIn(false);
    } catch (Exception e) {
      log.error("Could not dismiss dialog", e);
    }
  }

  protected void resetPassword(String email, String password) {
    ((AuthActivityHost) activity).resetPasswordAction(email, password);
  }

  /**
   * Enter in the password field submits. Only ACTION_DOWN calls submit3, so one press submits
   * once, but the key-up also returns true, so the whole Enter press is consumed.
   */
  private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if ((KeyEvent.KEYCODE_ENTER == keyCode)) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          submit3();
        }
        return true;
      }
      return false;
    }
  };

  /**
   * The identifier is checked before the password, and each failure shows dialog 977 and moves
   * focus to the field at fault. Example: result 3 sets the message to the invalid_email text plus
   * a space and please_try_again, shows dialog 977 and focuses the email field.
   */
  protected void submit3() {

    boolean isFormValid = true;
    // Result codes: 1 valid, 2 invalid username, 3 invalid email
    int clientEnUserCheck = com.evernote.ui.helper.DisplayUtils.validateUsernameOrEmail(emailEditText.getText().toString());
    switch (clientEnUserCheck) {
      case 2:
        isFormValid = false;
        activity.msDialogMessage = activity.getString(R.string.invalid_username);
        break;

      case 3:
        isFormValid = false;
        activity.msDialogMessage = activity.getString(R.string.invalid_email);
        break;
      case 1:
        break;
      // An unexpected result code also blocks submission but leaves msDialogMessage as it was, so
      // please_try_again is appended to whatever value it already holds.
      default:
        isFormValid = false;
        break;
    }

    if (!isFormValid) {
      log.debug("submit(): Invalid username/email, showing LOGIN_ERROR dialog", null);
      activity.msDialogMessage += " " + activity.getString(R.string.please_try_again);
      activity.mCurrentDialog = 977;
      activity.betterShowDialog(977);
      emailEditText.requestFocus();
      return;
    }


    String password = passwordEditText.getText().toString();

    // 1 means the password is valid
    isFormValid = 1 ==
        com.evernote.ui.helper.DisplayUtils.validatePassword(password, password);

    if (!isFormValid) {
      log.debug("submit(): Invalid password, showing LOGIN_ERROR dialog", null);
      activity.msDialogMessage = activity.getString(R.string.invalid_password);
      activity.msDialogMessage += " " + activity.getString(R.string.please_try_again);
      activity.mCurrentDialog = 977;
      activity.betterShowDialog(977);
      passwordEditText.requestFocus();
      return;
    }

    // Reached only when both checks pass; the result of the sign-in screen returns to
    // onActivityResult under request code 11.
    if (googleApiClient != null) {
      Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
      startActivityForResult(signInIntent, 11);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // SSO Login activity returns here
    switch (requestCode)
    {
      // Runs for a successful result with code 11 and logs in with the typed credentials plus
      // whatever token JSON comes from data; any other result code stops here.
      case 11:
        if (resultCode != Activity.RESULT_OK) {
          break;
        }
        EvernoteSession.LoginCredentials credentials = new EvernoteSession.LoginCredentials();
        credentials.username = emailEditText.getText().toString();
        credentials.password = passwordEditText.getText().toString();

        String tokenPayload = GoogleSignInHelper.getInstance().getTokensJson(data);
        credentials.tokenPayload = tokenPayload;
        ((AuthActivityHost) activity).loginAction(credentials);
        break;

      default:
        // Every other request code is left to the base class.
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
    // Logged each time the view is created, including after recreation.
    Tracker.trackEvent("account", "bind_accounts", "google_openid_seen", null);

    container = (ViewGroup) inflater.inflate(R.layout.fragment_sso_login, parent, false);
    Bundle args = getArguments();
    if (args != null) {
      this.email = args.getString("KEY_EMAIL", null);
    } else {
      this.email = null;
    }

    // Both a missing arguments bundle and a missing key leave null here; the empty string keeps
    // the text "null" out of the edit text and the bold name in the description.
    if(this.email == null) {
      this.email = "";
    }

    emailEditText = (EvernoteEditText) container.findViewById(R.id.sso_login_email);
    // The type bound on T requires the host to implement AutofillCallback, so this cast holds for
    // any valid host.
    emailEditText.setOnAutofillListener((AutofillCallback)activity);
    emailEditText.setText(email);

    passwordEditText = (EvernoteEditText) container.findViewById(R.id.sso_login_password);
    // Autofill hints are set only when the autofill test reports enabled; otherwise the fields
    // have no hints from this code.
    if (AutofillTest.Companion.isAutofillEnabled()) {
      ViewCompat.setAutofillHints(emailEditText, View.AUTOFILL_HINT_EMAIL_ADDRESS);
      ViewCompat.setAutofillHints(passwordEditText, View.AUTOFILL_HINT_PASSWORD);
    }
    passwordEditText.setOnKeyListener(enterKeyListener);

    ((TextView) container.findViewById(R.id.sso_desc)).setText(Html.fromHtml(
        activity.getString(R.string.sso_associate_desc,
            "<b>" + email + "</b>")));

    submitButton = container.findViewById(R.id.submit);
    submitButton.setOnClickListener(new SsoLoginClickListener(this));

    View forgotPassword = container.findViewById(R.id.landing_reset_password);
    forgotPassword.setOnClickListener(new ForgotPasswordClickListener(this));

    toolbar = (Toolbar) container.findViewById(R.id.toolbar);
    // A null client dismisses the fragment, but setup continues and the inflated view is still
    // returned.
    googleApiClient = ((AuthActivityHost) activity).getGoogleApiClient();
    if (googleApiClient == null) {
      log.error("onCreateView(): Google API Client is null!", null);
      dismissAllowingStateLoss();
    }

    // The toolbar's navigation click goes to a listener that is given this fragment.
    ToolbarUtils.setToolbarTitleRes(activity, toolbar, R.string.sign_in_to_evernote,
        new DismissClickListener(this));
    return container;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((AuthActivityHost) activity).setCurrentFragment(null);
    log.info("onDestroy()", null);
  }


  @Override
  public void onPause() {

    try {
      // Any exception from hiding the keyboard is logged, so super.onPause is still reached.
      com.evernote.ui.helper.DisplayUtils.hideKeyboard(passwordEditText);
    } catch (Exception e) {
      log.error("onPause() ", e);
    }
    super.onPause();
  }

  @Override
  protected boolean isSsoLogin() {
    return true;
  }

  @Override
  public void onResume() {

    super.onResume();
    Tracker.trackPageView("/forgetPassword");
    ((AuthActivityHost) activity).setCurrentFragment(this);

    // While registering, nothing here runs. Otherwise the progress dialog 1651 is removed, and a
    // still-set signing-in flag shows the reset success, which clears the flag so the message
    // appears once.
    if (!loginHelper.isRegistering()) {
      activity.betterRemoveDialog(1651);
      if (loginHelper.isSigningIn()) {
        onPasswordResetSuccess();
      }
    }
  }

  @Override
  public Dialog buildDialog(int dialogId) {
    switch (dialogId) {
      case 1651:
        return activity.buildProgressDialog(activity.getString(R.string.please_wait),
            false);
      default:
        break;
    }
    return null;
  }

  @Override
  public int getDialogId() {
    return 1650;
  }

  @Override
  public boolean handleResetPasswordResult(Intent intent) {

    Bundle extras = intent.getExtras();
    int resetPasswordStatus = extras.getInt("status", 0);

    if (resetPasswordStatus == 1) {
      onPasswordResetSuccess();
    } else if (resetPasswordStatus == 3) {
      ToastUtils.show(extras.getString("error"), Toast.LENGTH_LONG);
    } else if (resetPasswordStatus == 0) {
      // Hard error
      com.evernote.util.SnackbarUtils.showSnackbarOnView(container, R.string.reset_password_error, 0);
    } else if (LoginFragment.hasMultipleProfiles()) {
      log.error("handleResetPasswordResult(): Wrong service, should not happen", null);
    } else {
      ToastUtils.show(extras.getString("error"), Toast.LENGTH_LONG);
    }
    return true;
  }
}
