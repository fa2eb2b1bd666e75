package datamodel

/** The user's premium status as stored in the account preferences ("user_premium_status"). */
enum class PremiumStatus(val value: Int) {
    NONE(0)
}
