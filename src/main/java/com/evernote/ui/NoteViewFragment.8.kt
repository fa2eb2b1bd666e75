package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.android.encryption.EvernoteEncryption
import com.evernote.audio.AudioController
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipTask
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.landing.MessageInviteInfo
import com.evernote.ui.note.EditSkittle
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SlideOutLayout
import com.evernote.util.AppServiceLocator
import com.evernote.util.MimeUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import content.ContentClass
import logging.Logger2

open class NoteViewFragment : SingleNoteFragment(), EvernoteWebView.OnScrollListener {
    /** Skittles for the screen  */
    protected var editSkittle: EditSkittle? = null
    protected var notebookGuid: String? = null
    protected var moveTitle: String? = null
    protected var slideOutLayout: SlideOutLayout? = null
    private var skittleController: SkittleController? = null
    protected var sourceUri: Uri? = null
    protected var resultUri: Uri? = null
    protected var draftResource: DraftResource? = null

    private var modifiedTimestamp: Long = 0

    // Track if the bottom banner has been dismissed
    protected var bottomBannerDismissed = false
    //cached value for the local cached amount of data for this note
    private var cachedState = 0
    // flag that indicated this note attachments that are available for upsell
    private var upsellableMimes = false
    // mark if the current clipped note is an article clip
    protected var isArticleClip = false
    // whether the clipped note can be clipped again
    protected var clipAgainAvailable = false

    protected lateinit var webView: EvernoteWebView

    /**
     * Container for the web view.
     */
    protected lateinit var contentContainer: ViewGroup
    protected var inviteInfo: MessageInviteInfo? = null

    private var audioController: AudioController? = null
    private var screenOffReceiver: BroadcastReceiver? = null
    private var lastOpenTime: Long = 0
    protected var threadId: Long = 0
    protected var isEditable = false
    private var lastResumeGuid: String? = null

    protected var currentUrl: String? = null
    private var contentClass = ContentClass.SpaceEntityType
    protected val contentHash = ContentHashHolder()
    protected var decryptRequest: DecryptRequest? = null

    protected var canFitToScreen = false

    private var fullScreen = false
    private var fullScreenOnly = false
    protected var isContentLoaded = false
    protected var actionsEnabled = false
    protected var hasUncachedResource = false
    private var exportAvailable = false
    protected var fileSize: Long = 0
    protected var checkboxesReady = false
    protected var dialog307Pending = false

    private var isFirstLoad = true

    protected lateinit var scrollContainer: FrameLayout


    var copyTask: AsyncTask<Uri, Void, Uri>? = null

    override fun getFragmentName(): String {
        return "NoteViewFragment"
    }

    override fun onResume() {
        super.onResume()
        // A page view is tracked only when the guid changes, so resuming the same note does not
        // count it twice.
        if (!TextUtils.equals(lastResumeGuid, getGuid())) {
            lastResumeGuid = getGuid()
            // Notes with a partner id are tracked as business or joined notes by edition; all
            // others as plain note views.
            if (!TextUtils.isEmpty(partnerNotePartnerId)) {
                if (isBusinessVersion) {
                    Tracker.trackPageView("/businessNoteView")
                } else {
                    Tracker.trackPageView("/joinedNoteView")
                }
            } else {
                Tracker.trackPageView("/noteView")
            }
        }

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
                // The receiver is registered on the application context, so it is not tied to the
                // lifetime of the activity.
                Evernote.getAppContext().registerReceiver(screenOffReceiver, filter)
                LOG.info("onResume keyguard is being deactivated", null)
                mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
        } catch (e: Exception) {
            LOG.error("registering mScreenOffReceiver", e)
        }
        //if logged out
        if (!AppServiceLocator.accountManager().isLoggedIn()) {
            return
        }

        // make sure the account of the intent may open this note
        val account = AppServiceLocator.accountManager().getAccount(mActivity.intent)
        // An intent for a different account may open this note only when the current account can
        // access other accounts; otherwise the permission dialog is shown and loading stops.
        if (account != null && account != getAccount() && !getAccount().canAccessOtherAccounts()) {
            betterShowDialog(302, R.string.permission_denied)
            return
        }
        // The last edit user and time are cleared before the lock check, so it starts without
        // state from an earlier check.
        if (lockHelper.isLockable) {
            LOG.info("lock:onResume lock check required, launched runnable", null)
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

        // Dialog 307 is removed and shown again, so a pending dialog is rebuilt on the resumed
        // screen.
        if (dialog307Pending) {
            removeDialog(307)
            showDialog(307)
        }
        if (isContentLoaded) {
            LOG.info("onResume - mbNoteLoaded is true", null)
        }

        // The loading indicator is scheduled to hide after 2000 ms.
        scheduleLoadingHide(2000)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("GUID", getGuid())
        contentClass.saveToBundle(outState)
        outState.putBoolean("NOTE_LINKED", isLinkedNote)
        outState.putLong("MESSAGE_THREAD_ID", threadId)
        if (sourceUri != null) outState.putString(
            "SRC_URI", sourceUri.toString()
        )
        // The same note state is also written into the current intent, so a recreated screen
        // reopens this note; the intent extras are kept as a bundle as well.
        if (currentIntent != null) {
            currentIntent.putExtra("GUID", getGuid())
            contentClass.saveToIntent(currentIntent)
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

        // The move fields are saved only when a current URL is set, and the conflict date only
        // with a conflict guid.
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
        outState.putInt("SI_DISPLAYED_DIALOG", displayedDialog)

        // The base class saves its state after the fields above.
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // The markup receiver is registered in onStart and unregistered in onStop, so the two
        // calls stay paired.
        val filter = IntentFilter(BEGIN_MARKUP_ACTION)
        mActivity.registerReceiver(sharedReceiver, filter)
        checkSyncStatus()
    }

    override fun onStop() {
        super.onStop()
        mActivity.unregisterReceiver(sharedReceiver)
        audioController!!.onUiPause()
        if (noteHeaderView != null) {
            noteHeaderView!!.release()
        }
    }

    override fun forceReloadNote() {
        // Clearing the content hash makes the reload run even when the content is unchanged.
        contentHash.clearHash()
        reloadNote2()
    }

    override fun onNoteLoaded() {
        // The title is set before the base class handles the loaded note, so it can use it.
        noteTitle = noteHelper.getTitle(0)
        super.onNoteLoaded()
    }

    protected fun appendMarkupResource(resource: DraftResource?) {
        LOG.info("Appending marked up resource.", null)

        try {
            val helper = DraftEditHelper(getGuid(), partnerNotePartnerId, isLinkedNote, getAccount().getInfo())
            // A resource with no mime type gets one from its URI before it is appended.
            if (TextUtils.isEmpty(resource!!.mMime)) {
                resource.mMime = MimeUtils.getMimeType(resource.uri, mActivity)
            }
            helper.appendResource2(mActivity, resource, -1, false)
        } catch (e: Exception) {
            LOG.error("appendResource()::Unable to save markup", e)
            // The failure is reported on the handler thread; the toast is skipped when the
            // activity is gone.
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

    protected inner class DecryptRequest internal constructor(
        var encryptedContent: String,
        var blockIndex: Int, var mimeType: String,
        var encrypted: Boolean
    ) {
        var decryptedContent: String? = null
    }

    override fun decryptContent(inputPass: String) {
        val task = object : AsyncTask<Void?, Void?, String?>() {
            override fun onPreExecute() {
                toggleLoadingDialog(true)
            }

            override fun doInBackground(vararg params: Void?): String? {
                // The decryption runs off the UI thread. Content flagged as encrypted uses
                // decrypt; any other content uses decryptRc2.
                if (isAttachedToActivity() && decryptRequest != null) {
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
                decryptRequest = null
                return null
            }

            override fun onPostExecute(result: String?) {
                // The result is dropped when the fragment is detached or the request was cleared,
                // so a late task cannot touch the web view of a stale screen.
                if (isAttachedToActivity() && decryptRequest != null) {
                    toggleLoadingDialog(false)
                    // A null result means the password did not decrypt the block; the toast and
                    // retry dialog let the user enter it again.
                    if (result == null) {
                        ToastUtils.showMessageWithGravity(
                            R.string.failed_to_decrypt_content,
                            Toast.LENGTH_LONG,
                            0
                        )
                        showRetryDialog()
                    } else {
                        // The decrypted text is stored on the request before the script runs;
                        // replaceEncryptedBlockAtIndexWithContent is given only the block index,
                        // not the content.
                        decryptRequest!!.decryptedContent = result
                        webView.loadUrl(
                            "javascript:" + "replaceEncryptedBlockAtIndexWithContent(" +
                                Integer.toString(decryptRequest!!.blockIndex) + ");"
                        )
                    }
                }
            }
        }
        // AsyncTask must be started from the UI thread, and the thread pool executor lets it run
        // beside other tasks rather than in the serial queue.
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        })
    }


    fun appendMarkupLink(buttonText: Int, url: String?) {
        // The URL and button text are placed in the page's HTML without escaping, so they must not
        // contain quotes or markup.
        webView.loadUrl(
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
        // The edit skittle is updated even when there is no menu.
        updateEditSkittle()
        if (menu == null) {
            return
        }
        if (updateMenuItems(menu)) {
            if (!updateMenuItems(menu)) {
                return
            }
            // Presentation and preview modes show only settings, work chat and share; every other
            // item is hidden.
            if (noteHeaderView.isPresentationMode() || noteHeaderView.isPreviewMode) {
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
        // Every result flag is reset first, so a rescan never keeps values from an earlier note; a
        // failed query leaves only what was gathered before the failure.
        canFitToScreen = false
        exportAvailable = false
        hasUncachedResource = false
        upsellableMimes = false
        fileSize = 0
        // These three source values mark a note as a clip, which turns off fit to screen below.
        val isWebClip =
            "web.clip".equals(source, ignoreCase = true) || "mail.smtp".equals(source, ignoreCase = true)
                || "mail.clip".equals(source, ignoreCase = true)

        var cursor: Cursor? = null
        lastOpenTime = 0
        if (!isFirstLoad) {
            lastOpenTime = cachedState.toLong()
        }
        try {
            // The provider is queried with the updated guid, so a note whose guid changed still
            // finds its resources.
            val guid = EvernoteService.getUpdatedGuid(getAccount(), noteGuid, 0)
            // Resources of notes in a linked notebook are kept in a separate table and must also
            // match the linked notebook guid.
            cursor = if (linkedNotebookGuid != null) {
                getAccount().getProvider().query(
                    ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI,
                    arrayOf("guid", "mime", "cached", "length", "ink_signature"),
                    "note_guid=? AND " + "linked_notebook_guid=?", arrayOf(guid, linkedNotebookGuid),
                    null
                )
            } else {
                getAccount().getProvider().query(
                    ProviderContract.ResourcesUris.RESOURCES_URI,
                    arrayOf("guid", "mime", "cached", "length", "ink_signature"), "note_guid=?",
                    arrayOf(guid), null
                )
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    exportAvailable = true
                    val mime = cursor.getString(1)
                    // A cached value of 0 marks a resource that is not stored locally, so its
                    // length is added to lastOpenTime. For example, uncached resources of 1200 and
                    // 800 bytes add 2000.
                    if (cursor.getInt(2) == 0) {
                        lastOpenTime += cursor.getInt(3).toLong()
                    }
                    // A resource with no mime type still sets exportAvailable and counts toward
                    // lastOpenTime above, but it is skipped for the image checks.
                    if (TextUtils.isEmpty(mime)) {
                        continue
                    }
                    val signature = cursor.getString(4)
                    if (mime!!.startsWith("image/")) {
                        // An image with no ink signature sets hasUncachedResource and adds its
                        // length to fileSize.
                        if (signature == null) {
                            hasUncachedResource = true
                            fileSize += cursor.getInt(3).toLong()
                        }
                        // Fit to screen is offered only for images in notes that are not web or
                        // mail clips and that are either unshared or of the SHARED type.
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
        // Dialog-free message 101 is sent only when the edit skittle is to be shown.
        if (showEditSkittle) {
            mHandler.sendEmptyMessage(101)
            updateEditSkittle()
        }
    }

    protected inner class LoadResult {
        var uri: Uri? = null
        var mime: String? = null
        var size: Long = 0
    }


    fun adjustScrollAndSkittles(l: Int, t: Int, oldl: Int, oldt: Int) {
        syncScrollPosition()

        // getScrollDirection gives no value until the scroll has moved far enough to decide a
        // direction; resetScroll below starts that measurement again after each change of state.
        val result = skittleController!!.getScrollDirection(t, oldt)
        if (result.isPresent()) {
            val scrolledUp = result.get()
            // Skittles slide only when the web view is at least twice the height of the slide-out
            // layout; for a shorter web view the layout is held at rest and expanded.
            if (slideOutLayout!!.getHeight() * 2.0f <= webView.getHeight()) {
                if (slideOutLayout!!.isExpanded() != scrolledUp) {
                    val tabBarHeight: Int = scrollContainer.getHeight()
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
            // The edit skittle follows the scroll direction on its own, whatever the web view
            // height.
            if (editSkittle!!.isExpanded() != scrolledUp) {
                editSkittle!!.setExpanded(scrolledUp)
                skittleController!!.resetScroll()
            }
        }
    }


    protected fun checkClipType() {
        isArticleClip = false
        clipAgainAvailable = false
        val sourceURL = noteHelper.getSourceUrl(0)
        // Notes with no source URL, or clipped through the Android web clipper path, keep both
        // flags false.
        if (sourceURL != null && !sourceURL.toLowerCase().contains("/webclipper/android/")) {
            //check if article clip
            val contentClass = noteHelper.getContentClass(0)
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
                cursor = getAccount().getProvider().query(
                    uri, arrayOf("key", "value"),
                    "guid=?", arrayOf(noteHelper.getGuid(0)),
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Only the first ANDROID_CLIP_TYPE row is read. An ARTICLE value allows
                        // clipping again unless the content class already marked the note as an
                        // article clip; a LOCAL value clears both flags.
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

    override fun getDecryptDialogId(): Int {
        return 325
    }

    override fun getLogTag(): String {
        return "NoteViewFragment"
    }

    override fun getScreenName(): String {
        return "NoteViewFragment"
    }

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

    companion object {
        protected val LOG = Logger2("NoteViewFragment", null)
        /**
         * Broadcasts with this action reach the receiver registered in onStart.
         */
        var BEGIN_MARKUP_ACTION = "com.obnevio.action.BEGIN_MARKUP"
    }
}
