/*
 * Groups the SKU data of three service tiers and maps a ServiceLevel to the matching tier's data.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.auth.ServiceLevel;

@Keep
public class ServiceLevelSkuListModel implements Parcelable {

    public ServiceLevelSkuData premium;
    public ServiceLevelSkuData plus;
    public ServiceLevelSkuData pro;

    protected ServiceLevelSkuListModel(Parcel in) {
    }

    public static final Creator<ServiceLevelSkuListModel> CREATOR = new Creator<ServiceLevelSkuListModel>() {
        @Override
        public ServiceLevelSkuListModel createFromParcel(Parcel in) {
            return new ServiceLevelSkuListModel(in);
        }

        @Override
        public ServiceLevelSkuListModel[] newArray(int size) {
            return new ServiceLevelSkuListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Any level other than PLUS, PREMIUM or PRO falls out of the switch and yields null.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel level) {
        switch (level) {
            case PLUS:
                return plus;

            case PREMIUM:
                return premium;

            case PRO:
                return pro;
        }

        return null;
    }
}
