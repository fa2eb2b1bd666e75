package app.collect2

/**
 * ACCOUNT_TOO_NEW, BLOCKED and ELIGIBLE keep the entry point visible.
 */
enum class FeatureStatus(val showEntryPoint: Boolean) {
    NO_ACCOUNT(false),
    WRONG_TEST_GROUP(false),
    ACCOUNT_TOO_NEW(true),
    BLOCKED(true),
    /** Collect may run for the account. */
    ELIGIBLE(true)
}
