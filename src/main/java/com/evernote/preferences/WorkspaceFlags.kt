package com.evernote.preferences

import com.evernote.AppPreferences

object WorkspaceFlags : FeatureFlags {
    /**
     * A flag that determines if the user has new workspaces.
     */
    override val hasNewWorkspacesFlag = AppPreferences.BooleanPref("HAS_NEW_WORKSPACES", false)

    /**
     * A flag that determines if the user should see the workspaces tooltip or not.
     */
    override val shouldShowWorkspacesTooltipFlag = AppPreferences.BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)

    /**
     * A string preference holding the search context bytes info.
     */
    private val searchContextBytesInfo = AppPreferences.StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    /**
     * Used to access the test feature flags.
     */
    override fun test(): CollectFlags {
        return CollectFlagDefaults
    }
}
