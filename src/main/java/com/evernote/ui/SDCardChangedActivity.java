/*
 * Shows a storage or database problem screen for one account and turns the user's choice into
 * sign-out, login preparation or app exit. showDialogFor launches it with an action string.
 * onCreate either maps that action to one of three alert dialogs built in onCreateDialog or, for
 * any other action, checks storage and login state and then shows a radio-button choice. Choices
 * that need background work queue an intent for EvernoteService, show a non-cancellable progress
 * dialog and wait for a LOGOUT_DONE.V2 or LOG_IN_PREP_DONE broadcast, whose receiver dismisses the
 * progress and finishes. The static dialogShowing flag is set on launch and cleared in onDestroy,
 * so showDialogFor will not stack a second copy of the screen.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import logging.Logger2;
import app.data.DbMigrationHelper;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.SendLogTask;
import com.evernote.util.SessionTracker;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

public class SDCardChangedActivity extends BetterActivity {
  protected static final Logger2 LOG = Logger2.forClass(SDCardChangedActivity.class);

  /**
   * The account the screen acts on: the one carried in the launch intent, else the active or
   * default account. Sign-out, login prep and session tracking all use it.
   */
  protected BaseAccount account;
  /**
   * Launch action, kept so onPause can tell which screen is up; it stays null when onCreate leaves
   * early for an invalid account.
   */
  private String action = null;

  private RadioButton signOutButton;
  private RadioButton continueButton;
  private RadioButton exitButton;
  protected Button okButton;

  /**
   * True only while the choice screen is shown and login prep has not started, so Back triggers
   * startLoginPrep at most once.
   */
  private boolean backKeyActive = false;
  /**
   * Set in onPause on the open/creation failure dialog so that the next onResume finishes the
   * activity.
   */
  private boolean finishOnResume = false;

  /**
   * Registered only on the choice-screen path; on media unmount or eject it hands off to
   * DisplayUtils.handleMediaRemoved with a new Handler.
   */
  private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (DbMigrationHelper.isMediaRemovedIntent(intent)) { // ACTION_MEDIA_UNMOUNTED or ACTION_MEDIA_EJECT
        LOG.debug("onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT", null);
        DisplayUtils.handleMediaRemoved(SDCardChangedActivity.this, new Handler());
      }
    }
  };

  /**
   * Shared by sign-out and startLoginPrep; the two completion receivers cancel whichever one is
   * showing.
   */
  protected ProgressDialog progressDialog;

  /**
   * Static across instances: true from a launch in showDialogFor until onDestroy, so repeated
   * storage events do not open the screen again.
   */
  private static boolean dialogShowing = false;

  // Starts this activity unless it is already showing or no user is logged in
  public static synchronized void showDialogFor(final Context context, @NonNull BaseAccount account, String intentAction,
                                                String message) {
    LOG.debug("show() action=" + intentAction + " message=" + message +
        "::userId=" + account.getUserId(), null);

    // The method is synchronized on the class, so two threads reporting errors at once cannot both
    // pass this check before the flag is set.
    if (dialogShowing) {
      LOG.debug("show() - won't show because dialog is already on screen", null);
      return;
    }

    // Do nothing if user is not logged in
    if (!AppComponents.accountManager().hasActiveAccount()){
      LOG.debug("show() - won't show because user is not logged in", null);
      return;
    }

    // The action becomes the intent action that onCreate uses to pick a dialog; the message rides
    // in EXTRA_TEXT and is shown only by the open/creation failure dialog.
    Intent i = new Intent(intentAction);
    i.setClass(context, SDCardChangedActivity.class);

    if (!TextUtils.isEmpty(message)) {
      i.putExtra(Intent.EXTRA_TEXT, message);
    }
    AppComponents.accountManager().addAccountExtraToIntent(i, account);
    // NEW_TASK is required because the caller may be a non-activity context such as a service or
    // receiver.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);

    // Set after startActivity; if the launched activity ends early in onCreate, onDestroy still
    // clears it.
    dialogShowing = true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    boolean needsFinish;
    LOG.info("onCreate()", null);

    super.onCreate(savedInstanceState);

    setContentView(R.layout.sdcard_changed_layout);

    Intent i = getIntent();
    String action = i.getAction();

    AccountManager am = AppComponents.accountManager();
    // Falls back to the active or default account when the intent carries none.
    BaseAccount account = am.getAccountFromIntent(i);
    if (account == null) {
      account = am.getActiveAccountOrDefault();
    }
    this.account = account;

    // Do not allow interaction with the activity if the account is invalid
    if (!account.isValid()) {
      // Finishes before any receiver is registered; onDestroy's unregister attempts then fail and
      // are ignored.
      finish();
      return;
    }

    this.action = action;
    // The three database actions hide the layout root so only the alert is visible. showDialog
    // builds each id once through onCreateDialog and reuses it afterwards. For example,
    // DB_CORRUPTED leads to showDialog(3).
    if ("com.obnevio.action.DB_READ_ONLY".equals(action)){
      View view = findViewById(R.id.root);
      view.setVisibility(View.GONE);
      showDialog(1);
    } else if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(action)){
      View view = findViewById(R.id.root);
      view.setVisibility(View.GONE);
      showDialog(2);
    } else if ("com.obnevio.action.DB_CORRUPTED".equals(action)){
      View view = findViewById(R.id.root);
      view.setVisibility(View.GONE);
      showDialog(3);
    } else {
      // Any other action, including null, gets the choice screen, but only after the storage and
      // login checks below pass.
      needsFinish = false;

      // Check for a storage error
      String error = DbMigrationHelper.getStorageError(this);
      // Non-empty error text means storage is unusable, so the error is toasted and the app exits
      // instead of offering choices.
      if (!TextUtils.isEmpty(error)) {
        ToastUtils.showText(error, Toast.LENGTH_SHORT);
        needsFinish = true;
        DisplayUtils.exitApp(this);
      } else {
        // Also do nothing if there is no database path or the user is not logged in
        String dbPath = account.getInfo().getLastDbFilePath();
        LOG.info("checkAndFinish()::dbPath=" + dbPath, null);
        // An empty last DB path, or no logged-in user, just finishes, with nothing registered.
        if (TextUtils.isEmpty(dbPath)) {
          finish();
          needsFinish = true;
        } else {
          if (!AppComponents.accountManager().hasActiveAccount()){
            LOG.info("checkAndFinish()::not logged in", null);
            finish();
            needsFinish = true;
          }
        }
      }

      // Views are bound and receivers registered only here, so Back handling, clicks and the
      // completion receivers exist only on the choice screen.
      if (!needsFinish) {
        this.backKeyActive = true;

        this.signOutButton = (RadioButton) findViewById(R.id.btn_sign_out);
        this.continueButton = (RadioButton) findViewById(R.id.btn_continue);
        this.exitButton = (RadioButton) findViewById(R.id.exit_evernote);
        this.okButton = (Button) findViewById(R.id.ok);

        // Register broadcast receiver
        DbMigrationHelper.registerMediaReceiver(this, sdCardReceiver);

        IntentFilter filterLogout = new IntentFilter("com.obnevio.action.LOGOUT_DONE.V2");
        // Priority 5 puts these receivers ahead of default-priority (0) ones in an ordered
        // broadcast, so abortBroadcast in the handlers can keep the broadcast from reaching them.
        filterLogout.setPriority(5);
        registerReceiver(logoutDoneReceiver, filterLogout);

        IntentFilter filterLoginPrepDone = new IntentFilter("com.obnevio.action.LOG_IN_PREP_DONE");
        filterLoginPrepDone.setPriority(5);
        registerReceiver(loginPrepReceiver, filterLoginPrepDone);

        // Register click listeners
        this.signOutButton.setOnClickListener(this.clickListener);
        this.continueButton.setOnClickListener(this.clickListener);
        this.exitButton.setOnClickListener(this.clickListener);
        this.okButton.setOnClickListener(this.clickListener);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dlg = null;
    AlertDialog.Builder builder = null;
    AlertDialog alert = null;

    // Ids match the showDialog calls in onCreate: 1 read-only, 2 open/creation failure, 3
    // corrupted. Any other id returns null.
    switch (id) {
      // Database read only
      case 1: {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.db_error);
        builder.setMessage(R.string.db_read_only);

        builder.setPositiveButton(R.string.restart_evernote,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Read-only offers a restart; Continue or cancelling only finishes this activity
                // and leaves the app running.
                DisplayUtils.restartApp();
              }
            });

        builder.setNegativeButton(R.string.btn_continue,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });

        alert = builder.create();
        dlg = alert;
      }
        break;

      // Database open/creation failed
      case 2: {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.db_error);

        Intent i = getIntent();
        String extra = i.getStringExtra(Intent.EXTRA_TEXT);
        // Text comes from EXTRA_TEXT; when showDialogFor got an empty message no extra was set,
        // and the message is null.
        builder.setMessage(extra);

        builder.setPositiveButton(R.string.exit_evernote,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                DisplayUtils.exitApp(SDCardChangedActivity.this);
              }
            });

        builder.setNegativeButton(R.string.send_log_title,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Runs SendLogTask on the shared thread pool instead of the default serial
                // AsyncTask executor, so it does not queue behind other tasks.
                new SendLogTask(SDCardChangedActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            // Cancelling, for example with Back, exits the app like the positive button, unlike
            // dialogs 1 and 3, which only finish.
            DisplayUtils.exitApp(SDCardChangedActivity.this);
          }
        });

        alert = builder.create();
        dlg = alert;
      }
        break;

      // Database corrupted
      case 3: {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.db_corrupted_title);
        builder.setMessage(R.string.db_corrupted);

        builder.setPositiveButton(R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });

        alert = builder.create();
        dlg = alert;
      }
        break;

      // Unknown
      default: {
        dlg = null;
      }
        break;
    }

    return dlg;
  }

  @Override protected void onDestroy() {
    // Cleared first so a later showDialogFor can launch again even if unregistering below throws.
    dialogShowing = false;
    LOG.info("onDestroy()", null);
    // Receivers are not registered on the dialog paths or after an early finish in onCreate.
    // unregisterReceiver then throws IllegalArgumentException, which is ignored, and the rest of
    // the calls in this block are skipped.
    try {
      if (logoutDoneReceiver != null) {
        unregisterReceiver(logoutDoneReceiver);
      }
      if(loginPrepReceiver != null) {
        unregisterReceiver(this.loginPrepReceiver);
      }
      if (sdCardReceiver != null) {
        unregisterReceiver(sdCardReceiver);
        // Nulled so that a second pass skips it.
        sdCardReceiver = null;
      }
    }
    catch (Exception e) {
      // ignored
    }

    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back counts only while backKeyActive is set; startLoginPrep clears it, so a second Back
    // press goes straight to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK)
        && (this.backKeyActive)) {
      startLoginPrep();
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();

    // If we are on the DB creation failure screen, finish on resume
    if ("com.obnevio.action.DB_OPEN_CREATION_FAILED".equals(action)) {
      finishOnResume = true;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Hands the result to PermissionManager before the framework's own handling.
    PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Finish now if we're on the DB creation failure screen
    if (finishOnResume) {
      finish();
    }
    // Records a login event for the account on every resume, including one just before finishing.
    SessionTracker.getInstance().recordLoginEvent(account);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The three radio options only enable OK. The action runs when OK is pressed and reads the
      // group's checked id, which is -1 when nothing is checked and matches no case.
      switch (v.getId()) {
        case R.id.btn_sign_out:
        case R.id.btn_continue:
        case R.id.exit_evernote:
          SDCardChangedActivity.this.okButton.setEnabled(true);
          break;
        case R.id.ok:
          RadioGroup radioGroup = (RadioGroup) SDCardChangedActivity.this.findViewById(R.id.radio_group);
          switch (radioGroup.getCheckedRadioButtonId()) {
            // Sign out
            case R.id.btn_sign_out: {
              // Clears the stored username before the logout work is queued, as startLoginPrep
              // does.
              SDCardChangedActivity.this.account.getInfo().setUsername(null, true);

              // Show progress dialog
              SDCardChangedActivity.this.progressDialog = new ProgressDialog(SDCardChangedActivity.this);
              SDCardChangedActivity.this.progressDialog.setMessage(
                  getString(R.string.signing_out));
              SDCardChangedActivity.this.progressDialog.setIndeterminate(true);
              // Non-cancellable, so the user waits for logoutDoneReceiver, which cancels it.
              SDCardChangedActivity.this.progressDialog.setCancelable(false);
              SDCardChangedActivity.this.progressDialog.show();

              Intent intent = new Intent();
              intent.setAction("com.obnevio.action.LOG_OUT");
              AppComponents.accountManager().addAccountExtraToIntent(intent, account);
              int status = EvernoteService.STATUS_NONE;
              // Logout runs in EvernoteService; the account extra names the account to sign out.
              EvernoteJobIntentService.enqueueWork(EvernoteService.class, intent);
              break;
            }

            // Sign in
            case R.id.btn_continue: {
              startLoginPrep();
              break;
            }

            // Exit Evernote
            case R.id.exit_evernote: {
              DisplayUtils.exitApp(SDCardChangedActivity.this);
              break;
            }
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * On sign-out completion it dismisses the progress, tries to stop the ordered broadcast, then
   * opens TaskHomeActivity with CLEAR_TOP, which removes activities above an existing instance in
   * the task, and finishes this one.
   */
  private BroadcastReceiver logoutDoneReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (SDCardChangedActivity.this.progressDialog != null) {
        SDCardChangedActivity.this.progressDialog.cancel();
      }

      try {
        this.abortBroadcast();
      }
      catch (Exception e) {
        // abortBroadcast() fails outside an ordered broadcast
      }

      // Return to the home screen
      Intent activityIntent =  new Intent(SDCardChangedActivity.this, TaskHomeActivity.class);
      activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(activityIntent);
      finish();
    }
  };

  /**
   * On login-prep completion it checks isShowing before cancelling, unlike logoutDoneReceiver,
   * then requests a sync and finishes without starting another activity.
   */
  private BroadcastReceiver loginPrepReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LOG.debug("mLoginPrepBroadcastReceiver()::onReceive", null);
      if(progressDialog != null && progressDialog.isShowing()) {
          progressDialog.cancel();
      }

      try {
        this.abortBroadcast();
      } catch (Exception e) {
        // abortBroadcast() fails outside an ordered broadcast
      }

      // Inside this anonymous receiver getClass().getName() gives the receiver's class name, not
      // the activity's.
      EvernoteService.requestSync("loginPrepBroadcastReceiver," + getClass().getName());

      finish();
    }
  };

  /**
   * Called from Back or the continue option. It disables Back first so a repeated press cannot
   * queue a second LOG_IN_PREP, then clears the username, queues LOG_IN_PREP for this account and
   * shows a non-cancellable progress dialog that loginPrepReceiver cancels.
   */
  protected void startLoginPrep() {
    this.backKeyActive = false;

    account.getInfo().setUsername(null, true);
    Intent intent = new Intent("com.obnevio.action.LOG_IN_PREP");
    AppComponents.accountManager().addAccountExtraToIntent(intent, account);
    int status = EvernoteService.STATUS_NONE;
    EvernoteJobIntentService.enqueueWork(EvernoteService.class, intent);

    // Show progress dialog
    this.progressDialog = new ProgressDialog(SDCardChangedActivity.this);
    this.progressDialog.setMessage(
        getString(R.string.processing));
    this.progressDialog.setIndeterminate(true);
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
  }
}
