/*
 * Shows one note for reading in a web view, or in a business card view, and keeps it in step with
 * sync, lock checks and the user's actions. handleIntent6 reads the note's identity from the
 * launch intent and posts message 107. Message 107 checks access and downloads an uncached note,
 * 101 builds a fresh note cursor on a worker and swaps it in, and 102 applies that cursor, picks a
 * banner and calls reloadNote3. reloadNote3 runs a background task for the lock check and the
 * resource scan; loadWebView3 then either reuses the page when ContentHashHolder finds the content
 * unchanged, or builds the web view with its script bridges and starts LoadWebTask, and
 * NoteWebViewClient.onPageFinished commits the hash. Sync broadcasts reach handleSyncEvent, which
 * mostly re-posts 101, while the page bridges feed checkbox toggles, media clicks and decryption
 * requests into fields guarded by pageLock, helperLock, intentLock and saveLock.
 */
package com.evernote.ui

import activation.ActivationResult
import com.google.android.material.snackbar.Snackbar
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.ContextMenu
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.Toolbar
import app.auth.NotebookRestrictions
import app.auth.NoteRestrictions
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.ui.note.SyvoTroInfo
import app.data.DbMigrationHelper
import app.model.enums.SharingLevel
import app.space.LinkUtils
import app.syvotro.NoteSyncHelper
import app.syvotro.SyncResult
import app.syvotro.SyvoTroManager
import app.util2.Utils
import messages.AttachmentType
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.android.edam.note.repair.EnmlRepairDialog
import com.evernote.android.encryption.EvernoteEncryption
import com.evernote.asynctask.EnmlAsyncTask
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.cardscan.CardscanBizCardView
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipActivity
import com.evernote.clipper.ClipTask
import com.evernote.context.RelatedContentManager
import com.evernote.database.dao.DimensionUtil
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.messages.CardProducer
import com.evernote.messages.MessageManager
import com.evernote.messages.UpsellDialogActivity
import com.evernote.messaging.MessageComposerIntent
import com.evernote.messaging.ParticipantInfo
import com.evernote.messaging.ThreadRecipient
import com.evernote.messaging.ui.ThreadUserInfoView
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.provider.EvernoteProvider
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.gallery.GalleryActivity
import com.evernote.ui.helper.BaseHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteCursorWrapper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.ResourceUtils
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.ProgressDialog2
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.markup.ImageMarkupActivity
import com.evernote.ui.markup.MarkupPDFActivity
import com.evernote.ui.note.EditSkittle
import com.evernote.ui.note.NoteHintView
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SlideOutLayout
import com.evernote.ui.tablet.NoteViewActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ActivityUtil
import com.evernote.util.AppComponents
import com.evernote.util.ContentUriFiles
import com.evernote.util.CrashReporter
import com.evernote.util.DebugReport
import com.evernote.util.DialogHelper
import com.evernote.util.DisplayUtil
import com.evernote.util.FeatureFlags
import com.evernote.util.FileUtils2
import com.evernote.util.MimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import content.ContentClass
import app.broadcast.isLandscape
import navigation.ActivityIntents
import app.flags.SpaceRoleFlags
import android.view.GestureDetector.SimpleOnGestureListener
import intents.IntentAction
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.util.Arrays
import logging.Logger2
import org.json.JSONObject
import com.evernote.ui.helper.ContentSource
import weltanix.NoteMerger

/**
 * Note reading screen. It hands itself to its web view through setOnScrollListener in
 * loadWebView3, so it receives that view's scroll callbacks.
 */
open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2("NoteViewFragment", null)
        /**
         * Broadcast action caught by mReceiver between onStart and onStop; it carries the source
         * and result uris of a markup session under srcUriExtra and resultUriKey.
         */
        var BEGIN_MARKUP_ACTION = "com.obnevio.action.BEGIN_MARKUP"
        @JvmField
        var srcUriExtra = "srcUri"
        @JvmField
        var resultUriKey = "resultUri"
        /**
         * Only stores the intent. onActivityCreated keeps it, falls back to the activity's own
         * intent when none was given, and passes the launch intent to handleIntent6.
         */
        fun newInstance(intent: Intent): NoteViewFragment {
            val fragment = NoteViewFragment()
            fragment.pendingIntent = intent
            return fragment
        }
        /**
         * Request code of the notebook picker opened by startChangeNotebook; case 3 of
         * onActivityResult moves the note and clears the move fields.
         */
        private const val MOVE_NOTE = 3
        /**
         * Id of the saving dialog built in onCreateDialog. It is shown after a replace or append
         * choice and removed on failure or when a SAVE_NOTE_DONE broadcast arrives.
         */
        private const val DIALOG_SASHIMI_PROGRESS = 309
        /**
         * Dialog id used when an attachment can be neither viewed nor edited, or when opening it
         * throws.
         */
        private const val DIALOG_RESOURCE_BODY_UNSUPPORTED = 311
        /**
         * Bundle key under which ContentHashHolder keeps the hash of the content on screen across
         * recreation.
         */
        private const val CONTENT_HASH_STATE = "NOTE_LOADED_CONTENT_HASH"
    }

    /**
     * Display density read in createContentView. JSNotePaddingInterface divides pixel heights by
     * it, so a 300 px header at density 2.0 is reported to the page as 150.
     */
    internal var density: Float = 0.toFloat()
    internal lateinit var scrollContainer: FrameLayout
    /** The WebView to show the formatted note */
    internal var webView: EvernoteWebView? = null
    /**
     * Resource returned by a markup or edit activity as RESOURCE JSON. It is kept in the saved
     * state and consumed, then cleared, by the replace or append choice of dialog 307.
     */
    internal var draftResource: DraftResource? = null
    /**
     * Set from the note's content class at the end of each cleanup task and forced false by
     * setExtraKeyMode. It gates checkbox recording, lockability, the checkbox script and editNote.
     */
    internal var isEditable: Boolean = false
    private var mCurrentTitle: String? = null
    /**
     * True after the web view reported a load error, and false again when a new load starts. While
     * it is true, page callbacks keep the loading and error panel visible instead of hiding it.
     */
    internal var isPaused: Boolean = false
    @Volatile
    internal var isDestroyed: Boolean = false
    private var noteContainer: LinearLayout? = null
    internal lateinit var editSkittle: EditSkittle
    internal var resultUri: Uri? = null
    /**
     * Registered in onStart and unregistered in onStop. A BEGIN_MARKUP_ACTION broadcast must carry
     * extras, because the non-null assertion throws without them.
     */
    internal var mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isAttachedToActivity()) {
                return
            }
            val action = intent.action
            if (BEGIN_MARKUP_ACTION == action) {
                val extras = intent.extras
                sourceUri = Uri.parse(extras!!.getString(srcUriExtra))
                resultUri = Uri.parse(extras.getString(resultUriKey))
            }
        }
    }
    /**
     * Becomes true when a page finishes without an error. While it is false, checkSyncStatus may
     * show the low-memory bottom banner.
     */
    internal var mIsContentLoaded: Boolean = false
    /**
     * Outcome of a resource load task: the uri of the loaded data, its MIME type and its size in
     * bytes.
     */
    inner class LoadResult constructor() {
		var uri: Uri? = null
		var mime: String? = null
		var size: Long = 0
	}
    /**
     * Single instance registered with the page as CheckBoxBlockInterface; saveCheckBoxes reads it
     * and resets it.
     */
    internal val checkBoxBlockInterface = JSCheckBoxBlockInterface()
    /**
     * Collects checkbox toggles made inside the page so saveCheckBoxes can write them to the note
     * later. Its methods are called by the page, off the UI thread.
     */
    internal inner class JSCheckBoxBlockInterface : BaseHelper() {
        // Key handed to the draft helper together with the toggles. reset clears it, and while it
        // is empty hasCheckBoxChanges reports no change at all.
        var boxKey: String? = null
        // Maps a checkbox index to its latest checked state, so toggling the same box twice keeps
        // only the last value. The interface's own monitor guards it, the same lock saveCheckBoxes
        // takes.
        internal var checkedStates: MutableMap<Int, Boolean>

        init {
            this.checkedStates = HashMap()
        }

        // Called by the page when it sets up its checkbox blocks; it only logs the box count.
        @android.webkit.JavascriptInterface
        fun initCheckBoxBlock(maxCount: Int) {
            LOG.info("initCheckBoxBlock()::maxCount=$maxCount", null)
        }

        // Records a toggle only when the note is editable, a note cursor is loaded and the note
        // state is not read only; other toggles are dropped. Example: box 2 checked and then
        // unchecked leaves 2=false.
        @android.webkit.JavascriptInterface
        fun changeCheckBox(index: Int, checked: Boolean) {
            if (isEditable) {
                run {
                    if (noteHelper != null) {
                        if (!noteState.readOnly) {
                            // Same monitor as reset and saveCheckBoxes, so a toggle never lands
                            // between their copy and reset.
                            synchronized(this@JSCheckBoxBlockInterface) { checkedStates.put(index, checked) }
                        }
                    }
                }
            }
        }

        // Called by saveCheckBoxes after it has copied the states, so toggles already handed to
        // the writer are not sent a second time.
        @android.webkit.JavascriptInterface
        fun reset() {
            boxKey = null
            synchronized(this) { checkedStates.clear() }
        }
    }
    /**
     * One encrypted block waiting for a password. The page supplies the ciphertext, block index
     * and cipher; decryptContent fills decryptedContent, and the page collects the text through
     * getDecryptedContent with the same index.
     */
    internal inner class DecryptRequest(
        var encryptedContent: String,
        var blockIndex: Int,
        internal var mimeType: String?,
        var isEncrypted: Boolean
    ) {

        var decryptedContent: String? = null

        /** AES-encrypted block (otherwise RC2). */
        val encrypted: Boolean
            get() = isEncrypted
    }
    /**
     * If using markup, these Uris hold the original attachment, and the resulting image that the
     * draw editor generated.
     */
    internal var sourceUri: Uri? = null
    /**
     * Title of the note being moved or shown in note info. It is saved in the state while
     * currentUrl is set and cleared after the picker result.
     */
    internal var moveTitle: String? = null
    /**
     * Notebook guid used by the move and note-info lookups, by link parsing and by dialog 304; the
     * move result clears it.
     */
    @JvmField
    internal var notebookGuid: String? = null
    /**
     * Note title passed to the gallery; onNoteLoaded fills it from the cursor.
     */
    internal var noteTitle: String? = null
    /**
     * Created together with the web view and registered with the page as KeywordSearchInfo.
     */
    internal lateinit var keywordSearchInfo: JSKeywordSearchInfo
    /**
     * Holds at most one request at a time. JSNoteDecryptor creates one only while this is null;
     * getDecryptedContent, the retry dialog's Cancel or a decryption started while detached clears
     * it.
     */
    internal var decryptRequest: DecryptRequest? = null
    private val mediaClickListener = JSMediaClickListener()
    private val noteDecryptor = JSNoteDecryptor()
    // Set while the notebook picker is being opened, so it is not started twice
    @Volatile
    internal var isWebLoaded: Boolean = false
    /**
     * Serves showNoteInfo the same way: set while the note-info screen is being opened so a second
     * request is ignored, and cleared by result 107, by a failed query or when the fragment has
     * exited.
     */
    @Volatile
    internal var isJsReady: Boolean = false
    internal val mGestureState = NoteHintView()
    internal var headerImageView: ImageView? = null
    internal var headerTextView: TextView? = null
    internal var headerView: View? = null
    internal var highlightText: String? = null
    internal var loadStartTime: Long = 0
    internal var isRefreshPending: Boolean = false
    /**
     * Read from column 19 of the note row in message 102. When it is false, scanResources starts
     * lastOpenTime from cachedState.
     */
    private var isFirstLoad: Boolean = true
    /**
     * Callback for the lock check started by launchLockCheck, called off the UI thread. It clears
     * the running flag, returns early when detached, when the note is no longer lockable, on
     * result code 7 or when the screen is not resumed, and only then posts its UI reaction.
     */
    private val mActivationListener = object : SyvoTroManager.LockCallback {

        override fun onResult(result: SyncResult) {
            // Cleared before any early return, so onPause never treats a check as still running
            // once its answer has arrived.
            SyvoTroCheck.running = false
            val action = result.kind
            val resultCode = result.code
            if (!isAttachedToActivity()) {
                return
            }
            // Action 5 closes progress dialog 313 even when the checks below return early.
            if (action == 5) {
                mHandler.post(Runnable { betterRemoveDialog(313) })
            }

            if (!lockHelper.isLockable) {
                LOG.debug("lock:runnable note lockable check disabled", null)
                return
            }

            if (resultCode == 7) {
                LOG.error("lock: user auth has expired", null)
                return
            }

            if (!isActivityRunning()) {
                LOG.debug("lock:runnable activity is not running", null)
                return
            }

            LOG.debug("lock:callback called " + "action " + action + " result= " + "result " + resultCode + " time = " + System.currentTimeMillis(), null)

            // Runs on the callback thread, before the UI part is posted.
            handleLockResult(action, resultCode, result)

            // and the in the UI thread part...
            mHandler.post(Runnable {
                try {
                    if (!isAttachedToActivity()) {
                        return@Runnable
                    }

                    // Viewer avatars are replaced only when the result carries an avatar map.
                    result.avatarMap?.let { viewersView?.setViewers(it.values) }

                    // The action is mapped to a phase: FIRST reacts to the check result, SECOND
                    // closes dialog 313 and reports the follow-up result, and other phases are
                    // ignored.
                    val phase = ActivationResult.phaseOf(action)
                    when (phase) {

                        ActivationResult.FIRST
                        -> {
                            when (resultCode) {
                                // Code 1 for a note that is behind the server asks the user to
                                // refresh, unless an earlier prompt was swiped away
                                // (isLaterDismissed).
                                1   //CONTINUE
                                -> if (result.isUpdateNeeded()) {
                                    LOG.debug("lock:" + "action " + action + ", no user has lock, but usn is behind the server (local usn " + result.localUsn + ")", null)
                                    if (!lockHelper.isLaterDismissed) {
                                        showRefreshPrompt(true)
                                    } else {
                                        LOG.debug("user has dismissed refresh, continue ignoring updates", null)
                                    }
                                } else {
                                    LOG.debug("lock:" + "action " + action + ", no user has lock client is up to date", null)
                                }

                                // Codes 3, 4 and 6 clear isLockable, so later resumes and reloads
                                // stop starting checks for this note.
                                3, 4, 6
                                -> {
                                    LOG.debug("lock:" + "action " + action + ", error:" + "result " + resultCode + ", disabling lock check", null)
                                    disableLockCheck()
                                    onLockCheckFailed()
                                }

                                else -> {
                                    // Any other code reports the failure but keeps lockability, so
                                    // the next onResume checks again.
                                    LOG.debug("lock:" + "action " + action + ", error:" + "result " + resultCode, null)
                                    onLockCheckFailed()
                                }
                            }
                        }

                        ActivationResult.SECOND
                        -> {
                            betterRemoveDialog(313)
                            // Code 1 asks for a new note cursor (message 101) only when the result
                            // sets showError. Any other code shows a toast and refreshes the menu
                            // through onLockWriteFailed.
                            if (resultCode == 1) {
                                if (result.showError)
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
                    // Anything thrown by the UI part is logged here instead of escaping into the
                    // handler.
                    LOG.error(t, null)
                }
            })
        }
    }
    internal var processTextTask: AsyncTask<String, Void, String>? = null
    internal var loadContentTask: AsyncTask<Void, Void, String>? = null
    internal var loadSnippetTask: AsyncTask<Void, Void, String>? = null
    internal var resourceLoadTask: AsyncTask<Uri?, Void?, LoadResult?>? = null
    internal var uriCopyTask: AsyncTask<Uri?, Void?, Uri?>? = null
    internal var backgroundTask: AsyncTask<Void, Void, Void>? = null
    /**
     * Long presses reach the web view only once more than 1000 ms have passed since startTime,
     * which is set when the fragment is constructed. nanoTime differences are divided by 1,000,000
     * to get milliseconds, so 800,000,000 ns gives 800 and is not passed on.
     */
    private val gestureListener: GestureDetector.OnGestureListener = object : SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            if (isAttachedToActivity() && webView != null) {
                val diff = System.nanoTime() - startTime
                if (diff / 1000000 > 1000) {
                    webView!!.passOnLongClick2()
                }
            }
            LOG.debug("onLongPress()", null)
        }

        // A tap collapses the edit skittle; returning false leaves the touch event unconsumed.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            LOG.debug("onSingleTapUp()", null)
            editSkittle!!.setExpanded(false)
            return false
        }
    }
    /**
     * Created when the web view is first built. The touch listeners dereference it with !!, so
     * they must only be attached after that point.
     */
    internal var gestureDetector: GestureDetector? = null
    @SuppressLint("ClickableViewAccessibility")
    private val mTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            return gestureDetector!!.onTouchEvent(motionEvent)
        }
    }
    /**
     * Container for the web view.
     */
    internal lateinit var contentContainer: ViewGroup
    internal lateinit var bodyContainer: ViewGroup
    private var mInviteInfo: MessageInviteInfo? = null
    private var mAudioController: AudioController? = null
    /**
     * Set when the launch intent carries EXTRA_KEY; onPageFinished then starts the text and image
     * highlight tasks.
     */
    internal var extraKeyPresent: Boolean = false
    /**
     * Whether the note content should be fit to the screen.
     */
    internal var fitToScreen = true
    /**
     * Set by scanResources when the note holds an image, is not a web or mail clip and has an
     * empty or SHARED content class. Without it the fit_to_screen item is hidden.
     */
    internal var canFitToScreen = false
    /**
     * Restored from the saved state when FULL_SCREEN was saved; otherwise read from the intent,
     * with FULL_SCREEN_ONLY as its default.
     */
    private var fullScreen: Boolean = false
    private var fullScreenOnly: Boolean = false
    // Unregistered in onDestroy
    private var screenOffReceiver: BroadcastReceiver? = null
    internal lateinit var overlayContainer: ViewGroup
    /**
     * Removes its own pending posts before hiding the progress bar, so several scheduled hides
     * collapse into one. scheduleLoadingHide posts it and onPause removes it.
     */
    internal val hideLoadingRunnable = object : Runnable {
        override fun run() {
            mHandler.removeCallbacks(this)
            setLoadingVisible(false)
        }
    }
    /**
     * Message thread id from the intent's ExtraThreadId, -1 when absent; the edit intent carries
     * it only when positive.
     */
    internal var threadId: Long = 0
    /**
     * URL of the resource the context menu actions work on
     */
    internal var loadedUrl: String? = null
    /**
     * Index sent by the page with a media click, parsed to an int; null when the index is missing
     * or not a number.
     */
    internal var loadErrorCode: Int? = null
    /**
     * MIME type of the resource the context menu actions work on
     */
    internal var mimeType: String? = null
    /**
     * Set by scanResources as soon as the note has any resource row; with exporting enabled, it
     * shows the export_res item.
     */
    private var exportAvailable: Boolean = false
    /**
     * Business card view, created lazily by loadWebView3 inside its own scroll container.
     */
    @JvmField
    internal var bizCardView: View? = null
    /**
     * Contact strip created once, together with noteContainer; message 102 fills it with the
     * thread participants.
     */
    internal lateinit var threadUserInfoView: ThreadUserInfoView
    /**
     * URL opened by the open link context action
     */
    internal var linkUrl: String? = null
    /**
     * The menu resource inflated for the context menu.
     */
    internal var pageIndex = 0
    /**
     * Holds a notebook guid. refreshNoteState and the extras parsing store one here, and
     * saveCheckBoxes hands it to the draft helper for notes that are not linked.
     */
    private var currentNoteUrl: String? = null
    // Track if the bottom banner has been dismissed
    internal var bottomBannerDismissed = false
    // mark if the current clipped note is an article clip
    internal var isArticleClip = false
    // whether the clipped note can be clipped again
    internal var clipAgainAvailable = false
    /**
     * Whether the slideshow menu item is shown
     */
    internal var hasUncachedResource = false
    private var mUpsellableMimes: Boolean = false
    /**
     * Last-modified time of the temporary copy taken before markup; onActivityResult treats a
     * later time as a change. It is saved in the state and restored with -1 as the default.
     */
    private var modifiedTimestamp: Long = 0
    internal lateinit var slideOutLayout: SlideOutLayout
    private var mLinkedNoteGuids: List<String>? = null
    /**
     * Set right after loadWebView3 starts a load or reuses the page, and cleared at the start of
     * reloadNote3. onResume reloads while it is false, and the edit skittle waits for it.
     */
    @JvmField
    internal var isContentLoaded: Boolean = false
    /**
     * Bottom banner inflated from its stub on the first show; isLoadingViewVisible reports this
     * view's visibility.
     */
    private var loadingView: View? = null
    /**
     * Sum built by scanResources: cachedState when this is not the first load, plus the length of
     * every resource whose cached column is 0. Example: 500 plus uncached lengths 1000 and 2000
     * gives 3500.
     */
    private var lastOpenTime: Long = 0
    private lateinit var skittleController: SkittleController
    /**
     * False from the start of a reload until a page finishes without error; it enables the
     * slideshow and export items.
     */
    internal var actionsEnabled: Boolean = false
    private var mContentClass: ContentClass = ContentClass.DEFAULT
    private var pageNumber = 0
    /** Business info of the note's notebook (restrictions, in-current-business), read when permissions are set. */
    private var notebookInfo: com.evernote.provider.NotebookUtil.NotebookPermissionInfo? = null
    /**
     * Serialises the page callbacks, the progress hook, onDestroy's teardown and the exit check in
     * shouldOverrideUrlLoading, so a page event never runs halfway through teardown.
     */
    internal val pageLock = Any()
    /**
     * Tracks the hash of the note content on screen so that reloads can keep an unchanged page;
     * see ContentHashHolder.
     */
    internal val contentHash = ContentHashHolder()
    /**
     * Action of the refresh prompt; it reloads the note through reloadNote3.
     */
    private val mReloadClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L)
            reloadNote3()
        }
    }
    /**
     * What the user may do with the note, from the note's and notebook's restrictions.
     */
    @JvmField
    internal var permissions: NotePermissions? = null

    /**
     * The one setter for permissions; it is called from the UI thread and from workers.
     */
    internal fun setPermissions(notePermissions: NotePermissions?) {
        permissions = notePermissions
    }

    /**
     * Notebook restrictions of a linked note, taken from the intent's LINKED_NB_RESTRICTIONS flags
     * or from loadPermissions, and cleared for unlinked notes in updateNotebookInfo.
     */
    internal var notebookRestrictions: NotebookRestrictions? = null
    internal var isBusinessNotebook: Boolean = false
    /**
     * Notebook name from the cursor or from refreshNoteState; passed on to the note-info screen.
     */
    internal var notebookName: String? = null
    /**
     * Restrictions of the note itself, from NOTE_RESTRICTIONS in the intent or from the cursor;
     * updateNotebookInfo combines them with notebookRestrictions.
     */
    @JvmField
    internal var noteRestrictions: NoteRestrictions? = null
    // Shared (linked or business) note: the editor keeps a lock on it while open.
    internal var isShared: Boolean = false
    /**
     * When non-empty, onResume tracks the page as a business or joined note view;
     * appendMarkupResource also hands it to the draft helper.
     */
    internal var partnerNotePartnerId: String? = null
    /**
     * Queried on each reload until it becomes true; after that the cleanup task skips the query.
     */
    internal var linkedNotebookLoaded: Boolean = false

    // Lock state of the open note (lockable, last editor, refresh prompt dismissed), kept in the
    // saved state bundle.
    internal val lockHelper = SyvoTroInfo(null)
    // Dialog shown when the state was saved; shown again after recreation.
    internal var displayedDialogId: Int = -1
    /**
     * Task cancelled when the user cancels loading dialog 306.
     */
    internal var progressTask: AsyncTask<*, *, *>? = null
    /**
     * Last intent that handleIntent6 handled to the end.
     */
    internal var lastIntent: Intent? = null
    /**
     * Guards the swap of noteHelper in message 101.
     */
    private val helperLock = Any()
    /**
     * Serialises the parsing of links and extras in handleIntent6.
     */
    private val intentLock = Any()
    /**
     * Serialises the checkbox writers, so two saves started close together write one after the
     * other.
     */
    private val saveLock = Any()

    internal lateinit var customActionBarView: LinearLayout
    internal lateinit var actionBarButton: View
    internal lateinit var infoCardContainer: FrameLayout
    internal lateinit var thumbView: View
    /**
     * Viewer avatars updated by the lock callback.
     */
    internal var viewersView: ViewPresenceLayout? = null
    /**
     * View whose animation onPause clears while a lock check is running.
     */
    internal var lockCheckView: View? = null

    // The content source handed to sync refreshes: the open note's guid.
    internal val lockListener: ContentSource = object : ContentSource {
        // No uri is offered, so refreshes identify the note by its guid alone.
        override fun getUri(): String? = null
        override fun getGuid(): String? = getNoteGuid()
    }

    /**
     * Lock callbacks need all three: attached, not finishing and resumed.
     */
    internal fun isActivityRunning(): Boolean = isAttachedToActivity() && !mActivity.isFinishing && isResumed

    /**
     * False while permissions are still unknown.
     */
    internal fun isReadOnlyNote(): Boolean = permissions?.noUpdateContent ?: false

    // Set from the launch intent ("NOTE_DELETED"): a note opened from the trash.
    internal var isInTrash: Boolean = false

    /**
     * Both this and isNoteDeleted report the NOTE_DELETED flag read from the intent.
     */
    internal fun isNoteInTrash(): Boolean = isInTrash

    internal fun isNoteDeleted(): Boolean = isInTrash

    /**
     * Reads EXTRA_SUPPRESS_BANNERS from the activity's intent; message 102 then skips the size and
     * account banners.
     */
    internal fun isBannerSuppressed(): Boolean = mActivity.intent?.getBooleanExtra("EXTRA_SUPPRESS_BANNERS", false) ?: false

    /**
     * Dialog 306 is the cancelable loading dialog; cancelling it cancels progressTask.
     */
    internal fun toggleLoadingDialog(show: Boolean) {
        if (show) betterShowDialog(306) else betterRemoveDialog(306)
    }

    // Asks again for the password of the pending encrypted block; OK runs decryptContent.
    internal fun showRetryDialog() {
        // Needs an attached activity. Cancel clears decryptRequest so the page can ask for another
        // block; dismissing with back keeps the request, and new decrypt calls from the page are
        // ignored until something clears it.
        if (!isAttachedToActivity()) return
        val input = EditText(mActivity)
        // The password input masks the typed text.
        input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.password_required)
            .setView(input)
            .setCancelable(true)
            .setPositiveButton(R.string.ok) { _, _ -> decryptContent(input.text.toString()) }
            .setNegativeButton(R.string.cancel) { _, _ -> decryptRequest = null }
            .show()
    }

    /**
     * Rebuilds the options menu; does nothing while detached.
     */
    internal fun refreshOptionsMenu() {
        if (isAttachedToActivity()) {
            mActivity.invalidateOptionsMenu()
        }
    }

    /**
     * Does nothing before the first note cursor exists.
     */
    internal fun refreshNoteView() {
        if (noteHelper != null) {
            noteHeader.refresh()
            refreshOptionsMenu()
        }
    }

    /**
     * Menu-style button that opens dialog dialogId; createContentView passes 318, the work chat
     * explanation.
     */
    internal fun createActionBarButton(dialogId: Int): View {
        val button = ImageView(mActivity)
        button.setImageResource(android.R.drawable.ic_menu_more)
        button.setOnClickListener { betterShowDialog(dialogId) }
        return button
    }

    // --- note lock check (shared notes) ---

    internal fun refreshSyvoTro() {
        // Lockable only for linked or business notes that are editable. In the cleanup task this
        // runs before isEditable is recomputed, so it sees the value from the previous load.
        lockHelper.isLockable = (isLinked || isBusiness) && isEditable
    }

    internal fun updateLockState() {
        // Starts a check only when the note is lockable and the screen is resumed.
        if (lockHelper.isLockable && isActivityRunning()) {
            launchLockCheck()
        }
    }

    internal fun launchLockCheck() {
        // No guid means no check. mActivationListener clears the running flag again when the
        // answer arrives.
        val guid = getNoteGuid() ?: return
        SyvoTroCheck.running = true
        SyvoTroManager.forAccount(getAccount()).acquireLock(guid, isLinked, isBusiness, mActivationListener)
    }

    internal fun disableLockCheck() {
        // Clearing lockability stops further checks for this note until refreshSyvoTro recomputes
        // it.
        lockHelper.isLockable = false
    }

    /**
     * Only logs the results that carry an error.
     */
    internal fun handleLockResult(action: Int, resultCode: Int, result: SyncResult) {
        // A result that carries an error leaves the lock state as it is; the UI part reports it.
        if (result.error != null) {
            LOG.info("lock: result " + resultCode + " for action " + action, result.error)
        }
    }

    /**
     * Only logs; the lock callback calls it when a check fails.
     */
    internal fun onLockCheckFailed() {
        LOG.info("lock: check failed for " + getNoteGuid(), null)
    }

    // --- editor, menu and load helpers ---

    /** The editor intent for the open note (NewNoteActivity, type 4 = edit existing). */
    internal fun createEditIntent(): Intent {
        val intent = Intent()
        intent.putExtra("NOTE_TYPE", 4)
        intent.putExtra("ACTION_CAUSE", 1)
        noteHelper?.let { intent.putExtra("CONTENT_CLASS", it.getContentClass(0)) }
        if (threadId > 0L) {
            intent.putExtra("ExtraThreadId", threadId)
        }
        // The guid comes from the cursor and falls back to getNoteGuid; the linked notebook guid
        // is added only for linked notes and the thread id only when positive.
        intent.putExtra("note_guid", noteHelper?.getGuid(0) ?: getNoteGuid())
        if (isLinked) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid)
        }
        // Passes the current lockability to the editor.
        intent.putExtra("note_lock", lockHelper.isLockable)
        intent.putExtra("force_edit", true)
        intent.setClass(mActivity, NewNoteActivity::class.java)
        return intent
    }

    /** Own notes are not restricted by notebook sharing privileges. */
    internal fun hasUnrestrictedAccess(): Boolean = !isLinked && !isBusiness

    /** The business card view keeps the note's linked notebook (null: own). */
    internal fun updateLinkedNotebook(guid: String?) {
        (bizCardView as? CardscanBizCardView)?.setLinkedNotebookGuid(guid)
    }

    /** A fresh cursor of the note's row (null when there is no note or it cannot be read). */
    override fun createNoteHelper(): NoteListCursor? {
        val guid = getNoteGuid() ?: return null
        // Builds the cursor for the note guid, using the linked tables when isLinked is set.
        return NoteListCursor.forPublicShare(account, guid, isLinked)
    }

    /** Whether the stored note has a higher update count than the one shown. */
    internal fun hasNewerVersion(): Boolean {
        // Called on a worker for SYNC_DONE. The fresh cursor is released in finally, even when
        // reading its update count throws.
        val shown = noteHelper ?: return false
        val stored = createNoteHelper() ?: return false
        return try {
            stored.getUsn(0) > shown.getUsn(0)
        } finally {
            stored.releaseResources()
        }
    }

    /** The note was opened from a public share link (the opener says so in its intent). */
    internal fun isPublicSharedNote(): Boolean =
        launchIntent?.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false) == true

    /** Opened with an EXTRA_KEY: the note is shown read only (no editing skittle). */
    private var extraKeyMode: Boolean = false

    /**
     * Turning the mode off does not make the note editable again; the next cleanup task sets
     * isEditable from the content class.
     */
    internal fun setExtraKeyMode(enabled: Boolean) {
        extraKeyMode = enabled
        if (enabled) {
            isEditable = false
        }
    }

    internal fun setupMenuItem(item: MenuItem, enabled: Boolean) {
        // Always visible; only its enabled state varies.
        item.isVisible = true
        item.isEnabled = enabled
    }

    internal fun updateGuid(guid: String?) {
        // The active guid always follows; the note guid changes only for a different, non-null
        // value.
        mActiveGuid = guid
        if (guid != null && guid != getNoteGuid()) {
            setNoteGuid(guid)
        }
    }

    /** Clears a text selection left in the web view by the previous note. */
    internal fun clearSelection() {
        // Removing focus ends a selection left over from the previous note.
        webView?.clearFocus()
    }

    /**
     * A note reopened for another account cannot be shown in this screen: it is closed and true
     * is returned. The same (or no) account gives false.
     */
    internal fun handleAccountChange(newAccount: BaseAccount?): Boolean {
        // The same account or no account keeps the screen open.
        if (newAccount == null || newAccount == getAccount()) {
            return false
        }
        finishActivity()
        return true
    }

    /**
     * Checks that the account may still read the note. When it may not, onLost runs on the UI
     * thread and the second value is true (stop loading).
     */
    @WorkerThread
    internal fun verifyNoteAccess(account: BaseAccount, guid: String?, intent: Intent?, onLost: Runnable): Pair<Boolean, Boolean> {
        // Unlinked, non-business notes and a missing guid skip the check. A failed permission
        // query counts as readable, so loading goes on.
        if (guid == null || hasUnrestrictedAccess()) {
            return Pair(true, false)
        }
        return try {
            val perms = NotePermissionHelper.loadNotePermissions(account, guid)
            // Lost read access posts onLost to the UI thread and tells the caller to stop loading.
            if (perms.noRead) {
                mHandler.post(onLost)
                Pair(false, true)
            } else {
                Pair(true, false)
            }
        } catch (e: Exception) {
            LOG.error("verifyNoteAccess", e)
            Pair(true, false)
        }
    }

    /** Edit result (request 2): the editor saved; the note is reloaded with its new content. */
    internal fun handleResultIntent(data: Intent?) {
        // A guid returned by the editor replaces the current one before the refresh.
        val newGuid = data?.getStringExtra("note_guid")
        if (newGuid != null) {
            updateGuid(newGuid)
        }
        refreshNote()
    }

    internal fun restoreNote() {
        // Restores on a plain thread; on success the screen closes if still attached, on failure
        // the error is only logged.
        val guid = getNoteGuid() ?: return
        val linked = isLinkedNote
        Thread {
            try {
                // Restores into the notes table that matches the note's linked flag.
                getAccount().notes().restoreNote(guid, ProviderContract.getNotesUri(true, linked), true, true)
                mHandler.post { if (isAttachedToActivity()) finishActivity() }
            } catch (e: Exception) {
                LOG.error("restoreNote", e)
            }
        }.start()
    }

    internal fun expungeNote() {
        // Same pattern as restoreNote: expunge on a plain thread, close on success, log on
        // failure.
        val guid = getNoteGuid() ?: return
        Thread {
            try {
                getAccount().notes().expungeNote2(guid)
                mHandler.post { if (isAttachedToActivity()) finishActivity() }
            } catch (e: Exception) {
                LOG.error("expungeNote", e)
            }
        }.start()
    }

    /** Dialog 322: the attachment could not be opened (no app handles its type). */
    internal fun buildOpenAttachmentErrorDialog(): Dialog =
        ENAlertDialogBuilder(mActivity)
            .setMessage(R.string.no_app_found)
            .setPositiveButton(R.string.ok) { _, _ -> betterRemoveDialog(322) }
            .create()

    /** Dialog 318: explains the work chat button next to the note title. */
    internal fun buildWorkChatEducationDialog(): Dialog =
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.work_chat)
            .setMessage(R.string.back_to_work_chat_from_note_tooltip_title)
            .setPositiveButton(R.string.ok) { _, _ -> betterRemoveDialog(318) }
            .create()

    /**
     * Saves the resource behind url (a content uri of the note) into the public Downloads folder
     * under its file name, off the UI thread; a toast names the saved file.
     */
    internal fun saveResource(account: BaseAccount, url: String?, noteGuid: String?, isLinked: Boolean) {
        // A null url ends here without any message.
        val uri = url?.let { Uri.parse(it) } ?: return
        // The application context outlives the fragment, so the worker and its toast do not keep
        // the activity.
        val appContext = mActivity.applicationContext
        Thread {
            try {
                // The file name falls back to the note guid, then to the word attachment.
                val name = ResourceUtils.getFileName(account, uri) ?: (noteGuid ?: "attachment")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                dir.mkdirs()
                // A file of the same name in Downloads is overwritten.
                val out = File(dir, name)
                appContext.contentResolver.openInputStream(uri)?.use { input ->
                    out.outputStream().use { output -> input.copyTo(output) }
                }
                // The saved path is shown from the UI thread.
                mHandler.post {
                    Toast.makeText(appContext, appContext.getString(R.string.saved_into, out.absolutePath), Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                LOG.error("saveResource()::failed for " + url + " linked=" + isLinked, e)
                // Any failure, storage errors included, ends with the generic failure toast.
                mHandler.post { ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0) }
            }
        }.start()
    }

    // --- banners above the note (info card container) ---

    private fun showInfoBanner(title: String?, description: CharSequence?) {
        // Replaces any banner already shown; dismissing it empties and hides the container.
        if (!isAttachedToActivity()) return
        val banner = EvernoteBanner(mActivity)
        banner.setTitle(title)
        banner.setDescription(description)
        banner.setOnDismissListener(object : EvernoteBanner.DismissListener {
            override fun onDismiss() {
                hideBanners()
            }
        })
        infoCardContainer.removeAllViews()
        infoCardContainer.addView(banner)
        infoCardContainer.visibility = View.VISIBLE
    }

    /** The note's header layout text, shown as a banner. */
    internal fun showHeaderBanner() {
        // Shows the header layouts text as the banner description, without a title.
        showInfoBanner(null, headerLayouts)
    }

    internal fun showAccountBanner(userId: Int) {
        // Shows the account's email under the conflict title.
        showInfoBanner(mActivity.getString(R.string.note_conflict_title), account.info.email)
    }

    internal fun showStateBanner() {
        // Same conflict title, without a description.
        showInfoBanner(mActivity.getString(R.string.note_conflict_title), null)
    }

    internal fun hideBanners() {
        // Does nothing until createContentView has set the container.
        if (this::infoCardContainer.isInitialized) {
            infoCardContainer.removeAllViews()
            infoCardContainer.visibility = View.GONE
        }
    }

    internal fun onLockWriteFailed() {
        // Logs and rebuilds the menu after a failed follow-up lock result.
        LOG.info("lock: write failed for " + getNoteGuid(), null)
        refreshOptionsMenu()
    }

    /**
     * The note's header layouts (app-specific note types) and the app filters they map to.
     */
    internal var headerLayouts: String? = null
    /**
     * headerLayouts is filled on a worker in message 101 from the note's content class value; when
     * non-empty, message 102 shows it ahead of every other banner. The filters are looked up only
     * for a non-null value.
     */
    internal var appFilters: Any? = null

    /**
     * A conflicting copy of the note being shown, kept across recreation.
     */
    internal var conflictGuid: String? = null
    /**
     * Restored from the state only when conflictGuid is present.
     */
    internal var conflictDate: Long = 0

    /**
     * The view that shows the note's body, placed in the note container.
     */
    internal var noteContentView: View? = null

    /**
     * The single refresh prompt currently shown, if any.
     */
    private var refreshPrompt: Snackbar? = null

    /**
     * Shows (or takes away) the prompt saying the note changed elsewhere; its action reloads the
     * note. Dismissing it by hand keeps later prompts silent.
     */
    internal fun showRefreshPrompt(show: Boolean) {
        if (!show) {
            refreshPrompt?.dismiss()
            refreshPrompt = null
            return
        }
        val root = view ?: return
        // A prompt that is already visible is not stacked with another.
        if (refreshPrompt?.isShown == true) {
            return
        }
        refreshPrompt = Snackbar.make(root, R.string.note_updated, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.puck_refresh, mReloadClickListener)
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // Only a swipe counts as dismissing, and it stops later update prompts;
                        // tapping refresh or a programmatic dismiss leaves the flag as it is.
                        if (event == DISMISS_EVENT_SWIPE) {
                            lockHelper.isLaterDismissed = true
                        }
                    }
                })
        refreshPrompt!!.show()
    }

    /**
     * Shows or hides the loading progress while the note content loads.
     */
    internal fun setLoadingVisible(visible: Boolean) {
        if (isAttachedToActivity) {
            // Drives the activity's thin progress bar.
            mActivity.setSmoothProgressBarVisibility(visible)
        }
    }

    internal fun clearThumbAnimation() {
        // Posted to the view because the cleanup task calls this from its background thread.
        if (this::thumbView.isInitialized && thumbView.getAnimation() != null) {
            thumbView.post(Runnable { thumbView.clearAnimation() })
        }
    }
    private fun hasCheckBoxChanges(): Boolean {
        // Toggles count only with a key to save them under. handleSyncEvent skips refreshes while
        // this is true, so a reload does not drop unsaved toggles.
        return !checkBoxBlockInterface.checkedStates.isEmpty() && !TextUtils.isEmpty(checkBoxBlockInterface.boxKey)
    }
    private fun showViewOrEditDialog(attachmentUri: Uri, filename: String?, mime: String?) {
        // Offered when the attachment can be both viewed and edited and no default action is
        // stored; a failure behind either button shows dialog 311.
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
                    // An unknown MIME type is passed as an empty string.
                    openAttachment(attachmentUri, mime ?: "")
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
        // Only PDFs, compared without regard to case; any other type does nothing.
        if ("application/pdf" == mime.toLowerCase()) {
            try {
                Tracker.trackEvent("internal_android_click", "NoteViewFragment", "daltetroPDF", 0L)
                sourceUri = attachmentUri
                // The attachment is copied into a temporary file that the markup activity edits;
                // sourceUri keeps the original for the later replace.
                resultUri = DisplayUtils.createTempFileUri(filename, mime, true)
                mActivity.contentResolver.openFileDescriptor(attachmentUri, "r")!!.use { pfd ->
                    FileInputStream(pfd.fileDescriptor).use { FileUtils2.copy(it, File(resultUri!!.path)) }
                }
                // Recorded so that onActivityResult can tell whether the copy was changed.
                modifiedTimestamp = FileUtils2.lastModified(resultUri)

                val newIntent = Intent()
                AppComponents.accountManager().addAccountExtraToIntent(newIntent, account)
                newIntent.setClass(mActivity, MarkupPDFActivity::class.java)

                // The premium flag extra follows the PDF annotation feature for this account.
                if (AppComponents.features().isFeatureEnabled(FeatureFlags.Feature.PDF_ANNOTATION, getAccount()))
                    newIntent.putExtra("is_evernote_premium", true)
                else
                    newIntent.putExtra("is_evernote_premium", false)
                newIntent.action = "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION"
                newIntent.setDataAndType(resultUri, mime)
                newIntent.putExtra("NOTE_GUID", getNoteGuid())
                // Request 105 shares its result handling with request 103.
                startActivityForResult(newIntent, 105)
            } catch (e: Exception) {
                // Any failure while copying or launching ends with the no-app toast.
                Toast.makeText(mActivity.getApplicationContext(), com.obnevio.evertask.R.string.no_app_found, Toast.LENGTH_LONG).show()
            }

        }
    }
    /**
     * Captured once at construction; the long-press delay is measured from here.
     */
    internal var startTime = System.nanoTime()
    /**
     * Copies the pending toggles under the interface lock, resets them, and writes them on a new
     * thread. Message 102, onPause and handleIntent6 call it, so toggles are written before the
     * note changes or the screen goes away.
     */
    private fun saveCheckBoxes() {
        LOG.info("updateCheckBoxes()::count=" + checkBoxBlockInterface.checkedStates.size, null)
        if (hasCheckBoxChanges()) {
            LOG.info("updateCheckBox() - checkboxes changed", null)

            synchronized(checkBoxBlockInterface) {
                // Two parallel arrays in map iteration order; example: {0=true, 3=false} gives
                // keys [0, 3] and values [true, false].
                val checkKeys = IntArray(checkBoxBlockInterface.checkedStates.size)
                val values = BooleanArray(checkKeys.size)

                var i = 0
                for (id in checkBoxBlockInterface.checkedStates.keys) {
                    checkKeys[i] = id
                    values[i] = checkBoxBlockInterface.checkedStates[id]!!
                    i++
                }

                val boxKey = checkBoxBlockInterface.boxKey
                // Linked notes pass the linked notebook guid, other notes the notebook guid held
                // in currentNoteUrl.
                val url = if (isLinked) linkedNotebookGuid else currentNoteUrl

                Thread(Runnable {
                    // saveLock makes concurrent saves run one at a time; the draft JSON is written
                    // first, and a failure there does not stop the checkbox update.
                    synchronized(saveLock) {
                        try {
                            NoteMerger.writeDraftJson(account, getNoteGuid(), isLinked)
                        } catch (exc: Throwable) {
                            LOG.error(exc, exc)
                        }

                        try {
                            val h = DraftEditHelper(boxKey, url, isLinked, account.info)
                            h.updateCheckBoxes(mActivity.applicationContext, account, checkKeys, values, false)
                        } catch (e2: Exception) {
                            LOG.error("DraftEditHelper error=" + e2.toString(), e2)
                        }
                    }
                }).start()

                // Reset inside the same lock as the copy, so no toggle can arrive between the two.
                checkBoxBlockInterface.reset()
            }
        }
    }
    private fun updateMenuItems(menu: Menu): Boolean {
        // Trash notes show only expunge, when permitted, and restore; every other item needs a
        // loaded cursor and a note outside the trash. The result tells updateMenu whether to go
        // on.
        val loaded = noteHelper != null
        val menuItems = ToolbarUtils.getMenuItems(menu)
        for (menuItem in menuItems) {
            when (menuItem.itemId) {
                com.obnevio.evertask.R.id.expunge_note -> menuItem.isVisible = isNoteInTrash() && !(permissions?.noExpungeNote ?: false)
                com.obnevio.evertask.R.id.restore_note -> menuItem.isVisible = isNoteInTrash()
                else -> menuItem.isVisible = loaded && !isNoteInTrash()
            }
        }
        return loaded && !isNoteInTrash()
    }
    // Keeps the header container scrolled in step with the web view.
    private fun syncHeaderScroll() {
        // Inside the header height the container follows the page while the slide-out is
        // collapsed, and at the very top an expanded slide-out is reset to rest; beyond it the
        // container follows only when collapsed and idle. Example: header 200, scrollY 150,
        // collapsed: the container scrolls to 150.
        val scrollY = webView!!.scrollY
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
        // Only linked notes have notebook restrictions to fetch.
        if (!isLinked) {
            return
        }
        // Remembers whether restrictions were already known; the placeholder makes a later call
        // find some.
        val protectedView = notebookRestrictions != null
        if (notebookRestrictions == null) {
            notebookRestrictions = NotebookRestrictions()
        }
        val thr = Thread(Runnable {
            try {
                // Blocking fetch, run on this worker thread.
                val result = NotePermissionHelper.getNotebookRestrictions(getAccount(), linkedNotebookGuid).blockingGet() as NotebookRestrictions?
                if (protectedView && notebookRestrictions == result)
                // permissions did not change
                {
                    return@Runnable
                }

                // A changed or first result is stored and triggers a full refresh through
                // reloadNote2.
                notebookRestrictions = result

                // The reload is posted to the UI thread; the view refresh below is posted only
                // for a non-null result.
                mHandler.post { if (isAttachedToActivity()) reloadNote2() }

                if (result != null) {
                    mHandler.post(Runnable {
                        if (isAttachedToActivity()) {
                            refreshNoteView()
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
        // Only acts before a page has finished and while the sync status is 1 with the low-memory
        // flag set; otherwise a visible banner is hidden.
        if (!mIsContentLoaded && account.info.getSyncStatus().status == 1
                && account.info.getSyncStatus().lowMemory) {
            // A note that is not cached shows the banner at once, unless it is already visible.
            if (!account.notes()
                            .isNoteCached(getNoteGuid(), isLinked)) {
                if (!isLoadingViewVisible()) setBottomBannerVisible(true)
                return
            }

            // A worker downloads the note and compares update counts; the banner is toggled when
            // its visibility differs from newer-on-server. Example: local count 10, server count
            // 12 and a hidden banner posts a show.
            val checkThread = Thread(Runnable {
                try {
                    val todoNote = NoteSyncHelper.getInstance().downloadNote(account, getNoteGuid())
                    val currentTodoUSN = account.notes()
                            .getCurrentUsn2(getNoteGuid(), isLinked)
                    LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (currentTodoUSN < todoNote.updateSequenceNum), null)
                    val isShown = isLoadingViewVisible()
                    if (isShown != currentTodoUSN < todoNote.updateSequenceNum) {
                        // View changes go back to the UI thread.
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
        // Only the two sync status keys run the check again.
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            checkSyncStatus()
        }
    }
	/**
	 * Length of the edit copy taken by openAttachmentForEdit.
	 */
	private var editFileSize: Long = 0
	private var itemCount: Int = 0
	/**
	 * Linked note guids read for the note on each reloadNote3.
	 */
	private var linkedNoteGuids: List<String>? = null
    /**
     * Created in createContentView; later calls use it with !!.
     */
    private lateinit var audioController: AudioController
	internal var loadCount: Int = 0
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            return gestureDetector!!.onTouchEvent(event)
        }
    }
        /**
         * Resource download task (DownloadResourceTask); cancelled and cleared before a new load.
         */
        internal var editTask: AsyncTask<Uri?, Void?, LoadResult?>? = null
    	/**
    	 * Current LoadWebTask; cancelled when a changed page has to be loaded again.
    	 */
    	internal var copyTask: AsyncTask<Uri?, Void?, Uri?>? = null
	    /**
	     * Background task of reloadNote3; cancelled by the next reload, by onPause and by
	     * onDestroy.
	     */
	    internal var cleanupTask: AsyncTask<Void, Void, Void>? = null
    /**
     * Registered with the page as Clipper; the links added by appendMarkupLink call its two
     * methods. Page calls arrive off the UI thread, so both post their work to the handler.
     */
    internal inner class ClipperJSInterface : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun clipAgain() {
            mHandler.post { betterShowDialog(314) }
        }

        @android.webkit.JavascriptInterface
        fun viewOriginal() {
            Tracker.trackEvent("web_clipper", "pending_clip", "view_original", 0L)
            mHandler.post {
                val srcUri = noteHelper!!.getSourceUrl(0)
                val normalizedUri = if (srcUri.startsWith("http")) srcUri else "http://$srcUri"
                // Request -1 means no result is expected.
                startActivityForResult2(Intent("android.intent.action.VIEW").setData(Uri.parse(normalizedUri)), -1)
            }
        }
    }
    /**
     * Registered with the page as NotePadding; tells it how much room the header above and the
     * skittle below take, in CSS pixels.
     */
    internal inner class JSNotePaddingInterface : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun onScroll() {
        }

        @android.webkit.JavascriptInterface
        fun getTopPadding(): Int {
            // Header height in pixels divided by density; 300 px at 2.0 gives 150.
            return (scrollContainer!!.height / density).toInt()
        }

        @android.webkit.JavascriptInterface
        fun getBottomPadding(): Int {
            return (editSkittle!!.height / density).toInt()
        }
    }
    internal inner class JSSDKVersionInterface : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun getSdkVersion(): Int {
            // Lets the page script adapt to the platform level.
            return android.os.Build.VERSION.SDK_INT
        }
    }
    /**
     * Copies the attachment into an edit file, records its length and starts ACTION_EDIT for
     * request 105 when some app handles it; otherwise, or on any failure, shows the no-app toast.
     */
    internal fun openAttachmentForEdit(uri: Uri?, name: String?, mime: String?) {
		try {
			Tracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0L)
			sourceUri = uri
			resultUri = DisplayUtils.createEditFileUri(name, mime, true)
			ContentUriFiles.copyUriToFile(mActivity, getNoteGuid(), uri, File(resultUri!!.path))
			editFileSize = FileUtils2.getLength(resultUri)
			val intent = Intent("android.intent.action.EDIT")
					.setDataAndType(resultUri, mime)
			intent.putExtra("is_evernote_premium",
					AppComponents.features().isEnabled(FeatureFlags.Feature.PDF_ANNOTATION, account))
			if (ActivityUtil.queryFilteredActivities(intent).size > 0) {
				// Storage migration is paused before another app opens the copy.
				StorageMigrationJob.pauseService2()
				startActivityForResult(intent, 105)
			} else {
				Tracker.trackEvent("internal_android_show", "NoteViewFragment", "NoEditAttachmentFound", 0L)
				ToastUtils.showMessageWithGravity(R.string.no_app_found, 1, 0)
			}
		} catch (e: Exception) {
			ToastUtils.showMessageWithGravity(R.string.no_app_found, 1, 0)
		}
	}
    fun editNote() {
        // Requires editable content, a loaded cursor and update permission. A content-class app
        // takes precedence over the built-in editor, which reports back on request 100.
        if (isEditable && noteHelper != null && !(permissions?.noUpdateContent ?: false)) {
            if (launchContentClassApp(true, false)) {
                return
            }
            val intent = createEditIntent()
            audioController!!.stop2()
            super.startActivityForResult2(intent, 100)
        }
    }
    // Looks up the name of the workspace that holds the given linked notebook
    @WorkerThread
    internal fun getWorkspaceName(account: BaseAccount, notebookGuid: String?): String? {
        // Only linked notebooks are looked up in workspaces here; other notebooks give null.
        if (isLinked) {
            val workspaceGuid = account.linkedNotebooks().getWorkspaceGuid(notebookGuid)
            if (workspaceGuid != null) {
                // Blocking lookup: an error becomes an empty name, and an empty name becomes null.
                return account.workspaceDao().getWorkspaceName(workspaceGuid)
                        .onErrorReturnItem("")
                        .blockingGet()
                        .takeIf { it.isNotEmpty() }
            }
        }
        return null
    }
    internal fun handleAudioPlayback(uri: Uri?): Boolean {
        // Plays with the shown note title; any failure shows a WAV-specific or a general message,
        // stops playback and returns false.
        try {
            audioController!!.play(mActivity, uri, titleView.text.toString())
            return true
        } catch (e: Throwable) {
            LOG.error("handleAudioPlayback()::error", e)
            val mime = mimeType
            if (mime != null && mime.contains("wav")) {
                ToastUtils.showMessageWithGravity(R.string.wav_audio_playback_error, 0, 0)
            } else {
                ToastUtils.showMessageWithGravity(R.string.audio_playback_error, 0, 0)
            }
            audioController!!.stop2()
            return false
        }
    }
    internal fun launchContentClassApp(skipInAppEditable: Boolean, finishAfterLaunch: Boolean): Boolean {
        // Returns true only when a content-class app was started. IN_APP_EDITABLE notes stay in
        // this screen when skipInAppEditable is set; message 101 passes finishAfterLaunch so this
        // screen closes behind the app.
        val contentClass = noteHelper!!.getContentClassParsed(0)
        if (skipInAppEditable && ContentClass.IN_APP_EDITABLE == contentClass) {
            return false
        }
        if (contentClass.getAppHelper() != null) {
            val cursor = noteHelper!!
            // column 25 must be unset for the content class app to be launched
            if (cursor !is NoteCursorWrapper && cursor.getInt(0, 25) == 0) {
                val intent = Intent(mActivity.applicationContext, ContentClassAppLaunchActivity::class.java)
                intent.putExtra("NOTE_GUID", noteHelper!!.getGuid(0))
                intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid)
                contentClass.copyTo(intent)
                audioController!!.stop2()
                super.startActivityForResult2(intent, -1)
                if (finishAfterLaunch) {
                    finishActivity()
                }
                return true
            }
        }
        return false
    }
    /**
     * Content class of the open note, from the saved state, the intent or the cursor; it decides
     * between the business card view and the web view.
     */
    private var contentClass: ContentClass = ContentClass.DEFAULT
    /**
     * Total length of the image resources without ink signature, summed by scanResources; above
     * 100 MB the reload is cancelled.
     */
    internal var fileSize: Long = 0
    /**
     * The one-time block in the cleanup task runs while this is false.
     */
    internal var checkboxesReady = false
    override fun showNoteNotFoundDialog() {

        // A note held in an external database shows no dialog.
        if (!TextUtils.isEmpty(DbMigrationHelper.getExternalDatabase(mActivity))) {
            return  // Note is located in other database
        }

        // A linked notebook that has been refreshed offers the sync-mode dialog 304 instead of the
        // plain error.
        if (isLinked && linkedNotebookGuid != null && account.linkedNotebooks().isLinkedNotebookRefreshed(linkedNotebookGuid)) {
            betterShowDialog(304)
        } else {
            LOG.debug("show 'note not found' dialog because the helper couldn't be created", null)
            betterShowDialog(302, R.string.note_not_found_helpful)
        }
    }
    /**
     * Once progress passes 25, the page is asked to set up its checkbox blocks for editable notes
     * without a content class; this repeats for every later progress update.
     */
    internal inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {

            if (!isAttachedToActivity()) {
                return
            }
            if (newProgress > 25) {
                // Under pageLock so the exit flag and the web view cannot be torn down meanwhile.
                synchronized(pageLock) {
                    if (!mbIsExited && isEditable && TextUtils.isEmpty(noteHelper?.getContentClass(0))) {
                        webView!!.loadUrl("javascript:initCheckBoxBlocks();")
                    }
                }
            }
            super.onProgressChanged(view, newProgress)
        }

    }
    internal fun isLoadingViewVisible(): Boolean {
        // Reports whether the bottom banner view exists and is visible.
        return !(loadingView == null || loadingView!!.visibility != View.VISIBLE)
    }
    override fun registerIntentActions(filter: IntentFilter) {
		// These are the actions handleSyncEvent handles.
		filter.addAction("com.obnevio.action.CONTENT_DONE")
		filter.addAction("com.obnevio.action.CHUNK_DONE")
		filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
		filter.addAction("com.obnevio.action.NOTE_UPLOADED")
		filter.addAction("com.obnevio.action.REMINDER_UPDATED")
		filter.addAction("com.obnevio.action.CORRUPTION_CLEARED")
		filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
		filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
		filter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
		filter.addAction("com.obnevio.action.SYNC_DONE")
	}
    /**
     * Starts a full reload: disables actions, hides the page unless its content hash is unchanged,
     * and runs a background task that checks the lock, scans resources and recomputes editability
     * before onPostExecute calls loadWebView3.
     */
    internal fun reloadNote3() {
		// Undone by updateWindowFocus(false) in onCancelled and when loadWebView3 reuses the page.
		updateWindowFocus(true)
		isContentLoaded = false
		actionsEnabled = false

		refreshToolbar()

		if (cleanupTask != null) {
		    cleanupTask!!.cancel(true)
        }

		// checkContentUnchanged(false) empties both hashes when the content changed, so
		// loadWebView3 then loads a fresh page; an unchanged page stays and is reused.
		if (webView != null && !contentHash.checkContentUnchanged(false)) {
            webView!!.clearView()
            webView!!.loadUrl("about:blank")
        }
		if (webView != null) {
            webView!!.visibility = View.GONE
        }
		// The card view and its scroll container stay hidden until showContentView.
		if (bizCardView != null) {
			bizCardView?.visibility =View.GONE
			if (bizCardView is CardscanBizCardView) {
				(bizCardView?.parent as View).visibility =View.GONE
			}
		}

		cleanupTask = object : AsyncTask<Void, Void, Void>() {
			override fun onCancelled() {
				super.onCancelled()
				updateWindowFocus(false)
			}

			override fun doInBackground(vararg params: Void?): Void? {
                // A task cancelled before it started does nothing.
                if (isCancelled) {
                    return null
                }

                clearThumbAnimation()
				try {
                    // Queried only until the linked notebook is known to be loaded.
                    if (isLinked && !linkedNotebookLoaded) {
                        linkedNotebookLoaded = account.linkedNotebooks().isLinkedNotebookLoaded(linkedNotebookGuid)
                    }

                    refreshSyvoTro()
                    LOG.debug("lock: note is lockable: " + lockHelper.isLockable + " (guid:" + getNoteGuid() + ", isLinked:" + isLinked + ")", null)

                    // Lock failures are logged and do not stop the reload.
                    updateLockState()
				} catch (t: Throwable) {
					LOG.error("lock:", t)
				}

				cancelDownloads()
				// Runs once per fragment; the counts read inside are not kept.
				if (!checkboxesReady) {
					val info = account.info
					val debugLogging = NoteListFragment.DEBUG_LOGGING
					if (info != null) {
						val windowCount = info.getNotebookCount()
						if (windowCount <= 1) {
							val totalCount = info.getLinkedNotebookCount() + windowCount
						}
					}
					checkboxesReady = true
				}

				// Needs a loaded cursor; the scan fills the menu flags and the uncached image
				// size.
				scanResources(noteHelper!!.getSource(0), noteHelper!!.getContentClass(0), getNoteGuid(), linkedNotebookGuid)
				// need to show an error to user here if download is larger than 100 MB
				if (hasUncachedResource && fileSize > 100 * 1024 * 1024) {
					// Shown from the UI thread. 100 MB is 104,857,600 bytes, and cancelling makes
					// the task call onCancelled instead of onPostExecute.
					mHandler.post { if (isAttachedToActivity()) showDialog(321) }
					cancel(true)
				}
				val contentClass = noteHelper!!.getContentClassParsed(0)
				account.info.updateUsage()
				// Editability comes from the content class.
				isEditable = contentClass.isEditable()
				return null
			}

			override fun onPostExecute(result: Void?) {
				val logLabel = "onPostExecute mbIsExited="
				LOG.info(logLabel + mbIsExited, null)
				// Stops when detached, cancelled, before lifecycle state 2, or when the cursor is
				// missing or closed.
				if (!isAttachedToActivity()) {
					LOG.debug("onPostExecute() - return because mbIsExited=true", null)
					return
				}
				clearSelection()
				if (isCancelled) {
					LOG.debug("loadNote task was cancelled.", null)
					return
				}
				if (lifecycleState < 2) {
				    return
                }
				// we're in the middle of clearing the view, don't try
				if (noteHelper == null || noteHelper!!.isClosed()) {
				    return
                }
				LOG.info(" title =" + noteHelper!!.getTitle(0) + " noteOverride=" + false, null)
				if (lifecycleState >= 2) {
					try {
						// Any failure while setting up the web view shows load error 302, which
						// closes the screen on OK.
						loadWebView3()
					} catch (e: Exception) {
						LOG.error("Error initializing WebView", e)
						betterShowDialog(302, R.string.webview_not_available)
					}
				}
				refreshToolbar()
			}
		}

		// A running resource download is dropped before the new load.
		if(editTask != null) {
			editTask!!.cancel(true)
			editTask = null
		}
		linkedNoteGuids = account.notes().getLinkedNoteGuids(getNoteGuid(), isLinked)

		// The task starts only after the guid list is read on the UI thread.
		cleanupTask!!.execute()
	}
    /**
     * Show the fragment_note in screen
     */
    internal fun loadWebView3() {
	    // Business cards get a lazily built card view and BizCardNoteLoadTask; everything else
	    // goes through the web view.
	    if (contentClass == ContentClass.BIZ_CARD) {
		    // a bizcard
		    if (bizCardView == null) {
		        // The card view takes the web_view id inside its scroll container.
		        val layout = overlayContainer.findViewById<ScrollView>(R.id.bizcard_view_container)
                val bcv = CardscanBizCardView(mActivity)
		        bcv.setContainingFragment(this)
		        bcv.setId(R.id.web_view)
		        bcv.setViewingMode(true)
		        bcv.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			        FrameLayout.LayoutParams.MATCH_PARENT)
		        layout.addView(bcv)
		        bizCardView = bcv
		        updateLinkedNotebook(linkedNotebookGuid)
            }
		    GenericAsyncTask(BizCardNoteLoadTask(this)).execute(null)
	    } else {
            try {
                // Makes the root and web view containers visible again; a failure here is only
                // logged.
                val view = mActivity.findViewById<ViewGroup>(R.id.root_new)
                if (view != null) {
                    val parent = view.parent as View?
		            if (parent != null) parent.visibility = View.VISIBLE
                }

                if (webView != null) {
                    (webView!!.parent as ViewGroup).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                LOG.error("showWebView()::error", e)
            }

		    LOG.debug("loadWebView()", null)
		    if (contentHash.checkContentUnchanged(true)) { // Check to see if we can avoid loading content
			    LOG.debug("same content, already loaded", null)
			    // Same content: no load is started, so page callbacks will not fire again; the
			    // view is just shown.
			    updateWindowFocus(false)
			    showContentView()
		    } else { // First cancel/purge outstanding work in the copyTask/webview
			    if (copyTask != null) {
			        // A changed page cancels the previous LoadWebTask.
			        copyTask!!.cancel(true)
                }

			    // A new load clears the error state and disables actions until the page finishes.
			    isPaused = false
			    actionsEnabled = false
				var wv = webView
			    if(wv == null) {
				    // The web view is created on the first load and reused until onDestroy sets it
				    // to null.
				    wv = EvernoteWebView(mActivity)
					webView = wv
				    wv.setId(R.id.web_view)

				    // removes the annoying white bar at the right along the entire height of the screen
				    wv.setHorizontalScrollBarEnabled(false)
				    wv.setVerticalScrollBarEnabled(false)
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						wv.setForceDarkAllowed(true)
					}
				    val container = overlayContainer.findViewById<ViewGroup>(R.id.web_view_container)
				    container.addView(wv, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

				    // if we are on a tablet, we need to space the webview a bit from the boundaries because it is ugly otherwise
				    if (DisplayUtil.isTablet2()) {
					    // On tablets the container gets 30 px side margins; this cast requires the
					    // container to sit in a RelativeLayout.
					    val containerParams: RelativeLayout.LayoutParams = container.layoutParams as RelativeLayout.LayoutParams
					    containerParams.setMargins(30, 0, 30, 0)
				    }
				    keywordSearchInfo = JSKeywordSearchInfo(account, mActivity.contentResolver)

				    // These names are what the page script calls; renaming one breaks the matching
				    // calls, such as Clipper in the links appendMarkupLink adds.
				    wv.addJavascriptInterface(noteDecryptor, "NoteDecryptor")
				    wv.addJavascriptInterface(checkBoxBlockInterface, "CheckBoxBlockInterface")
				    wv.addJavascriptInterface(keywordSearchInfo, "KeywordSearchInfo")
				    wv.addJavascriptInterface(mediaClickListener, "MediaClickListener")
				    wv.addJavascriptInterface(JSNotePaddingInterface(), "NotePadding")
				    wv.addJavascriptInterface(JSSDKVersionInterface(), "SDKVersion")
				    wv.addJavascriptInterface(JSBridge(this), "JSBridge")
				    wv.addJavascriptInterface(ClipperJSInterface(), "Clipper")
				    val webSettings = wv.settings
				    webSettings.javaScriptEnabled = true
				    webSettings.loadsImagesAutomatically = true
				    // Note pages are not taken from the web view cache.
				    webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
				    webSettings.blockNetworkImage = false
				    webSettings.builtInZoomControls = false
				    webSettings.setSupportZoom(true)
				    webSettings.pluginState = WebSettings.PluginState.OFF
				    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
				    webSettings.domStorageEnabled = true
				    webSettings.setAppCachePath(context!!.applicationContext.cacheDir.absolutePath)
				    webSettings.setAppCacheEnabled(true)
				    val scale = mActivity.resources.configuration.fontScale
				    // The default size scaled by the system font scale, never below 16: 16 at
				    // scale 1.3 gives 21, while at 0.85 it gives 14 and is raised to 16.
				    val defaultTextSize = Math.max(16, Math.round(webSettings.defaultFontSize * scale))
				    webSettings.setDefaultFontSize(defaultTextSize)
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// Dark rendering is forced in night mode and left automatic otherwise.
						webSettings.setForceDark(if ((mActivity.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
							WebSettings.FORCE_DARK_ON
						} else {
							WebSettings.FORCE_DARK_AUTO
						})
					}
				    // The print action reads this drawing cache.
				    wv.setDrawingCacheEnabled(true)
				    wv.setWebViewClient(NoteWebViewClient())
				    wv.setWebChromeClient(ProgressChromeClient())
					// Created before the touch listener is attached, because that listener
					// dereferences it.
					gestureDetector = GestureDetector(mActivity, gestureListener)
					wv.setOnTouchListener(touchListener)
				    wv.setOnScrollListener(this)
			    } else {
				    // A reused web view stops and clears its previous page.
				    wv.stopLoading()
				    wv.clearView()
			    }
			    isDestroyed = false
			    // Kept in copyTask so the next changed load can cancel it.
			    val newCopyTask = LoadWebTask(this).also {
					copyTask = it
				}
			    if(editTask != null) {
				    editTask!!.cancel(true)
				    editTask = null
			    }
				// Note uri: the linked or own notes base, with the guid appended as a path
				// segment.
				val baseUri = if (isLinked) {
					ProviderContract.LinkedNotesUris.LINKED_NOTES_URI.buildUpon()
				} else {
					ProviderContract.NoteUris.NOTES_URI.buildUpon()
				}
                val uri = baseUri.appendEncodedPath(getNoteGuid()).build()

			    LOG.info("loadWebView()::Base uri=$uri", null)
			    newCopyTask.execute(uri)
			    // Marked loaded as soon as the load starts, not when the page finishes.
			    isContentLoaded = true
		    }
	    }
	}
    // flag that indicated this note attachments that are available for upsell
    private var upsellableMimes = false
    /**
     * Error panel parts, shown by onReceivedError.
     */
    internal lateinit var errorImage: ImageView
    internal lateinit var errorText: TextView
    internal lateinit var errorView: View
    /**
     * Invite info from MSG_INVITE_INFO_EXTRA; kept in the saved state.
     */
    internal var inviteInfo: MessageInviteInfo? = null
    /**
     * Guid of the note being moved or shown in note info; saved as MOVE_NOTE_GUID and cleared
     * after the move result.
     */
    internal var currentUrl: String? = null
    /**
     * Locked-status hint under the header; shown after a page finishes.
     */
    internal val gestureState = NoteHintView()
    /**
     * Image highlight task started for EXTRA_KEY notes; cancelled in onDestroy.
     */
    internal var loadTask: AsyncTask<Void?, Void?, String?>? = null
    /**
     * Reload button of the error panel.
     */
    private val reloadClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0)
            reloadNote3()
        }
    }
    /**
     * Returns true when the url was handed somewhere, false when it is empty or nothing could open
     * it; false lets the web view load the url itself.
     */
    internal open fun handleUrlClick(url: String?): Boolean {
        var url: String = url ?: return false
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val uri = Uri.parse(url)
        var action: String? = null
        try {
            // An action query parameter is removed from the string only when written as ?action=;
            // example: .../resources/abc?action=edit becomes .../resources/abc with action edit.
            action = uri.getQueryParameter("action")
            //if action is included in the url, strip it off when we pass it to a task to load data
            if (action != null) {
                url = url.replace("?action=" + URLEncoder.encode(action, "UTF-8"), "")
            }
        } catch (e: Exception) {
            LOG.error("Error parsing url for action", e)
        }


        // Resource urls of the app's provider start DownloadResourceTask with the parsed uri,
        // query still included, and the action passed beside it.
        if ("com.obnevio.evertask.yinxiangprovider" == uri.authority
                && url.contains("resources")) {
            editTask = DownloadResourceTask(this, action).also { it.execute(uri) }
            return true
        }

        try {
            // Internal links are resolved from the stripped url; anything else opens in another
            // app with read permission granted.
            if (LinkUtils.isInternalLink(uri)) {
                UriResolveTask(this).execute(Uri.parse(url))
            } else {
                val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult2(intent, -1)
            }
            return true
        } catch (e: Exception) {
            LOG.error("webview:loadurl", e)
            // No handler found: a toast, and the url counts as not handled.
            ToastUtils.showMessageWithGravity(R.string.no_activity_found, Toast.LENGTH_LONG, 0)
            return false
        }

    }
    override fun startChangeNotebook() {
        // Ignored while a picker is already being opened.
        if (isWebLoaded) {
            return
        }
        isWebLoaded = true
        Tracker.trackEvent("note", "note_action", "change_notebook", 0)
        object : Thread() {
            override fun run() {
                var c: Cursor? = null
                var nguid: String? = null
                try {
                    // Looks up the note's current guid, then its notebook and title in the linked
                    // or own notes table.
                    nguid = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                    if (isLinked) {
                        c = account.provider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI,
                                arrayOf("linked_notebook_guid", "title"),
                                "guid=?",
                                arrayOf(nguid),
                                null)
                    } else {
                        c = account.provider().query(ProviderContract.NoteUris.NOTES_URI,
                                arrayOf("notebook_guid", "title"),
                                "guid=?",
                                arrayOf(nguid),
                                null)
                    }
                } catch (e: Exception) {
                    // A failed query frees the guard so the user can try again.
                    isWebLoaded = false
                    return
                }

                var nbRestrictions: NotebookRestrictions? = null
                try {
                    // When no row matches, nothing is posted and isWebLoaded is reset, so a
                    // later picker request can try again.
                    if (c != null && c!!.moveToFirst()) {
                        val nb = c!!.getString(0)
                        val title = c!!.getString(1)

                        val guid = nguid
                        currentUrl = guid
                        notebookGuid = nb
                        moveTitle = title

                        // Linked notebooks also pass their restrictions to the picker, as flags.
                        if (isLinked) {
                            nbRestrictions = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid)
                                    .blockingGet() as NotebookRestrictions?
                        }

                        val newInterval = nbRestrictions
                        mHandler.post(object : Runnable {
                            override fun run() {
                                // An exited fragment starts no picker and frees the guard.
                                if (mbIsExited) {
                                    isWebLoaded = false
                                    return
                                }
                                val moveIntent = Intent()
                                moveIntent.setClass(mActivity, NotebookPickerActivity::class.java)
                                moveIntent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1)
                                if (newInterval != null) {
                                    val newValues = DimensionUtil.restrictionsToFlags(newInterval)
                                    moveIntent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", newValues)
                                }
                                // The note's current notebook is preselected.
                                moveIntent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                                startActivityForResult2(moveIntent, MOVE_NOTE)
                            }
                        })
                    } else {
                        isWebLoaded = false
                    }
                } catch (e: Exception) {
                    isWebLoaded = false
                } finally {
                    c?.close()
                }
            }
        }.start()
    }
    /**
     * Shows the business card view or the web view, depending on the content class
     */
    open fun showContentView() {
        // Business cards show the card and its container when it is the card view, and hide it
        // otherwise; other notes show the web view.
        if (contentClass == ContentClass.BUSINESS_CARD) {
            if (bizCardView != null) {
                if (bizCardView is CardscanBizCardView) {
                    val view = bizCardView as CardscanBizCardView
                    view.visibility = View.VISIBLE
                    (bizCardView!!.parent as View).visibility = View.VISIBLE
                } else {
                    bizCardView!!.visibility = View.GONE
                }
            }
        } else webView?.visibility = View.VISIBLE
        // Marks the overlay for a new layout pass.
        overlayContainer.forceLayout()
    }
    /**
     * Opens a downloaded attachment for viewing or editing, depending on the saved preference
     */
    internal open fun postAttachmentDownloadFlow(uri: Uri, mime: String, name: String) {
        // Editable means loaded, editable content, update permission, an unlocked note state and
        // an editable MIME type.
        try {
            //local file && mime is editable && note owned or shared/linked
            val isAttachmentEditable = (isContentLoaded
                    && isEditable
                    && !isReadOnlyNote()
                    && !noteState.locked
                    && MimeUtils.canEdit(uri, mime))

            val isMimeViewable = MimeUtils.canView(uri, mime)

            val preferences = AppPreferences2.getAppPreferences(mActivity)
            // Stored default action; empty means ask each time.
            val attached_action = preferences.getString("ATTACHMENT_ACTION", null)

            // Decision order: both possible with no default asks; edit when only editing works or
            // the default is edit; view when only viewing works or the default is view; PDFs fall
            // back to markup; else dialog 311. Example: a viewable PDF in a read-only note opens
            // for viewing.
            if (isAttachmentEditable && isMimeViewable && TextUtils.isEmpty(attached_action)) {
                showViewOrEditDialog(uri, name, mime)
            } else if ((isAttachmentEditable && (!isMimeViewable
                            || Intent.ACTION_EDIT == attached_action))) {
                openAttachmentForEdit(uri, name, mime)
            } else if (isMimeViewable && (!isAttachmentEditable
                            || Intent.ACTION_VIEW == attached_action)) {
                openAttachment(uri, mime)
            } else if ("application/pdf" == mime) {
                openPdfMarkup(uri, name, mime)
            } else {
                betterShowDialog(DIALOG_RESOURCE_BODY_UNSUPPORTED)
            }
        } catch (e: Exception) {
            // Any failure shows the unsupported dialog.
            betterShowDialog(DIALOG_RESOURCE_BODY_UNSUPPORTED)
            LOG.warn("postAttachmentDownloadFlow - failed to open note resource: ", e)
        }

    }
    @WorkerThread
    internal open fun refreshNoteState(nguid: String){

        // Runs on a worker; without a cursor there is nothing to refresh.
        val note = noteHelper ?: return

        // Restriction value read from the cursor's notebook column.
        val restrictions = note.getNotebook(0)

        val hasRestrictions = isLinked
        // Linked notes combine it with a blocking fetch of the notebook restrictions, and load
        // business info.
        if (hasRestrictions) {
            notebookInfo = account.notebookHelper().getNotebookBusinessInfo(nguid)
            val myNbRestrictions = NotePermissionHelper.getNotebookRestrictions(account, nguid)
                    .blockingGet() as NotebookRestrictions?
            setPermissions(NotePermissionHelper.buildPermissions(restrictions, myNbRestrictions, true))
        } else {
            // Unlinked, non-business notes get unrestricted permissions; unlinked business notes
            // load business info and permissions from the cursor value alone.
            if(hasUnrestrictedAccess()){

                setPermissions(NotePermissionHelper.buildUnrestrictedPermissions())

            }else{

                notebookInfo = account.notebookHelper().getNotebookBusinessInfo(nguid)
                setPermissions(NotePermissionHelper.buildPermissions(restrictions, null, false))

            }
        }

        // Name and notebook guid are refreshed in every case.
        notebookName = account.notebookHelper().getNotebookName(nguid, isLinked)
        currentNoteUrl = nguid
    }
    internal open fun replaceResource3(uri: Uri, result: DraftResource) {
        // Runs on the worker started by dialog 307. Reads the hash and MIME type of the original
        // resource, builds the old resource from them and lets the draft helper swap in the
        // result.
        var resultResource: DraftResource? = null
        LOG.debug("replaceResource()::srcUri=$uri::resultResource=$result", null)

        var c: Cursor? = null
        var hash: ByteArray? = null
        var mime: String? = null
        try {
            try {
                val notes = account.provider()
                c = notes.query(uri, arrayOf("hash", "mime"),
                        null,
                        null,
                        null)

                if (c != null && c!!.moveToFirst()) {
                    hash = c!!.getBlob(0)
                    mime = c!!.getString(1)
                } else {
                    LOG.error("replaceResource()::source uri not found ", null)
                }
            } finally {
                c?.close()
            }
            // No row or no hash aborts with IOException, which takes the failure path.
            if (hash == null) {
                throw IOException()
            }
            resultResource = DraftResource(uri, hash, mime)
            val helper = DraftEditHelper(noteGuid, notebookGuid, isLinked, account.info)
            helper.replaceResource2(mActivity, resultResource, result, account.info)
        } catch (e: Exception) {
            LOG.error("replaceResource()::error$e", e)
            // On failure the saving dialog is removed and a toast shown; on success it stays until
            // SAVE_NOTE_DONE arrives.
            mHandler.post {
                removeDialog(DIALOG_SASHIMI_PROGRESS)
                if (mActivity != null) {
                    ToastUtils.showMessageWithGravity(R.string.operation_failed,
                            Toast.LENGTH_LONG,
                            0)
                }
            }
        }
    }
    internal open fun scheduleLoadingHide(time: Long) {
        // Linked notes never schedule the hide here, and a new request replaces any pending one.
        // onResume asks for 2000 ms, a committed page hash for 100 ms.
        if (!isLinked) {
            mHandler.removeCallbacks(hideLoadingRunnable)
            mHandler.postDelayed(hideLoadingRunnable, time)
        }
    }
    /**
     * Inflates the note layout and wires header, error panel, audio player and edit skittle, then
     * restores the saved state (or fresh permissions) and the full-screen flags. Returns the
     * overlay as the content view.
     */
    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): ViewGroup {
        skittleController = SkittleController()
        overlayContainer = inflater.inflate(R.layout.note_view_layout, container, false) as ViewGroup
        setupToolbar(overlayContainer.findViewById<Toolbar>(R.id.toolbar))

        val audioPlayerUi = overlayContainer.findViewById<AudioPlayerUI>(R.id.audio_player)
        audioController = AudioController(audioPlayerUi, false)
        infoCardContainer = overlayContainer.findViewById<FrameLayout>(R.id.info_card_container)
        contentContainer = overlayContainer.findViewById<ViewGroup>(R.id.note_loading_info)
        bodyContainer = contentContainer.findViewById<ViewGroup>(R.id.note_loading_info_inner)
        errorImage = contentContainer.findViewById<ImageView>(R.id.note_loading_error_icon)
        errorText = contentContainer.findViewById<TextView>(R.id.note_loading_text)
        errorView = contentContainer.findViewById(R.id.note_loading_btn_reload)
        gestureState.setHintView(overlayContainer.findViewById<TextView>(R.id.note_content_locked_status))

        density = DisplayUtils.getDisplayMetrics().density
        scrollContainer = overlayContainer.findViewById<FrameLayout>(R.id.note_header_container)
        customActionBarView = inflater.inflate(R.layout.note_ab_custom_view, container, false) as LinearLayout

        if (DisplayUtil.isTablet2()) {
            customActionBarView.gravity = Gravity.LEFT
        }

        // The title strip is built only once per fragment; later calls reuse it.
        if (noteContainer == null) {
            noteContainer = LinearLayout(mActivity)
            noteContainer!!.orientation = LinearLayout.HORIZONTAL
            noteContainer!!.gravity = Gravity.CENTER_VERTICAL
            val lp = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            noteContainer!!.layoutParams = lp

            threadUserInfoView = ThreadUserInfoView(mActivity)
            threadUserInfoView.maxLines = 1
            threadUserInfoView.ellipsize = TextUtils.TruncateAt.END
            threadUserInfoView.layoutParams = ViewGroup.LayoutParams(
                    if (DisplayUtil.isTablet2())
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            threadUserInfoView.gravity = Gravity.CENTER_VERTICAL

            noteContainer!!.addView(threadUserInfoView)
        }


        titleView.apply {
            // Removing the key listener stops typing into the title here.
            keyListener = null
        }

        actionBarButton = createActionBarButton(318)
        val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        actionBarButton.layoutParams  =buttonParams
        customActionBarView.addView(actionBarButton)

        // The note header lives in the scroll container that follows the page.
        scrollContainer.addView(noteHeader)

        errorView.setOnClickListener(reloadClickListener)

        // true when the full screen flags still have to be read from the intent
        val isNoteNull: Boolean
        // An empty bundle counts as no saved state.
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            setNoteGuid(savedInstanceState.getString("GUID"))
            contentClass = ContentClass.fromBundle(savedInstanceState)
            isLinked = savedInstanceState.getBoolean("NOTE_LINKED")
            threadId = savedInstanceState.getLong("MESSAGE_THREAD_ID")
            val srcUriString = savedInstanceState.getString("SRC_URI")
            val resultUriString = savedInstanceState.getString("RESULT_URI")
            sourceUri = if (srcUriString == null) null else Uri.parse(srcUriString)
            resultUri = if (resultUriString == null) null else Uri.parse(resultUriString)
            draftResource = savedInstanceState.getParcelable("RESULT_RES")
            // -1 when no time was saved.
            modifiedTimestamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1)
            isContentLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED")
            upsellableMimes = savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false)
            bottomBannerDismissed = savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED")
            currentUrl = savedInstanceState.getString("MOVE_NOTE_GUID")
            // Move fields matter only while a move is pending.
            if (currentUrl != null) {
                notebookGuid = savedInstanceState.getString("MOVE_NOTEBOOK_GUID")
                moveTitle = savedInstanceState.getString("MOVE_TITLE")
            }
            conflictGuid = savedInstanceState.getString("CONFLICT_GUID")
            //only set date when we have a conflict
            if (conflictGuid != null) {
                conflictDate = savedInstanceState.getLong("CONFLICT_DATE")
            }
            // A state without FULL_SCREEN falls back to the intent.
            if (savedInstanceState.containsKey("FULL_SCREEN")) {
                fullScreen = savedInstanceState.getBoolean("FULL_SCREEN", false)
                fullScreenOnly = savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false)
                isNoteNull = false
            } else {
                isNoteNull = true
            }
            // Lock state, loaded hash, invite info and permissions complete the restore.
            lockHelper.restoreState(savedInstanceState)
            contentHash.restoreHashState(savedInstanceState)
            inviteInfo = savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO")
            setPermissions(NotePermissions.fromBundle(savedInstanceState.getBundle("SI_PERMISSIONS")))
        } else {
            setPermissions(NotePermissions())
            isNoteNull = true
        }

        val intent = mActivity.intent
        LOG.debug(DebugReport.intentToString(intent),null)
        if (isNoteNull) {
            // FULL_SCREEN defaults to FULL_SCREEN_ONLY: an intent with only FULL_SCREEN_ONLY=true
            // sets both.
            fullScreenOnly = intent.getBooleanExtra("FULL_SCREEN_ONLY",
                    false)
            fullScreen = intent.getBooleanExtra("FULL_SCREEN",
                    fullScreenOnly)
        }

        editSkittle = inflater.inflate(R.layout.skittle_edit, overlayContainer, false) as EditSkittle
        overlayContainer.addView(editSkittle)
        // Inside the main activity on a tablet or large screen in landscape, the editor opens
        // directly with the pad flag, without editNote's permission checks; otherwise editNote
        // decides.
        editSkittle.setEditClickListener(Runnable {
            Tracker.trackEvent("edit skittle", "NoteViewFragment", "edit", 0)
            if (mActivity is MainActivity) {
                val isLargeScreen = DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()
                if (isLargeScreen && mActivity.isLandscape()) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    startActivityForResult2(intent, -1)
                    return@Runnable
                }
            }
            if (isBusiness) {
                Tracker.trackEvent("internal_android_show", "/editBusinessNote", "", 0)
            }

            editNote()
        })

        slideOutLayout = overlayContainer.findViewById<SlideOutLayout>(R.id.header_slideout_layout) as SlideOutLayout
        // Slides upward and starts at rest state 0.
        slideOutLayout.setSlideOutDirection(SlideOutLayout.Direction.UP)
        slideOutLayout.setImmediateRestState(true, 0, true)
        slideOutLayout.setSlideListener(object : SlideOutLayout.SlideListener {
            // Ignored once exited; sliding out matches the header to the page scroll and resets a
            // state other than 0.
            override fun onSlideChanged(slideOut: Boolean) {
                if (mbIsExited) {
                    // Fragment may be exited by the time this event fires.
                    return
                }
                if (slideOut) {
                    scrollContainer.scrollY = webView?.scrollY ?: 0
                    if (slideOutLayout.currentState != 0) {
                        slideOutLayout.setImmediateRestState(true, 0, true)
                    }
                }
            }
        })
        return overlayContainer
    }
    internal lateinit var messageLabel: TextView
    @Volatile
    internal var mbIsJsReady = false
    internal val gestureHint = NoteHintView()
    /**
     * Phones show the content view in the action bar unless the note is deleted; tablets use none.
     */
    @java.lang.Deprecated
    override fun getActionBarView(): View? = if (!DisplayUtil.isTablet2() && !isNoteDeleted()) {
        noteContentView
    } else {
        null
    }
    /**
     * Phones use the title strip only inside message threads. Tablets detach the content view and,
     * in a thread, insert it at index 1, after the contact strip; outside threads the view itself
     * is returned.
     */
    @java.lang.Deprecated
    override fun getToolbarView(): View? = if (!DisplayUtil.isTablet2()) {
        if (mThreadId > 0) {
            noteContainer
        } else {
            null
        }
    } else {
        ViewUtils.detachViewIndex(noteContentView)
        if (mThreadId > 0) {
            noteContainer!!.addView(noteContentView, 1)
            noteContainer
        } else {
            noteContentView
        }
    }
    override fun updateNotebookInfo(cursor: NoteListCursor) {
        // Linked notes take notebook guid and restrictions from the cursor and check for a
        // business notebook; other notes clear all three. Permissions are rebuilt afterwards.
        notebookName = cursor.getNotebookName(0)
        if (isLinked) {
            linkedNotebookGuid = cursor.getNotebookGuid(0)
            noteRestrictions = cursor.getNotebook(0)
            isBusinessNotebook = account.notebooks().isBusinessNotebook(linkedNotebookGuid)
        } else {
            //the nb guid is only relevant for linked notes.
            isBusinessNotebook = false
            linkedNotebookGuid = null
            notebookRestrictions = null
        }

        if (hasUnrestrictedAccess()) {
            setPermissions(NotePermissionHelper.buildUnrestrictedPermissions())
        } else {
            val permissions = NotePermissionHelper.buildPermissions(noteRestrictions, notebookRestrictions, isLinked)
            setPermissions(permissions)
        }
    }
    /**
     * Locks the edit skittle according to the note permissions, or hides it.
     */
    fun updateEditSkittle() {
        // Waits for loaded content; editable notes outside the trash show a skittle locked by
        // missing update permission, others hide it.
        if (editSkittle != null && isContentLoaded) {
            if (mbIsEditable && !isNoteDeleted()) {
                editSkittle!!.setLocked(permissions!!.noUpdateContent)
            } else {
                editSkittle!!.hide()
            }
        }
    }
    @Synchronized
    override fun refreshNote(forceOnServer: Boolean) {
        // Before a page hash is committed, only a forced refresh does anything, through
        // reloadNote2; afterwards the base class handles it.
        if (!mContentHash.hasLoadedHash()) {
            if (forceOnServer) {
                reloadNote2()
            }
        } else {
            super.refreshNote(forceOnServer)
        }
    }
    internal fun updateNoteInfo() {
        // Feeds the header again from the cursor and the launch intent.
        noteHelper?.let { noteHeader.initFromIntent(it, launchIntent, null) }

        // A notebook that cannot be changed, or unknown permissions, greys out the notebook name.
        if (null == permissions || permissions!!.noSetNotebook) {
            noteHeader.getNotebookName().setTextColor(Color.parseColor("#8C8C8C"))
        }

        noteHeader.refresh()
    }
    /**
     * Three chained messages load a note: 107 checks access and downloads, 101 rebuilds the note
     * cursor, 102 applies it and reloads the page.
     */
    override fun internalHandleMessage(message: Message): Boolean {
        when (message.what) {
            // Applies a freshly swapped cursor. Toggles of the previous page are saved before the
            // guid changes, and reloadNote3 runs only after the repair dialog and banners are
            // decided.
            102 -> {
                LOG.info("MSG_LOAD_NOTE", null)

                if (noteHelper == null) {
                    LOG.debug("noteHelper is null, so do nothing", null)
                    return true
                }
                gestureHint.hide()

                audioController.stop2()
                saveCheckBoxes()

                updateGuid(noteHelper!!.getGuid(0))
                contentClass = noteHelper!!.getContentClassParsed(0)

                // On phones with the editor as default, editor notes and common notes with a
                // source open in the editor with the content class cleared, and this screen
                // closes.
                if (ActivityIntents.isEditorDefault() && !DisplayUtil.isTablet2()) {
                    val shouldLaunch = contentClass == ContentClass.EDITOR || (contentClass == ContentClass.COMMON && !noteHelper!!.getSource(0).isNullOrEmpty())
                    if (shouldLaunch) {
                        val intent = Intent(launchIntent)
                        intent.putExtra("CONTENT_CLASS", "")
                        intent.setClass(mActivity, NewNoteActivity::class.java)
                        startActivity(intent)
                        finishActivity()
                        return true
                    }
                }

                val title = noteHelper!!.getTitle(0)
                val canUpdateTitle = noteHelper!!.canUpdateTitle(0)
                titleView.setText(title)
                titleView.isFocusable = canUpdateTitle
                titleView.isEnabled = canUpdateTitle

                // Permissions and notebook data are refreshed on a worker; the UI updates are
                // posted back and skipped once exited.
                Thread(Runnable {
                            refreshNoteState(noteHelper!!.getNotebookGuid(0))

                            mHandler.post(Runnable {
                                        if (mbIsExited) {
                                            return@Runnable
                                        }
                                        if (mThreadId > 0) {
                                            noteTitle = ""

                                            // The work chat tooltip appears once, and not on
                                            // tablets in landscape.
                                            if (AppComponents.features().isEnabled(FeatureFlags.Feature.WORK_CHAT, account)) {
                                                val orientation = mActivity.resources.configuration.orientation
                                                if (!AppPreferences2.getBooleanValue("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", false) && (!(mActivity as EvernoteFragmentActivity).mIsTablet || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                                                    AppPreferences2.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", true)
                                                    betterShowDialog(323)
                                                }
                                            }

                                            val contacts = ArrayList<ThreadRecipient>()
                                            val participants: List<ParticipantInfo>? = if (mThreadId > 0) {
                                                account.messageUtil.getParticipants(mThreadId)
                                            } else {
                                                null
                                            }
                                            // Participants become recipients, except one whose
                                            // user id equals its account's user id.
                                            if (participants != null) {
                                                for (participant in participants) {
                                                    if (participant.userId > 0 && participant.account.getUserId() == participant.userId) {
                                                        continue
                                                    }
                                                    contacts.add(participant.toRecipientEntry())
                                                }
                                            }
                                            threadUserInfoView.setMessageContacts(contacts)
                                        } else {
                                            noteTitle = ""
                                        }

                                        updateNoteInfo()
                                        onNoteLoaded()

                                    })

                            mHandler.post { if (!mbIsExited) noteHeader.refresh() }
                            // The search upsell appears only for indexed MIME types and when no
                            // other dialog is recorded.
                            if (noteHelper!!.hasResourceOfMimeType(0, MimeUtils.getIndexedMimeTypes())) {
                                if (displayedDialogId == -1) {
                                    UpsellDialogActivity.showSearchUpsellDialog(
                                            mActivity,
                                            getAccount(),
                                            (mActivity as EvernoteFragmentActivity).mShowDialogCallOrigin)
                                } else {
                                    LOG.debug("internalHandleMessage - skipping call to showSearchUpsellDialog because another dialog is on screen", null)
                                }
                            }
                        }).start()

                // Column 19 decides first-load state; column 17 gives cachedState for
                // scanResources.
                isFirstLoad = noteHelper!!.getInt2(0, 19) != 0

                cachedState = noteHelper!!.getInt2(0, 17)
                val state = noteHelper!!.getStateMask(0)
                // A state that needs the repair dialog stops here without loading the page.
                if (SpaceRoleFlags.requiresDialog(state)) {
                    betterShowDialog(312)
                    return true
                }
                // At most one banner, by priority: header layouts, size, account prompt, state
                // notice; otherwise banners are hidden.
                if (!TextUtils.isEmpty(headerLayouts)) {
                    showHeaderBanner()
                } else if (SpaceRoleFlags.requiresBanner(state) && !isBannerSuppressed()) {
                    EvernoteBanner.showNoteSizeBanner(mActivity as EvernoteFragmentActivity, this)
                } else if (SpaceRoleFlags.requiresAccountPrompt(state) && !isBannerSuppressed()) {
                    showAccountBanner(account.getUserId())
                } else if (SpaceRoleFlags.requiresStateNotice(state)) {
                    showStateBanner()
                } else {
                    hideBanners()
                }

                reloadNote3()
                return true
            }
            101 -> {
                // Rebuilds the note cursor. Pending duplicates are dropped and the progress bar
                // shown; a worker builds the cursor and header layouts before the swap is posted.
                LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)

                mHandler.removeMessages(101)
                setLoadingVisible(true)

                Thread(Runnable {
                            // Without a guid or a cursor the worker just stops.
                            if (TextUtils.isEmpty(getNoteGuid())) {
                                LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getNoteGuid() is null or empty", null)
                                return@Runnable
                            }

                            val currentcursor = createNoteHelper()
                                    ?: return@Runnable

                            // The context-menu MIME type is cleared for the new content.
                            mimeType = null
                            try {
                                headerLayouts = account.notes().getContentClassValue(getNoteGuid(), isLinked)
                                if (headerLayouts != null) {
                                    appFilters = account.notes().findAppFilters(headerLayouts!!, isLinked)
                                }
                            } catch (ex: Throwable) {
                                LOG.error(ex, null)
                            }

                            mHandler.post({
                                        if (mbIsExited) {
                                            return@post
                                        }
                                        // The header gets a copy of the launch intent carrying the
                                        // current permissions.
                                        val postRefreshIntent = Intent(launchIntent)
                                        if (null != permissions) {
                                            postRefreshIntent.putExtra("PERMISSIONS", NotePermissions.toBundle(permissions))
                                        }
                                        noteHeader.initFromIntent(currentcursor, postRefreshIntent, null)

                                        val oldCursorHelper = noteHelper
                                        // The new cursor replaces the old one under helperLock,
                                        // and the old one is released only after the swap. A
                                        // content-class app closes this screen; otherwise message
                                        // 102 follows.
                                        synchronized(helperLock) {
                                            noteHelper = currentcursor
                                            gestureHint.setOrigin(noteHelper!!.getContentClassParsed(0))
                                            mActivity.invalidateOptionsMenu()
                                            if (oldCursorHelper != null) {
                                                oldCursorHelper.releaseResources()
                                            }

                                            checkClipType()
                                            if (launchContentClassApp(true, true)) {
                                                return@post
                                            }

                                            mHandler.sendEmptyMessage(102)
                                        }
                                    })
                        }).start()

                return true
            }
            107 -> {
                // Checks access, downloads an uncached note and schedules a sync, then always
                // moves on to message 101; download failures are only logged.
                LOG.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED", null)
                mHandler.removeMessages(107)
                setLoadingVisible(true)
                object : Thread() {
                    override fun run() {
                        val pair = verifyNoteAccess(getAccount(), getNoteGuid(), launchIntent, Runnable {
                            if (!isAttachedToActivity()) {
                                return@Runnable
                            }
                            betterShowDialog(302, R.string.no_longer_have_access_to_note)
                        })
                        // Lost access: the posted dialog 302 takes over and the chain stops.
                        if (pair.second as Boolean) {
                            return
                        }
                        if (!getAccount().notes().isNoteCached(getNoteGuid(), isLinked)) {
                            try {
                                getAccount()
                                        .fileHelper().downloadNoteEntry(
                                                mActivity,
                                                getNoteGuid(),
                                                if (isLinked) linkedNotebookGuid else null,
                                                isLinked)
                                SyncService.scheduleSync(
                                        Evernote.getAppContext(),
                                        null,
                                        "note {" + getNoteGuid() +
                                                "} not synced, " + javaClass.name)
                            } catch (e: java.lang.Exception) {
                                LOG.error("Couldn't fetch note " + getNoteGuid(), e)
                            }
                        }
                        mHandler.sendEmptyMessage(101)
                    }
                }.start()
                return true
            }
            else -> return super.internalHandleMessage(message)
        }
    }
    internal fun setBottomBannerVisible(visible: Boolean) {
        // The skittle hides while the banner shows. The banner stub is inflated once, on the first
        // show; tapping the banner dismisses it for good, and its button opens the upgrade page.
        editSkittle!!.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        if (loadingView != null) {
            loadingView!!.visibility = if (!visible) View.GONE else View.VISIBLE
        } else if (visible) {
            val root = view
            if (root != null) {
                val viewStub = root.findViewById<ViewStub>(R.id.bottom_banner)
                loadingView = viewStub.inflate()
                if (loadingView != null) {
                    loadingView!!.visibility = View.VISIBLE
                    loadingView!!.setOnClickListener {
                        bottomBannerDismissed = true
                        setBottomBannerVisible(false)
                    }
                    val upgradeButton = loadingView!!.findViewById<View>(R.id.bottom_banner_button)
                    upgradeButton.setOnClickListener {
                        startActivity(
                                WebActivity.createBasicIntent(
                                        mActivity,
                                        Uri.parse(SyncService.getUpgradeUrl())
                                ))
                    }
                    // 10 dp of horizontal padding.
                    upgradeButton.setPadding(
                            DisplayUtils.dpToPx(10f),
                            0,
                            DisplayUtils.dpToPx(10f),
                            0
                    )
                }
            }
        }
    }
    internal fun showPendingDialog() {
        // Shows the dialog id held in pendingDialogArgs, if any.
        pendingDialogArgs?.let { betterShowDialog(it) }
    }
    override fun startClipActivity(reason: String?) {
        // Sends title, source url, guid, linked flag and reason to the clip activity.
        val intent = Intent(mActivity, ClipActivity::class.java)
        intent.action = "android.intent.action.SEND"
        intent.putExtra("android.intent.extra.SUBJECT", noteHelper!!.getTitle(0))
        intent.putExtra("android.intent.extra.TEXT", noteHelper!!.getSourceUrl(0))
        intent.putExtra("NOTE_GUID", noteHelper!!.getGuid(0))
        intent.putExtra("IS_LINKED", isLinked)
        intent.putExtra("REASON", reason)
        mActivity.startActivity(intent)
    }
    /**
     * Show gallery.
     *
     * @param imageUriStr optional: the uri of the image that will be shown first.
     * @param imagePos    optional: the position of the image that will be shown first; falls back to the current image position.
     */
    fun openGallery(imageUriStr: String?, imagePos: Int?) {
        // Deleted notes cannot open the gallery.
        if (isNoteDeleted()) {
            ToastUtils.showMessageWithGravity(
                    R.string.gallery_not_available_for_deleted_notes,
                    Toast.LENGTH_LONG,
                    0)
            return
        }

        val intent = Intent(mActivity, GalleryActivity::class.java)

        if (linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid)
        }
        intent.putExtra("GUID", getNoteGuid())
        intent.putExtra("EXTRA_NOTE_TITLE", noteTitle)

        // A start uri is added only for a non-empty string.
        if (!TextUtils.isEmpty(imageUriStr)) {
            try {
                intent.putExtra("EXTRA_START_URI", Uri.parse(imageUriStr))
            } catch (e: Exception) {
                LOG.error("Exception while parsing image Uri", e)
            }
        }

        // Position: the argument, else currentImagePosition, else none.
        val imageNumber = imagePos
                ?: currentImagePosition
        if (imageNumber != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", imageNumber)
        }
        Tracker.trackEvent("note", "gallery", "", 0L)
        startActivity(intent)
    }
    override fun getOptionMenuResId(): Int {
        // Tablets use their own menu.
        if (DisplayUtil.isTablet2()) {
            return R.menu.note_view_activity_tablet
        }

        return R.menu.note_view_activity
    }
    internal fun cancelDownloads() {
        // Nothing to cancel when the list is null or empty.
        val size = if (fullCacheLinkedNoteResources == null)
            0
        else
            fullCacheLinkedNoteResources!!.size

        if (size <= 0) {
            return
        }
        try {
            // Each download address is the session prefix followed by res/ and the resource guid;
            // any failure is logged.
            val session = EvernoteService.getSession2(Evernote.getAppContext(), account.getUserId())
            val baseUrl = session.getPrefixUrl()
            if (baseUrl != null) {
                for (i in 0 until size) {
                    val uri = Uri.parse(baseUrl + "res/" + fullCacheLinkedNoteResources!![i])
                    account.downloadManager.cancelDownload(uri)
                }
            }
        } catch (e: java.lang.Exception) {
            LOG.error("NoteViewFragment:canceldownloads", e)
        }

    }
    /**
     * Read by updateEditSkittle to choose between locking and hiding.
     */
    internal var mbIsEditable = false
    private var isLinkedNotebookCache = false
    internal var base64GunzippedContent: String? = null
    //cached value for the local cached amount of data for this note
    private var cachedState = 0
    /**
     * Guid recorded by updateGuid.
     */
    private var mActiveGuid: String? = null
    /**
     * Positive inside a message thread; switches the toolbar to the contact strip and loads
     * participants.
     */
    internal var mThreadId: Long = 0
    /**
     * Gallery start position used when none is given.
     */
    internal var currentImagePosition: Int? = null
    // Id of a dialog to show once the note is on screen.
    internal var pendingDialogArgs: Int? = null
    // Same holder as contentHash (the merged files used both names).
    internal val mContentHash: ContentHashHolder
        get() = contentHash
    /**
     * guids of the note resources whose downloads can be cancelled.
     */
    private var fullCacheLinkedNoteResources: List<String>? = null
    /**
     * Text highlight task started for EXTRA_KEY notes; cancelled in onDestroy.
     */
    internal    var exportTask: AsyncTask<Void?, Void?, String?>? = null
    /**
     * Builds the dialogs owned by this screen; error is a string resource for 302 and 313. Other
     * ids go to the base class.
     */
    override fun buildDialog(i: Int, error: Int): Dialog? {
        when (i) {
            312 -> {
                // Repair dialog: without a cursor the note entry is downloaded first, and the
                // revert-to-last option is hidden without a draft.
                val repairDlg = EnmlRepairDialog(mActivity)
                if (noteHelper == null) {
                    try {
                        account.fileHelper().downloadNoteEntry(mActivity, this.getNoteGuid(), linkedNotebookGuid, isLinkedNotebook)
                    } catch (e: Throwable) {
                        LOG.error(e, null)
                    }

                }
                val error = Html.fromHtml(Evernote.getAppContext().getString(R.string.enml_error_usr_msg_no_title))
                val msgView = repairDlg.findViewById(R.id.error_message) as TextView?

                msgView?.text = error

                if (!Draft.hasDraft(account, getNoteGuid(), isLinkedNotebook))
                    repairDlg.hideRevertToLast()
                repairDlg.setListener(object : EnmlRepairDialog.RepairListener {

                    // Later closes the screen.
                    override fun onLater() {
                        betterRemoveDialog(312)
                        finishActivity()
                    }

                    override fun onRevertToLast() {
                        betterRemoveDialog(312)
                        try {
                            // The repair runs with progress dialog 301. Its callback reports
                            // through onFailure, where a null exception counts as success and
                            // reloads, and anything else toasts and closes.
                            val task = EnmlAsyncTask(account, object : TaskCallback<Any?> {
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
                            val task = EnmlAsyncTask(account, object : TaskCallback<Any?> {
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
                // No message resource, no dialog.
                if (error <= 0)
                    return null

                // These errors close the screen on OK or cancel; other errors only dismiss.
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

            313 -> {
                // Progress with the given message that the user cannot cancel; reloadNote2 and the
                // lock callback remove it.
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(error))
                progressDialog.isIndeterminate = true
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.setCancelable(false)
                return progressDialog
            }

            314 -> {
                // The login item leads to dialog 315; the other items start the clip again with
                // reason reclip_bad or reclip_other.
                Tracker.trackPageView("/webclipper_reclip_dialog")
                val items = mActivity.resources.getStringArray(R.array.clip_again_items)
                return AlertDialog.Builder(mActivity).setTitle(R.string.clip_again_title).setItems(items, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        val selected = items[which]
                        if (selected.equals(mActivity.getString(R.string.clip_again_requires_login))) {
                            betterRemoveDialog(314)
                            // Requires re-authentication
                            betterShowDialog(315)
                        } else {
                            var reclipBadArticle = "reclip_other"
                            if (selected.equals(mActivity.getString(R.string.clip_again_bad_article))) {
                                reclipBadArticle = "reclip_bad"
                            }
                            startClipActivity(reclipBadArticle)
                        }
                    }
                }).create()
            }

            304 -> {
                // Sync-mode choice for a linked notebook whose note is missing. Don't sync starts
                // checked; only a changed choice writes sync_mode and requests a sync, and every
                // way out closes the screen.
                val builder = AlertDialog.Builder(mActivity)
                val synchronizationDialogLayout = mActivity.layoutInflater.inflate(R.layout.sync_preferences_dialog, null)
                builder.setView(synchronizationDialogLayout)
                val accountUser = getAccount().notebooks().getNotebookName(notebookGuid ?: "", true)
                builder.setTitle(String.format(mActivity.getString(R.string.sync_preference_title), accountUser))

                val group = synchronizationDialogLayout.findViewById(R.id.selection_group) as RadioGroup
                val offlineButton = synchronizationDialogLayout.findViewById(R.id.offline) as RadioButton
                // The offline choice is shown only with the offline notebook feature.
                if (AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, getAccount()))
                    offlineButton.visibility = View.VISIBLE
                else
                    offlineButton.visibility = View.GONE
                val radioButtonDontSync = synchronizationDialogLayout.findViewById(R.id.dont_sync) as RadioButton
                radioButtonDontSync.isChecked = true
                val originalCheckedId = group.checkedRadioButtonId

                builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        val checkedId = group.checkedRadioButtonId
                        if (originalCheckedId != checkedId) {
                            var syncMode: SharingLevel = SharingLevel.NONE
                            // Mapping: don't sync is NEVER, offline is ALL, sync is META.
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
                            getAccount().provider().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, cv, "guid=?", arrayOf(notebookGuid))
                            SyncService.requestSync(Evernote.getAppContext(), null, "notebook {" + notebookGuid + "} not synced, " + NoteViewFragment::class.java.name)
                        }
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
    /**
     * Some MIME types are copied to a local file and opened from there; others open from the
     * provider uri after it is whitelisted. No matching app shows dialog 311.
     */
    @Throws(Exception::class)
    internal open fun openAttachment(resourceUri: Uri, mimeType: String) {
        var resultUri = resourceUri
        val intent = Intent()
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra("is_evernote_premium",
                AppComponents.features().isEnabled(FeatureFlags.Feature.PDF_ANNOTATION, account))
        intent.action = Intent.ACTION_VIEW
        // Some types are opened from a local copy under a new uri
        if (MimeUtils.requiresLocalCopy(mimeType)) {
            val outputUri = DisplayUtils.createFileUri(null, mimeType, true)
            ContentUriFiles.copyUriToFile(mActivity, this.getNoteGuid(), resultUri, File(outputUri.path))
            resultUri = outputUri
        } else {
            EvernoteProvider.addWhitelistUri(resultUri)
        }
        intent.setDataAndType(resultUri, mimeType)
        // startActivityForResult2 pauses the audio player first.
        if (intent.resolveActivity(mActivity.packageManager) != null) {
            startActivityForResult2(intent, -1)
        } else {
            betterShowDialog(311)
        }
    }
    override fun startActivityForResult2(intent: Intent, requestCode: Int) {
        // Pauses the audio UI before another screen opens.
        audioController.onUiPause()
        super.startActivityForResult2(intent, requestCode)
    }
    override fun handleIntent6(intent: Intent): Boolean {
        // Reads the note identity from the intent, loads permissions, saves pending toggles,
        // applies full screen and starts the load chain with message 107. Returns false when
        // logged out, uninitialised or given an invalid link.
        LOG.debug("handleIntent(" + DebugReport.intentToString(intent) + ")", null)
        super.handleIntent6(intent)
        if (!AppComponents.accountManager().isLoggedIn || mActivity == null || getAccount().info() == null) {
            LOG.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.", null)
            return false
        }
        val extras = intent.extras
        inviteInfo = extras?.getParcelable("MSG_INVITE_INFO_EXTRA")
        // Opening from a notification clears the notification counters.
        if (extras != null && extras.containsKey("notification_id")) {
            extras.remove("notification_id")
            AppPreferences2.getAppPreferences(mActivity.applicationContext).edit()
                    .remove("upload_count")
                    .remove("notification_inbox_lines").apply()
        }

        synchronized(intentLock) {
            // Intents with data are parsed as a note link, a content-provider uri or a public note
            // url; other intents are read from their extras.
            if (Intent.ACTION_VIEW == intent.action || intent.data != null) {
                val uri = intent.data
                // Note links hold the guid in the fourth path segment; with more than five
                // segments the last one names a linked notebook. Example: six segments a/b/c/G/d/N
                // give guid G and notebook N.
                if (LinkUtils.isNoteLink(uri)) {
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
                        // Provider uris are user/guid or user/notebook/guid. The user id must
                        // equal the account's, with an empty id counting as 0; otherwise error 302
                        // is shown.
                        if (uri != null && uri.toString().startsWith(ProviderContract.CONTENT_AUTHORITY_URI.toString())) {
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
                                val requestUId = if (TextUtils.isEmpty(userId)) 0 else Integer.valueOf(userId)
                                if (requestUId != getAccount().info().getUserId()) {
                                    betterShowDialog(302, R.string.permission_denied)
                                    return false
                                }
                            }
                        }
                        // No guid found closes the screen with an invalid-link toast.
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
                    // Extras give guid, notebook, trash flag, thread id, content class and
                    // restriction flags; -1 means a restriction value is absent.
                    val action = IntentAction.fromIntent(intent)
                    setNoteGuid(action.getNoteGuid())
                    if (action.isLinked())
                        notebookGuid = action.getNotebookGuid()
                    else
                        currentNoteUrl = action.getNotebookGuid()
                    isBusinessNotebook = extras.getBoolean("IS_BUSINESS_NB", false)
                    isInTrash = extras.getBoolean("NOTE_DELETED", false)
                    threadId = extras.getLong("ExtraThreadId", -1L)
                    contentClass = ContentClass.fromExtras(extras)
                    val restict = extras.getInt("NOTE_RESTRICTIONS", -1)
                    if (restict != -1)
                        noteRestrictions = Utils.buildNotebookRestrictions(restict)

                    val pnr = extras.getInt("LINKED_NB_RESTRICTIONS", -1)
                    if (pnr != -1)
                        notebookRestrictions = DimensionUtil.restrictionsFromFlags(pnr)

                    // EXTRA_KEY makes the note read only.
                    extraKeyPresent = extras.containsKey("EXTRA_KEY")
                    if (extraKeyPresent) {
                        setExtraKeyMode(true)
                    }

                    isLinkedNotebook = action.isLinked()
                }
            }
        }

        // For every handled intent, permissions are loaded and toggles saved before the load chain
        // starts.
        loadPermissions()
        saveCheckBoxes()

        val fScreen = fullScreen
        // Only a true flag acts: the hint hides, and on tablets the page reloads and the note
        // activity switches to full screen.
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
        // Starts the load chain: access check and download, cursor, page.
        mHandler.sendEmptyMessage(107)
        lastIntent = intent
        return true
    }
    /**
     * Start MessageComposer activity to send message for current record.
     */
    override fun startMessageComposer(recipient: Avatar) {

        // Composes a message with this note attached, without a thread id, opening notes full
        // screen.
        val builder = MessageComposerIntent.Builder(mActivity)
        builder.setOmitThreadId(true)
        builder.setAttachmentType(AttachmentType.NOTE.value)
        builder.setAttachmentGuid(this.getNoteGuid())
        builder.setNotebookGuid(noteHelper!!.getNotebookGuid(0))
        builder.setLinked(isLinkedNotebook)
        builder.setBusiness(isBusinessNotebook)
        builder.setAttachmentTitle(noteHelper!!.getTitle(0))
        builder.setForceNoTabs(true)
        builder.setOpenNotesFullscreen(true)
        builder.setRecipient(recipient)
        builder.setFragmentId(300)

        startActivity(builder.build())
    }
    /**
     * Sync refreshes identify this note through lockListener.
     */
    override fun getContentSource(): ContentSource = lockListener
    override fun resetPendingAction(password: EditText) {
        // Dropping the request lets the page ask again.
        decryptRequest = null
    }
    override fun onSearchClick() {
        // Tablet main activities handle search themselves.
        if (mActivity is TabletMainActivity) {
            (mActivity as EvernoteFragmentActivity).handleSearchClick()
        } else {
            super.onSearchClick()
        }
    }
    /**
     * Whether the replace/append markup dialog is still awaiting a choice
     */
    internal var dialog307Pending = false
    /**
     * Reacts to sync broadcasts only while attached with a cursor, mostly by posting message 101
     * again; it always returns false.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        if (context == null || intent == null) return false
        LOG.i("handleSyncEvent()::start::mbExited=$mbIsExited action=${intent.action}", null)
        if (isAttachedToActivity() && !mbIsExited && noteHelper != null) {
            val action = intent.action
            val guid = intent.getStringExtra("guid")
            if ("com.obnevio.action.CONTENT_DONE" == action) {
                // Refreshes when this note's content arrived with a different update count, no
                // load is in flight (no pending hash) and no toggles are unsaved.
                if (TextUtils.equals(guid, getNoteGuid()) && !contentHash.hasPendingHash() &&
                    intent.getIntExtra("usn", 0) != noteHelper!!.getUsn(0) && !hasCheckBoxChanges()
                ) {
                    LOG.d("ACTION_CONTENT_DONE refreshing note", null)
                    mHandler.sendEmptyMessage(101)
                }
            } else if ("com.obnevio.action.SYNC_DONE" == action && !hasCheckBoxChanges()) {
                // The update count comparison opens a cursor, so it runs on a worker.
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
                    // Clearing the hashes forces a fresh page instead of reusing the old one.
                    contentHash.clearHashes()
                    mHandler.sendEmptyMessage(101)
                }
            } else if ("com.obnevio.action.REMINDER_UPDATED" == action) {
                if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid())) {
                    mHandler.sendEmptyMessage(101)
                }
            } else if ("com.obnevio.action.CHUNK_DONE" == action) {
                // Linked notes only: a matching notebook reloads its permissions.
                if (!isLinkedNote) {
                    return false
                }
                LOG.d("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing", null)
                val linkedGuid = intent.getStringExtra("linked_notebook_guid")
                if (!TextUtils.isEmpty(linkedGuid) && linkedGuid == linkedNotebookGuid) {
                    loadPermissions()
                }
            } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                // Note type 3 is ignored; otherwise the saving dialog goes away.
                if (3 == intent.getIntExtra("note_type", 0)) {
                    return false
                }
                removeDialog(309)
                if (getNoteGuid() == null) {
                    return false
                }
                // A save under another guid is followed only if its old guid is this note's; a
                // different account closes the screen.
                if (getNoteGuid() != intent.getStringExtra("note_guid")) {
                    if (getNoteGuid() != intent.getStringExtra("old_guid")) {
                        return false
                    }
                    setNoteGuid(intent.getStringExtra("note_guid"))
                    if (handleAccountChange(AppComponents.accountManager().getAccountFromIntent(intent))) {
                        return false
                    }
                    if (intent.hasExtra("is_linked_flag")) {
                        isLinkedNote = intent.getBooleanExtra("is_linked_flag", false)
                    }
                }
                LOG.d("ACTION_SAVE_NOTE_DONE refreshing note", null)
                contentHash.clearHashes()
                mHandler.sendEmptyMessage(101)
            } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
                // Uploads of this note: type 1 with a new guid switches to it, type 2 refreshes
                // when resources changed; the hashes are cleared in both cases.
                val noteType = intent.getIntExtra("note_type", 2)
                if (TextUtils.equals(intent.getStringExtra("old_guid"), getNoteGuid())) {
                    contentHash.clearHashes()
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
                try {
                    // Removes the repair dialog once this note's corruption is cleared.
                    if (TextUtils.equals(guid, getNoteGuid())) {
                        betterRemoveDialog(312)
                    }
                } catch (e: Throwable) {
                    LOG.e(e, null)
                }
            }
        }
        return false
    }
    override fun showNoteInfo() {
        // Ignored while the info screen is being opened.
        if (isJsReady) {
            return
        }
        isJsReady = true
        object : Thread() {
            override fun run() {
                var c: Cursor? = null
                try {
                    val guid = EvernoteService.getUpdatedGuid(
                        account,
                        getNoteGuid(), 0
                    )
                    // Looks up notebook and title on a worker, then opens the drawer info screen
                    // (tablet or phone variant) for request 107, whose result clears the guard.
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

                    if (c != null && c.moveToFirst()) {
                        val nbGuid = c.getString(0)
                        val titleStr = c.getString(1)
                        currentUrl = guid
                        notebookGuid = nbGuid
                        moveTitle = titleStr
                        mHandler.post(object : Runnable {
                            override fun run() {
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

                                // The info screen gets the notebook name, guids, permissions,
                                // thread id and the read-only and public-share flags.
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
                    isJsReady = false
                } finally {
                    c?.close()
                }
            }
        }.start()
    }
    /**
     * Sets visibility per item from the state gathered by scanResources, checkClipType and the
     * hosting activity; other items go to the base class.
     */
    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        when (item.itemId) {
            R.id.clip_again -> item.setVisible(clipAgainAvailable)
            R.id.add_to_contacts -> {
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
                // Full screen off shows with an active, selectable selection; full screen with an
                // active one that is not selectable.
                if (activity is SelectionCallbacks) {
                    val callbacks = activity as SelectionCallbacks?

                    item.setVisible(callbacks!!.hasSelection() && callbacks.isSelectionModeEnabled() && callbacks.isSelectable())
                } else {
                    item.setVisible(false)
                }
            }
            R.id.full_screen -> {
                val activity = mActivity
                if (activity is SelectionCallbacks) {
                    val callbacks = activity as SelectionCallbacks?

                    item.setVisible(callbacks!!.hasSelection() && callbacks.isSelectionModeEnabled() && !callbacks.isSelectable())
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
                if (exportAvailable && !AppComponents.features().isExportDisabled()) {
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
            // The title names the state a tap switches to; when fit-to-screen is off, visibility
            // is left as it was.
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
        // Reports the isShared flag.
        return isShared
    }
    /**
     * Fetches the note again through the lock manager under progress dialog 313; the answer
     * removes the dialog and, without an error, triggers message 101. A throw removes the dialog
     * and shows a toast.
     */
    override fun reloadNote2() {
        try {
            Tracker.trackEvent("note", "note_action", "refresh", 0L)
            betterShowDialog(313, R.string.updating_note)
            mHandler.removeCallbacks(toolbarTitle)
            // The note is fetched again through the sync lock manager; its answer closes the
            // progress dialog and, on success, reloads the note's row (message 101).
            SyvoTroManager.forAccount(account).refreshNote(
                getNoteGuid(), isLinkedNote, isBusiness, isShared, false,
                object : SyvoTroManager.LockCallback {
                    override fun onResult(result: SyncResult) {
                        mHandler.post {
                            betterRemoveDialog(313)
                            if (result.error == null) {
                                mHandler.sendEmptyMessage(101)
                            }
                        }
                    }
                }
            )
        } catch (e: Throwable) {
            betterRemoveDialog(313)
            mHandler.removeCallbacks(toolbarTitle)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            LOG.e("reloadNote() exception:", e)
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The launch intent must be set by now; saved extras are merged back into it before
        // handleIntent6 reads it.
        super.onActivityCreated(savedInstanceState)
        LOG.d("onActivityCreated()", null)

        if (pendingIntent == null) {
            pendingIntent = mActivity.intent
        }

        if (savedInstanceState != null) {
            // A saved state must carry bextra; onSaveInstanceState writes it whenever a launch
            // intent exists.
            val extras = savedInstanceState.getBundle("bextra")
            launchIntent!!.putExtras(extras!!)
        }
        handleIntent6(launchIntent!!)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes: 1 tags, 2 editor save, 103 and 105 markup or edit, 102 task, 100 editor
        // done, 8 refresh, 107 info closed, 3 move.
        LOG.i("onActivityResult()::requestCode=$requestCode resultCode=$resultCode", null)

        var msgResId = -1
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) {
                val tagNames =
                    data!!.getStringArrayListExtra("TAGS")
                noteHeader.updateTags(tagNames, launchIntent)
            }
            2 -> if (resultCode == Activity.RESULT_OK) {
                handleResultIntent(data)
            }
            // Markup result: RESOURCE JSON wins over the returned data uri. Choice dialog 307
            // appears when the result is OK or the file is newer than modifiedTimestamp; example:
            // recorded 1000, file now 1500 asks even after a cancel. Otherwise the result is
            // dropped with a toast.
            103, 105 -> run markup@{
                var modified = -1L
                if (data != null && data.hasExtra("RESOURCE")) {
                    val json = data.getStringExtra("RESOURCE")

                    if (json != null) {
                        try {
                            draftResource = DraftResource(JSONObject(json))

                            // A resource without a uri counts as failure.
                            if (draftResource!!.uri == null) {
                                throw IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.")
                            }

                            modified = FileUtils2.getLastModified(
                                draftResource!!.uri
                            )
                        } catch (e: Exception) {
                            LOG.e("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e)
                            CrashReporter.reportException(e)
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
            102 -> if (data != null && data.getBooleanExtra("create_taskify_result", false)) {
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
                refreshNote()
            }

            107 -> isJsReady = false
            3 -> {
                // Frees the picker guard whatever the result.
                isWebLoaded = false
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val noteGuid = currentUrl
                    val targetNbGuid = data.getStringExtra("EXTRA_NB_GUID")
                    val isLinkedToNb = isLinkedNote

                    val oldNbGuid = notebookGuid
                    // A move into the same notebook does nothing.
                    if (oldNbGuid != targetNbGuid) {
                        val targetNbTitle = data.getStringExtra("EXTRA_NB_TITLE")
                        val isTargetLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                        val startParams = AppComponents.accountManager().getAccountFromIntent(data)

                        val dialog = ProgressDialog2(mActivity, 828)
                        // The move runs in the note helper's task, which shows the progress dialog.
                        account.notes().moveNote(
                            mActivity,
                            noteGuid, oldNbGuid, isLinkedToNb, if (isLinkedToNb) linkedNotebookGuid else null,
                            isTargetLinkedNb, dialog, targetNbGuid, if (isTargetLinkedNb) targetNbGuid else null, startParams
                        )
                        LOG.d("moving \"$moveTitle\" to \"$targetNbTitle\"", null)
                    }
                }

                // Move fields are always cleared.
                moveTitle = null
                currentUrl = null
                notebookGuid = null
            }
        }
        if (msgResId != -1) {
            ToastUtils.showMessageWithGravity(msgResId, Toast.LENGTH_SHORT, 0)
        }

        // The base class sees every result after this handling.
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
    override fun onContextItemSelected(item: MenuItem): Boolean {
        // Context actions on the long-pressed resource or link.
        when (item.itemId) {
            R.id.save -> {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0L)
                // Saves into Downloads on a worker.
                saveResource(account, loadedUrl, getNoteGuid(), isLinkedNote)
                return true
            }
            R.id.edit -> {
                val uri = Uri.parse(loadedUrl)
                // Editing downloads the resource first, with the edit action.
                editTask = DownloadResourceTask(this, "edit")
                editTask!!.execute(uri)
                return true
            }
            R.id.play, R.id.view -> {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0L)

                val mimeType = mimeType
                // Images open in the gallery at that image; other media go through handleUrlClick.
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

                    // Markup edits the image at loadedUrl into a new output uri, returned on
                    // request 103.
                    sourceUri = Uri.parse(loadedUrl)

                    resultUri = DisplayUtils.createOutputUri(true)

                    // Create the intent.
                    val intent =
                        Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
                    AppComponents.accountManager().putAccountInIntent(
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
                    startActivityForResult(intent, 103)
                } catch (e: Exception) {
                    ToastUtils.showMessageWithGravity(R.string.no_activity_found, Toast.LENGTH_SHORT, 0)
                    // No markup activity: a toast, and the output uri is forgotten.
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
    override fun onCreate(savedInstanceState: Bundle?) {

        // A recorded dialog is shown again before the base class is created, when the helper check
        // passes.
        if (savedInstanceState != null) {
            displayedDialogId = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1)
        }
        val dialogId = displayedDialogId
        if (dialogId > 0 && com.davemorrissey.labs.subscaleview.c_2.isDialogOfFragment(dialogId, this)) {
            betterShowDialog(displayedDialogId)
        }
        super.onCreate(savedInstanceState)
    }
    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {

        // Inflates the menu resource held in pageIndex; open link hides without a link, images get
        // markup (disabled for notes with a content class), audio gets play instead of view.
        val menuRes = pageIndex
        mActivity.showingContextMenu(this)
        mActivity.getMenuInflater().inflate(menuRes, menu)
        if (menuRes == R.menu.note_media_click_context) {
            if (android.text.TextUtils.isEmpty(linkUrl)) {
                menu.findItem(R.id.open_link).setVisible(false)
            }
        }
        if (mimeType != null) {
            if (mimeType!!.startsWith("image")) {
                val item = menu.findItem(R.id.markup)
                if (item != null) {
                    item.setVisible(true)
                    if (!android.text.TextUtils.isEmpty(noteHelper!!.getContentClass(0))) {
                        item.setEnabled(false)
                    }
                }
            } else if (mimeType!!.startsWith("audio")) {
                var item = menu.findItem(R.id.play)
                if (item != null) {
                    item.setVisible(true)
                }
                item = menu.findItem(R.id.view)
                if (item != null) {
                    item.setVisible(false)
                }
            }
        } else {
            LOG.error("onCreateContextMenu()::mMime is null", null)
        }
    }
    internal var mediaTask: AsyncTask<String?, Void?, String?>? = null
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {
            // 301 and 306 are cancelable loading dialogs; only 306 cancels progressTask.
            301 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.loading))
                dialog.setIndeterminate(true)
                dialog.setCancelable(true)
                return dialog
            }
            306 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.loading))
                dialog.setIndeterminate(true)
                dialog.setCancelable(true)
                dialog.setOnCancelListener {
                    if (progressTask != null) {
                        progressTask!!.cancel(true)
                    }
                }
                return dialog
            }
            // Replace or append a marked-up resource. Each button snapshots draftResource and
            // resultUri on a worker, uses a placeholder resource when only the uri exists, clears
            // both fields and shows saving dialog 309. Cancelling offers discard dialog 308.
            307 -> {
                val context = mActivity
                val tracker = analytics.Tracker(context, "ENAndroid")

                val builder = ENAlertDialogBuilder(context)
                return builder.setTitle(R.string.replace_res_title).setCancelable(true).setPositiveButton(R.string.replace_res_btn) { _, _ ->
                    tracker.trackEvent(analytics.Event2("send", "option_selected", "replace_button", 0L))
                    dialog307Pending = false
                    removeDialog(307)
                    Thread(Runnable {
                        val draftRes = draftResource
                        val rUri = resultUri

                        // Replacing needs the original sourceUri.
                        if ((draftRes == null) && (rUri != null)) {
                            val placeHolderRes = DraftResource()
                            placeHolderRes.setUri(rUri)
                            sourceUri?.let { replaceResource3(it, placeHolderRes) }
                        } else if (draftRes != null) {
                            sourceUri?.let { replaceResource3(it, draftRes) }
                        }
                        draftResource = null
                        resultUri = null
                    }).start()
                    showDialog(309)
                }.setNegativeButton(R.string.add_res_btn) { _, _ ->
                    tracker.trackEvent(analytics.Event2("send", "option_selected", "append_button", 0L))
                    dialog307Pending = false
                    removeDialog(307)
                    Thread(Runnable {
                        val draftRes = draftResource
                        val rUri = resultUri

                        if ((draftRes == null) && (rUri != null)) {
                            val placeHolderRes = DraftResource()
                            placeHolderRes.setUri(rUri)
                            appendMarkupResource(placeHolderRes)
                        } else if (draftRes != null) {
                            appendMarkupResource(draftRes)
                        }
                        resultUri = null
                        draftResource = null
                    }).start()
                    showDialog(309)
                }.setOnCancelListener {
                    dialog307Pending = false
                    showDialog(308)
                }.create()
            }
            // OK discards the markup; cancel returns to choice dialog 307.
            308 -> {
                val builder = AlertDialog.Builder(mActivity)
                return builder.setTitle(R.string.discard_markup_title).setMessage(R.string.discard_markup_text).setCancelable(true)
                        .setPositiveButton(R.string.ok) { _, _ ->
                                    removeDialog(308)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                                    removeDialog(308)
                                    showDialog(307)
                        }.setOnCancelListener{ removeDialog(308)
                        }.create()
            }
            // Saving dialog the user cannot cancel; removed on failure or on SAVE_NOTE_DONE.
            309 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.saving))
                dialog.setIndeterminate(true)
                dialog.setCancelable(false)
                return dialog
            }
        }
        return super.onCreateDialog(id)
    }
    override fun onDestroy() {

        try {
            // The receiver was registered with the application context in onResume, so it is
            // unregistered the same way.
            if (screenOffReceiver != null) {
                LOG.debug("onDestroy screen off receiver unregistered", null)
                Evernote.getEvernoteApplicationContext().unregisterReceiver(screenOffReceiver)
                screenOffReceiver = null
            }
        } catch (e: Exception) {
            LOG.error("unregistering mScreenOffReceiver", e)
        }
        // pageLock keeps page callbacks out while tasks, cursor and web view are torn down.
        synchronized(pageLock) {
            super.onDestroy()

            // Pending load messages would otherwise run against a destroyed view.
            mHandler.removeMessages(102)
            mHandler.removeMessages(101)
            audioController!!.stop2()
            if (webView != null) {
                webView!!.stopLoading()
                webView!!.clearView()
                Evernote.watchObject(Evernote.getEvernoteApplicationContext(), webView)
            }
            if (cleanupTask != null) {
                cleanupTask!!.cancel(true)
            }

            if (loadTask != null) {
                loadTask!!.cancel(true)
                loadTask = null
            }
            if (exportTask != null) {
                exportTask!!.cancel(true)
                exportTask = null
            }
            if (mediaTask != null) {
                mediaTask!!.cancel(true)
                mediaTask = null
            }

            noteHelper?.releaseResources()

            // Clients are detached before destroy so late callbacks do not reach this fragment.
            if (webView != null) {
                webView!!.stopLoading()
                webView!!.setWebViewClient(null)
                webView!!.setWebChromeClient(null)
                webView!!.destroy()
                webView!!.setOnScrollListener(null)
                webView = null
            }
            // Download cancellation may touch the network, so it runs on a thread.
            object : Thread() {
                override fun run() {

                    try {
                        cancelDownloads()
                    } catch (ignore: Exception) {
                    }

                }
            }.start()
        }
    }
    /**
     * Handles menu actions; other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.getItemId()

        if (id == R.id.settings) {
            startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
            return true
        } else if (id == R.id.slideshow) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "toggleView", 0)
            Tracker.sendEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0)
            openGallery(null, null)
            return true
        } else if (id == R.id.add_to_contacts) {
            try {
                if (bizCardView != null && bizCardView is CardscanBizCardView) {
                    val intent = (bizCardView as CardscanBizCardView).getIntent()
                    if (intent != null) {
                        mActivity.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                LOG.error("Error launching contact picker", e)
                ToastUtils.showMessageWithGravity(R.string.add_to_contacts_error, 0, 0)
            }
            return true
        } else if (id == R.id.create_task) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "createTask", 0)
            try {
                val intent = DisplayUtils.createTaskIntent(getAccount(), noteHelper, 0, noteParams)
                audioController!!.onUiPause()
                super.startActivityForResult2(intent, 102)
            } catch (e: Exception) {
                ToastUtils.showMessageWithGravity(R.string.no_activity_found, 0, 0)
            }
            return true
        } else if (id == R.id.print) {
            // Print writes a JPEG of the web view's drawing cache to external storage, only when
            // mounted, and offers it to print apps; on IOException the file is deleted and nothing
            // is printed.
            Tracker.sendEvent("action bar", "NoteViewFragment", "print", 0)
            // Only copy file to external state if it's mounted
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                var dest: File? = null
                try {
                    if (webView != null) {
                        dest = File(Environment.getExternalStorageDirectory(), "Browser_" + java.lang.Long.valueOf(System.currentTimeMillis()) + ".skia")
                        val out = FileOutputStream(dest)
                        val bitmap = webView!!.getDrawingCache()
                        if (null != bitmap) {
                            val printBitmap = Bitmap.createBitmap(bitmap)
                            printBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                        }
                        out.close()
                    }
                } catch (ignore: IOException) {
                    // Failed to save skia from webview, no big deal, just don't print...
                    dest?.delete()
                    dest = null
                    ignore.printStackTrace()
                    return true
                } finally {
                    if (dest != null) {
                        try {
                            val uri = Uri.fromFile(dest)
                            val printIntent = Intent("com.directoffice.android.intent.action.PRINT")
                            printIntent.setDataAndType(uri, "application/skia-metafile")
                            printIntent.putExtra("displayName", noteHelper!!.getSectionFooter(0))
                            startActivityForResult2(Intent.createChooser(printIntent, "Print"), -1)
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return true
        } else if (id == R.id.full_screen) {
            if (mActivity is SelectionCallbacks) {
                ((mActivity as SelectionCallbacks)).setSelectionMode(true)

                refreshOptionsMenu()
            }
            return true
        } else if (id == R.id.full_screen_off) {
            if (mActivity is SelectionCallbacks) {
                ((mActivity as SelectionCallbacks)).setSelectionMode(false)
                refreshOptionsMenu()
            }
            return true
        } else if (id == R.id.search) {
            onSearchClick()
            return true
        } else if (id == R.id.fit_to_screen) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "fitToScreen", 0)
            // Flips fit-to-screen and posts message 102 again, which reloads the page.
            fitToScreen = !fitToScreen
            mHandler.sendEmptyMessage(102)
            return true
        } else if (id == R.id.clip_again) {
            betterShowDialog(314)
            return true
        } else if (id == R.id.goto_source) {
            Tracker.sendEvent("action bar", "NoteViewFragment", "goToSource", 0)
            try {
                var sourceUrl = noteHelper!!.getSourceUrl(0)
                if (!sourceUrl.startsWith("http")) {
                    sourceUrl = "http://" + sourceUrl
                }
                startActivityForResult2(
                        Intent("android.intent.action.VIEW")
                                .setData(Uri.parse(sourceUrl)),
                        -1)
            } catch (e: Exception) {
                LOG.error("Got to source error:=" + e, e)
            }

            return true
        } else if (id == R.id.restore_note) {
            restoreNote()
            return true
        } else if (id == R.id.expunge_note) {
            expungeNote()
            return true
        } else if (id == R.id.delete) {
            Tracker.sendEvent("note", "note_action", "delete", 0)
            betterShowDialog(303)
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
    /**
     * Stops the lock animation, saves toggles, cancels the cleanup task and drops the pending
     * loading hide.
     */
    override fun onPause() {

        try {
            if (SyvoTroCheck.running) {
                lockCheckView?.clearAnimation()
                LOG.debug("lock:note lock check runnable cancelled", null)
            }
        } catch (e: Throwable) {
            LOG.error(e, null)
        }

        saveCheckBoxes()
        try {
            val task = cleanupTask
            if (task != null) {
                task.cancel(true)
                cleanupTask = null
            }
        } catch (e: Exception) {
            LOG.error("error=" + e, e)
        }

        mHandler.removeCallbacks(hideLoadingRunnable)
        super.onPause()
    }
    private var lastResumeGuid: String? = null
    override fun getFragmentName(): String {
        return "NoteViewFragment"
    }
    override fun onResume() {
        super.onResume()
        // Page views are tracked once per guid, as business, joined or plain note views.
        if (!TextUtils.equals(lastResumeGuid, getNoteGuid())) {
            lastResumeGuid = getNoteGuid()
            if (!TextUtils.isEmpty(partnerNotePartnerId)) {
                if (isBusiness) {
                    Tracker.trackPageView("/businessNoteView")
                } else {
                    Tracker.trackPageView("/joinedNoteView")
                }
            } else {
                Tracker.trackPageView("/noteView")
            }
        }

        // With EXTRA_DISMISS_KEYGUARD the keyguard is dismissed once, and a screen-off receiver
        // clears that window flag again.
        try {
            // bypass the keyguard lock
            if (mActivity.intent.getBooleanExtra("EXTRA_DISMISS_KEYGUARD", false) && screenOffReceiver == null) {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                screenOffReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        try {
                            if (!isAttachedToActivity()) {
                                return
                            }
                            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                                LOG.info("keyguard is being reactivated", null)
                                mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
                            }
                        } catch (e: Exception) {
                            LOG.error("registering ScreenOffReceiver::onReceive", e)
                        }
                    }
                }
                Evernote.getAppContext().registerReceiver(screenOffReceiver, filter)
                LOG.info("onResume keyguard is being deactivated", null)
                mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
        } catch (e: Exception) {
            LOG.error("registering mScreenOffReceiver", e)
        }
        //if logged out
        if (!AppComponents.accountManager().isLoggedIn) {
            return
        }

        // make sure the account of the intent may open this note
        val account = AppComponents.accountManager().getAccountFromIntent(mActivity.intent)
        // An intent for another account is refused unless several accounts are signed in.
        if (account != null && account != getAccount() && !AppComponents.accountManager().hasMultipleAccounts()) {
            betterShowDialog(302, R.string.permission_denied)
            return
        }
        if (lockHelper.isLockable) {
            LOG.info("lock:onResume lock check required, launched runnable", null)
            // Each resume starts a fresh lock check with the last editor forgotten.
            lockHelper.lastEditedUser = null
            lockHelper.lastEditedTime = 0
            launchLockCheck()
        }
        refreshNoteView()

        // No note data yet: show the loading dialog and wait for it.
        if (noteHelper == null) {
            toggleLoadingDialog(true)
            return
        }

        // Never loaded the note before, start the load.
        if (!isContentLoaded) {
            reloadNote3()
        }
        audioController!!.onUiResume2()

        // A pending markup choice is shown again.
        if (dialog307Pending) {
            removeDialog(307)
            showDialog(307)
        }
        if (isContentLoaded) {
            LOG.info("onResume - mbNoteLoaded is true", null)
        }

        // The progress bar hides after 2000 ms at most, for notes that are not linked.
        scheduleLoadingHide(2000)
    }
    override fun onSaveInstanceState(outState: Bundle) {
        // Saves identity, markup uris, permissions, flags, move and conflict data, lock state,
        // hash and the displayed dialog id.
        outState.putString("GUID", getNoteGuid())
        outState.putString(ContentClass.EXTRA_KEY, contentClass.value)
        outState.putBoolean("NOTE_LINKED", isLinkedNote)
        outState.putLong("MESSAGE_THREAD_ID", threadId)
        if (sourceUri != null) outState.putString(
            "SRC_URI", sourceUri.toString()
        )
        // The identity is also written into the launch intent, whose extras are saved as bextra
        // and merged back in onActivityCreated.
        val currentIntent = launchIntent
        if (currentIntent != null) {
            currentIntent.putExtra("GUID", getNoteGuid())
            contentClass.copyTo(currentIntent)
            currentIntent.putExtra("NOTE_LINKED", isLinkedNote)
            currentIntent.putExtra("MESSAGE_THREAD_ID", threadId)
            val bextra = currentIntent.extras
            if (bextra != null) {
                outState.putBundle("bextra", bextra)
            }
        }
        outState.putParcelable("SI_MESSAGE_INVITE_INFO", inviteInfo)
        if (resultUri != null) outState.putString(
            "RESULT_URI", resultUri.toString()
        )

        if (permissions != null) {
            outState.putBundle("SI_PERMISSIONS", NotePermissions.toBundle(permissions))
        }
        outState.putParcelable("RESULT_RES", draftResource)

        outState.putBoolean("FULL_SCREEN", fullScreen)
        outState.putBoolean("SI_FULL_SCREEN_ONLY", fullScreenOnly)

        outState.putBoolean("SI_NOTE_LOADED", isContentLoaded)

        outState.putBoolean("SI_UPSELLABLE_MIMES", upsellableMimes)

        outState.putLong("MODIFIED_TIMESTAMP", modifiedTimestamp)
        outState.putBoolean("SI_BOTTOM_BANNER_DISMISSED", bottomBannerDismissed)

        if (currentUrl != null) {
            outState.putString("MOVE_NOTE_GUID", currentUrl)
            outState.putString("MOVE_NOTEBOOK_GUID", notebookGuid)
            outState.putString("MOVE_TITLE", moveTitle)
        }
        if (conflictGuid != null) {
            outState.putString("CONFLICT_GUID", conflictGuid)
            outState.putLong("CONFLICT_DATE", conflictDate)
        }
        lockHelper.saveState(outState)
        contentHash.saveHashState(outState)
        outState.putInt("SI_DISPLAYED_DIALOG", displayedDialogId)

        super.onSaveInstanceState(outState)
    }
    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(BEGIN_MARKUP_ACTION)
        // Not exported: only this app's broadcasts reach the receiver.
        mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        // The low-memory banner is checked on every start.
        checkSyncStatus()
    }
    override fun onStop() {
        super.onStop()
        mActivity.unregisterReceiver(mReceiver)
        // Pauses the audio UI while stopped.
        audioController!!.onUiPause()
        // noteHeader is a lateinit of the base class: a view never created has nothing to release.
        try {
            noteHeader.release()
        } catch (e: UninitializedPropertyAccessException) {
            LOG.debug("noteHeader was never created", null)
        }
    }
    override fun forceReloadNote() {
        // Forgetting the hash makes the next load replace the page.
        contentHash.clearHashes()
        reloadNote2()
    }
    override fun onNoteLoaded() {
        // The gallery title comes from here.
        noteTitle = noteHelper!!.getTitle(0)
        super.onNoteLoaded()
    }
    internal fun appendMarkupResource(resource: DraftResource?) {
        // Runs on the worker of dialog 307: fills a missing MIME type from the uri and appends the
        // resource; a failure removes 309 and shows a toast.
        LOG.info("Appending marked up resource.", null)

        try {
            val helper = DraftEditHelper(getNoteGuid(), partnerNotePartnerId, isLinkedNote, getAccount().info)
            if (TextUtils.isEmpty(resource!!.mMime)) {
                resource.mMime = MimeUtils.getMimeType(resource.uri, mActivity)
            }
            helper.appendResource2(mActivity, resource, -1, false)
        } catch (e: Exception) {
            LOG.error("appendResource()::Unable to save markup", e)
            mHandler.post(object : Runnable {
                override fun run() {
                    removeDialog(309)
                    if (mActivity == null) {
                        return
                    }
                    ToastUtils.showMessageWithGravity(
                        R.string.operation_failed, Toast.LENGTH_LONG,
                        0
                    )
                }
            })
        }
    }
    override fun decryptContent(inputPass: String) {
        // Decrypts the pending block on the thread pool with the loading dialog shown. Success
        // stores the text and asks the page to replace the block, which collects it through
        // getDecryptedContent; failure toasts and asks for the password again.
        val task = object : AsyncTask<Void?, Void?, String?>() {
            override fun onPreExecute() {
                toggleLoadingDialog(true)
            }

            override fun doInBackground(vararg params: Void?): String? {
                if (isAttachedToActivity() && decryptRequest != null) {
                    // AES blocks and RC2 blocks use different decrypt calls.
                    return if (decryptRequest!!.encrypted) {
                        EvernoteEncryption.decrypt(
                            decryptRequest!!.encryptedContent,
                            inputPass
                        )
                    } else {
                        EvernoteEncryption.decryptRc2(
                            decryptRequest!!.encryptedContent,
                            inputPass
                        )
                    }
                }
                // Detached or without a request: the request is cleared and nothing is decrypted.
                decryptRequest = null
                return null
            }

            override fun onPostExecute(result: String?) {
                // A cleared request means there is nothing more to do.
                if (isAttachedToActivity() && decryptRequest != null) {
                    toggleLoadingDialog(false)
                    if (result == null) {
                        ToastUtils.showMessageWithGravity(
                            R.string.failed_to_decrypt_content,
                            Toast.LENGTH_LONG,
                            0
                        )
                        showRetryDialog()
                    } else {
                        decryptRequest!!.decryptedContent = result
                        webView?.loadUrl(
                            "javascript:" + "replaceEncryptedBlockAtIndexWithContent(" +
                                Integer.toString(decryptRequest!!.blockIndex) + ");"
                        )
                    }
                }
            }
        }
        // The task is started from the UI thread.
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        })
    }
    fun appendMarkupLink(buttonText: Int, url: String?) {
        // Adds a centred button link at the end of the page body. The text and url go into a
        // single-quoted script string, so they must not contain a single quote.
        webView?.loadUrl(
            "javascript:" + "(function() {" +
                "var div = document.createElement('div');" +
                "div.style.textAlign='center';div.style.marginTop='2em';" +
                "div.innerHTML='" +
                String.format(
                    "<a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a>",
                    url,
                    mActivity.getString(buttonText)
                ) + "';" +
                "document.body.appendChild(div);" +
                "})();"
        )
    }
    override fun updateMenu(menu: Menu?) {
        // Updates the skittle, then the menu: presentation or preview mode shows settings only,
        // with work chat and share disabled; otherwise the base class decides.
        updateEditSkittle()
        if (menu == null) {
            return
        }
        if (updateMenuItems(menu)) {
            if (!updateMenuItems(menu)) {
                return
            }
            if (noteHeader.isPresentationMode() || noteHeader.isPreviewMode) {
                for (i in ToolbarUtils.getMenuItems(menu)) {
                    when (i.itemId) {
                        R.id.settings -> i.isVisible = true
                        R.id.note_view_work_chat, R.id.share -> setupMenuItem(
                            i,
                            false
                        )

                        else -> i.isVisible = false
                    }
                }
            } else {
                super.updateMenu(menu)
            }
        }
    }
    fun scanResources(source: String?, sharedType: String?, noteGuid: String?, linkedNotebookGuid: String?) {
        // Recomputes the resource flags for the note: everything is reset first, then each
        // resource row adds to it. Web and mail clips never allow fit-to-screen.
        canFitToScreen = false
        exportAvailable = false
        hasUncachedResource = false
        upsellableMimes = false
        fileSize = 0
        val isWebClip =
            "web.clip".equals(source, ignoreCase = true) || "mail.smtp".equals(source, ignoreCase = true)
                || "mail.clip".equals(source, ignoreCase = true)

        var cursor: Cursor? = null
        lastOpenTime = 0
        // lastOpenTime starts from cachedState except on a first load.
        if (!isFirstLoad) {
            lastOpenTime = cachedState.toLong()
        }
        try {
            val guid = EvernoteService.getUpdatedGuid(getAccount(), noteGuid, 0)
            // Linked notebooks read the linked resources table for that notebook.
            cursor = if (linkedNotebookGuid != null) {
                getAccount().provider().query(
                    ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                    arrayOf("guid", "mime", "cached", "length", "ink_signature"),
                    "note_guid=? AND " + "linked_notebook_guid=?", arrayOf(guid, linkedNotebookGuid),
                    null
                )
            } else {
                getAccount().provider().query(
                    ProviderContract.ResourcesUris.RESOURCES_URI,
                    arrayOf("guid", "mime", "cached", "length", "ink_signature"), "note_guid=?",
                    arrayOf(guid), null
                )
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Any row makes export available.
                    exportAvailable = true
                    val mime = cursor.getString(1)
                    // A cached value of 0 adds the resource length to lastOpenTime.
                    if (cursor.getInt(2) == 0) {
                        lastOpenTime += cursor.getInt(3).toLong()
                    }
                    // Rows without a MIME type count only for export and lastOpenTime.
                    if (TextUtils.isEmpty(mime)) {
                        continue
                    }
                    val signature = cursor.getString(4)
                    if (mime!!.startsWith("image/")) {
                        // An image without ink signature marks uncached images and adds its length
                        // to fileSize; example: such images of 60 MB and 50 MB give 110 MB, over
                        // the 100 MB limit.
                        if (signature == null) {
                            hasUncachedResource = true
                            fileSize += cursor.getInt(3).toLong()
                        }
                        // Images allow fit-to-screen outside clips when the shared type is empty
                        // or SHARED.
                        if (!isWebClip && (TextUtils.isEmpty(sharedType) || ContentClass.SHARED.getTypeName() == sharedType)) {
                            canFitToScreen = true
                        }
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // a failed query leaves the values gathered so far
        } finally {
            cursor?.close()
        }
    }
    override fun onImeVisibilityChanged(showEditSkittle: Boolean) {
        // Showing the skittle fetches the cursor again (message 101) and updates the skittle.
        if (showEditSkittle) {
            mHandler.sendEmptyMessage(101)
            updateEditSkittle()
        }
    }
    fun adjustScrollAndSkittles(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Keeps the header in step and, when the controller reports a direction, expands or
        // collapses the slide-out header and the edit skittle.
        syncHeaderScroll()

        val result = skittleController!!.getScrollDirection(t, oldt)
        if (result.isPresent()) {
            val scrolledUp = result.get()
            // The slide-out animates only when the page is at least twice its height; example: a
            // 150 px header needs a page of 300 px or more. Shorter pages keep it at rest and
            // scroll the container with the page.
            if (slideOutLayout!!.getHeight() * 2.0f <= (webView?.getHeight() ?: 0)) {
                if (slideOutLayout!!.isExpanded() != scrolledUp) {
                    val tabBarHeight: Int = scrollContainer.getHeight()
                    // Only scrolls beyond the header height change its state.
                    if (t > tabBarHeight) {
                        // A scroll up that starts above the container while the layout is at rest
                        // opens it in place; anything else animates it and resets the scroll.
                        if (oldt > tabBarHeight || !scrolledUp || slideOutLayout!!.getOffset() != slideOutLayout!!.getRestOffset()) {
                            slideOutLayout!!.setExpanded(scrolledUp)
                            if (!scrolledUp) {
                                //Force a layout pass.
                                slideOutLayout!!.requestLayout()
                            }
                            scrollContainer.scrollTo(0, 0)
                        } else {
                            slideOutLayout!!.setImmediateRestState(true, 0, true)
                            scrollContainer.scrollTo(0, t)
                        }
                        skittleController!!.resetScroll()
                    }
                }
            } else {
                if (!slideOutLayout!!.isExpanded()) {
                    slideOutLayout!!.setImmediateRestState(true, 0, true)
                    scrollContainer.scrollTo(0, t)
                }
            }
            // The skittle follows the direction: expanded on scroll up, collapsed on scroll down.
            if (editSkittle!!.isExpanded() != scrolledUp) {
                editSkittle!!.setExpanded(scrolledUp)
                skittleController!!.resetScroll()
            }
        }
    }
    internal fun checkClipType() {
        // Sources under /webclipper/android/ and notes without a source keep both flags false.
        isArticleClip = false
        clipAgainAvailable = false
        val sourceURL = noteHelper!!.getSourceUrl(0)
        if (sourceURL != null && !sourceURL.toLowerCase().contains("/webclipper/android/")) {
            //check if article clip
            val contentClass = noteHelper!!.getContentClassParsed(0)
            // The LINKED content class marks an article clip.
            if (ContentClass.LINKED == contentClass) {
                isArticleClip = true
            }
            //check re-clip entrance
            val uri: Uri = if (isLinkedNote) {
                ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
            } else {
                ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI
            }
            var cursor: Cursor? = null
            try {
                // Reads the note attributes; the first ANDROID_CLIP_TYPE row decides: ARTICLE
                // offers clip again when the note is not an article clip, LOCAL clears both flags.
                cursor = getAccount().provider().query(
                    uri, arrayOf("key", "value"),
                    "guid=?", arrayOf(noteHelper!!.getGuid(0)),
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if ("ANDROID_CLIP_TYPE" == cursor.getString(cursor.getColumnIndex("key"))) {
                            val value = cursor.getString(cursor.getColumnIndex("value"))
                            if (!isArticleClip && ClipTask.ClipMode.ARTICLE.dbValue == value) {
                                clipAgainAvailable = true
                            } else if (ClipTask.ClipMode.LOCAL.dbValue == value) {
                                clipAgainAvailable = false
                                isArticleClip = false
                            }
                            break
                        }
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor?.close()
            }
        }
    }
    /**
     * Fixed ids and names handed to the base class.
     */
    override fun getDecryptDialogId(): Int {
        return 325
    }
    override fun getLogTag(): String {
        return "NoteViewFragment"
    }
    override fun getScreenName(): String {
        return "NoteViewFragment"
    }
    /**
     * Editing happens in the editor, never in this screen.
     */
    override fun supportsEditing(): Boolean {
        return false
    }
    override fun getDialogId(): Int {
        return 300
    }
    override fun getLoadingDialogId(): Int {
        return 322
    }
    override fun onContentRefreshed() {}
    internal var currentTitle: String? = null
    internal inner class JSMediaClickListener : BaseHelper() {
        /**
         * Registered as MediaClickListener and called by the page when media is tapped. Records
         * the resource url and index; an empty or undefined target means no link.
         */
        @android.webkit.JavascriptInterface
        fun onClick(resourceUrl: String?, targetUrl: String?, index: String?) {
            LOG.debug("onClick() resourceUri=$resourceUrl targetUri=$targetUrl", null)
            loadedUrl = resourceUrl
            loadErrorCode = null
            if (!android.text.TextUtils.isEmpty(index)) {
                try {
                    loadErrorCode = Integer.parseInt(index)
                } catch (e: NumberFormatException) {
                    // intentionally empty catch block
                }

            }

            if (android.text.TextUtils.isEmpty(targetUrl) || targetUrl == "undefined") {
                linkUrl = null
            } else {
                linkUrl = targetUrl
            }

            // With no link or an internal one, a resource url starts HandleClickTask, cancelling
            // the previous one; otherwise the link goes to handleUrlClick.
            if (android.text.TextUtils.isEmpty(linkUrl) || !DisplayUtils.isExternalLink(Uri.parse(targetUrl))) {
                if (!android.text.TextUtils.isEmpty(loadedUrl)) {
                    val task = loadedUrl
                    if (mediaTask != null) {
                        mediaTask!!.cancel(true)
                    }

                    val loadTask = HandleClickTask(this@NoteViewFragment)
                    mediaTask = loadTask
                    loadTask.execute(task)
                } else {
                    handleUrlClick(linkUrl)
                }

            } else {
                handleUrlClick(linkUrl)
            }
        }
    }
    /**
     * Registered as NoteDecryptor: the page asks for a block to be decrypted and later collects
     * the plain text by index.
     */
    internal inner class JSNoteDecryptor : BaseHelper() {
        @android.webkit.JavascriptInterface
        fun decryptContent(content: String?, index: Int, mimeType: String?, cipher: String?) {
            // Only the cipher name AES selects AES; anything else is RC2.
            val isAes = "AES" == cipher
            LOG.info("decryptContent::index=$index::isAES=$isAes", null)
            val type = if (mimeType == null || mimeType == "undefined") null else mimeType
            // Locks the fragment so two blocks cannot both start a request; null content drops the
            // call.
            synchronized(this@NoteViewFragment) {
                if (decryptRequest == null) {
                    decryptRequest = DecryptRequest(content ?: return, index, type, isAes)
                    mHandler.post { showRetryDialog() }
                }

            }
        }

        @android.webkit.JavascriptInterface
        fun getDecryptedContent(index: Int): String? {
            LOG.info("getDecryptedContent::index=$index", null)
            // A matching index hands the text back once; every call clears the request.
            return if (decryptRequest != null && decryptRequest!!.blockIndex == index) {
                val decryptedContent = decryptRequest!!.decryptedContent
                decryptRequest = null
                decryptedContent
            } else {
                decryptRequest = null
                null
            }
        }
    }
    /**
     * Page callbacks of the note web view; each ignores events once detached.
     */
    internal inner class NoteWebViewClient : EvernoteWebView.EvernoteWebViewClient() {
        /** becomes false after the first content scrolled callback */
        private var needsVisibilityUpdate = true

        /**
         * The first scroll after each page start shows or hides the loading panel, depending on
         * isPaused.
         */
        override fun onContentScrolled() {
            if (!isAttachedToActivity) {
                return
            }
            // only the first callback after a page load updates the container
            if (needsVisibilityUpdate) {
                needsVisibilityUpdate = false
                if (isPaused) {
                    contentContainer!!.setVisibility(View.VISIBLE)
                } else {
                    contentContainer!!.setVisibility(View.GONE)
                }
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (!isAttachedToActivity) {
                return
            }
            super.onPageStarted(view, url, favicon)
            // reset the page load state
            needsVisibilityUpdate = true
        }

        /**
         * Only the url expected in currentTitle is handled; other pages, and a finish after
         * currentTitle was cleared, are ignored.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            if (!isAttachedToActivity) {
                return
            }
            // only the page that is expected to load is handled
            if (currentTitle == null || currentTitle != url) {
                return
            }
            synchronized(pageLock) {
                if (!mbIsExited) {
                    // Under pageLock and only before exit: the page container shows; a load
                    // without error enables actions, hides the panel, marks the note loaded and
                    // appends the clip links.
                    isDestroyed = true
                    (webView!!.parent as View).visibility = View.VISIBLE
                    NoteViewFragment.LOG.debug("onPageFinished()::url=$url", null)
                    if (!android.text.TextUtils.isEmpty(currentTitle) && currentTitle == url) {
                        if (isPaused) {
                            contentContainer!!.setVisibility(View.VISIBLE)
                        } else {
                            actionsEnabled = true
                            contentContainer!!.setVisibility(View.GONE)
                            onNoteLoaded()
                            mIsContentLoaded = true
                            if (isArticleClip) {
                                appendMarkupLink(com.obnevio.evertask.R.string.view_original_article,
                                        "javascript:Clipper.viewOriginal();")
                            }
                            if (clipAgainAvailable) {
                                appendMarkupLink(com.obnevio.evertask.R.string.clip_again,
                                        "javascript:Clipper.clipAgain();")
                            }
                        }
                        setLoadingVisible(false)
                        currentTitle = null
                        // EXTRA_KEY notes then start the two highlight tasks.
                        if (extraKeyPresent) {
                            exportTask = HighlightTextTask(this@NoteViewFragment)
                            exportTask!!.execute()
                            loadTask = HighlightImagesTask(this@NoteViewFragment)
                            loadTask!!.execute()
                        }
                        gestureState.showHint(true)
                    }
                }
                ViewUtils.setBackgroundSafe(scrollContainer, null)
            }
            super.onPageFinished(view, url)
            // The pending hash becomes the loaded one, so a later reload of the same content
            // reuses this page.
            contentHash.commitPendingHash()
            showContentView()
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            if (!isAttachedToActivity) {
                return
            }

            // An error for the expected url shows the error panel, with a network-unreachable
            // message when offline; other errors only show the page container.
            synchronized(pageLock) {
                if (!mbIsExited) {
                    isDestroyed = true
                    isPaused = true
                    NoteViewFragment.LOG.error("onReceivedError()::errorCode=" + errorCode
                            + " description=" + description + " failingUrl=" + failingUrl, null)
                    if (!android.text.TextUtils.isEmpty(currentTitle) && currentTitle == failingUrl) {
                        val errorRes = if (DisplayUtils.isNetworkUnavailable(mActivity)) com.obnevio.evertask.R.string.network_is_unreachable else com.obnevio.evertask.R.string.note_load_simple_error_msg
                        contentContainer!!.setVisibility(View.VISIBLE)
                        bodyContainer!!.setVisibility(View.VISIBLE)
                        errorImage!!.setVisibility(View.VISIBLE)
                        setLoadingVisible(false)
                        errorText!!.setText(errorRes)
                        errorView!!.setVisibility(View.VISIBLE)
                    } else {
                        (webView!!.parent as View).visibility = View.VISIBLE
                    }
                }
            }

            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            // Detached: key events are not overridden.
            return if (isAttachedToActivity) {
                super.shouldOverrideKeyEvent(view, event)
            } else false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Detached: navigation is blocked. After exit the web view loads the url itself;
            // otherwise handled urls are kept out of the page.
            if (!isAttachedToActivity) {
                return true
            }
            var override = true
            NoteViewFragment.LOG.debug("shouldOverrideUrlLoading()::url=" + url, null)
            val exited = synchronized(pageLock) { mbIsExited }
            if (exited) {
                return false
            }
            if (android.text.TextUtils.isEmpty(url) || !handleUrlClick(url)) {
                override = false
            }
            return override
        }
    }
    /**
     * Two hashes: pending for content being loaded, loaded for content on screen. Example: a first
     * load makes H1 pending and onPageFinished commits it; a reload with H1 again is unchanged and
     * reuses the page, while H2 clears both and loads with H2 pending.
     */
    internal inner class ContentHashHolder {
        private var pendingHash: ByteArray? = null
        private var loadedHash: ByteArray? = null

        fun hasLoadedHash(): Boolean {
            return loadedHash != null
        }

        fun hasPendingHash(): Boolean {
            return pendingHash != null
        }

        /**
         * Unchanged only with a committed hash and a web view; otherwise the committed hash is
         * dropped and, when asked, the new hash becomes pending.
         */
        @Synchronized
        fun checkContentUnchanged(updateContent: Boolean): Boolean {
            val contentHash: ByteArray?
            var unchanged = false
            if (loadedHash != null && webView != null) {
                contentHash = computeContentHash()
                unchanged = Arrays.equals(loadedHash, contentHash)
            } else {
                contentHash = null
            }
            if (!unchanged) {
                loadedHash = null
                pendingHash = if (updateContent) contentHash ?: computeContentHash() else null
            }
            return unchanged
        }

        /**
         * Commits the pending hash and, when there was one, schedules a quick hide of the progress
         * bar.
         */
        @Synchronized
        fun commitPendingHash() {
            loadedHash = pendingHash
            pendingHash = null
            if (loadedHash != null) {
                scheduleLoadingHide(100)
            }
        }

        fun saveHashState(outState: Bundle) {
            // Only a committed hash is saved.
            if (loadedHash != null) {
                outState.putByteArray(CONTENT_HASH_STATE, loadedHash)
            }
        }

        @Synchronized
        fun clearHashes() {
            loadedHash = null
            pendingHash = null
        }

        fun restoreHashState(state: Bundle?) {
            // The bundle must not be null; createContentView calls this only with a saved state.
            loadedHash = state!!.getByteArray(CONTENT_HASH_STATE)
        }
    }
}
