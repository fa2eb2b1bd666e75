package com.obnevio.vip.ui

/** The account's time-VIP subscription as the order history screen shows it. */
enum class PaidState {
    /** Auto-renewal is on (it can be cancelled). */
    SUBSCRIBED,

    /** Auto-renewal was cancelled; the paid period is still running. */
    UN_RENEWAL_ACTIVE,

    /** Cancelled. */
    CANCELED,

    /** No subscription. */
    NOT_SUBSCRIBED
}
