package tier

/** The account's subscription tier, from the service level (see BaseAccount.type). */
enum class AccountTier {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO
}
