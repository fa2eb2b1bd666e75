package com.evernote.messages;

import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.tracker.Tracker;

/**
 * The "what you can do" card series (the HVA carousel of the note list): whether it is still
 * running for this install, and its analytics events.
 */
public final class HvaCards {
    private static final String CATEGORY = "hva_cards";

    private HvaCards() {
    }

    /**
     * True while the series runs: the device is in the carousel test group and the intro card has
     * not been dismissed or blocked.
     */
    public static boolean isCardSeriesActive() {
        HvaCarouselExperiment.HvaCarouselGroup group = TestGroups.getEnabledTestGroupNonNull(GtmExperiment.HVA_CAROUSEL);
        if (group != HvaCarouselExperiment.HvaCarouselGroup.B_HVA_CAROUSEL) {
            return false;
        }
        MessageTypes.CardState state = MessageManager.getInstance().getState(MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD);
        return state != MessageTypes.CardState.DISMISSED && state != MessageTypes.CardState.USER_DISMISSED
                && state != MessageTypes.CardState.DISMISSED_FOREVER && state != MessageTypes.CardState.BLOCKED
                && state != MessageTypes.CardState.COMPLETE;
    }

    /** An event of the series, e.g. ("clip", "satisfied") when its clip step was done. */
    public static void logEvent(String action, String label) {
        Tracker.trackEvent(CATEGORY, action, label, null);
    }
}
