/*
 * Public-field body for an order create request; every field starts as null.
 */
package com.obnevio.wallet.request.orders;

public class CreateOrderRequest {
    public String productCode;
    public String orderType;
    public String offerCode;
    public String payType;
    public String redemptionCode;
}
