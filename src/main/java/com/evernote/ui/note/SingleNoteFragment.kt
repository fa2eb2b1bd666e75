package com.evernote.ui.note

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.evernote.client.BaseAccount
import com.evernote.note.Reminder
import com.evernote.note.composer.Attachment
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NoteHeaderView
import com.evernote.ui.RightDrawerNoteInfoActivity
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.helper.ContentSource
import com.evernote.ui.helper.NoteListCursor
import logging.Logger2
import java.util.Date

/**
 * Base of the screens that show one note (the viewer and the editor): which note it is (guid,
 * linked notebook, business), its header and title view, its reminder, the note's cursor, and the
 * hooks the note screens implement (loading, refreshing, menus, decryption, attachments export).
 * The defaults here do nothing; the note screens override what they support.
 */
abstract class SingleNoteFragment : EvernoteFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        @JvmField
        val logger: Logger2 = Logger2.forClass(SingleNoteFragment::class.java)

        @JvmField
        val LOG: Logger2 = logger
    }

    /** Told when a reminder change reached the note (exception null) or failed. */
    abstract class ReminderCallback {
        abstract fun onResult(exception: Exception?)
    }

    /** Whether the note screen takes input. */
    class NoteState {
        @JvmField
        var enabled = true

        @JvmField
        var readOnly = false

        /** The note is locked against editing (another user holds its edit lock). */
        @JvmField
        var locked = false
    }

    /** The reminder state of the note, read from [reminder]. */
    inner class ReminderState {
        /** A reminder exists when the note has a reminder order. */
        fun hasReminder(): Boolean = reminder.taskOrder != null

        fun isDone(): Boolean = reminder.completionDate != null
    }

    // ---------------------------------------------------------------- the note

    @JvmField
    var noteGuid: String? = null

    @JvmField
    var linkedNotebookGuid: String? = null

    /** The note is in a notebook shared with the user (a linked notebook). */
    @JvmField
    var isLinked = false

    @JvmField
    var isLinkedNote = false

    @JvmField
    var isLinkedNotebook = false

    @JvmField
    var isBusiness = false

    /** The note's row of the note list, once loaded. */
    @JvmField
    var noteHelper: NoteListCursor? = null

    @JvmField
    val noteState = NoteState()

    @JvmField
    var reminder = Reminder()

    @JvmField
    val reminderState = ReminderState()

    lateinit var noteHeader: NoteHeaderView

    lateinit var titleView: EditText

    /** Puts the note's title into the toolbar; posted and removed on the fragment's handler. */
    @JvmField
    var toolbarTitle: Runnable = Runnable { refreshToolbar() }

    /** The parameters the note screen was opened with (its fragment arguments). */
    val noteParams: Bundle?
        get() = arguments

    open fun getNoteGuid(): String? = noteGuid

    open fun setNoteGuid(guid: String?) {
        noteGuid = guid
    }

    open fun getNoteTitle(): String? = if (this::titleView.isInitialized) titleView.text?.toString() else null

    open fun getNotebookGuid(): String? = null

    /** The note's cursor for the current guid; null when the note cannot be read. */
    open fun createNoteHelper(): NoteListCursor? = noteHelper

    /** Runs r on the fragment's main-thread handler (for helpers outside this package). */
    fun postOnUi(r: Runnable): Boolean = mHandler.post(r)

    // ---------------------------------------------------------------- dialogs

    open fun showDialog(id: Int) {
        betterShowDialog(id)
    }

    open fun removeDialog(id: Int) {
        betterRemoveDialog(id)
    }

    open fun getDecryptDialogId(): Int = 0

    open fun getLoadingDialogId(): Int = 0

    // ---------------------------------------------------------------- content

    open fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup =
        FrameLayout(inflater.context)

    open fun getContentSource(): ContentSource = object : ContentSource {
        override fun getUri(): String? = null
        override fun getGuid(): String? = noteGuid
    }

    open fun onNoteLoaded() {}

    open fun onContentRefreshed() {}

    open fun onEditorReady() {}

    /** Loads the note when it is not shown yet. */
    open fun loadNoteIfNeeded() {}

    open fun refreshContent() {}

    open fun refreshNote() {
        refreshNote(false)
    }

    open fun refreshNote(forceOnServer: Boolean) {}

    open fun refreshNoteFromServer2() {}

    open fun reloadNote2() {}

    open fun forceReloadNote() {}

    /** Waits up to that many seconds for the editor to report changes; true when it did. */
    open fun awaitEditorChanges(timeoutSeconds: Int): Boolean = false

    /** The hash of the content shown now; null when there is none. */
    open fun computeContentHash(): ByteArray? = null

    open fun decryptContent(inputPass: String) {}

    open fun resetPendingAction(password: EditText) {}

    open fun isSharedNote(): Boolean = false

    open fun supportsEditing(): Boolean = false

    open fun setPendingEdit(pending: Boolean) {}

    open fun onImeVisibilityChanged(showEditSkittle: Boolean) {}

    open fun updateNotebookInfo(cursor: NoteListCursor) {}

    /** Opens the note's info (its notebook, tags, sharing) as a note's screen does; it answers as request 107. */
    open fun showNoteInfo() {
        // what NoteViewFragment.showNoteInfo hands over: the note's uri and its notebook's name (the info's notebook row)
        val notes = ProviderContract.getNotesUri(false, isLinked)
        val notebook = account.provider().query(notes, arrayOf(if (isLinked) "linked_notebook_guid" else "notebook_guid"),
            "guid=?", arrayOf(getNoteGuid()), null)?.use { if (it.moveToFirst()) it.getString(0) else null }
        startActivityForResult(Intent(activity, RightDrawerNoteInfoActivity::class.java)
            .setData(notes.buildUpon().appendEncodedPath(getNoteGuid()).build())
            .putExtra("NOTEBOOK_NAME", notebook?.let { account.notebookHelper().getNotebookName(it, isLinked) })
            .putExtra("NOTE_GUID", getNoteGuid())
            .putExtra("IS_LINKED", isLinked)
            .putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
            .putExtra("EXTRA_READ_ONLY", noteState.readOnly), 107)
    }

    open fun showNoteNotFoundDialog() {}

    open fun startChangeNotebook() {}

    open fun startClipActivity(reason: String?) {}

    open fun startMessageComposer(recipient: Avatar) {}

    open fun startActivityForResult2(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    // ---------------------------------------------------------------- attachments

    /** Adds the note's attachments that are not saved to the service yet to both lists. */
    open fun addUnsavedResources(attachments: MutableList<Attachment>?,
                                 exportItems: MutableList<AttachmentExportAdapter.ExportItem>?) {}

    open fun exportAttachments(account: BaseAccount, guids: Array<String>, noteGuid: String?, isLinked: Boolean,
                               positions: IntArray) {}

    /** Whether the export choice may be shown now. */
    open fun isExportDialogAllowed(): Boolean = true

    // ---------------------------------------------------------------- reminder

    open fun onReminderSet(date: Date?) {}

    open fun openReminder() {}

    open fun refreshReminder() {}

    open fun refreshReminderViews() {}

    open fun updateReminderMenu() {}

    // ---------------------------------------------------------------- menus, toolbar, events

    open fun getOptionMenuResId(): Int = 0

    open fun updateMenu(menu: Menu?) {}

    open fun prepareMenuItem(menu: Menu, item: MenuItem) {}

    open fun getActionBarView(): View? = null

    open fun getToolbarView(): View? = null

    open fun onSearchClick() {}

    open fun getLogTag(): String = javaClass.simpleName

    open fun getScreenName(): String = javaClass.simpleName

    open fun handleIntent6(intent: Intent): Boolean = false

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean = false

    open fun registerIntentActions(filter: IntentFilter) {}

    open fun internalHandleMessage(message: Message): Boolean = false

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}
}
