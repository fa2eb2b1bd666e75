/*
 * Backs a chat thread list by flattening a list of MessageGroup objects into list positions, where
 * each group takes one timestamp row followed by one row per entry, and binding each position to
 * one of seven row layouts: sent or received bubble, timestamp, subject change, other thread
 * change, received reshare, and outbound reshare. Recipient records from the constructor or
 * updateData are indexed by user id and by lastActivity, so rows can resolve sender names and
 * avatars. Several row types report their id to markMessageRead, which merges read-state updates
 * through a main-thread Handler and a background thread. Click listeners attached during binding
 * read their target from view tags and pass resend, delete, copy and attachment-opening work to
 * background threads or to NoteOpener. updateData swaps in every input, then calls
 * notifyDataSetChanged so the list queries getCount and getView again.
 */
package com.evernote.messaging

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.ClipboardManager
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.BaseAccount
import com.evernote.client.MessageSyncService
import com.evernote.client.PendingMessage
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.SystemServices
import com.evernote.util.TimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R
import app.space.LinkUtils
import logging.Logger2
import lookup.ContactKind
import messages.Attachment2
import messages.AttachmentType
import messages.Message2
import messages.MessageThread
import messages.ThreadChange as MessageThreadChange
import messages.ThreadChangeType
import services.ServiceLocator
import theme.ThemeUtils.getThemeColor
import tooltip.TooltipPopup

/**
 * A null list argument is treated as empty. forceOpen is only handed on to NoteOpener, and
 * pendingMessages are appended after messageGroups through addPendingMessage.
 */
open class MessageThreadAdapter(
    fragment: MessageThreadChatFragment,
    context: Context,
    messageThread: MessageThread?,
    messageGroups: List<MessageGroup>?,
    pendingMessages: List<PendingMessage>?,
    records: List<ThreadRecipient>?,
    senderNames: List<String>?,
    forceOpen: Boolean,
    pendingRecords: Collection<ThreadRecipient>?
) : BaseAdapter() {

    /**
     * Used only to render the note and notebook counts on reshare rows.
     */
    private var pluralFormatter: PluralFormatter
    protected var fragment: MessageThreadChatFragment
    protected lateinit var account: BaseAccount
    protected var context: Context
    private var inflater: LayoutInflater
    /**
     * Bound to the main looper. markMessageRead posts its batching runnable here, and NoteOpener
     * receives it for work that must return to the UI thread.
     */
    private var handler: Handler
    private var typePrimaryColor: Int
    private var msgErrorColor: Int
    /**
     * When this is null, markMessageRead returns at once, so no read state is reported.
     */
    private var messageThread: MessageThread?
    protected var lastReadMessageId: Long
    /**
     * Stays 0 until a thread with isSetMessageThread is supplied. It is passed with every note or
     * notebook opened from an attachment.
     */
    protected var threadId: Long = 0L
    /**
     * Non-null only while a read update is queued on the handler, which lets later markMessageRead
     * calls share that one post.
     */
    protected var markReadRunnable: Runnable? = null
    /**
     * Ids of blocked-sender messages the user tapped to show. It lives only as long as this
     * adapter, so a new adapter hides those messages again.
     */
    protected val revealedMessageIds: MutableSet<Long>
    /**
     * Recipients keyed by userId and checked before the pending maps. Its size also decides
     * whether blocked senders' messages are collapsed.
     */
    private val recordsByCode: MutableMap<Int, ThreadRecipient>
    /**
     * Keyed by each record's lastActivity. Thread-change rows look it up with the id of the
     * change's identity value.
     */
    private val recordsById: LongSparseArray<ThreadRecipient>
    /**
     * Keeps the order records were supplied in, so a record's index here selects its fallback name
     * in senderNames.
     */
    private val recordOrder: MutableList<ThreadRecipient>
    /**
     * Consulted only when recordsByCode has no entry. Records with userId 0 are never stored here.
     */
    private val pendingRecordsByCode: SparseArray<ThreadRecipient>
    private val pendingRecordsById: LongSparseArray<ThreadRecipient>
    /**
     * A private copy of the caller's list, because addPendingMessage appends groups and entries to
     * it.
     */
    private var messageGroups: MutableList<MessageGroup>
    /**
     * Read by index, parallel to recordOrder. It is used only when a received message's sender has
     * an empty display name.
     */
    private var senderNames: List<String>?
    private val currentUserId: Int
    /**
     * Left margin a received bubble gets when its avatar is hidden, which keeps it aligned with
     * the bubble that does show the avatar.
     */
    private val noAvatarMargin: Int
    private val bubbleArrowOffset: Int
    /**
     * Top padding for a bubble that starts a new run of messages directly after another entry row.
     */
    private val differentContactsMargin: Int
    private val attachmentPadding: Int
    /**
     * Timestamp rows use the first value at position 0 and the other value everywhere else.
     */
    private val firstTimestampPaddingTop: Int
    private val otherTimestampPaddingTop: Int
    /**
     * Shared by the attachment click listeners. Its openingIds set stops a second tap from opening
     * the same guid while a first open is running.
     */
    protected lateinit var noteOpener: NoteOpener

    /**
     * Bubbles that are neither permanently failed nor pending get this listener. It reads the
     * Message2 stored under tagMessageKey and logs a warning when the tag is missing.
     */
    private val messageClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            var message: Message2? = v.getTag(tagMessageKey) as? Message2
            if (message == null) {
                LOG.warning("onClick() - Message in view tag was null", null)
                return
            }
            val messageId: Long = message!!.getId()
        }
    }

    /**
     * Copies the bubble's message text to the clipboard. It returns true whether or not the copy
     * worked, so the long press is always consumed once a message is found.
     */
    private val messageLongClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            var message: Message2? = v.getTag(tagMessageKey) as? Message2
            if (message == null) {
                LOG.warning("onLongClick() - Message in view tag was null", null)
                return false
            }
            // Runs through the same formatMessageText as bindBubbleView, so the clipboard gets the
            // text the bubble displays rather than the raw body.
            val clipboardString = account.messageUtil().formatMessageText(message!!.getBody()).toString()
            var handledSuccessfully = false
            // An empty formatted text skips the clipboard and leads to the operation_failed toast
            // below.
            if (!TextUtils.isEmpty(clipboardString)) {
                val clipboardManager: ClipboardManager? = SystemServices.getClipboardManager(context)
                if (clipboardManager != null) {
                    // A NullPointerException from the clipboard leaves handledSuccessfully false,
                    // so the user sees the failure toast instead of a crash.
                    try {
                        clipboardManager.setText(clipboardString)
                        ToastUtils.showMessage(R.string.clipboard_copy_success, 0, 0)
                        handledSuccessfully = true
                    } catch (e: NullPointerException) {
                        // Gracefully handle clipboard failure.
                    }
                }
            }
            if (!handledSuccessfully) {
                ToastUtils.showMessage(R.string.operation_failed, 0, 0)
            }
            return true
        }
    }

    /**
     * Attachment rows store their Attachment2 as the view's plain tag, not under tagMessageKey,
     * which is why getTag() is read here without a key.
     */
    private val attachmentClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val attachment = v.getTag() as Attachment2?
            if (attachment == null) {
                LOG.warning("onClick() - Message in view tag was null", null)
                return
            }
            // Notes go through NoteOpener.viewNote, which does its own duplicate-open check and
            // background work.
            if (attachment!!.getType() == AttachmentType.NOTE) {
                noteOpener.viewNote(
                    LinkUtils.NoteLocator(
                        attachment.getGuid(),
                        attachment.getShardId(),
                        attachment.getNoteStoreUrl(),
                        attachment.getUserId()
                    ),
                    threadId
                )
            } else if (attachment!!.getType() == AttachmentType.NOTEBOOK) {
                // Notebooks are checked against the same openingIds set here, before a
                // NotebookOpenThread is started with the locator and the current threadId.
                val guid = attachment.getGuid()
                val locator = LinkUtils.NoteLocator(
                    guid,
                    attachment.getShardId(),
                    attachment.getNoteStoreUrl(),
                    attachment.getUserId()
                )
                // A notebook guid already in openingIds means an open is still running, so the
                // repeated tap is ignored.
                if (noteOpener.openingIds.contains(guid)) {
                    LOG.warning("viewNotebook: already attempting to open, ignore", null)
                } else {
                    LOG.info("viewNotebook: " + guid, null)
                    noteOpener.openingIds.add(guid)
                    NotebookOpenThread(noteOpener, locator, threadId).start()
                }
            }
        }
    }

    /**
     * Long-pressing an attachment starts an AttachmentLongPressTask for the view and its
     * attachment. A missing tag returns false, so the press is not consumed.
     */
    private val attachmentLongClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            val attachment = v.getTag() as Attachment2?
            if (attachment == null) {
                LOG.warning("onLongClick() - Message in view tag was null", null)
                return false
            }
            AttachmentLongPressTask(fragment, attachment, v).execute()
            return true
        }
    }

    /**
     * Retries a failed send. It switches the row to a sending look first, then resets the
     * message's failure state on a background thread and asks the fragment to sync.
     */
    private val resendClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Only the outbound reshare status text sets all three UI tags. A sent bubble sets
            // only tagStatusKey, so for bubbles the background and icon lookups come back null and
            // are skipped.
            val statusText = v.getTag(tagStatusKey) as TextView?
            if (statusText != null) {
                statusText.setText(R.string.sending)
            }

            val statusBackground = v.getTag(tagStatusBgKey) as View?
            if (statusBackground != null) {
                // Gives the status strip the same accent-green rounded background the outbound
                // reshare row shows in its sending state.
                ViewUtils.setPartialRoundedBackground(
                    statusBackground,
                    getThemeColor(context, R.attr.accentGreen),
                    DisplayUtils.dpToPixels(4f),
                    false,
                    false,
                    true,
                    true
                )
            }

            val resendIcon = v.getTag(tagResendIconKey) as View?
            if (resendIcon != null) {
                resendIcon.setVisibility(View.GONE)
            }

            // With no PendingMessage in the tag, nothing can be reset, so the fragment is only
            // asked to sync.
            val message = v.getTag(tagMessageKey) as PendingMessage?
            if (message == null) {
                fragment.requestSendSync()
                return
            }

            val messageId: Long = message.id
            // The failure-state reset runs off the UI thread, and the click returns at once with
            // the optimistic sending state already shown.
            object : Thread() {
                override fun run() {
                    try {
                        // A negative id cannot be reset and is only logged. The sync below is
                        // still requested.
                        if (messageId >= 0) {
                            MessageSyncService.setMessageFailedState(
                                account,
                                messageId,
                                0,
                                ContactKind.NONE,
                                true
                            )
                        } else {
                            LOG.error("Error resetting send count on message - no message id", null)
                        }
                    } catch (e: Exception) {
                        LOG.error("Error resetting send count on message", e)
                    } finally {
                        // Placed in finally so a sync request goes out even when resetting the
                        // failure state throws.
                        fragment.requestSendSync()
                    }
                }
            }.start()
        }
    }

    /**
     * Permanently failed sends and failed outbound reshares use this to delete the queued message
     * on a background thread. A missing tag produces an id of -1.
     */
    private val deleteClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val message = v.getTag(tagMessageKey) as PendingMessage?

            val messageId = if (message == null) -1L else message.id
            object : Thread() {
                override fun run() {
                    var err = true
                    try {
                        if (messageId >= 0) {
                            // deletedCount is the number of outbound rows removed. The fragment
                            // refreshes its messages right after, before success is judged.
                            val deletedCount = MessageSyncService.deleteOutboundMessage(account, messageId)
                            fragment.refreshMessages2(false)
                            // Zero rows deleted counts as an error. An exception or a negative id
                            // leaves err true as well, and each case shows the error toast.
                            err = deletedCount <= 0
                        } else {
                            LOG.error("Error delete message, no message id", null)
                        }

                        // Remove any reshare thread that was used if this was a reshare message.
                        if (message!!.isReshareMessage()) {
                            // A reshare message also created its own thread, so that thread is
                            // removed along with the queued message.
                            account.messageUtil().removeThread(message!!.getMessageThreadId())
                        }
                    } catch (e: Exception) {
                        LOG.error("Error delete message", e)
                    } finally {
                        if (err) {
                            ToastUtils.showMessage(R.string.error_deleting_message, 0, 0)
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * The avatar uses this listener, which only logs an error when tapped.
     */
    private val detailsClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            LOG.error("mDetailsClickListener/onClick - unhandled click!!!", null)
        }
    }

    /**
     * account must be set before addPendingMessage runs below, because it calls
     * account.messageUtil() to decide grouping.
     */
    init {
        val resources = context.getResources()
        this.fragment = fragment
        account = fragment.getAccount()
        pluralFormatter = ServiceLocator.getViewModelService<PluralFormatterProvider>(
            context,
            PluralFormatterProvider::class.java
        )
            .getFormatter()
        // Posting to the main looper makes queued read updates run after the current binding pass,
        // whatever thread built the adapter.
        handler = Handler(Looper.getMainLooper())

        typePrimaryColor = getThemeColor(context, R.attr.typePrimary)
        msgErrorColor = getThemeColor(context, R.attr.msgError)

        this.context = context
        this.messageThread = messageThread
        lastReadMessageId = 0

        // A thread without isSetMessageThread still supplies lastReadMessageId, but threadId stays
        // 0.
        if (messageThread != null) {
            lastReadMessageId = messageThread.getLastReadMessageId()

            if (messageThread.isSetMessageThread) {
                threadId = messageThread.getMessageThread().getId()
            }
        }
        markReadRunnable = null
        revealedMessageIds = HashSet()
        recordsByCode = HashMap()
        recordsById = LongSparseArray()
        recordOrder = ArrayList()
        pendingRecordsByCode = SparseArray()
        pendingRecordsById = LongSparseArray()
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Copied so that appending pending messages never changes the caller's list.
        this.messageGroups = if (messageGroups != null) ArrayList(messageGroups) else ArrayList()
        // Pending messages are appended after the supplied groups, so they appear at the end of
        // the list. Each call also fires notifyDataSetChanged.
        if (pendingMessages != null) {
            for (pending in pendingMessages) {
                addPendingMessage(pending)
            }
        }
        // Every record goes into all three structures. A later record with the same userId or
        // lastActivity replaces the earlier one in the maps, but recordOrder keeps both.
        if (records != null) {
            for (record in records) {
                recordsByCode.put(record.userId, record)
                recordsById.put(record.lastActivity, record)
                recordOrder.add(record)
            }
        }
        // userId 0 is left out of the by-code map, matching findRecord, which treats 0 as no user.
        // The by-id map still takes every pending record.
        if (pendingRecords != null) {
            for (record in pendingRecords) {
                val userId: Int = record.userId
                if (userId != 0) {
                    pendingRecordsByCode.put(userId, record)
                }
                pendingRecordsById.put(record.lastActivity, record)
            }
        }
        this.senderNames = senderNames
        currentUserId = account.userId
        noAvatarMargin = resources.getDimension(R.dimen.no_avatar_margin).toInt()
        bubbleArrowOffset = resources.getDimension(R.dimen.bubble_arrow_offset).toInt()
        differentContactsMargin = resources.getDimension(R.dimen.different_contacts_margin).toInt()
        attachmentPadding = resources.getDimension(R.dimen.message_attachment_padding).toInt()
        firstTimestampPaddingTop = resources.getDimension(R.dimen.message_first_timestamp_padding_top).toInt()
        otherTimestampPaddingTop = resources.getDimension(R.dimen.message_other_timestamp_padding_top).toInt()

        // NoteOpener receives the parent fragment from getParentFragment2, the main-thread handler
        // and forceOpen.
        noteOpener = NoteOpener(account, fragment.getParentFragment2(), handler, forceOpen)
    }

    /**
     * Sets a change row's top padding from the type of the row above it. Position 0 is treated as
     * if a received message preceded it, so it gets messageTopPadding.
     */
    private fun applyTopPadding(position: Int, view: View) {
        val topPadding: Int
        // For example, a change at position 5 whose row 4 is a timestamp gets timePillTopPadding.
        // If row 4 is a reshare or another change, it gets defaultTopPadding.
        val previousItemViewType = if (position > 0) getItemViewType(position - 1) else VIEW_TYPE_RECEIVED_MESSAGE

        topPadding = when (previousItemViewType) {
            VIEW_TYPE_SENT_MESSAGE, VIEW_TYPE_RECEIVED_MESSAGE -> messageTopPadding
            VIEW_TYPE_TIMESTAMP -> timePillTopPadding
            VIEW_TYPE_CHANGED_SUBJECT, VIEW_TYPE_THREAD_CHANGE, VIEW_TYPE_RESHARE, VIEW_TYPE_OUTBOUND_RESHARE -> defaultTopPadding
            else -> defaultTopPadding
        }

        view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(), view.getPaddingBottom())
    }

    /**
     * Returns null for userId 0 without a lookup. Otherwise it prefers the confirmed record and
     * falls back to the pending one.
     */
    private fun findRecord(userId: Int): ThreadRecipient? {
        if (userId == 0) {
            return null
        }

        val record: ThreadRecipient? = recordsByCode.get(userId)
        return record ?: pendingRecordsByCode.get(userId)
    }

    /**
     * The record may be null. Naming for that case is left to getThreadTitle.
     */
    private fun senderName(record: ThreadRecipient?): String {
        return account.messageUtil().getThreadTitle(context, record)
    }

    /**
     * Binds both sent and received bubbles. contentView is reused only for the same view type,
     * because getItemViewType separates sent from received, so its tag is cast to the matching
     * holder subclass. Recycled views carry earlier listeners, tags and visibility, so every
     * branch below sets them again.
     */
    private fun bindBubbleView(position: Int, contentView: View?, parent: ViewGroup, isSend: Boolean): View {
        var message2: Message2 = (getItem(position) as MessageEntry).getMessage()

        // A pending message stands in for its Message2 here, and its send state decides the status
        // text, the resend or delete button, and the bubble listeners.
        var pendingMessage: PendingMessage? =
            if (message2 is PendingMessage) message2 as PendingMessage else null
        if (pendingMessage != null) {
            message2 = pendingMessage
        }
        var view: View
        var holder: BubbleHolder
        // A new view gets a holder with the fields for its type. The shared BubbleHolder fields
        // are filled after either branch, and the holder is stored as the view's tag.
        if (contentView == null) {
            if (isSend) {
                view = inflater.inflate(R.layout.message_bubble_send, parent, false)
                val holder1 = SendBubbleHolder()
                holder1.resendButton = view.findViewById<View>(R.id.resend_button)
                holder1.resendIcon = holder1.resendButton.findViewById<TextView>(R.id.resend_icon)
                holder1.statusText = view.findViewById<TextView>(R.id.status)
                holder = holder1
            } else {
                view = inflater.inflate(R.layout.message_bubble_receive, parent, false)
                val holder1 = ReceiveBubbleHolder()
                holder1.senderName = view.findViewById<TextView>(R.id.sender_name)
                holder1.photo = view.findViewById<AvatarImageView>(R.id.photo)
                holder1.messageAndAttachment = view.findViewById<View>(R.id.message_and_attachment)
                holder1.blockedMessage = view.findViewById<View>(R.id.blocked_message)
                holder1.blockIcon = view.findViewById<TextView>(R.id.block_icon)
                holder = holder1
                // Received bubbles have no status line. statusText stays null for them, and the
                // status branch below runs only for sent bubbles.
                holder.statusText = null
                view.setTag(holder)
            }
            holder.messageText = view.findViewById<TextView>(R.id.message)
            holder.timestamp = view.findViewById<TextView>(R.id.timestamp)
            holder.attachmentsContainer = view.findViewById<ViewGroup>(R.id.attachments_container)
            holder.bubble = view.findViewById<View>(R.id.bubble)
            view.setTag(holder)
        } else {
            view = contentView
            holder = contentView.getTag() as BubbleHolder
        }

        // These two flags come from MessageGroup for the neighbouring positions. They set the
        // bubble background, whether the name and avatar show, and the top spacing.
        val hasPreviousMessage: Boolean = MessageGroup.hasPreviousItemAt(messageGroups, position)
        val hasNextMessage: Boolean = MessageGroup.hasNextItemAt(messageGroups, position)

        var hasStatus = false
        // Resets the sent-bubble controls to a neutral state first, because a recycled view may
        // still show a previous message's failed state.
        if (isSend) {
            val sendHolder = holder as SendBubbleHolder
            sendHolder.statusText!!.setTextColor(typePrimaryColor)
            sendHolder.resendButton.setVisibility(View.INVISIBLE)
            sendHolder.resendButton.setOnClickListener(null)
            sendHolder.resendButton.setTag(tagStatusKey, null)
            sendHolder.resendButton.setTag(tagMessageKey, null)
            // A bubble followed by another entry gets the above variant of the send background.
            // The last one gets the normal background.
            sendHolder.bubble.setBackgroundResource(
                if (hasNextMessage) {
                    R.drawable.bg_chat_send_above
                } else {
                    R.drawable.bg_chat_send
                }
            )
            var statusMessage: String? = null
            if (pendingMessage != null) {
                // Permanently failed sends show the error color and turn the button into a delete
                // button with the puck_x icon, wired to deleteClickListener.
                if (pendingMessage!!.isPermFailed()) {
                    statusMessage = context.getString(R.string.sending_perm_failed)
                    sendHolder.statusText!!.setTextColor(msgErrorColor)
                    sendHolder.resendButton.setVisibility(View.VISIBLE)
                    sendHolder.resendButton.setTag(tagMessageKey, pendingMessage)
                    sendHolder.resendButton.setOnClickListener(deleteClickListener)
                    sendHolder.resendIcon.setText(R.string.puck_x)
                } else if (pendingMessage!!.isPending()) {
                    // A pending message still in the queue counts as a failed attempt here. The
                    // button becomes a resend button, and the status text is tagged so the resend
                    // listener can switch it to sending.
                    statusMessage = context.getString(R.string.sending_failed)
                    sendHolder.resendButton.setVisibility(View.VISIBLE)
                    sendHolder.resendButton.setTag(tagStatusKey, sendHolder.statusText)
                    sendHolder.resendButton.setTag(tagMessageKey, pendingMessage)
                    sendHolder.resendButton.setOnClickListener(resendClickListener)
                    sendHolder.resendIcon.setText(R.string.puck_refresh)
                } else if (pendingMessage!!.sendAttemptCount >= 0) {
                    // Otherwise any non-negative sendAttemptCount shows sending. With no pending
                    // message, statusMessage stays null and the status line is hidden.
                    statusMessage = context.getString(R.string.sending)
                }
            }
            if (statusMessage == null) {
                sendHolder.statusText!!.setVisibility(View.GONE)
            } else {
                sendHolder.statusText!!.setText(statusMessage)
                sendHolder.statusText!!.setVisibility(View.VISIBLE)
                // A visible status line takes the place of the relative timestamp on the last row.
                hasStatus = true
            }
        } else {
            val receiveHolder = holder as ReceiveBubbleHolder
            // The sender id is a Long narrowed to Int to match the recordsByCode keys. The pending
            // map is tried when the confirmed map has no entry.
            var record: ThreadRecipient? = recordsByCode.get(message2.getSenderId().toInt())
            if (record == null) {
                record = pendingRecordsByCode.get(message2.getSenderId().toInt())
            }

            var senderName: String? = null
            var photoUrl: String? = null
            if (record != null) {
                if (!TextUtils.isEmpty(record.user.getName())) {
                    senderName = record.user.getName()
                } else {
                    // The recipient has no display name, so the fallback name comes from
                    // senderNames at the record's position in recordOrder, or from the thread
                    // title helper when the record is not in recordOrder.
                    val nameIndex = recordOrder.indexOf(record)
                    senderName = if (nameIndex >= 0) senderNames!!.get(nameIndex) else account.messageUtil().getThreadTitle(context, record)
                }
                photoUrl = record.user.getPhotoUrl()
            }

            // Receive bubbles follow the same rule as send bubbles: the above background when
            // another entry follows.
            receiveHolder.bubble.setBackgroundResource(
                if (hasNextMessage) {
                    R.drawable.bg_chat_receive_above
                } else {
                    R.drawable.bg_chat_receive
                }
            )

            val bubbleParams: RelativeLayout.LayoutParams =
                receiveHolder.bubble.getLayoutParams() as RelativeLayout.LayoutParams
            val nameParams: RelativeLayout.LayoutParams =
                receiveHolder.senderName.getLayoutParams() as RelativeLayout.LayoutParams

            // Despite its name, this is a Boolean that is true when the sender is blocked. It
            // drives the block icon and message collapsing.
            val senderContact = account.contactNameUtil().isBlocked(message2.getSenderId().toInt())

            // Only the first bubble of a run shows the sender name and, when blocked, the block
            // icon. Later bubbles hide both.
            if (hasPreviousMessage) {
                // don't show name
                receiveHolder.blockIcon.setVisibility(View.GONE)
                receiveHolder.senderName.setVisibility(View.GONE)
            } else {
                receiveHolder.blockIcon.setVisibility(if (senderContact) View.VISIBLE else View.GONE)
                receiveHolder.senderName.setVisibility(View.VISIBLE)
                receiveHolder.senderName.setText(senderName)
            }

            // Only the last bubble of a run shows the avatar. Earlier ones hide it and shift right
            // by noAvatarMargin, so all bubbles in the run line up.
            if (hasNextMessage) {
                receiveHolder.photo.setVisibility(View.GONE) // note set to GONE, not VISIBLE
                receiveHolder.photo.setOnClickListener(detailsClickListener)
                bubbleParams.leftMargin = noAvatarMargin
            } else {
                receiveHolder.photo.setVisibility(View.VISIBLE)
                receiveHolder.photo.setAvatar(
                    if (photoUrl == null) null else Uri.parse(photoUrl),
                    receiveHolder.photo.getLayoutParams().width
                )
                receiveHolder.photo.setOnClickListener(detailsClickListener)
                bubbleParams.leftMargin = 0
            }

            // When the name shows but the avatar does not, the name shifts with the bubble. For
            // example, with noAvatarMargin 40px and bubbleArrowOffset 8px the name starts at 48px.
            // With the block icon visible, or when the avatar shows, it starts at 8px.
            if (!hasPreviousMessage && hasNextMessage && receiveHolder.blockIcon.getVisibility() != View.VISIBLE) {
                nameParams.leftMargin = noAvatarMargin + bubbleArrowOffset
            } else {
                nameParams.leftMargin = bubbleArrowOffset
            }

            // Copied into local vals so the click listeners created below capture this row's
            // values, not values from a later rebind of the recycled view.
            val messageId: Long = message2.getId()
            val senderRecord: ThreadRecipient? = record
            val senderMessage: Message2 = message2

            // Tapping the block icon asks for confirmation, then unblocks the sender. The title
            // falls back to getThreadTitle when the record or its name is missing.
            receiveHolder.blockIcon.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context);
                    dialogBuilder.setTitle(Html.fromHtml(context.getString(R.string.unblock_contact_confirm,
                            senderRecord?.user?.getName() ?: account.messageUtil().getThreadTitle(context, senderRecord))));
                    dialogBuilder.setPositiveButton(R.string.unblock,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which : Int) {
                                    // Unblocks locally, then starts the sync service action that
                                    // sends block-list changes.
                                    account.contactNameUtil().setUserBlocked(senderMessage.getSenderId().toInt(), false);
                                    MessageSyncService.startServiceAction(account,
                                            "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);

                                    // Invalidated rather than just changed, so every row,
                                    // including other messages from this sender, is rebound
                                    // without its collapsed state.
                                    notifyDataSetInvalidated();
                                    dialog.dismiss();
                                }
                            });
                    dialogBuilder.setNegativeButton(R.string.cancel,
                        object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which : Int) {
                                    dialog.dismiss();
                                }
                            });
                    val blockDialog: AlertDialog = dialogBuilder.create();
                    blockDialog.show();
                }
            });

            // Messages from blocked senders are collapsed behind a placeholder only in threads
            // with more than one known recipient, unless the user has already tapped to reveal
            // that message id. Revealed ids live only in this adapter instance.
            val dontShowMessage: Boolean = senderContact && recordsByCode.size > 1 &&
                    !revealedMessageIds.contains(messageId);
            // The text and attachments and the blocked placeholder are exclusive. Exactly one of
            // them is visible.
            receiveHolder.messageAndAttachment.setVisibility(if (dontShowMessage) View.GONE else View.VISIBLE);
            receiveHolder.blockedMessage.setVisibility(if (dontShowMessage) View.VISIBLE else View.GONE);
            if (dontShowMessage) {
                // Revealing records the id before updating views, so the message stays visible
                // when this row is recycled and bound again.
                receiveHolder.blockedMessage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        revealedMessageIds.add(messageId);
                        receiveHolder.messageAndAttachment.setVisibility(View.VISIBLE);
                        receiveHolder.blockedMessage.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Only the last row in the list shows a relative time, and only when it has no status
        // line.
        if (position == getCount() - 1 && !hasStatus) {
            holder.timestamp.setVisibility(View.VISIBLE);
            holder.timestamp.setText(TimeUtils.formatTimeAgo(context, message2.getSentAt()));
        } else {
            holder.timestamp.setVisibility(View.GONE);
        }

        // A run's first bubble gets extra top spacing only when the position above holds an entry,
        // not a timestamp row. A bubble right after a timestamp, or at position 0, gets 0.
        if (!hasPreviousMessage && MessageGroup.getItemAt(messageGroups, position - 1) != null) {
            view.setPadding(view.getPaddingLeft(), differentContactsMargin, view.getPaddingRight(),
                    view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(),
                    view.getPaddingBottom());
        }

        // A permanently failed message cannot be retried by tapping the bubble; deletion happens
        // through the resend button. A pending message retries on tap, and every other message
        // uses messageClickListener. All three cases allow copying by long press.
        if (pendingMessage != null && pendingMessage.isPermFailed()) {
            holder.bubble.setTag(tagStatusKey, holder.statusText);
            holder.bubble.setTag(tagMessageKey, pendingMessage);
            holder.bubble.setOnClickListener(null);
            holder.bubble.setOnLongClickListener(messageLongClickListener);
        }
        else if (pendingMessage != null && pendingMessage.isPending()) {
            holder.bubble.setTag(tagStatusKey, holder.statusText);
            holder.bubble.setTag(tagMessageKey, pendingMessage);
            holder.bubble.setOnClickListener(resendClickListener);
            holder.bubble.setOnLongClickListener(messageLongClickListener);
        } else {
            holder.bubble.setTag(tagMessageKey, message2);
            holder.bubble.setOnClickListener(messageClickListener);
            holder.bubble.setOnLongClickListener(messageLongClickListener);
        }

        // Formatted once and used three times: to decide the spacer before the first attachment,
        // as the bubble text, and for the clipboard.
        val formattedMessage: Spanned = account.messageUtil().formatMessageText(message2.getBody());
        val buttonContainer: ViewGroup? = holder.attachmentsContainer;
        val attachments: List<Attachment2>? = message2.getAttachments();
        val hasText: Boolean = !TextUtils.isEmpty(formattedMessage);

        // Existing child views are reused so that rebinding a recycled bubble does not inflate a
        // new view for every attachment.
        if (buttonContainer != null) {
            if (attachments == null || attachments.isEmpty()) {
                // No attachments.
                buttonContainer.removeAllViews();
            } else {
                // Have attachments, re-use what we can.
                val childCount: Int = buttonContainer.getChildCount();
                // Only children containing an icon view are kept. Spacer views have no icon, so
                // they are dropped and added again below.
                val attachmentViews: ArrayList<View> = ArrayList();
                for (i in 0 until childCount) {
                    val attachmentView: View? = buttonContainer.getChildAt(i);
                    if (attachmentView != null) {
                        val icon: View? = attachmentView.findViewById<View>(R.id.icon);
                        if (icon != null) {
                            // Views with icons are attachments.
                            attachmentViews.add(attachmentView);
                        }
                    }
                }

                // Clear out the view.
                buttonContainer.removeAllViews();
                // The index starts at 0 for the first attachment and goes up by one after each. It
                // decides whether a spacer goes before an attachment.
                var index = -1;
                index++;
                val attachmentViewIterator: Iterator<View> = attachmentViews.iterator();
                // When there are fewer attachments than reusable views, the leftover views are not
                // added back. When there are more, new attachment views are inflated.
                for (attachment in attachments.iterator()) {
                    val attachmentView: View;
                    if (attachmentViewIterator.hasNext()) {
                        // Re-use a view.
                        attachmentView = attachmentViewIterator.next();
                    } else {
                        // Need to add a new attachment view.
                        attachmentView = inflater.inflate(R.layout.message_attachment_layout,
                                buttonContainer, false);
                    }

                    val iconResId: Int;
                    // Only NOTE gets the note icon. Every other type, notebook included, gets the
                    // notebook icon.
                    when (attachment.getType()) {
                        AttachmentType.NOTE -> iconResId = R.string.puck_attachment_note;
                        else -> iconResId = R.string.puck_attachment_notebook;
                    };

                    val backgroundColor: Int =
                            ContextCompat.getColor(context, R.color.message_attachment_bg);
                    val typeColor: Int =
                            ContextCompat.getColor(context, R.color.message_attachment_type);
                    // The attachment is stored as the plain tag that attachmentClickListener and
                    // attachmentLongClickListener read.
                    attachmentView.setTag(attachment);
                    attachmentView.setOnClickListener(attachmentClickListener);
                    attachmentView.setOnLongClickListener(attachmentLongClickListener);

                    val iconView: TextView = attachmentView.findViewById<TextView>(R.id.icon);
                    iconView.setText(context.getString(iconResId));
                    iconView.setTextColor(typeColor);

                    val title: TextView = attachmentView.findViewById<TextView>(R.id.title);
                    title.setText(attachment.getTitle());
                    title.setTextColor(typeColor);

                    val snippet: String? = attachment.getSnippet();
                    val snippetTextView: TextView = attachmentView.findViewById<TextView>(R.id.snippet);
                    val snippetDivider: View =
                            attachmentView.findViewById<View>(R.id.snippet_divider);
                    // The snippet is rendered as HTML. An empty or null snippet hides the snippet
                    // text and its divider.
                    if (!TextUtils.isEmpty(snippet)) {
                        snippetTextView.setVisibility(View.VISIBLE);
                        snippetTextView.setText(Html.fromHtml(snippet));
                        snippetDivider.setVisibility(View.VISIBLE);
                    } else {
                        snippetTextView.setVisibility(View.GONE);
                        snippetDivider.setVisibility(View.GONE);
                    }

                    // A spacer 1px wide and attachmentPadding tall goes before every attachment
                    // after the first, and before the first one too when the message has text. For
                    // example, text with two attachments gives spacer, A, spacer, B; no text gives
                    // A, spacer, B.
                    if (index > 0 || hasText) {
                        buttonContainer.addView(View(context), 1, attachmentPadding);
                    }

                    buttonContainer.addView(attachmentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The attachment tooltip is only considered for received messages.
                    if (!isSend) {
                        val attachmentType = attachment.getType();

                        // Shown only to business-logged-in users and only once: the preference is
                        // written before the popup is shown, so any later attachment, in this or
                        // any other thread, skips it.
                        if (account.isBusinessLoggedIn() && !AppPreferences2.getBooleanValue(
                                        "WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN",
                                        false
                                    )
                        ) {
                            AppPreferences2.writeBoolean("WORK_CHAT_ATTACHMENT_TOOLTIP_SHOWN", true)
                            val tooltipDialog = inflater.inflate(R.layout.tool_tip_dialog, null)
                            val textTitle = tooltipDialog.findViewById<TextView>(R.id.title)
                            if (attachmentType == AttachmentType.NOTE) {
                                textTitle.setText(R.string.note_attachment_tooltip_title)
                            } else {
                                textTitle.setText(R.string.notebook_attachment_tooltip_title)
                            }

                            TooltipPopup(context, tooltipDialog).showAsDropDown(attachmentView, 0, -20)
                        } else if (billingDisabled) {
                            LOG.debug("User not registered through messaging or WORK_CHAT_ATTACHMENT_TOOLTIP already shown", null)
                        }
                    }

                    index++;
                }
            }
        }
        // Set after the attachments are built, so the width rule below can look at the container's
        // final child count.
        holder.messageText.setText(formattedMessage);

        if (buttonContainer != null) {
            // When attachments are present, the text fills the bubble width, so text and
            // attachments line up. Otherwise the text wraps its content.
            if (buttonContainer.getChildCount() > 0) {
                holder.messageText.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
            } else {
                holder.messageText.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        } else {
            holder.messageText.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // Pending messages are never passed to markMessageRead. Every other bound bubble reports
        // its id.
        if (pendingMessage == null) {
            markMessageRead(message2.getId());
        }

        return view;
    }

    /**
     * Appends a queued outgoing message at the end of the list and notifies the list at once. It
     * is used both by the constructor and by updateData.
     */
    fun addPendingMessage(pendingMessage: PendingMessage) {
        var entry: MessageEntry? = null
        if (messageGroups.size > 0) {
            val lastGroup: MessageGroup = messageGroups.last()
            // Only the last entry of the last group is compared with the new message.
            entry = lastGroup.items.last()
        }
        val newEntry = MessageEntry(pendingMessage)
        val currentGroup: MessageGroup
        // A new group, and so a new timestamp row, starts when there is no previous entry or when
        // isSameMessage returns true for the two entries. Otherwise the new entry joins the last
        // group.
        if (entry == null || account.messageUtil().isSameMessage(entry, newEntry)) {
            currentGroup = MessageGroup(newEntry.getTimestamp())
            messageGroups.add(currentGroup)
        } else {
            currentGroup = messageGroups.last()
        }
        currentGroup.items.add(newEntry)
        notifyDataSetChanged()
    }

    /**
     * MessageGroup.countItems supplies the total row count. Going by getItem's walk below, that
     * means one header row plus its entries for each group.
     */
    override fun getCount(): Int {
        return MessageGroup.countItems(messageGroups)
    }

    /**
     * Returns the MessageEntry at an entry position. At a header position it finds the owning
     * group and returns that group's id, which the timestamp branch of getView casts to Long and
     * formats as a date and time.
     */
    override fun getItem(position: Int): Any? {
        var position = position
        val item: MessageEntry? = MessageGroup.getItemAt(messageGroups, position)
        if (item == null) {
            var currentGroup: MessageGroup? = null
            if (position >= 0) {
                for (group in messageGroups) {
                    val size: Int = group.items.size
                    // Each group takes size + 1 positions. For example, with groups of sizes 2 and
                    // 3, position 4 skips the first group (4 - 3 = 1), and 1 < 4 selects the
                    // second group.
                    if (position < size + 1) {
                        currentGroup = group
                        break
                    }
                    position -= size + 1
                }
            }
            return currentGroup!!.getId()
        }
        return item
    }

    /**
     * The position doubles as the item id, so ids are not stable across data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return VIEW_TYPE_COUNT
    }

    /**
     * A null entry at a position marks a timestamp row. Its value must stay in 0 until
     * VIEW_TYPE_COUNT, because the list sizes its recycling pools from getViewTypeCount.
     */
    override fun getItemViewType(position: Int): Int {
        val item: MessageEntry? = MessageGroup.getItemAt(messageGroups, position)
        if (item == null) {
            return VIEW_TYPE_TIMESTAMP
        }

        val message: Message2? = item.getMessage()
        if (message != null) {
            // The reshare check comes first, so a reshare is never shown as a bubble. Only a
            // pending reshare uses the outbound layout with send status.
            if (message.isReshareMessage()) {
                if (message is PendingMessage) {
                    return VIEW_TYPE_OUTBOUND_RESHARE
                } else {
                    return VIEW_TYPE_RESHARE
                }
            } else {
                // Plain messages count as sent only when the sender id equals the logged-in user's
                // id, widened to Long for the comparison.
                return if (item.getSenderId() == currentUserId.toLong()) {
                    VIEW_TYPE_SENT_MESSAGE
                } else VIEW_TYPE_RECEIVED_MESSAGE
            }
        }

        // An entry without a message is a thread change. Renames get their own row type, and every
        // other change type shares VIEW_TYPE_THREAD_CHANGE.
        val change: MessageThreadChange? = item.getChange()
        return if (change != null && change.getChangeType() == ThreadChangeType.MESSAGE_THREAD_RENAMED) {
            VIEW_TYPE_CHANGED_SUBJECT
        } else VIEW_TYPE_THREAD_CHANGE
    }

    /**
     * Sends each row type to its binder. Bubble rows return straight from bindBubbleView, while
     * the others assign view and fall through to the return at the end.
     */
    override fun getView(position: Int, contentView: View?, parent: ViewGroup): View {
        var view: View
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_RECEIVED_MESSAGE -> return bindBubbleView(position, contentView, parent, false)

            VIEW_TYPE_SENT_MESSAGE -> return bindBubbleView(position, contentView, parent, true)

            VIEW_TYPE_TIMESTAMP -> {
                // Timestamp rows keep no holder. A recycled view is reused as is, and its two text
                // views are looked up each time.
                view = contentView ?: inflater.inflate(R.layout.message_timestamp, parent, false)

                val timestamp: Long = getItem(position) as Long
                (view.findViewById<View>(R.id.date) as TextView).setText(
                    TimeUtils.formatDayLabel(
                        context,
                        timestamp
                    )
                )
                (view.findViewById<View>(R.id.time) as TextView).setText(
                    DateUtils.formatDateTime(
                        context,
                        timestamp,
                        DateUtils.FORMAT_SHOW_TIME
                    )
                )

                // Only the first row of the list gets the first-timestamp padding.
                val paddingTop = if (position == 0) firstTimestampPaddingTop else otherTimestampPaddingTop
                view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom())
            }

            // Rename rows describe who renamed the thread and what it is called now. The text is
            // built as HTML by getMessageText.
            VIEW_TYPE_CHANGED_SUBJECT -> {
                val change: MessageThreadChange = (getItem(position) as MessageEntry).getChange()

                view = contentView ?: inflater.inflate(R.layout.message_thread_change, parent, false)

                val changeText = view as TextView
                val currentThread = messageThread
                // The current thread name comes from the wrapped thread when it is present, and is
                // null otherwise.
                val changeSubject = if (currentThread != null && currentThread.getMessageThread() != null) currentThread.getMessageThread().getName() else null
                // When the viewer made the rename, displayName stays null and the wording is left
                // to getMessageText. Otherwise the renamer's name comes from findRecord, which may
                // return null for an unknown user.
                val isMe = change.getChangedByUserId() == currentUserId
                var displayName: String? = null;
                if (!isMe) {
                    val threadRecipient: ThreadRecipient? = findRecord(change.getChangedByUserId());
                    displayName = senderName(threadRecipient);
                }
                val changedName = change.getStringValue();
                val html = true;
                val changeDescription = account.messageUtil().getMessageText(context, changeSubject, isMe, displayName, changedName, html);
                changeText.setText(changeDescription);
                applyTopPadding(position, changeText);
                markMessageRead(change.getId());
            }

            // Other thread changes name two people: the user who made the change and the user it
            // affected, found through the change's identity value.
            VIEW_TYPE_THREAD_CHANGE -> {
                val change: MessageThreadChange = (getItem(position) as MessageEntry).getChange()

                view = contentView ?: inflater.inflate(R.layout.message_thread_change, parent, false)

                val changeText = view as TextView
                // ownSubjectChange asks whether the affected identity is the viewer.
                // ownAddRemoveChange asks whether the viewer made the change.
                val ownSubjectChange = change.getIdentityValue().getUserId() == currentUserId
                val ownAddRemoveChange = change.getChangedByUserId() == currentUserId
                var displayName: String? = null;
                if (!ownAddRemoveChange) {
                    val threadRecipient: ThreadRecipient? = findRecord(change.getChangedByUserId());
                    displayName = senderName(threadRecipient);
                }
                var subjectChangedName: String? = null;
                if (!ownSubjectChange) {
                    // The affected user is found by identity id in recordsById and then
                    // pendingRecordsById, because those maps are keyed by each record's
                    // lastActivity value.
                    val changedUserId: Long = change.getIdentityValue().getId();
                    var record: ThreadRecipient? = recordsById.get(changedUserId);
                    if (record == null) {
                        record = pendingRecordsById.get(changedUserId);
                    }
                    subjectChangedName = senderName(record);
                }
                val html = true;
                val changeDescription = account.messageUtil().buildFullMessagePreview(context,
                        change.getChangeType(), ownSubjectChange, ownAddRemoveChange, displayName, subjectChangedName, html);

                changeText.setText(changeDescription);
                applyTopPadding(position, changeText);
                markMessageRead(change.getId())
            }

            // A received reshare row summarises how many notes and notebooks were shared, in the
            // form "X included N notes".
            VIEW_TYPE_RESHARE -> {
                val reshareMessage: Message2 = (getItem(position) as MessageEntry).getMessage()
                val reshareResources: Resources = context.getResources()

                val reshareHolder: ReshareHolder
                if (contentView == null) {
                    view = inflater.inflate(R.layout.reshare_message, parent, false)
                    reshareHolder = ReshareHolder()
                    reshareHolder.topText = view.findViewById<TextView>(R.id.top_text)
                    reshareHolder.noteIcon = view.findViewById<View>(R.id.note_icon)
                    reshareHolder.noteText = view.findViewById<TextView>(R.id.note_text)
                    reshareHolder.spaceIfBothVisible = view.findViewById<View>(R.id.space_if_both_visible)
                    reshareHolder.notebookIcon = view.findViewById<View>(R.id.notebook_icon)
                    reshareHolder.notebookText = view.findViewById<TextView>(R.id.notebook_text)
                    view.setTag(reshareHolder)
                } else {
                    view = contentView
                    reshareHolder = contentView.getTag() as ReshareHolder
                }

                // Figure out how many notes and notebooks.
                var noteCount = 0
                var notebookCount = 0
                val items: List<Attachment2>? = reshareMessage.getAttachments()
                if (items != null) {
                    // Each attachment counts toward at most one total. Types other than NOTE and
                    // NOTEBOOK are ignored.
                    for (item in items!!) {
                        noteCount += if (item.getType() === AttachmentType.NOTE) 1 else 0
                        notebookCount += if (item.getType() === AttachmentType.NOTEBOOK) 1 else 0
                    }
                }
                // A reshare with no note or notebook attachments is hidden entirely. The sender
                // line below is still set on the hidden view.
                if (noteCount == 0 && notebookCount == 0) {
                    view.setVisibility(View.GONE)
                } else {
                    view.setVisibility(View.VISIBLE)
                    reshareHolder.noteIcon.setVisibility(if (noteCount > 0) View.VISIBLE else View.GONE)
                    reshareHolder.noteText.setVisibility(if (noteCount > 0) View.VISIBLE else View.GONE)
                    // Text is set even when the view is hidden. For example, 2 notes and 0
                    // notebooks shows only the note icon and text, and hides the spacer.
                    reshareHolder.noteText.setText(
                        pluralFormatter.format(
                            R.string.plural_x_notes, "N",
                            noteCount.toString()
                        )
                    )
                    reshareHolder.notebookIcon.setVisibility(
                        if (notebookCount > 0) View.VISIBLE
                        else View.GONE
                    )
                    reshareHolder.notebookText.setVisibility(
                        if (notebookCount > 0) View.VISIBLE
                        else View.GONE
                    )
                    reshareHolder.notebookText.setText(
                        pluralFormatter.format(
                            R.string.plural_x_notebooks, "N",
                            notebookCount.toString()
                        )
                    )
                    // The spacer appears only when both counts are above zero, so the two labels
                    // are never shown next to each other without a gap.
                    reshareHolder.spaceIfBothVisible.setVisibility(
                        if (notebookCount > 0 && noteCount > 0)
                            View.VISIBLE
                        else
                            View.GONE
                    )
                }
                // Reshare rows report read state even when hidden for having no countable
                // attachments.
                markMessageRead(reshareMessage.getId())
                val topText: String
                // The sender line says "you" for the viewer's own reshares. Otherwise it names the
                // sender through findRecord and senderName.
                if (reshareMessage.getSenderId() == currentUserId.toLong()) {
                    topText = reshareResources.getString(R.string.you_included)
                } else {
                    topText = reshareResources.getString(
                        R.string.x_included,
                        senderName(findRecord(reshareMessage.getSenderId().toInt()))
                    )
                }
                reshareHolder.topText.setText(topText)
            }

            // An outbound reshare row shows a send-state strip under the content. Its state is
            // drawn from the pending message's failure flags.
            VIEW_TYPE_OUTBOUND_RESHARE -> {
                val pendingMessage: PendingMessage? = (getItem(position) as MessageEntry).getMessage() as PendingMessage?

                val outboundHolder: OutboundReshareHolder
                // Both rounded backgrounds are drawn once when the view is inflated. The state
                // branches below only redraw the status strip.
                if (contentView == null) {
                    view = inflater.inflate(R.layout.outbound_reshare_message, parent, false)
                    outboundHolder = OutboundReshareHolder()
                    val topBackground: View = view.findViewById<View>(R.id.top_background)
                    outboundHolder.deleteButton = view.findViewById<View>(R.id.delete_btn)
                    outboundHolder.resendIcon = view.findViewById<TextView>(R.id.resend_icon)
                    outboundHolder.statusBackground = view.findViewById<View>(R.id.status_background)
                    outboundHolder.statusText = view.findViewById<TextView>(R.id.status_text)

                    ViewUtils.setPartialRoundedBackground(
                        topBackground,
                        getThemeColor(context, R.attr.bgPrimary),
                        DisplayUtils.dpToPixels(4f),
                        true,
                        true,
                        false,
                        false
                    )
                    ViewUtils.setPartialRoundedBackground(
                        outboundHolder.statusBackground,
                        getThemeColor(context, R.attr.accentGreen),
                        DisplayUtils.dpToPixels(4f),
                        false,
                        false,
                        true,
                        true
                    )
                    view.setTag(outboundHolder)
                } else {
                    view = contentView
                    outboundHolder = contentView.getTag() as OutboundReshareHolder
                }

                // A null message leaves the recycled view's previous state in place.
                if (pendingMessage != null) {
                    // Permanently failed: a delete button replaces the resend icon, and tapping
                    // the status text does nothing.
                    if (pendingMessage.isPermFailed()) {
                        outboundHolder.statusText.setText(R.string.reshare_perm_failed)
                        ViewUtils.setPartialRoundedBackground(
                            outboundHolder.statusBackground,
                            getThemeColor(context, R.attr.iconsPrimary),
                            DisplayUtils.dpToPixels(4f),
                            false,
                            false,
                            true,
                            true
                        )
                        outboundHolder.statusText.setOnClickListener(null)

                        outboundHolder.deleteButton.setTag(tagMessageKey, pendingMessage)
                        outboundHolder.deleteButton.setVisibility(View.VISIBLE)
                        outboundHolder.deleteButton.setOnClickListener(deleteClickListener)

                        outboundHolder.resendIcon.setVisibility(View.GONE)
                    } else if (pendingMessage.isPending()) {
                        // Retryable failure: the status text carries its own view, the strip, the
                        // icon and the message as tags, so resendClickListener can switch all
                        // three to the sending look when tapped.
                        outboundHolder.statusText.setText(R.string.sending_failed)
                        ViewUtils.setPartialRoundedBackground(
                            outboundHolder.statusBackground,
                            getThemeColor(context, R.attr.iconsTertiary),
                            DisplayUtils.dpToPixels(4f),
                            false,
                            false,
                            true,
                            true
                        )
                        outboundHolder.statusText.setTag(tagStatusKey, outboundHolder.statusText)
                        outboundHolder.statusText.setTag(tagStatusBgKey, outboundHolder.statusBackground)
                        outboundHolder.statusText.setTag(tagResendIconKey, outboundHolder.resendIcon)
                        outboundHolder.statusText.setTag(tagMessageKey, pendingMessage)
                        outboundHolder.statusText.setOnClickListener(resendClickListener)

                        outboundHolder.resendIcon.setVisibility(View.VISIBLE)
                        outboundHolder.deleteButton.setVisibility(View.GONE)
                    } else {
                        // Still sending: the strip is green, and neither the resend nor the delete
                        // control is visible.
                        outboundHolder.statusText.setText(R.string.sending)
                        ViewUtils.setPartialRoundedBackground(
                            outboundHolder.statusBackground,
                            getThemeColor(context, R.attr.accentGreen),
                            DisplayUtils.dpToPixels(4f),
                            false,
                            false,
                            true,
                            true
                        )
                        outboundHolder.statusText.setOnClickListener(null)
                        outboundHolder.resendIcon.setVisibility(View.GONE)
                        outboundHolder.deleteButton.setVisibility(View.GONE)
                    }
                }
            }

            else -> throw IllegalArgumentException("Missing view type")
        }
        return view
    }

    /**
     * Raises the read mark to r and schedules one background update for the whole burst of calls.
     * For example, with 9 already read, binding ids 10, 12 and 11 sets 10 and posts the runnable,
     * then sets 12 without a second post, then ignores 11; the update later sends 12.
     */
    fun markMessageRead(r: Long) {
        if (messageThread == null) {
            return
        }
        val messageId: Long = r
        // Ids at or below the current mark are ignored, so scrolling back up never lowers the read
        // position.
        if (messageId <= lastReadMessageId) {
            return
        }
        lastReadMessageId = messageId
        // When a runnable is already queued, only the mark is raised. The queued runnable reads
        // lastReadMessageId when it runs and so picks up the newer value.
        if (markReadRunnable == null) {
            markReadRunnable = object : Runnable {
                override fun run() {
                    // Cleared before starting the worker, so a markMessageRead call arriving
                    // during the network update can queue a new round.
                    markReadRunnable = null

                    // The service call runs on a new thread, which keeps the main looper free. It
                    // reads lastReadMessageId and messageThread at that moment, not when the mark
                    // was set.
                    object : Thread() {
                        override fun run() {
                            LOG.debug("Marked message id: " + lastReadMessageId + " as max", null)
                            val thread = messageThread
                            // A thread without isSetMessageThread has no id to report, so nothing
                            // is sent.
                            if (thread == null || !thread.isSetMessageThread) {
                                return
                            }
                            MessageSyncService.updateReadStatus(
                                account,
                                thread.getMessageThread().getId(),
                                lastReadMessageId,
                                3
                            )
                        }
                    }.start()
                }
            }
            // Posted, not run directly, so all rows bound in the current layout pass are covered
            // by one update.
            handler.post(markReadRunnable!!)
        }
    }

    /**
     * Replaces every input while keeping revealedMessageIds, the read mark and the pending read
     * runnable. It ends with one notifyDataSetChanged after the per-message notifications from
     * addPendingMessage.
     */
    fun updateData(
        messageThread: MessageThread?,
        messageGroups: List<MessageGroup>?,
        pendingMessages: List<PendingMessage>?,
        records: List<ThreadRecipient>?,
        senderNames: List<String>?,
        pendingRecords: Collection<ThreadRecipient>?
    ) {
        this.messageThread = messageThread
        if (messageThread != null) {
            if (messageThread.isSetMessageThread) {
                threadId = messageThread.getMessageThread().getId()
            }
            // The read mark only moves forward, so an older snapshot of the thread cannot undo
            // rows already reported as read.
            if (messageThread.getLastReadMessageId() >= lastReadMessageId) {
                lastReadMessageId = messageThread.getLastReadMessageId()
            }
        }
        // Pending messages must be added after this replacement, or they would be appended to the
        // list that is being discarded.
        this.messageGroups =
            if (messageGroups != null) ArrayList(messageGroups) else ArrayList()

        if (pendingMessages != null) {
            for (pending in pendingMessages) {
                addPendingMessage(pending)
            }
        }
        // The confirmed record structures are rebuilt from scratch, so records left out of the new
        // list are no longer found.
        recordsByCode.clear()
        recordOrder.clear()
        recordsById.clear()
        if (records != null) {
            for (record in records) {
                recordsByCode.put(record.userId, record)
                recordsById.put(record.lastActivity, record)
                recordOrder.add(record)
            }
        }
        // The pending by-code map is cleared and refilled, again without userId 0.
        pendingRecordsByCode.clear()
        if (pendingRecords != null) {
            for (record in pendingRecords) {
                val userId: Int = record.userId
                if (userId != 0) {
                    pendingRecordsByCode.put(userId, record)
                }
                pendingRecordsById.put(record.lastActivity, record)
            }
        }
        this.senderNames = senderNames

        notifyDataSetChanged()
    }

    /**
     * Opens notes and notebooks linked from chat attachments. openingIds holds guids whose open is
     * in progress, so repeated taps on the same attachment are dropped.
     */
    open class NoteOpener(
        protected val account: BaseAccount,
        protected val fragment: EvernoteFragment,
        protected val handler: Handler,
        protected val forceOpen: Boolean
    ) {
        /**
         * Filled and emptied from both the UI thread and worker threads. viewNote and viewNotebook
         * remove their guid when the work ends, whether it succeeded or not.
         */
        val openingIds: MutableSet<String> = HashSet()

        /**
         * The duplicate check and the add run on the caller's thread, before the background thread
         * starts.
         */
        fun viewNote(locator: LinkUtils.NoteLocator, threadId: Long) {
            if (openingIds.contains(locator.noteGuid)) {
                LOG.warning("viewNote: already attempting to open, ignore", null)
                return
            }
            LOG.info("viewNote: " + locator.noteGuid, null)
            openingIds.add(locator.noteGuid)

            // showThreadMenu gets the fragment, the handler, the locator, the threadId and
            // forceOpen. A false result is only logged.
            object : Thread() {
                override fun run() {
                    try {
                        if (!account.messageUtil().showThreadMenu(
                                fragment,
                                handler,
                                locator,
                                threadId,
                                forceOpen
                            )
                        ) {
                            LOG.error("Couldn't view note", null)
                        }
                    } finally {
                        // Done in finally so a failed or throwing open does not block later taps
                        // on the same note.
                        openingIds.remove(locator.noteGuid)
                    }
                }
            }.start()
        }

        /** Opens the notebook a chat attachment points at (on the calling thread); false if it cannot. */
        fun openNotebook(locator: LinkUtils.NoteLocator, threadId: Long): Boolean {
            return account.messageUtil().openNotebook(fragment, handler, locator.noteGuid)
        }

        /**
         * Works like viewNote, keyed by the shared-notebook guid, but hands the item to
         * handleMessageClick on a background thread.
         */
        fun viewNotebook(notebook: SharedWithMeItem, threadId: Long) {
            if (openingIds.contains(notebook.guid)) {
                LOG.warning("viewNotebook: already attempting to open, ignore", null)
                return
            }
            LOG.info("viewNotebook: " + notebook.guid, null)
            openingIds.add(notebook.guid)

            object : Thread() {
                override fun run() {
                    try {
                        if (!account.messageUtil().handleMessageClick(
                                fragment,
                                handler,
                                notebook,
                                threadId
                            )
                        ) {
                            LOG.error("Couldn't view notebook", null)
                        }
                    } finally {
                        openingIds.remove(notebook.guid)
                    }
                }
            }.start()
        }
    }

    /**
     * Views shared by sent and received bubbles, cached in the row's tag so rebinding skips
     * findViewById.
     */
    private open class BubbleHolder {
        lateinit var messageText: TextView
        lateinit var timestamp: TextView
        /**
         * Stays null for received bubbles, whose layout has no status line.
         */
        var statusText: TextView? = null
        /**
         * Nullable, and bindBubbleView treats a null container as a bubble with no attachments.
         */
        var attachmentsContainer: ViewGroup? = null
        lateinit var bubble: View
    }

    /**
     * Extra views only sent bubbles have: the button that becomes resend or delete, and the icon
     * inside it.
     */
    private class SendBubbleHolder : BubbleHolder() {
        lateinit var resendButton: View
        lateinit var resendIcon: TextView
    }

    /**
     * Extra views only received bubbles have: sender line, avatar, block icon, and the two
     * exclusive panels for shown and collapsed content.
     */
    private class ReceiveBubbleHolder : BubbleHolder() {
        lateinit var senderName: TextView
        lateinit var photo: AvatarImageView
        lateinit var messageAndAttachment: View
        lateinit var blockedMessage: View
        lateinit var blockIcon: TextView
    }

    /**
     * Cached views of a received reshare row, covering the two counters and the spacer between
     * them.
     */
    private class ReshareHolder {
        lateinit var topText: TextView
        lateinit var noteIcon: View
        lateinit var noteText: TextView
        lateinit var spaceIfBothVisible: View
        lateinit var notebookIcon: View
        lateinit var notebookText: TextView
    }

    /**
     * Cached views of an outbound reshare row, whose state is redrawn on every bind.
     */
    private class OutboundReshareHolder {
        lateinit var deleteButton: View
        lateinit var resendIcon: TextView
        lateinit var statusBackground: View
        lateinit var statusText: TextView
    }

    companion object {
        val LOG: Logger2 = Logger2(MessageThreadAdapter::class.java.getSimpleName(), null)

        /**
         * Read once when the class loads. It only decides whether the debug line for a skipped
         * tooltip is logged.
         */
        private val billingDisabled = !Evernote.isBillingEnabled()
        /**
         * Row type ids must be contiguous from 0 and below VIEW_TYPE_COUNT, because the list
         * indexes its view recycling pools by these values.
         */
        private val VIEW_TYPE_SENT_MESSAGE = 0
        private val VIEW_TYPE_RECEIVED_MESSAGE = 1
        private val VIEW_TYPE_TIMESTAMP = 2
        private val VIEW_TYPE_CHANGED_SUBJECT = 3
        private val VIEW_TYPE_THREAD_CHANGE = 4
        private val VIEW_TYPE_RESHARE = 5
        private val VIEW_TYPE_OUTBOUND_RESHARE = 6
        private val VIEW_TYPE_COUNT = 7

        /**
         * Resource ids used as keys for View.setTag, so one view can carry the status text, status
         * background, resend icon and message at once.
         */
        protected val tagStatusKey = R.id.tag_status
        protected val tagStatusBgKey = R.id.tag_status_bg
        protected val tagResendIconKey = R.id.tag_resend_icon
        protected val tagMessageKey = R.id.tag_message

        /**
         * These pixel paddings come from the application context when the class loads, so every
         * adapter instance shares them.
         */
        private val defaultTopPadding: Int
        private val messageTopPadding: Int
        private val timePillTopPadding: Int

        init {
            val context: Context = Evernote.getAppContext()
            defaultTopPadding = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_default)
            messageTopPadding = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_msg)
            timePillTopPadding = context.getResources().getDimensionPixelOffset(R.dimen.mtc_top_padding_wrt_time_pill)
        }
    }
}
