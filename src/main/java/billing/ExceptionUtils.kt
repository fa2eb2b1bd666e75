package billing

import app.auth.ServiceLevel

/** Billing defaults kept under this name by callers. */
object ExceptionUtils {

    /** The service level an upgrade offer points to when nothing more specific applies. */
    @JvmStatic
    fun getDefaultUpgradeLevel(): ServiceLevel = ServiceLevel.PREMIUM
}
