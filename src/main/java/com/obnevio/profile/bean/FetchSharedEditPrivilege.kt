package com.obnevio.profile.bean

/**
 * Posted on the event bus when the public link's edit privilege changed (privilege: an
 * EditPrivilege ordinal).
 */
data class FetchSharedEditPrivilege(val privilege: Int)
