package com.obnevio.wallet.request.reply.model;

/**
 * The user's wallet balance in cents (all of it, and the part not bought through an app store),
 * the currency unit it is shown in, and the client the last payment was made on.
 */
public class BalanceInfo {
    public long totalBalanceInCents;
    public long nonITunesBalanceInCents;
    public String balanceUnit;
    public ClientType previousPayClient;
}
