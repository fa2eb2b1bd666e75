/*
 * Describes one product offered with a promotion and passes it through a Parcel; BundledProducts
 * carries lists of these. Each product has int prices alongside their display strings, links for
 * its icon and agreement, and a selected flag.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Product implements Parcelable {

    public String promotionName;

    public String productCode;

    public String productName;

    public int price;

    public String priceDisplay;

    public int totalPrice;

    public String totalPriceDisplay;

    public String iconUrl;

    public String agreementUrl;

    /**
     * 是否点中
     */
    public boolean selected;

    /**
     * Must read the fields in the same order and with the same types that writeToParcel uses. An
     * extra or missing field shifts every later read.
     */
    protected Product(Parcel in) {
        promotionName = in.readString();
        productCode = in.readString();
        productName = in.readString();
        price = in.readInt();
        priceDisplay = in.readString();
        totalPrice = in.readInt();
        totalPriceDisplay = in.readString();
        iconUrl = in.readString();
        agreementUrl = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.promotionName);
        dest.writeString(this.productCode);
        dest.writeString(this.productName);
        dest.writeInt(this.price);
        dest.writeString(this.priceDisplay);
        dest.writeInt(this.totalPrice);
        dest.writeString(this.totalPriceDisplay);
        dest.writeString(this.iconUrl);
        dest.writeString(this.agreementUrl);
        // selected is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

}
