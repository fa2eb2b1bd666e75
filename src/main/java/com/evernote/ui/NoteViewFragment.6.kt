package com.evernote.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import logging.Logger2
import reports.ExceptionReport
import com.evernote.Evernote
import com.evernote.audio.AudioController
import com.evernote.cardscan.CardscanBizCardView
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.messages.CardProducer
import com.evernote.messages.MessageManager
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.ProgressDialog2
import com.evernote.ui.markup.ImageMarkupActivity
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.util.AppServiceLocator
import com.evernote.util.CrashReporter
import com.evernote.util.DisplayUtil
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import org.json.JSONObject

open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {

    protected var notebookGuid: String? = null
    protected var moveTitle: String? = null
    protected var sourceUri: Uri? = null
    protected var resultUri: Uri? = null
    protected var draftResource: DraftResource? = null
    private var modifiedTimestamp = 0L
    protected var clipAgainAvailable = false
    protected var bizCardView: View? = null
    private var audioController: AudioController? = null
    protected var threadId = 0L

    protected var currentUrl: String? = null

    private val contentHash = ContentHashHolder()

    @Volatile
    protected var isWebLoaded = false

    @Volatile
    protected var isJsReady = false
    protected var fitToScreen = true

    protected var canFitToScreen = false
    protected var actionsEnabled = false

    /**
     * URL of the resource the context menu actions work on
     */
    protected var loadedUrl: String? = null

    /**
     * URL opened by the open link context action
     */
    protected var linkUrl: String? = null

    /**
     * MIME type of the resource the context menu actions work on
     */
    protected var mimeType: String? = null

    /**
     * Whether the slideshow menu item is shown
     */
    protected var hasUncachedResource = false

    private var exportAvailable: Boolean = false

    /**
     * Whether dialog 307 has been shown after a markup result
     */
    protected var dialog307Pending = false

    var editTask: AsyncTask<Uri, Void?, LoadResult>? = null

    internal inner class DecryptRequest(
        var encryptedContent: String,
        var blockIndex: Int,
        internal var mimeType: String,
        var isEncrypted: Boolean
    ) {

        var decryptedContent: String? = null
    }

    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        LOG.i("handleSyncEvent()::start::mbExited=$mbIsExited action=${intent.action}", null)
        if (isAttachedToActivity() && !mbIsExited && noteHelper != null) {
            val action = intent.action
            val guid = intent.getStringExtra("guid")
            if ("com.obnevio.action.CONTENT_DONE" == action) {
                // Refresh only for this note, when no content hash is pending, when the broadcast
                // update sequence number differs from the loaded one (default 0 on both sides),
                // and when there are no unsaved checkbox changes, so a local edit is not
                // overwritten by a reload.
                if (TextUtils.equals(guid, getNoteGuid()) && !contentHash.hasPendingHash() &&
                    intent.getIntExtra("usn", 0) != noteHelper!!.getUsn(0) && !hasCheckBoxChanges()
                ) {
                    LOG.d("ACTION_CONTENT_DONE refreshing note", null)
                    mHandler.sendEmptyMessage(101)
                }
            } else if ("com.obnevio.action.SYNC_DONE" == action && !hasCheckBoxChanges()) {
                // hasNewerVersion() runs on a background thread; only the refresh message is sent
                // back to mHandler.
                Thread(object : Runnable {
                    override fun run() {
                        if (hasNewerVersion()) {
                            LOG.d("Newer version downloaded, refreshing note", null)
                            mHandler.sendEmptyMessage(101)
                        }
                    }
                }).start()
            } else if ("com.obnevio.action.ACTION_RESOURCE_UPDATED" == action) {
                if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid())) {
                    // Cached hashes are cleared before the refresh so the changed resources are
                    // not treated as already loaded.
                    contentHash.clearHashes()
                    mHandler.sendEmptyMessage(101)
                }
            } else if ("com.obnevio.action.REMINDER_UPDATED" == action) {
                if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid())) {
                    mHandler.sendEmptyMessage(101)
                }
            } else if ("com.obnevio.action.CHUNK_DONE" == action) {
                // Chunk broadcasts matter only for linked notes; otherwise the event is ignored.
                if (!isLinkedNote) {
                    return false
                }
                LOG.d("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing", null)
                val linkedGuid = intent.getStringExtra("linked_notebook_guid")
                // Permissions are reloaded only when the broadcast names the same linked notebook;
                // an empty guid never matches.
                if (!TextUtils.isEmpty(linkedGuid) && linkedGuid == linkedNotebookGuid) {
                    loadPermissions()
                }
            } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                // Saves with note_type 3 are ignored by this view.
                if (3 == intent.getIntExtra("note_type", 0)) {
                    return false
                }
                removeDialog(309)
                if (getNoteGuid() == null) {
                    return false
                }
                // A save for a different guid is accepted only when its old_guid is the guid shown
                // here, which means the note was given a new guid; the fragment adopts it before
                // refreshing.
                if (getNoteGuid() != intent.getStringExtra("note_guid")) {
                    if (getNoteGuid() != intent.getStringExtra("old_guid")) {
                        return false
                    }
                    setNoteGuid(intent.getStringExtra("note_guid"))
                    // If handling the account change returns true, the refresh is skipped.
                    if (handleAccountChange(AppServiceLocator.accountManager().accountFromIntent(intent))) {
                        return false
                    }
                    // The linked flag is read only when the extra is present, so a missing extra
                    // keeps the current value.
                    if (intent.hasExtra("is_linked_flag")) {
                        isLinkedNote = intent.getBooleanExtra("is_linked_flag", false)
                    }
                }
                LOG.d("ACTION_SAVE_NOTE_DONE refreshing note", null)
                contentHash.clearHashes()
                mHandler.sendEmptyMessage(101)
            } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
                // A missing note_type defaults to 2, so without it the guid is never replaced and
                // only the resources-updated path can refresh.
                val noteType = intent.getIntExtra("note_type", 2)
                if (TextUtils.equals(intent.getStringExtra("old_guid"), getNoteGuid())) {
                    contentHash.clearHashes()
                    // Type 1 with a non-empty new guid means the note was given a new guid on
                    // upload; the fragment switches to that guid before refreshing.
                    if (noteType == 1 && !TextUtils.isEmpty(guid)) {
                        LOG.d(
                            "new note uploaded currentGuid=${getNoteGuid()} oldGuid=" +
                                "${intent.getStringExtra("old_guid")} newGuid=${intent.getStringExtra("guid")}",
                            null
                        )
                        setNoteGuid(guid)
                        LOG.d("ACTION_NOTE_UPLOADED refreshing note", null)
                        mHandler.sendEmptyMessage(101)
                    } else if (noteType == 2 && intent.getBooleanExtra("EXTRA_NOTE_RESOURCES_UPDATED", false)) {
                        LOG.d("ACTION_NOTE_UPLOADED: NOTE_RESOURCES_UPDATED => refreshing note", null)
                        mHandler.sendEmptyMessage(101)
                    }
                }
            } else if ("com.obnevio.action.CORRUPTION_CLEARED" == action) {
                // Any failure while removing dialog 312 is logged and swallowed so the broadcast
                // handler still returns.
                try {
                    if (TextUtils.equals(guid, getNoteGuid())) {
                        betterRemoveDialog(312)
                    }
                } catch (e: Throwable) {
                    LOG.e(e, null)
                }
            }
        }
        // Every path returns false.
        return false
    }

    override fun showNoteInfo() {
        // isJsReady acts as a re-entry guard here: a second request is dropped until the note info
        // activity returns (request 107) or the lookup fails or the fragment has exited.
        if (isJsReady) {
            return
        }
        isJsReady = true
        object : Thread() {
            override fun run() {
                var c: Cursor? = null
                try {
                    // The guid may have changed after upload, so the current one is resolved
                    // before the provider query.
                    val guid = EvernoteService.getUpdatedGuid(
                        account,
                        getNoteGuid(), 0
                    )
                    // Linked notes read linked_notebook_guid into column 0; other notes read
                    // notebook_guid. Either way column 0 is stored as notebookGuid.
                    c = if (isLinkedNote) {
                        account.provider().query(
                            ProviderContract.getNotesUri(isReadOnlyNote(), isLinkedNote),
                            arrayOf("linked_notebook_guid", "title"),
                            "guid=?", arrayOf(guid), null
                        )
                    } else {
                        account.provider()
                            .query(
                                ProviderContract.getNotesUri(isReadOnlyNote(), isLinkedNote),
                                arrayOf("notebook_guid", "title"),
                                "guid=?", arrayOf(guid), null
                            )
                    }

                    // With no matching row nothing opens and isJsReady stays true.
                    if (c != null && c.moveToFirst()) {
                        val nbGuid = c.getString(0)
                        val titleStr = c.getString(1)
                        // These fields are read back when the move result (request 3) arrives, so
                        // they must be set before the activity starts.
                        currentUrl = guid
                        notebookGuid = nbGuid
                        moveTitle = titleStr
                        mHandler.post(object : Runnable {
                            override fun run() {
                                // The fragment may have exited while the query ran; the guard is
                                // reset so info can be opened again.
                                if (mbIsExited) {
                                    isJsReady = false
                                    return
                                }
                                val nbIntent = Intent()
                                nbIntent.setClass(
                                    mActivity,
                                    if (DisplayUtil.isTablet2()) TabletRightDrawerNoteInfoActivity::class.java else RightDrawerNoteInfoActivity::class.java
                                )
                                Tracker.trackEvent(
                                    "note",
                                    "note_action", "note_info", 0L
                                )

                                nbIntent.data =
                                    ProviderContract.getNotesUri(isReadOnlyNote(), isLinkedNote)
                                        .buildUpon()
                                        .appendEncodedPath(getNoteGuid())
                                        .build()

                                nbIntent.putExtra("NOTEBOOK_NAME", notebookName)
                                nbIntent.putExtra(
                                    "LINKED_NOTEBOOK_GUID", linkedNotebookGuid
                                )
                                nbIntent.putExtra("NOTE_GUID", getNoteGuid())
                                if (permissions != null) nbIntent.putExtra(
                                    "PERMISSIONS",
                                    NotePermissions.toBundle(permissions)
                                )
                                nbIntent.putExtra("ExtraThreadId", threadId)
                                nbIntent.putExtra("EXTRA_READ_ONLY", isReadOnlyNote())

                                nbIntent.putExtra(
                                    "EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote()
                                )
                                startActivityForResult(nbIntent, 107)
                            }
                        })
                    }
                } catch (e: Exception) {
                    // On failure the guard is reset so the user can retry.
                    isJsReady = false
                } finally {
                    // The cursor is closed on every path, including when the query throws.
                    c?.close()
                }
            }
        }.start()
    }

    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        when (item.itemId) {
            R.id.clip_again -> item.setVisible(clipAgainAvailable)
            R.id.add_to_contacts -> {
                // Only a CardscanBizCardView offers the add-to-contacts action; the parent still
                // gets a chance to adjust the item.
                if (bizCardView !is CardscanBizCardView) {
                    item.setVisible(false)
                }
                super.prepareMenuItem(menu, item)
            }
            R.id.slideshow -> if (hasUncachedResource) {
                item.setVisible(true)
                item.setEnabled(actionsEnabled)
            } else {
                item.setVisible(false)
            }
            R.id.full_screen_off -> {
                val activity = mActivity
                // Full-screen items appear only when the activity reports a locked, active
                // selection; the two items differ only in isSelectable(), so at most one of them
                // is visible.
                if (activity is SelectionCallbacks) {
                    val callbacks = activity as SelectionCallbacks?

                    item.setVisible(callbacks!!.isSelectionLocked() && callbacks.isSelectionActive() && callbacks.isSelectable())
                } else {
                    item.setVisible(false)
                }
            }
            R.id.full_screen -> {
                val activity = mActivity
                if (activity is SelectionCallbacks) {
                    val callbacks = activity as SelectionCallbacks?

                    item.setVisible(callbacks!!.isSelectionLocked() && callbacks.isSelectionActive() && !callbacks.isSelectable())
                } else {
                    item.setVisible(false)
                }
            }
            R.id.create_task -> {
                if (!(mActivity.application as Evernote).isMotoTaskifySupported()) {
                    item.setVisible(false)
                } else {
                    item.setVisible(true)
                }
            }
            R.id.export_res -> {
                if (exportAvailable && !AppServiceLocator.features().isExportDisabled()) {
                    item.setVisible(true)
                    item.setEnabled(actionsEnabled)
                } else {
                    item.setVisible(false)
                }
            }
            R.id.print -> {
                if (!(mActivity.application as Evernote).isMotoPrintSupported2()) {
                    item.setVisible(false)
                } else {
                    item.setVisible(true)
                }
            }
            // When fit-to-screen is off, only the title is changed and visibility is left as it
            // was.
            R.id.fit_to_screen -> if (canFitToScreen) {
                if (fitToScreen) {
                    item.setVisible(true)
                    item.setTitle(R.string.full_size)
                } else {
                    item.setTitle(R.string.fit_to_screen)
                }
                return
            } else {
                item.setVisible(false)
            }
            else -> super.prepareMenuItem(menu, item)
        }
    }

    override fun isSharedNote(): Boolean {
        return isShared
    }

    override fun reloadNote2() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L)
            // Dialog 313 and the title callback are cleared in the catch block so a failed refresh
            // does not leave the progress dialog showing.
            betterShowDialog(313, R.string.updating_note)
            mHandler.removeCallbacks(toolbarTitle)
            account.syncHelper().refreshNote(
                getNoteGuid(), isLinkedNote, linkedNotebookGuid,
                homeHeaderSelectBar, isShared, lockListener
            )
        } catch (e: Throwable) {
            betterRemoveDialog(313)
            mHandler.removeCallbacks(toolbarTitle)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            LOG.e("reloadNote() exception:", e)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LOG.d("onActivityCreated()", null)

        // The activity intent is used only when no launch intent was set earlier.
        if (launchIntent == null) {
            launchIntent = mActivity.intent
        }

        // After recreation the saved extras are merged into the launch intent before it is handled
        // again; a missing "bextra" bundle throws.
        if (savedInstanceState != null) {
            val extras = savedInstanceState.getBundle("bextra")
            launchIntent!!.putExtras(extras!!)
        }
        handleIntent6(launchIntent!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LOG.i("onActivityResult()::requestCode=$requestCode resultCode=$resultCode", null)

        var msgResId = -1
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                val tagNames =
                    data!!.getStringArrayListExtra("TAGS")
                noteEditHelper.saveTags(tagNames, null)
            }
            2 -> if (resultCode == Activity.RESULT_OK) {
                handleResultIntent(data)
            }
            // Markup results (103, 105) arrive either as resource JSON, which must contain a URI,
            // or as a plain result URI; the file's modification time decides whether an edit
            // happened.
            103, 105 -> run markup@{
                var modified = -1L
                if (data != null && data.hasExtra("RESOURCE")) {
                    val json = data.getStringExtra("RESOURCE")

                    if (json != null) {
                        try {
                            draftResource = DraftResource(JSONObject(json))

                            // A resource without a URI is treated as a parse failure: the error is
                            // reported, a failure toast is shown and the block is left early.
                            if (draftResource!!.uri == null) {
                                throw IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.")
                            }

                            modified = FileUtils2.getLastModified(
                                draftResource!!.uri
                            )
                        } catch (e: Exception) {
                            LOG.e("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e)
                            CrashReporter.reportException(ExceptionReport(e))
                            msgResId = R.string.operation_failed
                            return@markup
                        }
                    }
                } else {
                    if (data != null && data.data != null) {
                        resultUri = data.data
                    }

                    modified = FileUtils2.getLastModified(
                        resultUri
                    )
                }

                // The result counts as an edit when the activity reports OK or the file is newer
                // than modifiedTimestamp. Otherwise the pending result is discarded and the "no
                // file edited" message is shown.
                if (resultCode == Activity.RESULT_OK ||
                    modified > modifiedTimestamp
                ) {
                    mHandler.post(object : Runnable {
                        override fun run() {
                            // Remove dialog 307 if it is still shown, then show it again.
                            if (dialog307Pending) {
                                removeDialog(307)
                            }
                            showDialog(307)
                            dialog307Pending = true
                        }
                    })
                } else {
                    msgResId = R.string.no_file_edited
                    resultUri = null
                    draftResource = null
                }
            }
            102 -> if (data!!.getBooleanExtra("create_taskify_result", false)) {
                ToastUtils.showMessageWithGravity(
                    R.string.add_to_task_success, Toast.LENGTH_SHORT,
                    0
                )
            } else {
                ToastUtils.showMessageWithGravity(
                    R.string.add_to_task_failed, Toast.LENGTH_SHORT,
                    0
                )
            }

            100 -> {
                MessageManager.getInstance().triggerCard(
                    mActivity, account,
                    CardProducer.CardTrigger.NOTE_DONE
                )
            }

            8 -> if (resultCode == Activity.RESULT_OK && data != null) {
                noteEditHelper.onResultOk()
            }

            // The note info activity has closed, so it may be opened again.
            107 -> isJsReady = false
            3 -> {
                // On return from the move picker, the note is moved only when OK was returned with
                // data and the target notebook differs from the current one.
                isWebLoaded = false
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val noteGuid = currentUrl
                    val targetNbGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val isLinkedToNb = isLinkedNote

                    val oldNbGuid = notebookGuid
                    if (oldNbGuid != targetNbGuid) {
                        val targetNbTitle = data.getStringExtra("EXTRA_NB_TITLE")
                        val isTargetLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                        val startParams = AppServiceLocator.accountManager().accountFromIntent(data)

                        val dialog = ProgressDialog2(mActivity, 828)
                        val noteService = account.noteService()
                        noteService.moveNote(
                            mActivity,
                            noteGuid, oldNbGuid, isLinkedToNb,
                            targetNbGuid, isTargetLinkedNb, dialog, moveTitle, targetNbTitle, startParams
                        )
                    }
                }

                // The values saved by showNoteInfo are cleared whatever the result, so a later
                // move cannot reuse stale ones.
                moveTitle = null
                currentUrl = null
                notebookGuid = null
            }
        }
        // A message set by any branch above is shown once here, after the switch, and then the
        // parent handles the result.
        if (msgResId != -1) {
            ToastUtils.showMessageWithGravity(msgResId, Toast.LENGTH_SHORT, 0)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0L)
                saveResource(account, loadedUrl, getNoteGuid(), isLinkedNote)
                return true
            }
            R.id.edit -> {
                val uri = Uri.parse(loadedUrl)
                // The download runs as an AsyncTask; the reference is kept in editTask.
                editTask = DownloadResourceTask(this, "edit")
                editTask!!.execute(uri)
                return true
            }
            R.id.play, R.id.view -> {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0L)

                val mimeType = mimeType
                // Image types open in the gallery; every other type, including a null type, goes
                // through URL click handling.
                if (mimeType != null && mimeType.startsWith("image")) {
                    val url = loadedUrl
                    Tracker.trackEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L)
                    openGallery(url, null)
                } else {
                    handleUrlClick(loadedUrl)
                }
                return true
            }
            R.id.markup -> {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "daltetro", 0L)
                try {
                    Tracker.trackEvent("note", "note_action", "markup", 0L)

                    sourceUri = Uri.parse(loadedUrl)

                    // The output URI is created before launch so the markup result can be found
                    // through resultUri when request 103 returns.
                    resultUri = DisplayUtils.createOutputUri(true)

                    // Create the intent.
                    val intent =
                        Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
                    AppServiceLocator.accountManager().putAccountInIntent(
                        intent, account
                    )

                    intent.setClass(mActivity, ImageMarkupActivity::class.java)
                    intent.setDataAndType(sourceUri, "image/*")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putExtra(
                        "com.evernote.daltetro.EXTRA_OUTPUT",
                        resultUri
                    )

                    // Pause playback before launching markup
                    audioController!!.onUiPause()
                    launchForResult(this, intent, 103, null)
                } catch (e: Exception) {
                    // Any failure to start markup, including a missing activity, clears resultUri
                    // so a later result is not mistaken for this edit.
                    ToastUtils.showMessageWithGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, 0)
                    resultUri = null
                }
                return true
            }
            R.id.open_link -> {
                Tracker.trackEvent(
                    "internal_android_context", "NoteViewFragment",
                    "open", 0L
                )
                handleUrlClick(linkUrl)
                return true
            }
            else -> return super.onContextItemSelected(item)
        }
    }

    companion object {

        protected val LOG = Logger2("NoteViewFragment", null)

        /**
         * Key name used to refer to resultUri.
         */
        @JvmField
        var resultUriKey = "resultUri"
    }
}
