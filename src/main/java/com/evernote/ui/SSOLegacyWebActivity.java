/*
 * Drives the business SSO step in a web view for an account that is already signed in. loadWebView
 * opens the service host's BusinessSecurityLogin page with the account number and auth token when
 * the account has SSO enabled. When the page redirects to the success URL, a background thread
 * fetches the business session with retries, updates the account's SSO flags, starts a sync and
 * broadcasts the state change. It then posts the outcome to the UI thread through the inherited
 * handler; the failure URL only shows dialog 3.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import errors.ErrorCode;
import errors.ServiceException;
import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import app.broadcast.ContextDeviceKt;
import util.ApiHelpers;

import java.util.concurrent.TimeUnit;

/**
 * This activity hosts a web view used for authentication with an enterprise's SSO
 */
public class SSOLegacyWebActivity extends SSOWebActivity {

  protected static final Logger2 LOG = new Logger2("SSOLegacyWebActivity", null);
  public static final int defaultCode = 0;
  /**
   * Set to 15 seconds, i.e. 15000 ms; the retry loop sleeps for a fifth of it.
   */
  public static final long retryDelayMillis;
  private String sourceCreator;

  static {
    TimeUnit unit = TimeUnit.SECONDS;
    retryDelayMillis = unit.toMillis(15L);
    unit.toMillis(30L);
  }

  @Override
  boolean handleUrlRedirect(String url) {
      // Check for an auth success; the follow-up calls are blocking,
      // so they run on a separate thread
      if ("evernote://business/auth/success".equals(url)) {
        Tracker.trackEvent("internal_android_show", "SSOSuccess", "", 0L);
        // Progress is shown before the thread starts; only the exception path hides it again,
        // while the other paths finish the activity.
        progressView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
          @Override
          public void run() {
            AppAccountInfo account = getAccount().getInfo();
            try {

              boolean success = true;
              EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account);

              BusinessSession businessSession = null;
              int attemptCount = 0;
              // number of attempts to get the business session
              int maxAttempts = 5;
              // Up to 5 tries. Only BUSINESS_SECURITY_LOGIN_REQUIRED is retried, after a 3000 ms
              // pause (15000 / 5); any other ServiceException is rethrown to the outer catch. If
              // all five attempts hit that code, businessSession stays null and the login counts
              // as failed after about 15 s of sleeping.
              while (attemptCount < maxAttempts) {
                attemptCount++;
                try {
                  LOG.debug("login successful. Let's try getting the business session. (Attept #"
                            + attemptCount + ")", null);
                  businessSession = session.getBusinessSession(Evernote.getAppContext());
                  break;
                } catch (ServiceException e) {
                  if (e.isSetErrorCode() && e.getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED) {
                    LOG.debug("SSOWebActivity.isFailedDueToBusinessSSO()::SSO failed. Possible caching issue. Retrying.", null);
                    try {
                      Thread.sleep(retryDelayMillis / 5);
                    } catch (Throwable tt) {
                    }

                  } else {
                    throw e;
                  }
                }
              }

              // The account changes only when a session was obtained and the session no longer
              // needs business SSO.
              if (businessSession != null && !session.needsBusinessSSO()) {
                account.setBusinessSSOEnable(false);
                if (!account.isBusinessLoggedInSSODone()) {
                  account.setBusinessEnabledSSODone(true);
                }

                if(AppPreferences.TestPreferences.simulateSsoCacheDelay.isEnabled()) {
                  LOG.debug("TEST - simulating SSO cache delay. Recording SSO auth success time. (DRDNOTE-24376)", null);
                  AppPreferences.TestPreferences.cachedTime = System.currentTimeMillis();
                }

                SyncService.startSync(
                    Evernote.getAppContext(),
                    new SyncService.SyncOptions(false,
                        SyncService.SyncType.BY_APP_IMP),
                    "SSO web success," + getClass().getName());
                // notify listeners that the SSO state changed
                Intent refresh = new Intent("com.obnevio.action.ACTION_SSO_STATE_UPDATED");
                ContextDeviceKt.sendEvernoteBroadcast(Evernote.getAppContext(), refresh);

              }
              // Uses the same condition as above, so the success toast appears exactly when the
              // account was updated.
              final boolean loginSuccess = success && (businessSession != null) && !session.needsBusinessSSO();

              handler.post(new Runnable() {
                @Override
                public void run() {
                  // Checked under lock so that, once the activity is marked as exited, the posted
                  // UI work does nothing.
                  synchronized (lock) {
                    if (mbIsExited == true) {
                      return;
                    }
                  }

                  if (loginSuccess) {
                    ToastUtils.showMessageWithGravity(R.string.login_success, Toast.LENGTH_LONG, 0);
                  } else {
                    betterShowDialog(3);
                  }

                  // RESULT_OK is set after both the toast and the dialog, so the result code alone
                  // does not separate success from failure.
                  setResult(RESULT_OK);
                  finish();
                }
              });

            } catch (Exception e) {
              // Errors leave the activity open with the progress hidden and dialog 3 shown, and no
              // result is set.
              LOG.error("LOGIN_SUCCESS", e);
              handler.post(new Runnable() {
                @Override
                public void run() {
                  synchronized (lock) {
                    if (mbIsExited == true) {
                      return;
                    }
                  }
                  progressView.setVisibility(View.GONE);
                  betterShowDialog(3);
                }
              });
            }
          }
        }).start();
        return true;

      // Check for a failure
      } else if ("evernote://business/auth/failure".equals(url)) {
        Tracker.trackEvent("internal_android_show", "SSOFailed", "", 0L);

        // No background work runs and no result is set here; the activity stays open behind dialog
        // 3.
        handler.post(new Runnable() {
          @Override
          public void run() {
            betterShowDialog(3);
          }
        });

        return true;
      }

      return false;
    }

  @Override
  protected void loadWebView(){
    AppAccountInfo accountInfo = getAccount().getInfo();
    if(accountInfo.isBusinessLoggedEnableSSO()) {
      String url = ApiHelpers.newBuilderWith("https://")
                             .append(accountInfo.getServiceHost())
                             .append("/business/BusinessSecurityLogin.action?u=")
                             .append(accountInfo.getAccountNumber())
                             .append("&h=")
                             .append(DisplayUtils.encodeUrlParam(accountInfo.getAuthToken()))
                             .toString();
      setTitle(accountInfo.getBusinessName());
      webView.loadUrl(url);
    }else{
      // When SSO is not enabled on the account, no page loads; the error is logged and reported
      // together with sourceCreator.
      LOG.error(ApiHelpers.newBuilderWith("loadWebView - accountInfo is null; source creator for this activity = ")
                      .append(sourceCreator)
                      .toString(),
          null);
      CrashReporter.reportException(new Exception(ApiHelpers.newBuilderWith(
          "SSOWebActivity - account info is null for creator = ").append(sourceCreator).toString()));
    }

  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if(intent != null){
      sourceCreator = intent.getStringExtra(sourceCreator);
    }

    // Tracked on every onCreate, including recreation after a configuration change.
    Tracker.trackEvent("internal_android_show", "SSOLogin", "", 0L);
  }
}
