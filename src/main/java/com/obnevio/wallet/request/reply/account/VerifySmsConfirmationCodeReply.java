package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;

/**
 * Answer to checking an SMS code: the sign that proves it, empty when the code was wrong.
 */
public class VerifySmsConfirmationCodeReply extends Reply {
    public String sign;
}
