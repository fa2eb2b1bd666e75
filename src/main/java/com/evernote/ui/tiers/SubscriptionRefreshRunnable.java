package com.evernote.ui.tiers;

import com.evernote.client.SyncService;

import app.auth.ServiceLevel;

/**
 * Runs on its own thread when the account still reports another service level than the one just
 * bought: refreshes the user (and so the service level) from the service, then, when asked, tracks
 * the purchase on the UI thread. A failed refresh is logged; the next sync brings the level.
 */
class SubscriptionRefreshRunnable implements Runnable {

    private final TierSuccessConfirmationActivity activity;
    private final ServiceLevel confirmedLevel;
    private final ServiceLevel userLevel;
    private final boolean track;

    SubscriptionRefreshRunnable(TierSuccessConfirmationActivity activity, ServiceLevel confirmedLevel,
                                ServiceLevel userLevel, boolean track) {
        this.activity = activity;
        this.confirmedLevel = confirmedLevel;
        this.userLevel = userLevel;
        this.track = track;
    }

    @Override
    public void run() {
        try {
            SyncService.refreshUserAndPremiumInfo(activity.account.getSession());
            ServiceLevel refreshed = activity.account.getInfo().getCurrentServiceLevel();
            if (refreshed != confirmedLevel) {
                TierSuccessConfirmationActivity.log.warn("refreshSubscriptionInfo - level still " + refreshed
                        + " (was " + userLevel + "), expected " + confirmedLevel, null);
            }
        } catch (Exception e) {
            TierSuccessConfirmationActivity.log.error("refreshSubscriptionInfo - refresh failed", e);
        }
        if (track) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.trackSubscription();
                }
            });
        }
    }
}
