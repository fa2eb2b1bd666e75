/*
 * Collects a six-digit trade passcode and posts it, with the sign from the launching intent, to
 * the wallet's password endpoint. onCreate wires the input's text listener and asks
 * WalletAccountStore to load the RSA key. submit MD5-hashes the passcode, encrypts the hash with
 * that key and sends it as JSON. On success the store reloads the passcode setting and the account
 * info and the screen closes. On failure a toast shows and the screen stays open for another try.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.util.AppComponents;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.evertask.R;
import com.obnevio.utils.Md5Utils;
import com.obnevio.wallet.request.param.account.SetTradePasscodeRequest;

import httpcallback.JsonCallback;
import httprequest.HttpRequestBuilder;
import net.UserAgentInterceptor;
import util.ApiHelpers;

/**
 * Sets the wallet's six-digit trade passcode, allowed by the sign of the SMS check
 * (extra "sign", from {@link WalletSecurityVerificationActivity}).
 */
public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements
    TradeCodeInputView.TextChangeListener {

  private TradeCodeInputView tradeCodeInput;
  private TextView confirmButton;
  private String sign;

  @Override protected int getLayoutId() {
    return R.layout.activity_wallet_trade_code;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getStringExtra gives null when the extra is missing, and that null is then sent as the sign.
    sign = getIntent().getStringExtra("sign");
    tradeCodeInput = findViewById(R.id.trade_code_input);
    tradeCodeInput.setPwdVisible(false);
    tradeCodeInput.setTextChangeListener(this);
    confirmButton = findViewById(R.id.opr_btn);
    // Starts disabled; only onTextChanged enables it once the input holds six characters.
    confirmButton.setEnabled(false);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        submit(tradeCodeInput.getText().toString());
      }
    });
    // The passcode is encrypted with the wallet's RSA key, as on the verification screen.
    WalletAccountStore.getInstance().loadRsaKey();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // The button is enabled only at exactly six characters: with 5 it stays off, and with 6 it
    // turns on.
    confirmButton.setEnabled(s.length() == 6);
  }

  private void submit(String passcode) {
    String authToken = "";
    try {
      // If reading the token throws, the error is logged and the request is sent with an empty
      // auth-token header.
      authToken = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
    }
    SetTradePasscodeRequest request = new SetTradePasscodeRequest();
    request.sign = sign;
    // Hashing comes first, then RSA encryption of the hash, with the key that onCreate asked the
    // store to load.
    request.encryptedTradePasscode = WalletAccountStore.getInstance().encryptWithRsa(Md5Utils.md5(passcode));

    HttpRequestBuilder builder = ApiHelpers.requestWithHeader("auth-token", authToken);
    builder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent());
    builder.setJson(true);
    builder.setBody(new Gson().toJson(request, SetTradePasscodeRequest.class));
    builder.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/password");
    builder.enqueue(new JsonCallback() {
      @Override public void onSuccess(int statusCode, String body) {
        // Both reloads refresh the store, so other screens see that a passcode is now set.
        WalletAccountStore.getInstance().loadTradePasscodeSetting();
        WalletAccountStore.getInstance().loadAccountInfo();
        finish();
      }

      @Override public void onFailure(int statusCode, String error) {
        ToastUtils.makeToast(R.string.wallet_pay_failed_content, Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
