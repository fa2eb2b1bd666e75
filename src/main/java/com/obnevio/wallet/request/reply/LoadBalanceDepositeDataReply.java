package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.Reply;

import java.util.List;

/**
 * Answer to the recharge screen's load: the balance top-ups on sale.
 */
public class LoadBalanceDepositeDataReply extends Reply {
    public List<BalanceDeposite> balanceDeposites;

    /**
     * One top-up: the product code an order is created with, its name, the price paid and the
     * amount credited to the balance, both in cents.
     */
    public static class BalanceDeposite {
        public String productCode;
        public String productName;
        public int priceInCents;
        public int amountInCents;
    }
}
