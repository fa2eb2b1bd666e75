package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One purchasable period (month or year) of a tier, as the payment-info response describes it
 * (read with Gson): store SKU code, display price, real prices per channel, credit amount,
 * incentives and the renewal date.
 */
public class ServicePeriodSkuData implements Parcelable {
    public String skuCode;
    public String price;
    /** The yearly price per month, for "billed annually" labels. */
    public String priceAsMonthlyAmount;
    public SkuRealPrice realPrice;
    public CreditAmount creditAmount;
    public IncentiveListModel incentive;
    public String renewalDate;
    public boolean selectable;
    public boolean isRecurring;

    public ServicePeriodSkuData() {
    }

    /** Read order must match writeToParcel. */
    protected ServicePeriodSkuData(Parcel in) {
        skuCode = in.readString();
        price = in.readString();
        priceAsMonthlyAmount = in.readString();
        realPrice = in.readParcelable(SkuRealPrice.class.getClassLoader());
        creditAmount = in.readParcelable(CreditAmount.class.getClassLoader());
        incentive = in.readParcelable(IncentiveListModel.class.getClassLoader());
        renewalDate = in.readString();
        selectable = in.readByte() != 0;
        isRecurring = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuCode);
        dest.writeString(price);
        dest.writeString(priceAsMonthlyAmount);
        dest.writeParcelable(realPrice, flags);
        dest.writeParcelable(creditAmount, flags);
        dest.writeParcelable(incentive, flags);
        dest.writeString(renewalDate);
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (isRecurring ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServicePeriodSkuData> CREATOR = new Creator<ServicePeriodSkuData>() {
        @Override
        public ServicePeriodSkuData createFromParcel(Parcel in) {
            return new ServicePeriodSkuData(in);
        }

        @Override
        public ServicePeriodSkuData[] newArray(int size) {
            return new ServicePeriodSkuData[size];
        }
    };
}
