package billing

/** Where a purchase is made: Google Play, the Amazon app store, or the web. */
enum class BillingProvider {
    GOOGLE,
    AMAZON,
    WEB
}
