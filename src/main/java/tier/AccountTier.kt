package tier

/** The account's subscription tier, from the service level (see BaseAccount.type). */
enum class AccountTier {
    BASIC,
    PLUS,
    PREMIUM,
    BUSINESS,
    PRO;

    /**
     * The tier as the editor's web code and the template gallery name it: the lower-case constant
     * name ("basic", "plus", "premium", "business", "pro").
     */
    fun toStringValue(): String = name.lowercase()
}
