package com.obnevio.wallet.request.pay;

/**
 * Body of the wallet's pay-by-balance call: the order to pay and the client kind
 * (ClientType ordinal).
 */
public class PayByBalanceRequest {
    public String orderNumber;
    public int clientType;
}
