/*
 * Forwards tracking events to the static Tracker: each event becomes either an event hit with its
 * category, action, label, value and custom dimensions, or a screen view.
 */
package com.evernote.client.tracker

import com.evernote.android.arch.appstart.ProcessType
import app.tracking.MainProcessTracker
import app.tracking.TrackingEvent

class ClipperTrackingProcessor(process: ProcessType): MainProcessTracker(process) {

    override fun handleEvent2(event: TrackingEvent) {
        val trackingEvent = event
        // Only the Event and ScreenView kinds are forwarded; an event matching neither branch is
        // dropped without tracking.
        when (trackingEvent) {
            is TrackingEvent.Event -> {
                Tracker.trackEvent(
                    trackingEvent.category,
                    trackingEvent.action,
                    trackingEvent.label,
                    trackingEvent.value,
                    trackingEvent.customDimensions)
            }

            is TrackingEvent.ScreenView -> {
                Tracker.trackScreen(trackingEvent.screenName)
            }
        }
    }
}
