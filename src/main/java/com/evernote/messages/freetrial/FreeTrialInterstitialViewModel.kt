/*
 * Backs the free trial interstitial. It builds its state from the UI events through a
 * TemplateGalleryUiEvent set up with two offer identifiers. For each state emitted, it logs one or
 * two analytics events, chosen by the state's action. The tracking subscription is tied to the
 * view model's lifetime through autoDispose.
 */
package com.evernote.messages.freetrial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.InterstitialUiEvent
import com.evernote.messages.MessageCard
import com.evernote.messages.TemplateGalleryUiEvent
import io.reactivex.Observable

class FreeTrialInterstitialViewModel(eventTracker: AnalyticsTracker) : ObservableViewModel<MessageCard, InterstitialUiEvent>() {
    private val eventTracker: AnalyticsTracker = eventTracker
    /**
     * Created at construction from uiEvents(), so the offer streams exist before setUpStreams
     * binds them.
     */
    private val offers = TemplateGalleryUiEvent(uiEvents(),
            "premium_1mon_offer_001",
            "premium_1year_offer_001",
            false)

    override fun setUpStreams() {
        bindState(Observable
                .merge(offers.getUiEventsObservables()))

        // Actions not listed below are ignored.
        autoDispose(observeState())
                .subscribe { state ->
                    when (state.action) {
                        MessageCard.MessageAction.SHOW_INTERSTITIAL -> {
                            eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_shown")
                        }
                        MessageCard.MessageAction.PURCHASE -> {
                            // A trial start and a plain purchase are logged under different
                            // experiments; the plain purchase label names the chosen subscription.
                            if (state.options.startTrial) {
                                eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_start_clicked")
                            } else {
                                eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_27022_BillingPresentation", "${state.subscriptionInfo?.subscription}_selected")
                            }
                        }
                        MessageCard.MessageAction.CLOSE_INTERSTITIAL -> {
                            // Continue-with-basic closes log two events, continue_with_basic then
                            // free_trial_modal_dismissed; other closes log only the second.
                            if (state.options.continueWithBasic) {
                                eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "continue_with_basic")
                            }
                            eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_dismissed")
                        }
                        MessageCard.MessageAction.SHOW_DIALOG -> {
                            // Logs the same label as a PURCHASE with startTrial set.
                            eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", "free_trial_modal_start_clicked")
                        }
                        MessageCard.MessageAction.CLOSE_DIALOG -> {
                            eventTracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_27022_BillingPresentation", "cancel_clicked")
                        }
                        else -> {
                        }
                    }
                }
    }
}
