/*
 * Holds a promotion's title and name plus its products and product bundles, and flattens them into
 * an Android Parcel and back. writeToParcel and the Parcel constructor reached through CREATOR
 * must handle the four fields in the same order: title, name, products, bundles.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BundledProducts implements Parcelable {

    public String promotionTitle;

    public String promotionName;

    public List<Product> products;

    public List<ProductBundle> productBundles;

    protected BundledProducts(Parcel in) {
        promotionTitle = in.readString();
        promotionName = in.readString();
        // Fields are still null at this point, so a fresh list is created before readList fills it
        // with the elements read from the parcel.
        if (products == null) {
            products = new ArrayList<>();
        }
        // Reading with Product's class loader lets the Parcelable elements be rebuilt as Product
        // objects.
        in.readList(products, Product.class.getClassLoader());
        if (productBundles == null) {
            productBundles = new ArrayList<>();
        }
        in.readList(productBundles, ProductBundle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotionTitle);
        dest.writeString(promotionName);
        dest.writeList(products);
        dest.writeList(productBundles);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BundledProducts> CREATOR = new Creator<BundledProducts>() {
        @Override
        public BundledProducts createFromParcel(Parcel in) {
            return new BundledProducts(in);
        }

        @Override
        public BundledProducts[] newArray(int size) {
            return new BundledProducts[size];
        }
    };
}
