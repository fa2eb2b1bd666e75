/*
 * Reports and stores whether the device calendar is subscribed, and opens one device calendar
 * event in whichever app handles a view intent for it. A subscription only counts while
 * READ_CALENDAR is granted and the stored preference is on. The setter writes only the preference,
 * so it does not depend on the permission. Opening an event builds an Events URI for the id,
 * passes begin and end times as extras, and logs a failed start instead of throwing.
 */
package app.calendar

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import com.evernote.AppPreferences
import logging.Logger2

object SystemCalendar {

    private val unusedColor = Color.parseColor("#909090")

    @JvmStatic
    fun isSystemCalendarSubscribed(context: Context): Boolean {
        // The permission is checked first, so the preference is not read when the permission is
        // missing. A stored true with the permission revoked still gives false.
        return hasCalendarPermission(context) && AppPreferences.isSubscribeSystemCalendar.value()
    }

    @JvmStatic
    fun hasCalendarPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun openCalendarEvent(context: Context, eventId: Long, startTime: Long, endTime: Long) {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)
        intent.data = uri
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)

        // Without NEW_TASK, starting an activity from a non-Activity context such as the
        // application context fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any failure to start, such as no app handling the URI, is swallowed. It is logged only
        // if the logger accepts that level.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            val logger = Logger2.instance
            if (logger.isLoggable(6, null)) {
                logger.log(6, null, null, "open system calendar event throw exception:$e")
            }
        }
    }

    @JvmStatic
    fun setSystemCalendarSubscribed(subscribed: Boolean) {
        // This does not request the permission, and isSystemCalendarSubscribed still requires it.
        AppPreferences.isSubscribeSystemCalendar.set(subscribed)
    }
}
