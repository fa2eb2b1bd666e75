package com.evernote.android.collect

/**
 * Outcome of the daily check whether collect may run again for an account that was too new.
 */
enum class CollectBlockState {
    /** Collect may run (again); the daily check is no longer needed. */
    UNBLOCKED,

    /** Still blocked, or not known yet; checked again the next day. */
    POSSIBLY_BLOCKED
}
