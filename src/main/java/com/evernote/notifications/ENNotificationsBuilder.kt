package com.evernote.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evernote.client.AccountUtils
import com.evernote.client.BaseAccount
import com.obnevio.evertask.R
import app.util2.Utils

/**
 * Starts every notification on the "miscId" channel; setErrorChannel and setMessagesChannel switch
 * it, and withActivityIntent or withBroadcastIntent replace the default content intent.
 */
public class ENNotificationsBuilder(private val context: Context) : NotificationCompat.Builder(context, "miscId") {

    init {
        setLights(ContextCompat.getColor(context, R.color.default_notification_color), 300, 1000)
        setAutoCancel(true)
        // A default content intent is always set, so a tap fires a broadcast with a fixed action
        // even when no caller supplies an intent.
        setContentIntent(PendingIntent.getBroadcast(context, 0,
                Intent("com.evernote.common.action.DUMMY_ACTION"),
                Utils.pendingIntentFlags(0, true)))
        setWhen(System.currentTimeMillis())
        setSmallIcon(R.drawable.ic_notification_normal)
    }

    fun withActivityIntent(activityIntent: Intent) : ENNotificationsBuilder {
        // A request code taken from the current time keeps each notification's pending intent,
        // and its extras, apart from those of notifications built earlier for the same target.
        setContentIntent(PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), activityIntent,
                Utils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, true)))
        return this
    }

    /** The activity a tap opens; with no intent the notification opens nothing. */
    fun setTapIntent(activityIntent: Intent?): ENNotificationsBuilder {
        if (activityIntent != null) {
            withActivityIntent(activityIntent)
        }
        return this
    }

    fun withBroadcastIntent(broadcastIntent: Intent?) : ENNotificationsBuilder {
        setContentIntent(PendingIntent.getBroadcast(context, 0, broadcastIntent,
                Utils.pendingIntentFlags(0, true)))
        return this
    }

    fun setErrorChannel() : ENNotificationsBuilder {
        setChannelId("errorId")
        setSmallIcon(R.drawable.ic_notification_fail)
        return this
    }

    fun setMessagesChannel(account: BaseAccount?) : ENNotificationsBuilder {
        // The channel id carries the effective user id, so each account gets its own messages
        // channel.
        setChannelId("messagesId" + AccountUtils.getEffectiveUserId(account))
        setSmallIcon(R.drawable.ic_stat_notify_message)
        return this
    }

    /** Puts the notification in the account's group, so each account's notifications stay apart. */
    fun setAccount(account: BaseAccount): ENNotificationsBuilder {
        setGroup("account_" + AccountUtils.getEffectiveUserId(account))
        return this
    }

    /** The app's defaults: the normal small icon and colour, dismissed on tap. */
    fun applyDefaults(): ENNotificationsBuilder {
        setSmallIcon(R.drawable.ic_notification_normal)
        setColor(ContextCompat.getColor(context, R.color.default_notification_color))
        setAutoCancel(true)
        return this
    }
}
