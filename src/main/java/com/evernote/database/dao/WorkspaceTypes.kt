package com.evernote.database.dao

/** A workspace (space) guid. */
typealias Guid = String

/** A notebook guid (local notebook_guid of a remote notebook row). */
typealias NotebookGuid = String

/** Milliseconds since the epoch. */
typealias Timestamp = Long

/** The workspace data access object of an account ([com.evernote.client.BaseAccount.workspaceDao]). */
typealias WorkspaceDao = WorkspaceRepository
