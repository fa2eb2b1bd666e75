/*
 * Dagger factory that supplies the offer code string, read from the provided activity's intent
 * extra, and returns an empty string when the extra is absent.
 */
package com.evernote.messages

class OfferCodeProvider(private val activityProvider: javax.inject.Provider<InterstitialActivity>) : dagger.internal.Factory<String> {

    override fun get(): String {
        val activity = activityProvider.get()
        return getOfferCode(activity)
    }

    companion object {
        @JvmStatic
        fun getOfferCode(activity: InterstitialActivity): String {
            return activity.intent.getStringExtra("OFFER_CODE_INTENT_EXTRA") ?: ""
        }
    }
}
