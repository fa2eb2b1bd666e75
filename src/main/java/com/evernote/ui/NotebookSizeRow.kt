/*
 * One notebook's line in the storage report: guid, name and total size.
 */
package com.evernote.ui

class NotebookSizeRow(report: StorageReportThread) {
    var guid: String? = null
    var name: String? = null
    var size: Long = 0
}
