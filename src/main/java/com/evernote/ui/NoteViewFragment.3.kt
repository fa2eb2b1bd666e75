package com.evernote.ui

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.Toolbar
import logging.Logger2
import app.auth.NotebookRestrictions
import device.ScreenUtils
import app.space.LinkUtils
import com.evernote.AppPreferences2
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.cardscan.CardscanBizCardView
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.messaging.ui.ThreadUserInfoView
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.note.EditSkittle
import com.evernote.ui.note.NoteHintView
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.skittles.SlideOutLayout
import com.evernote.util.DisplayUtil
import com.evernote.util.IntentUtils
import com.evernote.util.MimeUtils
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.main.activity.MainActivity
import content.ContentClass
import java.io.IOException
import java.net.URLEncoder

open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.Callback {

    companion object {
        protected val LOG = Logger2("NoteViewFragment", null)
        private const val MOVE_NOTE = 3
        private const val DIALOG_SASHIMI_PROGRESS = 309
        private const val DIALOG_RESOURCE_BODY_UNSUPPORTED = 311
        var srcUriExtra = "srcUri"
        var resultUriKey = "resultUri"
    }

    protected lateinit var editSkittle: EditSkittle

    protected var notebookGuid: String? = null

    protected lateinit var slideOutLayout: SlideOutLayout

    protected var moveTitle: String? = null
    private var skittleController: SkittlesController? = null
    protected var sourceUri: Uri? = null
    private var noteContainer: LinearLayout? = null

    protected var resultUri: Uri? = null
    protected lateinit var threadUserInfoView: ThreadUserInfoView

    protected var draftResource: DraftResource? = null
    protected var density: Float = 0.toFloat()

    private var modifiedTimestamp: Long = 0

    protected var bottomBannerDismissed: Boolean = false

    private var currentNoteUrl: String? = null

    private var upsellableMimes: Boolean = false

    protected var isContentLoaded: Boolean = false

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Progress events can arrive after the fragment is detached; they are ignored then.
            if (!isAttachedToActivity) {
                return
            }

            // Checkbox setup runs once loading passes 25 percent and only for editable notes with
            // no content class, under pageLock so it does not race with the fragment exiting.
            if (newProgress > 25) {
                synchronized(pageLock) {
                    if (!mbIsExited) {
                        if (this@NoteViewFragment.isEditable
                                && TextUtils.isEmpty(noteHelper.getContentClass(0))) {
                            webView!!.loadUrl("javascript:initCheckBoxBlocks();")
                        }
                    }
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }
    protected var webView: EvernoteWebView? = null

    protected var bizCardView: View? = null
    protected lateinit var contentContainer: ViewGroup
    protected lateinit var errorImage: ImageView
    protected lateinit var errorText: TextView
    protected lateinit var errorView: View
    protected lateinit var bodyContainer: ViewGroup
    protected lateinit var overlayContainer: ViewGroup

    private lateinit var audioController: AudioController
    private var inviteInfo: MessageInviteInfo? = null
    private var contentClass = ContentClass.DEFAULT
    protected val contentHash = ContentHashHolder()

    protected var threadId: Long = 0

    protected var isEditable: Boolean = false
    protected var currentUrl: String? = null

    // Set while the notebook picker is being opened, so it is not started twice
    @Volatile
    protected var isWebLoaded: Boolean = false
    protected val gestureState = NoteHintView()
    private var fullScreen: Boolean = false
    private var fullScreenOnly: Boolean = false
    protected var actionsEnabled: Boolean = false
    protected var pageIndex: Int = 0
    protected var mimeType: String? = null
    protected lateinit var scrollContainer: FrameLayout

    var loadTask: AsyncTask<Void, Void, String>? = null
    var editTask: AsyncTask<Uri, Void, LoadResult>? = null

    private val reloadClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0)
            reloadNote3()
        }
    }

    protected val hideLoadingRunnable = object : Runnable {
        override fun run() {
            // The runnable removes itself first so any other queued copy does not hide the
            // indicator a second time.
            mHandler.removeCallbacks(this)
            setLoadingVisible(false)
        }
    }

    protected open fun handleUrlClick(url: String): Boolean {
        var url = url
        if (TextUtils.isEmpty(url)) {
            return false
        }
        val uri = Uri.parse(url)
        var action: String? = null
        try {
            action = uri.getQueryParameter("action")
            //if action is included in the url, strip it off when we pass it to a task to load data
            if (action != null) {
                // The action parameter is removed from the url before it is handed to a task; the
                // encoded form is matched because that is how it appears in the raw url string.
                url = url.replace("?action=" + URLEncoder.encode(action, "UTF-8"), "")
            }
        } catch (e: Exception) {
            LOG.error("Error parsing url for action", e)
        }


        // Resource urls from the app's own provider are downloaded in the app, with the stripped
        // action passed along, instead of being sent out as a view intent.
        if ("com.obnevio.evertask.yinxiangprovider" == uri.authority
                && url.contains("resources")) {
            editTask = DownloadResourceTask(this, action).also { it.execute(uri) }
            return true
        }

        try {
            if (LinkUtils.isInternalLink(uri)) {
                UriResolveTask(this).execute(Uri.parse(url))
            } else {
                // Read permission is granted so an outside app can open content uris handed over
                // from the note.
                val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivityForResult2(intent, -1)
            }
            return true
        } catch (e: Exception) {
            LOG.error("webview:loadurl", e)
            ToastUtils.showMessageWithGravity(R.string.no_activity_found, Toast.LENGTH_LONG, 0)
            return false
        }

    }

    override fun startChangeNotebook() {
        // isWebLoaded acts as a guard against opening the picker twice; every exit path that does
        // not start the picker resets it to false so a later tap can try again.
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
                    // The guid is refreshed before the lookup so the query uses the current guid
                    // of the note, not a stale one.
                    nguid = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                    // Linked notes live in a separate table whose notebook column is
                    // linked_notebook_guid, so the query target depends on isLinked.
                    if (isLinked) {
                        c = account.provider().query(ProviderContract.LinkedNotes.CONTENT_URI,
                                arrayOf("linked_notebook_guid", "title"),
                                "guid=?",
                                arrayOf(nguid),
                                null)
                    } else {
                        c = account.provider().query(ProviderContract.Notes.CONTENT_URI,
                                arrayOf("notebook_guid", "title"),
                                "guid=?",
                                arrayOf(nguid),
                                null)
                    }
                } catch (e: Exception) {
                    isWebLoaded = false
                    return
                }

                var nbRestrictions: NotebookRestrictions? = null
                try {
                    // When no row matches, nothing is posted and isWebLoaded stays true, so
                    // further picker requests return early.
                    if (c != null && c!!.moveToFirst()) {
                        val nb = c!!.getString(0)
                        val title = c!!.getString(1)

                        val guid = nguid
                        currentUrl = guid
                        notebookGuid = nb
                        moveTitle = title

                        // Restrictions are looked up only for linked notebooks; for other notes
                        // the picker gets no restriction extra.
                        if (isLinked) {
                            nbRestrictions = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid)
                                    .orNull() as NotebookRestrictions?
                        }

                        val newInterval = nbRestrictions
                        // The picker must be started on the handler's thread; the exit check there
                        // covers the fragment closing while the query ran.
                        mHandler.post(object : Runnable {
                            override fun run() {
                                if (mbIsExited) {
                                    isWebLoaded = false
                                    return
                                }
                                val moveIntent = Intent()
                                moveIntent.setClass(mActivity, NotebookPickerActivity::class.java)
                                moveIntent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1)
                                if (newInterval != null) {
                                    val newValues = DimensionUtil.restrictionsToExtra(newInterval)
                                    moveIntent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", newValues)
                                }
                                moveIntent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                                startActivityForResult2(moveIntent, MOVE_NOTE)
                            }
                        })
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
    protected open fun showContentView() {
        if (contentClass == ContentClass.BUSINESS_CARD) {
            // A business card view of another type is hidden; only the card scan view and its
            // parent are shown.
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
        overlayContainer.forceLayout()
    }


    /**
     * Opens a downloaded attachment for viewing or editing, depending on the saved preference
     */
    protected open fun postAttachmentDownloadFlow(uri: Uri, mime: String, name: String) {
        try {
            //local file && mime is editable && note owned or shared/linked
            val isAttachmentEditable = (isContentLoaded
                    && isEditable
                    && !isNoteReadOnly()
                    && !noteState.locked
                    && MimeUtils.canEdit(uri, mime))

            val isMimeViewable = MimeUtils.canView(uri, mime)

            val preferences = AppPreferences2.getAppPreferences(mActivity)
            val attached_action = preferences.getString("ATTACHMENT_ACTION", null)

            // With no saved preference and both actions possible, the user chooses; a saved
            // ATTACHMENT_ACTION of EDIT or VIEW picks that path without asking.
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
            betterShowDialog(DIALOG_RESOURCE_BODY_UNSUPPORTED)
            LOG.warn("postAttachmentDownloadFlow - failed to open note resource: ", e)
        }

    }


    @WorkerThread
    protected open fun refreshNoteState(nguid: String){

        val note = noteHelper ?: return

        val restrictions = note.getNotebook(0)

        // Linked notes take permissions from both the note's notebook and the linked notebook's
        // restrictions; otherwise full access skips any notebook lookup.
        val hasRestrictions = isLinked
        if (hasRestrictions) {
            notebookInfo = account.notebookHelper().getNotebookInfo(nguid, true)
            val myNbRestrictions = NotePermissionHelper.getNotebookRestrictions(account, nguid)
                    .orNull() as NotebookRestrictions?
            setPermissions(NotePermissionHelper.buildPermissions(restrictions, myNbRestrictions, true))
        } else {
            if(hasFullAccess()){

                setPermissions(NotePermissionHelper.buildUnrestrictedPermissions())

            }else{

                notebookInfo = account.notebookHelper().getNotebookInfo(nguid, false)
                setPermissions(NotePermissionHelper.buildPermissions(restrictions, null, false))

            }
        }

        // Runs on a worker thread because notebook info and names are read from the database.
        notebookName = getNotebookName(account, nguid)
        currentNoteUrl = nguid
    }


    protected open fun replaceResource3(uri: Uri, result: DraftResource) {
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
            // A source uri with no row, or with no stored hash, cannot be replaced; throwing sends
            // it to the shared failure path that hides progress and shows a toast.
            if (hash == null) {
                throw IOException()
            }
            resultResource = DraftResource(uri, hash, mime)
            val helper = DraftEditHelper(noteGuid, noteNotebookGuid, isLinked, account.info)
            helper.replaceResource2(mActivity, resultResource, result, account.info)
        } catch (e: Exception) {
            LOG.error("replaceResource()::error$e", e)
            // Dialog and toast calls are posted to the handler because this method can run off the
            // main thread.
            mHandler.post {
                removeDialog(DIALOG_SASHIMI_PROGRESS)
                // The activity can be gone by the time the posted block runs; the toast is skipped
                // then.
                if (mActivity != null) {
                    ToastUtils.showMessageWithGravity(R.string.operation_failed,
                            Toast.LENGTH_LONG,
                            0)
                }
            }
        }
    }

    protected open fun scheduleLoadingHide(time: Long) {
        // Linked notes never have the loading indicator hidden on a timer; removing the old
        // callback first keeps only the newest delay pending.
        if (!isLinked) {
            mHandler.removeCallbacks(hideLoadingRunnable)
            mHandler.postDelayed(hideLoadingRunnable, time)
        }
    }

    override fun createContentView(inflater: LayoutInflater,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?): ViewGroup {
        skittleController = SkittlesController()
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

        // The action bar container is built only once and kept across view recreation, so the
        // thread user view is not added twice.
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
            // On tablets the thread user view wraps its content; on phones it fills the width so
            // long names are cut with an ellipsis.
            threadUserInfoView.layoutParams = ViewGroup.LayoutParams(
                    if (DisplayUtil.isTablet2())
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            threadUserInfoView.gravity = Gravity.CENTER_VERTICAL

            noteContainer!!.addView(threadUserInfoView)
        }

        super.setupActionBarViews()

        titleView.apply {
            // Clearing the key listener makes the title read only in this view.
            keyListener = null
        }

        actionBarButton = createActionBarButton(318)
        val buttonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        actionBarButton.layoutParams  =buttonParams
        customActionBarView.addView(actionBarButton)

        scrollContainer.addView(noteHeaderView)

        errorView.setOnClickListener(reloadClickListener)

        // true when the full screen flags still have to be read from the intent
        val isNoteNull: Boolean
        // Restoring from a non-empty bundle takes precedence over the launch intent; an empty
        // bundle is treated like a fresh start so defaults and intent extras apply.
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
            modifiedTimestamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1)
            isContentLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED")
            upsellableMimes = savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false)
            bottomBannerDismissed = savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED")
            currentUrl = savedInstanceState.getString("MOVE_NOTE_GUID")
            // The notebook and title of a pending move are restored only when a move target guid
            // was saved, so a null guid leaves any earlier values untouched.
            if (currentUrl != null) {
                notebookGuid = savedInstanceState.getString("MOVE_NOTEBOOK_GUID")
                moveTitle = savedInstanceState.getString("MOVE_TITLE")
            }
            conflictGuid = savedInstanceState.getString("CONFLICT_GUID")
            //only set date when we have a conflict
            if (conflictGuid != null) {
                conflictDate = savedInstanceState.getLong("CONFLICT_DATE")
            }
            // Full screen flags are read back only if they were saved; otherwise isNoteNull stays
            // true and they are taken from the activity intent below.
            if (savedInstanceState.containsKey("FULL_SCREEN")) {
                fullScreen = savedInstanceState.getBoolean("FULL_SCREEN", false)
                fullScreenOnly = savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false)
                isNoteNull = false
            } else {
                isNoteNull = true
            }
            savedStateHelper.restore(savedInstanceState)
            contentHash.restoreHashState(savedInstanceState)
            inviteInfo = savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO")
            setPermissions(NotePermissions.fromBundle(savedInstanceState.getBundle("SI_PERMISSIONS")))
        } else {
            setPermissions(NotePermissions())
            isNoteNull = true
        }

        val intent = mActivity.intent
        LOG.debug(IntentUtils.intentToString(intent),null)
        // FULL_SCREEN defaults to the value of FULL_SCREEN_ONLY, so an intent that sets only
        // FULL_SCREEN_ONLY also opens in full screen.
        if (isNoteNull) {
            fullScreenOnly = intent.getBooleanExtra("FULL_SCREEN_ONLY",
                    false)
            fullScreen = intent.getBooleanExtra("FULL_SCREEN",
                    fullScreenOnly)
        }

        editSkittle = inflater.inflate(R.layout.skittle_edit, overlayContainer, false) as EditSkittle
        overlayContainer.addView(editSkittle)
        editSkittle.setEditClickListener(Runnable {
            Tracker.trackEvent("edit skittle", "NoteViewFragment", "edit", 0)
            // On a large screen in landscape inside the main activity, the editor opens as a
            // separate activity flagged for that layout, instead of the usual editor flow.
            if (mActivity is MainActivity) {
                val isLargeScreen = DisplayUtil.isTablet2() || DisplayUtil.isLargeScreen()
                if (isLargeScreen && ScreenUtils.isLandscape(mActivity)) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    startActivityForResult2(intent, -1)
                    return@Runnable
                }
            }
            if (isBusiness) {
                Tracker.trackEvent("internal_android_show", "/editBusinessNote", "", 0)
            }

            openNoteEditor()
        })

        slideOutLayout = overlayContainer.findViewById<SlideOutLayout>(R.id.header_slideout_layout) as SlideOutLayout
        slideOutLayout.setSlideOutDirection(SlideOutLayout.Direction.UP)
        slideOutLayout.setImmediateRestState(true, 0, true)
        slideOutLayout.setSlideListener(object : SlideOutLayout.SlideListener {
            override fun onSlideChanged(slideOut: Boolean) {
                // The slide event can fire after the fragment has exited; touching views then is
                // skipped.
                if (mbIsExited) {
                    // Fragment may be exited by the time this event fires.
                    return
                }
                if (slideOut) {
                    // When the header slides out, the header container follows the web view's
                    // scroll, or 0 without a web view, and the layout is reset to its rest state
                    // so it can slide again.
                    scrollContainer.scrollY = webView?.scrollY ?: 0
                    if (slideOutLayout.currentState != 0) {
                        slideOutLayout.setImmediateRestState(true, 0, true)
                    }
                }
            }
        })
        return overlayContainer
    }
}
