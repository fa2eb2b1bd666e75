/*
 * Gson fills balanceInfo from the balance reply; it stays null when the body lacks that field.
 */
package com.obnevio.wallet.request.reply;

import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Answer to the balance query.
 */
public class GetBalanceReply extends Reply {
    public BalanceInfo balanceInfo;
}
