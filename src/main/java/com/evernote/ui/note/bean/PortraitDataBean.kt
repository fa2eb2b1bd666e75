package com.evernote.ui.note.bean

import androidx.annotation.Keep

/**
 * The service's answer to a profile request: the user's profile, if there is one.
 */
@Keep
class PortraitDataBean {

    var userProfile: UserProfile? = null

    @Keep
    class UserProfile {
        var userId: Long = 0
        var nickname: String? = null
        var avatarUrl: String? = null
    }
}
