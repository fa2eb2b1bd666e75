package com.evernote.preferences

import com.evernote.AppPreferences

/**
 * A list of preference flags that can be used to enable/disable test features for Collect.
 */
interface CollectFlags {
    val disableReleaseTypeCheckFlag: AppPreferences.TestBooleanPref
    val shortOnboardingDelayFlag: AppPreferences.TestBooleanPref
}
