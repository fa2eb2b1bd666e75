/*
 * Shows the image resources of one note, or of several notes, in a swipeable pager, with a toolbar
 * menu for details, share, download, text recognition and markup. onCreateView builds the progress
 * dialog, pager and adapter, then submits initializeAdapter2 to a single-thread executor; that
 * method reads the pending intent, queries resource URIs from the content provider and hands them
 * to the adapter on the UI thread. Sync broadcasts about the shown note rewrite the pending
 * intent's extras and run the same initialization again. Markup runs in a separate activity, and
 * its result opens a replace-or-add dialog whose choice is saved on a background thread behind a
 * saving dialog. Many fields are volatile because initializeAdapter2 and the save threads write
 * them off the UI thread while UI callbacks read them.
 */
package com.evernote.ui.gallery

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.annotation.WorkerThread
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.AppComponent
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.NoteSizeLimitException
import com.evernote.note.composer.NoteSizeUpgradeException
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.LinkedNoteListCursor
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.ResourceUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.markup.ImageMarkupActivity
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import com.evernote.util.DisplayUtil
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R

import util.ApiHelpers
import content.ContentClass
import errors.MarkupResultException
import files.FileUriProvider
import services.ServiceLocator
import logging.Logger2
import navigation.ActivityRouter
import app.auth.NotebookRestrictions
import ocr.OcrManager

import java.io.File
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * Only handleDaltetro is open for subclasses to override. mActivity, mHandler, account and
 * pendingIntent are not declared here; they are inherited from the parent fragment class and are
 * used throughout.
 */
open class GalleryFragment : EvernoteFragment() {

    companion object {
        /**
         * One logger for the whole class; its second argument is the throwable, and null is passed
         * when there is none.
         */
        protected val LOG12: Logger2 = Logger2.forClass(GalleryFragment::class.java)
    }

    /**
     * Set in onDestroy. initializeAdapter2 and the details and share tasks check it so that late
     * background work does not touch a destroyed fragment.
     */
    @Volatile
    protected var isDestroyed = false

    /**
     * Created in onCreateView. showProgress and hideProgress switch it from any thread through
     * runOnUiThread, and the markup menu task shows and hides it directly.
     */
    @Volatile
    protected var progressDialog: ProgressDialog? = null

    /**
     * True only when the intent carries a non-empty note info list and no single GUID; it decides
     * which branch initializeAdapter2 takes.
     */
    @Volatile
    protected var hasMultipleNotes = false

    /**
     * GUID of the single note being shown. Sync broadcasts are matched against it, and
     * initializeAdapter2 may replace it with an updated GUID when the first lookup fails.
     */
    @Volatile
    protected var noteGuid: String? = null

    /**
     * Linked notebook GUID taken from the intent. A non-null value sets isLinked, and a non-empty
     * value selects the linked-note provider URIs.
     */
    @Volatile
    protected var linkedNbGuid: String? = null

    /**
     * Notes listed for multi-note mode; set back to null when the intent also carries a single
     * GUID.
     */
    @Volatile
    protected var noteInfos: ArrayList<GalleryNoteInformation>? = null

    /**
     * Created in onCreateView; reading it before that throws because it is lateinit.
     */
    protected lateinit var adapter: GalleryAdapter

    /**
     * Read from the intent in setPendingIntent; requestFinish reopens the note view when it is
     * true.
     */
    @Volatile
    protected var returnToNoteView = false

    /**
     * Cancelled and replaced each time Details is chosen, and cancelled in onDestroy.
     */
    @Volatile
    protected var detailsTask: AsyncTask<Void, Void, Array<CharSequence>?>? = null

    protected lateinit var viewPager: GalleryViewPager

    /**
     * True when the note's content class is editable and the intent does not set
     * EXTRA_NOTE_NOT_EDITABLE; it is one of the gates for showing the markup menu item.
     */
    @Volatile
    protected var canEdit = false

    /**
     * Copies noUpdateContent from noteState; when true, onPrepareMenu hides the markup item.
     */
    @Volatile
    protected var isLocked = false

    protected inner class Lock2

    protected val monitor = Lock2()

    /**
     * Guards the cancel-and-replace of timer in scheduleTimer, so two concurrent calls cannot
     * leave two live timers.
     */
    protected val timerLock = Any()

    /**
     * Recreated for each share action after onDestroy2 is called on the previous one, and released
     * again in onDestroy.
     */
    @Volatile
    protected var shareUtils: ShareUtils? = null

    /**
     * Page index to restore on the next reload; -1 means none. The add-resource path sets it to
     * adapter.count before appending, so with 3 pages it becomes 3 and the reload opens the fourth
     * page. handleIntent uses it once and then resets it to -1.
     */
    @Volatile
    protected var pendingImagePosition = -1

    /**
     * The running share task; a new share request cancels it first.
     */
    @Volatile
    protected var shareTask: AsyncTask<Uri, Void, Uri>? = null

    /**
     * Temporary image URI that the markup activity writes its output to. It is saved under
     * DST_URL, and its "file" scheme decides whether Replace does any work.
     */
    @Volatile
    protected var resultUri: Uri? = null

    /**
     * The image handed to markup: the item's resource URI when one was computed, otherwise its
     * plain URI. It is saved under SRC_URL, and Replace uses it to find the resource being
     * replaced.
     */
    @Volatile
    protected var sourceUri: Uri? = null

    /**
     * Resource parsed from the markup result JSON. When present, the save paths use it instead of
     * wrapping resultUri and clear it once used; it is saved as a parcelable under DST_RESOURCE.
     */
    @Volatile
    protected var markupResource: DraftResource? = null

    /**
     * Set from the intent's linked GUID and set again from the item sent to markup; it is passed
     * to DraftEditHelper when saving.
     */
    @Volatile
    protected var isLinked = false

    /**
     * Permissions built in initializeAdapter2; it stays null until a note cursor has loaded, and
     * in that state onPageChanged leaves pages unlocked.
     */
    protected var noteState: NotePermissions? = null

    /**
     * A single thread runs initializations one at a time, in the order they were submitted.
     * onDestroy shuts it down.
     */
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The menu most recently passed to onPrepareMenu.
     */
    @Volatile
    protected var menu: Menu? = null

    /**
     * Evaluated once when the fragment is constructed. When true, the pager is given an offscreen
     * page limit of 0 instead of 1.
     */
    protected val preloadDisabled = DisplayUtil.isTablet2()

    /**
     * True while dialog 307 is meant to be on screen. onResume recreates the dialog when the flag
     * is set, and each of the dialog's buttons and its cancel listener clear it.
     */
    @Volatile
    protected var isReplaceDialogShowing = false

    /**
     * Holds the restrictions of the linked notebook, keyed by its GUID; a new map is built on each
     * load of a linked note.
     */
    protected var notebookCache: MutableMap<String, NotebookRestrictions>? = null

    /**
     * Replaced on every call to scheduleTimer and cancelled in onDestroy.
     */
    @Volatile
    protected var timer: Timer? = null

    /**
     * Runs on the Timer's own thread five seconds after scheduleTimer. It returns early once the
     * fragment is detached and otherwise posts to the fragment's handler.
     */
    private class Finalization(private val fragment: GalleryFragment) : TimerTask() {
        override fun run() {
            if (!fragment.isAttachedToActivity) return
            fragment.mHandler.post { fragment.isAttachedToActivity }
        }
    }

    /**
     * Called by the pager listener on the UI thread. It sets a title such as "(2/5)a.jpg" for
     * position 1 of 5 items named a.jpg, falling back to the hash and then to nothing. It then
     * recomputes the lock, restarts the timer, shows or cancels the error toast, and hides
     * progress unless the page's holder is still loading.
     */
    fun onPageChanged(position: Int) {
        val galleryAdapter = adapter
        val item = galleryAdapter.getData(position)
        val title: String
        // A missing item gives an empty title; the same position is looked up again below to
        // decide what else to do.
        if (item == null) {
            title = ""
        } else {
            title = "(" + (position + 1) + "/" + galleryAdapter.items.size + ")" + (item.fileName ?: item.hash ?: "")
        }
        setToolbarTitle(title)
        refreshToolbar()
        val data = adapter.getData(position)
        // Returns before the lock and toast logic, and the progress dialog is left as it is.
        if (data == null) {
            refreshToolbar()
            scheduleTimer(true, false)
            LOG12.error("takePageChangeAction: data is null", null)
            return
        }
        // isLocked is reset and then set again from noteState on every page change, so a page
        // reached before permissions load counts as unlocked.
        isLocked = false
        val permissions = noteState
        if (permissions != null && permissions.noUpdateContent) {
            isLocked = true
        }
        refreshToolbar()
        scheduleTimer(true, false)
        val loaded: Boolean
        // hasError is read while holding the item's monitor. Despite its name, loaded holds the
        // error flag.
        synchronized(data) { loaded = data.hasError }
        // A failed item shows the adapter's error toast and hides progress; otherwise any toast
        // left over from the previous page is cancelled.
        if (loaded) {
            val pageAdapter = adapter
            pageAdapter.errorToast?.show()
            pageAdapter.fragment.hideProgress()
        } else {
            adapter.errorToast?.cancel()
        }
        // Null when the pager has no view for this position yet. Progress is hidden here so that
        // it does not stay on screen.
        val view: View? = viewPager.getPageView(position)
        if (view == null) {
            hideProgress()
            LOG12.error("onPageSelected: view is null, cannot load hires", null)
            return
        }
        // The cast accepts null, but a tag of any other type throws ClassCastException.
        val tag = view.tag as GalleryViewHolder2?
        if (tag == null) {
            LOG12.error("onPageSelected: tag information is null, cannot load hires into:" + view, null)
            hideProgress()
            return
        }
        // Progress is hidden here only when the holder has stopped loading and the item has no
        // error.
        synchronized(tag) { if (!tag.isLoading && !data.hasError) hideProgress() }
    }

    /**
     * Safe to call from any thread because it posts to the UI thread. It does nothing when
     * detached and dismisses the dialog only while it is showing.
     */
    fun hideProgress() {
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                LOG12.debug("endProgress", null)
                if (!isAttachedToActivity) return
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        })
    }

    /**
     * Counterpart of hideProgress: it posts to the UI thread, does nothing when detached, and
     * shows the shared dialog.
     */
    fun showProgress() {
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                LOG12.debug("startProgress", null)
                if (!isAttachedToActivity) return
                progressDialog?.show()
            }
        })
    }

    /**
     * Shows the message as a one-item list. Its only button finishes the activity, so every error
     * routed here ends the gallery. An IllegalStateException thrown while building or showing the
     * dialog is swallowed.
     */
    protected fun showErrorDialog(stringId: Int) {
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                if (!isAttachedToActivity) return
                try {
                    val error = AlertDialog.Builder(mActivity)
                    error.setTitle(mActivity.resources
                            .getString(R.string.error))
                    error.setItems(arrayOf<CharSequence>(mActivity.resources.getString(stringId)), null)
                    error.setNeutralButton(R.string.details_ok,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                    mActivity.finish()
                                }
                            })
                    error.show()
                } catch (e: IllegalStateException) {

                }

            }
        })
    }

    /**
     * Runs on the executor, never on the UI thread, because the cursor loads and the
     * notebook-restriction call block. Cursor errors propagate to the caller after the cursor is
     * closed. Callers wrap this in try/finally so that progress is hidden on every exit.
     */
    @WorkerThread
    @Throws(Exception::class)
    protected fun initializeAdapter2() {
        // Leaves early when the fragment is destroyed or detached, so nothing below runs against a
        // dead fragment.
        if (isDestroyed || !isAttachedToActivity) {
            LOG12.error("initializeAdapter: fragment destroyed, cannot initialize", null)
            return
        }
        var imagePosition: Int

        var noteListCursor: NoteListCursor? = null
        // With no pending intent there is nothing to load, and the caller's finally hides
        // progress.
        val data = pendingIntent
                ?: return
        noteGuid = data.getStringExtra("GUID")
        linkedNbGuid = data.getStringExtra("LINKED_NB")
        if (linkedNbGuid != null) {
            isLinked = true
        }
        noteInfos = data.getParcelableArrayListExtra<GalleryNoteInformation>("EXTRA_MULTIPLE_NOTE_GUIDS")
        val startingUri = data.getStringExtra("EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI")
        // The position defaults to -1, meaning no page was requested.
        hasMultipleNotes = (if (noteInfos == null) 0 else noteInfos!!.size) > 0
        imagePosition = data.getIntExtra("EXTRA_IMAGE_POSITION", -1)
        // A single GUID wins over a note list: the list is dropped and the single-note branch
        // runs.
        if (noteGuid != null && hasMultipleNotes) {
            hasMultipleNotes = false
            noteInfos = null
        }
        // With neither a GUID nor a list, the method returns quietly without showing an error
        // dialog.
        if (noteGuid == null && !hasMultipleNotes) {
            return
        }
        var uris: List<Uri>? = null
        if (noteGuid != null) {
            var failed = false
            try {
                val linked: Boolean
                var isCursorValid: Boolean
                // A null or empty linked GUID selects the personal notes URI; otherwise the linked
                // notes URI is used.
                if (TextUtils.isEmpty(linkedNbGuid)) {
                    noteListCursor = NoteListCursor(account)
                    isCursorValid = noteListCursor.load(ProviderContract.NoteUris.NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build())
                    linked = false
                } else {
                    val linkedCursor = LinkedNoteListCursor(account)
                    noteListCursor = linkedCursor
                    isCursorValid = linkedCursor.load(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build())
                    linked = true
                }
                // A load counts as valid only if it returned rows and the first row carries the
                // requested GUID.
                val mCount = noteListCursor.count
                if (mCount == 0) {
                    LOG12.error("createNoteHelper()::Cursor is null or 0 length", null)
                    isCursorValid = false
                } else if (noteGuid != noteListCursor.getGuid(0)) {
                    LOG12.error("createNoteHelper()::Wrong note guid returned from NoteHelper", null)
                    isCursorValid = false
                }
                // Retries once, using a GUID the service reports as newer. The retry happens only
                // when that GUID is non-empty and differs from the current one, and on the retry
                // only the row count is checked, not the GUID.
                if (!isCursorValid) {
                    noteListCursor.closeCursor()
                    val guid: String? = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                    if (!TextUtils.isEmpty(guid) && guid != noteGuid) {
                        noteGuid = guid
                        if (!linked) {
                            noteListCursor = NoteListCursor(account)
                            isCursorValid = noteListCursor.load(ProviderContract.NoteUris.NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build())
                        } else {
                            val linkedCursor = LinkedNoteListCursor(account)
                            noteListCursor = linkedCursor
                            isCursorValid = linkedCursor.load(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build())
                        }
                        val currentCount = noteListCursor.count
                        if (currentCount == 0) {
                            LOG12.error("createNoteHelper()::Cursor is still null or 0 length", null)
                            isCursorValid = false
                        }
                    }
                }
                // Linked notes fetch their notebook restrictions with blockingGet, which is one
                // reason this method must stay off the UI thread. Personal notes pass null
                // restrictions.
                if (isCursorValid) {
                    var nbr: NotebookRestrictions? = null
                    if (linked) {
                        nbr = NotePermissionHelper.getNotebookRestrictions(account, linkedNbGuid).blockingGet()
                        notebookCache = HashMap()
                        notebookCache!![linkedNbGuid!!] = nbr
                    }
                    noteState = NotePermissionHelper.buildPermissions(noteListCursor.getNotebook(0), nbr, linked)
                    isLocked = noteState!!.noUpdateContent
                }
                // The error dialog finishes the activity when dismissed; the method returns only
                // after the cursor below has been closed.
                if (!isCursorValid) {
                    LOG12.error("createNoteHelper()::Some problem in DB creation", null)
                    showErrorDialog(R.string.operation_failed)
                    failed = true
                } else {
                    val cls = noteListCursor.getContentClassParsed(0)
                    // Editable when either the parsed class reports it or it equals
                    // ContentClass.EDITABLE.
                    canEdit = cls.isEditable() || ContentClass.EDITABLE == cls
                    noteListCursor.prepareRow(0)
                    // Only resources whose ink_signature column is null are included.
                    uris = noteListCursor.getResourceUris(0, "ink_signature IS NULL ")
                }
            } catch (e: Throwable) {
                noteListCursor?.close()
                throw e
            }
            noteListCursor!!.close()
            if (failed) {
                return
            }
        } else {
            // Multi-note branch. It builds one IN clause per provider with a placeholder for each
            // GUID. For example, two personal notes and one linked note give "note_guid IN ( ?,?
            // )" with two arguments and "note_guid IN ( ? )" with one.
            val dataUris = ArrayList<Uri>()
            val nonLinkedResources = StringBuilder()
            val linkedResources = StringBuilder()
            val nonLinkedGuids = ArrayList<String>()
            val linkedGuids = ArrayList<String>()
            var hasNonLinkedResources = false
            var hasLinkedResources = false
            val size = noteInfos!!.size
            var firstLinkedResource = true
            var firstNonLinkedResource = true
            for (i in 0 until size) {
                val info = noteInfos!![i]
                // Guids are bound as selection arguments, one placeholder each
                if (info.mIsLinked) {
                    linkedResources.append(
                            if (firstLinkedResource) ""
                            else ",").append("?")
                    linkedGuids.add("${info.mNoteGuid}")
                    firstLinkedResource = false
                    hasLinkedResources = true
                } else {
                    nonLinkedResources.append(
                            if (firstNonLinkedResource) ""
                            else ",").append("?")
                    nonLinkedGuids.add("${info.mNoteGuid}")
                    firstNonLinkedResource = false
                    hasNonLinkedResources = true
                }
            }
            // Index of the first resource whose guid equals startingUri. Personal resources are
            // added before linked ones, so with 4 personal resources a match on the second linked
            // row gives 5.
            var startIndex = -1
            if (hasNonLinkedResources) {
                val where = ("note_guid IN ( " + nonLinkedResources
                        + " )")
                // Asks for the guid column only, ordered by note_guid, so each note's resources
                // stay together.
                val cursor = account.provider.query(ProviderContract.ResourcesUris.RESOURCES_URI, arrayOf("guid"), where, nonLinkedGuids.toTypedArray(), "note_guid")
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                val resourceHash = cursor.getString(0)
                                // The false argument builds a non-linked resource URI for this
                                // account's user id.
                                dataUris.add(ProviderContract.ResourceUris.getResourceUri(account.info.userId, false, resourceHash))
                                if (startingUri != null && startIndex == -1 && (startingUri == resourceHash)) {
                                    startIndex = dataUris.size - 1
                                }
                            } while (cursor.moveToNext())
                        }
                    } finally {
                        cursor.close()
                    }
                }
            }

            if (hasLinkedResources) {
                val where = ("note_guid IN ( " + linkedResources
                        + " )")
                val cursor = account.provider.query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, arrayOf("guid"), where, linkedGuids.toTypedArray(), "note_guid")
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                val resourceHash = cursor.getString(0)
                                // The true argument builds linked resource URIs.
                                dataUris.add(ProviderContract.ResourceUris.getResourceUri(account.info.userId, true, resourceHash))
                                if (startingUri != null && startIndex == -1 && (startingUri == resourceHash)) {
                                    startIndex = dataUris.size - 1
                                }
                            } while (cursor.moveToNext())
                        }
                    } finally {
                        cursor.close()
                    }
                }
            }
            // When no rows are found, uris stays null and the error dialog below closes the
            // gallery.
            if (dataUris.size > 0) {
                if (startIndex != -1) {
                    // A start resource that was found overrides the position given in the intent.
                    imagePosition = startIndex
                }
                uris = dataUris
            }
        }

        // The intent flag can only remove edit rights; it never grants them.
        if (canEdit && data.getBooleanExtra("EXTRA_NOTE_NOT_EDITABLE", false)) {
            canEdit = false
        }

        if (uris == null || uris!!.size == 0) {
            LOG12.error("notes uri is null or 0, exiting gallery", null)
            showErrorDialog(R.string.image_cannot_be_loaded)
            return
        }

        // Copied into vals so the UI runnable sees fixed values even if fields change later.
        val items = uris
        val startPosition = imagePosition
        mActivity.runOnUiThread(object : Runnable {
            override fun run() {
                if (!isAttachedToActivity) return
                adapter.setItems(items!!)
                // The adapter is attached only once; later reloads only replace its items.
                if (viewPager.adapter == null) {
                    viewPager.adapter = adapter
                }

                LOG12.debug("initializeAdapter():: imagePosition = $startPosition", null)

                var currentPosition = startPosition
                // Positions 0 and -1 are both treated as unset and fall back to EXTRA_START_URI.
                // This matches onSaveInstanceState, which stores only positions above 0.
                if (currentPosition <= 0) {
                    if (pendingIntent?.hasExtra("EXTRA_START_URI") == true) {
                        LOG12.debug("initializeAdapter():: EXTRA_START_URI = ${pendingIntent?.getParcelableExtra<Parcelable>("EXTRA_START_URI")}", null)
                        currentPosition = adapter.getItemPosition(pendingIntent?.getParcelableExtra<Parcelable>("EXTRA_START_URI"))
                        LOG12.debug("initializeAdapter():: imagePosition from EXTRA_START_URI = $currentPosition", null)
                    }
                }

                // Positions outside the list are ignored. With 3 items, position 3 leaves the
                // pager on its current page.
                if (currentPosition >= 0 && currentPosition <= items!!.size - 1) {
                    viewPager.currentItem = currentPosition
                }
            }
        })
    }

    /**
     * Subscribes to the three actions that handleIntent handles; a null filter is ignored.
     */
    override fun registerSyncActions(filter: IntentFilter?) {
        filter ?: return
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.NOTE_DELETED")
    }

    /**
     * Stores the intent for initializeAdapter2 and reads the return-to-note flag; it always
     * returns true.
     */
    override fun setPendingIntent(intent: Intent?): Boolean {
        pendingIntent = intent
        if (intent != null) {
            returnToNoteView = intent.getBooleanExtra("EXTRA_RETURN_TO_NOTEVIEW", false)
        }
        return true
    }

    /**
     * Every branch returns false. Reloads triggered here reuse pendingIntent, which must be
     * non-null at this point.
     */
    override fun handleIntent(context: Context, intent: Intent): Boolean {
        val action = intent.action
        if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            LOG12.debug("handleSyncEvent():: action =$action", null)
            val type = intent.getIntExtra("note_type", -1)
            // Type 1 means the note's GUID changed and type 2 means it was updated, as the log
            // lines below state. Only a broadcast whose old_guid matches the shown note triggers a
            // reload.
            if (type == 1 || type == 2) {
                val oldGuid = intent.getStringExtra("old_guid")
                val newGuid = intent.getStringExtra("guid")
                LOG12.debug("handleSyncEvent():: oldguid = $oldGuid new guid = $newGuid currentguid = $noteGuid", null)
                if (oldGuid != null && oldGuid == noteGuid) {
                    showProgress()
                    // The linked GUID is written back so the reload queries the same notebook.
                    pendingIntent!!.putExtra("LINKED_NB", linkedNbGuid)
                    // A position queued by the add-resource path wins over the current page and is
                    // cleared after use.
                    if (pendingImagePosition != -1) {
                        pendingIntent!!.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
                        pendingImagePosition = -1
                    } else {
                        pendingIntent!!.putExtra("EXTRA_IMAGE_POSITION", viewPager.currentItem)
                    }
                    // A changed GUID loads the new one; an update reloads the old GUID.
                    if (type == 1) {
                        LOG12.info("handleSyncEvent():: Note guid has been changed, reinitializing", null)
                        pendingIntent!!.putExtra("GUID", newGuid)
                    } else {
                        LOG12.info("handleSyncEvent():: Note has been updated, reinitializing", null)
                        pendingIntent!!.putExtra("GUID", oldGuid)
                    }
                    // Reloads on the single-thread executor; the finally block hides the progress
                    // shown above.
                    executor.submit(object : Runnable {
                        override fun run() {
                            try {
                                if (!isAttachedToActivity) return
                                initializeAdapter2()
                            } catch (e: Exception) {
                                LOG12.error("error in initializing adapter,", e)
                            } finally {
                                hideProgress()
                            }
                        }
                    })
                }
            }
        } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
            LOG12.debug("handleSyncEvent():: action =$action", null)
            val type = intent.getIntExtra("note_type", -1)
            // Only type 2 saves of the shown note, matched on note_guid, cause a reload.
            if (type == 2) {
                val guid = intent.getStringExtra("note_guid")
                LOG12.debug("handleSyncEvent():: guid = $guid currentguid = $noteGuid", null)
                if (guid != null && guid == noteGuid) {
                    LOG12.info("handleSyncEvent():: Note has been edited, reinitializing", null)
                    if (pendingImagePosition != -1) {
                        pendingIntent!!.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
                        pendingImagePosition = -1
                    } else {
                        pendingIntent!!.putExtra("EXTRA_IMAGE_POSITION", viewPager.currentItem)
                    }
                    showProgress()
                    executor.submit(object : Runnable {
                        override fun run() {
                            try {
                                if (!isAttachedToActivity) return
                                initializeAdapter2()
                            } catch (e: Exception) {
                                LOG12.error("error in initializing adapter,", e)
                            } finally {
                                hideProgress()
                            }
                        }
                    })
                }
            }
        } else if ("com.obnevio.action.NOTE_DELETED" == action) {
            LOG12.info("handleSyncEvent():: note has been deleted", null)
            // The dialog's only button finishes the activity.
            showErrorDialog(R.string.note_not_found)
        }
        return false
    }

    /**
     * Finishes the activity and, when returnToNoteView is set, starts the note view for the same
     * GUID and linked notebook.
     */
    override fun requestFinish() {
        mActivity.finish()
        if (returnToNoteView) {
            val ni = Intent()
            ni.putExtra("LINKED_NB", linkedNbGuid)
            ni.putExtra("GUID", noteGuid)
            ni.setClass(mActivity.applicationContext, ActivityRouter.NoteView.getActivityClass())
            startFragmentIntentForResult(ni, -1)
        }
    }

    /**
     * Each call cancels the pending timer; when schedule is true, it starts a new one that fires
     * Finalization after 5000 ms. Rapid page changes therefore keep pushing the timer back, and
     * only the last one fires. The second parameter is not read.
     */
    fun scheduleTimer(schedule: Boolean, unused: Boolean) {
        val monitorCopy = timerLock
        synchronized(monitorCopy) {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
            if (schedule) {
                timer = Timer()
                timer!!.schedule(Finalization(this), 5000L)
            }
        }
    }

    /**
     * Prepares source and result URIs and launches the markup activity with request code 2, which
     * onActivityResult matches. The current page is stored in the pending intent so that a reload
     * after saving returns to it. Any exception, such as no activity being found, resets the three
     * markup fields and shows a toast.
     */
    protected open fun handleDaltetro(item: GalleryItem) {
        LOG12.info("handleDaltetro::uri " + item
                .uri, null)
        try {
            // Prefers the provider resource URI that the markup menu task computed.
            val tmp = item.resourceUri
            if (tmp != null) {
                sourceUri = tmp
            } else {
                sourceUri = item.uri
            }
            resultUri = DisplayUtils.createTempImageUri(true)
            isLinked = item.isLinked
            // On a null temp URI only the toast runs, and sourceUri keeps the value just set.
            if (resultUri == null) {
                Toast.makeText(mActivity, R.string.no_pic_captured, Toast.LENGTH_LONG)
                        .show()
                return
            }

            val intent = Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
            intent.setClass(mActivity, ImageMarkupActivity::class.java)

            // The account is attached to the launch intent, and read access to the source URI is
            // granted.
            AppComponents.accountManager().addAccountToIntent(intent, account)
            intent.setDataAndType(sourceUri, "image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", resultUri)
            pendingIntent!!.putExtra("EXTRA_IMAGE_POSITION", viewPager.currentItem)
            mActivity.startActivityForResult(intent, 2)

            LOG12.info("handleskitch mSourceUri = " + sourceUri + " mResultUri = " + resultUri, null)
        } catch (e: Exception) {
            resultUri = null
            sourceUri = null
            isLinked = false
            Toast.makeText(mActivity, R.string.no_activity_found, Toast.LENGTH_SHORT)
                    .show()
            LOG12.error("exception during daltetro,", e)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        // Request code 2 matches the markup launch in handleDaltetro, and -1 is Activity.RESULT_OK.
        if (requestCode == 2 && resultCode == -1) {
            // A RESOURCE extra holds the saved image as JSON. A parse failure or a missing URI is
            // reported and returns before the replace dialog opens. Without the extra, the dialog
            // still opens and saving falls back to resultUri.
            if (resultData != null && resultData.hasExtra("RESOURCE")) {
                val json = resultData.getStringExtra("RESOURCE")
                if (json != null) {
                    try {
                        val jObject = JSONObject(json)
                        markupResource = DraftResource(jObject)
                        if (markupResource!!.getUri() == null) {
                            throw IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.")
                        }
                    } catch (e: Exception) {
                        LOG12.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e)
                        CrashReporter.reportException(MarkupResultException(e))
                        markupResource = null
                        return
                    }

                }
            }
            // Posted to the handler. If the flag says dialog 307 is already up, it is removed
            // first so that only one instance is shown.
            mHandler.post(object : Runnable {
                override fun run() {
                    if (!isAttachedToActivity) return
                    if (isReplaceDialogShowing) {
                        betterRemoveDialog(307)
                    }
                    betterShowDialog(307)
                    isReplaceDialogShowing = true
                }
            })

        } else {
            super.onActivityResult(requestCode, resultCode, resultData)
        }

    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter is invalidated so pages redraw for the new configuration.
        adapter.invalidate(true)
    }

    /**
     * Builds the three dialogs: 307 asks whether to replace or add, 308 confirms discarding the
     * markup, and 309 is the saving spinner. Any other id returns null.
     */
    override fun onCreateDialog(dialogId: Int): Dialog? {
        when (dialogId) {
            // Shown when 307 is cancelled. OK only closes it, while Cancel reopens 307 so the user
            // can choose again.
            308 -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.discard_markup_title)
                    .setMessage(R.string.discard_markup_text).setCancelable(true)
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            betterRemoveDialog(308)
                        }
                    })
                    .setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            betterRemoveDialog(308)
                            betterShowDialog(307)
                        }
                    }
                    ).setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(arg0: DialogInterface) {
                            betterRemoveDialog(308)
                        }
                    })
                    .create()
            // Both buttons clear the showing flag before anything else, so onResume will not bring
            // the dialog back, and both start a save thread and show 309.
            307 -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.replace_res_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.replace_res_btn, object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            isReplaceDialogShowing = false
                            betterRemoveDialog(307)
                            // the picture's page as Replace is tapped (the pager may move on while it saves)
                            val replaced = adapter.getCurrentData()
                            // Saves on a plain thread because the helper does disk and database
                            // work. The thread removes 309 on success and on every caught error.
                            object : Thread() {
                                override fun run() {
                                    try {
                                        if (!isAttachedToActivity) return
                                        // Only a file-scheme result is saved as a replacement; any
                                        // other scheme skips straight to closing the spinner.
                                        if ("file" == resultUri!!.scheme) {
                                            val resource = DraftEditHelper.resourceFromUri(sourceUri, isLinked)
                                            val com = DraftEditHelper(noteGuid, linkedNbGuid, isLinked, account
                                                    .info)
                                            // The parsed markup resource is used once and cleared;
                                            // otherwise resultUri is wrapped in a new
                                            // DraftResource.
                                            val newResUri = if (markupResource != null) {
                                                com.replaceResource2(mActivity, resource,
                                                        markupResource!!, account.info).also { markupResource = null }
                                            } else {
                                                val replaceWith = DraftResource(
                                                        resultUri, null, null
                                                )
                                                com.replaceResource2(mActivity, resource,
                                                        replaceWith, account.info)
                                            }
                                            // The picture's page now shows the new resource: its
                                            // next markup opens that one, not the replaced one.
                                            replaced?.hash = Uri.parse(newResUri).lastPathSegment
                                        }
                                        betterRemoveDialog(309)
                                    } catch (e: NoteSizeLimitException) {
                                        LOG12.error("note size requires premium,", e)
                                        mHandler.post(object : Runnable {
                                            override fun run() {
                                                if (!isAttachedToActivity) return
                                                betterRemoveDialog(309)
                                                CrashReporter.reportException(Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"))
                                            }
                                        })
                                    } catch (e: NoteSizeUpgradeException) {
                                        LOG12.error("note size would exceed max length,", e)
                                        mHandler.post(object : Runnable {
                                            override fun run() {
                                                if (!isAttachedToActivity) return
                                                betterRemoveDialog(309)
                                                ToastUtils.showMessageWithGravity(R.string.note_size_exceeded, 0, 0)
                                            }
                                        })
                                    } catch (e: Exception) {
                                        LOG12.error("replaceResource(),", e)
                                        mHandler.post(object : Runnable {
                                            override fun run() {
                                                if (!isAttachedToActivity) return
                                                betterRemoveDialog(309)
                                                if (mActivity != null) {
                                                    ToastUtils.showMessageWithGravity(R.string.operation_failed, 1, 0)
                                                }
                                            }
                                        })
                                    }

                                }
                            }.start()
                            // Shown after the thread has started; the thread removes it when it
                            // finishes.
                            betterShowDialog(309)
                        }
                    })
                    .setNegativeButton(R.string.add_res_btn, object : DialogInterface.OnClickListener {
                        // Appends the edited image to the note instead of replacing the original.
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            isReplaceDialogShowing = false
                            betterRemoveDialog(307)
                            object : Thread() {
                                override fun run() {
                                    try {
                                        if (!isAttachedToActivity) return
                                        var url = resultUri!!.toString()
                                        val i = url
                                                .indexOf("file:/")
                                        if (i != -1) {
                                            url = url.substring(7)
                                        }
                                        val length = File(url).length()
                                        // Queues the index just past the current last page, so the
                                        // reload that follows the save shows the appended image.
                                        pendingImagePosition = adapter.count
                                        val com = DraftEditHelper(noteGuid, linkedNbGuid, isLinked, account
                                                .info)
                                        val newResource: DraftResource
                                        if (markupResource != null) {
                                            newResource = markupResource!!
                                            markupResource = null
                                        } else {
                                            newResource = DraftResource(
                                                    resultUri, null,
                                                    null
                                            )
                                        }
                                        // The last argument is true for accounts that are not
                                        // premium.
                                        com.appendResource2(mActivity, newResource, length,
                                                !account.info.isPremium())
                                        betterRemoveDialog(309)
                                    } catch (e: NoteSizeLimitException) {
                                        LOG12.error("note size requires premium,", e)
                                        // On failure the queued page is dropped, so the next
                                        // reload keeps the current page.
                                        pendingImagePosition = -1
                                        mActivity
                                                .runOnUiThread(object : Runnable {
                                                    override fun run() {
                                                        if (!isAttachedToActivity) return
                                                        betterRemoveDialog(309)
                                                        CrashReporter.reportException(Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"))
                                                    }
                                                })
                                    } catch (e: NoteSizeUpgradeException) {
                                        LOG12.error("note size would exceed max length,", e)
                                        pendingImagePosition = -1
                                        mActivity
                                                .runOnUiThread(object : Runnable {
                                                    override fun run() {
                                                        if (!isAttachedToActivity) return
                                                        betterRemoveDialog(309)
                                                        ToastUtils.showMessageWithGravity(R.string.note_size_exceeded, 0, 0)
                                                    }
                                                })
                                    } catch (e: Exception) {
                                        LOG12.error("appendResource(),", e)
                                        pendingImagePosition = -1
                                        mHandler.post(object : Runnable {
                                            override fun run() {
                                                if (!isAttachedToActivity) return
                                                betterRemoveDialog(309)
                                                if (mActivity != null) {
                                                    ToastUtils.showMessageWithGravity(R
                                                            .string
                                                            .operation_failed, 1, 0)
                                                }
                                            }
                                        })
                                    }

                                }
                            }.start()
                            betterShowDialog(309)
                        }
                    })
                    .setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(arg0: DialogInterface) {
                            isReplaceDialogShowing = false
                            betterShowDialog(308)
                        }
                    })
                    .create()
            // Indeterminate and not cancellable; only the save threads remove it.
            309 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.saving))
                dialog.isIndeterminate = true
                dialog.setCancelable(false)
                return dialog
            }
            else -> return null
        }
    }

    override fun getDialogId(): Int {
        return 1200
    }

    /**
     * Order matters here. The progress dialog must exist before showProgress, the adapter needs
     * the pager, and saved state is copied into the pending intent before initializeAdapter2 reads
     * it on the executor.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val activity = mActivity
        progressDialog = ProgressDialog(activity)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setMessage(activity
                .getString(R.string.processing))
        val root = inflater.inflate(R.layout.gallery_layout,
                container, false) as ViewGroup
        setToolbar(root.findViewById<Toolbar>(R.id.toolbar))

        viewPager = root.findViewById<View>(R.id.gallery_view_pager) as GalleryViewPager
        // Throws if container is null, because its context is used to build the adapter.
        this.adapter = GalleryAdapter(container!!.context, this, viewPager)
        // Pages are separated by 20 dp.
        val pageMargin = DisplayUtils.dpToPx(20f)

        viewPager.pageMargin = pageMargin
        if (preloadDisabled) {
            viewPager.offscreenPageLimit = 0
        } else {
            viewPager.offscreenPageLimit = 1
        }
        // Restores the page and markup state saved by onSaveInstanceState; an empty bundle is
        // skipped.
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            val imagePosition = savedInstanceState.getInt(
                    "EXTRA_IMAGE_POSITION", -1)
            if (imagePosition != -1) {
                // The page goes into the pending intent, where initializeAdapter2 reads it; this
                // requires pendingIntent to be non-null.
                pendingIntent!!.putExtra("EXTRA_IMAGE_POSITION", imagePosition)
            }
            val sourceStr = savedInstanceState.getString("SRC_URL")
            if (sourceStr != null) {
                sourceUri = Uri.parse(sourceStr)
            }

            val resultStr = savedInstanceState.getString("DST_URL")
            if (resultStr != null) {
                resultUri = Uri.parse(resultStr)
            }

            markupResource = savedInstanceState.getParcelable<DraftResource>("DST_RESOURCE")
        }

        val maxNoteSizeText: String = mActivity.resources
                .getString(R.string.note_size_exceeded_detailed)

        shareUtils = ShareUtils(mActivity, account)

        // Shown before the load is queued; the task's finally hides it on every exit.
        showProgress()
        executor.submit(object : Runnable {
            override fun run() {
                try {
                    if (!isAttachedToActivity) return
                    initializeAdapter2()
                } catch (e: Exception) {
                    LOG12.error("error in initializing adapter,", e)
                } finally {
                    hideProgress()
                }
            }
        })

        // Page changes drive the title, menu, timer and progress through onPageChanged.
        viewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                onPageChanged(position)
            }
        })
        return root
    }

    /**
     * Marks the fragment destroyed, then releases the cache, the timer, the details task, the
     * adapter's executors, the progress dialog, the share helper and the loader executor.
     * shutdownNow interrupts a running initialization.
     */
    override fun onDestroy() {
        super.onDestroy()
        isDestroyed = true
        adapter.cache.evictAll()
        if (timer != null) {
            timer!!.cancel()
        }
        detailsTask?.cancel(true)

        if (adapter != null) {
            val galleryAdapter = adapter
            galleryAdapter.errorToast?.cancel()
            // The cache is evicted while holding its own monitor.
            synchronized(galleryAdapter.cache) {
                galleryAdapter.cache.evictAll()
            }
            // shutdownNow drops queued page loads and interrupts running ones.
            galleryAdapter.loadExecutor.shutdownNow()
            val hiresExecutor = galleryAdapter.hiresExecutor
            hiresExecutor?.shutdownNow()
        }

        progressDialog?.dismiss()

        shareUtils?.onDestroy2()

        executor.shutdownNow()
    }

    /**
     * Every action works on the current item. With no item, a failure toast is shown and the event
     * is still consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val data = adapter.getCurrentData()
        if (data == null) {
            LOG12.error("onOptionsItemSelected() item data = null", null)
            ToastUtils.showMessageWithGravity(R.string.operation_failed, 0, 0)
            return true
        }
        val id = item.itemId
        when (id) {
            R.id.details -> {
                LOG12.info("handleDetails::uri " + data.uri, null)
                detailsTask?.cancel(true)
                // Builds four lines on a background thread: title, type, date taken and location.
                // The location line may call the geocoder, which can block on the network.
                detailsTask = object : AsyncTask<Void, Void, Array<CharSequence>?>() {

                    override fun onCancelled() {
                        hideProgress()
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                        showProgress()
                    }

                    override fun doInBackground(vararg params: Void): Array<CharSequence>? {

                        val resources = mActivity.resources
                        val details = Array<CharSequence>(4) { "" }
                        details[0] = StringBuilder().append(resources.getString(R.string.title)).append(": ").append(data.fileName
                                ?: data.hash ?: "").toString()
                        val type: String
                        val mime = data.mimeType
                        if (mime != null) {
                            // The type shown is the upper-cased subtype. "image/jpeg" gives
                            // "JPEG", "image/" gives "IMAGE/", and a null mime type gives nothing.
                            val pos = mime.indexOf('/')
                            if (pos != -1 && pos + 1 < mime.length) {
                                type = mime.substring(pos + 1).toUpperCase()
                            } else {
                                type = mime.toUpperCase()
                            }
                        } else {
                            type = ""
                        }
                        details[1] = StringBuilder().append(resources.getString(R.string.type)).append(": ").append(type).toString()
                        // Medium date and short time in the default locale.
                        val df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        // A timestamp of 0 is shown as unknown.
                        if (data.timestamp != 0L) {
                            details[2] = resources.getString(R.string.taken_on) + ": " + df.format(Date(data.timestamp))
                        } else {
                            details[2] = resources.getString(R.string.taken_on) + ": " + resources.getString(R.string.unknown)
                        }
                        val latitude = data.latitude
                        val longitude = data.longitude
                        val context = mActivity.applicationContext
                        val str = run {
                            // Coordinates of exactly 0,0 count as no location.
                            if (latitude != 0.0 || longitude != 0.0) {
                                var error: java.lang.Exception? = null
                                var address: Address? = null
                                try {
                                    val geoCoder = Geocoder(context)
                                    val addressArray: List<Address>? =
                                            if (Geocoder.isPresent()) geoCoder.getFromLocation(latitude, longitude, 1) else null
                                    if (addressArray != null && !addressArray.isEmpty()) {
                                        address = addressArray[0]
                                    }
                                } catch (e: java.lang.Exception) {
                                    // If logging the lookup error itself throws, error is set and
                                    // the address lines below are skipped.
                                    try {
                                        GalleryUtils.LOGGER.error(e.toString(), e)
                                    } catch (e0: java.lang.Exception) {
                                        error = e0
                                    }

                                }

                                if (error != null) {
                                    GalleryUtils.LOGGER.error(error.toString(), error)
                                } else {
                                    try {
                                        if (address != null) {
                                            // Tries the first address line, then the thoroughfare,
                                            // then the feature name; the literal text "null" is
                                            // skipped as if it were missing.
                                            var addressLine1 = address.getAddressLine(0)
                                            if (addressLine1 != null && "null" != addressLine1) {
                                                return@run addressLine1
                                            }
                                            addressLine1 = address.getThoroughfare()
                                            if (addressLine1 != null && "null" != addressLine1) {
                                                return@run addressLine1
                                            }
                                            return@run address.getFeatureName()
                                        }
                                    } catch (e: java.lang.Exception) {
                                        GalleryUtils.LOGGER.error(e.toString(), e)
                                    }
                                }
                            }
                            null
                        }
                        // A null or empty result is shown as an unknown location.
                        details[3] = resources.getString(R.string.location) + ": " + (if (str.isNullOrEmpty()) resources.getString(R.string.location_unknown) else str)
                        return details
                    }

                    override fun onPostExecute(details: Array<CharSequence>?) {
                        // Shows the dialog only if the fragment is still alive and attached.
                        if (!isDestroyed && isAttachedToActivity) {
                            hideProgress()
                            if (details != null) {
                                val d = AlertDialog.Builder(mActivity)
                                d.setTitle(mActivity.resources
                                        .getString(R.string.details))
                                d.setItems(details, null)
                                d.setNeutralButton(R.string.details_ok, null)
                                d.show()
                            } else {
                                ToastUtils.showMessageWithGravity(R.string.details_failure, 0, 0)
                            }
                        }
                    }
                }
                detailsTask!!.execute()

            }

            // Each request cancels any earlier share and replaces ShareUtils, so only the newest
            // share can finish.
            R.id.share -> {
                LOG12.info("handleShare::", null)

                shareTask?.cancel(true)
                shareUtils?.onDestroy2()

                shareUtils = ShareUtils(mActivity, account)

                shareTask = object : AsyncTask<Uri, Void, Uri>() {

                    override fun onCancelled() {
                        hideProgress()
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                        showProgress()
                    }

                    // Returns a read-only URI for the item's cached file when the item has a URI,
                    // and null otherwise, which leads to the failure message.
                    override fun doInBackground(vararg params: Uri): Uri? {
                        if (data.uri != null) {
                            return ServiceLocator.get(this@GalleryFragment, AppComponent::class.java)
                                    .fileUriProvider()
                                    .getUriForFile(File(data.filePath), FileUriProvider.AccessMode.READ)
                        }
                        return null
                    }

                    // Text types are sent as the URI string in EXTRA_TEXT. Other types are copied
                    // to the external cache and sent as a FileProvider stream URI.
                    override fun onPostExecute(toShare: Uri?) {
                        if (isDestroyed) {
                            return
                        }
                        if (!isAttachedToActivity) return
                        hideProgress()
                        if (toShare != null && data != null) {
                            val intent = Intent()
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // A missing mime type is treated as image/jpeg.
                            val mime: String = if (data.mimeType == null) "image/jpeg" else data.mimeType!!
                            var cachedUri: Uri? = null

                            if (mime.contains("text")) {
                                intent.action = Intent.ACTION_SEND
                                intent.type = mime
                                intent.putExtra(Intent.EXTRA_TEXT, toShare.toString())
                            } else {
                                val cachePath = data.filePath
                                val cacheName = data.fileName
                                // Without a cache path and file name there is nothing to copy, so
                                // the share fails.
                                if (TextUtils.isEmpty(cachePath) || TextUtils.isEmpty(cacheName)) {
                                    hideProgress()
                                    shareUtils!!.showShareFailure()
                                    return
                                }
                                // Copy into the external cache so the receiving app can read it
                                val originCache = File(cachePath)
                                val destCache = File(mActivity
                                        .externalCacheDir, cacheName)
                                FileUtils2.copyFile(originCache,
                                        destCache)
                                // The authority string must match a FileProvider declared in the
                                // app manifest, or getUriForFile throws.
                                cachedUri = FileProvider.getUriForFile(mActivity, "com.obnevio.evertask", destCache)

                                // Besides the intent flag, read access is granted by name to one
                                // specific package.
                                mActivity.grantUriPermission("com.tencent.mm", cachedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.action = Intent.ACTION_SEND
                                intent.putExtra(Intent.EXTRA_STREAM, cachedUri)
                                intent.type = mime
                            }
                            shareUtils!!.shareViaIntent(intent, true, null, null, mime, cachedUri)

                        } else {
                            hideProgress()
                            shareUtils!!.showShareFailure()
                        }
                    }
                }
                shareTask!!.execute()

            }

            // Works out the provider resource URI in the background, then hands the item to
            // handleDaltetro. The URI is the notes or linked-notes URI, then the GUID, then
            // "/resources/", then the hash. If the item has no hash, it is looked up from the item
            // URI after every "/data" has been removed.
            R.id.daltetro -> {
                object : AsyncTask<GalleryItem, Void, GalleryItem>() {
                    override fun onPreExecute() {
                        progressDialog?.show()
                    }

                    override fun doInBackground(vararg params: GalleryItem): GalleryItem? {
                        if (params.size != 0) {
                            // Throws if the item has no URI. replace removes every occurrence of
                            // "/data", not only a trailing one.
                            val u = Uri.parse(params[0].uri!!.toString().replace("/data", ""))
                            params[0].resourceUri = Uri
                                    .withAppendedPath(
                                            if (params[0].isLinked)
                                                ProviderContract.LinkedNotesUris.LINKED_NOTES_URI
                                            else
                                                ProviderContract.NoteUris.NOTES_URI,
                                            noteGuid
                                                    + "/resources/"
                                                    + if (TextUtils.isEmpty(params[0].hash))
                                                ResourceUtils.getResourceHash(account, u)
                                            else
                                                params[0].hash
                                    )
                            return params[0]
                        } else {
                            return null
                        }
                    }

                    override fun onPostExecute(result: GalleryItem?) {
                        super.onPostExecute(result)
                        // hide() is used here rather than dismiss(), so the shared dialog instance
                        // can be shown again.
                        progressDialog?.hide()
                        if (result == null) {
                            return
                        }
                        handleDaltetro(result)
                    }
                }.execute(data)
            }

            // Passes the item URI text, the note GUID and the linked flag to the export.
            R.id.download -> prepareStorageExport(account,
                    data.uri.toString(), noteGuid ?: "", data.isLinked)

            R.id.ocr -> {
                // The result callback is cleared before recognition starts, and the click is
                // tracked.
                OcrManager.getInstance().setResultCallback(null)
                OcrManager.getInstance().recognizeFromUri(data.uri.toString())
                Tracker.trackEvent("note", "click_ocr_btn",
                        "photo_preview",
                        null)
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // All handled items report the event as consumed.
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Recreates dialog 307 if it was showing, removing it first so two copies cannot stack up.
     */
    override fun onResume() {
        super.onResume()
        if (isReplaceDialogShowing) {
            betterRemoveDialog(307)
            betterShowDialog(307)
        }
    }

    /**
     * The page is stored only when above 0; initializeAdapter2 treats 0 and a missing value alike.
     * The markup URIs are stored as strings and the parsed resource as a parcelable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val pos = viewPager.currentItem
        if (pos > 0) {
            outState.putInt("EXTRA_IMAGE_POSITION", pos)
        }
        if (sourceUri != null) {
            outState.putString("SRC_URL", sourceUri!!.toString())
        }
        if (resultUri != null) {
            outState.putString("DST_URL", resultUri!!.toString())
        }
        if (markupResource != null) {
            outState.putParcelable("DST_RESOURCE", markupResource)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Frees cache entries, keyed by page index, for pages whose view is a subsampling image view.
     */
    override fun onStop() {
        super.onStop()
        if (adapter != null && adapter.cache != null) {
            for (i in 0 until adapter.count) {
                val view = viewPager.getPageView(i)
                if (view is SubsamplingScaleImageView) {
                    adapter.cache
                            .remove(i)
                }
            }
        }
    }

    /**
     * No adapter items hides every entry. Details, download and share need a current item, and
     * download is also hidden when the feature is disabled. OCR follows its flag. Markup needs an
     * item, edit rights, no lock, markup support and no load error.
     */
    override fun onPrepareMenu(menu: Menu) {
        this.menu = menu
        if (menu == null) {
            return
        }
        val items = ToolbarUtils.getMenuItems(menu)
        var active: GalleryItem? = null
        val valid = adapter.items != null
        if (valid) {
            active = adapter.getCurrentData()
        }
        for (i in items) {
            if (!valid) {
                i.isVisible = false
            } else when (i.itemId) {
                R.id.details, R.id.download, R.id.share -> {
                    if (active == null) {
                        i.isVisible = false
                    } else {
                        i.isVisible = true
                    }
                    if (i.itemId == R.id.download) {
                        if (AppComponents.features().isDownloadDisabled()) {
                            i.isVisible = false
                        }
                    }
                }
                R.id.ocr -> {
                    if (ApiHelpers.isOcrEnabled()) {
                        i.isVisible = true
                    } else {
                        i.isVisible = false
                    }
                }
                R.id.daltetro -> if (active == null || !canEdit || isLocked) {
                    i.isVisible = false
                } else if (!active.isMarkupSupported) {
                    i.isVisible = false
                } else {
                    i.isVisible = !active.hasError
                }
            }
        }
    }

    override val subtitle: String
        get() = "GalleryFragment"

    override fun getMenuResId(): Int {
        return R.menu.gallery
    }

    override fun getFragmentName(): String {
        return "GalleryFragment"
    }

    /**
     * This fragment's toolbar casts no shadow.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldToolbarCastShadow(): Boolean {
        return false
    }
}
