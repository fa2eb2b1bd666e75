package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The user's current tier as the payment screens need it: how the current subscription was paid,
 * the credit plan for an upgrade and the days left on the current tier. Parcel order is
 * currentPaymentType, creditPlan, daysLeft and must match writeToParcel.
 */
@Keep
public class TierData implements Parcelable {

    public static final Creator<TierData> CREATOR = new Creator<TierData>() {
        @Override
        public TierData createFromParcel(Parcel in) {
            return new TierData(in);
        }

        @Override
        public TierData[] newArray(int size) {
            return new TierData[size];
        }
    };

    /** How the current subscription was paid, such as "ITUNES_IOS" or "ITUNES_MAC". */
    public String currentPaymentType;
    /** 1 when the unused time of the current tier is credited towards an upgrade. */
    public int creditPlan;
    /** Days left on the current tier. */
    public int daysLeft;

    public TierData() {
    }

    protected TierData(Parcel in) {
        currentPaymentType = in.readString();
        creditPlan = in.readInt();
        daysLeft = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentPaymentType);
        dest.writeInt(creditPlan);
        dest.writeInt(daysLeft);
    }
}
