package com.evernote.payment;

import json.JsonName;

public class PlaceOrderRequestParams {
    @JsonName("auth")
    public String mAuth;
    @JsonName("channel")
    public int channel;
    @JsonName("offer")
    public String offer;
    @JsonName("store")
    public String store;
    @JsonName("proratedPay")
    public String proratedPay;
    @JsonName("sku")
    public String sku;
    @JsonName("version")
    public String version;
}
