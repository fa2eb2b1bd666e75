package com.evernote.android.ce.event

/**
 * Presence of a collaborator in the editor's awareness list; the editor sends the ordinal as
 * [UserInfo.status] (0 offline, 1 online).
 */
enum class AwarenessStatus {
    OFF_LINE,
    ON_LINE
}
