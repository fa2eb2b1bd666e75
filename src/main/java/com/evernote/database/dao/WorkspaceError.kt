/*
 * Error codes carried by WorkspaceException, such as a bad name or description format.
 */
package com.evernote.database.dao

enum class WorkspaceError {
    NO_ERROR,
    BAD_DATA_FORMAT_NAME,
    BAD_DATA_FORMAT_DESC,
}
