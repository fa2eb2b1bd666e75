package com.evernote.tiers;

import androidx.annotation.Nullable;

import app.auth.ServiceLevel;

/**
 * One feature of a service tier as the tier screens list it: its class (e.g. "QUOTA_LEVEL"),
 * its name, description and icon text (string resources; -1 for none), the lowest tier that has
 * it, and whether it is flagged as new.
 */
public class Feature {

    /** Groups features that describe the same thing at different tiers. */
    public final String featureClass;
    /** The name shown for the feature. */
    public final int value;
    /** The longer description, or -1. */
    public final int threshold;
    /** The text of the feature's icon (puck), or -1. */
    public final int count;
    /** The lowest tier that has the feature. */
    public final ServiceLevel tier;
    /** Shown with a "new" badge. */
    public final boolean enabled;

    public Feature(String featureClass, int value, int threshold, int count, ServiceLevel tier) {
        this(featureClass, value, threshold, count, tier, false);
    }

    public Feature(String featureClass, int value, int threshold, int count) {
        this(featureClass, value, threshold, count, ServiceLevel.BASIC, false);
    }

    public Feature(String featureClass, int value, int threshold, int count, boolean enabled) {
        this(featureClass, value, threshold, count, ServiceLevel.BASIC, enabled);
    }

    private Feature(String featureClass, int value, int threshold, int count, ServiceLevel tier, boolean enabled) {
        this.featureClass = featureClass;
        this.value = value;
        this.threshold = threshold;
        this.count = count;
        this.tier = tier;
        this.enabled = enabled;
    }

    /** True when the feature belongs to the given class (false for a null feature or class). */
    public static boolean matchesFeatureClass(@Nullable Feature feature, @Nullable String featureClass) {
        return feature != null && featureClass != null && featureClass.equals(feature.featureClass);
    }

    @Override
    public String toString() {
        return featureClass;
    }
}
