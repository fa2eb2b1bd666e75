package com.evernote.android.ce.event

/**
 * A collaborator shown in the editor's awareness list: who they are, the colour that marks them,
 * their avatar, their presence status (an [AwarenessStatus] ordinal) and their kind (an
 * [AwarenessUserType] ordinal). The natural order (by name, then userID) keeps the list stable.
 */
data class UserInfo(
    var userID: String?,
    var name: String?,
    var color: String?,
    var avatarUrl: String?,
    var status: Int = 0,
    var userType: Int = 0
) : Comparable<UserInfo> {

    override fun compareTo(other: UserInfo): Int {
        val byName = compareValues(name, other.name)
        return if (byName != 0) byName else compareValues(userID, other.userID)
    }
}
