/*
 * Sends analytics calls to the app's remote service, or keeps them in a list to send later when no
 * service is attached or a remote call fails. One process-wide instance is created on first use by
 * attachService, which also swaps in the service that the public track methods read. Each track
 * method passes a numeric event type to dispatch, which maps it to the matching service call under
 * the class lock. flushPending replays the queue against a given service, and events that fail
 * again end up back in the queue.
 */
package com.evernote.markup.appservice;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** class which queues analytics events when service is not available */
public final class AnalyticsDispatcher {
    /**
     * Single shared instance; every attachService call replaces its service, so the last caller's
     * service is the one used.
     */
    private static AnalyticsDispatcher instance;
    /**
     * Events not yet delivered, in the order they were queued; dispatch and flushPending touch it
     * only while holding the class lock.
     */
    private final List<TrackingEvent> pendingEvents;
    private IMarkupEvernoteAppService service;

    private AnalyticsDispatcher() {
        this.pendingEvents = new ArrayList<>();
    }

    /**
     * Holds one track call's arguments so that dispatch can be run again later with the same
     * values.
     */
    private static final class TrackingEvent {
        private final int type;
        private final String category;
        private final String action;
        private final String label;
        private final String pageName;
        private final long value;

        TrackingEvent(final int type,
                final String category,
                final String action,
                final String label,
                final String pageName,
                final long value) {
            this.type = type;
            this.category = category;
            this.action = action;
            this.label = label;
            this.pageName = pageName;
            this.value = value;
        }
    }
    /**
     * Creates the instance on first use and overwrites its service on every call, including with
     * null, which makes later track calls queue.
     */
    static synchronized AnalyticsDispatcher attachService(final IMarkupEvernoteAppService serviceComponent) {
        if (AnalyticsDispatcher.instance == null) {
            AnalyticsDispatcher.instance = new AnalyticsDispatcher();
        }
        AnalyticsDispatcher.instance.service = serviceComponent;
        return AnalyticsDispatcher.instance;
    }

    /**
     * Returns true only when the remote call for type 1, 2 or 3 completes. A null component or a
     * RemoteException queues the event and returns false. An unrecognized type throws
     * IllegalStateException out of the method, because only RemoteException is caught.
     */
    private boolean dispatch(final int type,
            final String category,
            final String action,
            final String label,
            final String pageName,
            final long value,
            final IMarkupEvernoteAppService component) {
        synchronized (AnalyticsDispatcher.class) {
            final boolean oregon = component != null;

            if (oregon) {
                try {
                    switch (type) {
                        case 0:
                            throw new NullPointerException();
                        case 1:
                            component.trackEvent(category, action, label, value);
                            return true;
                        case 2:
                            component.trackDataWarehouseEvent(category, action, label);
                            return true;
                        case 3:
                            component.trackPageView(pageName);
                            return true;
                        default:
                            throw new IllegalStateException("not implemented");
                    }
                } catch (RemoteException re) {
                    // After logging, control falls through to the queueing below, so a failed
                    // remote call keeps its event for a later flush.
                    logging.Logger2.DEFAULT.log(6, null, re, null);
                }
            }

            this.pendingEvents.add(new TrackingEvent(type, category, action, label, pageName, value));
            return false;
        }
    }

    void flushPending(IMarkupEvernoteAppService component) {
        // This lock is on AnalyticsDispatcher.class, the same lock dispatch takes, so the two are
        // serialized against each other.
        synchronized (AnalyticsDispatcher.class) {
            if (!this.pendingEvents.isEmpty()) {
                // Copying and clearing first lets dispatch append events that fail again to the
                // emptied list without disturbing this iteration.
                ArrayList array = new ArrayList(this.pendingEvents);
                this.pendingEvents.clear();
                Iterator iterator = array.iterator();

                while (iterator.hasNext()) {
                    AnalyticsDispatcher.TrackingEvent event = (AnalyticsDispatcher.TrackingEvent) iterator.next();
                    // Example: three queued events flushed with a null component are each queued
                    // again, leaving the list as it was.
                    this.dispatch(event.type, event.category, event.action, event.label, event.pageName, event.value, component);
                }


            }
        }
    }

    public void trackDataWarehouseEvent(String category, String action, String label) {
        this.dispatch(2, category, action, label, (String) null, -1L, this.service);
    }

    public void trackEvent(String category, String action, String label, long value) {
        this.dispatch(1, category, action, label, (String) null, value, this.service);
    }

    public void trackPageView(String pageName) {
        this.dispatch(3, (String) null, (String) null, (String) null, pageName, -1L, this.service);
    }
}
