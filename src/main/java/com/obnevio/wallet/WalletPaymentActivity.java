/*
 * Checkout screen for one product. onCreate reads the product fields and offer code, asks
 * WalletPayment to create an order, and fills in the prices and balance sufficiency when the order
 * arrives. The purchase button pays from balance, routing through
 * WalletPasswordVerificationActivity when a trade passcode is on, and onActivityResult finishes
 * the payment. It opens recharge when the balance is short, or creates a third-party order for the
 * other radios. Payment outcomes come back through the PayListener methods, and balance updates
 * through OnBalanceListener. onDestroy undoes both registrations.
 */
package com.obnevio.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;

import payment.PayTypeFormatter;
import app.payment.PaymentErrorToaster;
import session.PaymentSession;
import util.ApiHelpers;

public class WalletPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, WalletPayment.PayListener,
    WalletAccountStore.OnBalanceListener {

  public static final int DEFAULT_STATE = 0;

  private TextView realPriceView;
  private TextView originalPriceCurrencyView;
  private TextView originalPriceView;
  private String productCode;
  /**
   * Null until createOrder succeeds. onClick, onActivityResult and onBalanceChanged read its
   * orderNumber and chargedPrice.
   */
  private Order order;
  private CheckBox agreementCheckBox;
  TextView agreementTips;
  TextView purchaseButton;
  private TextView balanceView;
  /**
   * True only when the non-iTunes balance is positive and at least chargedPrice. It drives the
   * button text and chooses between paying and recharging.
   */
  private boolean balanceSufficient;
  private RadioButton creditRadio;
  private RadioButton wechatRadio;
  private RadioButton alipayRadio;
  /**
   * Counts order-status refreshes that reTry has run. It is never reset, so the limit applies
   * across this activity's whole life.
   */
  private int retryCount;
  private String productName;
  private String featureType;
  private String featureData;

  public String offerCode = "";


  @Override
  protected int getLayoutId() {
    return R.layout.common_payment_layout;
  }

  /**
   * Reflects balance state only. onCheckedChanged overwrites the text with confirm_purchase when a
   * third-party radio is chosen.
   */
  private void updateButtonText() {
    if (balanceSufficient) {
      //show virtual currency payment
      purchaseButton.setText(R.string.pay_by_balance);
    } else {
      purchaseButton.setText(R.string.insufficient_fund);
    }
  }

  @Override public boolean isPinLockable() {
    return false;
  }

  @Override public void onBalanceChanged(String value, String currency) {
    this.balanceView.setText(value.concat(WalletPaymentActivity.this.getString(R.string.ever_coin)));
    long nonITunesBalanceInCents = WalletAccountStore.getInstance().getBalanceInfo().nonITunesBalanceInCents;

    // For example, a balance of 500 cents against a chargedPrice of 500 is sufficient. A balance
    // of 0 is never sufficient, even for a price of 0.
    balanceSufficient = nonITunesBalanceInCents > 0 && nonITunesBalanceInCents >= order.chargedPrice;
    updateButtonText();
    purchaseButton.setEnabled(true);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1 is the one used to start WalletPasswordVerificationActivity. RESULT_OK from
    // it lets the balance payment go ahead.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      WalletPayment.getInstance().payByBalance(order.orderNumber);
    }
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecking the previous radio also fires this listener; those events are ignored.
    if (isChecked) {
      if (buttonView == creditRadio) {
        updateButtonText();
        Tracker.trackEvent("payment", "method", "balance", null);
      } else if (buttonView == wechatRadio || buttonView == alipayRadio) {
        purchaseButton.setText(R.string.confirm_purchase);
        Tracker.trackEvent("payment", "method", buttonView == wechatRadio ? "wechat" : "alipay", null);
      }

    }
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.close) {
      onBackPressed();
    } else if (i == R.id.purchase_btn) {
      // The listener is set on each purchase click so payment results reach this activity.
      // onDestroy clears it.
      WalletPayment.getInstance().setPayListener(WalletPaymentActivity.this);
      if (creditRadio.isChecked()) {
        //PAY_WITH_BALANCE
        purchaseButton.setEnabled(false);
        // The button is disabled for three seconds against repeated taps. onResume also re-enables
        // it after returning from verification or recharge.
        purchaseButton.postDelayed(new Runnable() {
          @Override public void run() {
            purchaseButton.setEnabled(true);
          }
        }, 3000);

        if (balanceSufficient) {
          // getTradePasscodeEnabled can return null, and null counts as disabled, so the payment
          // goes straight through.
          if (WalletAccountStore.getInstance().getTradePasscodeEnabled() != null
              && WalletAccountStore.getInstance().getTradePasscodeEnabled()) {
            String orderNumber = order.orderNumber;
            Intent intent = new Intent(this, WalletPasswordVerificationActivity.class);
            intent.putExtra("ORDER_NUMBER", orderNumber);
            startActivityForResult(intent, 1);
          } else {
            WalletPayment.getInstance().payByBalance(order.orderNumber);
          }
        } else {
          WalletRechargeActivity.launch(this, 2);
        }
      } else {
        // Any radio other than creditRadio takes this path: 4 is sent when wechatRadio is checked,
        // 1 otherwise. PayOrderCallback handles the reply.
        String orderNumber = order.orderNumber;
        WalletPayment.getInstance().createThirdPartyOrder(
            orderNumber,
            "",
            wechatRadio.isChecked() ? 4 : 1,
            new PayOrderCallback(WalletPaymentActivity.this));
      }

      Tracker.trackEvent("payment", "confirm", "click", null);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    productName = getIntent().getStringExtra("production_name");
    productCode = getIntent().getStringExtra("production_code");
    featureType = getIntent().getStringExtra("feature_type");
    featureData = getIntent().getStringExtra("feature_data");

    // A saved offer code takes precedence over the intent's, so a recreated activity keeps the
    // code it had.
    if (savedInstanceState != null) {
      offerCode = savedInstanceState.getString("offercode");
    } else {
      offerCode = getIntent().getStringExtra("offercode");
    }

    TextView productNameText = findViewById(R.id.product_name);
    productNameText.setText(ApiHelpers.newStringBuilder("「").append(productName).append("」").toString());
    this.balanceView = findViewById(R.id.balance);
    // The balance is shown only when both the text and the balance info are cached. Otherwise it
    // stays blank until onBalanceChanged fires.
    if (WalletAccountStore.getInstance().getNonITunesBalanceText() != null
        && WalletAccountStore.getInstance().getBalanceInfo() != null) {
      this.balanceView.setText(WalletAccountStore.getInstance().getNonITunesBalanceText() + " " + getString(R.string.ever_coin));
    }

    agreementCheckBox = findViewById(R.id.cb_agreement);
    agreementTips = findViewById(R.id.agreement_tips);
    purchaseButton = findViewById(R.id.purchase_btn);
    purchaseButton.setOnClickListener(this);
    agreementCheckBox.setOnCheckedChangeListener(new PaymentMethodCheckedListener(this));


    String terms = getString(R.string.wallet_terms_of_service);
    String agreementTips = getString(R.string.agreement_tips);
    SpannableStringBuilder textSb = new SpannableStringBuilder(agreementTips);
    // The terms string must occur inside agreement_tips. indexOf would otherwise return -1, and
    // setSpan rejects a negative start.
    int start = agreementTips.indexOf(terms);

    ForegroundColorSpan termsOfColorSpan = new ForegroundColorSpan(Color.parseColor("#4A9BF7"));
    textSb.setSpan(termsOfColorSpan, start,
        start + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod, taps on the TermsClickableSpan would not reach it.
    agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
    textSb.setSpan(new TermsClickableSpan(this), start,
        start + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    agreementCheckBox.setText(textSb);

    originalPriceView = findViewById(R.id.original_price);
    // setFlags replaces all paint flags with strike-through alone, and the price currency label
    // below does the same.
    originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    findViewById(R.id.close).setOnClickListener(this);

    creditRadio = findViewById(R.id.payment_cb_credit);
    wechatRadio = findViewById(R.id.payment_cb_wechat);
    alipayRadio = findViewById(R.id.payment_cb_alipay);

    creditRadio.setOnCheckedChangeListener(this);
    wechatRadio.setOnCheckedChangeListener(this);
    alipayRadio.setOnCheckedChangeListener(this);


    realPriceView = findViewById(R.id.real_price_amount);
    originalPriceCurrencyView = findViewById(R.id.original_price_currency);
    originalPriceCurrencyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


    // The payment session starts before the order request is sent.
    PaymentSession.getInstance().start();
    WalletPayment.getInstance().createOrder(productCode, offerCode, "", featureType, featureData, null, null, new WalletPayment.CreateOrderCallback() {
      @Override
      public void onSuccess(OrderResult result) {
        order = result.order;

        long nonITunesBalanceInCents = WalletAccountStore.getInstance().getBalanceInfo().nonITunesBalanceInCents;
        // Uses the same sufficiency rule as onBalanceChanged, now that the order's chargedPrice is
        // known.
        balanceSufficient = nonITunesBalanceInCents > 0 && nonITunesBalanceInCents >= order.chargedPrice;
        updateButtonText();
        realPriceView.setText(PayTypeFormatter.formatPrice(result.order.chargedPrice));

        // Equal prices mean no discount, so the struck-through original price and its currency are
        // hidden. For example, chargedPrice 800 with totalPrice 1000 shows both prices.
        if (result.order.chargedPrice == result.order.totalPrice) {
          originalPriceView.setVisibility(View.GONE);
          originalPriceCurrencyView.setVisibility(View.GONE);
        } else {
          originalPriceView.setVisibility(View.VISIBLE);
          originalPriceCurrencyView.setVisibility(View.VISIBLE);
          originalPriceView.setText(PayTypeFormatter.formatPrice(result.order.totalPrice));
        }
      }

      @Override public void onFailure() {
      }
    });
    WalletAccountStore.getInstance().addBalanceListener(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Clearing the pay listener and removing the balance listener stops later callbacks from
    // reaching this destroyed activity. Balances and available time are then reloaded.
    WalletPayment.getInstance().setPayListener(null);
    WalletAccountStore.getInstance().removeBalanceListener(this);
    WalletAccountStore.getInstance().loadBalances();
    WalletAccountStore.getInstance().loadAvailableTime();
  }

  @Override
  public void onCancel() {
  }

  @Override
  public void onFailed(String errorCode) {
    // A true return means the error was already shown as a toast, so the dialog is skipped.
    if (PaymentErrorToaster.showPaymentError(errorCode)) {
      return;
    }
    new ENAlertDialogBuilder(this)
        .setMessage(R.string.wallet_pay_failed_content)
        .setPositiveButton(R.string.wallet_pay_failed_contact_service,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(WebActivity.createBasicIntent(WalletPaymentActivity.this,
                    Uri.parse("https://wallet-support.example/im_client/")));
              }
            }
        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).create().show();
  }

  @Override
  public void onPayed(Order order) {
    // Closes checkout on success, then refreshes available time and shows a toast.
    finish();
    WalletAccountStore.getInstance().loadAvailableTime();
    ToastUtils.makeToast(R.string.pay_success, Toast.LENGTH_LONG).show();
  }

  @Override protected void onResume() {
    super.onResume();
    // Re-enables the button after returning from any activity this screen started.
    purchaseButton.setEnabled(true);
  }

  /**
   * Schedules one status refresh a second later while fewer than maxRetries have run. retryCount
   * rises only when the refresh actually runs, so two calls within that second both see the old
   * count.
   */
  @Override public void reTry() {
    int retryCount1 = retryCount;
    if (retryCount1 < WalletPayment.getInstance().maxRetries) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          WalletPayment.getInstance().refreshOrderStatus();
          retryCount++;
        }
      }, 1000);
    }
  }
}
