package config

import app.config2.ConfigManager

/**
 * Read access to the remotely fetched configuration values (held by [ConfigManager]).
 */
object RemoteConfig {

    /** The value configured under [key], or "" when none was fetched. */
    @JvmStatic
    fun getString(key: String): String = ConfigManager.getInstance().getConfig(key, "") ?: ""
}
