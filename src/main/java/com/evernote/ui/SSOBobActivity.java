package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.client.EvernoteSession;
import com.evernote.util.ToastUtils;
import util.ApiHelpers;

public class SSOBobActivity extends SSOWebActivity {

  private String serviceHost;
  protected EvernoteSession.LoginCredentials authInfo;

  @Override
  boolean handleUrlRedirect(String url) {
    boolean authSuccess = url.startsWith("evernote://business/auth/success");
    // the success URL carries the auth token, so it is not logged in full
    LOG.debug("handleUrlRedirect(): " + (authSuccess ? "evernote://business/auth/success" : url), null);

    // check for a success callback
    if (authSuccess) {

      String bobAuthToken = url.substring(33);

      Intent intent = new Intent();
      authInfo.bobAuthToken = bobAuthToken;
      authInfo.saveToIntent(intent);
      setResult(Activity.RESULT_OK, intent);

      finish();
      return true;
    }
    else if (url.startsWith("evernote://business/auth/failure")) {
      // Failures use the same offset: ".../failure/2" gives "2", and a URL of 33 characters or
      // fewer gives "". A non-numeric code is caught; the toast shows the raw text either way, and
      // the activity stays open.
      String errorCodeStr = url.length() > 33 ? url.substring(33) : "";
      try {
        ErrorCode.findByValue(Integer.valueOf(errorCodeStr));
      } catch (NumberFormatException e) {
        // no numeric code in the redirect; the failure is still shown below
      }
      ToastUtils.showText("login failed with code: " + errorCodeStr, Toast.LENGTH_LONG);
      return true;
    }

    return false;
  }

  @Override
  void loadWebView() {
    String url = ApiHelpers.newBuilderWith("https://")
                           .append(serviceHost)
                           .append("/SsoLogin.action?loginName=")
                           .append(Uri.encode(authInfo.username))
                           .append("&source=INLINE")
                           .toString();

    androidx.appcompat.app.a_2.logInfo("loadWebView(): ", url, LOG, null);
    webView.loadUrl(url);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate so that serviceHost and authInfo are already set if the parent's
    // setup calls loadWebView or handleUrlRedirect.
    Intent intent = getIntent();
    serviceHost = intent.getStringExtra("EXTRA_SERVICE_HOST");
    authInfo = new EvernoteSession.LoginCredentials(intent);

    super.onCreate(savedInstanceState);
  }

  /**
   * Numeric failure codes that can follow the failure callback prefix.
   */
  public enum ErrorCode {
    UNKNOWN(1),
    AUTHENTICATION_FAILED(2),
    NOT_FOUND(3),
    EMAIL_MISMATCH(4),
    EXPIRED(5),
    INVALID(6);

    ErrorCode(int value) {
      this.value = value;
    }

    private final int value;

    public int getValue() {
      return value;
    }

    /**
     * Returns null for any value outside 1 to 6.
     */
    public static ErrorCode findByValue(int value) {
      switch (value) {
        case 1:
          return UNKNOWN;
        case 2:
          return AUTHENTICATION_FAILED;
        case 3:
          return NOT_FOUND;
        case 4:
          return EMAIL_MISMATCH;
        case 5:
          return EXPIRED;
        case 6:
          return INVALID;
        default:
          return null;
      }
    }
  }
}
