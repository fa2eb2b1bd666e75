/*
 * Holds the month and year ServicePeriodSkuData of one purchase mode and carries them through a
 * Parcel, writing monthSku then yearSku. Either may be null, since writeParcelable and
 * readParcelable both handle null.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

/** The month and year periods of one way of buying a tier (one-time or recurring). */
public class ServicePeriodListSkuData implements Parcelable {
    public ServicePeriodSkuData monthSku;
    public ServicePeriodSkuData yearSku;

    public ServicePeriodListSkuData() {
    }

    /**
     * Reads in the same order writeToParcel writes (month, then year). Swapping either side would
     * load the year period into monthSku.
     */
    protected ServicePeriodListSkuData(Parcel in) {
        // Uses ServicePeriodSkuData's class loader so its CREATOR can be found when the item is
        // read back.
        monthSku = in.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        yearSku = in.readParcelable(ServicePeriodSkuData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(monthSku, flags);
        dest.writeParcelable(yearSku, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServicePeriodListSkuData> CREATOR = new Creator<ServicePeriodListSkuData>() {
        @Override
        public ServicePeriodListSkuData createFromParcel(Parcel in) {
            return new ServicePeriodListSkuData(in);
        }

        @Override
        public ServicePeriodListSkuData[] newArray(int size) {
            return new ServicePeriodListSkuData[size];
        }
    };
}
