package app.trial;

import app.feature.TrialFeature;

/**
 * A simple dealer for all features under trial.
 */
public interface TrialStatus {

    boolean isExpired(TrialFeature feature);

    boolean isTrialEnded(TrialFeature feature);

    long remainingMillis(TrialFeature feature);

    void startTrial(TrialFeature feature);

    boolean isTrialStarted(TrialFeature feature);
}
