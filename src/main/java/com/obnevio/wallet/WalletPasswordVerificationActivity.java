/*
 * Collects a six-digit trade passcode for one order and sends it for verification. The order
 * number comes from the "ORDER_NUMBER" extra. onCreate wires the input and requests the RSA key
 * from WalletAccountStore. onTextChanged enables the confirm button only at exactly six
 * characters. onClick hashes the entry with MD5, RSA-encrypts the hash and posts it with the order
 * number, and TradePasscodeVerifyCallback handles the reply. Tapping the error tip opens
 * WalletSecurityVerificationActivity instead.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.obnevio.evertask.R;
import com.obnevio.utils.Md5Utils;
import com.obnevio.wallet.request.param.account.VerifyTradePasscodeRequest;

import net.UserAgentInterceptor;
import httprequest.HttpRequestBuilder;
import util.ApiHelpers;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener,
    TradeCodeInputView.TextChangeListener {

  private TextView confirmButton;
  TextView errorTips;
  /**
   * Filled from the "ORDER_NUMBER" extra, which WalletPaymentActivity sets before starting this
   * screen for a result.
   */
  private String orderNo;
  private TradeCodeInputView tradeCodeInput;

  @Override protected int getLayoutId() {
    return R.layout.wallet_password_verification_layout;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.opr_btn:
        String password = this.tradeCodeInput.getText().toString();

        String authToken ="";
        try {
          authToken = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
          LOGGER.error("Got Exception in doPost while building request", e);
        }

        VerifyTradePasscodeRequest request = new VerifyTradePasscodeRequest();
        request.orderNo = this.orderNo;
        // The body carries the RSA-encrypted MD5 digest of the typed code, not the code itself.
        // onCreate has already called loadRsaKey before any click can arrive here.
        request.encryptedCurrentTradePasscode
            = WalletAccountStore.getInstance().encryptWithRsa(Md5Utils.md5(password));

        HttpRequestBuilder httpRequestBuilder = ApiHelpers.requestWithHeader(
            "auth",
            authToken);
        httpRequestBuilder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent());
        httpRequestBuilder.setJson(true);
        httpRequestBuilder.setBody(new Gson().toJson(request, VerifyTradePasscodeRequest.class));
        httpRequestBuilder.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/accounts/v1/password/verify");
        // The reply is handled by TradePasscodeVerifyCallback, which is given this activity.
        httpRequestBuilder.enqueue(new TradePasscodeVerifyCallback(this));
        break;

      case R.id.psw_error_tips:
        WalletSecurityVerificationActivity.launch(this);
        break;
      default:
        break;
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    tradeCodeInput = findViewById(R.id.trade_code_input);
    tradeCodeInput.setPwdVisible(false);
    errorTips = findViewById(R.id.psw_error_tips);
    errorTips.setOnClickListener(this);
    tradeCodeInput.setTextChangeListener(this);

    confirmButton = findViewById(R.id.opr_btn);
    confirmButton.setOnClickListener(this);
    confirmButton.setEnabled(false);

    this.orderNo = getIntent().getStringExtra("ORDER_NUMBER");
    // The key is requested at creation, before the confirm button can be enabled, because onClick
    // encrypts with it.
    WalletAccountStore.getInstance().loadRsaKey();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    // Only a length of exactly six turns the button green and enables it. Five or seven characters
    // grey it out and disable it again.
    if (s.length() == 6) {
      confirmButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
      confirmButton.setEnabled(false);
    }
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
