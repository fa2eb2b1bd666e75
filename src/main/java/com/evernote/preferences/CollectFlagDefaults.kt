package com.evernote.preferences

import com.evernote.AppPreferences

object CollectFlagDefaults : CollectFlags {

    /**
     * Test flag that enables a short onboarding delay.
     */
    override val shortOnboardingDelayFlag = AppPreferences.TestBooleanPref("COLLECT_SHORT_ONBOARDING_DELAY_ENABLED", false)

    /**
     * Disables release type check
     */
    override val disableReleaseTypeCheckFlag = AppPreferences.TestBooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false)
}
