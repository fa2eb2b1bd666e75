/*
 * Builds a notification with a pending title and a resend action for the message groups that
 * MessageGroupTracker holds for the account's userId. buildNotification returns null unless
 * hasChangedGroups is set and the account has groups; with no groups it may call markShown on the
 * MESSAGE_SEND_PENDING card. The resend button broadcasts a sync intent through
 * StartMessageSyncServiceReceiver. A tap opens the single thread involved or MessagesHomeActivity.
 */
package com.evernote.messaging

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import services.ServiceLocator
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.BaseAccount
import com.evernote.client.MessageSyncService
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageNotificationProducer
import com.evernote.messages.MessageTypes
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import navigation.ActivityIntents
import app.util2.Utils

class MessagePendingNotificationUtil : MessageNotificationProducer {
    /**
     * Assigned at the start of each non-empty build, before the title is formatted.
     */
    private lateinit var mPlurr: PluralFormatter

    override fun wantToShow(context: Context, account: BaseAccount, type: MessageTypes.NotificationType): Boolean {
        return true
    }

    override fun buildNotification(context: Context, account: BaseAccount, type: MessageTypes.NotificationType): Notification? {
        if (!MessageGroupTracker.hasChangedGroups) {
            return null
        }

        // Groups are looked up by the account's userId widened to Long.
        val messages = MessageGroupTracker.groupsByAccount[account.userId.toLong()]

        if (messages != null && !messages.isEmpty()) {
            mPlurr = ServiceLocator.ViewModelLocatorHolder.locate(context, PluralFormatterProvider::class.java).getFormatter()
            // Distinct thread ids decide whether a tap opens one thread; three groups in one
            // thread give threadCount 1.
            val threads = HashSet<Long>()
            for (mg in messages) {
                threads.add(mg.threadId)
            }

            val threadCount = threads.size

            // The title is pluralised on the number of groups, not threads.
            val title = mPlurr.format(R.string.plural_chat_pending, "N", Integer.toString(messages.size))
            val subTitle = context.resources.getString(R.string.chat_pending_message)
            val mg = messages[0]

            val builder = ENNotificationsBuilder(context)
            builder.setAccount(account)
            builder
                .setWhen(mg.sentAt)
                .setContentTitle(title)
                .setContentText(subTitle)

            // if we have new messages, set ticker to show
            if (MessageGroupTracker.hasNewGroups) {
                builder.setTicker(title)
            }

            // retry send intent
            val retryIntent = Intent("com.evernote.client.MessageStoreSyncService.SYNC_ACTION")
            // The sync intent carries the account and a timestamp data URI, and it travels as
            // EXTRA_INTENT inside the broadcast to StartMessageSyncServiceReceiver.
            AppComponents.accountManager().addAccountTo(retryIntent, account)
            retryIntent.data = Uri.parse("timestamp" + System.currentTimeMillis())

            val retryText = context.resources.getString(R.string.resend)
            builder.addAction(R.drawable.ic_stat_notify_pending, retryText, PendingIntent.getBroadcast(
                context, 0,
                Intent(Evernote.getAppContext(), MessageSyncService.StartMessageSyncServiceReceiver::class.java)
                    .putExtra("EXTRA_INTENT", retryIntent),
                Utils.pendingIntentFlags(0, true)))
            val note = builder.build()
            // Vibration and sound are added on every build that reaches this point.
            note.defaults = note.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND

            // setup the intent that fires off when the notification panel is clicked --
            val intent = Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            AppComponents.accountManager().addAccountTo(intent, account)
            // With one thread every group shares the thread id of mg, so that is the thread to
            // open.
            if (threadCount == 1) {
                intent
                    .setClass(context, ActivityIntents.MessageThreadTarget.get())
                    .putExtra("FRAGMENT_ID", 3750)
                    .setAction("com.obnevio.action.VIEW_MESSAGE_THREAD")

                // Thread groups pass their id as ExtraThreadId, and other groups pass it as
                // ExtraOutboundThreadId.
                if (mg.isThread) {
                    intent.putExtra("ExtraThreadId", mg.threadId)
                } else {
                    intent.putExtra("ExtraOutboundThreadId", mg.threadId)
                }
            } else {
                intent.setClass(context, MessagesHomeActivity::class.java)
            }

            // A fresh data URI keeps this intent distinct under filterEquals, so the PendingIntent
            // with request code 0 carries the current extras.
            intent.data = Uri.parse("timestamp" + System.currentTimeMillis())

            note.contentIntent = PendingIntent.getActivity(context, 0, intent, Utils.pendingIntentFlags(0, true))

            return note
        } else {
            // With no groups, the MESSAGE_SEND_PENDING card is passed to markShown only when its
            // state is SHOWN, and null means nothing is posted.
            if (MessageManager.getInstance().getState(MessageTypes.NotificationType.MESSAGE_SEND_PENDING) == MessageTypes.CardState.SHOWN) {
                MessageManager.getInstance().markShown(account, MessageTypes.NotificationType.MESSAGE_SEND_PENDING)
            }

            return null
        }
    }

    override fun updateStatus(manager: MessageManager, account: BaseAccount, status: MessageTypes.CardIdentifier, context: Context) {
        // NOOP
    }

    override fun contentTapped(context: Context, account: BaseAccount, type: MessageTypes.NotificationType) {
        // NOOP, this type doesn't have any content tapped actions
    }
}
