package app.feature;

/** Features that can be tried for a limited time before upgrading. */
public enum TrialFeature {
    PDF
}
