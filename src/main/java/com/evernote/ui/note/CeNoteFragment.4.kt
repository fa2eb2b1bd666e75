package com.evernote.ui.note

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import billing.ServiceLevel
import app.quatelin.QuateLinRepository
import app.quatelin.NoteLoader
import callback.ResultConsumer
import com.evernote.audio.AudioController
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeCommandDialog
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NetworkUtil
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AppServiceLocator
import com.evernote.util.CrashReporter
import com.evernote.util.DisplayUtil
import com.evernote.util.KeyboardUtils
import com.obnevio.c2t.C2tUtils
import com.obnevio.c2t.ExportManager
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.utils.ObneVioPrefs
import config.RemoteConfig
import velvitra.VelviTraNoteHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import app.composer.ComposerUtils
import screen.OrientationUtil
import space.SpaceRole
import app.tracking.TrackingParamKey
import upsell.UpsellDialogs
import versionhistory.NoteVersionUpgradeDialog
import java.io.IOException

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(),
    StretchScrollView.StretchListener,
    QzoneHost {

    internal lateinit var contentView2: View
    internal lateinit var undoButton: View
    internal lateinit var redoButton: View
    protected var searchListener: FindInNoteControl? = null

    protected var skittleContainer: ViewGroup? = null
    protected lateinit var editSkittle: EditSkittle
    private var skittleController: SkittleController? = null
    private var audioPlayer: AudioController? = null

    protected var isNotePublished: Boolean = false

    protected var hasPendingChanges: Boolean = false

    protected var hasPendingConversion: Boolean = false

    private var isUserEditing: Boolean = false

    private var inEditMode: Boolean = false

    private var hasPendingSave: Boolean = false

    protected var asyncExecutor: NoteLoader = QuateLinRepository()

    override fun onCreateView2(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        val rootView = super.onCreateView2(inflater, group, bundle)
        editSkittle = inflater.inflate(R.layout.skittle_edit, rootView, false) as EditSkittle
        val container: ViewGroup? = rootView.findViewById(R.id.skittle_container)
        skittleContainer = container
        // If the layout lacks the skittle container, the null assertion throws; the error is
        // reported and the skittle is added to the root view instead, so it is always attached.
        try {
            container!!.addView(editSkittle)
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            rootView.addView(editSkittle)
        }
        skittleController = SkittleController()
        editSkittle.setEditClickListener(Runnable {
            Tracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
            // On a tablet or large screen in landscape inside MainActivity, editing is opened in a
            // separate activity instead of switching this fragment into edit mode.
            if (mActivity is MainActivity) {
                if (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) {
                    val isLand = OrientationUtil.isLandscape(mActivity)
                    if (isLand) {
                        val viewNoteIntent = getFragmentIntent()
                        viewNoteIntent.putExtra("intent_param_pad_land_edit_click", true)
                        viewNoteIntent.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
                        launchActivityForResult(viewNoteIntent, -1)
                    } else {
                        enableEditing()
                    }
                } else {
                    enableEditing()
                }
            } else {
                enableEditing()
            }
        })
        composer.setiCeNoteRichTextListener(object : ICeNoteRichTextListener {
            override fun isSatisfied(): Boolean {
                // Returns true only when editing was handed off to a separate activity, matching
                // the edit skittle's rule, so the caller can skip its own handling.
                val isLand = if (mActivity is MainActivity) {
                    if (DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()) {
                        OrientationUtil.isLandscape(mActivity)
                    } else false
                } else false
                if (isLand) {
                    val viewNoteIntent = getFragmentIntent()
                    viewNoteIntent.putExtra("intent_param_pad_land_edit_click", true)
                    launchActivityForResult(viewNoteIntent, -1)
                }
                return isLand
            }

        })
        return rootView
    }

    override fun isNavigationKey(keyCode: Int): Boolean {
        // Key codes added to the superclass's navigation keys.
        return (keyCode == 118
                || keyCode == 5
                || keyCode == 4
                || super.isNavigationKey(keyCode))
    }

    protected open fun startRteConversion() {
        // Marked before the attempt, so the flag stays set even when conversion is refused for
        // lack of network.
        hasPendingChanges = true
        tryRteConversion(true, true)
    }

    @Throws(IOException::class)
    override fun setRichTextFromMap(attachmentLookup: Map<String, Attachment>?): String? {
        return setRichTextFromNote2(attachmentLookup, false)
    }

    protected open fun tryRteConversion(isAutoConvert: Boolean, isUserRequested: Boolean) {
        // Do not allow conversion when there's no network.
        if (NetworkUtil.isNetworkUnreachable(context)) {
            showToast(R.string.convert_rte_failed_network)
        } else {
            lockNote(isAutoConvert, isUserRequested, ConvertToRteCallback(this))
        }
    }

    override fun onRichTextFailed(errorMessage: String) {
        super.onRichTextFailed(errorMessage)
        refreshToolbarMenu()
    }

    override fun handleMessage(message: Message): Boolean {
        when (message.what) {
            101 -> {
                LOG20.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
                // Pending duplicates are dropped so repeated refresh requests collapse into this
                // one run.
                mHandler.removeMessages(101)

                setRefreshing(true)

                // The refresh runs off the main thread because it queries the note store; all view
                // and field updates are posted back to the handler, and the posted block returns
                // early if the fragment has already exited.
                Thread(Runnable {
                    // Without a guid there is nothing to query, and the refreshing state set above
                    // stays on.
                    if (!TextUtils.isEmpty(getNoteGuid())) {

                        val newHelper = createNoteHelper()
                        if (newHelper != null) {
                            // Cleared before the query so a failed lookup leaves no stale info
                            // from the previous helper; errors are only logged and the refresh
                            // still continues.
                            noteInfo = null
                            try {
                                noteInfo = account.noteStore.queryNoteInfo(getNoteGuid(), isLinked)
                            } catch (throwable: Throwable) {
                                LOG20.error(throwable, null)
                            }

                            mHandler.post {
                                if (mbIsExited) {
                                    return@post
                                }
                                val intent = getFragmentIntent()
                                (if (intent != null) Intent(intent) else Intent()).apply {
                                    val permissions = notePermissions
                                    if (permissions != null) {
                                        putExtra(
                                            "PERMISSIONS",
                                            NotePermissions.toBundle(permissions)
                                        )
                                    }
                                    putExtra("WORKSPACE_NAME", workspaceName)
                                    noteContext.update(newHelper, this, null)
                                    noteItem = newHelper.getItem(0)

                                    refreshNoteInfo()

                                    // The old helper is captured before the swap and closed only
                                    // after the new one is installed under the lock, so readers
                                    // holding the lock never see a closed helper.
                                    val oldHelper = noteHelper
                                    synchronized(noteHelperLock) {
                                        noteHelper = newHelper
                                        mActivity.invalidateOptionsMenu()
                                        oldHelper?.close()
                                        // Sent inside the lock so message 102 runs only after the
                                        // new helper is in place; 102 then reapplies content or
                                        // writes a draft and clears the refreshing state.
                                        mHandler.sendEmptyMessage(102)
                                    }
                                }
                            }
                        }
                    } else {
                        LOG20.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                    }

                }).start()

                return true
            }
            102 -> {
                LOG20.debug("MSG_LOAD_NOTE", null)

                // Duplicate load requests are dropped, so several refreshes in a row reload the
                // note only once.
                mHandler.removeMessages(102)

                try {
                    // While the user is editing, current content is applied and saved; otherwise
                    // only a draft is written. An IOException is logged and refreshing is still
                    // turned off.
                    if (isUserEditing) {
                        applyNoteContent(null)
                        runWhenSaved(null)
                    } else {
                        writeDraft()
                    }
                } catch (e: IOException) {
                    LOG20.error("error: ", e)
                }

                setRefreshing(false)
            }
        }
        // Both handled cases still fall through to the superclass handler; case 101 returns before
        // reaching it.
        return super.handleMessage(message)
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.create_summary -> {
                val params: MutableMap<TrackingParamKey, String> = HashMap()
                val xtra: MutableMap<String, String> = HashMap()
                val source = dataStore.getDraftMetadata()
                if (source != null) xtra["note_source_type"] = source.getNoteSourceType()
                params[TrackingParamKey.NOTE_ID] = getNoteGuid()
                params[TrackingParamKey.USER_ID] =
                    AppServiceLocator.accountManager().currentAccount.userId.toString()
                Tracker.trackEventWithParams("auto_summary", "notedetail_menu", "click_make_summary", params, xtra)

                // Outside edit mode the composer is made editable first, and the summary is not
                // created by this click.
                if (inEditMode) {
                    createSummary()
                } else {
                    composer.setEditable(true, DebounceTimer(this))
                }
                return true
            }

            R.id.create_template -> {
                // BASIC and PLUS accounts get the upgrade dialog instead of conversion; the
                // tracking event below fires in both cases.
                if (account.serviceLevel != ServiceLevel.BASIC && account.serviceLevel != ServiceLevel.PLUS) {
                    composer.convertToTemplate()
                } else {
                    Tracker.trackEventWithExtra("templates", "show_upsell_message", "create_custom_template", null)
                    val defaultMessage = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    val discountMessage = RemoteConfig.getString("paywall_discount_templates")
                    // A non-empty remote-config message overrides the default upgrade text.
                    val message = if (TextUtils.isEmpty(discountMessage)) defaultMessage else discountMessage
                    UpsellDialogs.createUpgradeDialog(
                        mActivity,
                        mActivity.getString(R.string.dialog_template_upgrade_title),
                        mActivity.getString(R.string.dialog_template_upgrade_msg),
                        message,
                        mActivity.getString(R.string.dialog_template_upgrade_btn_cancel),
                        TemplateUpgradeConfirmListener(this),
                        TemplateUpgradeCancelListener(this)
                    ).show()
                }
                Tracker.trackEvent("templates", "convert_to_template", "option", 0L)
                return true
            }

            R.id.duplicate -> {
                Tracker.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)
                val pickerIntent = Intent()
                pickerIntent.setClass(mActivity, NotebookPickerActivity::class.java)
                var flag = false
                // For a linked note, the current notebook is preselected only if its restrictions
                // allow creating notes; the explicit restrictions win over those built from the
                // helper's flags.
                if (isLinked) {
                    val restrictionFlags = noteHelper.getRestrictionFlags(0)
                    val restrictions = noteRestrictions
                    if (DimensionUtil.canCreateNote(restrictions ?: DimensionUtil.fromFlags(restrictionFlags))) {
                        flag = true
                    }
                } else {
                    flag = true
                }
                if (flag) {
                    pickerIntent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                    pickerIntent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }

                pickerIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                pickerIntent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                val noteId = noteGuidText
                val roleObservable = VelviTraNoteHelper().getRoleAndSpaceIdByNote(noteId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Pair(0, ""))
                roleObservable.subscribe(object : ComposerUtils<Pair<Int, String>?>() {
                    override fun onNext(t: Pair<Int, String>?) {
                        if (t != null) {
                            val role = SpaceRole.valueOf(t.first)
                            pickerIntent.putExtra(
                                "EXTRA_CURRENT_CO_SPACE_ID",
                                t.second
                            )

                            if (role == SpaceRole.MANAGER_CONTENT) {
                                pickerIntent.putExtra(
                                    "EXTRA_SHOW_CO_SPACE_ONLY",
                                    true
                                )
                            }
                            // Content managers see co-spaces only; managers and content managers
                            // are limited to the current co-space.
                            if (role == SpaceRole.ROLE_NONE || role == SpaceRole.OWNER || role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                pickerIntent.putExtra(
                                    "EXTRA_SHOW_MANAGER_SPACE",
                                    true
                                )
                                if (role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT) {
                                    pickerIntent.putExtra(
                                        "EXTRA_SHOW_MANAGER_SPACE",
                                        true
                                    )
                                    pickerIntent.putExtra(
                                        "EXTRA_ONLY_SHOW_CURRENT_CO_SPACE",
                                        true
                                    )
                                }
                            }

                            pickerIntent.putExtra("EXTRA_SPACE_DISABLE", false)
                            launchActivityForResult(pickerIntent, 4)
                        } else {
                            launchActivityForResult(pickerIntent, 4)
                        }
                    }
                })
                return true
            }

            R.id.crash_web_view -> {
                val ceComposer = composer
                if (AppServiceLocator.features().isCrashWebViewEnabled()) {
                    ceComposer.ceWebView.loadUrl("chrome://crash")
                }
                return true
            }

            R.id.convert_note_to_pdf -> {
                convertNoteToPdf()
                return true
            }

            R.id.copy_note_link -> {
                // An unsaved note is saved first, and the link is copied from the save callback,
                // so the link always refers to a stored note.
                if (!isNoteSaved()) {
                    saveNoteWithLock(true, CopyNoteLinkAction(this), null, R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }

            R.id.clip_again -> {
                betterShowDialog(
                    3419,
                    if (clipHelper.isClipping()) R.string.clip_again_cancel else -424242
                )
                return true
            }

            R.id.delete -> {
                saveNoteWithLock(false, null, SaveListener(this), R.string.processing)
                return true
            }

            R.id.discard -> {
                checkDiscardable(object : ResultConsumer {
                    override fun accept(result: Any?) {
                        // The dialog is shown only if the note is discardable and the fragment is
                        // still attached, since the check may finish after detach.
                        if (result as Boolean && isAttachedToActivity) {
                            showDialog(3384)
                        }
                    }
                })
                return true
            }

            R.id.export_note_to_et -> {
                C2tUtils.trackAction(
                    if (noteContext.isSpaceNote) "space_note_menu" else "note_menu",
                    "click_export_note"
                )
                ExportManager.startExportFlow(
                    getHostActivity(),
                    if (!noteContext.isSpaceNote) 1 else 2, getNoteGuid()
                )
                return true
            }

            R.id.fit_to_screen -> {
                val webView = composer.ceWebView
                // A null web view counts as not fitted, so the action then fits to screen.
                if (webView != null && webView.isFitToScreen()) {
                    composer.exitFitToScreen()
                } else {
                    composer.fitToScreen()
                }
                return true

            }

            R.id.full_screen -> {
                if (mActivity is TabletMainActivity) {
                    val mainActivity = mActivity as TabletMainActivity
                    mainActivity.setFullScreen(true)
                    return true
                }
                return true
            }

            R.id.full_screen_off -> {
                if (mActivity is TabletMainActivity) {
                    val mainActivity = mActivity as TabletMainActivity
                    KeyboardUtils.hideKeyboardInActivity(mainActivity)
                    if (titleView.hasFocus()) {
                        titleView.clearFocus()
                    }
                    // Leaving full screen also ends editing: unsaved edits are saved on exit,
                    // otherwise edit mode is simply left.
                    if (isUserEditing) {
                        LOG20.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        if (composer.hasUnsavedEdits()) {
                            composer.saveAndExitEditMode(false)
                        } else {
                            composer.exitEditMode()
                        }
                        inEditMode = false
                        setUserEditing(false, false, true)
                    }
                    val richTextComposer = composer
                    if (richTextComposer != null) {
                        richTextComposer.setSelection(null)
                        richTextComposer.setShowKeyboardOnResume(false)
                    }
                    mainActivity.setFullScreen(false)
                    return true
                }
                return true
            }

            R.id.format_btn -> {
                // The keyboard is raised only when neither it nor the format bar is showing, so a
                // second tap does not refocus the editor.
                if (composer != null && mActivity != null && !mActivity.isSoftKeyboardVisible && !composer.isFormatBarVisible()) {
                    composer.showSoftKeyboard()
                    composer.focusEditor()
                }
                return super.onMenuItemSelected(item)
            }

            R.id.ce_command -> {
                // With the feature off, returning false leaves the item unhandled.
                if (AppServiceLocator.features().isCeCommandEnabled()) {
                    CeCommandDialog().run {
                        setListener(composer)
                        show(mActivity.supportFragmentManager, "ce_command")
                    }
                    return true
                }
                return false
            }

            R.id.fix_rte_note -> {
                clearRteCache()
                return true
            }

            R.id.goto_note_version_list -> {
                val isBlogEdit = account.info.isNoteVersionEnabled()
                LOG20.debug("###### goto_note_version_list ==${isBlogEdit}", null)
                if (isBlogEdit) {
                    // The upstream step runs on the io scheduler, and the history screen is opened
                    // on the main thread.
                    Observable.fromCallable(AlwaysTrueSource.INSTANCE)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(object : ComposerUtils<Boolean>() {
                            override fun onNext(t: Boolean) {
                                HistoryListActivity.start(getHostActivity(), noteGuidText)
                            }
                        })

                } else {
                    // Without note versions enabled, an upgrade dialog is shown; the click is
                    // tracked either way.
                    NoteVersionUpgradeDialog(context, noteGuidText, account).show()
                }
                Tracker.trackEventWithExtra(
                    "RTE", "click_noteversion", "from_more",
                    "note_id=" + noteGuidText + ",user_id=" + account.userId
                )
                return true
            }

            R.id.note_stats -> {
                composer.computeNoteStats(Runnable {
                    betterShowDialog(3438)
                })
                return true
            }

            R.id.note_view_send -> {
                // A published note offers unpublishing; otherwise sharing is done with attachment
                // files when that preference is on, or after the attachment types are checked in
                // the background.
                if (isNotePublished) {
                    ENAlertDialogBuilder(context)
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(
                            R.string.confirm
                        ) { _, _ ->
                            var useId = ""
                            // If the current account cannot be read, an empty user key is sent.
                            try {
                                useId = AppServiceLocator.accountManager().currentAccount.info.userKey
                            } catch (ignore: Exception) {
                            }

                            (asyncExecutor as QuateLinRepository).unpublishNote(
                                useId,
                                getNoteGuid(),
                                UnpublishResultListener(this),
                                LogStringCallback.INSTANCE
                            )
                        }
                        .setPositiveButton(R.string.cancel, DismissDialogOnClickListener.INSTANCE)
                        .create().show()
                } else if (ObneVioPrefs.getBoolean3(mActivity, "share_note_with_attachment_file", false)) {
                    shareNoteWithAttachmentFile()
                } else {
                    Observable.fromCallable(AttachmentTypeSource(this))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ShareAttachmentObserver(this))
                }
                return true
            }

            R.id.search_in_note -> {
                val findControl = searchListener
                if (findControl != null) {
                    findControl.needsListenerAttach = true
                    findControl.openFindMode(item)
                }
                return true
            }

            R.id.redo_btn, R.id.undo_btn -> {
                // The floating undo/redo bar is shown only when those actions are not in the
                // toolbar; button states are copied from the menu items.
                if (mHiddenMenuItemIds.contains(R.id.undo_btn) || !hasUndoRedoInToolbar()) {
                    undoButton.isEnabled = optionsMenu.findItem(R.id.undo_btn).isEnabled
                    redoButton.isEnabled = optionsMenu.findItem(R.id.redo_btn).isEnabled
                    // The fade-in runs only on the first show, so repeated taps do not restart the
                    // animation.
                    if (contentView2.getVisibility() != View.VISIBLE) {
                        val animation: Animation =
                            AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        contentView2.visibility = View.VISIBLE
                        contentView2.startAnimation(animation)
                    }
                    setContentVisible(false, true)
                }
                return super.onMenuItemSelected(item)
            }

            R.id.simplify_formatting -> {
                composer.simplifyFormatting()
                return true
            }

            R.id.slideshow -> {
                openGallery(null, 0)
                return true
            }

        }
        return super.onMenuItemSelected(item)
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote2(attachmentLookup: Map<String, Attachment>?, isEditable: Boolean): String? {
        // Editability is updated before content is loaded, so the composer is in the right mode
        // when the text arrives.
        updateEditability(isEditable)
        LOG20.debug("setRichTextFromNote(): $attachmentLookup", null)
        return super.setRichTextFromNote2(attachmentLookup, isEditable)
    }

    protected open fun updateMaterialMenu() {
        if (materialMenu != null) {
            val iconState = getMaterialMenuIcon()
            materialMenu.setIconState(iconState)
        }
    }

    companion object {

        protected val LOG20 = Logger2.forClass(
            CeNoteFragment::class.java
        )
    }
}
