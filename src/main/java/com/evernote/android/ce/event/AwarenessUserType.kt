package com.evernote.android.ce.event

/**
 * Kind of collaborator in the editor's awareness list; the editor sends the ordinal as
 * [UserInfo.userType] (0 a signed-in user, 1 an anonymous visitor of a public link).
 */
enum class AwarenessUserType {
    NORMAL,
    ANONYMITY
}
