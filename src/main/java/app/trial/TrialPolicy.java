package app.trial;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;

import app.feature.TrialFeature;

/**
 * Very simple trial policy, where days of the trial are specified in the construtor.
 * Thus, such policy has no concept of pausing and stopping and resuming the trial.
 *
 * Uses AppAccountInfo for persisting the data.
 */
public class TrialPolicy implements TrialStatus {
    private AppAccountInfo settings;

    /**
     * Stored end time when no trial has been started.
     */
    public static final long NO_ACTIVATION_DATE = -1;
    private int trialDays;

    public TrialPolicy(BaseAccount account, int trialDays) {
        this.settings = account.getInfo();
        this.trialDays = trialDays;
    }

    @Override
    public boolean isExpired(TrialFeature feature) {
        long endTime = settings.getFeatureTrialEnd();
        if (endTime != NO_ACTIVATION_DATE && endTime < System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isTrialEnded(TrialFeature feature) {
        return isTrialStarted(TrialFeature.PDF) && !isExpired(TrialFeature.PDF);
    }

    @Override
    public long remainingMillis(TrialFeature feature) {
        return settings.getFeatureTrialEnd() - System.currentTimeMillis();
    }

    @Override
    public void startTrial(TrialFeature feature) {
        // Always starts the trial; the days are converted to milliseconds.
        long start = System.currentTimeMillis();
        long end = start + ((long) trialDays) * 24 * 60 * 60 * 1000;
        settings.setFeatureTrialEnd(end);
        settings.setFeatureTrialStart(System.currentTimeMillis());
    }

    @Override
    public boolean isTrialStarted(TrialFeature feature) {
        return settings.getFeatureTrialEnd() != NO_ACTIVATION_DATE;
    }

    public boolean appliesTo(TrialFeature feature) {
        return feature == TrialFeature.PDF;
    }
}
