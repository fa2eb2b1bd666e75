/*
 * Gson-mapped parameters for placing an order. Each field is serialized under its annotated key,
 * so mAuth becomes auth while the others keep their names; channel is an int.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PlaceOrderRequestParams {
    @SerializedName("auth")
    public String mAuth;
    @SerializedName("channel")
    public int channel;
    @SerializedName("offer")
    public String offer;
    @SerializedName("store")
    public String store;
    @SerializedName("proratedPay")
    public String proratedPay;
    @SerializedName("sku")
    public String sku;
    @SerializedName("version")
    public String version;
}
