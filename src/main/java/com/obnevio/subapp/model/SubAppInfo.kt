/*
 * Lists the sub-apps, pairing each source key with a package name, a launch activity, a
 * display-name string resource and a canBackSubApp flag.
 */
package com.obnevio.subapp.model

import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.obnevio.evertask.R

@Keep
enum class SubAppInfo(
    val source: String,
    val packageName: String? = null,
    val targetActivity: String? = null,
    @StringRes val appNameRes: Int,
    val canBackSubApp: Boolean
) {
    YX_BJ("obnevio", "com.obnevio", "com.evernote.ui.HomeActivity", R.string.app_name, false),
    /**
     * This is the only entry with canBackSubApp set to true.
     */
    EVER_TASK("evertask", "com.obnevio.evertask", "com.evernote.ui.HomeActivity", R.string.subapp_name_evertask, true),
    VOICE_NOTE("voicenote", "com.obnevio.voicenote", "com.evernote.ui.HomeActivity", R.string.subapp_name_voicenote, false),
}
