/*
 * Keeps two parallel lists, the orders and their view types, which addItems appends to in step.
 * Adapter positions map onto them with a shift of one when the header row is on. The header and
 * footer flags only add positions: their rows are bare views that are never bound.
 */
package com.obnevio.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;
import com.obnevio.wallet.request.reply.model.Order;

import java.util.ArrayList;
import java.util.List;

import payment.PayTypeFormatter;

/**
 * Rows of wallet orders (title, time, charged price), with an optional header and footer row
 * around them.
 */
class WalletItemAdapter extends RecyclerView.Adapter<WalletItemAdapter.ItemHolder> {

  /**
   * getItemViewType chooses TYPE_HEADER and TYPE_FOOTER by position. TYPE_ORDER is the type
   * callers pass to addItems.
   */
  static final int TYPE_HEADER = 0;
  static final int TYPE_ORDER = 1;
  static final int TYPE_FOOTER = 2;

  /** Item events for the screen that shows the list. */
  interface WalletItemCallback {
  }

  private final List<Order> orders = new ArrayList<>();
  /**
   * Always the same length as orders, since addItems is the only place either list grows: index i
   * holds the view type of orders.get(i).
   */
  private final List<Integer> types = new ArrayList<>();
  private boolean headerEnabled;
  private boolean footerEnabled;

  void setHeaderEnabled(boolean enabled) {
    headerEnabled = enabled;
  }

  void setFooterEnabled(boolean enabled) {
    footerEnabled = enabled;
  }

  /** Appends the orders as rows of the given view type. */
  void addItems(List<Order> items, int type) {
    // A null list adds nothing and leaves both lists unchanged.
    if (items == null) return;
    for (Order order : items) {
      orders.add(order);
      types.add(type);
    }
  }

  @Override public int getItemCount() {
    // For example, 10 orders with both header and footer on give 12 positions: 0 is the header, 1
    // to 10 are the orders, and 11 is the footer.
    return orders.size() + (headerEnabled ? 1 : 0) + (footerEnabled ? 1 : 0);
  }

  @Override public int getItemViewType(int position) {
    if (headerEnabled && position == 0) return TYPE_HEADER;
    int index = position - (headerEnabled ? 1 : 0);
    // Any position past the orders is treated as the footer. With the footer off, getItemCount
    // never produces such a position.
    if (index >= orders.size()) return TYPE_FOOTER;
    return types.get(index);
  }

  @NonNull @Override public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
      // Header and footer rows get a plain View. ItemHolder's findViewById calls then return null
      // for all three fields, which is why binding returns before touching them.
      return new ItemHolder(new View(parent.getContext()));
    }
    return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_order, parent, false));
  }

  @Override public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
    int type = getItemViewType(position);
    if (type == TYPE_HEADER || type == TYPE_FOOTER) return;
    // This uses the same shift as getItemViewType: with the header on, position 1 reads
    // orders.get(0).
    Order order = orders.get(position - (headerEnabled ? 1 : 0));
    holder.title.setText(order.title);
    holder.time.setText(PayTypeFormatter.formatTime(order.createdTime));
    holder.price.setText(holder.price.getContext().getString(R.string.order_history_price,
        PayTypeFormatter.formatPrice(order.chargedPrice)));
  }

  static class ItemHolder extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView time;
    final TextView price;

    ItemHolder(View itemView) {
      super(itemView);
      title = itemView.findViewById(R.id.title);
      time = itemView.findViewById(R.id.time);
      price = itemView.findViewById(R.id.order_history_price);
    }
  }
}
