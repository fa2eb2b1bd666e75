package app.ui.avatar.helper

import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AppComponents
import com.obnevio.discoveryinxiang.util.UserProfileManager

/**
 * Loads the current user's avatar into an avatar view: the profile's avatar when a profile is
 * logged in, else the photo of the active account.
 */
object AvatarLoader {

    @JvmStatic
    fun loadAvatar(view: AvatarImageView) {
        val avatarUrl = if (UserProfileManager.isLoggedIn()) {
            UserProfileManager.getInstance().avatarUrl
        } else {
            AppComponents.accountManager().activeAccountOrDefault.info().photoUrl
        }
        view.loadAvatar(avatarUrl)
    }
}
