package com.evernote.payment;

import json.JsonName;

public class PaymentQueryParam {
    @JsonName("auth")
    public String mAuth;
    @JsonName("channel")
    public int mChannel;
    @JsonName("offer")
    public String mOffer;
    @JsonName("orderNumber")
    public String mOrderNumber;
}
