package com.obnevio.wallet.request.reply.model;

/**
 * Where an order's discount came from; the code is the ordinal, which Order parcels.
 */
public enum DiscountSource {
    NONE,
    COUPON,
    PROMOTION;

    public int source() {
        return ordinal();
    }
}
