/*
 * Gson-mapped fields for a payment query. Each field is serialized under its annotated JSON key;
 * for example, mOrderNumber becomes orderNumber.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentQueryParam {
    @SerializedName("auth")
    public String mAuth;
    @SerializedName("channel")
    public int mChannel;
    @SerializedName("offer")
    public String mOffer;
    @SerializedName("orderNumber")
    public String mOrderNumber;
}
