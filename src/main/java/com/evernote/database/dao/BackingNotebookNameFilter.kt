package com.evernote.database.dao

import io.reactivex.functions.Predicate
import workspace.WorkspaceNotebook

/**
 * Keeps notebooks whose guid differs from the given value (the workspace's backing notebook).
 */
class BackingNotebookNameFilter<T : Any>(private val name: String) : Predicate<T> {
    override fun test(workspaceNotebook: T): Boolean {
        return (workspaceNotebook as WorkspaceNotebook).guid != name
    }
}
