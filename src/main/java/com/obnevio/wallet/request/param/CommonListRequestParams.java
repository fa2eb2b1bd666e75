/*
 * Paging parameters for a list request. payType starts at -1 and productType at the TIME_VIP
 * feature value; page number and size start at 0.
 */
package com.obnevio.wallet.request.param;

import androidx.annotation.Keep;

import vip.VipFeature;

@Keep
public class CommonListRequestParams {

    public int payType = -1;
    public int pageNumber;
    public int pageSize;
    public int productType = VipFeature.TIME_VIP.getValue();
}
