/*
 * Reads the workspace GUID from the fragment's EXTRA_WORKSPACE_GUID argument on each get, throwing
 * when arguments or value are missing.
 */
package com.evernote.ui.workspace.detail

import dagger.internal.Factory
import javax.inject.Provider

class WorkspaceGuidProvider(
    private val fragmentProvider: Provider<WorkspaceDetailFragment>
) : Factory<String> {
    override fun get(): String {
        return fragmentProvider.get().arguments?.getString("EXTRA_WORKSPACE_GUID")
            ?: throw IllegalArgumentException("Missing workspace GUID")
    }
}
