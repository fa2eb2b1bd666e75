package com.evernote.billing;

/**
 * Codes of the store's in-app billing service.
 */
public final class Consts {

    private Consts() {
    }

    /** Response codes, in the order of their numbers (RESULT_OK is 0). */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED
    }

    /** State of one purchase. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED,
        PENDING
    }
}
