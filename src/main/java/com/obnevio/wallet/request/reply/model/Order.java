/*
 * Order model that passes between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel read and write the same fields in the same order, and enum fields travel as ints.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import payment.PayType;

public class Order implements Parcelable {
    public int orderId;
    public int userId;
    public int quantity;
    public int totalPrice;
    public int chargedPrice;
    public String currency;
    public long createdTime;
    public long modifiedTime;
    public OrderStatus status;
    public String orderNumber;
    public PayType payType;
    public String externalOrderNumber;

    public int discountSourceId;
    public DiscountSource discountSource;
    public int discountValue;

    public int balanceChange;
    public int displayChange;
    public String displayCurrency;
    public OrderType orderType;

    public List<OrderDetail> orderDetails;


    public String title;


    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering or inserting a field on one side shifts every later value.
     */
    protected Order(Parcel in) {
        orderId = in.readInt();
        userId = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        currency = in.readString();
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        // The int is used as an index into values(); any value outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException, and the same holds for the other enum reads.
        status = OrderStatus.values()[in.readInt()];
        orderNumber = in.readString();
        payType = PayType.values()[in.readInt()];
        externalOrderNumber = in.readString();
        // discountValue comes before discountSource and discountSourceId here, unlike the field
        // declarations; both sides follow this parcel order, not the declaration order.
        discountValue = in.readInt();
        discountSource = DiscountSource.values()[in.readInt()];
        discountSourceId = in.readInt();
        title = in.readString();
        balanceChange = in.readInt();
        displayChange = in.readInt();
        displayCurrency = in.readString();
        orderType = OrderType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // status, payType, discountSource and orderType must all be non-null before writing, since
        // each is dereferenced for its int code.
        dest.writeInt(orderId);
        dest.writeInt(userId);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeString(currency);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeInt(status.status());
        dest.writeString(orderNumber);
        dest.writeInt(payType.payType());
        dest.writeString(externalOrderNumber);
        dest.writeInt(discountValue);
        dest.writeInt(discountSource.source());
        dest.writeInt(discountSourceId);
        dest.writeString(title);
        dest.writeInt(balanceChange);
        dest.writeInt(displayChange);
        dest.writeString(displayCurrency);
        dest.writeInt(orderType.type());
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild Orders from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
