/*
 * Describes a bundle of products identified by their codes, with int prices next to display
 * strings, and passes it through a Parcel. BundledProducts carries a list of these.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ProductBundle implements Parcelable {

    public String[] productCodes;

    public int price;

    public String priceDisplay;

    public int totalPrice;

    public String totalPriceDisplay;

    protected ProductBundle(Parcel in) {
        // The codes array is read first, matching writeToParcel, followed by the prices in int,
        // string, int, string order.
        productCodes = in.createStringArray();
        price = in.readInt();
        priceDisplay = in.readString();
        totalPrice = in.readInt();
        totalPriceDisplay = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.productCodes);
        dest.writeInt(this.price);
        dest.writeString(this.priceDisplay);
        dest.writeInt(this.totalPrice);
        dest.writeString(this.totalPriceDisplay);
    }

    public static final Creator<ProductBundle> CREATOR = new Creator<ProductBundle>() {
        @Override
        public ProductBundle createFromParcel(Parcel in) {
            return new ProductBundle(in);
        }

        @Override
        public ProductBundle[] newArray(int size) {
            return new ProductBundle[size];
        }
    };
}
