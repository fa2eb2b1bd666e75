/*
 * Holds one SKU's original price as an int for each of three payment channels and returns the one
 * for a given channel. It is parceled as three ints in field order.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.privilege.PayChannel;

@Keep
public class SkuRealPrice implements Parcelable {
    public int alipay;
    public int wxpay;
    public int balancepay;

    /**
     * Reads in the order writeToParcel writes; a different order would swap the channel prices.
     */
    protected SkuRealPrice(Parcel in) {
        alipay = in.readInt();
        wxpay = in.readInt();
        balancepay = in.readInt();
    }

    public static final Creator<SkuRealPrice> CREATOR = new Creator<SkuRealPrice>() {
        @Override
        public SkuRealPrice createFromParcel(Parcel in) {
            return new SkuRealPrice(in);
        }

        @Override
        public SkuRealPrice[] newArray(int size) {
            return new SkuRealPrice[size];
        }
    };

    /**
     * BALANCE_PAY maps to balancepay, while any channel other than the three listed, including
     * null, falls back to the Alipay price.
     */
    public int getPriceByPaymentWay(PayChannel platform) {
        if (platform == PayChannel.ALI_PAY) {
            return alipay;
        } else if (platform == PayChannel.WX_PAY) {
            return wxpay;
        } else if (platform == PayChannel.BALANCE_PAY) {
            return balancepay;
        }

        return alipay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alipay);
        dest.writeInt(wxpay);
        dest.writeInt(balancepay);
    }
}
