package app.trial;

import android.content.Context;

import com.evernote.client.BaseAccount;

import analytics.Event2;
import analytics.Tracker;

import app.feature.TrialFeature;

/**
 * Manages trial expiry. App code uses its methods to make sure all features under trial have
 * not expired.
 */
public class TrialManager implements TrialStatus {

    private Tracker eventLogger;

    private TrialPolicy[] policies;

    /**
     * Defines trial end date and advanced features which you need under trial.
     *
     * @param account   the account
     * @param context   used for logging events
     * @param trialDays how many days this feature should be available
     */
    public TrialManager(BaseAccount account, Context context, int trialDays) {
        this.policies = new TrialPolicy[] {new TrialPolicy(account, trialDays)};
        this.eventLogger = new Tracker(context, "ENAndroid");
    }

    @Override
    public boolean isExpired(TrialFeature feature) {
        for (TrialPolicy policy : policies) {
            if (policy.appliesTo(feature)) {
                return policy.isExpired(feature);
            }
        }
        return true;
    }

    @Override
    public boolean isTrialEnded(TrialFeature feature) {
        for (TrialPolicy policy : policies) {
            if (policy.appliesTo(feature)) {
                return policy.isTrialEnded(feature);
            }
        }
        return false;
    }

    @Override
    public long remainingMillis(TrialFeature feature) {
        for (TrialPolicy policy : policies) {
            if (policy.appliesTo(feature)) {
                return policy.remainingMillis(feature);
            }
        }
        return 0;
    }

    @Override
    public void startTrial(TrialFeature feature) {
        // log starting a trial
        eventLogger.trackEvent(new Event2("pdf", "pdf_trial", "started", 0L));

        for (TrialPolicy policy : policies) {
            if (policy.appliesTo(feature)) {
                policy.startTrial(feature);
            }
        }
    }

    @Override
    public boolean isTrialStarted(TrialFeature feature) {
        for (TrialPolicy policy : policies) {
            if (policy.appliesTo(feature)) {
                return policy.isTrialStarted(feature);
            }
        }
        return false;
    }
}
