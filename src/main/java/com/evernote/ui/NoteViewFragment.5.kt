package com.evernote.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.android.edam.note.repair.EnmlRepairDialog
import com.evernote.asynctask.EnmlAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.context.RelatedContentManager
import com.evernote.database.dao.DimensionUtil
import com.evernote.messaging.MessageComposerIntent
import com.evernote.note.composer.draft.Draft
import com.evernote.provider.EvernoteProvider
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.note.NoteHintView
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.tablet.NoteViewActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AppServiceLocator
import com.evernote.util.ContentUriFiles
import com.evernote.util.DebugReport
import com.evernote.util.DialogHelper
import com.evernote.util.DisplayUtil
import com.evernote.util.FeatureFlags
import com.evernote.util.MimeUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import attachments.AttachmentType
import content.ContentClass
import intents.IntentAction
import app.space.LinkUtils
import logging.Logger2
import app.util2.Utils
import sources.ContentSources.ContentSource
import app.model.enums.SharingLevel

import java.io.File

/**
 * Note viewer screen. Dialogs are built on demand by numeric id in buildDialog, and incoming
 * intents are parsed into a note guid, notebook guid and flags before a load is posted to the
 * handler.
 */
open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {

    companion object {
        protected val LOG = Logger2("NoteViewFragment", null)
        var srcUriExtra = "srcUri"
        var resultUriKey = "resultUri"
    }

    protected var resultUri: Uri? = null
    private var currentNoteUrl: String? = null
    protected var webView: EvernoteWebView? = null
    private var inviteInfo: MessageInviteInfo? = null
    private lateinit var audioController: AudioController
    protected var extraKeyPresent = false
    private var screenOffReceiver: BroadcastReceiver? = null
    protected var threadId: Long = 0
    private var contentClass: ContentClass = ContentClass.DEFAULT
    protected var decryptRequest: DecryptRequest? = null
    protected inner class DecryptRequest(var encryptedContent: String?,
                                         var blockIndex: Int,
                                         var mimeType: String?,
                                         var encrypted: Boolean
    ) {
        var decryptedContent: String? = null
    }

    protected val gestureState = NoteHintView()

    private var fullScreen = false

    protected var loadErrorCode: Int? = null

    protected var mimeType: String? = null

    override fun buildDialog(i: Int, error: Int): Dialog? {
        when (i) {
            // ENML repair dialog. If the note is not loaded yet, a refresh is tried first. Any
            // failure is only logged, so the dialog still opens.
            312 -> {
                val repairDlg = EnmlRepairDialog(mActivity)
                if (loadedNote == null) {
                    try {
                        account.notes().refreshNote(this.getNoteGuid(), isLinkedNotebook)
                    } catch (e: Throwable) {
                        LOG.error(e, null)
                    }

                }
                val error = Html.fromHtml(Evernote.getAppContext().getString(R.string.enml_error_usr_msg_no_title))
                val msgView = repairDlg.findViewById(R.id.error_message) as TextView?

                msgView?.text = error

                // Reverting to the last version is offered only when a draft exists for this note.
                if (!Draft.hasDraft(account, getNoteGuid(), isLinkedNotebook))
                    repairDlg.hideRevertToLast()
                repairDlg.setListener(object : EnmlRepairDialog.RepairListener {

                    override fun onLater() {
                        betterRemoveDialog(312)
                        finishActivity()
                    }

                    override fun onRevertToLast() {
                        betterRemoveDialog(312)
                        try {
                            val task = EnmlAsyncTask(account, object : TaskCallback {
                                override fun onFailure(exception: Exception?, data: Any?) {
                                    // The callback can arrive after the fragment is detached. It
                                    // then does nothing, because dialogs and toasts need an
                                    // activity.
                                    if (!isAttachedToActivity)
                                        return
                                    try {
                                        removeDialog(301)
                                        // A non-null exception is rethrown so that task failure
                                        // and reload failure share one path: log, toast, close the
                                        // screen. A null exception means success, and the note
                                        // reloads.
                                        if (exception != null) {
                                            throw exception
                                        }
                                        reloadNote3()
                                    } catch (e: Exception) {
                                        LOG.error(e, null)
                                        ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER)
                                        finishActivity()
                                    }

                                }

                                override fun onStart() {}
                            })
                            // The progress dialog 301 is shown before the task starts and is
                            // removed in the callback, whether the task succeeded or failed.
                            showDialog(301)
                            task.repairNote(getNoteGuid(), isLinkedNotebook, true, null)
                        } catch (e: Exception) {
                            LOG.error(e, null)
                            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER)
                            finishActivity()
                        }

                    }

                    override fun onRevertToPlainText() {
                        betterRemoveDialog(312)
                        try {
                            val task = EnmlAsyncTask(account, object : TaskCallback {
                                override fun onFailure(exception: Exception?, data: Any?) {
                                    if (!isAttachedToActivity)
                                        return
                                    try {
                                        removeDialog(301)
                                        if (exception != null) {
                                            throw exception
                                        }
                                        reloadNote3()
                                    } catch (e: Exception) {
                                        LOG.error(e, null)
                                        ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER)
                                        finishActivity()
                                    }

                                }

                                override fun onStart() {}
                            })
                            showDialog(301)
                            task.repairNoteForAccount(account, getNoteGuid(), isLinkedNotebook, true)
                        } catch (e: Exception) {
                            LOG.error(e, null)
                            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.CENTER)
                            finishActivity()
                        }

                    }
                })
                return repairDlg
            }

            302 -> {
                // A non-positive error has no message resource, so no dialog is built.
                if (error <= 0)
                    return null

                // For these errors the note cannot be shown at all, so OK or cancel closes the
                // screen instead of leaving an empty viewer.
                val sendToActionLauncher = error == R.string.no_longer_have_access_to_note ||
                        error == R.string.permission_denied ||
                        error == R.string.note_not_found ||
                        error == R.string.note_not_found_helpful ||
                        error == R.string.webview_not_available

                return AlertDialog.Builder(mActivity)
                        .setTitle(R.string.note_load_error)
                        .setMessage(error)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                betterRemoveDialog(302)
                                if (sendToActionLauncher) {
                                    finishActivity()
                                }
                            }
                        })
                        .setOnCancelListener(object : DialogInterface.OnCancelListener {
                            override fun onCancel(dialog: DialogInterface) {
                                LOG.debug("onCancel", null)
                                if (sendToActionLauncher) {
                                    finishActivity()
                                }
                            }
                        })
                        .create()
            }

            // Blocking progress dialog: it cannot be cancelled by touch or back, so the caller
            // must remove it.
            313 -> {
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(error))
                progressDialog.isIndeterminate = true
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.setCancelable(false)
                return progressDialog
            }

            314 -> {
                Tracker.trackPageView("/webclipper_reclip_dialog")
                val items = mActivity.resources.getStringArray(R.array.clip_again_items)
                return AlertDialog.Builder(mActivity).setTitle(R.string.clip_again_title).setItems(items, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        val selected = items[which]
                        // Choices are matched by their displayed text, so these strings must stay
                        // the same as the entries in clip_again_items. The login choice opens
                        // dialog 315. Every other choice reclips, tagged as a bad article or as
                        // other.
                        if (selected.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                            betterRemoveDialog(314)
                            // Requires re-authentication
                            betterShowDialog(315)
                        } else {
                            var reclipBadArticle = "reclip_other"
                            if (selected.equals(mActivity.getString(R.string.clip_again_bad_article))) {
                                reclipBadArticle = "reclip_bad"
                            }
                            reclip(reclipBadArticle)
                        }
                    }
                }).create()
            }

            304 -> {
                val builder = AlertDialog.Builder(mActivity)
                val synchronizationDialogLayout = mActivity.layoutInflater.inflate(R.layout.sync_preferences_dialog, null)
                builder.setView(synchronizationDialogLayout)
                val accountUser = getAccount().notebooks().getNotebookName(notebookGuid, true)
                builder.setTitle(String.format(mActivity.getString(R.string.sync_preference_title), accountUser))

                val group = synchronizationDialogLayout.findViewById(R.id.selection_group) as RadioGroup
                val offlineButton = synchronizationDialogLayout.findViewById(R.id.offline) as RadioButton
                if (AppServiceLocator.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, getAccount()))
                    offlineButton.visibility = View.VISIBLE
                else
                    offlineButton.visibility = View.GONE
                val radioButtonDontSync = synchronizationDialogLayout.findViewById(R.id.dont_sync) as RadioButton
                // Don't sync is pre-checked and its id is kept as the baseline. Pressing OK writes
                // a new mode only when the selection changed.
                radioButtonDontSync.isChecked = true
                val originalCheckedId = group.checkedRadioButtonId

                builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        val checkedId = group.checkedRadioButtonId
                        if (originalCheckedId != checkedId) {
                            // NONE is written if the checked id matches none of the three buttons.
                            var syncMode: SharingLevel = SharingLevel.NONE
                            when (checkedId) {
                                R.id.dont_sync -> {
                                    LOG.info("Don't Sync Chosen", null)
                                    syncMode = SharingLevel.NEVER
                                }
                                R.id.offline -> {
                                    LOG.info("Offline Chosen", null)
                                    syncMode = SharingLevel.ALL
                                }
                                R.id.sync -> {
                                    LOG.info("Sync Chosen", null)
                                    syncMode = SharingLevel.META
                                }
                            }
                            val cv = ContentValues()
                            cv.put("sync_mode", syncMode.value)
                            // The mode is written to the linked notebook row by guid, then a sync
                            // is requested so the change takes effect.
                            getAccount().provider().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, cv, "guid=?", arrayOf(notebookGuid))
                            SyncService.requestSync(Evernote.getAppContext(), null, "notebook {" + notebookGuid + "} not synced, " + SyncPreferencesListener::class.java.name)
                        }
                        // Every exit from this dialog closes the screen: OK, cancel and back all
                        // finish the activity.
                        di.dismiss()
                        finishActivity()
                    }
                })
                builder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        di.dismiss()
                        finishActivity()
                    }
                })
                builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        di.dismiss()
                        finishActivity()
                    }
                })
                return builder.create()
            }

            319 -> return RelatedContentManager.createEducationDialog(mActivity, 0)

            323 -> return DialogHelper.createTooltipDialog(mActivity, R.string.back_to_work_chat_from_note_tooltip_title)

            322 -> return buildOpenAttachmentErrorDialog()

            318 -> return buildWorkChatEducationDialog()
        }
        return super.buildDialog(i, error)
    }

    @Throws(Exception::class)
    protected open fun openAttachment(resourceUri: Uri, mimeType: String) {
        var resultUri = resourceUri
        val intent = Intent()
        // Read permission is granted so the viewer app can read the content uri.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra("is_evernote_premium",
                AppServiceLocator.features().isEnabled(FeatureFlags.Feature.PDF_ANNOTATION, account))
        intent.action = Intent.ACTION_VIEW
        // Some types are opened from a local copy under a new uri
        if (MimeUtils.requiresLocalCopy(mimeType)) {
            val outputUri = DisplayUtils.createFileUri(null, mimeType, true)
            ContentUriFiles.copyUriToFile(mActivity, this.getNoteGuid(), resultUri, File(this.resultUri!!.path))
            resultUri = outputUri
        } else {
            EvernoteProvider.prepareUriForView(resultUri)
        }
        intent.setDataAndType(resultUri, mimeType)
        // When no app can handle the view intent, dialog 311 is shown instead of starting an
        // activity.
        if (intent.resolveActivity(mActivity.packageManager) != null) {
            startActivityForResult2(intent, -1)
        } else {
            betterShowDialog(311)
        }
    }

    override fun startActivityForResult2(intent: Intent, requestCode: Int) {
        // Audio playback is paused before any external activity takes over the screen.
        audioController.onUiPause()
        super.startActivityForResult2(intent, requestCode)
    }

    override fun handleIntent6(intent: Intent): Boolean {
        LOG.debug("handleIntent(" + DebugReport.intentToString(intent) + ")", null)
        super.handleIntent6(intent)
        // The intent is rejected when nobody is logged in, the fragment has no activity, or the
        // account has no info. Nothing past this point is parsed in that case.
        if (!AppServiceLocator.accountManager().isLoggedIn() || mActivity == null || getAccount().info() == null) {
            LOG.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.", null)
            return false
        }
        val extras = intent.extras
        inviteInfo = extras?.getParcelable("MSG_INVITE_INFO_EXTRA")
        // A notification id means the launch came from a notification. The stored upload count and
        // inbox lines are cleared so that notification starts fresh next time.
        if (extras != null && extras.containsKey("notification_id")) {
            extras.remove("notification_id")
            AppPreferences2.getAppPreferences(mActivity.applicationContext).edit()
                    .remove("upload_count")
                    .remove("notification_inbox_lines").apply()
        }

        // The whole parse runs under intentLock so the note guid, notebook guid and linked flag
        // are set together and no other holder of the lock sees a half-parsed intent.
        synchronized(intentLock) {
            if (Intent.ACTION_VIEW == intent.action || intent.data != null) {
                val uri = intent.data
                if (LinkUtils.isNoteLink(uri)) {
                    // Note links carry the note guid in path segment 3. When there are more than
                    // five segments, the last one is taken as the notebook guid and marks the note
                    // as linked. A short path throws on params[3] and is reported as an invalid
                    // link.
                    val params = uri!!.getPathSegments()
                    try {
                        setNoteGuid(params[3])
                        if (params.size > 5) {
                            try {
                                notebookGuid = params[params.size - 1]
                                if (!TextUtils.isEmpty(notebookGuid)) {
                                    isLinkedNotebook = true
                                }
                            } catch (pathOutOfBoundsException: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.showMessageWithGravity(R.string.invalid_note_link, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        finishActivity()
                        return false
                    }
                } else if (!PublicNoteUrl.isValidUri(uri)) {
                    try {
                        LOG.info("uri=$uri   Direct link to note with data uri", null)
                        // Only content uris under ProviderContract.CONTENT_URI are parsed here.
                        // Two segments mean user id then note guid. Three segments mean user id,
                        // notebook guid and note guid, which marks a linked notebook. Any other
                        // count leaves userId null.
                        if (uri != null && uri.toString().startsWith(ProviderContract.CONTENT_URI.toString())) {
                            val segments = uri.pathSegments
                            var userId: String? = null
                            if (segments != null) {
                                if (segments.size == 2) {
                                    userId = segments[0]
                                    setNoteGuid(segments[1])
                                } else if (segments.size == 3) {
                                    userId = segments[0]
                                    notebookGuid = segments[1]
                                    setNoteGuid(segments[2])
                                    isLinkedNotebook = true
                                }
                                // An empty user id counts as user 0, so it only passes if the
                                // account's user id is 0. A non-numeric id throws, and the outer
                                // catch reports an invalid link. For example, a path "123/abc"
                                // opened by user 456 shows the permission-denied dialog.
                                val requestUId = if (TextUtils.isEmpty(userId)) 0 else Integer.valueOf(userId)
                                if (requestUId != getAccount().info().getUserId()) {
                                    betterShowDialog(302, R.string.permission_denied)
                                    return false
                                }
                            }
                        }
                        // Uris that are neither note links nor public note urls must still have
                        // produced a guid, or the screen closes with an invalid-link toast.
                        if (TextUtils.isEmpty(getNoteGuid())) {
                            ToastUtils.showMessageWithGravity(R.string.invalid_note_link, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                            finishActivity()
                            return false
                        }
                    } catch (e: Exception) {
                        ToastUtils.showMessageWithGravity(R.string.invalid_note_link, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        finishActivity()
                        return false
                    }

                } else {
                    try {
                        val publicNoteUrl = PublicNoteUrl.get(uri)
                        setNoteGuid(publicNoteUrl.getNoteGuid())
                    } catch (e: Exception) {
                        ToastUtils.showMessageWithGravity(R.string.invalid_note_link, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        finishActivity()
                        return false
                    }

                }
            } else {
                if (extras != null) {
                    val action = IntentAction.fromIntent(intent)
                    setNoteGuid(action.getNoteGuid())
                    // For linked notes the action's notebook guid is the real notebook. Otherwise
                    // the same value is kept as currentNoteUrl instead.
                    if (action.isLinked())
                        notebookGuid = action.getNotebookGuid()
                    else
                        currentNoteUrl = action.getNotebookGuid()
                    isBusinessNotebook = extras.getBoolean("IS_BUSINESS_NB", false)
                    threadId = extras.getLong("ExtraThreadId", -1L)
                    contentClass = ContentClass.fromExtras(extras)
                    // -1 is the sentinel for "extra absent", so existing restrictions are kept
                    // unless the intent supplies a value.
                    val restict = extras.getInt("NOTE_RESTRICTIONS", -1)
                    if (restict != -1)
                        noteRestrictions = Utils.buildNotebookRestrictions(restict)

                    val pnr = extras.getInt("LINKED_NB_RESTRICTIONS", -1)
                    if (pnr != -1)
                        homeHeaderSelectBar = DimensionUtil.buildLinkedNotebookRestrictions(pnr)

                    extraKeyPresent = extras.containsKey("EXTRA_KEY")
                    if (extraKeyPresent) {
                        setExtraKeyMode(true)
                    }

                    // This is set last, so it overrides any linked flag derived earlier in this
                    // branch.
                    isLinkedNotebook = action.isLinked()
                }
            }
        }

        loadPermissions()
        saveCheckBoxes()

        // This block only runs when fullScreen is already true. It reasserts full screen: the hint
        // is hidden, and on tablets the web view reloads and the activity is switched to full
        // screen.
        val fScreen = fullScreen
        if (fScreen) {
            fullScreen = fScreen
            if (mActivity != null) {
                gestureState.showHint(!fScreen)
                if (DisplayUtil.isTablet2()) {
                    if (webView != null) {
                        webView!!.reload()
                    }
                    val activity = mActivity
                    if (activity is NoteViewActivity) {
                        val noteViewActivity: NoteViewActivity = activity
                        noteViewActivity.setFullScreen(fScreen)
                    }
                }
            }
        }
        // Message 107 is posted only after permissions and intent state are set, so the handler
        // sees the parsed guid. lastIntent is recorded only on success.
        mHandler.sendEmptyMessage(107)
        lastIntent = intent
        return true
    }


    /**
     * Start MessageComposer activity to send message for current record.
     */
    override fun startMessageComposer(recipient: Avatar) {

        val builder = MessageComposerIntent.Builder(mActivity)
        // The message is built without a thread id and with this note as the attachment. Index 0
        // of noteInfo supplies the notebook guid and the title.
        builder.setOmitThreadId(true)
        builder.setAttachmentType(AttachmentType.NOTE.value)
        builder.setAttachmentGuid(this.getNoteGuid())
        builder.setNotebookGuid(noteInfo.getNotebookGuid(0))
        builder.setLinked(isLinkedNotebook)
        builder.setBusiness(isBusinessNotebook)
        builder.setAttachmentTitle(noteInfo.getTitle(0))
        builder.setForceNoTabs(true)
        builder.setOpenNotesFullscreen(true)
        builder.setRecipient(recipient)
        builder.setFragmentId(300)

        startActivity(builder.build())
    }

    override fun getContentSource(): ContentSource = lockListener

    /**
     * Dropping the pending decrypt request cancels whatever decrypt was waiting on the password.
     */
    override fun resetPendingAction(password: EditText) {
        decryptRequest = null
    }

    override fun onSearchClick() {
        // On the tablet main activity, search is handled by the activity itself rather than by the
        // default fragment behaviour.
        if (mActivity is TabletMainActivity) {
            (mActivity as EvernoteFragmentActivity).handleSearchClick()
        } else {
            super.onSearchClick()
        }
    }
}
