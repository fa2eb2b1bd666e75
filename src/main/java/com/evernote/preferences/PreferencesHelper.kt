package com.evernote.preferences

import com.evernote.AppPreferences

/**
 * App-wide preference flags handed out by AppComponents.prefs(): the workspace flags and the
 * test flags.
 */
open class PreferencesHelper(private val flags: FeatureFlags = WorkspaceFlags) {

    /** Test flags of the test settings screen. */
    class TestFlags(val testPrefs: AppPreferences.TestBooleanPref)

    val shouldShowWorkspacesTooltipFlag: AppPreferences.BooleanPref
        get() = flags.shouldShowWorkspacesTooltipFlag

    fun hasNewWorkspaces(): AppPreferences.BooleanPref = flags.hasNewWorkspacesFlag

    fun spacesTooltipPending(): AppPreferences.BooleanPref = flags.shouldShowWorkspacesTooltipFlag

    fun spacesEnabled(): AppPreferences.BooleanPref = SPACES_ENABLED

    fun test(): TestFlags = TEST_FLAGS

    companion object {
        private val SPACES_ENABLED = AppPreferences.BooleanPref("SPACES_ENABLED", true)
        private val TEST_FLAGS = TestFlags(CollectFlagDefaults.disableReleaseTypeCheckFlag)
    }
}
