/*
 * One line item of an order. Its ints, longs and strings are parcelled in a single fixed order
 * shared by the Parcel constructor and writeToParcel. The fields are package-private, so only code
 * in this package reads them directly.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import payment.PayType;

public class OrderDetail implements Parcelable {
    int orderDetailsId;
    int orderId;
    int productId;
    String productName;
    String productCode;
    int unitPrice;
    int quantity;
    int totalPrice;
    int chargedPrice;
    int userId;
    long createdTime;
    long modifiedTime;
    OrderStatus status;
    String orderNumber;
    PayType payType;


    /**
     * Mirrors writeToParcel field for field; both sides must change together, because values are
     * matched by position alone.
     */
    protected OrderDetail(Parcel in) {
        orderDetailsId = in.readInt();
        orderId = in.readInt();
        productId = in.readInt();
        productName = in.readString();
        productCode = in.readString();
        unitPrice = in.readInt();
        quantity = in.readInt();
        totalPrice = in.readInt();
        chargedPrice = in.readInt();
        userId = in.readInt();
        // Times use readLong to match writeLong; reading one with readInt would misalign every
        // field after it.
        createdTime = in.readLong();
        modifiedTime = in.readLong();
        orderNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderDetailsId);
        dest.writeInt(orderId);
        dest.writeInt(productId);
        dest.writeString(productName);
        dest.writeString(productCode);
        dest.writeInt(unitPrice);
        dest.writeInt(quantity);
        dest.writeInt(totalPrice);
        dest.writeInt(chargedPrice);
        dest.writeInt(userId);
        dest.writeLong(createdTime);
        dest.writeLong(modifiedTime);
        dest.writeString(orderNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild OrderDetail objects from a Parcel.
     */
    public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
        @Override
        public OrderDetail createFromParcel(Parcel in) {
            return new OrderDetail(in);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    };
}
