package com.evernote.ui.note

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.Keep
import androidx.annotation.NonNull
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.tracker.Tracker
import com.evernote.help.DebounceTimer
import com.evernote.help.DelayedFlag
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.sharing.qzone.QzoneMarker
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.QzoneSharePresenter
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.AppServiceLocator
import com.evernote.util.ToastUtils
import com.evernote.util.UpdateGuidLocks
import com.obnevio.evertask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import app.quatelin.QuateLinRepository
import app.quatelin.NoteLoader
import app.velvitra.VelviTraNoteStore
import app.syvotro.SyvoTroManager
import app.syvotro.SyncResult
import app.summary.SummaryClient
import logging.Logger2
import spacelimit.SpaceRoleFlags
import savestate.SaveResult
import http.HttpClient
import bus.EventBus
import navigation.ActivityIntents
import paywall.PayWallDiscountUtils
import spacerole.SpaceRole
import snote.SNoteConstants

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), QzoneMarker, StretchScrollView.OnScrollListener {

    internal lateinit var contentView2: View
    internal lateinit var undoButton: View
    internal lateinit var redoButton: View

    private var qzonePresenter: QzoneSharePresenter? = null

    private var connectivityReceiver: ConnectivityReceiver? = null
    private var isUserEditing = false
    private var inEditMode = false
    /**
     * Holds a value for 3000 ms; when it expires it falls back to false. onExpired is synchronized
     * so the reset cannot interleave with other synchronized access to the flag.
     */
    private var delayedFlag: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onExpired() {
            setValue(false)
        }
    }
    private var isReadOnly2: Boolean = false
    private var isDragging = false
    /**
     * Debounce window of 1000 ms.
     */
    private var throttle = DebounceTimer(1000L)

    override fun onActivityResult(req: Int, result: Int, data: Intent?) {
        // Returning from request 118 with item full_screen_off skips the focus restore; every
        // other result, including a null intent, restores editor focus first.
        if (req != 118 || data != null && data.getIntExtra("item_id", 0) != R.id.full_screen_off) {
            composer?.restoreEditorFocusIfNecessary2()
        }
        when (req) {
                4 -> if (result == Activity.RESULT_OK && data != null) {
                    val rawGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val isNbCreatedAndLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                    var nbName = data.getStringExtra("EXTRA_NB_TITLE")
                    if (TextUtils.isEmpty(nbName)) {
                        nbName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                    }
                    val spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                    val coNnbGuid = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")

                    // With no draft the note is duplicated at once; otherwise the draft is saved
                    // first, so the copy includes unsaved edits.
                    if (draft == null) {
                        duplicateNote(rawGuid, isNbCreatedAndLinked, nbName, spaceId, coNnbGuid)
                    } else {
                        val saveAction = Runnable {
                            duplicateNote(rawGuid, isNbCreatedAndLinked, nbName, spaceId, coNnbGuid)
                        }

                        saveNoteWithLock(
                                false,
                                saveAction,
                                object : DraftSaveCallback() {
                                    override fun onResult(saveResult: SaveResult?) {
                                        // Status 2 goes straight on to the duplicate after closing
                                        // the saving dialog; every other result, including null,
                                        // falls back to the default callback handling.
                                        if (saveResult != null && saveResult.status == 2) {
                                            dismissDialog()
                                            saveAction.run()
                                        } else {
                                            super.onResult(saveResult)
                                        }
                                    }
                                }, R.string.saving_note
                        )
                    }
                }

                928 -> {
                    // This branch ignores the result code and asserts data is non-null, so a
                    // cancelled form dialog with no intent throws here.
                    val formDialogResponse = data!!.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                    composer.onCeEvent(formDialogResponse)
                }

                1002 -> if (result == Activity.RESULT_OK && data != null) {
                    val activateAppCeEvent = data.getParcelableExtra<ActivateAppCeEvent>("TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP")
                    composer.onCeEvent(activateAppCeEvent)
                }

                1003 -> if (result == Activity.RESULT_OK && data != null) {
                    // A missing extra, or one that is not a TemplateApplyResult, ends the whole
                    // method without reaching the super call.
                    val templateApplyResult = data.getSerializableExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT") as? TemplateApplyResult ?: return
                    if (templateApplyResult is TemplateNoteApplyResult) {
                        val result1 = templateApplyResult
                        val intent = Intent(context, ActivityIntents.ActivityRouter.noteViewActivity())
                        intent.putExtra("note_guid", result1.noteGuid)
                        // NEW_TASK with CLEAR_TOP opens the templated note as the top screen, and
                        // the host activity is finished right after so the old editor is not left
                        // behind it.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

                        if (result1.isSuperNote) {
                            intent.putExtra("SOURCE", SNoteConstants.EXTRA_VALUE)
                        }

                        startActivity(intent)
                        if (getHostActivity() != null) {
                            getHostActivity().finish()
                        }
                    } else if (templateApplyResult is TemplateSpaceApplyResult) {
                        CooperationSpaceDetailActivity.start(context,
                                templateApplyResult.spaceGuid,
                                templateApplyResult.spaceName, false)
                        if (getHostActivity() != null) {
                            getHostActivity().finish()
                        }
                    }
                }
            // Request 120 only acts when a drag was in progress: it clears the note link, redraws
            // it and resets the flag, so a later resume does not refresh again.
            120 -> if (isDragging) {
                LOG17.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK", null)
                setCeNoteLink(null)
                refreshNoteLink()
                isDragging = false
            }
            118 -> if (data != null) {
                // An intent without item_id passes 0 to the menu handler.
                performMenuItemClick(data.getIntExtra("item_id", 0))
            }
            else -> super.onActivityResult(req, result, data)
        }
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        updateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy; both the bus subscription and the
        // receiver live for the whole fragment lifetime, not just while it is visible.
        EventBus.getInstance().register(this)
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        mActivity.registerReceiver(connectivityReceiver, filter)
        PayWallDiscountUtils.initialize()
    }

    /**
     * Ids the superclass already handles win; only when it returns null are the local ids 3438 to
     * 3441 checked, and any other id gives null.
     */
    override fun onCreateDialog(id: Int): Dialog? =
        (super.onCreateDialog(id) ?: when (id) {
            3438 -> {
                val statsText = composer.statsText
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_stats)
                    .setMessage(Html.fromHtml(statsText))
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                        }
                    }).setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface) {
                            dialog.dismiss()
                        }
                    }).create()
            }
            3439 ->
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.error) //Show the user generic error message.
                    .setMessage(R.string.render_error)
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                            onFinishEditing()
                        }
                    }).create()
            3440 ->
                (qzonePresenter as QzonePresenter).createDialog()
            3441 ->
                ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_still_loading_dlg_title)
                    .setMessage(R.string.note_still_loading_dlg_message)
                    .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            LOG17.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                            dialog.dismiss()
                            composer.setContentLoadingState(5)
                        }
                    }).setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            LOG17.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                            dialog.dismiss()
                            onFinishEditing()
                        }
                    }).setCancelable(false)
                    .setOnKeyListener(object : DialogInterface.OnKeyListener {
                        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                            // Back on key-down acts like Yes and consumes the event; the matching
                            // key-up and every other key are left to default handling.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                                LOG17.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                                dialog.dismiss()
                                composer.setContentLoadingState(5)
                                return true
                            }
                            return false
                        }
                    }).create()
            else -> null
        })

    protected var searchListener: FindInNoteControl? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val findControl = searchListener
        if (findControl != null) {
            findControl.attachMenu(menu)
            // The saved find-in-note state reopens find mode once the menu exists, because the
            // menu item it needs is only created here.
            if (isFinishing) {
                val itemId = findControl.findMenuItem
                if (itemId != null) {
                    findControl.openFindMode(itemId)
                } else {
                    LOG17.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    private var audioPlayer: AudioController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Editing and find state are restored before super.onCreateView, so the base view setup
        // already sees the restored values.
        if (savedInstanceState != null) {
            setUserEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false)
            inEditMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false)
            isFinishing = savedInstanceState.getBoolean("SI_IS_FINDING_IN_NOTE", false)
        }

        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!
        searchListener = FindInNoteControl(savedInstanceState)

        val l = View.OnClickListener { v ->
            updateEditSkittleAppearance(true, true)
            performMenuItemClick(v.id)
        }
        val onTouchListener = View.OnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_HOVER_ENTER -> {
                    updateEditSkittleAppearance(true, false)
                    false
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP, MotionEvent.ACTION_HOVER_EXIT -> {
                    updateEditSkittleAppearance(false, true)
                    false
                }
                else -> false
            }
        }

        // Read-only is taken from the launching intent and defaults to false when the extra is
        // absent.
        if (getHostActivity().intent != null) {
            isReadOnly2 = getHostActivity().intent.getBooleanExtra(
                    "intent_param_pad_land_fragment_to_activity_click", false)
        }

        audioPlayer = AudioController(rootView.findViewById<AudioPlayerUI>(R.id.audio_player), true)

        contentView2 = rootView.findViewById(R.id.undo_redo_container)
        undoButton = contentView2.findViewById(R.id.undo_btn)
        undoButton.setOnClickListener(l)
        undoButton.setOnTouchListener(onTouchListener)
        redoButton = contentView2.findViewById(R.id.redo_btn)
        redoButton.setOnClickListener(l)
        redoButton.setOnTouchListener(onTouchListener)

        val stub = rootView.findViewById<ViewStub>(R.id.rte_toast)

        editSkittle.setOnClickListener { onEditSkittleClicked() }
        setupEditorViews()

        val accountHelper = AppServiceLocator.defaultAccount().noteHelper()
        if (accountHelper.isInVelviTra(getCurrentNotebookGuid())) {
            val spaceRole: Int = VelviTraNoteStore().getSpaceRole(getNoteGuid()).c() as Int
            if (spaceRole == SpaceRole.MANAGER_CONTENT.role) {
                val paywall = accountHelper.getPaywallFlags(getCurrentNotebookGuid(), false)
                // A non-zero flag word counts as limited even if isLimited says otherwise.
                if (SpaceRoleFlags.isLimited(paywall) || paywall != 0) {
                    // A resource-size limit is treated the same as a size limit.
                    var isSize = SpaceRoleFlags.isSizeLimited(paywall)
                    if (SpaceRoleFlags.isResourceSizeLimited(paywall)) {
                        isSize = true
                    }
                    val isCount = SpaceRoleFlags.isCountLimited(paywall)
                    val isQuota = SpaceRoleFlags.isQuotaLimited(paywall)
                    var toastText = ""
                    // One specific message is shown only when exactly one of quota, count or size
                    // applies. Any mix, or none of them, leaves toastText empty and shows the
                    // generic multi-limit text. For example, quota plus size gives the multi
                    // message.
                    if (isQuota && !isCount && !isSize) {
                        toastText = context!!.getString(R.string.space_paywall_note_ce_quota)
                    }
                    if (!isQuota && !isCount && isSize) {
                        toastText = context!!.getString(R.string.space_paywall_note_ce_size)
                    }
                    if (!isQuota && isCount && !isSize) {
                        toastText = context!!.getString(R.string.space_paywall_note_ce_num)
                    }
                    ToastUtils.showText(if (TextUtils.isEmpty(toastText)) context!!.getString(R.string.space_paywall_note_ce_multi) else toastText, 1)
                }
            }
        }

        return rootView
    }

    override fun onDestroy() {
        // Unregisters the receiver before super.onDestroy while mActivity is still usable; the bus
        // unregister and audio stop come after it.
        HttpClient.getInstance().remove(SummaryClient::class.java)
        if (connectivityReceiver != null) {
            mActivity.unregisterReceiver(connectivityReceiver)
        }

        super.onDestroy()
        EventBus.getInstance().unregister(this)

        audioPlayer?.stop2()
    }

    override fun onPause() {
        // Stops a pending auto-hide of the toolbar from firing while the fragment is paused.
        mHandler.removeCallbacks(hideOnIdleRunnable)
        handlePause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        @NonNull permissions: Array<String>,
        @NonNull grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        composer?.restoreEditorFocusIfNecessary2()
    }

    override fun onResume() {
        super.onResume()
        if (hasPendingChanges()) {
            trackRteEvent("note_view")
        }

        updateLayout()
        refreshToolbarState()

        // The toolbar auto-hides 2000 ms after resume only for unmodified notes that are not
        // linked; any earlier post is removed first so only one hide is ever queued.
        if (!hasPendingChanges() && !isLinkedNote) {
            mHandler.removeCallbacks(hideOnIdleRunnable)
            mHandler.postDelayed(hideOnIdleRunnable, 2000L)
        }

        // A refresh that was postponed while dragging runs here, and the flag is cleared so it
        // runs once.
        if (isDragging) {
            LOG17.debug("onResume(): mReloadOnResume = true", null)
            isDragging = false
            refreshNoteAsync("onResume(): postponed note refresh", false)
        }

        (asyncExecutor as NoteLoader).checkNoteExists(getNoteGuid(), CeNoteStateNullCallback(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("CE_USER_IS_EDITING", isUserEditing)
        outState.putBoolean("CE_IN_EDIT_MODE", inEditMode)
        outState.putBoolean("SI_IS_FINDING_IN_NOTE", isFinishing)

        val findControl = searchListener
        if (findControl != null) {
            outState.putString("SI_FIND_IN_NOTE_SEARCH", findControl.searchTerm)
            outState.putInt("SI_CURRENT_WORD_INDEX", findControl.currentIndex)
            outState.putInt("SI_TOTAL_MATCHING_TERMS", findControl.totalMatches)
        }
    }

    protected var asyncExecutor: QuateLinRepository = NoteLoader()

    @RxBusSubscribe
    @Keep
    fun onWebSocketVelviTra(bean: WebSocketVelviTraBean) {
        // Events with no current space id, or for another space, are ignored.
        if (TextUtils.isEmpty(velviTraId) || bean.spaceId != velviTraId) return
        val actionType = bean.type
        if (actionType == WebSocketVelviTraBean.REMOVE_MEMBER
                || actionType == WebSocketVelviTraBean.DELETE_SPACE
                || actionType == WebSocketVelviTraBean.STOP_SHARE_SPACE) {

            // Before access is lost, local changes are saved and the note is copied into the
            // account's default notebook; with no pending changes, access loss is handled straight
            // away.
            if (isNoteModified() || inEditMode || isUserEditing) {
                saveIntermediate2(false, true, object : Draft.SaveCallback {
                        override fun onComplete() {
                        DuplicateNoteAsyncTask(this@CeNoteFragment, UpdateGuidLocks.getInstance()
                            .getUpdateGuid(account, getNoteGuid()), sourceNotebookGuid, isLinkedNote, account.info().getDefaultNotebook(), false, "", "", object : TaskCallback {
                            override fun onStart() {
                                LOG17.debug("cancelled - called", null)
                            }

                            override fun onFailure(exception: Exception?, result: Any?) {
                                // The task may finish after the fragment has detached; in that
                                // case nothing is shown.
                                if (!isAttachedToActivity()) return
                                if (exception != null) {
                                    ToastUtils.showMessageWithGravity(R.string.create_error, 0, 0)
                                    return
                                }

                                // Access-loss handling runs only when a result exists; a null
                                // result with no exception does nothing.
                                if (result != null) {
                                    this@CeNoteFragment.handleVelviTraAccessLost()
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    })
            } else handleVelviTraAccessLost()
        }
    }

    /**
     * Hides the toolbar only while it is not locked; a locked toolbar stays visible and nothing is
     * rescheduled.
     */
    protected val hideOnIdleRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isToolbarLocked()) {
                mHandler.removeCallbacks(hideOnIdleRunnable)
                updateToolbarVisibility(false)
            }
        }
    }

    override fun refreshNoteFromServer2() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L)

            showProgressDialog2(3408)

            mHandler.removeCallbacks(toolbarTitle)

            account.getSyvoTroManager()
                    .refreshNote(getNoteGuid(), isLinkedNote, isBusinessNote, isSharedNote, isOfflineNote, object : SyvoTroManager.LockCallback {
                        override fun onResult(result: SyncResult) {
                            // Runs the lock result first, then removes dialog 3379 and hides the
                            // progress indicator.
                            lockResultHandler.handle(result)
                            betterRemoveDialog(3379)
                            hideProgress()
                        }
                    })
        } catch(t: Throwable) {
            hideProgress()
            mHandler.removeCallbacks(toolbarTitle)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 0)
            LOG17.error("refreshNoteFromServer() exception:", t)
        }
    }

    override fun getImageAttachmentSize(): Long {
        // Once content has loaded, the size is measured from the live attachments, with 0 if there
        // are none; before that, the cached value is used.
        if (composer != null && composer.isContentLoaded) {
            val attachmentCollection = composer.attachments
            return attachmentCollection?.getImageLength() ?: 0
        }
        return cachedImageSize
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast can still arrive after the fragment is removed, so it is dropped then.
            if (!isAdded) {
                return
            }

            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                updateNetworkState()
                activeNetworkInfo?.isAvailable
            }
        }
    }

    companion object {
        @JvmField
        protected val LOG17: Logger2 = Logger2.create(CeNoteFragment::class.java)
    }
}
