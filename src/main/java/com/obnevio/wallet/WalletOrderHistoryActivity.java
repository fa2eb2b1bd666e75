/*
 * Shows a paged list of wallet orders. The first page can arrive with the launching intent, and
 * later pages of ten are requested as the user scrolls to the last row. launch packs the first
 * page into a nested bundle, and onCreate unpacks it. loadOrders posts a list request for
 * pageNumber; on success it appends the rows and advances the page. The loading and noMoreOrders
 * flags are shared by the scroll listener and the request callback: they keep one request in
 * flight and stop paging once a reply brings no orders.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AppComponents;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.evertask.R;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

import java.lang.reflect.Type;

import httpcallback.JsonCallback;
import net.UserAgentInterceptor;
import httprequest.HttpRequestBuilder;
import util.ApiHelpers;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {

  /**
   * Next page to request, counted from 1. It is set to 2 when the intent already carried page one,
   * and rises only after a successful reply.
   */
  private int pageNumber = 1;
  private RecyclerView recyclerView;
  private WalletItemAdapter adapter;
  private LinearLayoutManager layoutManager;

  /**
   * Set when a request is sent and cleared in both onFailure and onSuccess, so at most one list
   * request is pending at a time.
   */
  private boolean loading;
  /**
   * Set once a reply has a null or empty order list. Nothing clears it, so paging stays off for
   * the rest of this activity's life.
   */
  private boolean noMoreOrders;

  /**
   * Pixel size of 6dp, computed in onCreate. The decoration uses it once for the vertical gaps and
   * doubled for the side margins.
   */
  private int itemSpacing;


  @Override protected int getLayoutId() {
    return R.layout.wallet_order_history;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    recyclerView = findViewById(R.id.order_history_rv);

    findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new WalletItemAdapter();
    recyclerView.setAdapter(adapter);
    itemSpacing = DimensionUtil.dpToPx(this, 6.0F);
    // Every row gets itemSpacing above and below, so two adjacent rows sit 2 * itemSpacing apart.
    // For example, if dpToPx returns 18, rows are 36 px apart with 36 px side margins.
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = itemSpacing;
        outRect.bottom = itemSpacing;
        outRect.right = itemSpacing * 2;
        outRect.left = itemSpacing * 2;
      }
    });

    adapter.setHeaderEnabled(false);
    adapter.setFooterEnabled(false);
    // getBundleExtra returns null if the extra is absent, and getParcelable would then throw.
    // launch always supplies the bundle, so start this screen through launch.
    Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
    ListOrdersReply ordersReply = bundle.getParcelable("FIRST_PAGE_ORDER_DATA");
    if (ordersReply != null) {
      adapter.addItems(ordersReply.orders, WalletItemAdapter.TYPE_ORDER);
      adapter.notifyDataSetChanged();
      // Page one is already on screen, so the first network request asks for page 2.
      pageNumber = 2;
    }

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This fires on every scroll event while the last row is visible. Only the loading check
        // inside loadOrders stops duplicate requests.
        if (!noMoreOrders && layoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1)) {
          loadOrders();
        }
      }
    });

    // This request uses pageNumber 2 when the first page came through the intent, else pageNumber 1;
    // pageNumber only advances after a successful reply.
    loadOrders();
  }

  /**
   * Requests page pageNumber with a page size of 10, unless a request is pending or paging has
   * ended. Success appends rows; failure only clears loading, so the next scroll to the end asks
   * for the same page again.
   */
  private void loadOrders() {
    if (!loading && !noMoreOrders) {
      loading = true;
      String authToken ="";
      try {
        // If the account lookup throws, the error is logged and the request still goes out with
        // the empty token.
        authToken = AppComponents.accountManager().getCurrentAccount().getInfo().getAuthToken();
      } catch (Exception e) {
        LOGGER.error("Got Exception in doPost while building request", e);
      }

      ListOrdersRequest request = new ListOrdersRequest();
      request.commonParams.pageNumber = pageNumber;
      request.commonParams.pageSize = 10;



      HttpRequestBuilder httpRequestBuilder = ApiHelpers.requestWithHeader("auth-token", authToken);
      httpRequestBuilder.addHeader("User-Agent", UserAgentInterceptor.getUserAgent());
      httpRequestBuilder.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/list");

      httpRequestBuilder.setJson(true);
      httpRequestBuilder.setBody(new Gson().toJson(request, ListOrdersRequest.class));
      httpRequestBuilder.enqueue(new JsonCallback() {
        @Override public void onFailure(int errorCode, String errorMessage) {
          loading = false;
        }

        @Override public void onSuccess(int statusCode, String body) {
          loading = false;
          Gson gson = new Gson();
          Object parsed = gson.fromJson(body, (Type) ListOrdersReply.class);
          ListOrdersReply reply = Primitives.wrap(ListOrdersReply.class).cast(parsed);
          // A missing list and an empty list both end paging. Only a missing list skips the
          // adapter update below.
          noMoreOrders = reply.orders == null || reply.orders.isEmpty();
          if (reply.orders == null) {
            return;
          }
          // The old count is taken before addItems so the inserted range starts at the previous
          // end. For example, 10 rows plus 7 new ones notifies positions 10 through 16.
          int formerSize = adapter.getItemCount();
          int postSize = reply.orders.size();
          adapter.addItems(reply.orders, WalletItemAdapter.TYPE_ORDER);
          adapter.notifyItemRangeInserted(formerSize, postSize);
          pageNumber++;
        }
      });
    }
  }

  /**
   * Wraps the first page in a bundle under "BUNDLE_KEY", which onCreate expects, then records a
   * tracking event.
   */
  public static void launch(Context context, ListOrdersReply ordersReply) {
    Intent intent = new Intent(context, WalletOrderHistoryActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable("FIRST_PAGE_ORDER_DATA", ordersReply);
    intent.putExtra("BUNDLE_KEY", bundle);
    context.startActivity(intent);
    Tracker.trackEvent("wallet", "all_records", "click", null);
  }

  @Override public boolean isPinLockable() {
    return false;
  }
}
