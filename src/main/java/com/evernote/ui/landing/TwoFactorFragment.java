/*
 * Dialog for entering a two-factor code during sign-in. onCreate reads the username, user id,
 * reauth flag and hint from the host intent only on a fresh start; reauth may come from arguments
 * instead. After recreation the generated state saver restores them. submitCode enqueues a
 * COMPLETE_TWO_FACTOR job on EvernoteService, and the outcome comes back through
 * handleLoginResult, which shows error dialog 2177 for permanent errors and 2178 for retryable
 * ones. The help link opens a web page carrying the two-factor session token, and stateLock with
 * destroyed makes results that arrive after onDestroy be ignored.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.state.State;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Dialog fragment that allows typing in two factor code
 */
public class TwoFactorFragment<T extends BetterFragmentActivity & AuthActivityHost> extends BaseAuthFragment<T> implements LoginResultHandler {

  protected static final Logger2 log = Logger2.forClass(TwoFactorFragment.class);
  /**
   * Only changed through setWaitingForHelp; this fragment itself never sets it.
   */
  private boolean waitingForHelp = false;
  /** Guards {@link #destroyed}: a login result may arrive on another thread after onDestroy. */
  private final Object stateLock = new Object();
  /** Set in onDestroy; later login results are ignored. */
  private boolean destroyed;
  private EditText codeEditText;
  private TextView needHelpView;
  private TextView twoFactorTextView;

  /**
   * The generated state saver in this package assigns these fields directly, so they cannot be
   * made private.
   */
  @State
  protected String mUsername;
  @State
  protected int mUserId;
  @State
  protected String mTwoFactorHint;
  /**
   * Boxed, so it is saved and restored with the boxed-boolean helpers.
   */
  @State
  protected Boolean mReauth;

  private ViewGroup dialogView;
  /**
   * Not state-saved; onCreate reads it from the arguments again on each creation.
   */
  private String tokenPayload;

  private View.OnClickListener needHelpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.need_help) {
        openNeedHelp();
      }
    }
  };

  /**
   * The returned manager is discarded.
   */
  public TwoFactorFragment() {
    BootstrapManager.getInstance();
  }

  /**
   * 2177 is for permanent errors, and closing or cancelling it also dismisses this fragment's
   * dialog. 2178 is for retryable errors; it leaves the code dialog open and offers a help button.
   * Both return null when no message is set.
   */
  @Override
  public Dialog buildDialog(int id) {

    DialogInterface.OnCancelListener cancelListener = null;
    switch (id) {

      case 2177:
        if (activity.msDialogMessage == null) {
          return null;
        }
        cancelListener = new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            activity.betterRemoveDialog(2177);
            activity.msDialogMessage = null;
            getDialog().dismiss();
          }
        };

        return new AlertDialog.Builder(activity).setTitle(R.string.two_factor_auth_invalid_title)
            .setMessage(Html.fromHtml(activity.msDialogMessage)).setPositiveButton(R.string.close,
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    activity.betterRemoveDialog(2177);
                    activity.msDialogMessage = null;
                    getDialog().dismiss();
                  }
                }).setOnCancelListener(cancelListener).create();
      case 2178:
        if (activity.msDialogMessage == null) {
          return null;
        }
        cancelListener = new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            activity.betterRemoveDialog(2178);
            activity.msDialogMessage = null;
          }
        };

        return new AlertDialog.Builder(activity).setTitle(R.string.two_factor_auth_invalid_title)
            .setMessage(Html.fromHtml(activity.msDialogMessage)).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                    activity.betterRemoveDialog(2178);
                    activity.msDialogMessage = null;
                  }
                }).setOnCancelListener(cancelListener).setNeutralButton(R.string.two_factor_need_help,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    openNeedHelp();
                    activity.betterRemoveDialog(2178);
                    activity.msDialogMessage = null;
                  }
                }
            ).create();
      default:
        break;
    }
    return null;
  }

  @Override
  public int getDialogId() {
    return 2175;
  }

  public boolean isWaitingForHelp() {
    return waitingForHelp;
  }

  protected void openNeedHelp() {

    AppAccountInfo info = AppComponents.accountManager().getAccount().getInfo();
    String viewMode = null;
    if (AppComponents.accountManager().isLoggedIn()) {
      // Use account info
      viewMode = info.getServiceUrl();
    } else {
      // Use bootstrap info
      BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapWrapper();
      // Without at least one bootstrap profile no host can be chosen, so the network error dialog
      // is shown and nothing opens.
      if (bootstrapResult == null || bootstrapResult.getInfo() == null || bootstrapResult.getInfo().getProfiles() == null ||
          bootstrapResult.getInfo().getProfiles().size() == 0) {
        log.error("needHelp:: No valid Bootstrap info", null);
        activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
        activity.betterShowDialog(2178);
        return;
      }
      viewMode = "https://" + BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost();
    }

    String auth = null;
    EvernoteSession twoFactorSession = null;
    // A failure to get the session or its token is logged and left null, which leads to the
    // time-out dialog below.
    try {
      twoFactorSession = EvernoteService.getTwoFactorSession();
      auth = twoFactorSession.getAuthenticationToken();
    } catch (Exception e) {
      log.error("needHelp::", e);
    }


    if (auth == null || twoFactorSession == null || twoFactorSession.isTwoFactorAuthTokenExpired()) {
      activity.msDialogMessage = activity.getString(R.string.two_factor_time_out_text);
      activity.mCurrentDialog = 2177;
      // When the fragment is not active, the dialog is only flagged to be shown later through
      // mShouldShowDialog.
      if (mIsActive) {
        activity.betterShowDialog(activity.mCurrentDialog);
      } else {
        activity.mShouldShowDialog = true;
      }
      return;
    }

    String url = viewMode + "/TwoStepHelp.action";
    // Uri.encode escapes the token so characters such as & or = cannot break the query string.
    Uri helpUrl = Uri.parse(url + "?auth=" + Uri.encode(auth));
    Intent intent = WebActivity.createBasicIntent(activity, helpUrl);
    // The result comes back under 494 to onActivityResult, which updates the prompt text.
    startActivityForResult(intent, 494);
    Tracker.trackPageView("/twoFactorAuthHelp");
  }

  public void setWaitingForHelp(boolean waitingForHelp) {
    this.waitingForHelp = waitingForHelp;
  }

  /**
   * A null message shows nothing and returns false. The three messages matched by exact text
   * against their string resources count as permanent and use 2177; any other message uses 2178.
   * Returns true whether the dialog is shown now or deferred.
   */
  public boolean showLoginError(String message) {
    if (message != null) {
      boolean permanent = false;
      if (message.equals(activity.getString(R.string.two_factor_perm_denied_text)) ||
          message.equals(activity.getString(R.string.two_factor_time_out_text)) ||
          message.equals(activity.getString(R.string.sso_associate_conflict))) {
        permanent = true;
      }
      activity.msDialogMessage = message;
      activity.mCurrentDialog = permanent ? 2177
          : 2178;
      if (mIsActive) {
        activity.betterShowDialog(activity.mCurrentDialog);
      } else {
        activity.mShouldShowDialog = true;
      }
      return true;
    }
    return false;
  }


  /**
   * A blank code or an unreachable network shows 2178 before anything is sent. Otherwise a
   * progress dialog is shown and the job is enqueued with the code, identity, reauth flag and
   * token payload; its outcome arrives in handleLoginResult.
   */
  protected void submitCode() {
    String code = androidx.appcompat.view.menu.a_2.textOf(codeEditText);
    if (TextUtils.isEmpty(code)) {
      activity.msDialogMessage = activity.getString(R.string.two_factor_blank_security_code);
      activity.betterShowDialog(2178);
      return;
    }

    if (com.evernote.ui.helper.DisplayUtils.isNetworkUnreachable(activity)) {
      activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
      activity.betterShowDialog(2178);
      return;
    }

    ((AuthActivityHost) activity).showGenericProgressDialog();
    Intent serviceIntent = new Intent("com.obnevio.action.COMPLETE_TWO_FACTOR");
    serviceIntent.putExtra("two_factor_code", code);
    serviceIntent.putExtra("username", mUsername);
    serviceIntent.putExtra("userid", mUserId);
    serviceIntent.putExtra("reauth", mReauth);
    serviceIntent.putExtra("token_payload", tokenPayload);
    EvernoteJobIntentService.enqueueWork(EvernoteService.class, serviceIntent);
  }

  @Override
  public boolean handleLoginResult(Intent intent) {

    // A missing status reads as 0 and is handled as an error below.
    int result = intent.getIntExtra("status", 0);
    String msg = intent.getStringExtra("error");
    log.debug("handleLoginStatus()::result=" + result + " mesg=" + msg, null);

    // Checked under the same lock onDestroy uses; once destroyed, the method returns false without
    // touching the activity.
    synchronized (stateLock) {
      if (destroyed) {
        return false;
      }
    }

    // All of the host's dialogs are removed and the current dialog cleared before the status is
    // handled.
    activity.betterRemoveAllDialogs();
    activity.mCurrentDialog = null;
    switch (result) {
      // Statuses 1, 4 and 5 show nothing and return false. Any other status shows the error
      // message and returns showLoginError's result, which is false when no message was sent.
      case 1:
      case 4:
      case 5:

        break;
      default: {
        return showLoginError(msg);
      }
    }
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the help page's request code is handled, whatever the result code. The prompt and hint
    // are switched for after the web view, and an AUTH_EXPIRED extra shows the permanent time-out
    // dialog.
    if (requestCode == 494) {
      twoFactorTextView.setText(activity.getString(R.string.two_factor_text_after_webview));
      codeEditText.setHint(activity.getString(R.string.two_factor_verification_code));

      if (data != null && data.getBooleanExtra("AUTH_EXPIRED", false)) {
        showLoginError(activity.getString(R.string.two_factor_time_out_text));
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      tokenPayload = args.getString("token_payload");
    }
    // Runs only on a fresh start; after recreation these fields keep the values the state saver
    // restored. Reauth from arguments takes precedence over the intent extra.
    if (savedInstanceState == null) {
      mUsername = activity.getIntent().getStringExtra("username");
      mUserId = activity.getIntent().getIntExtra("userid", 0);
      if (args != null) {
        mReauth = args.getBoolean("reauth", false);
      } else {
        mReauth = activity.getIntent().getBooleanExtra("reauth", false);
      }
      mTwoFactorHint = activity.getIntent().getStringExtra("two_factor_hint");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.two_factor_title);

    dialogView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.landing_two_factor_fragment,
        null);
    dialogView.setBackgroundColor(activity.getResources().getColor(R.color.yxcommon_day_ffffff));
    codeEditText = (EditText) dialogView.findViewById(R.id.code);

    needHelpView = (TextView) dialogView.findViewById(R.id.need_help);
    needHelpView.setOnClickListener(needHelpClickListener);
    // Adds underlining to the help text while keeping its other paint flags.
    needHelpView.setPaintFlags(needHelpView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    twoFactorTextView = (TextView) dialogView.findViewById(R.id.two_factor_text);
    // With no hint, the layout's default prompt text is kept.
    if (!TextUtils.isEmpty(mTwoFactorHint)) {
      twoFactorTextView.setText(activity.getString(R.string.two_factor_text_sms,
          mTwoFactorHint));
    }

    builder.setView(dialogView);
    builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        submitCode();
      }
    });
    // Cancel clears the message, dismisses the dialog and, when the host is a QuickLoginActivity
    // that is not finishing, starts its login auth again. Exceptions there are only printed.
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //** Cancel sign in
        activity.msDialogMessage = null;
        getDialog().dismiss();
        try {
          Activity activity = getHostActivity();
          if (activity != null && !activity.isFinishing() && activity instanceof QuickLoginActivity) {
            ((QuickLoginActivity) activity).startLoginAuth(true);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
    final AlertDialog dialog = builder.create();
    // Touches outside the dialog do not cancel code entry.
    dialog.setCanceledOnTouchOutside(false);
    // After the dialog is shown, the positive button's own click listener is replaced.
    // AlertDialog's default button handling dismisses after a click, so the replacement keeps the
    // dialog open when submitCode shows an error.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              submitCode();
            }
          });
        }
      }
    });
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // Resize mode lets the keyboard shrink the dialog instead of covering the code field; this
    // applies only when shown as a dialog.
    if (getShowsDialog() && getDialog() != null) {
      Window window = getDialog().getWindow();
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    ((AuthActivityHost) activity).setCurrentFragment(null);
    synchronized (stateLock) {
      // Set under the lock after the host's current fragment is cleared; any later
      // handleLoginResult call then returns false.
      destroyed = true;
    }
    log.debug("onDestroy()", null);
  }

  @Override
  public void onResume() {
    super.onResume();
    Tracker.trackPageView("/twoFactorAuth");
    ((AuthActivityHost) activity).setCurrentFragment(this);
  }
}
