package notification

import android.content.Context
import app.broadcast.areNotificationsEnabled

/**
 * Whether the user allows this app's notifications (the system switch).
 */
object NotificationUtils {
    @JvmStatic
    fun areNotificationsEnabled(context: Context): Boolean = context.areNotificationsEnabled()
}
