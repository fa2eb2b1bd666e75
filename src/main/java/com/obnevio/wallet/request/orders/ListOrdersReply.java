/*
 * Holds one page of orders, filled by Gson from the list reply. Only the orders list is parcelled,
 * so a page can be put into an Intent.
 */
package com.obnevio.wallet.request.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

import java.util.List;

/**
 * One page of the wallet's order list (/third/wallet/orders/v1/list); parcelled so the first page
 * can travel to the order history screen.
 */
public class ListOrdersReply extends Reply implements Parcelable {
    public List<Order> orders;

    public ListOrdersReply() {
    }

    protected ListOrdersReply(Parcel in) {
        // Reads back what writeTypedList wrote; a list written as null comes back as null.
        orders = in.createTypedArrayList(Order.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only field parcelled, so any field added later is lost across a parcel
        // unless both sides write and read it.
        dest.writeTypedList(orders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild the object.
     */
    public static final Creator<ListOrdersReply> CREATOR = new Creator<ListOrdersReply>() {
        @Override
        public ListOrdersReply createFromParcel(Parcel in) {
            return new ListOrdersReply(in);
        }

        @Override
        public ListOrdersReply[] newArray(int size) {
            return new ListOrdersReply[size];
        }
    };
}
