/*
 * Builds a notification, under the chat-failed title, for the messages that MessageAttachmentSync
 * lists as pending. buildNotification returns null unless that list is flagged and non-empty; when
 * the list is empty it may call markShown on the MESSAGE_SEND_FAIL card. When every message shares
 * one thread, the text names that thread's participants and a tap opens a composer for the first
 * message. Otherwise the text is a plural count and a tap opens MessagesHomeActivity. mPlurr is
 * assigned at the start of each non-empty build, before getThreadName reads it.
 */
package com.evernote.messaging

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import messages.AttachmentType
import services.ServiceLocator
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.BaseAccount
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageNotificationProducer
import com.evernote.messages.MessageTypes
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import app.util2.Utils

class MessageFailedNotificationUtil : MessageNotificationProducer {
    /**
     * Assigned in buildNotification before any use; calling getThreadName before that assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mPlurr: PluralFormatter

    override fun wantToShow(context: Context, account: BaseAccount, type: MessageTypes.NotificationType): Boolean {
        return true
    }

    override fun buildNotification(context: Context, account: BaseAccount, type: MessageTypes.NotificationType): Notification? {
        if (!MessageAttachmentSync.hasPending) {
            return null
        }

        val messages = MessageAttachmentSync.pendingMessages
        if (messages != null && !messages.isEmpty()) {
            mPlurr = ServiceLocator.ViewModelLocatorHolder.locate(context, PluralFormatterProvider::class.java).getFormatter()
            // Counts distinct thread ids to separate the one-thread case from the many-thread
            // case; three messages in two threads give threadCount 2.
            val threads = HashSet<Long>()
            for (mg in messages) {
                threads.add(mg.threadId)
            }

            val threadCount = threads.size

            var subTitle = if (threadCount == 1) {
                // With a single thread every message shares the thread of messages[0], so its name
                // stands for all of them.
                val name = getThreadName(context, account, messages[0])
                val msg = context.resources.getString(R.string.chat_failed_message)
                String.format(msg, name)
            } else {
                // The many-thread text is pluralised on messages.size, not threadCount: three
                // messages over two threads give N = 3.
                mPlurr.format(
                    R.string.plural_chat_failed_message_many,
                    "N",
                    Integer.toString(messages.size))
            }

            val title = context.resources.getString(R.string.chat_failed_title)
            // The first message supplies the timestamp and, in the one-thread case, the tap
            // target.
            val mg = messages[0]

            val builder = ENNotificationsBuilder(context)
            builder.applyDefaults()
            builder
                .setSmallIcon(R.drawable.vd_ic_message_notif)
                .setWhen(mg.sentAt)
                .setContentTitle(title)
                .setContentText(subTitle)
            if (MessageGroupTracker.hasNewGroups) {
                builder.setTicker(title)
            }

            val note = builder.build()

            // Vibration and sound are added on every build, while the ticker depends on
            // MessageGroupTracker.hasNewGroups.
            note.defaults = note.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND

            val intent = if (threadCount == 1) {
                getSingleMessageIntent(context, mg)
            } else {
                Intent().apply {
                    setClass(context, MessagesHomeActivity::class.java)
                }
            }

            AppComponents.accountManager().addAccountTo(intent, account)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // A fresh data URI keeps this intent from matching an earlier one under
            // Intent.filterEquals, so getActivity with request code 0 does not return an older
            // PendingIntent with stale extras.
            intent.data = Uri.parse("timestamp" + System.currentTimeMillis())

            note.contentIntent = PendingIntent.getActivity(context, 0, intent, Utils.pendingIntentFlags(0, true))

            return note
        } else {
            // With nothing to show, the MESSAGE_SEND_FAIL card is passed to markShown only when
            // its state is SHOWN, and null tells the caller to post nothing.
            if (MessageManager.getInstance().getState(MessageTypes.NotificationType.MESSAGE_SEND_FAIL) == MessageTypes.CardState.SHOWN) {
                MessageManager.getInstance().markShown(account, MessageTypes.NotificationType.MESSAGE_SEND_FAIL)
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

    private fun getSingleMessageIntent(context: Context, group: MessageUtil.MessageGroup): Intent {
        // Notebook attachments allow tabs and take one fragment id; every other type forces no
        // tabs and takes the other id.
        val isNb = group.attachmentType == AttachmentType.NOTEBOOK.value
        // isLinked and isBusiness must be non-null; a null value throws NullPointerException while
        // the intent is built.
        return MessageComposerIntent.Builder(context)
            .setOmitThreadId(true)
            .setAttachmentGuid(group.attachmentGuid)
            .setNotebookGuid(group.notebookGuid)
            .setNotebookTitle(group.notebookTitle)
            .setAttachmentType(group.attachmentType)
            .setAttachmentTitle(group.attachmentTitle)
            .setLinked(group.isLinked!!)
            .setBusiness(group.isBusiness!!)
            .setThreadId(group.threadId)
            .setOutboundThread(!group.isThread)
            .setForceNoTabs(!isNb)
            .setOpenNotesFullscreen(true)
            .setFragmentId(if (isNb) 2100 else 3825)
            .build()
    }

    /**
     * Joins the display names of the first cnt participants with ", ", using contactId when a name
     * is empty; cnt must not exceed participants.size. For example, names Ann and empty (contactId
     * x) with cnt 2 give "Ann, x", and cnt 0 gives an empty string.
     */
    private fun getSubThreadName(participants: List<ParticipantInfo>, cnt: Int): String {
        var listName: String? = null
        var first = true
        for (i in 0 until cnt) {
            val p = participants[i]
            val name = if (!TextUtils.isEmpty(p.name)) p.name else p.contactId
            if (first) {
                first = false
                listName = name
            } else {
                listName += ", $name"
            }
        }

        return listName.orEmpty()
    }

    private fun getThreadName(context: Context, account: BaseAccount, mg: MessageUtil.MessageGroup): String {
        var name = context.resources.getString(R.string.unknown)
        val participants: List<ParticipantInfo>?
        participants = if (mg.isThread) {
            account.messageUtil.loadMessages(context, mg.threadId)
        } else {
            account.messageUtil.getMessagesByThread(mg.threadId)
        }

        if (participants != null && !participants.isEmpty()) {
            val threadParticipantCount = participants.size
            // Up to two participants are listed in full; with more, the first name is shown plus a
            // count of the rest, so four participants give PARTICIPANT = first name and N = 3.
            name = if (threadParticipantCount <= 2) {
                getSubThreadName(participants, threadParticipantCount)
            } else {
                mPlurr.format(
                    R.string.plural_n_others,
                    "PARTICIPANT",
                    getSubThreadName(participants, 1),
                    "N",
                    Integer.toString(threadParticipantCount - 1))
            }
        }

        return name
    }

    companion object {
        private const val MAX_NAME_COUNT = 2
    }
}
