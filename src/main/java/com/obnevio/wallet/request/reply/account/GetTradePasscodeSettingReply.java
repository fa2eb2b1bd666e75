package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Whether paying from the wallet asks for the trade passcode.
 */
public class GetTradePasscodeSettingReply extends Reply {
    public boolean enableTradePasscode;
}
