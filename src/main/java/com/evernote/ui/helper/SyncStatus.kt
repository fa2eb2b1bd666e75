/*
 * Sync state for one account; progress defaults to -1, status to 0, text fields to null.
 */
package com.evernote.ui.helper

import com.evernote.client.BaseAccount

data class SyncStatus(
    val account: BaseAccount,
    val progress: Int = -1,
    val status: Int = 0,
    val lowMemory: Boolean = false,
    val statusMsg: String? = null,
    val notebookName: String? = null
)
