package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

/**
 * A third-party (Alipay / WeChat Pay) order with the parameters its payment app needs; payInfo is
 * the JSON (WeChat, read as PayInfo) or signed string (Alipay) the service returns.
 */
public class OrderWithPayInfo extends Reply {
    public Order order;
    public String payInfo;
}
