/*
 * Dashboard screen state; the defaults describe an online state with no URL or error.
 */
package com.evernote.ui.workspace.detail

data class WorkspaceDashboardState(
        val guid: String,
        val url: String? = null,
        val online: Boolean = true,
        val error: Throwable? = null
)
