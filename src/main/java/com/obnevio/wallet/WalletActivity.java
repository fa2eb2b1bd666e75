/*
 * Shows the wallet summary and the first page of orders. onCreate sets up the list adapter without
 * a header or footer, wires the buttons and installs a pre-draw listener. It then starts three
 * loads: balances and available time through the shared WalletAccountStore, whose listener
 * callbacks fill the text views, and the order list through a direct HTTP request whose reply is
 * appended to the adapter. Dialog 828 is removed when the balance arrives and when the order
 * request answers either way. The store listeners are removed in onDestroy.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import java.lang.reflect.Type;

import httpcallback.JsonCallback;
import httprequest.HttpRequestBuilder;
import net.UserAgentInterceptor;
import util.ApiHelpers;

/**
 * The wallet: balance, transcription time left, the latest orders (first page of the order list)
 * and the ways on to the full order history and to buying transcription time.
 */
public class WalletActivity extends EvernoteFragmentActivity
    implements WalletAccountStore.OnBalanceListener, WalletAccountStore.OnAvailableTimeListener {

  View rootView;
  int availableHeight;
  /**
   * availableHeight is read only by updateLayout and nothing in this class assigns it, so it stays
   * 0 until it is set from outside the class.
   */
  private RecyclerView recyclerView;
  private WalletItemAdapter adapter;
  private TextView balanceView;
  private TextView availableTimeView;

  @Override protected int getLayoutId() {
    return R.layout.activity_wallet;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    rootView = findViewById(R.id.wallet_root);
    balanceView = findViewById(R.id.balance);
    availableTimeView = findViewById(R.id.available_time);
    recyclerView = findViewById(R.id.order_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new WalletItemAdapter();
    // With header and footer off, getItemCount equals the number of orders and every adapter
    // position maps straight onto an order.
    adapter.setHeaderEnabled(false);
    adapter.setFooterEnabled(false);
    recyclerView.setAdapter(adapter);

    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });
    findViewById(R.id.order_history_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        WalletOrderHistoryActivity.launch(WalletActivity.this, null);
      }
    });
    findViewById(R.id.buy_transcriptions_button).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        TranscriptionsPaymentActivity.start(WalletActivity.this);
      }
    });

    // The progress dialog (828) is shown once the root has its size; see WalletPreDrawListener.
    rootView.getViewTreeObserver().addOnPreDrawListener(new WalletPreDrawListener(this));

    WalletAccountStore store = WalletAccountStore.getInstance();
    // Both listeners are registered before the loads start, so answers that come back at once
    // still reach this screen.
    store.addBalanceListener(this);
    store.addAvailableTimeListener(this);
    store.loadBalances();
    store.loadAvailableTime();
    loadFirstPage();
  }

  @Override protected void onDestroy() {
    WalletAccountStore.getInstance().removeBalanceListener(this);
    WalletAccountStore.getInstance().removeAvailableTimeListener(this);
    super.onDestroy();
  }

  /** The order list takes the height left under the balance panel. */
  void updateLayout() {
    // Clamped at 0, so a negative computed height, e.g. -40, becomes a minimum height of 0.
    recyclerView.setMinimumHeight(Math.max(availableHeight, 0));
  }

  @Override public void onBalanceChanged(String balanceText, String unit) {
    // Both the balance answer and either outcome of the order request remove dialog 828, so
    // whichever of them arrives clears it.
    betterRemoveDialog(828);
    balanceView.setText(balanceText.concat(getString(R.string.ever_coin)));
  }

  @Override public void onAvailableTimeChanged(int availableTime, String availableTimeText) {
    availableTimeView.setText(getString(R.string.transcriptions_quota, availableTimeText));
  }

  private void loadFirstPage() {
    // The token defaults to empty. If reading the current account or its info throws, the
    // exception is logged and the request still goes out with that empty auth-token header.
    String authToken = "";
    try {
      authToken = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
    }
    ListOrdersRequest request = new ListOrdersRequest();
    // Only page 1, holding up to 10 orders, is requested, and no further page is ever loaded here.
    request.commonParams.pageNumber = 1;
    request.commonParams.pageSize = 10;

    HttpRequestBuilder httpRequestBuilder = ApiHelpers.requestWithHeader("auth-token", authToken);
    httpRequestBuilder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent());
    // getAccount() is called outside the try block above, so an exception thrown here is not
    // caught by it.
    httpRequestBuilder.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/list");
    httpRequestBuilder.setJson(true);
    // Gson serializes the request, so the body carries pageNumber 1 and pageSize 10 inside
    // commonParams.
    httpRequestBuilder.setBody(new Gson().toJson(request, ListOrdersRequest.class));
    httpRequestBuilder.enqueue(new JsonCallback() {
      @Override public void onFailure(int errorCode, String errorMessage) {
        betterRemoveDialog(828);
      }

      @Override public void onSuccess(int statusCode, String body) {
        betterRemoveDialog(828);
        // Primitives.wrap returns a non-primitive class unchanged, so this is a checked cast of
        // the parsed object to ListOrdersReply. A null body or a JSON null parses to null and is
        // caught by the check below.
        Object parsed = new Gson().fromJson(body, (Type) ListOrdersReply.class);
        ListOrdersReply reply = Primitives.wrap(ListOrdersReply.class).cast(parsed);
        if (reply == null || reply.orders == null) return;
        // Orders are appended rather than replacing the list, so each successful answer adds its
        // rows after those already present. notifyDataSetChanged then redraws the whole list.
        adapter.addItems(reply.orders, WalletItemAdapter.TYPE_ORDER);
        adapter.notifyDataSetChanged();
      }
    });
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
