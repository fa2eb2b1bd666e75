/*
 * Pairs the user's TierData with the SKU list per service level and passes both through a Parcel
 * in the order tierData, skuData. Queries tolerate a missing part. A null skuData gives null SKU
 * data and makes every level unselectable, and a null tierData makes both payment-type checks
 * false.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.auth.ServiceLevel;

@Keep
public class PaymentInfoModel implements Parcelable {

    public TierData tierData;
    public ServiceLevelSkuListModel skuData;

    protected PaymentInfoModel(Parcel in) {
        tierData = in.readParcelable(TierData.class.getClassLoader());
        skuData = in.readParcelable(ServiceLevelSkuListModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 通过服务等级找到对应的skumodel
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel serviceLevel) {
        // Delegates the lookup to ServiceLevelSkuListModel and returns null when no SKU list is
        // present.
        if (skuData != null) {
            return skuData.getServiceLevelSkuData(serviceLevel);
        }
        return null;
    }

    public TierData getTierData() {
        return tierData;
    }

    /**
     * 判断用户是否为苹果平台的会员
     *
     * @return boolean
     */
    public boolean isFromITunesIOS() {
        // TextUtils.equals treats a null currentPaymentType as unequal, so the result is false.
        return tierData != null && TextUtils.equals(tierData.currentPaymentType, "ITUNES_IOS");
    }

    /**
     * 判断用户是否为MAC平台的会员
     *
     * @return boolean
     */
    public boolean isFromITunesMAC() {
        return tierData != null && TextUtils.equals(tierData.currentPaymentType, "ITUNES_MAC");
    }

    /**
     * 判断对应的tier是否为可以选择
     */
    public boolean isSelectableAccordingToLevel(ServiceLevel serviceLevel) {
        if (skuData == null) {
            return false;
        }
        // Only PLUS, PREMIUM and PRO can be selectable, and only when their entry exists with
        // selectable set; every other level returns false. A null serviceLevel throws
        // NullPointerException at the switch.
        switch (serviceLevel) {
            case PLUS:
                return skuData.plus != null && skuData.plus.selectable;
            case PREMIUM:
                return skuData.premium != null && skuData.premium.selectable;
            case PRO:
                return skuData.pro != null && skuData.pro.selectable;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tierData, flags);
        dest.writeParcelable(skuData, flags);
    }

    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };
}
