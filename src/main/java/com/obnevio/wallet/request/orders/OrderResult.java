/*
 * Reply to an order create call, carrying the created Order and a code string on top of the base
 * Reply fields.
 */
package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Reply;

public class OrderResult extends Reply {

    public static final String FREE_TRIAL_ORDER_EXISTED = "FREE_TRIAL_ORDER_EXISTED";

    public Order order;
    public String code;
}
