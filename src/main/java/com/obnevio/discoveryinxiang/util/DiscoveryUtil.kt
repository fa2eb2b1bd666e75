package com.obnevio.discoveryinxiang.util

import app.config2.ConfigManager

/** Whether the discovery (public notes) feature is available. */
object DiscoveryUtil {

    /** Signed in to a profile, with the discovery feed switched on in the remote config. */
    @JvmStatic
    fun isDiscoveryEnabled(): Boolean =
        UserProfileManager.isLoggedIn() && ConfigManager.getInstance().getConfig("discovery_feed_visible", true)
}
