package com.evernote.messages

/**
 * What an upgrade interstitial screen is to do next: its action, the plan chosen for a purchase,
 * and the options that led there (for tracking).
 */
data class MessageCard(
        val action: MessageAction,
        val subscriptionInfo: SubscriptionInfo? = null,
        val options: Options = Options()
) {
    enum class MessageAction {
        SHOW_INTERSTITIAL, SHOW_INTERSTITIAL_VARIANT, SHOW_DIALOG, CLOSE_DIALOG, PURCHASE, CLOSE_INTERSTITIAL
    }

    data class Options(val startTrial: Boolean = false, val continueWithBasic: Boolean = false)
}
