package push

import android.app.Activity
import android.content.Context
import com.evernote.AppPreferences
import com.tencent.android.tpush.XGPushManager
import logging.Logger2

/**
 * Stand-in for the push service client (registration, account binding, tags): no push service is
 * reached here; it keeps whether this process is registered and which account it is bound to.
 * Push is off when the user turned push notifications off in the settings.
 */
object PushManager {
    private val LOG = Logger2.forClass(PushManager::class.java)

    @Volatile
    private var registered = false

    @Volatile
    var boundAccount: String? = null
        private set

    @JvmStatic
    fun isPushDisabled(): Boolean = !AppPreferences.xgMessageNotificationEnabled.get()

    @JvmStatic
    fun isRegistered(): Boolean = registered

    @JvmStatic
    fun registerPush() {
        registered = true
        LOG.info("push registered", null)
    }

    @JvmStatic
    fun registerPush(context: Context) = registerPush()

    @JvmStatic
    fun unregisterPush() {
        registered = false
        boundAccount = null
        LOG.info("push unregistered", null)
    }

    /** Binds the signed-in account to this device's registration (only while registered). */
    @JvmStatic
    fun bindAccount(activity: Activity) {
        if (!registered) return
        boundAccount = com.evernote.util.AppComponents.accountManager().account.getUserId().toString()
        LOG.info("push bound to account $boundAccount", null)
    }

    /** A launch from a push notification: the notification's data rides on the activity's intent. */
    @JvmStatic
    fun handleLaunch(activity: Activity) {
        val extras = activity.intent?.extras ?: return
        LOG.debug("launch extras ${extras.keySet()}", null)
    }

    @JvmStatic
    fun setTag(context: Context, tag: String) = XGPushManager.setTag(context, tag)
}
