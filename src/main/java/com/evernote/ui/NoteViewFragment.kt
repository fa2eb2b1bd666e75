package com.evernote.ui

import activation.ActivationResult
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.GestureDetector
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evernote.audio.AudioController
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.messaging.ui.ThreadUserInfoView
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.helper.BaseHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.markup.MarkupPDFActivity
import com.evernote.ui.note.EditSkittle
import com.evernote.ui.note.NoteHintView
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SlideOutLayout
import com.evernote.util.AppServiceLocator
import com.evernote.util.FeatureFlags
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import content.ContentClass
import app.auth.NotebookRestrictions
import gesture.SimpleGestureListener
import logging.Logger2
import app.syvotro.SyvoTroManager
import app.syvotro.NoteSyncHelper
import app.syvotro.SyncResult
import weltanix.NoteMerger
import java.io.File
import java.io.FileInputStream

open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {
    protected var density: Float = 0.0f
    protected var scrollContainer: FrameLayout? = null
    protected var webView: EvernoteWebView? = null
    protected var draftResource: DraftResource? = null
    protected var isEditable: Boolean = false
    private var mCurrentTitle: String? = null
    protected var isPaused: Boolean = false
    @Volatile
    protected var isDestroyed: Boolean = false
    private var noteContainer: LinearLayout? = null
    protected var editSkittle: EditSkittle? = null
    protected var resultUri: Uri? = null
    internal var mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after detach are ignored.
            if (!isAttachedToActivity()) {
                return
            }
            val action = intent.action
            if (BEGIN_MARKUP_ACTION == action) {
                val extras = intent.extras
                // Both extras are required: a missing srcUri throws on extras!!, and a missing
                // result URI string makes Uri.parse fail.
                sourceUri = Uri.parse(extras!!.getString(srcUriExtra))
                resultUri = Uri.parse(extras.getString(resultUriKey))
            }
        }
    }

    protected var mIsContentLoaded: Boolean = false

    inner class LoadResult {
        var uri: Uri? = null
        var mime: String? = null
        var size: Long = 0
    }


    protected val checkBoxBlockInterface = JSCheckBoxBlockInterface()

    protected inner class JSCheckBoxBlockInterface : BaseHelper() {

        // Maps checkbox id to its latest checked state; a repeated id overwrites the earlier
        // value.
        internal var checkedStates: MutableMap<Int, Boolean> = HashMap()

        var boxKey: String? = null


        @JavascriptInterface
        fun changeCheckBox(id: Int, checked: Boolean) {
            // Toggles coming from JavaScript are recorded only for an editable, loaded note
            // without read-only permission. Other toggles are dropped.
            if (isEditable && noteDataHelper != null && !notePermissions.readOnly) {
                checkedStates[id] = checked
            }
        }

        @JavascriptInterface
        fun initCheckBoxBlock(maxCount: Int) {
            LOG.info("initCheckBoxBlock()::maxCount=$maxCount", null)
        }

        @JavascriptInterface
        fun reset() {
            boxKey = null
            checkedStates.clear()
        }
    }

    inner class DecryptRequest(var encryptedContent: String?, var blockIndex: Int, internal var mimeType: String?, var isExternal: Boolean) {
        var decryptedContent: String? = null
    }

    protected var sourceUri: Uri? = null
    protected var moveTitle: String? = null
    protected var notebookGuid: String? = null
    protected var noteTitle: String? = null

    protected var keywordSearchInfo: JSKeywordSearchInfo? = null
    protected var decryptRequest: DecryptRequest? = null

    private val mediaClickListener = JSMediaClickListener()
    private val noteDecryptor = JSNoteDecryptor()


    @Volatile
    protected var isWebLoaded: Boolean = false
    @Volatile
    protected var isJsReady: Boolean = false

    protected val mGestureState = NoteHintView()

    protected var headerImageView: ImageView? = null
    protected var headerTextView: TextView? = null
    protected var headerView: View? = null
    protected var highlightText: String? = null
    protected var loadStartTime: Long = 0
    protected var isRefreshPending: Boolean = false
    private var isFirstLoad: Boolean = true

    private val mActivationListener = object : SyvoTroManager.LockCallback {

        override fun onResult(result: SyncResult) {
            val action = result.action
            val resultCode = result.code
            if (!isAttachedToActivity()) {
                return
            }
            // Action 5 always dismisses dialog 313 on the UI thread, even when the checks below
            // return early.
            if (action == 5) {
                mHandler.post(Runnable { betterRemoveDialog(313) })
            }

            if (!lockState.lockCheckEnabled) {
                LOG.debug("lock:runnable note lockable check disabled", null)
                return
            }

            // An expired authorization is logged and ignored, with no UI change and no lock-check
            // disable.
            if (resultCode == 7) {
                LOG.error("lock: user auth has expired", null)
                return
            }

            if (!isActivityRunning()) {
                LOG.debug("lock:runnable activity is not running", null)
                return
            }

            LOG.debug("lock:callback called " + android.support.v4.media.b_2.y(action) + " result= " + android.support.v4.media.c_2.p(resultCode) + " time = " + System.currentTimeMillis(), null)

            handleLockResult(action, resultCode, result)

            // and the in the UI thread part...
            mHandler.post(Runnable {
                // Each check is repeated on the UI thread because the fragment may detach between
                // the post and the run.
                try {
                    if (!isAttachedToActivity()) {
                        return@Runnable
                    }

                    viewersView.setViewers(result.avatarMap)

                    val phase = ActivationResult.phaseOf(action)
                    when (phase) {

                        ActivationResult.FIRST
                        -> {
                            when (resultCode) {
                                1   //CONTINUE
                                -> if (result.isUpdateNeeded()) {
                                    LOG.debug("lock:" + android.support.v4.media.b_2.y(action) + ", no user has lock, but usn is behind client = " + result.clientUsn + " server =" + result.remoteState.getNoteUpdateSequenceNumber(), null)
                                    // When the user has dismissed the refresh prompt, later
                                    // out-of-date results stay silent.
                                    if (!lockState.refreshDismissed) {
                                        showRefreshPrompt(true)
                                    } else {
                                        LOG.debug("user has dismissed refresh, continue ignoring updates", null)
                                    }
                                } else {
                                    LOG.debug("lock:" + android.support.v4.media.b_2.y(action) + ", no user has lock client is up to date", null)
                                }

                                3, 4, 6
                                -> {
                                    LOG.debug("lock:" + android.support.v4.media.b_2.y(action) + ", error:" + android.support.v4.media.c_2.p(resultCode) + ", disabling lock check", null)
                                    // These result codes turn lock checking off for good before
                                    // the failure is reported. Other error codes only report it.
                                    disableLockCheck()
                                    onLockCheckFailed()
                                }

                                else -> {
                                    LOG.debug("lock:" + android.support.v4.media.b_2.y(action) + ", error:" + android.support.v4.media.c_2.p(resultCode), null)
                                    onLockCheckFailed()
                                }
                            }
                        }

                        ActivationResult.SECOND
                        -> {
                            // Dialog 313 is dismissed whatever the write outcome.
                            betterRemoveDialog(313)
                            if (resultCode == 1) {
                                if (result.isShowError)
                                    mHandler.sendEmptyMessage(101)
                            } else {
                                ToastUtils.showMessageWithGravity(com.obnevio.evertask.R.string.operation_failed, Toast.LENGTH_LONG, 0)
                                onLockWriteFailed()
                            }
                        }

                        else -> {
                        }
                    }
                } catch (t: Throwable) {
                    LOG.error(t, null)
                }
            })
        }
    }

    internal var processTextTask: AsyncTask<String, Void, String>? = null
    internal var loadContentTask: AsyncTask<Void, Void, String>? = null
    internal var loadSnippetTask: AsyncTask<Void, Void, String>? = null
    internal var resourceLoadTask: AsyncTask<Uri, Void, LoadResult>? = null
    internal var uriCopyTask: AsyncTask<Uri, Void, Uri>? = null
    internal var backgroundTask: AsyncTask<Void, Void, Void>? = null

    private val gestureListener: GestureDetector.OnGestureListener = object : SimpleGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            if (isAttachedToActivity() && webView != null) {
                // startTime is in nanoseconds, so dividing by 1,000,000 gives milliseconds. The
                // long press reaches the web view only after more than one second has passed since
                // startTime; for example, a diff of 1,500,000,000 ns is 1,500 ms and passes.
                val diff = System.nanoTime() - startTime
                if (diff / 1000000 > 1000) {
                    webView!!.passOnLongClick2()
                }
            }
            LOG.debug("onLongPress()", null)
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            LOG.debug("onSingleTapUp()", null)
            // editSkittle must be set before touch handling starts; a tap collapses it and leaves
            // the event unconsumed.
            editSkittle!!.setExpanded(false)
            return false
        }
    }
    protected var gestureDetector: GestureDetector? = null

    @SuppressLint("ClickableViewAccessibility")
    private val mTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // gestureDetector must be created before this listener is attached to a view.
            return gestureDetector!!.onTouchEvent(motionEvent)
        }
    }
    protected var contentContainer: ViewGroup? = null
    protected var bodyContainer: ViewGroup? = null

    private var mInviteInfo: MessageInviteInfo? = null

    private var mAudioController: AudioController? = null

    protected var extraKeyPresent: Boolean = false

    protected var fitToScreen = true
    protected var canFitToScreen = false
    private var fullScreen = false
    private var fullScreenOnly = false
    private var screenOffReceiver: BroadcastReceiver? = null
    protected var overlayContainer: ViewGroup? = null
    protected val hideLoadingRunnable: Runnable = object : Runnable{
        override fun run() {
            // Removing its own pending posts keeps repeated scheduling from hiding the prompt more
            // than once.
            mHandler.removeCallbacks(hideLoadingRunnable)
            showRefreshPrompt(false)
        }
    }
    protected var threadId: Long = 0
    protected var loadedUrl: String? = null
    protected var loadErrorCode: Int? = null

    protected var mimeType: String? = null
    private var exportAvailable: Boolean = false
    protected var bizCardView: View? = null
    protected var threadUserInfoView: ThreadUserInfoView? = null
    protected var linkUrl: String? = null
    protected var pageIndex: Int = 0
    private var currentNoteUrl: String? = null
    protected var bottomBannerDismissed = false
    protected var isArticleClip: Boolean = false
    protected var clipAgainAvailable: Boolean = false
    protected var hasUncachedResource: Boolean = false
    private var mUpsellableMimes: Boolean = false
    private var modifiedTimestamp: Long = 0
    protected var slideOutLayout: SlideOutLayout? = null
    private var mLinkedNoteGuids: List<String>? = null
    protected var isContentLoaded: Boolean = false
    private var loadingView: View? = null
    private var lastOpenTime: Long = 0
    private var skittleController: SkittleController? = null
    protected var actionsEnabled: Boolean = false
    private var mContentClass: ContentClass = ContentClass.DEFAULT

    private var pageNumber = 0

    /**
     * Guards page state that is touched from more than one thread; any code reading or writing
     * page fields outside the main thread must hold this lock.
     */
    protected val pageLock = Any()
    protected val contentHash = ContentHashHolder()

    private val mReloadClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L)
            reloadNote3()
        }
    }




    protected fun clearThumbAnimation() {
        if (thumbView.getAnimation() != null) {
            thumbView.post(Runnable { thumbView.clearAnimation() })
        }
    }

    private fun hasCheckBoxChanges(): Boolean {
        // Both recorded toggles and a non-empty box key are needed; toggles without a key cannot
        // be mapped to a draft.
        return !checkBoxBlockInterface.checkedStates.isEmpty() && !TextUtils.isEmpty(checkBoxBlockInterface.boxKey)
    }

    private fun showViewOrEditDialog(attachmentUri: Uri, filename: String?, mime: String?) {
        val ab = AlertDialog.Builder(mActivity)
        if (TextUtils.isEmpty(filename)) {
            ab.setTitle(mActivity.getString(com.obnevio.evertask.R.string.view_or_edit_title))
        } else {
            ab.setTitle(filename)
        }
        ab.setMessage(com.obnevio.evertask.R.string.view_or_edit_message)
        ab.setPositiveButton(com.obnevio.evertask.R.string.view, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                try {
                    openAttachment(attachmentUri, mime)
                } catch (e: Exception) {
                    betterShowDialog(311)
                    LOG.info("Failed to open note resource", e)
                }

            }
        })
        ab.setNeutralButton(com.obnevio.evertask.R.string.edit, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                try {
                    openAttachmentForEdit(attachmentUri, filename, mime)
                } catch (e: Exception) {
                    betterShowDialog(311)
                    LOG.info("Failed to open note resource", e)
                }

            }
        })
        ab.setCancelable(true)
        ab.create().show()
    }

    private fun openPdfMarkup(attachmentUri: Uri, filename: String?, mime: String) {
        // Only PDFs, matched case-insensitively, go into markup. Any other MIME type does nothing.
        if ("application/pdf" == mime.toLowerCase()) {
            try {
                Tracker.trackEvent("internal_android_click", "NoteViewFragment", "daltetroPDF", 0L)
                sourceUri = attachmentUri
                // The markup editor works on a temporary copy at resultUri, so the attachment
                // itself is not changed.
                resultUri = DisplayUtils.createTempFileUri(filename, mime, true)
                val descriptor = mActivity.contentResolver.openFileDescriptor(attachmentUri, "r")!!.fileDescriptor
                FileUtils2.copy(FileInputStream(descriptor), File(resultUri!!.path))
                // The copy's timestamp is stored so a later change to the file can be detected.
                modifiedTimestamp = FileUtils2.lastModified(resultUri)

                val newIntent = Intent()
                AppServiceLocator.accountManager().addAccountExtra(newIntent, account)
                newIntent.setClass(mActivity, MarkupPDFActivity::class.java)

                if (AppServiceLocator.features().isFeatureEnabled(FeatureFlags.Feature.PDF_ANNOTATION, getAccount()))
                    newIntent.putExtra("is_evernote_premium", true)
                else
                    newIntent.putExtra("is_evernote_premium", false)
                newIntent.action = "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION"
                newIntent.setDataAndType(resultUri, mime)
                newIntent.putExtra("NOTE_GUID", getNoteGuid())
                startActivityForResult(newIntent, 105)
            } catch (e: Exception) {
                Toast.makeText(mActivity.getApplicationContext(), com.obnevio.evertask.R.string.no_app_found, Toast.LENGTH_LONG).show()
            }

        }
    }

    internal var startTime = System.nanoTime()

    private fun saveCheckBoxes() {
        LOG.info("updateCheckBoxes()::count=" + checkBoxBlockInterface.checkedStates.size, null)
        if (hasCheckBoxChanges()) {
            LOG.info("updateCheckBox() - checkboxes changed", null)

            // The keys and values are copied into arrays before reset() clears the map, so the
            // worker thread never reads the live map. Index i keeps the two arrays aligned.
            val checkKeys = IntArray(checkBoxBlockInterface.checkedStates.size)
            val values = BooleanArray(checkKeys.size)

            var i = 0
            for (id in checkBoxBlockInterface.checkedStates.keys) {
                checkKeys[i] = id
                values[i] = checkBoxBlockInterface.checkedStates[id]!!
                i++
            }

            val boxKey = checkBoxBlockInterface.boxKey
            // Linked notes are addressed by their linked notebook GUID; other notes use the
            // current note URL.
            val url = if (isLinked) linkedNotebookGuid else currentNoteUrl

            Thread(Runnable {
                // saveLock serializes draft writes so that two quick saves cannot interleave the
                // JSON write with the checkbox update.
                synchronized(saveLock) {
                    try {
                        // The draft JSON is written first. A failure here is logged and does not
                        // stop the checkbox update that follows.
                        NoteMerger.writeDraftJson(account, getNoteGuid(), isLinked)
                    } catch (exc: Throwable) {
                        LOG.error(exc, exc)
                    }

                    try {
                        val h = DraftEditHelper(boxKey, url, isLinked, account.getInfo())
                        h.updateCheckBoxes(mActivity.applicationContext, account, checkKeys, values, getDraftListener())
                    } catch (e2: Exception) {
                        LOG.error("DraftEditHelper error=" + e2.toString(), e2)
                    }
                }
            }).start()

            // Resets on the calling thread right after the save starts. A second call before new
            // toggles then finds no changes and does nothing.
            checkBoxBlockInterface.reset()
        }
    }

    private fun updateMenuItems(menu: Menu): Boolean {
        val loaded = noteDataHelper != null
        val menuItems = ToolbarUtils.getMenuItems(menu)
        for (menuItem in menuItems) {
            when (menuItem.itemId) {
                // Expunge requires the note to be in trash and not to be disabled by permissions.
                // Every item that is not listed is shown only for a loaded note outside trash.
                com.obnevio.evertask.R.id.expunge_note -> menuItem.isVisible = isNoteInTrash() && !notePermissions.expungeDisabled
                com.obnevio.evertask.R.id.restore_note -> menuItem.isVisible = isNoteInTrash()
                else -> menuItem.isVisible = loaded && !isNoteInTrash()
            }
        }
        // Returns true only for a loaded note that is not in trash.
        return loaded && !isNoteInTrash()
    }

    // Keeps the header container scrolled in step with the web view.
    private fun syncHeaderScroll() {
        val scrollY = webView!!.scrollY
        // Within the header height the container follows the web view only while collapsed. At the
        // very top (scrollY <= 0) it also restores the slide-out layout. Past the header it
        // follows only when collapsed and idle.
        if (scrollY <= scrollContainer!!.height) {
            if (slideOutLayout!!.isCollapsed()) {
                scrollContainer!!.scrollTo(0, scrollY)
            } else if (scrollY <= 0) {
                scrollContainer!!.scrollTo(0, scrollY)
                slideOutLayout!!.setImmediateRestState(true, 0, false)
            }
        } else if (slideOutLayout!!.isCollapsed() && slideOutLayout!!.isIdle()) {
            scrollContainer!!.scrollTo(0, scrollY)
        }
    }

  
    private fun loadPermissions() {
        if (!isLinked) {
            return
        }
        // Remembers whether restrictions were already present before the fetch. The empty
        // placeholder below would otherwise make that impossible to tell afterwards.
        val protectedView = notebookRestrictions != null
        if (notebookRestrictions == null) {
            // Until the background fetch returns, the note is shown with empty restrictions rather
            // than null.
            notebookRestrictions = DimensionUtil.emptyRestrictions()
        }
        val thr = Thread(Runnable {
            try {
                val result = NotePermissionHelper.getNotebookRestrictions(getAccount(), linkedNotebookGuid).getResult() as NotebookRestrictions?
                if (protectedView && notebookRestrictions == result)
                // permissions did not change
                {
                    return@Runnable
                }

                notebookRestrictions = result

                // This is called on the background thread. Only onPermissionsLoaded is posted to
                // the UI thread, and only for a non-null result.
                reloadNote2()

                if (result != null) {
                    mHandler.post(Runnable {
                        if (isAttachedToActivity()) {
                            onPermissionsLoaded()
                        }
                    })
                }
            } catch (e: Exception) {
                LOG.error("exception in getting permissions", e)
            }
        })
        thr.start()
    }

    private fun checkSyncStatus() {
        // The server check runs only before content has loaded, with sync enabled and mode 1. In
        // every other case the banner is hidden if showing.
        if (!mIsContentLoaded && account.getInfo().getSyncOptions().getMode() == 1
                && account.getInfo().getSyncOptions().isEnabled()) {
            if (account.getNotes()
                            .isNoteOutdated(getNoteGuid(), isLinked)) {
                // A note already known to be outdated needs no network round trip; the banner is
                // shown unless the loading view is up.
                if (!isLoadingViewVisible()) setBottomBannerVisible(true)
                return
            }

            val checkThread = Thread(Runnable {
                try {
                    val todoNote = NoteSyncHelper.getInstance().downloadNote(account, getNoteGuid())
                    val currentTodoUSN = account.getNotes()
                            .getUpdateSequenceNumber(getNoteGuid(), isLinked)
                    LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (currentTodoUSN < todoNote.updateSequenceNum), null)
                    val isShown = isLoadingViewVisible()
                    // Posts to the UI only when the banner state disagrees with the version check.
                    // For example, a local USN of 40 against a server USN of 42 means the note is
                    // behind; if isShown is false, the mismatch posts
                    // setBottomBannerVisible(true).
                    if (isShown != currentTodoUSN < todoNote.updateSequenceNum) {
                        mActivity.runOnUiThread(Runnable { setBottomBannerVisible(!isShown) })
                    }
                } catch (t: Throwable) {
                    LOG.error("checkLowMemoryState: fail", t)
                }
            })

            checkThread.start()
        } else {
            if (isLoadingViewVisible())
                setBottomBannerVisible(false)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the two sync status keys trigger a re-check; other preference changes are ignored.
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            checkSyncStatus()
        }
    }

    companion object {

        protected val LOG = Logger2("NoteViewFragment", null)

        var BEGIN_MARKUP_ACTION = "com.obnevio.action.BEGIN_MARKUP"
        var srcUriExtra = "srcUri"
        var resultUriKey = "resultUri"

        fun newInstance(intent: Intent): NoteViewFragment {
            // The fragment reads its arguments from launchIntent rather than a Bundle.
            val fragment = NoteViewFragment()
            fragment.launchIntent = intent
            return fragment
        }
    }


}
