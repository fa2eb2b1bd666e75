package com.evernote.ui.note

import android.animation.Animator
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import anim.AnimationListener
import bus.EventBus
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.audio.AudioController
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.tracker.EventTracker
import com.evernote.help.DebounceTimer
import com.evernote.help.DelayedFlag
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.sharing.qzone.QzoneMarker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.UiThreadUtil
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.evertask.R
import com.obnevio.supernote.note.SuperNoteFragment
import crypt.CryptTextProcessor
import app.debuglog.ActivityLog
import app.support.DragDropHelper
import app.support.DragListener
import http.HttpClient
import log.Logger
import logging.LogPrinter
import org.json.JSONObject
import repository.DefaultNoteLoader
import app.quatelin.NoteLoader

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener, QzoneHost {

    var m_NoneContentLayout: View? = null
    var mReadOnlyTagsGroup: View? = null
    var mOverlayView: View? = null
    protected var mLock: FindInNoteControl? = null
    private var mLoc: QzoneMarker? = null
    private var mAudioController: AudioController? = null
    private var mContentTags: Runnable? = null
    protected var mEditSkittleView: EditSkittle? = null
    private var mReadyToSaveControl: SkittleController? = null
    private var mSaveCloseHint: ViewTreeObserver.OnGlobalLayoutListener? = null
    protected var mTagContainer: ViewGroup? = null
    private var mTagsNetworkReceiver: ConnectivityReceiver? = null
    protected var mbEditorFragmentOpenBecauseOfTrcKeyboard: Boolean = false
    protected var progress: ProgressDialog? = null
    private var m_LockMenu: MenuItem? = null
    private var mNoAccessDialog: AlertDialog? = null
    protected var mSharedNoteDetemineAndReject: Boolean = false
    var mSyvoTroReceiver = CryptTextProcessor()
    private var mIsUserEditing: Boolean = false
    private var mMergeConflictState: Boolean = false
    private var isStartingForRecentlyEditedNote: Boolean = false
    /**
     * Flag that resets itself to false 3000 ms after it was last set. onExpired is synchronized so
     * the reset cannot interleave with other synchronized access to the flag.
     */
    private var m_debounceWorker: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onExpired() {
            setValue(false)
        }
    }
    private var m_EverInEditorMode = false
    private var m_EverInURLPreview: Boolean = false
    private var m_EverInDrawerExpn: Boolean = false
    private var m_EverInLockReceive = false
    private var mDebounceTimer = DebounceTimer(1000L)
    protected var mNoteLoader: NoteLoader = DefaultNoteLoader()
    protected var m_EverToolBarInvoked: Boolean = false
    protected var m_AlbumInFullScreen: Boolean = false
    protected var mNclWasEditable: Boolean = false

    /**
     * Runs only while the host activity is present, not exited, and not in ink mode. The save
     * itself happens only when the menu icon shows CHECK and there are unsaved changes.
     */
    private var getNetworkTagsRunnable = Runnable {
        val activity = mActivity
        if (activity != null && !(activity as EvernoteFragmentActivity).isExited && !mInkModeState) {
            LOG.debug("AUTO SAVE RUNNABLE STARTING ", null)
            if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK) {
                // The auto-save flag is raised whenever the icon is CHECK, even if nothing ends up
                // being saved. The "AUTO SAVE DONE" log below is written on every pass, not just
                // after a real save.
                mAutoSaveFlag.setValue(true)
                if (hasUnsavedChanges()) {
                    ActivityLog.log("AUTO SAVE IN PROGRESS")
                    LOG.debug("AUTO SAVE IN PROGRESS", null)
                    performAutoSave(false)
                }
            }

            ActivityLog.log("AUTO SAVE DONE")
            LOG.debug("AUTO SAVE DONE", null)
        }
    }

    /**
     * Two-stage hide. When the fade-out ends, the empty-content layout is first made INVISIBLE so
     * it keeps its height. The tag container then slides down by that height over 200 ms. At the
     * end the layout becomes GONE and the translation is reset to 0, so the container lands in the
     * space the layout gave up without a jump.
     */
    protected val mScrollStateListener: AnimationListener = object : AnimationListener() {
        override fun onEnd(animation: Animation) {
            m_NoneContentLayout!!.visibility = View.INVISIBLE
            if (mTagContainer != null) {
                mTagContainer!!.animate().setDuration(200)
                    .translationY(m_NoneContentLayout!!.height.toFloat())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            mTagContainer!!.translationY = 0f
                            m_NoneContentLayout!!.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}
                        override fun onAnimationStart(animator: Animator) {}
                    }).start()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Fades out only if the layout is still VISIBLE, so posting this runnable more than once has
     * no further effect. The listener above completes the hide.
     */
    private val fadeOutRunnable = Runnable {
        if (m_NoneContentLayout!!.visibility == View.VISIBLE) {
            val a = AnimationUtils.loadAnimation(mContext, R.anim.fade_out_slow)
            a.setAnimationListener(mScrollStateListener)
            m_NoneContentLayout!!.startAnimation(a)
        }
    }

    /**
     * Removes its own pending callbacks and animates the editor bar only once no vertical-scroll
     * animation is running. If one is still running, it does nothing.
     */
    protected val doAnimtionForEditorIfConditionIsSupported: Runnable = object : Runnable {
        override fun run() {
            if (!isVerticalScrollAnimRunning()) {
                mHandler.removeCallbacks(this)
                animateEditorBar(false)
            }
        }
    }

    // Attaches every dropped item that carries a URI.
    private val webViewShortEventListener = object : DragListener {
        override fun onDropEvent(items: List<DragDropHelper.ClipItem>): Boolean {
            LOG.debug("mDragListener.onDropEvent():: $items", null)
            var handled = false
            for (i in items) {
                if (i.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach ${i.uri}", null)
                    // Dropped items without text are titled with the current time in milliseconds,
                    // for example "1700000000000".
                    val title = if (i.text != null) i.text.toString() else System.currentTimeMillis().toString()
                    // handled is overwritten on each item, so the return value and the tracking
                    // event reflect only the last item that had a URI. An earlier success is lost
                    // if a later attach fails.
                    handled = attachFile(i.mimeType, title, i.uri)
                } else {
                    LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null)
                }
            }
            LOG.debug("mDragListener.onDropEvent():: returning $handled", null)
            if (handled) {
                EventTracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            return handled
        }
    }

    // Handles drops on the edit box; only works while the rich text is not a complex one.
    private val longEventListener = object : DragListener {
        override fun onDropEvent(items: List<DragDropHelper.ClipItem>): Boolean {
            LOG.debug("mEditBoxDragListener.onDropEvent():: $items", null)

            var needsRefreshUI = false

            // Drops are refused outright while the composer holds complex rich text. Returning
            // false leaves the drop unhandled.
            if (!mIsSimpleRichText) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null)
                return false
            }
            var text: String? = null
            val mimeTypes = ArrayList<String>()
            val uris = ArrayList<Uri>()

            // collect text and uris
            for (i in items) {
                val bundledText = i.text
                // Text counts only if it is non-blank after trimming characters <= ' '. If several
                // items carry text, the last one wins.
                if (bundledText != null && bundledText.toString().trim { it <= ' ' }.isNotEmpty()) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text", null)
                    text = i.text.toString()
                } else {
                    // A URI is collected only from items without usable text. mimeTypes and uris
                    // are filled together, so matching indices stay paired.
                    if (i.uri != null) {
                        LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.", null)
                        mimeTypes.add(i.mimeType)
                        uris.add(i.uri)
                    }
                }
            }

            // after text and uris are collected, we attach text if it's not null
            // otherwise, handle uris.
            if (null != text) {
                needsRefreshUI = (mRichTextComposer as RichTextComposerCe).attachTextToNote(text)
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text", null)
            } else {
                if (!uris.isEmpty()) {
                    for (i in uris.indices) {
                        // As with the other listener, only the result of the last attach decides
                        // the return value.
                        needsRefreshUI = attachFile(mimeTypes[i], "attachment", uris[i])
                        LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null)
                    }
                } else {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
                }
            }

            if (needsRefreshUI) {
                EventTracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning $needsRefreshUI", null)
            return needsRefreshUI
        }
    }

    init {
        attachmentCallback = AttachmentListener(this)
    }

    private fun refreshNoteFromHelper() {
        val helper = mNoteHelper
        if (helper != null) {
            mCurrentNote = helper.getNote(0)
            refreshNoteViews()
        }
        mActivity.invalidateOptionsMenu()
    }

    /**
     * UI updates may be requested from any thread. Off the main thread they are posted to
     * mHandler. The posted tablet toolbar update is skipped if the fragment has exited by the time
     * it runs.
     */
    private fun setIsUserEditing(canEdit: Boolean, updateTitleControl: Boolean, selectAll: Boolean) {
        mIsUserEditing = canEdit
        LOG.debug("setIsUserEditing(): $canEdit/$updateTitleControl/$selectAll", null)
        if (mEditorToolbar != null) {
            if (UiThreadUtil.isMainThread()) {
                updateEditingUi()
            } else {
                mHandler.post { updateEditingUi() }
            }
        }

        // With selectAll set, the tablet active-fragment and toolbar refresh is skipped.
        if (!selectAll && mActivity is TabletMainActivity) {
            if (UiThreadUtil.isMainThread()) {
                (mActivity as TabletMainActivity).setActiveFragment((mActivity as TabletMainActivity).getActiveFragment())
                setupToolbar(toolbar)
            } else {
                mHandler.post {
                    if (mbIsExited) return@post
                    (mActivity as TabletMainActivity).setActiveFragment((mActivity as TabletMainActivity).getActiveFragment())
                    setupToolbar(toolbar)
                }
            }
        }

        // The editing state is refreshed only when the title control is not being updated by the
        // caller.
        if (!updateTitleControl) {
            refreshEditingState()
        }
    }

    private fun setupKeyListeners() {
        // Shortcut keys are consumed by returning true. Every other key returns false so the view
        // still handles it. The same listener serves both the composer and the title.
        val listener = View.OnKeyListener { _, keyCode, event ->
            if (isShortcutKey(keyCode, event)) {
                handleShortcutKey()
                return@OnKeyListener true
            }
            return@OnKeyListener false
        }
        mRichTextComposer.setOnKeyListener(listener)
        mTitleView.setOnKeyListener(listener)
    }

    private fun showMessageOnUiThread(resId: Int) {
        val activity = mActivity
        if (activity != null) {
            (activity as EvernoteFragmentActivity).runOnUiThread(ShowMessageRunnable(this, resId))
        }
    }

    private fun showNoAccessDialog() {
        // The dialog is built once and reused. The isShowing check below stops a second show when
        // it is already on screen.
        if (mNoAccessDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setPositiveButton(R.string.space_ok
            ) { dialog, _ ->
                dialog.dismiss()
                // Confirming posts VelviTraFinishRxBean and finishes the host activity if there is
                // one.
                EventBus.getInstance().post(VelviTraFinishRxBean())
                if (this@CeNoteFragment.getHostActivity() != null) {
                    this@CeNoteFragment.getHostActivity().finish()
                }
            }
            builder.setTitle(R.string.space_no_access)
            builder.setMessage(R.string.space_no_permission_or_deleted)
            mNoAccessDialog = builder.create()
        }
        //display alert dialog
        if (!mNoAccessDialog!!.isShowing) {
            mNoAccessDialog!!.show()
        }
    }

    private fun asyncRefreshNote(reason: String, force: Boolean) {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: $reason", null)
        // Runs on a background thread, then hands off to the UI thread through message 101.
        // Without force, it refreshes only when a newer version has been downloaded and there are
        // no pending edits.
        Thread {
            if (force || isNewerVersionDownloaded() && !hasPendingEdits()) {
                if (!force) {
                    LOG.debug("Newer version downloaded, refreshing note", null)
                }
                mHandler.sendEmptyMessage(101)
            }
        }.start()
    }

    fun publishToDiscover() {
        EventTracker.trackEventWithExtras("discover", "click_publish", "", null)
        val intent = PreviewNoteWebActivity.createIntent(context, getNoteGuid())
        startActivity(intent)
    }

    // Show dialog if the note being viewed is being edited.
    // We allow the user to break the lock if they really want to.
    private fun createNoteInUseDialog(which: Int): Dialog {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        val builder = AlertDialog.Builder(mActivity)
            .setTitle(R.string.note_in_use)
            .setMessage(R.string.dlg_show_lock_desc_user).setCancelable(false)
        // Shared notes and SuperNoteFragment offer only an exit. For which == 3428 there is a
        // single OK that overrides the lock. Any other case gets both "edit now" and cancel/exit.
        if (!TextUtils.isEmpty(mSharedNoteGuid) || this is SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok) { _, _ ->
                try {
                    exitNote()
                } catch (th: Throwable) {
                    LOG.error(th, th)
                }
            }
        } else if (which == 3428) {
            // Ask user if they just want to continue
            builder.setPositiveButton(R.string.ok) { _, _ ->
                EventTracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                // The dialog is removed before the lock is overridden and edit mode is entered.
                betterRemoveDialog(which)
                overrideSyvoTro()
                enterEditMode(false)
            }
        } else {
            // Ask user if they just want to continue
            builder.setNegativeButton(R.string.dlg_show_lock_action_now) { _, _ ->
                EventTracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                betterRemoveDialog(which)
                overrideSyvoTro()
                enterEditMode(false)
            }.setPositiveButton(
                R.string.cancel
            ) { _, _ ->
                try {
                    exitNote()
                } catch (th: Throwable) {
                    LOG.error(th, th)
                }
            }
        }
        return builder.create()
    }

    private fun updateRightDrawerMenu() {
        val activity = Global.visibility().getCurrentActivity()
        if (activity is RightDrawerCeMenuActivity) {
            val activity2 = activity
            activity2.updateMenuItems(buildMenuItemStates())
        }
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after the fragment is detached are ignored, since mActivity
            // is needed below.
            if (!isAdded) return
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                val net = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = net.activeNetworkInfo
                updateNetworkState()
                if (networkInfo != null) {
                    networkInfo.isAvailable
                }
            }
        }
    }

    companion object {
        @JvmField
        protected val LOG: Logger = Logger.getLogger(CeNoteFragment::class.java)

        @JvmStatic
        fun requestNoteLoad(ceNoteFragment: CeNoteFragment): String {
            val loader = ceNoteFragment.mNoteLoader
            val guid = ceNoteFragment.getNoteGuid()
            // The return value is always an empty string. The load result reaches the fragment
            // through CeNoteStateCallback.
            val callback = CeNoteStateCallback(ceNoteFragment)
            (loader as DefaultNoteLoader).load(guid, callback)
            return ""
        }

        @JvmStatic
        fun showEditorNotice(ceNoteFragment: CeNoteFragment, str: String?, z: Boolean, z2: Boolean) {
            val composer: RichTextComposer? = ceNoteFragment.mRichTextComposer
            if (composer is RichTextComposerCe) {
                val controller = composer.mEditorController
                controller?.showNotice(str, true, z, z2)
            }
        }

        @JvmStatic
        fun convertToRte(item: CeNoteFragment) {
            item.prepareRteConversion()
            // The success notice is shown on the UI thread. A failed lock shows the
            // convert_rte_failed_lock message.
            if (item.tryLockNote()) {
                item.mActivity.runOnUiThread { showEditorNotice(item, "Already convert to rte.", true, false) }
            } else {
                item.showMessageOnUiThread(R.string.convert_rte_failed_lock)
            }
        }

        @JvmStatic
        fun recoveryNoteWithSnapShot(ceNoteFragment: CeNoteFragment, noteVersion: NoteVersion, position: Int?) {
            LOG.debug("###### recoveryNoteWithSnapShot", null)

            // Failures of the sync-state query are only logged and do not stop the recovery
            // request.
            try {
                val session: EvernoteSession = EvernoteService.getSession(ceNoteFragment.context, ceNoteFragment.account.info())
                session.syncConnection.getNoteStore().getSyncState(session.authenticationToken).uploaded
                LOG.debug("###### changeUploadedSize uploaded：\$uploaded", null)
            } catch (e: Exception) {
                LOG.error("###### changeUploadedSize error: ${e.message}", null)
            }

            val snapshot = noteVersion.snapshot
            LOG.debug("####### saveHistoryNoteWithSnapShot", null)
            val guid = ceNoteFragment.getNoteGuid()
            val callback = FragmentHolderListener(ceNoteFragment)

            val printer = LogPrinter.instance
            if (printer.isLoggable(3, null)) {
                printer.log(3, null, null, "##### recoveryNoteToServer")
            }
            // Shard, user id, auth token and service URL all come from the current account in
            // Global.accountManager(), not from the fragment's account used for the session above.
            val shard = Global.accountManager().account.info().shardId()
            val uid = Global.accountManager().account.info().userId()
            val request = RecoveryNoteRequest()
            request.snapshot = snapshot
            request.desc = noteVersion.desc
            request.guid = guid
            request.shard = shard
            request.uid = uid
            request.collaboraters = noteVersion.uids
            // The request is serialized with Gson, then re-parsed into a JSONObject for the POST
            // body.
            val json = Gson().toJson(request)
            val builder = HttpClient.getInstance().postJson()
            builder.jsonParams(JSONObject(json))
            builder.addHeader("auth", Global.accountManager().account.authToken())
            builder.url(Global.accountManager().account.info().serviceUrl() + "/third/rte/version/create")
            builder.execute(RecoveryNoteCallback(callback))
        }

        @JvmStatic
        fun saveAndConvertToRte(ceNoteFragment: CeNoteFragment) {
            // Conversion runs only after the save completes, from the callback passed to
            // saveNoteThen.
            ceNoteFragment.saveNoteThen(ceNoteFragment.mSaveMode, false, Runnable { convertToRte(ceNoteFragment) }, false)
        }

        @JvmStatic
        fun onRecoveryNoteSuccess(fragment: CeNoteFragment) {
            LOG.debug("###### recoveryNoteWithSnapShot success", null)
            LOG.debug("handleImmediateSave()", null)
            // After a successful recovery, an immediate save is triggered on the fragment.
            fragment.handleImmediateSave(false, true, null)
        }
    }
}
