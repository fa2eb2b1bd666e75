package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Answer to checking the trade passcode.
 */
public class VerifyTradePasscodeReply extends Reply {
    public boolean result;
}
