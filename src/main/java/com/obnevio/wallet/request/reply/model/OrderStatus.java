package com.obnevio.wallet.request.reply.model;

/**
 * State of an order; the code is the ordinal, which Order parcels.
 */
public enum OrderStatus {
    UNPAID,
    PAID,
    FAILED;

    public int status() {
        return ordinal();
    }
}
