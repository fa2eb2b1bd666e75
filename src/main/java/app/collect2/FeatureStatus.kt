package app.collect2

/**
 * Only ACCOUNT_TOO_NEW and BLOCKED keep the entry point visible.
 */
enum class FeatureStatus(val showEntryPoint: Boolean) {
    NO_ACCOUNT(false),
    WRONG_TEST_GROUP(false),
    ACCOUNT_TOO_NEW(true),
    BLOCKED(true)
}
