package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

/**
 * Body of the order-list request: which page of the user's orders, of which product.
 */
@Keep
public class ListOrdersRequest {
    public CommonListRequestParams commonParams = new CommonListRequestParams();
}
