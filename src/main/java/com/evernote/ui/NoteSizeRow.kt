/*
 * One note's line in the storage report: guid, title, size, size change and dirty flag.
 */
package com.evernote.ui

class NoteSizeRow(report: StorageReportThread) {
    var guid: String? = null
    var title: String? = null
    var size: Long = 0
    var sizeDelta: Long = 0
    var dirty: Boolean = false
}
