/*
 * Runs the SMS step of the wallet's security check. On create it asks the service to text a code
 * and locks the resend button for a minute. The confirm button posts the trimmed code to the
 * verify endpoint, and SecurityCodeVerifyCallback handles the answer. Both requests come from
 * newRequest, which adds the account's auth token, the user agent and the service URL and marks
 * the body as JSON. The countdown timer is the state that sendCode, its failure callback and
 * onDestroy share.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.param.account.VerifySmsConfirmationCodeRequest;

import httpcallback.JsonCallback;
import httprequest.HttpRequestBuilder;
import net.UserAgentInterceptor;
import util.ApiHelpers;

/**
 * Proves the user holds the wallet's bound phone: sends an SMS code and checks it; the sign the
 * service answers with opens {@link WalletTradeCodeActivity} (see SecurityCodeVerifyCallback).
 */
public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity {

  /** The sign of the last passed check and when it arrived (ms), for the screens after this one. */
  static String cachedSign;
  static long signTimestamp;

  /**
   * Total length of the resend lock, 60 000 ms; the timer is built with this total and a 1000 ms
   * tick.
   */
  private static final long RESEND_WAIT_MILLIS = 60_000L;

  TextView codeErrorTips;
  TextView resendButton;
  private EditText codeInput;
  /**
   * Replaced on every sendCode call, so only the latest timer is cancelled on failure or destroy.
   */
  private SmsCountdownTimer countdownTimer;

  public static void launch(Activity activity) {
    activity.startActivity(new Intent(activity, WalletSecurityVerificationActivity.class));
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_wallet_security_verification;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    codeInput = findViewById(R.id.code_input);
    codeErrorTips = findViewById(R.id.code_error_tips);
    resendButton = findViewById(R.id.resend_button);
    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    resendButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        sendCode();
      }
    });
    findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        verifyCode(codeInput.getText().toString().trim());
      }
    });
    // The first code goes out as soon as the screen opens, without a tap on resend.
    sendCode();
  }

  @Override protected void onDestroy() {
    // The timer is built with this activity, so it is cancelled here to keep its ticks off a
    // destroyed screen.
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    super.onDestroy();
  }

  private HttpRequestBuilder newRequest(String path) {
    String authToken = "";
    try {
      // If reading the token throws, the error is logged and the request goes out with the
      // header's initial empty value.
      authToken = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
    }
    HttpRequestBuilder builder = ApiHelpers.requestWithHeader("auth-token", authToken);
    builder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent());
    // The path is appended straight to the service URL, so the path must begin with a slash.
    builder.setUrl(getAccount().getInfo().getServiceUrl() + path);
    builder.setJson(true);
    return builder;
  }

  /** Asks the service to text a code to the bound phone; the resend button waits a minute. */
  private void sendCode() {
    // The button is locked before the request is sent, so a second tap cannot start a second send
    // while the first is pending.
    resendButton.setEnabled(false);
    resendButton.setTextColor(Color.parseColor("#999999"));
    countdownTimer = new SmsCountdownTimer(this, RESEND_WAIT_MILLIS, 1000L);
    countdownTimer.start();
    HttpRequestBuilder builder = newRequest("/third/wallet/accounts/v1/sms");
    builder.setBody("{}");
    builder.enqueue(new JsonCallback() {
      @Override public void onSuccess(int statusCode, String body) {
        ToastUtils.makeToast(R.string.mobile_sms_sent, Toast.LENGTH_SHORT).show();
      }

      @Override public void onFailure(int statusCode, String error) {
        ToastUtils.makeToast(R.string.mobile_sent_sms_fail, Toast.LENGTH_SHORT).show();
        // Cancel stops the pending ticks, and calling onFinish directly runs the timer's end
        // handling at once, so the user can resend without waiting out the minute.
        countdownTimer.cancel();
        countdownTimer.onFinish();
      }
    });
  }

  private void verifyCode(String code) {
    // A code that is empty after trimming only shows the error tip; no request is sent.
    if (TextUtils.isEmpty(code)) {
      codeErrorTips.setVisibility(View.VISIBLE);
      return;
    }
    VerifySmsConfirmationCodeRequest request = new VerifySmsConfirmationCodeRequest();
    request.code = code;
    HttpRequestBuilder builder = newRequest("/third/wallet/accounts/v1/sms/verify");
    builder.setBody(new Gson().toJson(request, VerifySmsConfirmationCodeRequest.class));
    builder.enqueue(new SecurityCodeVerifyCallback(this));
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
