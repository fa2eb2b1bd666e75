package com.evernote.ui

import com.evernote.client.BaseAccount

/**
 * Status bar progress state: the account, the text to show and whether a sync is running.
 */
data class StatusBarProgressIndicator(val account: BaseAccount, val text: String, val isSyncing: Boolean) {

    /**
     * Combines the same three fields as the generated equals, keeping equal values hashing equal.
     */
    override fun hashCode(): Int {
        return (account.hashCode() * 31 + text.hashCode()) * 31 + if (isSyncing) 1 else 0
    }

    override fun toString(): String {
        return "EvernoteSimpleStatusBarProgressIndicator(account=$account, text=$text, syncing=$isSyncing)"
    }
}
