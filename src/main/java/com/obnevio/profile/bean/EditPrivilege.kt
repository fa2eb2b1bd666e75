package com.obnevio.profile.bean

/**
 * What people reached through a shared note's public link may do; the ordinal is the value the
 * sharing service keeps (1 read only, 2 may edit).
 */
enum class EditPrivilege {
    EDIT_DISABLE,
    NOT_EDIT,
    EDIT_ONLY,
    NEED_AGREE,
    EDIT_INVITATION
}
