package com.evernote.android.ce.event

/** The editor asks the app to download (save) the attachment with this resource hash. */
data class DownloadResourceEvent(val hash: String) : CeEvent()
