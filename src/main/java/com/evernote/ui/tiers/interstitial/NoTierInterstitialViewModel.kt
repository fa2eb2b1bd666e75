/*
 * Drives the device-limit interstitial's state from an upgrade flow and logs an analytics event
 * for each state it reaches. The state stream is formed by merging the upgrade flow's UI event
 * observables and binding them in setUpStreams. The view model then subscribes to its own state
 * and maps each MessageCard action to one or more named events, all logged under the category
 * "upgrade_basic" with the offer code.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.MessageCard
import com.evernote.messages.InterstitialUiEvent
import com.evernote.messages.TemplateGalleryUiEvent
import com.evernote.android.experiment.Experiment
import rb.ExperimentVariant
import io.reactivex.Observable

class NoTierInterstitialViewModel(private val eventTracker: AnalyticsTracker, private val offerCode: String, experiment: Experiment<ExperimentVariant>)
: ObservableViewModel<MessageCard, InterstitialUiEvent>() {
    /**
     * The flow is given the monthly and yearly product ids, plus a flag that is true only for the
     * B_CONDENSED_BILLING_PICKER experiment group.
     */
    private val upgradeFlow = TemplateGalleryUiEvent(
            uiEvents(),
            "premium_1mon",
            "premium_1year",
            experiment.getGroup() == ExperimentVariant.B_CONDENSED_BILLING_PICKER)

    override fun setUpStreams() {
        val uiEvents = Observable
                .merge(upgradeFlow.getUiEventsObservables())
        // bindState must run before observeState is subscribed, so that the tracking below sees
        // the merged events.
        bindState(uiEvents)

        autoDispose(observeState()).subscribe { event ->
            when(event.action) {
                MessageCard.MessageAction.SHOW_INTERSTITIAL -> trackUpgradeEvent("saw_device_interstitial")
                MessageCard.MessageAction.SHOW_INTERSTITIAL_VARIANT -> trackUpgradeEvent("saw_device_interstitial")
                // The subscription is inserted through a string template, so a null
                // subscriptionInfo produces "selected_premium_null".
                MessageCard.MessageAction.PURCHASE -> trackUpgradeEvent("selected_premium_${event.subscriptionInfo?.subscription}")
                MessageCard.MessageAction.CLOSE_INTERSTITIAL -> trackUpgradeEvent("cancel_device_interstitial")
                // Opening the picker logs two events in this order: the continue, then the picker
                // view.
                MessageCard.MessageAction.SHOW_DIALOG -> {
                    trackUpgradeEvent("continue_device_interstitial")
                    trackUpgradeEvent("saw_picker")
                }
                MessageCard.MessageAction.CLOSE_DIALOG -> trackUpgradeEvent("cancel_picker")
                else -> {}
            }
        }
    }

    /**
     * Every event shares the "upgrade_basic" category and this instance's offerCode.
     */
    private fun trackUpgradeEvent(event: String) {
        eventTracker.trackDataWarehouseEvent("upgrade_basic", event, offerCode)
    }
}
