/*
 * Registers Android notification channels for the app: createGlobalChannels adds four fixed
 * channels that have no group, while createAccountChannels adds one group per account with three
 * channels inside it. Per-account ids come from the account's effective user id.
 * buildAccountChannels is the single source of those channel ids, so deleteAccountChannels removes
 * the same channels that createAccountChannels added. The class holds no state, and each call
 * fetches NotificationManager from the given Context.
 */
package notification.channel

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.evernote.client.AccountUtils
import com.evernote.client.BaseAccount
import com.obnevio.evertask.R

/**
 * NotificationChannel and NotificationChannelGroup exist only from API 26, so callers must reach
 * this class only on Android O or later.
 */
@RequiresApi(Build.VERSION_CODES.O)
class NotificationChannelRegistrar : ChannelRegistrar {
    /** Builds the three per-account channels inside their per-account group. */
    private fun buildAccountChannels(context: Context, account: BaseAccount): List<NotificationChannel> {
        // Must match the id built in createAccountChannels; for an effective user id of 42 this
        // gives groupId_42, while the channel ids below have no underscore, such as remindersId42.
        val groupId = "groupId_${AccountUtils.getEffectiveUserId(account)}"
        val remindersChannel = NotificationChannel(
            "remindersId${AccountUtils.getEffectiveUserId(account)}",
            context.getString(R.string.reminders_channel_title),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val messagesChannel = NotificationChannel(
            "messagesId${AccountUtils.getEffectiveUserId(account)}",
            context.getString(R.string.messages_channel_title),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val quickNoteChannel = NotificationChannel(
            "quickNoteId${AccountUtils.getEffectiveUserId(account)}",
            context.getString(R.string.quick_note_channel_title),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            // Keeps quick-note notifications from adding a badge to the launcher icon.
            setShowBadge(false)
        }
        // onEach sets the group on every channel and returns the same list.
        return listOf(remindersChannel, messagesChannel, quickNoteChannel).onEach { it.group = groupId }
    }

    override fun createGlobalChannels(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val miscChannel = NotificationChannel(
            "miscId",
            context.getString(R.string.misc_channel_title),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(miscChannel)

        val errorChannel = NotificationChannel(
            "errorId",
            context.getString(R.string.error_channel_title),
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(errorChannel)

        val audioChannel = NotificationChannel(
            "audioId",
            context.getString(R.string.audio_channel_title),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // A null sound makes this channel silent; the channel's current audio attributes are
            // passed back unchanged.
            setSound(null, audioAttributes)
        }
        notificationManager.createNotificationChannel(audioChannel)

        val collectChannel = NotificationChannel(
            "collectId",
            context.getString(R.string.collect_channel_title),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(collectChannel)
    }

    override fun deleteAccountChannels(context: Context, account: BaseAccount) {
        // Only the ids of the built channels are used, and building them through the shared helper
        // keeps those ids in step with the ones created.
        val channelsToDelete = buildAccountChannels(context, account)
        channelsToDelete.forEach {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.deleteNotificationChannel(it.id)
        }
    }

    override fun createAccountChannels(context: Context, account: BaseAccount) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Same id format as in buildAccountChannels, so the channels land in this group.
        val groupId = "groupId_${AccountUtils.getEffectiveUserId(account)}"
        // Premium or business accounts add " - <business name>" when there is one; otherwise a
        // null user name becomes an empty name.
        val groupName = if (account.isPremiumOrBusiness) {
            "${account.info().getUsername()}${account.info().getBusinessName()?.let { " - $it" } ?: ""}"
        } else {
            account.info().getUsername() ?: ""
        }
        val group = NotificationChannelGroup(groupId, groupName)
        // The group is created first because the channels built below name it as their group.
        notificationManager.createNotificationChannelGroup(group)

        buildAccountChannels(context, account).forEach { notificationManager.createNotificationChannel(it) }
    }
}
