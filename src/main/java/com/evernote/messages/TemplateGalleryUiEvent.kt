package com.evernote.messages

import io.reactivex.Observable

/**
 * Turns the UI events of an upgrade interstitial into what the screen does next: show itself
 * (the variant with prices when condensedPicker), open or close the plan picker, buy the monthly
 * or yearly plan, or close.
 */
class TemplateGalleryUiEvent(
        private val events: Observable<InterstitialUiEvent>,
        private val monthlySku: String,
        private val yearlySku: String,
        private val condensedPicker: Boolean
) {

    private fun purchase(monthly: Boolean, options: MessageCard.Options = MessageCard.Options()): MessageCard {
        val sku = if (monthly) monthlySku else yearlySku
        return MessageCard(MessageCard.MessageAction.PURCHASE, SubscriptionInfo(if (monthly) "monthly" else "yearly", sku), options)
    }

    fun getUiEventsObservables(): List<Observable<MessageCard>> = listOf(
            events.ofType(InterstitialUiEvent.Resumed::class.java).map {
                MessageCard(if (condensedPicker) MessageCard.MessageAction.SHOW_INTERSTITIAL_VARIANT else MessageCard.MessageAction.SHOW_INTERSTITIAL)
            },
            events.ofType(InterstitialUiEvent.Close::class.java).map {
                MessageCard(MessageCard.MessageAction.CLOSE_INTERSTITIAL, options = MessageCard.Options(continueWithBasic = it.continueWithBasic))
            },
            events.ofType(InterstitialUiEvent.CancelPickerDialog::class.java).map { MessageCard(MessageCard.MessageAction.SHOW_DIALOG) },
            events.ofType(InterstitialUiEvent.PickerCancelled::class.java).map { MessageCard(MessageCard.MessageAction.CLOSE_DIALOG) },
            events.ofType(InterstitialUiEvent.PlanSelected::class.java).map { purchase(it.monthly) },
            events.ofType(InterstitialUiEvent.Purchase::class.java).map { purchase(it.monthly, MessageCard.Options(startTrial = it.startTrial)) },
            events.ofType(InterstitialUiEvent.Checkout::class.java).map { purchase(it.monthly) }
    )
}
