/*
 * Exposes boolean feature flags tied to GTM experiments, each with a default string and the value
 * that counts as enabled. isEnabled asks TestGroups for the flag's state. For non-Firebase flags,
 * it reports the access to SplitTestManager whenever the result differs from the default, so
 * disable changes both the default and when tracking fires.
 */
package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.RteSyncTest;

import logging.Logger2;

/**
 * Programmatic access to relevant GTM Flags
 */
public class GtmFeature {

    protected static final Logger2 logger = new Logger2(GtmFeature.class.getSimpleName(), null);

    public enum Feature {

        CUSTOM_FONTS(GtmExperiment.FEATURE_CUSTOM_FONTS, "true"),
        COMMON_EDITOR(GtmExperiment.FEATURE_CE, "true"),
        APP_INDEXING(GtmExperiment.FEATURE_APP_INDEX, "true"),
        DYNAMIC_FOREGROUND_SYNC(GtmExperiment.DYNAMIC_FOREGROUND_SYNC_ENABLED,
                "true"),
        TEALIUM_ENABLED(GtmExperiment.TEALIUM_ENABLED, "true"),
        RTE_SYNC_V2(GtmExperiment.RTE_SYNC_V2, "false", RteSyncTest.TestGroup.B_RTESYNC_2.getGroupName(), true),
        PLUS_TIER(GtmExperiment.PLUS_ENABLED, "false");

        protected GtmExperiment mId;
        protected String mDefault;
        protected String mEnabledValue;
        protected boolean mIsFirebaseTest;

        /**
         * With this constructor a flag counts "true" as enabled and is not a Firebase test, so its
         * accesses can be tracked.
         */
        Feature(GtmExperiment id, String def) {
            mId = id;
            mDefault = def;
            mEnabledValue = "true";
            mIsFirebaseTest = false;
        }

        /**
         * Used by RTE_SYNC_V2, whose enabled value is its test group name and which, as a Firebase
         * test, is never tracked here.
         */
        Feature(GtmExperiment id, String def, String enabledValue, boolean isFirebaseTest) {
            mId = id;
            mDefault = def;
            mEnabledValue = enabledValue;
            mIsFirebaseTest = isFirebaseTest;
        }

        public void disable() {
            mDefault = "false";
        }

        public String getDefault() {
            return mDefault;
        }

        public GtmExperiment getId() {
            return mId;
        }

        /**
         * @return Returns whether the boolean GTM flag is enabled/disabled
         */
        public boolean isEnabled() {
            // Example: PLUS_TIER defaults to "false", so an enabled result gives "true", which
            // differs from the default and is tracked; a disabled result is not tracked.
            boolean enabled = TestGroups.isGroupEnabled(mId, mEnabledValue,
                    getDefault(), false);
            logger.debug("isEnabled(): " + mId + "/" + enabled, null);

            // only track when the value differs from the default
            if (!mIsFirebaseTest && !Boolean.toString(enabled).equals(getDefault())) {
                // track this access!
                SplitTestManager.getSplitTest().trackEntryAccessToAnalytics(mId);
            }

            return enabled;
        }

    }

}
