/*
 * Carries a WorkspaceError code and has no message or cause.
 */
package com.evernote.database.dao

class WorkspaceException(val error: WorkspaceError) : Exception()
