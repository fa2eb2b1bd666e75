package com.obnevio.wallet.request.reply.model;

/**
 * The key the wallet encrypts the trade passcode with, and when (epoch milliseconds) it expires.
 */
public class RsaPrivateKey {
    public String publicKey;
    public long expireTime;
}
