/*
 * Drives a two-step purchase of wallet balance. onCreate tracks the screen with its source extra,
 * registers for balance updates and requests the top-ups, whose answer goes to
 * RechargeDepositCallback. Confirm calls createOrder, which registers this screen as the shared
 * WalletPayment's pay listener and creates a RECHARGE order for the selected top-up.
 * placeThirdPartyOrder then pays that order with the app chosen by the radio button. The
 * PayListener callbacks report the outcome, and onDestroy clears both the pay listener and the
 * balance listener.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;
import com.obnevio.wallet.request.reply.model.OrderType;
import com.obnevio.wallet.request.reply.model.Order;

import java.util.List;

import httprequest.HttpRequestBuilder;
import net.UserAgentInterceptor;
import payment.PayTypeFormatter;
import util.ApiHelpers;

/**
 * Tops up the wallet balance: shows the balance and the top-ups on sale; the chosen one is
 * ordered and paid with WeChat or Alipay through {@link WalletPayment}.
 */
public class WalletRechargeActivity extends EvernoteFragmentActivity
    implements WalletAccountStore.OnBalanceListener, WalletPayment.PayListener {

  /**
   * Key of the int extra that launch sets and onCreate reads; a missing extra is read as 0.
   */
  private static final String EXTRA_SOURCE = "source";

  /**
   * -1 means nothing is chosen. showBalanceDeposits sets it to 0 for a non-empty list, and
   * createOrder checks it against depositData before use.
   */
  int selectedIndex = -1;
  /**
   * Not assigned anywhere in this class, and createOrder does nothing while it is null.
   */
  LoadBalanceDepositeDataReply depositData;
  private TextView balanceView;
  private ViewGroup priceContainer;
  private RadioButton wechatRadio;
  private TextView confirmButton;

  /** Opens the recharge screen; source says where from (tracked, e.g. 2 = the payment screen). */
  public static void launch(Context context, int source) {
    Intent intent = new Intent(context, WalletRechargeActivity.class);
    intent.putExtra(EXTRA_SOURCE, source);
    context.startActivity(intent);
  }

  /** Fills one row per top-up and selects the first one. */
  static void showBalanceDeposits(WalletRechargeActivity activity,
      List<LoadBalanceDepositeDataReply.BalanceDeposite> deposits) {
    // Rows and selection are reset before the null check, so a null list leaves an empty container
    // with nothing selected.
    activity.priceContainer.removeAllViews();
    activity.selectedIndex = -1;
    if (deposits == null) return;
    LayoutInflater inflater = LayoutInflater.from(activity);
    for (int i = 0; i < deposits.size(); i++) {
      LoadBalanceDepositeDataReply.BalanceDeposite deposit = deposits.get(i);
      TextView row = (TextView) inflater.inflate(R.layout.item_recharge_price, activity.priceContainer, false);
      // Each row shows the credited amount with the coin suffix, then two spaces and the price,
      // both formatted from cents.
      row.setText(PayTypeFormatter.formatPrice(deposit.amountInCents) + activity.getString(R.string.ever_coin)
          + "  " + PayTypeFormatter.formatPrice(deposit.priceInCents));
      row.setOnClickListener(new RechargePriceClickListener(activity, i));
      activity.priceContainer.addView(row);
    }
    // The first top-up is preselected, so confirm works without a click. An empty list leaves
    // selectedIndex at -1.
    if (!deposits.isEmpty()) {
      activity.setPriceSelected(true, 0);
      activity.selectedIndex = 0;
    }
  }

  /**
   * Bounds-checked, so an index of -1 or one past the last row is ignored; for example, with 4
   * rows, index 4 does nothing.
   */
  void setPriceSelected(boolean selected, int index) {
    if (index < 0 || index >= priceContainer.getChildCount()) return;
    priceContainer.getChildAt(index).setSelected(selected);
  }

  @Override protected int getLayoutId() {
    return R.layout.activity_wallet_recharge;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    balanceView = findViewById(R.id.balance);
    priceContainer = findViewById(R.id.price_container);
    wechatRadio = findViewById(R.id.payment_cb_wechat);
    confirmButton = findViewById(R.id.confirm_button);
    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        createOrder();
      }
    });
    // The source is tracked as a string label, so a launch without the extra is tracked as "0".
    Tracker.trackEvent("recharge", "show", String.valueOf(getIntent().getIntExtra(EXTRA_SOURCE, 0)), null);

    WalletAccountStore.getInstance().addBalanceListener(this);
    WalletAccountStore.getInstance().loadBalances();
    loadDeposits();
  }

  @Override protected void onDestroy() {
    // WalletPayment is a single shared instance, so clearing the listener keeps it from holding
    // this destroyed screen.
    WalletPayment.getInstance().setPayListener(null);
    WalletAccountStore.getInstance().removeBalanceListener(this);
    super.onDestroy();
  }

  private void loadDeposits() {
    betterShowDialog(828);
    // The token falls back to empty when reading the account throws; the error is logged and the
    // request is still sent, with no body.
    String authToken = "";
    try {
      authToken = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
    }
    HttpRequestBuilder httpRequestBuilder = ApiHelpers.requestWithHeader("auth-token", authToken);
    httpRequestBuilder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent());
    httpRequestBuilder.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/deposits");
    httpRequestBuilder.enqueue(new RechargeDepositCallback(this));
  }

  private void createOrder() {
    // Guards both missing data and a stale index. For example, selectedIndex 3 with only 3 top-ups
    // returns without ordering anything.
    if (depositData == null || depositData.balanceDeposites == null
        || selectedIndex < 0 || selectedIndex >= depositData.balanceDeposites.size()) {
      return;
    }
    LoadBalanceDepositeDataReply.BalanceDeposite deposit = depositData.balanceDeposites.get(selectedIndex);
    // The listener is set before the order is created, so every later payment outcome of this
    // order is reported to this screen.
    WalletPayment.getInstance().setPayListener(this);
    // Only the product code and the RECHARGE type carry values; the other arguments are empty
    // strings or null. RechargeOrderCallback receives the created order.
    WalletPayment.getInstance().createOrder(deposit.productCode, "", "", null, null,
        OrderType.RECHARGE.name(), null, new RechargeOrderCallback(this));
    Tracker.trackEvent("recharge", "confirm", "click", null);
  }

  /** Pays the created order with the chosen app (4 = WeChat, 1 = Alipay, as the payment screen). */
  void placeThirdPartyOrder(String orderNumber) {
    // The channel is read from the radio button when this runs: with WeChat checked it is 4,
    // otherwise 1.
    WalletPayment.getInstance().createThirdPartyOrder(orderNumber, "", wechatRadio.isChecked() ? 4 : 1,
        new PayOrderCallback(this));
  }

  @Override public void onBalanceChanged(String balanceText, String unit) {
    balanceView.setText(balanceText.concat(getString(R.string.ever_coin)));
  }

  /**
   * Cancelling changes nothing; the selection and the screen stay as they are.
   */
  @Override public void onCancel() {
  }

  @Override public void onPayed(Order order) {
    // The balance is reloaded through the store before the screen closes, so every registered
    // balance listener gets the new amount.
    ToastUtils.makeToast(R.string.pay_success, Toast.LENGTH_LONG).show();
    WalletAccountStore.getInstance().loadBalances();
    finish();
  }

  @Override public void onFailed(String errorCode) {
    // Failure only shows a toast. The screen and its selection stay, so confirm can be pressed
    // again.
    ToastUtils.makeToast(R.string.wallet_pay_failed_content, Toast.LENGTH_LONG).show();
  }

  /**
   * Retrying asks WalletPayment to refresh the existing order's status instead of creating a new
   * order.
   */
  @Override public void reTry() {
    WalletPayment.getInstance().refreshOrderStatus();
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
