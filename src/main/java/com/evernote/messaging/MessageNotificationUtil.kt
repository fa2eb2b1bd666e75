/*
 * Builds the new-chat-message notification and records what it read in account settings and
 * instance fields. getNewMessages updates the seen counter and fetches thread rows.
 * buildNotification drops dismissed rows and returns null when none remain, then picks a
 * single-message layout or an InboxStyle list capped at MAX_NOTIFICATION_LINES. Rows with an empty
 * formatted subject get an attachment status label instead. Ticker, vibration and sound apply only
 * when the unread count grew. A tap opens either the single thread, which also gets a wearable
 * reply action, or MessagesHomeActivity.
 */
package com.evernote.messaging

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import messages.AttachmentType
import services.ServiceLocator
import logging.Logger2
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.BaseAccount
import com.evernote.client.MessageSyncService
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageNotificationProducer
import com.evernote.messages.MessageTypes
import com.evernote.notifications.ENNotificationsBuilder
import com.bumptech.glide.Glide
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.service.WebSocketService
import com.obnevio.rxbus.RxBus as EventDispatcher
import app.util2.Utils

class MessageNotificationUtil : MessageNotificationProducer {

    /**
     * Thread id of the first row of the latest build; in the one-thread case it becomes
     * ExtraThreadId on the launch intent and the thread id of the reply action.
     */
    internal var mThreadId = -1L
    /**
     * Number of distinct thread ids among the rows, set by initCounts; a value of 1 selects the
     * thread launch intent.
     */
    internal var mThreadCount = 0
    /**
     * Number of distinct updatedAt values among the rows, set by initCounts; the avatar is fetched
     * only when this is 1.
     */
    internal var mSenderCount = 0
    /**
     * Starts true and is overwritten by getNewMessages on each build; it gates the ticker,
     * vibration and sound.
     */
    internal var mHasNewMessages = true

    private lateinit var mPlurr: PluralFormatter

    override fun wantToShow(context: Context, account: BaseAccount, type: MessageTypes.NotificationType): Boolean {
        return true
    }

    /**
     * Adds the reply action to the wearable extender only. The inner intent carries the thread id,
     * the account, a timestamp extra and a timestamp data URI. It is wrapped as EXTRA_INTENT in a
     * broadcast to StartMessageSyncServiceReceiver. The RemoteInput key is the name under which
     * the typed reply arrives.
     */
    private fun addReplyAction(context: Context, account: BaseAccount, extender: NotificationCompat.WearableExtender, threadId: Long) {
        val intent = Intent("com.evernote.client.MessageStoreSyncService.REPLY_RECEIVED_ACTION").apply {
            putExtra("com.evernote.client.MessageStoreSyncService.THREAD_ID_EXTRA", threadId)
        }
        AppComponents.accountManager().addAccountTo(intent, account)
        intent.putExtra("com.evernote.client.MessageStoreSyncService.RANDOM_EXTRA", System.currentTimeMillis())
        intent.data = Uri.parse("timestamp" + System.currentTimeMillis())

        // The outer intent differs from earlier ones only in extras, which filterEquals ignores,
        // so with request code 0 it matches any previous reply PendingIntent; one-shot and
        // cancel-current are requested so the old one is not reused.
        val replyIntent = PendingIntent.getBroadcast(
            context, 0,
            Intent(Evernote.getAppContext(), MessageSyncService.StartMessageSyncServiceReceiver::class.java)
                .putExtra("EXTRA_INTENT", intent),
            Utils.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT, true)
        )
        val remoteInput = RemoteInput.Builder("com.evernote.client.MessageStoreSyncService.EXTRA_REPLY")
            .setLabel(context.getString(R.string.reply)).build()

        extender.addAction(
            NotificationCompat.Action.Builder(
                R.drawable.ic_action_message,
                context.getString(R.string.reply),
                replyIntent
            )
                .addRemoteInput(remoteInput)
                .build()
        )
    }

    /**
     * Both settings treat 0 as unset and seed it with the current unread count, and get()!! throws
     * if either setting holds null. mHasNewMessages becomes true only when the stored seen count
     * is below the unread count, and the unread count is then saved as the new seen count. For
     * example, stored 7 with unread 9 gives true and stores 9, while a first run with unread 9
     * seeds 9 and gives false. lastNotified is only seeded here, not advanced, and an empty row
     * list is returned as null.
     */
    private fun getNewMessages(account: BaseAccount): MutableList<MessageUtil.ThreadRow>? {
        var lastSeen = account.settings.lastSeenMessage.get()!!
        val unreadCount = account.messageUtil.unreadCount
        if (lastSeen == 0L) {
            lastSeen = unreadCount.also { account.settings.lastSeenMessage.set(it) }
        }

        var lastNotified = account.settings.lastNotifiedMessage.get()!!
        if (lastNotified == 0L) {
            lastNotified = unreadCount.also { account.settings.lastNotifiedMessage.set(it) }
        }
        mHasNewMessages = lastSeen < unreadCount
        account.settings.lastSeenMessage.set(unreadCount)
        val newMessages = account.messageUtil.getThreadRows(lastNotified)
        return if (newMessages == null || newMessages.isEmpty()) null else newMessages
    }

    private fun initCounts(msgs: List<MessageUtil.ThreadRow>) {
        val threads = HashSet<Long>()
        val senders = HashSet<Long>()
        for (row in msgs) {
            threads.add(row.threadId)
            senders.add(row.updatedAt)
        }

        mThreadCount = threads.size
        mSenderCount = senders.size
    }

    override fun buildNotification(context: Context, account: BaseAccount, type: MessageTypes.NotificationType): Notification? {

        var newMessages = getNewMessages(account)

        // Dismissals are reset first; then each row whose updatedAt, truncated by toInt(), is
        // dismissed gets removed in place through the iterator.
        account.dismissals.reset()
        if (newMessages != null) {
            val it = newMessages.iterator()
            while (it.hasNext()) {
                val d = it.next()
                if (account.dismissals.isDismissed(d.updatedAt.toInt())) {
                    it.remove()
                }
            }
        }

        // When no rows remain, the NEW_CHAT_MESSAGE card is passed to markShown only if its state
        // is SHOWN, and null means no notification.
        if (newMessages == null || newMessages.isEmpty()) {
            if (MessageManager.getInstance().getState(MessageTypes.NotificationType.NEW_CHAT_MESSAGE) == MessageTypes.CardState.SHOWN) {
                MessageManager.getInstance().markShown(account, MessageTypes.NotificationType.NEW_CHAT_MESSAGE)
            }

            return null
        } else {
            mPlurr = ServiceLocator.ViewModelLocatorHolder.locate(context, PluralFormatterProvider::class.java).getFormatter()
            val wearNotificationBuilder = NotificationCompat.WearableExtender()

            // The first row is treated as the newest, and its thread id drives the launch intent.
            val newest = newMessages[0]
            mThreadId = newest.threadId

            // Every row's threadId is used to load participants, while rows whose formatted
            // subject is empty also add their threadId2 for the attachment-type lookup.
            val newestThreadIds = HashSet<Long>()
            val outboundThreads = ArrayList<Long>()
            for (mt in newMessages) {
                newestThreadIds.add(mt.threadId)
                if (TextUtils.isEmpty(account.messageUtil.formatMessageText(mt.subject))) {
                    outboundThreads.add(mt.threadId2)
                }
            }

            val newestThreadMessages = account.messageUtil.getMessagesByThreadIds(ArrayList(newestThreadIds))
            val outboundThreadMessages = account.messageUtil.getMessageCountsByThread(outboundThreads)

            val newestParticipants = newestThreadMessages?.get(newest.threadId)

            // Counts are set before the early returns below, so mThreadId and both counts reflect
            // this build even when it ends without a notification.
            initCounts(newMessages)

            // A newest subject containing this literal phrase suppresses the notification
            // entirely.
            if (!TextUtils.isEmpty(newest.subject) && newest.subject!!.contains("当前版本不支持此功能")) {
                return null
            }

            var summaryText: String
            // Only the newest row is handled here, and only when its formatted subject is empty
            // and attachment data was found.
            if (TextUtils.isEmpty(account.messageUtil.formatMessageText(newest.subject)) && outboundThreadMessages != null) {
                val attachmentTypes = outboundThreadMessages[newest.threadId2]
                if (attachmentTypes != null && !attachmentTypes.isEmpty()) {
                    var noteCount = 0
                    var notebookCount = 0
                    for (type1 in attachmentTypes) {
                        // Each attachment type is cast to Int, and a non-Int value throws
                        // ClassCastException.
                        if (type1 as Int == AttachmentType.NOTE.value) {
                            noteCount++
                        } else if (type1 as Int == AttachmentType.NOTEBOOK.value) {
                            notebookCount++
                        }
                    }

                    // note and notebook attachments get no notification
                    if (noteCount > 0 || notebookCount > 0) {
                        return null
                    }

                    // bump the app badge for this message
                    val currentBadgeCount = WebSocketService.getBadgeBaseCount() + 1
                    // The posted badge count is the base count plus one plus the unread count, so
                    // base 4 and unread 2 post 7.
                    val webSocketBadgeBean = WebSocketBadgeBean()
                    webSocketBadgeBean.badgeCount = currentBadgeCount + WebSocketService.getUnreadCount()
                    EventDispatcher.getDefault().post(webSocketBadgeBean)

                    summaryText = account.messageUtil.buildStatusLabel(context, attachmentTypes)
                } else {
                    summaryText = newest.subject.orEmpty()
                }

                // The subject is replaced when the label is non-empty or the subject was null, so
                // a null subject becomes at least an empty string, which
                // getMessageNotificationLine needs.
                if (!TextUtils.isEmpty(summaryText) || newest.subject == null) {
                    newest.subject = summaryText
                }
            }

            val messageNotificationBuilder: ENNotificationsBuilder
            // A single row uses plain title and text; several rows use an InboxStyle list.
            if (newMessages.size == 1) {
                messageNotificationBuilder = ENNotificationsBuilder(context).apply {
                    setAccount(account)
                }

                messageNotificationBuilder
                    .setWhen(newest.createdAt)
                    .setContentTitle(if (!TextUtils.isEmpty(newest.snippet)) newest.snippet else newest.contactId)
                    .setContentText(account.messageUtil.formatMessageText(newest.subject))

                // With more than one participant, the title gets a plural suffix for the others:
                // three participants give N = 2.
                if (newestParticipants != null && newestParticipants.size > 1) {
                    messageNotificationBuilder.setContentTitle(
                        StringBuilder().apply {
                            append(if (!TextUtils.isEmpty(newest.snippet)) newest.snippet else newest.contactId)
                            append(" +${mPlurr.format(R.string.plural_others, "N", Integer.toString(newestParticipants.size - 1))}")
                        }
                            .toString()
                    )
                }
            } else {
                val title = mPlurr.format(R.string.plural_n_new_messages, "N", Integer.toString(newMessages.size))

                messageNotificationBuilder = ENNotificationsBuilder(context).apply {
                    setAccount(account)
                }
                messageNotificationBuilder
                    .setWhen(newest.createdAt)
                    .setContentTitle(title)
                    .setContentText(getMessageNotificationLine(newest.snippet, newest.contactId, newest.subject))
                if (newestParticipants != null && newestParticipants.size > 1) {
                    messageNotificationBuilder.setContentText(
                        getMessageNotificationLine(
                            newest.snippet,
                            newest.contactId,
                            newest.subject,
                            newestParticipants.size,
                            context
                        )
                    )
                }

                val style = NotificationCompat.InboxStyle()
                style.setBigContentTitle(title)

                // Lines are capped at MAX_NOTIFICATION_LINES, so eight rows list five and the
                // summary reports 3 more; subList is a view of the same list.
                val toSummarize = newMessages.size - MAX_NOTIFICATION_LINES
                if (toSummarize > 0) {
                    newMessages = newMessages.subList(0, MAX_NOTIFICATION_LINES)
                    style.setSummaryText(String.format(context.resources.getString(R.string.plus_n_more), toSummarize))
                }

                for (row in newMessages) {

                    val participants = newestThreadMessages?.get(row.threadId)

                    // Applies the same subject rewrite as for the newest row, but without the note
                    // and notebook check or the badge update.
                    if (TextUtils.isEmpty(account.messageUtil.formatMessageText(row.subject)) && outboundThreadMessages != null) {
                        val attachmentTypes = outboundThreadMessages[row.threadId2]
                        if (attachmentTypes != null && !attachmentTypes.isEmpty()) {
                            summaryText = account.messageUtil.buildStatusLabel(context, attachmentTypes)
                        } else {
                            summaryText = row.subject.orEmpty()
                        }

                        if (!TextUtils.isEmpty(summaryText) || row.subject == null) {
                            row.subject = summaryText
                        }
                    }

                    if (participants != null && participants.size > 1) {
                        style.addLine(getMessageNotificationLine(row.snippet, row.contactId, row.subject, participants.size, context))
                    } else {
                        style.addLine(getMessageNotificationLine(row.snippet, row.contactId, row.subject))
                    }
                }

                messageNotificationBuilder.setStyle(style)
            }

            // The avatar is fetched only when initCounts found exactly one distinct updatedAt
            // value.
            if (mSenderCount == 1) {
                val picUrl = newest.avatarUrl
                if (picUrl != null) {
                    try {
                        // Any failure loading the avatar is logged and the notification is built
                        // without the large icon.
                        // Loaded blocking, at the size of a notification's large icon.
                        val iconWidth = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
                        val iconHeight = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
                        // get() blocks the calling thread until Glide has loaded and sized the
                        // bitmap.
                        val icon: Bitmap? = Glide.with(context).asBitmap().load(Uri.parse(picUrl)).submit(iconWidth, iconHeight).get()
                        if (icon != null) {
                            messageNotificationBuilder.setLargeIcon(icon)
                            wearNotificationBuilder.background = icon
                        }
                    } catch (e: Exception) {
                        LOGGER.w("Unable to fetch profile pic:", e, null)
                    }
                }
            }

            // The ticker is set only when getNewMessages saw the unread count grow.
            if (mHasNewMessages) {
                if (newestParticipants != null && newestParticipants.size > 1) {
                    messageNotificationBuilder.setTicker(
                        getMessageNotificationLine(
                            newest.snippet,
                            newest.contactId,
                            newest.subject,
                            newestParticipants.size,
                            context
                        )
                    )
                } else {
                    messageNotificationBuilder.setTicker(
                        getMessageNotificationLine(
                            newest.snippet,
                            newest.contactId,
                            newest.subject
                        )
                    )
                }
            }

            // setup the intent that fires off when the notification panel is clicked
            val launchIntent = Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // One thread opens MessageThreadActivity on mThreadId and also gets the wearable reply
            // action; several threads open MessagesHomeActivity.
            if (mThreadCount == 1) {
                launchIntent
                    .setAction("com.obnevio.action.VIEW_MESSAGE_THREAD")
                    .putExtra("FRAGMENT_ID", 3750)
                    .setClass(context, MessageThreadActivity::class.java)
                    .putExtra("ExtraThreadId", mThreadId)
                    .putExtra("view_new_message", "from_notification")

                addReplyAction(context, account, wearNotificationBuilder, mThreadId)
            } else {
                launchIntent.setClass(context, MessagesHomeActivity::class.java)
            }

            AppComponents.accountManager().addAccountTo(launchIntent, account)
            // A fresh data URI keeps the launch intent from matching an earlier one under
            // filterEquals, so the PendingIntent with request code 0 carries this build's extras.
            launchIntent.data = Uri.parse("timestamp" + System.currentTimeMillis())

            val note = messageNotificationBuilder.extend(wearNotificationBuilder).build()

            // Vibration and sound are each added only for new messages, and only when their
            // preference (default true) is on.
            if (mHasNewMessages) {
                val prefs = AppPreferences2.getAppPreferences(context)
                if (prefs.getBoolean("CHAT_NOTIFICATION_VIBRATE", true)) {
                    note.defaults = note.defaults or Notification.DEFAULT_VIBRATE
                }

                if (prefs.getBoolean("CHAT_NOTIFICATION_SOUND", true)) {
                    note.defaults = note.defaults or Notification.DEFAULT_SOUND
                }
            }

            note.contentIntent = PendingIntent.getActivity(context, 0, launchIntent, Utils.pendingIntentFlags(0, true))

            return note
        }
    }

    override fun updateStatus(manager: MessageManager, account: BaseAccount, status: MessageTypes.CardIdentifier, context: Context) {
    }

    override fun contentTapped(context: Context, account: BaseAccount, type: MessageTypes.NotificationType) {

    }

    companion object {
        @JvmField
        protected val LOGGER = Logger2.getLogger(MessageNotificationUtil::class.java)
        /**
         * Caps the InboxStyle lines; rows beyond the cap are counted in the summary text.
         */
        private const val MAX_NOTIFICATION_LINES = 5

        private const val DEBUG = false

        /**
         * Builds a line of the form bold first name, " : ", then the subject, and parses it as
         * HTML. The name is sender or, when sender is empty, contactId. <msg> tags are stripped
         * from the subject, which must not be null. For example, an empty sender, contactId c1 and
         * subject <msg>hi</msg> give the first-name form of c1 in bold followed by " : hi".
         */
        @JvmStatic
        fun getMessageNotificationLine(sender: String?, contactId: String?, subject: String?): CharSequence {
            val name = if (TextUtils.isEmpty(sender)) contactId else sender

            return Html.fromHtml(
                StringBuilder("<b>")
                    .append(ContactNameUtil.formatName(name, ContactNameUtil.NameType.FIRST))
                    .append("</b>")
                    .append(" : ")
                    .append(subject!!.replace("<msg>", "").replace("</msg>", ""))
                    .toString()
            )
        }

        /**
         * Works like the three-argument form, but inserts the plus_n string, formatted with
         * participants - 1, after the name; four participants format 3.
         */
        @JvmStatic
        fun getMessageNotificationLine(
            sender: String?,
            contactId: String?,
            subject: String?,
            participants: Int,
            context: Context
        ): CharSequence {
            val name = if (TextUtils.isEmpty(sender)) contactId else sender

            return Html.fromHtml(
                StringBuilder("<b>")
                    .append(ContactNameUtil.formatName(name, ContactNameUtil.NameType.FIRST))
                    .append("</b>")
                    .append(" ")
                    .append(String.format(context.resources.getString(R.string.plus_n), participants - 1))
                    .append(" : ")
                    .append(subject!!.replace("<msg>", "").replace("</msg>", ""))
                    .toString()
            )
        }
    }
}
