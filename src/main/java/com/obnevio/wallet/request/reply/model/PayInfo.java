/*
 * Holds the WeChat app-pay parameters parsed by Gson from an order's payInfo JSON; field names
 * match the JSON keys.
 */
package com.obnevio.wallet.request.reply.model;

import com.google.gson.annotations.SerializedName;

public class PayInfo {

    public String timestamp;
    public String partnerid;
    public String _EXPIRE_TIME;
    public String noncestr;
    public String appid;
    public String prepayid;
    public String sign;

    /**
     * package is a Java keyword, so the JSON key is mapped to pkg.
     */
    @SerializedName("package")
    public String pkg;
}
