package com.evernote.ui.note

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.CheckResult
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import app.quatelin.QuateLinRepository
import app.quatelin.NoteLoader
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.help.DelayedFlag
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteHeaderView
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.ActivityUtil
import com.evernote.util.AppServiceLocator
import com.evernote.util.AppUtils
import com.evernote.util.DeviceUtils
import com.evernote.util.HighlightUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.utils.WebViewPrinter
import app.config2.ConfigManager
import velvitra.VelviTraHelper
import display.DisplayException
import draftnote.DraftNoteObject
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import messaging.Attachment2
import messaging.AttachmentType
import app.syvotro.SyncResult
import org.json.JSONArray
import screen.ScreenOrientation
import space.SpaceRole
import app.summary.SummaryCallback
import app.summary.SummaryClient
import summary.TextCallback
import template.TemplateInfo
import java.io.File
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.Callable

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener, QzoneHost {

    companion object {
        protected val LOG20: Logger2 = Logger2.forClass(CeNoteFragment::class.java)

        /**
         * Update right drawer menu
         */
        @JvmStatic
        internal fun refreshDrawer(fragment: CeNoteFragment) = fragment.updateRightDrawerMenu()

        /**
         * Update menu
         */
        @JvmStatic
        internal fun updateMenu(fragment: CeNoteFragment) {
            // Only the editor that is currently visible touches the activity menu and the right
            // drawer, so a background fragment does not overwrite the visible note's menu state.
            if (fragment.isVisibleEditor) {
                fragment.setNoteLocalOnly(false)
                fragment.mActivity!!.invalidateOptionsMenu()
                fragment.refreshView()
                val activity = AppServiceLocator.visibility().currentActivity
                if (activity is RightDrawerCeMenuActivity) {
                    activity.setMenuItemStates(fragment.menuItemStates)
                }
            }
        }

        /**
         * On convert success
         */
        @JvmStatic
        fun onConvertResult(fragment: CeNoteFragment, result: SyncResult) {
            with(fragment) {
                initNoteAfterUpdate()
                dismissProgressDialog()
                // contentLoaded false means the conversion started automatically on open; in that
                // case the note is also locked through the share path before the toast.
                if (!contentLoaded) {
                    // Auto turn to RTE
                    ensureNoteLocked()
                    trackRteEvent("Autoturn_to_rte_success")
                    ToastUtils.showShortMessage(R.string.convert_success)
                } else {
                    // Manual turn to RTE
                    trackRteEvent("manuturn_to_rte_success")
                    ToastUtils.showShortMessage(R.string.convert_success)
                }
            }
        }
    }


    internal var undoButton: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var actionMenuItem: MenuItem? = null
    protected var editRequested = false

    private fun captureOverflowButton() {
        if (layoutListener != null) {
            return
        }
        val overflowDesc = mActivity!!.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description)
        val decorView = mActivity!!.window.decorView as ViewGroup
        // Installed at most once per fragment: the listener stays registered until an overflow
        // button has been found and rewired, then removes itself and clears layoutListener so a
        // later call can install a new one.
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val foundViews = ArrayList<View>()
                decorView.findViewsWithText(foundViews, overflowDesc,
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                // Checked after the search so nothing is rewired once the fragment has left its
                // activity; the listener stays registered in that case.
                if (!isAttachedToActivity()) return

                // Remove all ActionMenuItemViews
                val iterator = foundViews.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() is ActionMenuItemView) {
                        iterator.remove()
                    }
                }
                if (foundViews.isEmpty()) {
                    LOG20.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty", null)
                    return
                }
                // In the main activities a second match is taken to be this fragment's own
                // overflow button, so index 1 is used; with three or more matches the button is
                // ambiguous and nothing is rewired this pass.
                var index = 0
                if (mActivity is TabletMainActivity || mActivity is MainActivity) {
                    if (foundViews.size == 1) {
                        index = 0
                    } else if (foundViews.size == 2) {
                        index = 1
                    } else {
                        return
                    }
                }
                val moreOverflowButton = foundViews[index]
                val context: Context = mActivity!!
                // On a large landscape screen inside MainActivity, a single match is not rewired;
                // the listener stays registered and tries again on the next layout.
                if ((DeviceUtils.isTablet2()
                            || DeviceUtils.isLargeScreen()) && ScreenOrientation.isLandscape(context)
                    && mActivity is MainActivity && foundViews.size == 1
                ) {
                    return
                }
                // Overflow buttons hosted directly in a Toolbar are left with their default
                // behaviour.
                if (moreOverflowButton.parent != null && moreOverflowButton.parent is Toolbar) {
                    return
                }
                // Only a button whose context is a theme wrapper is rewired; any other match is
                // skipped and the listener waits for a later layout pass.
                if (moreOverflowButton.context is ContextThemeWrapper || moreOverflowButton.context is android.view.ContextThemeWrapper) {
                    moreOverflowButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            openRightDrawerMenu()
                        }
                    })
                    moreOverflowButton.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View): Boolean {
                            openRightDrawerMenu()
                            return true
                        }
                    })
                    // Cleared before removal so captureOverflowButton can register a fresh
                    // listener if it is called again.
                    layoutListener = null
                    val observer = decorView.viewTreeObserver
                    observer.removeOnGlobalLayoutListener(this)
                }
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * After 3000 ms the flag falls back to false on its own; cancelDelayedSave also clears it
     * immediately.
     */
    private val delayedFlag = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            set(false)
        }
    }
    protected var isNoteLocked3 = false
    protected var contentLoaded = false
    private var hasPendingSave = false
    private var brokerOpened = false


    /**
     * Also cancels the auto-save timer.
     */
    private fun cancelDelayedSave() {
        mHandler.removeCallbacks(autoSaveRunnable)
        delayedFlag.set(false)
    }

    protected var searchListener: FindInNoteControl? = null

    private fun toggleFindInNote() {

        if (searchListener == null) {
            return
        }
        if (this.isFinishing) {
            val i = searchListener!!.findMenuItem
            i?.collapseActionView()
        } else {
            searchListener!!.needsListenerAttach = true
            if (searchListener!!.findMenuItem != null) {
                searchListener!!.openFindMode(searchListener!!.findMenuItem!!)
            } else {
                LOG20.warn(
                    "No last known find in note item, cannot start find in note", null
                )
            }
        }
    }

    private fun ensureNoteLocked() {
        // Guards against calling the superclass share handler more than once per fragment.
        if (!isNoteLocked3) {
            isNoteLocked3 = true
            super.onNoteShareClicked()
        }
    }

    private fun convertNoteToPdf() {
        val progressDialog = ProgressDialog(mActivity)
        progressDialog.setMessage(resources.getString(R.string.note_to_pdf_conversion))
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(true)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        val dataStore = this.dataStore
        // A null title falls back to the localized untitled label, which then becomes the file
        // name, e.g. "Untitled.pdf" in the app files directory.
        val title = dataStore!!.metaInfo.title ?: requireContext().getString(R.string.untitled_note)
        val outputDir = File(requireContext().filesDir, "$title.pdf")
        WebViewPrinter().printToFile(requireContext(), (this.composer as RichTextComposerCe).webView, outputDir, object : WebViewPrinter.PrintCallback {
            override fun onSuccess() {
                try {
                    progressDialog.dismiss()
                    shareFile(this@CeNoteFragment ,title + "(PDF)", outputDir)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

            }

            override fun onFailure() {
                progressDialog.dismiss()
            }

        })
    }

    private val isSupportedOnDevice: Boolean get() {
        // In multi-window mode the decision comes from the current window width: 336 dp or more is
        // supported, and a width that cannot be read counts as unsupported.
        return if (ActivityUtil.isInMultiWindow(mActivity)) {
            try {
                DisplayUtils.getScreenWidthDp(mActivity) >= 336
            } catch (e: DisplayException) {
                false
            }
        } else NewNoteFragment.IS_LARGE_SCREEN.get()!!
    }

    protected var asyncExecutor: NoteLoader = QuateLinRepository()

    internal fun generateSummary() {
        if (DisplayUtils.isOffline(mActivity)) {
            ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
            return
        }

        this.resolveShardId(object : TextCallback {
            override fun onResult(shardId: String?) {
                // The notebook row may be missing, so notebookShardId can be null while the note
                // shard falls back to an empty string.
                val notebookRow = account.notebookUtil.getNotebookRow(draftGuid)
                val notebookShardId = notebookRow?.shardId
                SummaryClient.instance.generateSummary(this@CeNoteFragment.noteGuid,
                    shardId ?: "", notebookShardId, object : SummaryCallback {
                        override fun onSuccess(summary: String?) {
                            (composer as RichTextComposerCe).requestSummary(summary)
                        }

                        override fun onFailure() {
                            ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
                        }
                    })
            }

            override fun onFailure(t: Throwable) {
                ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
                LOG20.error(t, null)
            }
        })
    }

    private fun updateSummaryMenuItem() {
        // Nothing to update until the action menu item has been captured.
        val menuItem = actionMenuItem ?: return
        val account: Account = AppServiceLocator.accountManager().activeAccount
        if (dataStore == null) {
            return
        }

        if (account.info.isSummaryFeatureEnabled && account.isNotInvalidated) {
            menuItem.isVisible = true
            if (DisplayUtils.isOffline(mActivity) || isDeleted || isReadOnly || isOtherUsersNote) {
                menuItem.isEnabled = false
            } else {
                val metaInfo = dataStore?.metaInfo
                if (metaInfo != null) {
                    val noteSource: String? = metaInfo.source
                    val sourceUrl: String? = metaInfo.sourceUrl
                    val summaryClient = SummaryClient.instance
                    val summarySupported =
                        if (!TextUtils.isEmpty(noteSource)) {
                            try {
                                val notesFor = ArrayList<String>()
                                val config = ConfigManager.instance.getConfig(
                                    "note_summary_source_support_list",
                                    "[\"web.clip7\", \"web.clip\",\"widget.clip\"]"
                                )
                                val jsonArray = JSONArray(config)
                                if (jsonArray.length() > 0) {
                                    for (i in 0 until jsonArray.length()) {
                                        notesFor.add(jsonArray.getString(i))
                                    }
                                }
                                if (notesFor.isNotEmpty()) {
                                    notesFor.contains(noteSource)
                                } else {
                                    false
                                }
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                                false
                            }
                        } else {
                            false
                        }
                    // A note whose source is not listed still qualifies if it has a non-empty
                    // source URL.
                    if (summarySupported || !HighlightUtils.isEmptyText(sourceUrl)) {
                        val minWordLimit = ConfigManager.instance.getConfig("note_summary_words_min",500)
                        (this.composer as RichTextComposerCe?)?.updateCount {
                            if ((composer as RichTextComposerCe).getCharsWithSpaces() >= minWordLimit) {
                                menuItem.isEnabled = true
                                refreshDrawer(this@CeNoteFragment)
                                return@updateCount
                            }
                        }
                    }
                }
                // Runs before any asynchronous count callback, so the item starts disabled and is
                // enabled only once the threshold is confirmed.
                menuItem.isEnabled = false
            }
        } else {
            menuItem.isVisible = false
            menuItem.isEnabled = false
        }
        this.updateRightDrawerMenu()
    }

    @StringRes
    private fun getReadOnlyMessage(): Int {
        var readOnlyMessage: Int? = null
        val contentClass = editorContentClass
        account.info.isSummaryFeatureEnabled
        // Branch order sets precedence: restriction wins over ownership, deletion, version view,
        // pending save, edit request and space role. Reaching the last branch means no read-only
        // reason applies, which is reported as a runtime exception.
        if (contentClass.isEditable && !containsInk) {
            readOnlyMessage =
                if (noteAuthorizer.isRestricted) {
                    R.string.note_readonly_ask_permission
                } else if (isOtherUsersNote) {
                    R.string.note_readonly_another_user
                } else if (isDeleted) {
                    R.string.note_editor_cannot_modify_deleted_file
                } else if (this is VersionDetailFragment) {
                    R.string.note_editor_cannot_modify_deleted_file
                } else if (hasPendingSave) {
                    R.string.note_editor_text_size_over_limit
                } else if (editRequested) {
                    R.string.notebook_not_synced_error
                } else if (this.spaceRole == SpaceRole.MEMBER_READ.role) {
                    R.string.co_space_note_readonly_ask_permission
                } else {
                    AppUtils.reportRuntimeException(IllegalStateException("The note can be edited"))
                    R.string.unknown_error
                }
        } else {
            readOnlyMessage = R.string.note_readonly_created_in_another_app
        }
        return readOnlyMessage!!
    }

    private fun resolveShardId(callback: TextCallback) {
        if (dataStore != null) {
            val headerView: NoteHeaderView? = noteHeader
            if (headerView != null) {
                // Shared notes look up the shard by space id; a lookup error becomes an empty
                // string, so in that path callback.onFailure is reached only for errors after
                // onErrorReturnItem.
                if (headerView.shareEnabled) {
                    val spaceId = this.spaceId
                    VelviTraHelper().getShardIdBySpaceId(spaceId).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            onErrorReturnItem("").subscribe(Consumer { s ->
                                callback.onResult(s)
                            }, Consumer { t ->
                                callback.onFailure(t)
                            })
                } else {
                    // Otherwise the shard id comes from saving a note attachment on the io
                    // scheduler; a null header throws inside the Single and arrives at
                    // callback.onFailure.
                    val onSubscribe = SingleOnSubscribe<String> { emitter ->
                        val account = AppServiceLocator.accountManager().activeAccount
                        val header = this@CeNoteFragment.noteHeader
                        val noteGuid = this@CeNoteFragment.noteGuid
                        val username = this@CeNoteFragment.username
                        Objects.requireNonNull(header)
                        val attachment: Attachment2 = MessageSyncService.MessageAttachment()
                        attachment.setGuid(noteGuid)
                        attachment.setTitle(username)
                        attachment.setType(AttachmentType.NOTE)
                        account.syncManager.saveAttachment(attachment, noteGuid)
                        emitter.onSuccess(attachment.shardId)
                    }

                    Single.create(onSubscribe).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(Consumer { s ->
                                callback.onResult(s)
                            }, Consumer { t ->
                                callback.onFailure(t)
                            })
                }
                return
            }
        }
        // Reached when there is no data store or no header; the callback is never invoked in that
        // case.
        ToastUtils.showShortMessage(R.string.toast_generate_summary_failed)
    }

    @CheckResult
    @NonNull
    private fun checkUploadedGuid(oldGuid: String?, uploadedGuid: String?): Maybe<Boolean> {
        // The guid is compared again inside the callable because the note may have changed between
        // subscribing and running on the io thread.
        if (TextUtils.equals(oldGuid, noteGuid)) {
            // Yields true when the note was switched to the uploaded guid, false when the guid did
            // not change, and no value (empty Maybe) when the editor has moved to another note.
            val callable: Callable<Boolean?> = Callable<Boolean?> {
                var updated: Boolean? = null
                val editorGuid2: String? = noteGuid
                LOG20.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid +
                        ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid2, null)
                if (TextUtils.equals(oldGuid, noteGuid)) {
                    if (!TextUtils.equals(uploadedGuid, oldGuid)) {
                        // Update to uploaded guid
                        setNoteLocalOnly(false)
                        onTitleChanged(uploadedGuid)
                        val oldCursor: NoteListCursor? = noteListCursor
                        val uri = ProviderContract.getNotesUri(isDeleted, newNote)
                        val newCursor = NoteListCursor.forUriPath(this@CeNoteFragment.account, uri, uploadedGuid)
                        // The cursor swap is made under cursorLock so readers never see a
                        // half-replaced cursor; the old cursor is released only after the swap.
                        synchronized(cursorLock) {
                            noteListCursor = newCursor
                        }
                        oldCursor?.releaseResources()
                        // The old draft is detached and dropped before a draft is created for the
                        // new guid; if creation fails the existing data store is kept.
                        attachDraft(null)
                        draft = null
                        try {
                            createDraft(false)
                        } catch (e: Exception) {
                            LOG20.error("saveAndSync::Create draft object", e)
                        }
                        if (draft != null) {
                            dataStore =
                                DraftNoteObject(appContext, draft)
                        }
                        updated = true
                    } else {
                        updated = false
                    }
                }
                updated
            }
            return Maybe.fromCallable(callable).subscribeOn(Schedulers.io())
        } else {
            return Maybe.empty<Boolean>()
        }
    }

    private fun updateSaveAsTemplateItem(
        item: MenuItem,
        fetchedTemplateInfo: TemplateInfo?,
        hadSavedTemplateBefore: Boolean
    ) {
        // A failing saved-state lookup is treated as not saved.
        val hasSaved: Boolean = try {
            account.templates.isSaved(noteGuidText)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (fetchedTemplateInfo != null) {
            val isShared = isSharedTemplate.isShared
            val account: Account = this.account
            Log.d("create_template menu", "account type is:" + account.accountType + " and isSharedTemplate is:" + isShared)
            // The item is shown only for a note that is neither new nor saving or locked, that is
            // not yet saved as a template, whose composer allows templates, when the fetched info
            // allows it and a template was saved before; in every other case it is hidden.
            if ((account.isNotInvalidated || !account.isBusinessLoggedIn) && !hasSaved && !newNote && !isSavingOrLocked
                && composer!!.isCreateTemplateEnabled() && fetchedTemplateInfo.isAllowed && hadSavedTemplateBefore
            ) {
                item.isVisible = true
                item.setTitle(R.string.save_as_template)
                return
            }
        }
        item.isVisible = false
    }

}
