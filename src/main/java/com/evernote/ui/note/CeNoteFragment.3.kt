package com.evernote.ui.note

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.audio.AudioController
import com.evernote.client.AccountComponent
import com.evernote.database.type.Resource
import com.evernote.help.DebounceTimer
import com.evernote.help.DelayedFlag
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.note.composer.richtext.script.TabletRightDrawerCeMenuActivity
import com.evernote.publicinterface.ContentContract
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.sharing.qzone.QzoneMarker
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.helper.AttachmentUriHelper
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.util.DeviceHelper
import com.evernote.util.DialogHelper
import com.evernote.util.KeyboardHelper
import com.evernote.util.MenuUtil
import com.evernote.util.MimeHelper
import com.evernote.util.ServiceHelper
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.obnevio.c2t.C2tUtils
import com.obnevio.evertask.R
import com.obnevio.note.composer.richtext.ce.event.ConvertRteResult
import com.obnevio.utils.PdfNoteCreator
import drafts.NoteDraft
import locks.LockState
import logging.Logger
import results.AsyncResult
import app.contract.ResultCallback
import saving.SaveResult
import services.ServiceLocator
import spaces.SpaceRole
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays

/**
 * Note fragment for the rich text editor: handles edit and view mode, auto-save, attachments, RTE
 * conversion, note locks and Qzone sharing on top of NewNoteFragment.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.StretchListener, QzoneHost {

    internal var contentView: View? = null

    protected var searchListener: FindInNoteControl? = null

    private var qzonePresenter: QzoneMarker? = null

    private var audioPlayer: AudioController? = null

    protected var progressDialog2: ProgressDialog? = null

    protected var editRequested: Boolean = false

    /**
     * 标记当前是否正在编辑（UI层面显示为可编辑）
     */
    private var isUserEditing: Boolean = false

    private var inEditMode: Boolean = false

    private var hasPendingSave: Boolean = false

    // Resets itself to false once the 3 second delay has passed.
    private var delayedFlag: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            setValue(false)
        }
    }

    private var brokerOpened: Boolean = false

    private var pendingConversion: Boolean = false

    private var throttle: DebounceTimer = DebounceTimer(1000L)

    protected var contentLoaded: Boolean = false

    protected var isNoteLocked3: Boolean = false

    /**
     * Shows or hides the save-as-template item. With check4Ink only ink blocks saving, so a draft
     * with no resources can still be saved. Without it, the draft needs at least one supported
     * attachment and no ink, and a resource list that is present but unreadable counts as not
     * savable.
     */
    internal fun updateSaveAsTemplateMenu(item: MenuItem, check4Ink: Boolean) {
        if (account.supportsTemplates()) {
            if (context != null) {
                var canBeSaved = false
                val envHolder = ServiceLocator.instance.get(context!!, AccountComponent::class.java).templateAccess()
                if (check4Ink) {
                    val draftInfo: NoteDraft? = dataStore
                    var hasInk = false
                    if (draftInfo != null) {
                        try {
                            val draftResources: List<DraftResource>? = draftInfo.getResources()
                            if (draftResources != null && draftResources.size != 0) {
                                val iterator = draftResources.iterator()
                                while (iterator.hasNext()) {
                                    if (TextUtils.equals(iterator.next().mMime, "application/vnd.evernote.ink")) {
                                        hasInk = true
                                        break
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // An empty or unreadable draft leaves hasInk false, so the note is still
                    // offered as a template here.
                    if (!hasInk) {
                        canBeSaved = true
                    }
                } else {
                    val draftInfo: NoteDraft? = dataStore
                    if (draftInfo != null) {
                        try {
                            val draftResources: List<DraftResource>? = draftInfo.getResources()
                            // A draft with no resources at all is a plain-text note and can always
                            // be saved as a template.
                            if (draftResources == null || draftResources.size == 0) {
                                canBeSaved = true
                            } else {
                                var hasSupportedMime = false
                                var hasInk = false
                                val iterator = draftResources.iterator()
                                while (iterator.hasNext()) {
                                    val next: Resource = iterator.next()
                                    if (TextUtils.equals(next.mMime, "application/vnd.evernote.ink")) {
                                        hasInk = true
                                    } else if (MimeHelper.isTemplateSupportedMime(next.mMime)) {
                                        hasSupportedMime = true
                                    }
                                }
                                // Ink anywhere vetoes saving, even when other attachments are
                                // supported. For example, one PDF plus one ink block gives false.
                                canBeSaved = !hasInk && hasSupportedMime
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            canBeSaved = false
                        }
                    }
                }
                // Personal notes leave visibility to updateMenuItem. Business notes also need edit
                // rights, a note that is not shared, template support in the composer, and
                // team-template permission.
                if (!isBusinessNote) {
                    updateMenuItem(item, envHolder, canBeSaved)
                } else if (canModifyNote() && !isSharedNote() && composer.isCreateTemplateEnabled() && envHolder.canCreateTeamTemplate() && canBeSaved) {
                    item.setVisible(true)
                    item.setTitle(R.string.save_as_template_team)
                } else {
                    item.setVisible(false)
                }
            }
        }
    }

    /**
     * Sharing needs C2t on and the note out of the trash. Space notes need the OWNER role, and any
     * other note asks the current account. A failed account lookup counts as not shareable.
     */
    private fun canShareNote(): Boolean {
        val c2tCapable: Boolean = C2tUtils.isEnabled()
        if (!c2tCapable) {
            return false
        } else if (isInTrash()) {
            return false
        } else {
            if (noteMeta.isSpaceNote) {
                return getSpaceRole() == SpaceRole.OWNER.getRole()
            } else {
                try {
                    return ServiceHelper.accountManager().getCurrentAccount().getAccountInfo().canShareNote(getNoteGuid())
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
        }
    }

    override fun onEditingStopped(autoSave: Boolean) {
        super.onEditingStopped(autoSave)
        refreshView()
    }

    protected fun performMenuItemClick(menuId: Int) {
        val iterator: Iterator<MenuItem> = MenuUtil.getItems(optionsMenu).iterator()
        while (iterator.hasNext()) {
            val item: MenuItem = iterator.next()
            if (item.getItemId() == menuId) {
                onOptionsItemSelected(item)
                break
            }
        }
    }

    /**
     * When the caller gives no callback but replaces the existing draft, a DraftSaveCallback is
     * added so the replacing save still has one.
     */
    override fun saveDraft(cancelled: Boolean, replaceExisting: Boolean, callback: Draft.SaveCallback?) {
        var draftSaveCallback: Draft.SaveCallback? = callback
        if (callback == null && replaceExisting) {
            draftSaveCallback = DraftSaveCallback()
        }

        super.saveDraft(cancelled, replaceExisting, draftSaveCallback)
    }

    /**
     * The DebounceTimer allows at most one drawer launch per 1000 ms, so a double tap does not
     * start two menu activities. The phone and tablet builds use different drawer activities.
     */
    protected fun openRightDrawerMenu() {
        if (!composer.isInteractionBlocked() && throttle.isReady()) {
            throttle.reset()
            val intent = Intent(appContext, if (DeviceHelper.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java).apply {
                this.putParcelableArrayListExtra("item_states", getMenuItemStates())
            }
            // If the fragment is detached, startActivityForResult would fail, so the call is
            // skipped and logged instead.
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118)
            } else {
                LOG.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult", null)
            }
        }
    }

    override fun createNoteLockedDialog(): Dialog {
        return createLockDialog(3378)
    }

    /**
     * Deletes the cached RTE files for this note and then inserts a marker text on the UI thread,
     * so the editor reloads from the source instead of the cache. A null listing, such as from an
     * I/O error, returns before the refresh.
     */
    protected fun clearRteCache() {
        try {
            val rteDir = File(account.fileHelper().getRteCacheDir(getNoteGuid(), isLinkedNote, false))
            if (rteDir.exists() && rteDir.isDirectory) {
                val fileList: Array<File>? = rteDir.listFiles()
                if (fileList == null) {
                    return
                }
                for (removeFile in fileList) {
                    removeFile.delete()
                }

                mActivity.runOnUiThread(Runnable {
                    insertRteText(this, "Force refresh rte note.", true, false)
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateTitle() {
        // While find-in-note has an active query, the toolbar shows the search, so the note title
        // must not overwrite it.
        if (!findInNoteActive || searchListener == null || searchListener!!.query == null) {
            super.updateTitle()
        }
    }

    override fun getDraftGuid(): String {
        return super.getDraftGuid()
    }

    /**
     * Check whether we are currently editing the note or not.
     */
    override fun isInEditMode(): Boolean {
        return inEditMode
    }

    /**
     * delayedFlag turns itself off after 3 s, so calls inside that window are ignored. Each time
     * through, one auto-save is queued for 300000 ms (5 minutes). Nothing is queued while a save
     * is active or the fragment is stopping.
     */
    fun scheduleAutoSave() {
        if (!delayedFlag.getValue()) {
            refreshView()
            if (!savingState.isActive() && !isStopping) {
                mHandler.postDelayed(autoSaveRunnable, 300000L)
                delayedFlag.setValue(true)
            }
        }
    }

    /**
     * Adds attachments the composer has not saved yet. Matching is by resource hash, so a resource
     * already listed by the parent is never added twice. Its length is cast to Int for the
     * adapter, so sizes above Int.MAX_VALUE overflow.
     */
    override fun collectAttachments(tempAttachments: ArrayList<Attachment>, items: ArrayList<AttachmentExportAdapter.Item>) {
        super.collectAttachments(tempAttachments, items)
        val resources: List<DraftResource>? = (composer as RichTextComposerCe).getUnsavedResources()
        if (resources != null) {
            for (resource in resources) {
                var found = false
                val iterator = tempAttachments.iterator()
                while (iterator.hasNext()) {
                    if (Arrays.equals(iterator.next().mResourceHash, resource.mResourceHash)) {
                        found = true
                        break
                    }
                }

                if (!found) {
                    LOG.debug("adding unsaved attachment to list: " + resource.getUri() + " of size " + resource.mLength, null)
                    tempAttachments.add(resource as AttachmentCe)
                    items.add(AttachmentExportAdapter.Item(resource.getUri().toString(), resource.mLength.toInt(), false))
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun shareToQzone() {
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }

        (qzonePresenter as QzonePresenter).share()
    }

    /**
     * On success the note is converted to RTE. On failure, if the content never loaded, the
     * fragment falls back to the old editor, which counts as the automatic conversion path.
     * Otherwise it was a manual conversion, and only a toast is shown.
     */
    fun onRichTextConversionResult(event: ConvertRteResult) {
        when (event) {
            ConvertRteResult.SUCCESS -> account.rteConverter().convertToRte(getNoteGuid(), isLinkedNote, notebookGuid, linkedNotebookGuid, isBusinessNote, androidx.constraintlayout.core.state.h_2(this))
            else -> {
                dismissProgressDialog()
                if (!contentLoaded) {
                    continueWithOldEditor()
                    trackRteEvent("Autoturn_to_rte_fail")
                    ToastUtils.show(R.string.convert_rte_failed_other)
                } else {
                    trackRteEvent("manuturn_to_rte_fail")
                    showToast(R.string.convert_rte_failed_other)
                }
            }
        }
    }

    /**
     * Runs on the main thread because it builds a dialog. Cancelling the progress dialog cancels
     * the save callback. The callback is prepared before saveNote starts, so it owns the dialog
     * and resultRunnable when the save reports back.
     */
    fun saveNoteWithLock(replaceExisting: Boolean, resultRunnable: Runnable?, callback: DraftSaveCallback?, logMessageRes: Int) {
        val finalCallback = callback ?: DraftSaveCallback()
        ThreadHelper.runOnMainThread(Runnable {
            closeDialogs()
            val dialog = ProgressDialog(mActivity).apply {
                setMessage(mActivity.getString(logMessageRes))
                isIndeterminate = true
                setCancelable(true)
                setOnCancelListener { di ->
                    di.dismiss()
                    finalCallback.cancel()
                }
            }
            dialog.show()
            progressDialog = dialog
            finalCallback.prepare(resultRunnable, replaceExisting, dialog)
            saveNote(replaceExisting, false, replaceExisting, finalCallback)
        })
    }

    /**
     * While find-in-note is active the toolbar belongs to the search UI and is left as is. Notes
     * in the trash show the trash title instead.
     */
    override fun refreshToolbar() {
        if (composer != null && findInNoteActive) {
            return
        }
        updateTitle()
        if (isInTrash()) {
            toolbar?.let {
                it.setTitle(R.string.trash)
            }
        }
    }

    override fun scrollToTop() {
        composer?.let {
            (it as RichTextComposerCe).webView?.let {
                it.scrollTo(0, 0)
            }
        }
    }

    fun enableEditing() {
        composer.setEditable(true, object : RichTextComposerCe.EditableCallback {
            override fun onEditable() {
                (composer as RichTextComposerCe).requestEditorFocus()
            }
        })
    }

    override fun addBroadcastActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.action.SYNC_ERROR")
        filter.addAction("com.obnevio.action.CHUNK_DONE")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.CONTENT_DONE")
        filter.addAction("com.obnevio.action.REMINDER_UPDATED")
        filter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        filter.addAction("com.obnevio.action.SYNC_DONE")
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    /**
     * If the content is not yet in a good state (code other than 1) or the previous step failed,
     * the check is handed to the composer and the result comes later through callback. Otherwise
     * the callback is answered at once.
     */
    override fun verifyContent(callback: ResultCallback<Boolean>, success: Boolean): AsyncResult<Boolean> {
        return if (!success || getContentStatus().code != 1) {
            pendingContentCheck = true
            (composer as RichTextComposerCe).requestContentCheck(callback)
            AsyncResult.empty()
        } else {
            callback.accept(success)
            AsyncResult.of(success)
        }
    }

    /**
     * The lock check runs on a new thread. 3428 is the already-locked dialog and 3378 is the
     * new-user-editing dialog, the same one createNoteLockedDialog uses.
     */
    override fun handleAlreadyLocked() {
        // The lock check runs off the main thread.
        object : Thread() {
            override fun run() {
                if (this@CeNoteFragment.isAlreadyLocked()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog", null)
                    this@CeNoteFragment.betterShowDialog(3428)
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog", null)
                    this@CeNoteFragment.betterShowDialog(3378)
                }
            }
        }.start()
    }

    override fun refreshNote() {
        if (!isNoteUnavailable()) {
            super.refreshNote()
        }
    }

    override fun attachMedia(uri: Uri, mimeType: String) {
        // Audio is routed to the audio controller only when it is supported, and that requires
        // audioPlayer to be set.
        if (mimeType.startsWith("audio") && isAudioSupported()) {
            audioPlayer!!.importAudio(appContext, uri, titleView.text.toString())
        } else {
            super.attachMedia(uri, mimeType)
        }
    }

    fun saveQzoneShareDraft(qzoneGuid: String) {
        try {
            // The extra is stored as "guid,timestamp", with the timestamp in milliseconds since
            // the epoch.
            DraftEditHelper(getDraftContext(), dataStore!!.getNoteInfo().getGuid(), isLinkedNote, account.info())
                    .saveExtra(mActivity, "QZONE_SHARE_FLAG", qzoneGuid + "," + System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用户主动保存当前笔记。
     */
    override fun handleCustomSave(): Boolean {
        LOG.debug("handleCustomSave()", null)
        // A save only happens when the menu icon shows the check mark. In any other state the
        // request is remembered in hasPendingSave and false is returned.
        if (getMaterialMenuIcon() == MaterialMenuDrawable.IconState.CHECK) {
            userSavedFlag.setValue(true)
            LOG.debug("handleCustomSave(): hideKeyboard", null)
            KeyboardHelper.hideKeyboard(mActivity)
            if (titleView.hasFocus()) {
                titleView.clearFocus()
            }

            // Pending changes are committed before leaving edit mode, so the switch to view mode
            // does not drop edits.
            commitPendingChanges()
            if (isUserEditing) {
                LOG.debug("handleCustomSave(): Setting note back to view mode", null)
                if (composer.isInEditMode()) {
                    composer.switchToViewMode(false)
                } else {
                    composer.finishEditing()
                }

                inEditMode = false
                setUserEditing(false, false, false)
            }

            return true
        } else {
            hasPendingSave = true
            return false
        }
    }

    override fun openAttachment(attachment: Attachment) {
        viewAttachment(attachment, true, false)
    }

    /**
     * Setting brokerOpened keeps isReadOnlyMode true from now on.
     */
    fun switchToReadOnly() {
        brokerOpened = true
        updateEditability(false)
    }

    override fun onEditRequested() {
        startEditing3(null, false)
        super.onEditRequested()
    }

    override fun handleIntent(intent: Intent?): Boolean {
        if (!isNoteUnavailable()) {
            reloadNote()
        }

        return false
    }

    override fun openAttachmentDirectly(attachment: Attachment, share: Boolean) {
        super.viewAttachment(attachment, share, false)
    }

    override fun onContentSaved(saveToDb: Boolean) {
        super.onContentSaved(saveToDb)
        // Once content has changed, the fragment stays in edit mode. A later save without changes
        // does not clear it.
        inEditMode = inEditMode || contentChanged
    }

    /**
     * An attachment that is not yet persisted cannot be opened by URI, so the note is saved first.
     * After the save the URI is rebuilt from the resource guid.
     */
    override fun viewAttachment(attachment: Attachment, viewOnly: Boolean, edit: Boolean) {
        if (AttachmentUriHelper.isPersisted(attachment.getUri())) {
            LOG.debug("viewAttachment()", null)
            super.viewAttachment(attachment, viewOnly, edit)
        } else {
            LOG.debug("viewAttachment(): save first before viewing attachment", null)
            if (pendingSave == null) {
                try {
                    prepareDraft(false)
                } catch (e: Exception) {
                    LOG.error("viewAttachment()", e)
                }
            }

            val resultRunnable: Runnable = Runnable {
                viewAttachment4(attachment)
                if (attachment.mGuid != null) {
                    val uri: Uri? = ContentContract.ResourceUris.build(account.info().getUserId(), isLinkedContext(), attachment.mGuid)
                    attachment.setUri(uri)
                }
                super@CeNoteFragment.viewAttachment(attachment, viewOnly, edit)
            }

            saveNoteWithLock(false, resultRunnable, object : DraftSaveCallback() {
                override fun onSaveAborted(saveResult: SaveResult?) {
                    LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted", null)
                    if (saveResult != null) {
                        val lockStatus = saveResult.lockStatus
                        // Lock status 2 or 3 still lets the attachment open after the save is
                        // aborted. Any other status leaves the dialog up and nothing runs.
                        if (lockStatus == 3 || lockStatus == 2) {
                            release()
                            resultRunnable.run()
                        }
                    } else {
                        super.onSaveAborted(saveResult)
                    }
                }
            }, R.string.saving_note)
        }
    }

    protected fun showRteConvertDialog() {
        trackRteEvent("show_turn_to_rte_window")
        // isNoteLocked3 is cleared before the dialog opens. Choosing "not now" keeps the old
        // editor.
        isNoteLocked3 = false
        DialogHelper.builder(context)
                .setTitle(R.string.rte_convert_dialog_title)
                .setMessage(R.string.rte_convert_dialog_message)
                .setPositiveButton(R.string.rte_convert_now, RteConvertClickListener(this, 1))
                .setNegativeButton(R.string.rte_convert_not_now
                ) { di, _ ->
                    this.trackRteEvent("click_turn_later")
                    this.continueWithOldEditor()
                    di.dismiss()
                }.create().show()
    }

    /**
     * Besides the base check, this blocks until richTextReadyLatch counts down, so callers must
     * not run it on the main thread.
     */
    @Throws(InterruptedException::class)
    override fun awaitNoteReadyForAttachment() {
        super.awaitNoteReadyForAttachment()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        richTextReadyLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    /**
     * Checks whether to switch to view mode when we return to a rich text note.
     */
    override fun onReturnToNote() {
        super.onReturnToNote()

        val top: Activity? = ServiceHelper.visibility().getTopActivity()
        if (top is RightDrawerCeMenuActivity) {
            top.refreshItemStates()
        }

        // If the user saved and the keyboard is hidden, editing ends. Otherwise auto-save is
        // scheduled and editing resumes.
        if (userSavedFlag.getValue() && !mActivity.isSoftKeyboardVisible()) {
            super.onEditingStopped(false)
            refreshView()
        } else {
            scheduleAutoSave()
            startEditing3(null, false)
        }
    }

    /**
     * The dialog is created once and reused. It cannot be cancelled, so only dismissProgressDialog
     * closes it.
     */
    protected fun showProgressDialog() {
        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog(mActivity)
            progressDialog2!!.isIndeterminate = true
            progressDialog2!!.setCancelable(false)
            progressDialog2!!.setCanceledOnTouchOutside(false)
            progressDialog2!!.setMessage(appContext!!.getString(R.string.rte_converting))
        }

        progressDialog2!!.show()
    }

    /**
     * The note is read-only if any of these holds: the lock is not held, restrictions apply, the
     * broker was opened, an edit request is pending, the note is in the trash, the space role is
     * read-only member, this is a version view, or preview mode is on. The account info is
     * refreshed each call.
     */
    override fun isReadOnlyMode(): Boolean {
        val lockState: LockState = getLockState()
        account.info().refresh()
        return (
                !lockState.isLockAcquired() || noteRestrictions.readOnly || brokerOpened
                || editRequested
                || isInTrash()
                || getSpaceRole() == SpaceRole.MEMBER_READ.getRole()
                || this is VersionDetailFragment
                || isPreviewMode()
        )
    }

    companion object {
        @JvmField
        protected val LOG: Logger = Logger.forClass(CeNoteFragment::class.java)

        @JvmStatic
        @Throws(Exception::class)
        fun createPdfNote(fragment: CeNoteFragment, noteTitle: String, file: File) {
            PdfNoteCreator().create(noteTitle, "", fragment.getDraftGuidSuper(), file, PdfNoteCreatorListener(fragment))
        }
    }
}
