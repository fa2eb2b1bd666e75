package com.evernote.client.tracker

import com.evernote.android.arch.appstart.ProcessType
import app.event.AbstractEventSender
import app.tracking.MainProcessTracker
import app.tracking.TrackingEvent

class ClipperTrackingProcessor(process: ProcessType): MainProcessTracker(process) {

    override fun handleEvent(event: AbstractEventSender.Event) {
        // The cast throws ClassCastException for any event that is not a TrackingEvent, so only
        // TrackingEvent instances may be routed here.
        val trackingEvent = event as TrackingEvent
        when (trackingEvent) {
            is TrackingEvent.CustomEvent -> {
                Tracker.trackEvent(
                    trackingEvent.category,
                    trackingEvent.action,
                    trackingEvent.label,
                    trackingEvent.value,
                    trackingEvent.customDimensions)
            }

            is TrackingEvent.ScreenView -> {
                // The screen view is reported with a null screen name, so nothing from the event
                // itself reaches the tracker.
                Tracker.trackScreen(null)
            }
        }
    }
}
