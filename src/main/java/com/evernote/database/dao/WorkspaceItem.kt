/*
 * The sealed base of note and notebook items; only guid is kept as a property, and the other two
 * arguments are not stored.
 */
package com.evernote.database.dao

sealed class WorkspaceItem(name: String, open val guid: String, updateSequenceNumber: Long)
