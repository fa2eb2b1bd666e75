/*
 * Gson fills rsakey from the key reply; it holds the key string and its expiry time.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.Reply;
import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

/**
 * Answer to the encryption-key query.
 */
public class GetRsaPrivateKeyReply extends Reply {
    public RsaPrivateKey rsakey;
}
