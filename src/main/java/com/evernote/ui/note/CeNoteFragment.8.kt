package com.evernote.ui.note

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.richtext.FindInPage
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.skittles.SkittleScrollController
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.CrashReporter
import com.evernote.util.Global
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import com.obnevio.everscan.bean.RealTimeEvent
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.rxbus.RxBusSubscribe
import crypt.CryptTextProcessor
import app.debuglog.ActivityLog
import logging.Logger2
import save.SaveResult
import templates.TemplateGalleryEditorType
import theme.ThemeUtils

/** =============================================================================
 * Note Fragment for the CE editor
 * ============================================================================== */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.StretchListener, QzoneHost {
    protected lateinit var editSkittle: EditSkittle
    protected var progressDialog2: ProgressDialog? = null
    var contentEncoder: CryptTextProcessor = CryptTextProcessor()
    private var pendingAction2: Runnable? = null
    private lateinit var skittleController: SkittleScrollController
    protected var searchListener: FindInNoteControl? = null
    private var isUserEditing: Boolean = false
    private var inEditMode: Boolean = false
    private var isDragging = false
    protected var editorFlag = false

    @RxBusSubscribe(sticky = true)
    @Keep
    fun syncCeRealTimeNote(event: RealTimeEvent) {
        LOG20.info("ceNoteFragment realTimeNote", null)
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun tcpConnectState(event: SyncEvent) {
        Logger2.log("ceNoteFragment tcpConnectState ${event.getSyncResult()}")
    }


    override fun addPictureAttachment(di: Uri?, mimeType: String?): Boolean {
        composer.clearAttachmentEditRef()
        return super.addPictureAttachment(di, mimeType)
    }


    protected open fun handleDragAndDropUri3(mimeType: String?, filename: String?, uri: Uri): Boolean {
        LOG20.info("handleDragAndDropUri():: attempting to attach $uri", null)
        var didAttach = false
        // A uri-list drop carries no content type of its own, so the type is asked from the
        // content resolver.
        val type = when {
            "text/uri-list" == mimeType -> {
                mActivity.contentResolver.getType(uri)
            }
            else -> {
                mimeType
            }
        }
        // The attachment edit reference is cleared before attaching, as addPictureAttachment also
        // does in this class.
        composer.clearAttachmentEditRef()
        if (super.addPictureAttachment(uri, type)) {
            this.addAttachment4(uri, 0, filename, type, -1)
            didAttach = true
            LOG20.info("mDragListener.onDropEvent():: attach success.", null)
        }
        return didAttach
    }

    override fun isEditorsChoice(): Boolean {
        return false
    }


    override fun getLayoutResId2(): Int {
        return R.menu.task_note_menu
    }

    protected open fun isToolbarAllowed(): Boolean {
        return true
    }

    override fun isNotNoteContent(id: Int): Boolean {
        return !(id == R.id.undo_btn || id == R.id.redo_btn || id == R.id.note_content)
    }

    fun handleImmediateSave2() {
        LOG20.info("handleImmediateSave()", null)

        saveIntermediate2(false, true, null)
    }

    protected open fun shouldShowFindBar(): Boolean {
        return false
    }

    override fun updateMenuItem(item: MenuItem, isTablet: Boolean) {
        val noteAuth = this.noteAuth
        // The item is enabled when there are no note permissions, or sharing is allowed and, on a
        // tablet, public sharing is allowed too.
        item.isEnabled = (noteAuth == null
                || !noteAuth.noShare && (!isTablet || !noteAuth.noSharePublicly))


        // Edit mode always hides the item; outside it, visibility changes only on a tablet, where
        // it follows the account's sync state.
        if (inEditMode) {
            item.isVisible = false
        } else {
            if (isTablet) {
                item.isVisible = account.info().isSyncing()
            }
        }
    }

    override fun onContentUpdated(text: String?) {
        contentEncoder.update(text)
        super.onContentUpdated(text)
    }

    fun dismissProgressDialog() {
        progressDialog2?.dismiss()
    }

    override fun onResourceSaved(name: String?, size: Long) {
        super.onResourceSaved(name, size)
    }

    override fun onSaveHook() {
        composer.stopShowKeyboard2()
    }

    override fun isAudioKey(keyCode: Int): Boolean {
        return keyCode == 2 || keyCode == 1
    }

    protected fun isSearchShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    override fun onKeyDown(
            keyCode: Int,
            event: KeyEvent
    ): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // While find mode is open, back collapses the find action view and the key is
                // consumed, even when no menu item is bound yet.
                if (isFinishing) {
                    searchListener?.let { control ->
                        if (control.findMenuItem != null) {
                            control.findMenuItem!!.collapseActionView()
                        }
                        return true
                    }
                }
            }
            KeyEvent.KEYCODE_MENU -> {
                openRightDrawerMenu()
                return true
            }
        }

        // Search, or Ctrl+F, opens find in note before the composer gets the key.
        if(isSearchShortcut(keyCode, event)) {

            startFindInNote()
            return true
        }
        // The safe call yields null for a missing composer, which is not true, so the key falls
        // through to the superclass.
        if(composer?.onKeyDown(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)

    }

    override fun getIconDrawable(): Drawable? {
        // On first use the drawable is built and set to the current icon state at once; later
        // calls take the delayed path.
        if (materialMenu == null) {
            materialMenu = MaterialMenuDrawable(
                    appContext, ThemeUtils.getColor(mActivity, R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN, 1, 800
            )
            val iconState = getMaterialMenuIcon()
            materialMenu?.y(iconState)
        } else {
            // The update Runnable is built once and reused, so removeCallbacks can find it; each
            // call drops the pending update and schedules a new one 200 ms later, and only the
            // last of a quick series runs.
            if (pendingAction2 == null) {
                pendingAction2 = Runnable { updateMaterialMenu() }
            }
            mHandler.removeCallbacks(pendingAction2)
            mHandler.postDelayed(pendingAction2, 200L)
        }

        return materialMenu

    }

    override fun isKeyboardVisible(): Boolean {
        if (!isEditable) {
            return false
        }

        val keyboardVisible = inEditMode
        val softKeyboardShown: Boolean = mActivity.isSoftKeyboardVisible()
        // This holds the negation of isContentLoaded, so true means the content is not loaded yet;
        // the result is true only in edit mode, with the content loaded, and when the note is not
        // view-only.
        val contentLoaded = !composer.isContentLoaded

        LOG20.info("isRichTextToolbarEnabled(): $keyboardVisible / $softKeyboardShown / $contentLoaded", null)
        return keyboardVisible && !contentLoaded && !isViewOnly
    }


    override fun getMaterialMenuIcon(): MaterialMenuDrawable.IconState {
        val isEditSkittleVisible =
                mActivity.isSoftKeyboardVisible() || isUserEditing
        // With the edit skittle visible or these conditions met, the icon is a check, except with
        // the ink editor menu.
        val isFindInNoteExpanded = (!noteEditorState.isViewMode()
                && !isBusinessCard
                && !debounceTimer.isPending())
        if ((isEditSkittleVisible || isFindInNoteExpanded) && layoutResId != R.menu.note_ink_editor) {
            return MaterialMenuDrawable.IconState.CHECK
        }

        // Outside edit mode, a focused title also shows the check; otherwise the icon is an arrow.
        if(!inEditMode) {
            if(titleEditText?.hasFocus() == true) {
                return MaterialMenuDrawable.IconState.CHECK
            }
        }

        return MaterialMenuDrawable.IconState.ARROW
    }

    protected fun runWhenSaved(action: Runnable) {
        this.runAsyncTask(ContentLoadTask(this, action))
    }

    open override fun onEditorFocusChanged(focused: Boolean) {
        if (focused) {
            this.updateEditability(false)
            initNoteHeader()
            updateEditSkittleAppearance2()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        updateEditSkittleAppearance2()

        searchListener?.attachMenu(menu!!)
    }


    protected open fun isSaveAndContinueEnabled2(): Boolean {
        val enabled: Boolean = noteEditorState.isSaveAndContinueSupported() && !isLinkedNote() && !isReadOnly() && !isBusinessCard
        LOG20.info("isSaveAndContinueEnabled(): $enabled", null)
        return enabled
    }

    /**
     * Entrance 1 is a business account, 2 a personal account with a business account signed in, 3
     * a premium personal account and 4 any other personal account; only 3 opens the plain gallery,
     * the others open it with the UNO editor.
     */
    fun openTemplateGallery() {
        isDragging = true
        // 1: business account, 2: another business account signed in,
        // 3: premium personal account, 4: other personal account
        var entrance = 0
        val activeAccount = Global.accountManager().activeAccount
        if (activeAccount.isBusiness()) {
            // current account is BIZ
            entrance = 1

        } else {
            val allAccounts: Iterable<BaseAccount> = Global.accountManager().getAllAccounts()
            var biz = false
            allAccounts.forEach {
                if (it.isBusiness()) {
                    biz = true
                }
            }
            entrance = if (biz) {
                // There are BIZ accounts in the logged in accounts.
                2
            } else {
                val account = Global.accountManager().activeAccount
                if (!account.info().isPremium()) {
                    4

                } else {
                    3
                }
            }
        }

        when (entrance) {
            1 -> {
                TemplateGalleryActivity.launchWithEditor(
                        this,
                        getNoteGuidText(),
                        super.getDraftGuid(),
                        isLocalNote(),
                        TemplateGalleryEditorType.UNO,
                        isTaskNote
                )
            }
            2 -> {
                TemplateGalleryActivity.launchWithEditor(
                        this,
                        getNoteGuidText(),
                        super.getDraftGuid(),
                        isLocalNote(),
                        TemplateGalleryEditorType.UNO,
                        isTaskNote
                )
            }
            3 -> {
                TemplateGalleryActivity.launch(
                        this,
                        getNoteGuidText(),
                        super.getDraftGuid(),
                        notebookGuid,
                        toolbar,
                        isNewNote,
                        true,
                        isTaskNote
                )
            }
            4 -> {
                TemplateGalleryActivity.launchWithEditor(
                        this,
                        getNoteGuidText(),
                        super.getDraftGuid(),
                        isLocalNote(),
                        TemplateGalleryEditorType.UNO,
                        isTaskNote
                )
            }
            else -> {
            }
        }
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    interface OnSuccessCallback {
        fun onSuccess()
    }

    override fun onEditorReady() {
    }

    /**
     * Reaching this is reported as a crash and tracked; the user sees a load error and editing
     * ends.
     */
    override fun startWebViewEditing(editing: Boolean) {
        // CE should never use WebViewStyle
        val error = IllegalStateException("CE should never use WebViewStyle")
        CrashReporter.reportException(error)
        Tracker.trackEvent(
                "internal_android_ce",
                "error",
                "startWebViewStyleEditing",
                0
        )
        val builder = ToastUtils.ToastBuilder(R.string.note_load_error, 1)
        builder.disableTracking()
        builder.show()
        onFinishEditing()
    }

    override fun enableComposer() {
        updateEditSkittleAppearance2()
    }

    override fun onStretchScrolled(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
        val skittleState = skittleController.onScroll(scrollY, oldY)
        if (skittleState.isPresent()) {
            // A null activity counts as no keyboard shown.
            val noKeyboard =
                    mActivity == null || !mActivity.isSoftKeyboardVisible
            if (noKeyboard && isEditable) {
                // The skittle changes only when the wanted expanded state differs from the current
                // one; the scroll controller is then reset so the next scroll is measured from
                // here.
                if ((isUserEditing || isNewNote || skittleState.get()) != editSkittle.isExpanded()) {
                    val forceHide = isUserEditing || isNewNote || skittleState.get() || isFinishing
                    editSkittle.setExpanded(forceHide)
                    skittleController.reset()
                }
            }
        }
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after the fragment is detached are ignored, as mActivity may
            // no longer be usable.
            if (!isAdded) {
                return
            }

            val action = intent.action

            if (action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val cm =
                    mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val nInfo: NetworkInfo? = cm.activeNetworkInfo

                this@CeNoteFragment.onNetworkStateChanged()
                if (nInfo != null && nInfo.isAvailable) {
                } else {
                }
            }
        }
    }

    private inner class DraftSaveCallback : Draft.SaveCallbackBase(Evernote.getAppContext(), noteGuid) {
        private var cancelled = false
        private var onCompleteAction: Runnable? = null
        private var waitForSync: Boolean = false
        private var saveDialog: ProgressDialog? = null

        fun cancel() {
            cancelled = true
        }

        override fun onSaveSkipped() {
            LOG20.info("saveAndSync::onSaveSkipped", null)
            runCompletion()
        }

        override fun onSaveFinished() {
            LOG20.info("saveAndSync::onSaveFinished", null)
            // When waitForSync is set, completion waits for onSyncFinished or onNoteUploaded
            // instead of running here.
            editing = true
            if (!waitForSync) {
                runCompletion()
            }
        }

        override fun onSaveAborted(result: SaveResult?) {
            LOG20.info("saveAndSync::onSaveAborted", null)
            dismissDialog()
            // A null result gets a generic not-saved message; otherwise the result's own message
            // is shown.
            if (result == null) {
                ToastUtils.showShortMessage(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.showText(result.message, Toast.LENGTH_LONG)
            }
        }

        override fun onSyncFinished() {
            LOG20.info("saveAndSync::onSyncFinished", null)
            runCompletion()
        }

        /**
         * An aborted sync only closes the dialog; the completion action does not run.
         */
        override fun onSyncAborted() {
            LOG20.info("saveAndSync::onBgSyncAborted " + 5, null)
            dismissDialog()
        }

        override fun onNoteUploaded(data: Intent) {
            val newGuid = data.getStringExtra("guid")
            val oldGuid = data.getStringExtra("old_guid")
            // After the guid swap, a note still local is marked non-local and sync is set up
            // before completion runs.
            this@CeNoteFragment.replaceNoteGuid(oldGuid, newGuid)
                    .o(vn.a_2.b())
                    .u(xn.f_2<Boolean> {
                        if (this@CeNoteFragment.isLocalNote()) {
                            this@CeNoteFragment.setIsLocal(false)
                            setupSync(this@CeNoteFragment)
                        }
                        runCompletion()
                    }, zn.a_2.e, zn.a_2.c)
        }

        protected  fun dismissDialog() {
            // Any failure while closing the dialog is logged and swallowed, so completion can
            // still go on.
            try {
                saveDialog?.dismiss()
            } catch (t: Throwable) {
                LOG20.warn("Dismissing dialog", t)
            }
        }

        /**
         * The dialog is always closed, but after cancel() the completion action never runs.
         */
        protected fun runCompletion() {
            dismissDialog()
            if (!cancelled && onCompleteAction != null) {
                onCompleteAction?.run()
            }
        }

        fun setCallbacks(onCompleteAction: Runnable?, waitForSync: Boolean, saveDialog: ProgressDialog?) {
            this.onCompleteAction = onCompleteAction
            this.waitForSync = waitForSync
            this.saveDialog = saveDialog
        }
    }

    /** =============================================================================
     * Class for managing the find in note functionality
     * ============================================================================== */
    protected open inner class FindInNoteControl(bundle: Bundle?) : TextWatcher, View.OnClickListener, MenuItem.OnActionExpandListener {
        protected var needsListenerAttach: Boolean = false
        protected lateinit var searchBox: EditText
        protected lateinit var countView: TextView
        protected var attachedMenu: Menu? = null
        protected lateinit var findListener: FindInPage.FindResultListener

        var findMenuItem: MenuItem? = null
            protected set
        protected lateinit var actionView: View
        protected var searchTerm: String
        protected var totalMatches: Int = 0
        protected var currentIndex: Int = 0

        /**
         * A saved bundle restores the term, index and count; without one, all start empty or zero.
         */
        init {
            if (null != bundle) {
                searchTerm = bundle.getString("SI_FIND_IN_NOTE_SEARCH", "")
                currentIndex = bundle.getInt("SI_CURRENT_WORD_INDEX", 0)
                totalMatches = bundle.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                searchTerm = ""
                currentIndex = 0
                totalMatches = 0
            }

            findListener = object : FindInPage.FindResultListener {
                override fun onFindResultReceived(activeMatchIndex: Int, numMatches: Int, isInitialFind: Boolean) {
                    updateCountLabel(activeMatchIndex, numMatches)
                }
            }

            // Attach the listener for updates to the composer
            (composer as RichTextComposerCe).setFindListener(findListener)
        }

        fun attachMenu(m: Menu) {
            attachedMenu = m
            val findInNoteItem: MenuItem? = m.findItem(R.id.search_in_note)
            if (null == findInNoteItem) {
                return
            }
            bindActionView(findInNoteItem)

            // While find mode is open, every other menu item is hidden again after each menu
            // rebuild.
            if (isFinishing) {
                ToolbarUtils.hideMenuItems(m)
                findInNoteItem.isVisible = true
            }
        }

        protected fun bindActionView(findInNoteItem: MenuItem) {
            // Binding is skipped for the same item, so listeners are not added twice when the
            // options menu is prepared again.
            if (findMenuItem == findInNoteItem) {
                return
            }

            findMenuItem = findInNoteItem
            actionView = findInNoteItem.actionView
            countView = actionView.findViewById(R.id.find_count)

            if (totalMatches > 0) {
                updateCountLabel(currentIndex, totalMatches)
            }

            // The text watcher is detached while the saved term is restored, so setText does not
            // fire afterTextChanged and start a search.
            searchBox = actionView.findViewById(R.id.note_search_text_box)
            searchBox.removeTextChangedListener(this)
            searchBox.setText(searchTerm)
            searchBox.addTextChangedListener(this)

            // The IME next action moves the find with the same direction as the down button, and
            // the key is consumed.
            searchBox.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    composer.setFindBackward(true)
                    return@setOnEditorActionListener true
                }
                false
            }

            // wire up some of the buttons
            val btnNav = intArrayOf(androidx.appcompat.R.id.up, R.id.down, R.id.x)

            for (anId in btnNav) {
                actionView.findViewById<View>(anId).setOnClickListener(this)
            }

            findInNoteItem.setOnActionExpandListener(this)
        }

        protected fun openFindMode(findItem: MenuItem) {
            ActivityLog.logEvent("Find in note mode started in CE")
            bindActionView(findItem)
            // An item that is already expanded is left as it is, and the menu is not hidden again.
            if (findItem.isActionViewExpanded) {
                return
            } else {
                findItem.expandActionView()
            }


            ToolbarUtils.hideMenuItems(attachedMenu)
            findItem.isVisible = true
        }

        protected fun performSearch(searchTerm: String) {
            this.searchTerm = searchTerm
            // An empty term clears the find and the counter instead of searching for an empty
            // string.
            if (this.searchTerm.isEmpty()) {
                (composer as RichTextComposerCe).findNext()
                updateCountLabel(0, 0)
            } else {
                (composer as RichTextComposerCe).findText(this.searchTerm)
            }
        }

        fun updateCountLabel(activeMatchIndex: Int, numMatches: Int) {
            var activeMatchIndex = activeMatchIndex
            var numMatches = numMatches
            // check if the search term is empty and bail
            searchTerm?.let {
                if (it.isEmpty()) {
                    activeMatchIndex = 0
                    numMatches = 0
                }
            }

            totalMatches = numMatches
            currentIndex = activeMatchIndex
            // The index is zero-based and shown one-based: index 2 of 5 matches shows "3 / 5"; a
            // negative index or no matches clears the label.
            if (activeMatchIndex >= 0 && numMatches > 0) {
                countView.text = "${activeMatchIndex + 1} / $numMatches"
            } else {
                countView.text = ""
            }
        }

        override fun onClick(v: View) {
            val id = v.id

            when (id) {
                androidx.appcompat.R.id.up -> {
                    KeyboardUtils.hideKeyboardInActivity(mActivity)
                    composer.setFindBackward(false)

                }
                R.id.down -> {
                    KeyboardUtils.hideKeyboardInActivity(mActivity)
                    composer.setFindBackward(true)
                }
                R.id.x -> {
                    searchBox.setText("")
                    updateCountLabel(0, 0)
                }
                else -> {
                }
            }
        }

        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            LOG20.info("FindInNoteControl -- onMenuItemActionExpand", null)

            // isFinishing is used as the find-mode flag here: back handling, menu hiding and the
            // toolbar shadow read it.
            isFinishing = true
            updateEditSkittleAppearance2()
            ToolbarUtils.refreshToolbarShadow2(mActivity, this@CeNoteFragment)

            // A term restored from the bundle is searched again as soon as find mode reopens.
            if (!TextUtils.isEmpty(searchTerm)) {
                performSearch(searchTerm)
            }
            // The keyboard is shown only once the search box is attached, and 200 ms later so the
            // editor has given up focus; the listener removes itself on detach.
            if (needsListenerAttach) {
                searchBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        (composer as RichTextComposerCe).clearEditorFocus()
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                DisplayUtils.showSoftKeyboard(searchBox)
                                Selection.selectAll(searchBox.text)
                            }
                        }, 200)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
                needsListenerAttach = false
            }
            return true
        }

        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            LOG20.info("FindInNoteControl -- onMenuItemActionCollapse", null)

            isFinishing = false
            (composer as RichTextComposerCe).findNext()
            mHandler.post(NoteRefreshRunnable(this))

            updateEditSkittleAppearance2()
            ToolbarUtils.refreshToolbarShadow2(mActivity, this@CeNoteFragment)
            KeyboardUtils.hideKeyboardInActivity(mActivity)

            return true
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val newText = s.toString()
            // Equal text, for example from restoring the term, starts no new search.
            if (this.searchTerm == newText) {
                // no change
                return
            }

            performSearch(s.toString())
        }


    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        return isFinishing
    }

    companion object {
        protected val LOG20 = Logger2.forClass(CeNoteFragment::class.java)
    }
}
