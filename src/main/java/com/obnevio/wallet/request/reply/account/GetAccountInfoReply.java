package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * The wallet account's security settings; the wallet counts as complete only when all are on.
 */
public class GetAccountInfoReply extends Reply {
    public Account account;

    public static class Account {
        public boolean bindCellPhone;
        public boolean bindTradePasscode;
        public boolean bindWechat;
        public boolean enable2Step;
    }
}
