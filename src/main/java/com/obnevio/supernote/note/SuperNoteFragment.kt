package com.obnevio.supernote.note

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadManager
import app.space.LinkUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.client.AppAccountInfo
import com.evernote.note.composer.richtext.EditorController
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.JsonBuilder
import com.evernote.util.SoftKeyboardObserver
import com.obnevio.evertask.R
import com.obnevio.supernote.note.dialogs.DialogOption

/**
 * The note screen of super notes: the web editor in super-note (block) mode. On top of the CE note
 * screen it has the block editor's helpers (keyboard-driven formatting, editor reloads, free-trial
 * notice, note-size paywall) and a version-history header row (date title and the editors' avatars)
 * that stays hidden unless a subclass (the version detail screen) shows it.
 */
open class SuperNoteFragment : CeNoteFragment() {

    /** The version-history header: container, the version's date, the editors' avatars. */
    lateinit var containerVersionHistoryHeader: View
    lateinit var titleVersionHistoryHeader: TextView
    lateinit var rvVersionHistoryHeader: RecyclerView

    /** The convert-to-super-note banner and the note status row, when the layout has them. */
    var mConvertRteBanner: View? = null
    var statusContainer: View? = null

    /** Watches the soft keyboard while the formatting bar waits for it (pendingCallback). */
    var formattingHelper: SoftKeyboardObserver? = null
    var pendingCallback: SoftKeyboardObserver.OnSoftKeyboardStateListener? = null

    /** The editor of this note. */
    val mEditTextContent: RichTextComposerCe
        get() = composer

    /** The controller of the editor page (notices, attachments, super-note mode). */
    val editorController: EditorController?
        get() = composer?.mEditorController

    /** The note's content as an ENML document. */
    val noteContent: String
        get() = RichTextComposer.toEnml(composer?.richText)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        titleVersionHistoryHeader = TextView(context).apply { visibility = View.GONE }
        rvVersionHistoryHeader = RecyclerView(context).apply { visibility = View.GONE }
        containerVersionHistoryHeader = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            visibility = View.GONE
            addView(titleVersionHistoryHeader, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(rvVersionHistoryHeader, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        (view as? ViewGroup)?.addView(containerVersionHistoryHeader, 0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        activity?.let { activity ->
            formattingHelper = SoftKeyboardObserver(activity).also {
                it.addListener(SuperNoteKeyboardStateListener(this))
            }
        }
        composer?.editor?.applySuperNoteMode()
    }

    override fun onDestroyView() {
        formattingHelper?.let { helper ->
            pendingCallback?.let { helper.removeListener(it) }
        }
        pendingCallback = null
        formattingHelper = null
        super.onDestroyView()
    }

    /** The screen's name in analytics. */
    open fun getAnalyticsName(): String = "super_note"

    /** A key the screen handles itself before the editor does; false leaves it to the editor. */
    open fun onKeyDown2(keyCode: Int, event: KeyEvent?): Boolean = false

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean =
        onKeyDown2(keyCode, event) || super.onKeyEvent(keyCode, event)

    /** Ends editing: the editor leaves edit mode and the keyboard goes away. */
    open fun finishEditing2() {
        composer?.finishEditing()
    }

    /** The largest note the account may save, in bytes. */
    fun maxNoteSize(): Long = account.info().noteSizeMax

    /** The note is over the account's size limit: offers the upgrade. */
    fun showPayWall(info: AppAccountInfo) {
        showPaywall(if (info.isOnTrial()) "note_size_trial" else "note_size")
    }

    /** After a save while the account is on the free trial, reminds the user of the trial. */
    fun showFreeTrialToast() {
        val context = context ?: return
        if (account.info().isOnTrial()) {
            Toast.makeText(context, R.string.free_trial_limited, Toast.LENGTH_SHORT).show()
        }
    }

    /** Shows the keyboard for typing into the block just inserted. */
    fun showKeyboardBlock() {
        composer?.requestFocusWithKeyboard(false)
    }

    /** The formatting panel below the editor folds away (the keyboard was hidden). */
    fun collapseBottomSheet() {
        composer?.blur()
    }

    /** The formatting panel closes before another panel or dialog opens. */
    fun hideBottomSheet() {
        pendingCallback?.let { formattingHelper?.removeListener(it) }
        pendingCallback = null
        composer?.clearEditorFocus()
    }

    fun trackBlockSelection(action: String) {
        trackNoteEditorBlock(action)
    }

    /**
     * The menu of an attachment or block that the editor reported (ConvertRteOrAttachmentHandler,
     * DownloadBlockMenuHandler): lists the entries' labels; a tap runs the entry's action with this
     * screen, its editor and the event, and the action's tracking goes to trackBlockSelection.
     */
    fun showBlockMenu(options: List<DialogOption>, event: CeEvent) {
        val context = context ?: return
        if (options.isEmpty()) return
        val labels = options.map { context.getString(it.optionNames) }.toTypedArray()
        AlertDialog.Builder(context)
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                options[which].onClickAction(this, editorController, event) { action -> trackBlockSelection(action) }
            }
            .show()
    }

    companion object {
        /** Request code of the related-note search. */
        const val REQUEST_RELATED_NOTE = 4107
    }

    /** Reloads the whole content into the editor with its resources (after a cut of blocks). */
    fun refreshEditorFull() {
        composer?.reloadContent(true, true)
    }

    /** The editor asked for a resource of the note that is not on the device yet. */
    fun downloadResource3(hash: String?) {
        if (hash.isNullOrEmpty()) return
        composer?.downloadResource(hash, DownloadManager.getManager(account))
    }

    /**
     * Picks a note to relate to the block (the task-note search); relatedNoteGuid is the note the
     * block links to now, or null. The picked note is linked at the cursor (see onActivityResult).
     */
    fun startTaskNoteSearch(relatedNoteGuid: String?) {
        val context = context ?: return
        val current = ArrayList<String>()
        if (!relatedNoteGuid.isNullOrEmpty()) current.add(relatedNoteGuid)
        startActivityForResult(TaskNoteSearchActivity.newIntent(context, current), REQUEST_RELATED_NOTE)
    }

    override fun onActivityResult(req: Int, result: Int, data: Intent?) {
        if (req != REQUEST_RELATED_NOTE) {
            super.onActivityResult(req, result, data)
            return
        }
        if (result != Activity.RESULT_OK || data == null) return
        val guid = data.getStringExtra("extra_result_note_guid") ?: return
        val title = data.getStringExtra("extra_result_note_title") ?: ""
        val link = LinkUtils.getNoteLink(account, guid, null).toString()
        composer?.sendCommand(
            CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.CREATE_LINK)
                .setData(JsonBuilder.create().put("url", link).put("title", title))
        )
    }

    /** Reloads the content into the editor (after a copy of blocks). */
    fun reloadEditor() {
        composer?.reloadContent(false, false)
    }
}
