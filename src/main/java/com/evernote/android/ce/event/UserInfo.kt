package com.evernote.android.ce.event

/**
 * A collaborator shown in the editor's awareness list: who they are, the colour that marks them,
 * their avatar and their presence status (an AwarenessStatus ordinal).
 */
data class UserInfo(
    var userID: String?,
    var name: String?,
    var color: String?,
    var avatarUrl: String?,
    var status: Int = 0
)
