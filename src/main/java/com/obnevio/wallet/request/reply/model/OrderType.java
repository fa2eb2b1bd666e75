package com.obnevio.wallet.request.reply.model;

/**
 * What an order buys; the code is the ordinal, which Order parcels.
 */
public enum OrderType {
    MEMBERSHIP,
    RECHARGE,
    TRANSCRIPTION;

    public int type() {
        return ordinal();
    }
}
