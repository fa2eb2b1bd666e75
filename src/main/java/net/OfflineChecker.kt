/*
 * Reports offline as the inverse of the network-availability check on the application context.
 */
package net

import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils

object OfflineChecker : NetworkChecker {
    /**
     * 检查当前网络是否为lINKED,
     * @return true 没网，false有网
     */
    override fun isOffline(): Boolean {
        return !DisplayUtils.isNetworkAvailable(Evernote.getAppContext())
    }
}
