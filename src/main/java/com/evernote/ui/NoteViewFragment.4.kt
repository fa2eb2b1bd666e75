package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.audio.AudioController
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipActivity
import com.evernote.database.dao.DimensionUtil
import com.evernote.messages.UpsellDialogActivity
import com.evernote.messaging.ParticipantInfo
import com.evernote.messaging.ThreadRecipient
import com.evernote.messaging.ui.ThreadUserInfoView
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.gallery.GalleryActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.note.EditSkittle
import com.evernote.ui.note.NoteHintView
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SlideOutLayout
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.DisplayUtil
import com.evernote.util.MimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtils
import com.obnevio.evertask.R
import content.ContentClass
import features.ActivityIntents
import flags.SpaceRoleFlags
import logging.Logger2

/**
 * Fragment that shows a note's content in a WebView.
 */
open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {

    protected lateinit var messageLabel: TextView

    private var screenOffReceiver: BroadcastReceiver? = null

    @Volatile
    protected var mbIsJsReady = false

    /**
     * Initializes the checkbox blocks once the page has loaded far enough.
     */
    internal inner class ProgressChromeClient : WebChromeClient()
    {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (!isAttachedToActivity()) {
                return
            }

            // The checkbox script is injected once the page passes 25 percent, when the script it
            // calls can be reached; only for editable, non-exited notes whose content class is
            // empty.
            if (newProgress > 25) {
                // Read under mbIsJsReadyLock so exit and edit state are checked together with the
                // JS readiness flag.
                synchronized(mbIsJsReadyLock) {
                    if (!mbIsExited && mbIsEditable && (TextUtils.isEmpty(mCurrentHelper!!.getContentClass(0)))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();")
                    }
                }
            }

            super.onProgressChanged(view, newProgress)
        }
    }

    protected val gestureHint = NoteHintView()

    @java.lang.Deprecated
    override fun getActionBarView(): View? = if (!DisplayUtil.isTablet2() && !isNoteDeleted()) {
        noteContentView
    } else {
        null
    }

    @java.lang.Deprecated
    override fun getToolbarView(): View? = if (!DisplayUtil.isTablet2()) {
        if (mThreadId > 0) {
            noteContainer
        } else {
            null
        }
    } else {
        // On tablets the content view is detached from its current parent first, since a view can
        // have only one parent before addView.
        ViewUtils.detachViewIndex(noteContentView)
        if (mThreadId > 0) {
            // Index 1 keeps the content view after the first child of the container.
            noteContainer!!.addView(noteContentView, 1)
            noteContainer
        } else {
            noteContentView
        }
    }

    override fun updateNotebookInfo(cursor: NoteListCursor) {
        notebookName = cursor.getNotebook(0)
        if (isLinked) {
            linkedNotebookGuid = cursor.getNotebookGuid(0)
            notebookPrivileges = DimensionUtil.parse(cursor.getHeaderCount(0))
            isBusinessNotebook = account.notebooks().isBusiness(linkedNotebookGuid)
        } else {
            //the nb guid is only relevant for linked notes.
            isBusinessNotebook = false
            linkedNotebookGuid = null
            notebookPrivileges = null
        }

        // Unrestricted access replaces the permissions built from notebook name and privileges.
        if (hasUnrestrictedAccess()) {
            setPermissions(NotePermissionHelper.buildUnrestrictedPermissions())
        } else {
            val permissions = NotePermissionHelper.buildPermissions(notebookName, notebookPrivileges, isLinked)
            setPermissions(permissions)
        }
    }

    /**
     * Locks the edit skittle according to the note permissions, or hides it.
     */
    protected fun updateEditSkittle() {
        if (editSkittle != null && isContentLoaded) {
            if (mbIsEditable && !isNoteDeleted()) {
                // An editable note keeps the skittle but locks it when content may not be updated;
                // deleted or read-only notes hide it.
                editSkittle!!.setLocked(permissions!!.noUpdateContent)
            } else {
                editSkittle!!.hide()
            }
        }
    }

    @Synchronized
    override fun refreshNote(forceOnServer: Boolean) =
            if (!mContentHash.hasLoadedHash()) {
                if (forceOnServer) {
                    requestServerRefresh()
                }
            } else {
                super.refreshNote(forceOnServer)
            }

    protected fun updateNoteInfo() {
        noteHeader.bindNote(account, mActiveGuid, gtmTestConfig, firebaseTestConfig, isLinked, 1)

        // Missing permissions are treated like no right to move the note, and the notebook name is
        // greyed out.
        if (null == permissions || permissions!!.noSetNotebook) {
            notebookNameView.setTextColor(Color.parseColor("#8C8C8C"))
        }

        noteHeader.refresh()
    }

    override fun internalHandleMessage(message: Message): Boolean {
        when (message.what) {
            102 -> {
                LOG.info("MSG_LOAD_NOTE", null)

                if (mCurrentHelper == null) {
                    LOG.debug("mCurrentHelper is null, so do nothing", null)
                    return true
                }
                gestureHint.hide()

                audioController.stop2()
                saveCheckBoxes()

                updateGuid(mCurrentHelper!!.getNoteGuid(0))
                contentClass = mCurrentHelper!!.getContentClassParsed(0)

                if (ActivityIntents.isEditorDefault() && !DisplayUtil.isTablet2()) {
                    val shouldLaunch = contentClass == ContentClass.EDITOR || (contentClass == ContentClass.COMMON && !mCurrentHelper!!.getSource(0).isNullOrEmpty())
                    // A note whose content class belongs to the editor (or a common note with a
                    // source) is handed to NewNoteActivity and this viewer finishes, so none of
                    // the loading below runs for it.
                    if (shouldLaunch) {
                        val intent = Intent(launchIntent)
                        // The content class is passed as empty so NewNoteActivity does not
                        // re-dispatch on it.
                        intent.putExtra("CONTENT_CLASS", "")
                        intent.setClass(mActivity, NewNoteActivity::class.java)
                        startActivity(intent)
                        finishActivity()
                        return true
                    }
                }

                val title = mCurrentHelper!!.getTitle(0)
                val canUpdateTitle = mCurrentHelper!!.canUpdateTitle(0)
                titleView.setText(title)
                titleView.isFocusable = canUpdateTitle
                titleView.isEnabled = canUpdateTitle

                // The notebook state refresh runs off the main thread; anything touching views is
                // posted back through mHandler and re-checks mbIsExited, because the fragment may
                // have exited while the thread ran.
                Thread(Runnable {
                            refreshNoteState(mCurrentHelper!!.getNotebookGuid(0))

                            mHandler.post(Runnable {
                                        if (mbIsExited) {
                                            return@Runnable
                                        }
                                        if (mThreadId > 0) {
                                            noteTitle = ""

                                            if (account.features().workChat.isEnabled()) {
                                                val orientation = mActivity.resources.configuration.orientation
                                                // The work chat tooltip is shown only once per
                                                // install: the flag is written before the dialog, so
                                                // a repeated load never shows it again. Tablets in
                                                // landscape skip it and leave the flag unset.
                                                if (!AppPreferences2.getBooleanValue("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", false) && (!(mActivity as EvernoteFragmentActivity).mIsTablet || orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                                                    AppPreferences2.writeBoolean("BACK_TO_WORK_CHAT_FROM_NOTE_TOOL_TIP_SHOWN", true)
                                                    betterShowDialog(323)
                                                }
                                            }

                                            val contacts = ArrayList<ThreadRecipient>()
                                            val participants: List<ParticipantInfo>? = if (mThreadId > 0) {
                                                account.messaging().getParticipants(mActivity, mThreadId)
                                            } else {
                                                null
                                            }
                                            if (participants != null) {
                                                for (participant in participants) {
                                                    // Skips the participant whose user id matches its
                                                    // own account, so the current user is not listed
                                                    // among the thread's contacts.
                                                    if (participant.userId > 0 && participant.accountInfo.getUserId() == participant.userId) {
                                                        continue
                                                    }
                                                    contacts.add(participant.toRecipient())
                                                }
                                            }
                                            threadUserInfoView.setMessageContacts(contacts)
                                        } else {
                                            noteTitle = ""
                                        }

                                        updateNoteInfo()
                                        noteHeader.updateState(null, true)
                                        onNoteLoaded()

                                    })

                            noteHeader.refresh()
                            if (mCurrentHelper!!.hasResourceOfMimeType(0, MimeUtils.getIndexedMimeTypes())) {
                                // The search upsell is only offered when no other dialog is on
                                // screen (currentDialogId of -1).
                                if (currentDialogId == -1) {
                                    UpsellDialogActivity.showSearchUpsellDialog(
                                            mActivity,
                                            getAccount(),
                                            (mActivity as EvernoteFragmentActivity).mShowDialogCallOrigin)
                                } else {
                                    LOG.debug("internalHandleMessage - skipping call to showSearchUpsellDialog because another dialog is on screen", null)
                                }
                            }
                        }).start()

                // Column 19 non-zero marks a first load.
                isFirstLoad = mCurrentHelper!!.getInt2(0, 19) != 0

                cachedState = mCurrentHelper!!.getInt2(0, 17)
                val state = mCurrentHelper!!.getStateMask(0)
                // A state that requires a dialog stops loading here; reloadNote3 is not reached.
                if (SpaceRoleFlags.requiresDialog(state)) {
                    betterShowDialog(312)
                    return true
                }
                // Only one banner is shown: header layouts win, then the note size banner, then
                // the account prompt, then the state notice; otherwise all banners are hidden.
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
                LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)

                // Drops queued duplicates so several refresh requests collapse into one background
                // load.
                mHandler.removeMessages(101)
                showLoading(true)

                Thread(Runnable {
                            if (TextUtils.isEmpty(getGuid())) {
                                LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                                return@Runnable
                            }

                            // A null helper ends the refresh silently; showLoading stays on.
                            val currentcursor = createNoteHelper()
                                    ?: return@Runnable

                            mMimeType = null
                            // Header layouts and app filters are optional; a failure is logged and
                            // the note still loads without them.
                            try {
                                headerLayouts = account.notes().findHeaderLayouts(getGuid(), isLinked)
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
                                        val postRefreshIntent = Intent(launchIntent)
                                        if (null != permissions) {
                                            postRefreshIntent.putExtra("PERMISSIONS", NotePermissions.toBundle(permissions))
                                        }
                                        noteHeader.setHelper(currentcursor, postRefreshIntent, null)

                                        // The new helper is swapped in under helperLock, then the
                                        // previous one releases its resources, so readers holding
                                        // the lock never see a released helper.
                                        val oldCursorHelper = mCurrentHelper
                                        synchronized(helperLock) {
                                            mCurrentHelper = currentcursor
                                            gestureHint.setOrigin(mCurrentHelper!!.getContentClassParsed(0))
                                            mActivity.invalidateOptionsMenu()
                                            if (oldCursorHelper != null) {
                                                oldCursorHelper.releaseResources()
                                            }

                                            checkClipType()
                                            // If the content class opens another app, the load
                                            // message is not sent and this fragment stops here.
                                            if (tryLaunchContentClassApp(true, true)) {
                                                return@post
                                            }

                                            // Chain of work: 107 fetches from the network if
                                            // needed, then sends 101, which rebuilds the helper
                                            // and sends 102 to bind the note.
                                            mHandler.sendEmptyMessage(102)
                                        }
                                    })
                        }).start()

                return true
            }
            107 -> {
                LOG.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED", null)
                mHandler.removeMessages(107)
                showLoading(true)
                object : Thread() {
                    override fun run() {
                        // When access has been lost the callback shows the no-access dialog, and
                        // pair.second is true so nothing is fetched and 101 is never sent.
                        val pair = verifyNoteAccess(getAccount(), getGuid(), launchIntent, Runnable {
                            if (!isAttachedToActivity()) {
                                return@Runnable
                            }
                            betterShowDialog(302, R.string.no_longer_have_access_to_note)
                        })
                        if (pair.second as Boolean) {
                            return
                        }
                        // A negative sync state means the note body is not on the device yet, so
                        // it is downloaded and a sync is scheduled; a download error is logged and
                        // loading carries on with 101.
                        if (getAccount().notes().getSyncState(getGuid()) < 0) {
                            try {
                                getAccount()
                                        .fileHelper().downloadNoteEntry(
                                                mActivity,
                                                getGuid(),
                                                if (isLinked) linkedNotebookGuid else null,
                                                isLinked)
                                SyncService.scheduleSync(
                                        Evernote.getAppContext(),
                                        null,
                                        "note {" + getGuid() +
                                                "} not synced, " + javaClass.name)
                            } catch (e: java.lang.Exception) {
                                LOG.error("Couldn't fetch note " + getGuid(), e)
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

    protected var editSkittle: EditSkittle? = null
    protected lateinit var slideOutLayout: SlideOutLayout
    private lateinit var skittleController: SkittleController

    private var noteContainer: LinearLayout? = null
    protected lateinit var threadUserInfoView: ThreadUserInfoView
    protected var bottomBannerDismissed = false

    protected fun setBottomBannerVisible(visible: Boolean) {
        // The edit skittle and the bottom banner swap places: one is visible while the other is
        // not.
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
                        // Tapping the banner dismisses it and records the dismissal in
                        // bottomBannerDismissed.
                        bottomBannerDismissed = true
                        setBottomBannerVisible(false)
                    }
                    val upgradeButton = loadingView!!.findViewById<View>(R.id.bottom_banner_button)
                    upgradeButton.setOnClickListener {
                        startActivity(
                                WebActivity.createBasicIntent(
                                        mActivity,
                                        SyncService.getUpgradeUrl()
                                ))
                    }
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

    protected var isContentLoaded = false
    private var fullScreenOnly = false

    protected fun showPendingDialog() {
        // pendingDialogArgs must be set before this is called.
        createDialog(pendingDialogArgs!!.value).show()
    }

    override fun startClipActivity(reason: String?) {
        val intent = Intent(mActivity, ClipActivity::class.java)
        intent.action = "android.intent.action.SEND"
        intent.putExtra("android.intent.extra.SUBJECT", mCurrentHelper!!.getTitle(0))
        intent.putExtra("android.intent.extra.TEXT", mCurrentHelper!!.getContentText(0))
        intent.putExtra("NOTE_GUID", mCurrentHelper!!.getNoteGuid(0))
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
        intent.putExtra("GUID", getGuid())
        intent.putExtra("EXTRA_NOTE_TITLE", noteTitle)

        if (!TextUtils.isEmpty(imageUriStr)) {
            // A bad image uri is logged and the gallery opens without a start uri.
            try {
                intent.putExtra("EXTRA_START_URI", Uri.parse(imageUriStr))
            } catch (e: Exception) {
                LOG.error("Exception while parsing image Uri", e)
            }
        }

        // The explicit position wins; with neither value no position extra is sent.
        val imageNumber = imagePos
                ?: currentImagePosition
        if (imageNumber != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", imageNumber)
        }
        Tracker.trackEvent("note", "gallery", "", 0L)
        startActivity(intent)
    }

    override fun getOptionMenuResId(): Int {
        if (DisplayUtil.isTablet2()) {
            return R.menu.note_view_activity_tablet
        }

        return R.menu.note_view_activity
    }

    private val mReloadClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "reload", 0L)
            reloadNote3()
        }
    }

    protected fun cancelDownloads() {
        // A null resource list counts as empty, and nothing is cancelled.
        val size = if (fullCacheLinkedNoteResources == null)
            0
        else
            fullCacheLinkedNoteResources!!.size

        if (size <= 0) {
            return
        }
        try {
            val session = EvernoteService.getSession2(Evernote.getAppContext(), account.getUserId())
            val baseUrl = session.getPrefixUrl()
            // Without a prefix url no download uri can be built, so nothing is cancelled.
            if (baseUrl != null) {
                for (i in 0 until size) {
                    // Each uri is the session prefix url plus "res/" plus the resource guid,
                    // matching how the downloads were keyed.
                    val uri = Uri.parse(baseUrl + "res/" + fullCacheLinkedNoteResources!![i])
                    account.downloads().cancel(uri)
                }
            }
        } catch (e: java.lang.Exception) {
            LOG.error("NoteViewFragment:canceldownloads", e)
        }

    }

    protected var mbIsEditable = false
    protected var currentUrl: String? = null

    private var isLinkedNotebookCache = false
    protected var base64GunzippedContent: String? = null
    private var cachedState = 0
    private var isFirstLoad = true
    private var mActiveGuid: String? = null
    protected var mThreadId: Long = 0
    protected var currentImagePosition: Int? = null
    protected var pendingDialogArgs: DialogArgs? = null

    private var loadingView: View? = null

    private lateinit var audioController: AudioController

    private var contentClass = ContentClass.COMMON

    protected val mContentHash = ContentHashHolder()

    /**
     * guids of the note resources whose downloads can be cancelled.
     */
    private var fullCacheLinkedNoteResources: List<String>? = null
    internal var exportTask: AsyncTask<Void, Void, String>? = null
    internal var cleanupTask: AsyncTask<Void, Void, Void>? = null

    companion object {

        protected val LOG = Logger2("NoteViewFragment", null)
    }


}
