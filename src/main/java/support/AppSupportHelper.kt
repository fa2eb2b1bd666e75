package support

import android.content.Context
import com.evernote.client.BaseAccount

/**
 * Stand-in for the in-app customer-support service: it is told which accounts are signed in so a
 * support request can name the user. No support service is reachable here; it keeps the ids.
 */
class AppSupportHelper private constructor() {

    private val registeredUserIds = LinkedHashSet<Int>()

    @Synchronized
    fun register(context: Context, accounts: Iterable<BaseAccount>) {
        registeredUserIds.clear()
        accounts.forEach { registeredUserIds.add(it.getUserId()) }
    }

    companion object {
        private val instance = AppSupportHelper()

        @JvmStatic
        fun getInstance(): AppSupportHelper = instance
    }
}
