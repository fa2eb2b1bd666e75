/*
 * Merges a workspace data object with a member count by returning a copy that carries that count.
 */
package com.evernote.database.dao

import io.reactivex.functions.BiFunction

object WorkspaceDataMemberCountMapper : BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> {
    override fun apply(workspaceDataObject: WorkspaceDataObject, memberCount: Int) = workspaceDataObject.copy(memberCount = memberCount)
}
