package com.evernote.preferences

import com.evernote.AppPreferences

/**
 * Preference flags for the workspaces features.
 */
interface FeatureFlags {
    val hasNewWorkspacesFlag: AppPreferences.BooleanPref
    val shouldShowWorkspacesTooltipFlag: AppPreferences.BooleanPref

    /**
     * Returns the [CollectFlags] object for accessing the test feature flags.
     */
    fun test(): CollectFlags
}
