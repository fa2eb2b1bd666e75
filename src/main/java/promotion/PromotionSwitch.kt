package promotion

import app.config2.ConfigManager

/**
 * The server-side switch for in-app marketing promotions (config "promotion_switch", on unless
 * the service turns it off).
 */
object PromotionSwitch {

    @JvmStatic
    fun isEnabled(): Boolean = ConfigManager.getInstance().getConfig("promotion_switch", true)
}
