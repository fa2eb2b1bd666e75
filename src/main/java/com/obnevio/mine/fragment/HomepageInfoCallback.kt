package com.obnevio.mine.fragment

import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.discoveryinxiang.util.UserProfileManager
import httpcallback.JsonCallback
import org.json.JSONObject

/**
 * Reply of the user's discovery homepage: the profile in it is saved, and its background image is
 * shown behind the Mine header (the default image when the reply has none or the request fails).
 */
class HomepageInfoCallback(private val fragment: MineFragment) : JsonCallback() {

    override fun onSuccess(statusCode: Int, body: String?) {
        var bgUrl: String? = null
        try {
            val profile = JSONObject(body ?: "").optJSONObject("userProfile")
            if (profile != null) {
                val userInfo = Gson().fromJson(profile.toString(), CommonUserInfo::class.java)
                UserProfileManager.getInstance().saveProfile(userInfo)
                bgUrl = userInfo?.backgroundImageUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        showBackground(bgUrl)
    }

    override fun onFailure(statusCode: Int, error: String?) {
        showBackground(null)
    }

    private fun showBackground(bgUrl: String?) {
        // The reply may arrive after the fragment's view is gone.
        if (fragment.view != null) {
            fragment.loadBackgroundImage(bgUrl)
        }
    }
}
