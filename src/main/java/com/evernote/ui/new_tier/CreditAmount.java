/*
 * Holds per-channel amounts for the wxpay and alipay channels, each with a discounted counterpart,
 * all as strings, and passes them through a Parcel. The two lookup methods choose a field with a
 * single boolean flag.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class CreditAmount implements Parcelable {

    public static final Creator<CreditAmount> CREATOR = new Creator<CreditAmount>() {
        @Override
        public CreditAmount createFromParcel(Parcel in) {
            return new CreditAmount(in);
        }

        @Override
        public CreditAmount[] newArray(int size) {
            return new CreditAmount[size];
        }
    };
    public String wxpay;
    public String alipay;
    public String alipayDiscountedValue;
    public String wxpayDiscountedValue;

    /**
     * Reads the four strings in the same order writeToParcel writes them. Swapping any two would
     * silently exchange values between channels.
     */
    protected CreditAmount(Parcel in) {
        wxpay = in.readString();
        alipay = in.readString();
        alipayDiscountedValue = in.readString();
        wxpayDiscountedValue = in.readString();
    }

    /**
     * 获取微信/支付宝的入账金额
     *
     * @param isWechatPay true: 微信支付；false: 支付宝支付
     * @return String
     */
    public String getCreadit(boolean isWechatPay) {
        // Only the undiscounted field is returned, and the discounted values are not consulted.
        return isWechatPay ? this.wxpay : this.alipay;
    }

    /**
     * 该支付方式是否有多少入账金额
     *
     * @param isWechatPay true: 微信支付；false: 支付宝支付
     * @return boolean
     */
    public boolean isCredited(boolean isWechatPay) {
        String amount = isWechatPay ? this.wxpay : this.alipay;
        // Null and "" both count as not credited, while an amount such as "0" still counts as
        // credited.
        return !TextUtils.isEmpty(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wxpay);
        dest.writeString(this.alipay);
        dest.writeString(this.alipayDiscountedValue);
        dest.writeString(this.wxpayDiscountedValue);
    }
}
