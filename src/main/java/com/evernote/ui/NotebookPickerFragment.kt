/*
 * Builds a pick list of notebooks, workspaces and co-spaces for moving notes, moving a notebook or
 * choosing a notebook, then returns the choice to the hosting activity as a result intent and
 * finishes it. Intent extras read in onCreateView set the mode flags. Every rebuild request
 * (resume, query text, sync broadcast, account switch) goes through notebooksUpdateSubject into
 * the pipeline built in onStart, which debounces, assembles the sections on the io scheduler and
 * hands the list to the main thread for the adapter. The choose button leads to onChooseClicked,
 * which ends in finishWithWorkSpace, finishWithVelviTra or selectNotebook; selectNotebook may
 * first wait for the notebook's upload through UploadWaitRunnable and NotebookUploadManager.
 * onCreateView must run before the first list arrives and onStart before refreshNotebooks, since
 * the views are lateinit and the subject is created in onStart.
 */
package com.evernote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.appcompat.app.a_2
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.broadcast.sendOrderedEvernoteBroadcast
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import com.evernote.client.RestrictionsMapper
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.provider.NotebookUtil
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NotebookUploadManager
import com.evernote.ui.notebook.NotebookCursorLoader
import com.evernote.ui.notebook.NotebookSaveHelper
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.util.AppComponents
import com.evernote.util.CollectionUtils
import com.evernote.util.NullSafeStrings
import com.evernote.util.KeyboardUtils
import com.evernote.util.ThreadUtils
import com.evernote.util.UpdateGuidLocks
import com.obnevio.evertask.R
import app.velvitra.VelviTraMemberRepository
import app.velvitra.VelviTraStore
import app.velvitra.SpaceNotebookDao
import workspace.WorkspaceRestrictions
import services.ServiceLocator
import io.reactivex.subjects.BehaviorSubject
import lifecycle.FragmentLifecycle
import logging.Logger2 as Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import app.model.enums.SharingLevel
import space.SpaceRole
import functionutils.RxDefaults
import io.reactivex.schedulers.Schedulers as IoSchedulers
import app.share3.VelviTra
import app.share3.VelviTraNotebook
import model.NoteItem
import workspace.WorkspaceNotebook
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements NotebookUploadManager.UploadCallback so that a wait started in
 * UploadWaitRunnable.Dispatch reports back through onUploadRequestClosed.
 */
open class NotebookPickerFragment : EvernoteFragment(), NotebookUploadManager.UploadCallback {

    companion object {
        /**
         * One logger for all instances, named after NotebookPickerActivity rather than this
         * fragment.
         */
        protected val LOG: Logger = Logger.of(NotebookPickerActivity::class.java)
    }

    /**
     * True while the search action view is expanded; the pipeline reads it to choose filter
     * queries over plain ones, and it is saved and restored with the instance state.
     */
    @State
    var mFilteringMode = false

    /**
     * Latest query text, null until the user types; it filters workspaces, co-spaces and
     * notebooks, and a non-empty value with an empty result shows the filter-empty view instead of
     * emptyLayout.
     */
    @State
    var mFilterText: String? = null

    /**
     * Flipped by switchAccount; while true the title shows the other account's name and a back
     * press switches back instead of leaving.
     */
    @State
    var mAccountViewSwitched = false

    /**
     * From EXTRA_SWITCH_ACCOUNT_ENABLED (default true); switching is offered only when this is set
     * and more than one account exists.
     */
    protected var switchAccountEnabled: Boolean = false
    protected var emptyLayout: View? = null
    protected lateinit var searchView: SearchView

    protected var changeAccountView: View? = null
    protected lateinit var changeAccountButton: TextView
    protected var actionButton: TextView? = null

    /**
     * Overwritten in onCreateView from EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK, whose default there is
     * false; when true, selectNotebook checks on a background thread whether the notebook still
     * needs uploading before returning it.
     */
    protected var waitUploadSelected = true
    /**
     * Upper bound handed to NotebookUploadManager.waitForUpload; read from an int extra with
     * default 3000.
     */
    protected var maxUploadWaitMs = 3000L
    protected var canCreateNotebook = true
    /**
     * When set, queryNotebooks uses the business-only queries and canNoteBeMovedToNotebook rejects
     * shared notebooks whose restriction flags fail its bit test.
     */
    protected var pickDefaultBizNotebook = false
    /**
     * Guid of the current notebook, or of the current workspace in move-notebook mode; it drives
     * the adapter's initial selection, which workspace group starts expanded, and the
     * EXTRA_DID_CHANGE result.
     */
    private var selectedGuid: String? = null
    private var forceItemSelection = false
    /**
     * Positions in the flat list, -1 until found; they are used only once, to scroll when the
     * adapter is first created with forceItemSelection.
     */
    private var selectedIndex = -1
    private var selectedGroupIndex = -1
    /**
     * Restriction flags of the notebook the notes come from; when moving notes both these and the
     * target's flags must be writable, and bit 0x800000 being clear gates the remove-from-space
     * footer and choosing workspaces in move-notebook mode.
     */
    private var notebookRestrictions = 0
    protected var allowSelectReadOnly = false

    /**
     * A count above zero sets movingNotes and is inserted into the plural title.
     */
    protected var notesMoveCount = 0
    protected var appContext: Context? = null
    private  var excludeJoinedNotebooks = false
    protected var movingNotes = false
    /**
     * Picks a workspace for a notebook instead of a notebook for notes: workspace groups then have
     * no children, co-spaces list no notebooks and the plain notebook section is left out.
     */
    private var moveNotebookMode = false
    /**
     * When set, every co-space and its notebooks are listed disabled.
     */
    private var spaceDisabled = false
    private var showVelviTra = false
    /**
     * When set, recents, workspaces and the plain notebook section are dropped and only co-spaces
     * are listed.
     */
    private var showVelviTraOnly = false
    /**
     * Limits selectable co-spaces to the one whose guid equals currentVelviTraId; the others are
     * still listed, disabled.
     */
    private var onlyShowCurrentVelviTra = false
    /**
     * A non-empty id also hides the new-notebook menu item and, for a business current account,
     * the change-account view.
     */
    private var currentVelviTraId: String? = null
    /**
     * Lets MANAGER and MANAGER_CONTENT roles select a co-space, besides OWNER.
     */
    private var showManagerSpace = false

    protected lateinit var recyclerView: RecyclerView
    protected lateinit var progressBar: ProgressBar
    protected var emptyListView: View? = null
    /**
     * Toolbar title returned by getToolbarTitle; set by updateTitle and by onCreateView.
     */
    protected var title2: String? =null
    protected lateinit var filterEmptyViewStub: ViewStub

    /**
     * Last list delivered by the pipeline; lateinit, so it exists only after the first delivery.
     */
    protected lateinit var items: List<ExpandableNotebookItem>
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment; background work posts its UI steps here.
     */
    protected val handler = Handler()
    protected var adapter: NotebookPickerAdapter? = null

    protected lateinit var rootLayout: ViewGroup

    /**
     * Each onNext(true) asks for a rebuild and the value itself is ignored. Created in onStart and
     * kept across stop and start, so refreshNotebooks needs onStart to have run first.
     */
    protected var notebooksUpdateSubject: BehaviorSubject<Boolean>? = null

    private var plurals: PluralFormatter? = null

    /**
     * Registered in onCreateView for the NOTEBOOK_UPDATED action and unregistered in onDestroy;
     * each broadcast triggers a rebuild.
     */
    private val notebooksUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LOG.debug("mNotebooksUpdatedOnSyncReceiver/onReceive - called", null)
            refreshNotebooks()
        }
    }

    /**
     * Started on its own Thread by selectNotebook so the update sequence number lookup stays off
     * the main thread; the outcome is handed to the fragment's handler as a Dispatch.
     */
    class UploadWaitRunnable(private val fragment: NotebookPickerFragment,
                             private val guid: String?,
                             private val isLinked: Boolean,
                             private val isBusiness: Boolean,
                             private val title: String?,
                             private val permissions: Int) : Runnable {

        override fun run() {
            // a notebook that was not uploaded yet has no positive update sequence number
            val needsUpload = fragment.account.notebookHelper().getUsn(guid, isLinked) <= 0
            // Clears every pending callback and message on the fragment's handler, so only this
            // dispatch is left queued.
            fragment.handler.removeCallbacksAndMessages(null)
            fragment.handler.post(Dispatch(this, needsUpload))
        }

        /**
         * Runs on the handler's thread. Example: a USN of 0 shows the progress bar and registers a
         * wait with NotebookUploadManager, which later calls onUploadRequestClosed; a USN of 57
         * finishes with the notebook at once.
         */
        class Dispatch(private val owner: UploadWaitRunnable, private val needsUpload: Boolean) : Runnable {
            override fun run() {
                if (needsUpload) {
                    owner.fragment.progressBar.setVisibility(View.VISIBLE)
                    NotebookUploadManager.getInstance().waitForUpload(owner.fragment.account, owner.guid, owner.isLinked,
                            owner.isBusiness, owner.title, owner.permissions, owner.fragment.maxUploadWaitMs, owner.fragment)
                } else {
                    owner.fragment.finishWithNotebook(owner.guid, owner.isLinked, owner.isBusiness, owner.title, owner.permissions)
                }
            }
        }

    }

    /**
     * Cleared after each list is delivered to the adapter.
     */
    protected var loading = AtomicBoolean(false)

    override fun getMenuResId(): Int {
        return R.menu.notebook_picker_menu
    }

    /**
     * buildDialog handles ids 5701 and 5702 itself and passes every other id to the superclass.
     */
    override fun getDialogId(): Int {
        return 5700
    }

    override fun getFragmentName(): String {
        return "NotebookPickerFragment"
    }

    /**
     * Result for move-notebook mode; a null spaceGuid comes from the remove-from-space footer.
     * EXTRA_DID_CHANGE example: selectedGuid "ws1" and spaceGuid "ws1" give false; a null
     * spaceGuid or no selectedGuid gives true.
     */
    protected fun finishWithWorkSpace(spaceGuid: String?, spaceName: String?) {
        val intent = Intent()
        AppComponents.accountManager().putAccountExtra(intent, account)
        intent.putExtra("EXTRA_WORK_SPACE_GUID", spaceGuid)
        intent.putExtra("EXTRA_WORK_SPACE_NAME", spaceName)
        intent.putExtra("EXTRA_DID_CHANGE", selectedGuid == null || !selectedGuid!!.equals(spaceGuid))
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    /**
     * Co-space result; unlike the notebook and workspace results it carries no account extra.
     * nbGuid is empty when a space itself was picked, and moveToSpace is false from move-notebook
     * mode and true when moving notes.
     */
    protected fun finishWithVelviTra(spaceGuid: String?, spaceName: String?, nbGuid: String?, moveToSpace: Boolean) {
        val intent = Intent()
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceGuid)
        intent.putExtra("EXTRA_CO_SPACE_NAME", spaceName)
        intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", nbGuid)
        intent.putExtra("EXTRA_MOVE_TO_SPACE", moveToSpace)
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }

    /**
     * Does nothing before onCreateView has found the view. The business test uses the account
     * manager's current account, not this fragment's account.
     */
    protected fun updateChangeAccountView(show: Boolean) {
        if (changeAccountView != null) {
            val hasVelviTra = !TextUtils.isEmpty(currentVelviTraId)
            if (hasVelviTra && AppComponents.accountManager().currentAccount.info.isBusinessUser()) {
                changeAccountView!!.visibility = View.GONE
            } else {
                changeAccountView!!.visibility = if (!mAccountViewSwitched && show) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Decides whether a row is enabled as a target, checking in order the default-business rule,
     * the writability of source and target when moving notes, and the read-only rule unless
     * allowSelectReadOnly. A null isShared counts as shared and null restrictions fall back to
     * 16776703. Example: isShared false makes the notebook own, so only the writability check can
     * reject it.
     */
    private fun canNoteBeMovedToNotebook(isShared: Boolean?, syncMode: SharingLevel?, restrictions: Int?): Boolean {
        var canMove = true
        val isOwn = isShared != null && !isShared
        val restrictionFlags = restrictions ?: 16776703
        // A shared notebook passes only if its flags have bit 1 clear for restricted business
        // accounts, or bit 0x800 clear otherwise.
        if (pickDefaultBizNotebook && !(isOwn || if (account.info.isRestrictedBusiness()) (restrictionFlags and 1) == 0 else (restrictionFlags and 0x800) == 0)) {
            return false
        }
        // Only when moving notes: both the source notebook's flags and the target's must pass
        // DimensionUtil.isWritable.
        if (movingNotes && (!DimensionUtil.isWritable(notebookRestrictions) || !DimensionUtil.isWritable(restrictionFlags))) {
            return false
        }
        LOG.debug("canNoteBeMovedToNotebook(): syncMode:" + syncMode + " notebookRestrictions:" + restrictions, null)
        if (!allowSelectReadOnly) {
            val allowed: Boolean
            if (!isOwn) {
                // A shared notebook with no sync mode throws; in the pipeline this leaves the map
                // step and reaches RxDefaults.ERROR_HANDLER.
                if (syncMode == null) {
                    throw Exception("Sync mode is null")
                }
                // A shared notebook is a target only when writable and shared at level ALL or
                // META.
                allowed = DimensionUtil.isWritable(restrictionFlags) && (syncMode === SharingLevel.ALL || syncMode === SharingLevel.META)
            } else {
                allowed = true
            }
            if (!allowed) {
                canMove = false
            }
        }
        return canMove
    }

    private fun isSwitchAccountAvailable(): Boolean {
        return switchAccountEnabled && AppComponents.accountManager().hasMultipleAccounts()
    }

    /**
     * Needs the cursor on a valid row and reads column 0; whatever that column holds, the row is
     * filled by fillNotebookViewItem. An empty cursor yields null.
     */
    private fun createNotebookFromCursor(cursor: Cursor): NotebookCursorLoader.NotebookFilterState? {
        if (cursor.count > 0) {
            val linkedNotebookFlag = cursor.getInt(0)
            return if (linkedNotebookFlag == 1 || linkedNotebookFlag == 2) {
                account.notebookHelper().fillNotebookViewItem(cursor, null, false)
            } else {
                account.notebookHelper().fillNotebookViewItem(cursor, null, false)
            }
        }
        return null
    }

    /**
     * The notebook at the cursor's position as a picker row: note count, and enabled when the
     * moved notes may go there (own notebooks carry no restriction flags).
     */
    @WorkerThread
    private fun notebookItemFromCursor(cursor: Cursor): NotebookItem {
        // The assertion holds because callers call this only after moveToPosition or moveToNext
        // succeeded, so the cursor is not empty.
        val filterState = createNotebookFromCursor(cursor)!!
        val item = NotebookItem(filterState, false, 0, SelectionState.ENABLED)
        // Linked and business notebooks are counted through the linked lookup (second argument
        // true).
        item.noteCount = account.notebookHelper().countNotes(item.guid, item.isLinked || item.isBusiness, true)
        val own = !filterState.isShared && !item.isLinked
        // Own means neither shared nor linked; the filter state's sortType is passed as the sync
        // mode and the item's privilege as its restriction flags.
        item.selectionState = if (canNoteBeMovedToNotebook(!own, filterState.sortType, item.privilege))
            SelectionState.ENABLED
        else
            SelectionState.DISABLED
        return item
    }

    /** A notebook was selected in the list (null: none); the choose/move button follows it. */
    fun onNotebookSelectionChanged(item: NotebookItem?) {
        actionButton?.visibility = if (item != null) View.VISIBLE else View.GONE
    }

    /** The "remove from space" footer: the notebook leaves its space (no workspace guid). */
    fun removeFromWorkSpace(spaceName: String?) {
        finishWithWorkSpace(null, spaceName)
    }

    /**
     * Appends one group per named co-space that matches the filter and returns true if any was
     * added, so the caller inserts the co-space header only then. All lookups block; the pipeline
     * calls this on the io scheduler.
     */
    private fun populateCoSpaces(list: MutableList<ExpandableNotebookItem>, filterText: String?, filteringMode: Boolean): Boolean {
        val velviTraItems = ArrayList<NotebookItem>()
        // Waits for the first emission of the store's co-space list, or an empty list if none
        // comes.
        val coSpaces = VelviTraStore().loadCoSpaces().blockingFirst(emptyList<VelviTra>() as List<VelviTra>) as List<VelviTra>?
        if (coSpaces != null && coSpaces.size > 0) {
            for (velviTra in coSpaces) {
                // Co-spaces with an empty name are skipped. While filtering, the match on the
                // space name is a case-sensitive contains; a null filterText matches every name.
                if (velviTra != null && (!NullSafeStrings.isEmptyText(velviTra.name) && (!filteringMode || velviTra.name?.contains(filterText.orEmpty()) == true))) {
                    // Starts from the mode flags: spaceDisabled disables all spaces, and
                    // onlyShowCurrentVelviTra leaves only the current space eligible.
                    var canSelect = !spaceDisabled && (!onlyShowCurrentVelviTra || TextUtils.equals(velviTra.guid, currentVelviTraId))
                    if (canSelect) {
                        // A missing role defaults to -1 before SpaceRole.valueOf.
                        val role = SpaceRole.valueOf(VelviTraMemberRepository().getMyRole(velviTra.guid).blockingFirst(-1) as Int)
                        // Both branches accept OWNER, and MANAGER or MANAGER_CONTENT only with
                        // showManagerSpace. Example: a MANAGER with showManagerSpace false stays
                        // disabled.
                        canSelect = if (NullSafeStrings.isEmptyText(currentVelviTraId)) {
                            role == SpaceRole.OWNER
                                    || showManagerSpace && (role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT)
                        } else {
                            showManagerSpace && (role == SpaceRole.MANAGER || role == SpaceRole.MANAGER_CONTENT)
                                    || role == SpaceRole.OWNER
                        }
                    }
                    val selectionType = if (canSelect) SelectionState.ENABLED else SelectionState.DISABLED
                    val spaceItem = NotebookItem(false, velviTra.guid, null, false, velviTra.name, true, 0, 0, selectionType, true)
                    velviTraItems.add(spaceItem)
                    val notebookItems = ArrayList<NotebookItem>()
                    // In move-notebook mode the space itself is the target, so no notebooks are
                    // listed under it.
                    if (!moveNotebookMode) {
                        val spaceNotebooks: List<NoteItem>? = SpaceNotebookDao().loadNotebooks(velviTra.guid).blockingFirst(emptyList())
                        if (spaceNotebooks != null && spaceNotebooks.size > 0) {
                            for (notebook in spaceNotebooks) {
                                // While filtering, notebooks with an empty title are kept and the
                                // rest need a case-sensitive title match; a notebook match does
                                // not bring in a space whose name failed the filter above.
                                if (filteringMode && !NullSafeStrings.isEmptyText(notebook.title) && notebook.title?.contains(filterText.orEmpty()) != true) {
                                    continue
                                }
                                val notebookSelectionType = if (canSelect) SelectionState.ENABLED else SelectionState.DISABLED
                                // Notebooks take the selection state of their space.
                                notebookItems.add(NotebookItem(false, notebook.guid, notebook.spaceGuid, false, notebook.title,
                                        false, 0, 0, notebookSelectionType, true))
                            }
                        }
                    }
                    // The group is added even when it has no notebooks.
                    list.add(ExpandableNotebooks(velviTra.name ?: "", spaceItem, notebookItems))
                }
            }
        }
        return velviTraItems.size > 0
    }

    /**
     * Shows progress before emitting; requests less than 300 ms apart collapse into one rebuild
     * through the debounce.
     */
    fun refreshNotebooks() {
        progressBar.visibility = View.VISIBLE
        notebooksUpdateSubject!!.onNext(true)
    }

    override fun buildDialog(id: Int): Dialog? {
        when (id) {
            5701 -> {
                // Create dialog; its callbacks go to NotebookCreateListener.
                val create = NotebookDialog(mActivity, account, 2)
                create.setBusiness(account.isPremiumOrBusiness)
                return create.createDialog(NotebookCreateListener(this))
            }
            // Shown by checkNotebookLimit when the account is at its notebook limit.
            5702 -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.max_notebooks_title)
                    .setMessage(R.string.max_notebooks_msg)
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                        }
                    }).create()
            else -> return super.buildDialog(id)
        }
    }

    /**
     * Callbacks of the create-notebook dialog (5701): the name is checked and the notebook created
     * off the UI thread (onSubmitted); the result selects the new notebook, an invalid name shows
     * the matching error dialog.
     */
    protected class NotebookCreateListener(private val fragment: NotebookPickerFragment) : NotebookDialog.NotebookDialogCallback {
        /**
         * Posted to the handler on success: removes the create dialog, selects the new notebook,
         * then sends the result's intent, if any, as an ordered broadcast.
         */
        private class CreateResultRunnable internal constructor(private val listener: NotebookCreateListener, private val isBusiness: Boolean,
                                                                private val isFinished: Boolean,
                                                                private val result: NotebookUtil.NameCheckResult, private val isSpace: Boolean,
                                                                private val name: String?) : Runnable {

            override fun run() {
                // 2304 is the permission value passed for a new business notebook, -1 for the
                // others.
                val permissions = if (isBusiness) 2304 else -1
                listener.onDismiss(isFinished)
                // isLinked is true for a space or a business notebook.
                listener.fragment.selectNotebook(result.guid, isSpace || isBusiness, isBusiness, name, permissions)
                result.intent?.let { listener.fragment.mActivity.sendOrderedEvernoteBroadcast(it) }
            }
        }

        /**
         * Posted when the name is rejected; removes the create dialog and shows the invalid-input
         * dialog.
         */
        private class CreateErrorRunnable internal constructor(private val listener: NotebookCreateListener,
                                                               private val error: NotebookUtil.NameCheckResult.NameError?, private val isFinished: Boolean) : Runnable {

            override fun run() {
                // Maps the error to the dialog's message index: NAME_EMPTY 0, NAME_LONG 1,
                // NAME_EXISTS 3, any other error or null 2.
                val index = when (error) {
                    NotebookUtil.NameCheckResult.NameError.NAME_EMPTY -> 0
                    NotebookUtil.NameCheckResult.NameError.NAME_LONG -> 1
                    NotebookUtil.NameCheckResult.NameError.NAME_EXISTS -> 3
                    else -> 2
                }

                listener.onDismiss(isFinished)
                NotebookSaveHelper.buildInvalidInputDialog(listener.fragment.mActivity, 0, index)
                        .show()
            }
        }

        /**
         * Posted so that the progress bar changes on the handler's thread whichever thread
         * reports.
         */
        override fun onSubmitting(submitting: Boolean) {
            fragment.handler.post {
                fragment.progressBar.visibility = if (submitting) View.VISIBLE else View.GONE
            }
        }

        /**
         * Hides progress and removes the create dialog.
         */
        override fun onFinished(success: Boolean) {
            onSubmitting(false)
            onDismiss(success)
        }

        /** True (create handled here) when the account is at its notebook limit: 5702 is shown. */
        override fun confirmCreate(isPersonalize: Boolean, business: Boolean): Boolean {
            return fragment.checkNotebookLimit(business, false)
        }

        /**
         * Creates the notebook synchronously on the calling thread with no workspace and
         * moveToSpace false, so the result selects it as linked exactly when business is set.
         */
        override fun onSubmitted(notebookFilterState: NotebookCursorLoader.NotebookFilterState?,
                                 workspaceName: String?,
                                 theName: String?,
                                 newNotebook: Boolean,
                                 matchUser: Boolean,
                                 business: Boolean,
                                 offline: Boolean,
                                 offlineEnabled: Boolean) {
            // matchUser: a notebook with this name already exists.
            if (matchUser) {
                fragment.handler.post(CreateErrorRunnable(this, NotebookUtil.NameCheckResult.NameError.NAME_EXISTS, true))
                return
            }
            createNotebook(null, theName, true, business, false)
        }

        /**
         * On success a non-null workspaceGuid is first associated with the new notebook, blocking
         * until done, and then the result is posted; an error from createNotebook posts the error
         * runnable instead.
         */
        private fun createNotebook(workspaceGuid: String?, name: String?, isFinished: Boolean, business: Boolean, moveToSpace: Boolean) {
            val result = fragment.account.notebookHelper().createNotebook(name, business)
            if (result.error == null) {
                if (workspaceGuid != null) {
                    fragment.account.notebookHelper().updateWorkspaceAssociation(result.guid, workspaceGuid, true).blockingAwait()
                }
                fragment.handler.post(CreateResultRunnable(this, business, isFinished, result, moveToSpace, name))
            } else {
                fragment.handler.post(CreateErrorRunnable(this, result.error, isFinished))
            }
        }

        /**
         * Removes dialog 5701 whatever isFinished holds.
         */
        fun onDismiss(isFinished: Boolean) {
            fragment.betterRemoveDialog(5701)
        }

    }

    /**
     * Returns true, and schedules dialog 5702 on the UI thread, only when the limit is reached;
     * any exception returns false and lets creation go on. Example: notebookMax 250 with 249
     * personal notebooks returns false; at 250 a personal request skips the linked test and shows
     * 5702.
     */
    protected fun checkNotebookLimit(isBusiness: Boolean, isLinked: Boolean): Boolean {
        try {
            // A personal notebook is allowed while the account has fewer than its notebook maximum.
            if (!isBusiness && account.notebookHelper().notebookCount(excludeJoinedNotebooks) < account.info.notebookMax) {
                return false
            }

            // Linked or business notebooks are allowed on an active account while the
            // linked-notebook count stays under 10000.
            if (account.isActive() && (isLinked || isBusiness) && account.notebookHelper().linkedNotebookCount() < 10000) {
                return false
            }

            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    betterShowDialog(5702)
                }
            })
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The root layout is laid out again after a configuration change.
        rootLayout.requestLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The plural formatter is fetched before super.onCreate; computeTitle needs it when moving
        // notes.
        plurals = ServiceLocator.ViewModelLocatorHolder.get(this, PluralFormatterProvider::class.java).getFormatter()
        super.onCreate(savedInstanceState)
        // Restores the @State fields before onCreateView and the pipeline read them.
        StateSaver.restoreInstanceState(this, savedInstanceState)
        appContext = Evernote.getAppContext()
    }

    /**
     * Builds the search action view: expanding it enters filtering mode and hides the new-notebook
     * item and the change-account view, collapsing restores them, and each text change stores the
     * query and requests a rebuild.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val searchItem = menu.findItem(R.id.action_search)
        // searchView is lateinit and set only here; isBackHandled reads it.
        searchView = searchItem.actionView as SearchView
        val searchManager = mActivity.getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.componentName))
        }

        searchView.findViewById<ImageView>(R.id.search_button).setImageResource(R.drawable.ic_back_green)

        searchView.setIconifiedByDefault(false)
        searchView.maxWidth = Integer.MAX_VALUE

        val mNewNoteBookMenuItem = menu.findItem(R.id.action_new_notebook)

        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                mFilteringMode = false // We have exited filtering mode
                // The new-notebook item returns only outside move-notebook mode and when creation
                // is allowed.
                if (!moveNotebookMode && canCreateNotebook) {
                    mNewNoteBookMenuItem?.isVisible = true
                }
                // The change-account view comes back only if switching is enabled and the account
                // is active.
                updateChangeAccountView(switchAccountEnabled && account.isActive())
                mActivity.invalidateOptionsMenu()
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                mFilteringMode = true // We have entered filtering mode
                if (canCreateNotebook) {
                    mNewNoteBookMenuItem?.isVisible = false
                }
                // The hint mentions notebooks only when notes are being moved.
                searchView.queryHint = if (movingNotes) {
                    getString(R.string.find_a_space_or_nb)
                } else {
                    getString(R.string.find_a_space)
                }
                updateChangeAccountView(false)
                return true  // Return true to expand action view
            }
        })

        // Losing focus collapses the search view to its icon and hides the keyboard.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                searchView.isIconified = true
                KeyboardUtils.hideKeyboardForView(mActivity, searchView)
            }
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(filterText: String): Boolean {
                mFilterText = filterText
                // Text changes hide the progress bar before emitting, unlike refreshNotebooks.
                progressBar.visibility = View.GONE
                notebooksUpdateSubject!!.onNext(true)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the search view's default handling.
                return false
            }
        })

        // The new-notebook item is removed when creation is not allowed, in move-notebook mode, or
        // when a current co-space id is set.
        if (!canCreateNotebook || moveNotebookMode) {
            menu.removeItem(R.id.action_new_notebook)
        }
        if (!TextUtils.isEmpty(currentVelviTraId)) {
            menu.removeItem(R.id.action_new_notebook)
        }
    }

    /**
     * Reads every mode flag from the pending intent, falling back to the activity's intent, then
     * inflates the views; the pipeline uses these lateinit views, so this must have run before a
     * list arrives.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Setup intent and default behavior
        if (pendingIntent == null) {
            pendingIntent = mActivity.intent
        }
        val intent = pendingIntent

        excludeJoinedNotebooks = intent!!.getBooleanExtra("EXTRA_EXCLUDE_JOINED_NB", false)
        moveNotebookMode = intent.getBooleanExtra("EXTRA_MOVE_NOTEBOOK", false)
        allowSelectReadOnly = intent.getBooleanExtra("EXTRA_ALLOW_SELECT_OF_READ_ONLY", false)
        // In move-notebook mode the preselected guid is a workspace, otherwise a notebook.
        selectedGuid = intent.getStringExtra(if (moveNotebookMode) "EXTRA_SELECTED_WORKSPACE" else "EXTRA_SELECTED_NB_GUID")

        forceItemSelection = intent.getBooleanExtra("EXTRA_FORCE_ITEM_SELECTION", false)
        notebookRestrictions = intent.getIntExtra("EXTRA_SELECTED_NB_RESTRICTIONS", 0)
        switchAccountEnabled = intent.getBooleanExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", true)
        waitUploadSelected = intent.getBooleanExtra("EXTRA_WAIT_UPLOAD_SELECTED_NOTEBOOK", false)
        // The int extra is widened to a Long, default 3000.
        maxUploadWaitMs = intent.getIntExtra("EXTRA_MAX_UPLOAD_WAIT_MS", 3000).toLong()
        canCreateNotebook = intent.getBooleanExtra("EXTRA_CAN_CREATE_NOTEBOOK", true)
        pickDefaultBizNotebook = intent.getBooleanExtra("EXTRA_PICK_DEFAULT_BIZ_NB", false)
        notesMoveCount = intent.getIntExtra("EXTRA_NOTES_MOVE_COUNT", 0)

        intent.getStringExtra("notebookGuid")

        spaceDisabled = intent.getBooleanExtra("EXTRA_SPACE_DISABLE", false)
        showVelviTra = intent.getBooleanExtra("EXTRA_SHOW_CO_SPACE", false)
        showVelviTraOnly = intent.getBooleanExtra("EXTRA_SHOW_CO_SPACE_ONLY", false)
        onlyShowCurrentVelviTra = intent.getBooleanExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", false)
        currentVelviTraId = intent.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID")
        showManagerSpace = intent.getBooleanExtra("EXTRA_SHOW_MANAGER_SPACE", false)
        movingNotes = notesMoveCount > 0
        // Decides whether the action button reads Move or Choose.
        val action = movingNotes || moveNotebookMode

        // changeAccountView is still null here, so updateTitle only sets title2, which
        // computeTitle replaces below.
        updateTitle()

        // Finally, do the UI
        rootLayout = inflater.inflate(R.layout.notebook_picker, container, false) as ViewGroup
        changeAccountButton = rootLayout.findViewById(R.id.change_account_button)
        toolbar = rootLayout.findViewById(R.id.toolbar)

        toolbar?.setNavigationIcon(R.drawable.ic_back_green)
        toolbar?.overflowIcon = mActivity.resources.getDrawable(R.drawable.ic_more_green)
        recyclerView = rootLayout.findViewById<RecyclerView>(R.id.list)
        val layoutManager = LinearLayoutManager(mActivity)
        recyclerView.layoutManager = layoutManager
        progressBar = rootLayout.findViewById(R.id.progress)
        emptyLayout = rootLayout.findViewById(R.id.empty_layout)
        changeAccountView = rootLayout.findViewById(R.id.change_account)
        filterEmptyViewStub = rootLayout.findViewById(R.id.filter_empty_view)
        title2 = computeTitle()

        actionButton = rootLayout.findViewById<TextView>(R.id.action_btn)
        actionButton!!.setText(if (action) R.string.move else R.string.choose)
        actionButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onChooseClicked()
            }
        })

        // Marks the launch as coming from a widget for PinLockActivity.
        if (intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_WIDGET", false)) {
            PinLockActivity.setLaunchedFromWidgetFlag()
        }
        // Registered here and unregistered in onDestroy.
        val myFilter = IntentFilter("com.obnevio.action.NOTEBOOK_UPDATED")
        mActivity.registerReceiver(notebooksUpdatedReceiver, myFilter)

        return rootLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView.
        mActivity.unregisterReceiver(notebooksUpdatedReceiver)
    }

    /**
     * New notebook: records a click event named by account type and shows the create dialog 5701.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_new_notebook -> {
                if (account.isPremiumOrBusiness) {
                    Tracker.trackEvent("internal_android_click", "NotebookPickerActivity",
                            "addNewBusinessNotebookButtonPressed", 0)
                } else {
                    Tracker.trackEvent("internal_android_click", "NotebookPickerActivity",
                            "addNewNotebookButtonPressed", 0)
                }

                betterShowDialog(5701)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        Tracker.trackPage("/notebookPicker")
        // Every resume rebuilds the list.
        refreshNotebooks()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the @State fields for onCreate to restore.
        StateSaver.saveInstanceState(this, outState)
    }

    /**
     * Builds the rebuild pipeline: requests are bound to the fragment's lifecycle, debounced by
     * 300 ms, turned into a list on the io scheduler and delivered on the main thread, where the
     * adapter is created on the first delivery and updated afterwards.
     */
    override fun onStart() {
        super.onStart()
        if (notebooksUpdateSubject == null) {
            // Created once and kept across stop and start; as a BehaviorSubject it replays its
            // latest request to each new subscription.
            notebooksUpdateSubject = BehaviorSubject.create()
        }
        //refresh
        notebooksUpdateSubject!!
                .compose(FragmentLifecycle.bindTo<Boolean>(this))
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(IoSchedulers.io())
                .map(Function<Boolean, List<ExpandableNotebookItem>> { _ ->
                    val filteringMode = mFilteringMode
                    // The filter state is read once per rebuild, so a query change during a build
                    // takes effect with the next request.
                    val filterText = mFilterText
                    Evernote.refreshCounts(account, false)
                    val list: MutableList<ExpandableNotebookItem> = ArrayList()
                    val movingNotebook = moveNotebookMode

                    var result: NotebookCursorLoader.NotebookQueryResult? = null
                    try {
                        // Context and check-mark selection are both off for the picker.
                        result = queryNotebooks(filterText, filteringMode, false, false)

                        val cursor = result?.cursor

                        // up to three recently used notebooks come first
                        var recentCount: Int
                        // Example: with recents and five rows, rows 0 to 2 are listed here and the
                        // later section starts at moveToPosition(3); with two rows the later
                        // moveToPosition(2) fails and no notebook section is added.
                        if (result != null && result.hasRecentNotebooks && cursor != null && cursor.count > 0) {
                            list.add(ExpandableHeader(appContext!!.getString(R.string.recent_notebooks)))
                            recentCount = 0
                            var position = 0
                            while (position < 3 && cursor.moveToPosition(position)) {
                                val notebookItem = notebookItemFromCursor(cursor)
                                list.add(ExpandableNotebooks(notebookItem.name ?: "", notebookItem, listOf()))
                                recentCount++
                                position++
                            }
                        } else {
                            recentCount = 0
                        }

                        // Linked guids of notebooks that belong to a workspace; the last section
                        // skips them so they appear only under their workspace.
                        val set = mutableSetOf<String>()
                        var workspaces: List<WorkspaceDataObject>? = null
                        var hasWs = false
                        if (account.isPremiumOrBusiness) {
                            // Workspaces are listed only for premium or business accounts; the DAO
                            // stream is collected by blocking.
                            workspaces = account.workspaceDao().listWorkspaceData().toList().blockingGet()
                            hasWs = !CollectionUtils.isNullOrEmpty(workspaces)
                        }
                        if (hasWs) {
                            // Where the spaces header goes if any group gets added.
                            val valIndex = list.size
                            var selectedHeader: WorkspaceDataObject? = null
                            if (selectedGuid != null) {
                                // A lookup error becomes an empty result, leaving selectedHeader
                                // null.
                                selectedHeader = account.workspaceDao().getWorkspace(selectedGuid!!).toMaybe().onErrorComplete().blockingGet()
                            }
                            for (headeredWs in workspaces!!) {
                                val added = addWorkspaceGroup(headeredWs, filterText, list, set, selectedHeader)
                                val current = headeredWs.workspace
                                // Example: a recents header and three recents make valIndex 4; the
                                // selected group lands at index 4, list.size becomes 5, and once
                                // the header is inserted at 4 the group sits at 5.
                                if (added && selectedHeader != null && current.guid == selectedHeader.workspace.guid) {
                                    // selectedGroupIndex holds the position in the flat list,
                                    // counting the spaces header inserted in front of the groups
                                    // below.
                                    selectedGroupIndex = list.size
                                }
                            }

                            // The list grew only if at least one workspace group was added.
                            if (list.size != valIndex) {
                                // the workspace header needs to be added.
                                list.add(valIndex, ExpandableHeader(appContext!!.getString(R.string.spaces)))
                            }
                            // The footer appears only with no filter text, in move-notebook mode,
                            // with a current workspace and with bit 0x800000 clear in the
                            // notebook's restrictions; the space name is empty if the workspace is
                            // not found.
                            if (NullSafeStrings.isEmptyText(mFilterText) && moveNotebookMode
                                    && selectedGuid != null && (notebookRestrictions and 0x800000) == 0) {

                                val selectedPrivateWs = account.workspaceDao().getWorkspace(selectedGuid!!).toMaybe().onErrorComplete().blockingGet()
                                val spaceName =  if (selectedPrivateWs != null) selectedPrivateWs.workspace.name else ""
                                val footListener = NotebookPickerClickListener2(this, spaceName)
                                list.add(RemoveFromSpaceFooter(footListener))
                            }
                        }


                        // Co-space-only mode also drops the recents.
                        if (showVelviTraOnly) {
                            // clear workspace item
                            list.clear()
                        }

                        // Co-spaces are listed only for accounts that are neither premium nor
                        // business, and the header goes in front of them only when at least one
                        // space was added.
                        if ((showVelviTra || showVelviTraOnly) && !account.isPremiumOrBusiness) {
                            val headerIndex = list.size
                            val hasSpace = populateCoSpaces(list, filterText, filteringMode)
                            if (hasSpace) {
                                val velviTraHeader = this@NotebookPickerFragment.getString(R.string.cooperation_space)
                                list.add(headerIndex, ExpandableHeader(velviTraHeader))
                            }
                        }

                        // Move on to the remaining notebooks unless only co spaces are shown or a notebook is moved
                        if (!showVelviTraOnly && !movingNotebook && cursor != null && cursor.moveToPosition(recentCount)) {
                            // The heading says other notebooks when workspace groups are listed
                            // above.
                            val title = if (hasWs) {
                                appContext!!.getString(R.string.other_notebooks)
                            } else {
                                appContext!!.getString(R.string.notebooks)
                            }

                            // header for the non-workspace notebooks
                            list.add(ExpandableHeader(title))

                            // now move all the non workspace notebooks into list
                            do {
                                val notebookItem = notebookItemFromCursor(cursor)

                                // Notebooks already listed in a workspace group are skipped by
                                // guid or linked guid.
                                if (!set.contains(notebookItem.guid ?: "") && !set.contains(notebookItem.linkedGuid ?: "")) {
                                    val nbs : ExpandableNotebooks = ExpandableNotebooks(notebookItem.name ?: "", notebookItem, listOf())
                                        list.add(nbs)

                                    // If we have a selected guid and no previous selection
                                    // is made set the selected index to this entry
                                    if (forceItemSelection && selectedIndex == -1 && selectedGuid != null) {
                                        // Guids are compared ignoring case here.
                                        if (selectedGuid!!.equals(notebookItem.guid, true) || selectedGuid!!.equals(notebookItem.linkedGuid, true)) {
                                            selectedIndex = list.indexOf(nbs)
                                        }
                                    }
                                }
                            } while (cursor.moveToNext())
                        }

                        // Returns from the map lambda; the finally block still closes the cursor,
                        // also when building throws.
                        return@Function list
                    } finally {
                        result?.let {
                            account.notebookHelper().closeCursor(it, "loadData")
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<ExpandableNotebookItem>> { list ->
                    if (isAttachedToActivity) {
                        items = list
                        progressBar.visibility = View.GONE
                        // The filter-empty view needs a non-empty query and no rows; an empty list
                        // without a query shows emptyLayout instead. Example: the query "tax" with
                        // no rows shows the stub's view and hides both emptyLayout and the action
                        // button.
                        val showEmpty = !NullSafeStrings.isEmptyText(mFilterText) && items.isEmpty()

                        if (showEmpty) {
                            if (emptyListView == null) {
                                // The stub is inflated once, on the first empty filter result, and
                                // reused after that.
                                emptyListView = filterEmptyViewStub.inflate()
                                val emptyTv1: TextView = emptyListView!!.findViewById<TextView>(R.id.empty_list_title)
                                val emptyTv2: TextView = emptyListView!!.findViewById<TextView>(R.id.empty_list_text)
                                emptyTv1.setText(R.string.empty_space_search_title)
                                emptyTv2.setText(R.string.empty_space_search_text)
                            }
                            emptyListView!!.visibility = View.VISIBLE
                        } else emptyListView?.visibility = View.GONE

                        // The adapter is built on the first delivery only; later deliveries just
                        // update its items, so the change-account button and the forced scroll are
                        // set up once.
                        if (adapter == null) {
                            if (isSwitchAccountAvailable() && AppComponents.accountManager().hasMultipleAccounts()) {
                                changeAccountButton.text = getString(R.string.move_to_other_Account).toUpperCase()
                                changeAccountButton.setOnClickListener(NotebookPickerClickListener(this))
                                updateTitle()
                            }
                            adapter = NotebookPickerAdapter(
                                    mActivity,
                                    account,
                                    recyclerView,
                                    NotebookPickerCallbackAdapter(this),
                                    layoutInflater,
                                    items)
                            adapter!!.setInitialSelection(selectedGuid)
                            recyclerView.adapter = adapter
                            // Scroll and selection for forced selections
                            if (forceItemSelection) {
                                // The selected workspace group takes precedence over the selected
                                // notebook for the scroll.
                                if (selectedGroupIndex != -1) {
                                    recyclerView.scrollToPosition(selectedGroupIndex)
                                } else if (selectedIndex != -1) {
                                    recyclerView.scrollToPosition(selectedIndex)
                                }
                                // A forced selection shows the action button right away.
                                actionButton!!.visibility = View.VISIBLE
                            }
                        } else {
                            adapter!!.updateItems(items)
                            // Later deliveries refresh the change-account view.
                            updateChangeAccountView(isSwitchAccountAvailable())
                        }
                        // With no filter matches nothing can be chosen, so the action button is
                        // hidden.
                        if (showEmpty) {
                            actionButton!!.visibility = View.GONE
                            adapter!!.setInitialSelection(selectedGuid)
                        }
                        emptyLayout!!.visibility = if (items.isEmpty()&& !showEmpty) View.VISIBLE else View.GONE
                        loading.set(false)
                    }
                }, RxDefaults.ERROR_HANDLER, RxDefaults.EMPTY_ACTION, RxDefaults.emptyConsumer())
    }

    /**
     * Picks the cursor query by account type and flags. Example: a premium account without the
     * business-only conditions that is filtering calls filterNotebooks(filterText, 1, true); a
     * basic account excluding joined notebooks and filtering calls filterOwnNotebooks.
     */
    @WorkerThread
    fun queryNotebooks(filterText: String?, filteringMode: Boolean,
                       allowSelectContext: Boolean, allowSelectCheckMark: Boolean):
            NotebookCursorLoader.NotebookQueryResult? {
        return if (account.isPremiumOrBusiness) {
            // Business-only queries are used when a default business notebook is wanted, joined
            // notebooks are excluded, or the business account is restricted.
            if (pickDefaultBizNotebook || excludeJoinedNotebooks || account.info.isRestrictedBusiness()) {
                if (filteringMode) {
                    account.notebookHelper().filterBusinessNotebooks(filterText, 1)
                } else {
                    account.notebookHelper().queryBusinessNotebooks(1, allowSelectContext)
                }
            } else {
                if (filteringMode) {
                    account.notebookHelper().filterNotebooks(filterText, 1, true)
                } else {
                    account.notebookHelper().queryAllNotebooks(1, allowSelectContext, allowSelectCheckMark, true)
                }
            }
        } else {
            if (filteringMode) {
                if (excludeJoinedNotebooks) {
                    account.notebookHelper().filterOwnNotebooks(filterText, 1)
                } else {
                    account.notebookHelper().filterNotebooks(filterText, 1, false)
                }
            } else {
                account.notebookHelper().queryOwnNotebooks(1, allowSelectContext, allowSelectCheckMark, excludeJoinedNotebooks)
            }
        }
    }

    /**
     * May be called off the main thread, so the work is posted; the result uses the guid that
     * UpdateGuidLocks maps the request's guid to, and the activity finishes whatever state the
     * request ended in.
     */
    override fun onUploadRequestClosed(uploadRequest: NotebookUploadManager.UploadRequest) {
        handler.post {
            progressBar.visibility = View.GONE
            val state = uploadRequest.state
            LOG.debug(String.format("onUploadRequestClosed(): state=%s reason=" + uploadRequest.reason, state), null)
            val updateGuid = UpdateGuidLocks.getInstance().getUpdateGuid(account, uploadRequest.guid)
            finishWithNotebook(updateGuid, uploadRequest.isLinked,
                    uploadRequest.isBusiness, uploadRequest.title, uploadRequest.permissions)
        }
    }

    /**
     * Collapsing the search view does not consume back; only an account-switched view does, by
     * switching back.
     */
    override fun isBackHandled(): Boolean {
        if (!searchView.isIconified) {
            searchView.isIconified = true
        }
        if (mAccountViewSwitched) {
            switchAccount()
            return true
        }
        return false
    }

    override fun getToolbarTitle(): String? {
        return title2
    }

    /**
     * Move-notebook mode wins over moving notes; the plural title replaces "N" with the note
     * count, so 3 notes give the plural form for 3.
     */
    protected fun computeTitle(): String {
        if (moveNotebookMode) {
            return getString(R.string.move_notebook)
        }
        return if (movingNotes) {
            // moving notes to another notebook
            plurals!!.format(R.string.plural_move_notes_title, "N", notesMoveCount.toString())
        } else {
            getString(R.string.choose_notebook)
        }
    }

    /**
     * Adds one expandable group for a workspace and returns whether it did. Outside move-notebook
     * mode the workspace's backing notebook becomes the group row and its other notebooks the
     * children; in move-notebook mode the workspace itself is the row, built from its
     * restrictions. Without a backing notebook no group is added and a warning is logged.
     */
    @WorkerThread
    protected fun addWorkspaceGroup(workspaceData: WorkspaceDataObject,
                                    filterText: String?,
                                    notebooks: MutableList<ExpandableNotebookItem>,
                                    spaceNotebookGuids: MutableSet<String>,
                                    selectedSpace: WorkspaceDataObject?) : Boolean {

        // creates all the notebooks that are a part of the workspace.
        val expandableNotebooks = ArrayList<NotebookItem>()
        var groupItem: NotebookItem? = null
        val header = workspaceData.workspace

        if (!moveNotebookMode) {
            // The workspace's notebook stream is collected by blocking, so this runs off the main
            // thread.
            val workspaceNotebooks = account.workspaceDao()
                    .createBackingNotebook(header.guid, false)
                    .filter(Predicate<WorkspaceNotebook> { nb ->
                        val name = nb.name
                        // Keeps everything when there is no filter, the backing notebook always,
                        // and other notebooks whose name contains the filter ignoring case.
                        TextUtils.isEmpty(filterText) || NullSafeStrings.contentEquals(nb.guid, header.backingNotebookGuid) ||
                        (name != null && name.contains(filterText!!, true))
                    })
                    .toList()
                    .blockingGet() as List<WorkspaceNotebook>

            workspaceNotebooks.forEach { nb ->
                val state: SelectionState = if (canNoteBeMovedToNotebook(nb.isShared, SharingLevel.fromValue(nb.syncMode), nb.restrictions)) {
                    SelectionState.ENABLED
                } else {
                    SelectionState.DISABLED
                }
                val isPrimary = TextUtils.equals(nb.guid, header.backingNotebookGuid)
                if (isPrimary) {
                    // This is the workspace notebook, so create it as a group item.
                    groupItem = NotebookItem(nb, true, true, state)
                    // Guids go into the set even if the group is not added at the end, so these
                    // notebooks still stay out of the last section.
                    groupItem!!.linkedGuid?.let { spaceNotebookGuids.add(it) }
                } else {
                    // Otherwise add it to the inner list.
                    val result = NotebookItem(nb, true, false, state)
                    expandableNotebooks.add(result)
                    result.linkedGuid?.let { spaceNotebookGuids.add(it) }
                }
            }
        } else {

            val restrictionsSource = account.workspaceDao()
                    .getRestrictions(header.guid)

            // An empty source falls back to default WorkspaceRestrictions.
            val restrictions = restrictionsSource.blockingGet(WorkspaceRestrictions()) as WorkspaceRestrictions

            // Selectable only when the moved notebook's bit 0x800000 is clear and the workspace
            // allows moving notebooks in.
            val nb = NotebookItem(
                    true,
                    header.guid,
                    null,
                    true,
                    header.name,
                    true,
                    0,
                    RestrictionsMapper.toFlags(restrictions),
                    if ((notebookRestrictions and 0x800000) == 0 && (!restrictions.isNoCanMoveNotebook)) SelectionState.ENABLED else SelectionState.DISABLED,
                    false
            )
            groupItem = nb
        }

        // A group is added when it has a row and either has matching children, there is no filter,
        // or the workspace name contains the filter ignoring case.
        if (groupItem != null && (!expandableNotebooks.isEmpty() || TextUtils.isEmpty(filterText) || workspaceData.workspace.name?.contains(filterText!!, true) == true)) {
            val itemGroup = ExpandableNotebooks(workspaceData.workspace.name ?: "", groupItem!!, expandableNotebooks)
            // The current workspace's group starts expanded.
            if (selectedSpace != null && header.guid == selectedSpace.workspace.guid) {
                itemGroup.expanded = true
            }

            notebooks.add(itemGroup)
            return true
        } else {
            LOG.warn("Unable to create ExpandableNotebook for workspace " + header.guid + "/" + header.name, null)
            return false
        }
    }

    /**
     * While switched, the title is the business name for premium or business accounts and the
     * display name otherwise.
     */
    protected open fun updateTitle() {
        updateChangeAccountView(isSwitchAccountAvailable())
        title2 = if (mAccountViewSwitched) {
            if (account.isPremiumOrBusiness) {
                account.info.businessName
            } else {
                account.info.displayName
            }
        } else {
            computeTitle()
        }
    }

    /**
     * Flips the switched flag and gives the activity the first account that differs from the
     * current one, or the same account if none does; the action button is hidden since the old
     * selection no longer applies, then the list is rebuilt.
     */
    protected fun switchAccount() {
        mAccountViewSwitched = !mAccountViewSwitched
        mActivity.setAccount(AppComponents.accountManager().getAccounts().firstOrNull { it != account } ?: account, false)
        updateTitle()
        val button = actionButton
        if (button != null && button.visibility == View.VISIBLE) actionButton!!.visibility = View.GONE
        refreshNotebooks()
    }

    /**
     * Finds the adapter's selected guid among group rows and the children of expanded groups, then
     * finishes in the way the mode and the kind of selection call for. A child inside a collapsed
     * group is not found, and nothing happens.
     */
    fun onChooseClicked() {
        val guid = adapter!!.selectedGuid
        if (guid != null) {
            val notebookAdapter = adapter!!
            // locate the selected notebook among the groups and the children of expanded groups
            var groupIndex = -1
            var childIndex = -1
            // flatPosition tracks the row each group starts at, only to ask isGroupExpanded.
            // Example: a non-notebook group with no items at row 0 moves it to 1; an expanded
            // group at row 1 with two children moves it to 4; the next group is checked at row 4.
            var flatPosition = 0
            search@ for ((index, group) in notebookAdapter.groups.withIndex()) {
                if (group is ExpandableNotebooks) {
                    if (group.notebook.guid == guid || group.notebook.linkedGuid == guid) {
                        groupIndex = index
                        break
                    }
                    flatPosition++
                    if (notebookAdapter.isGroupExpanded(flatPosition - 1)) {
                        for ((itemIndex, child) in group.items.withIndex()) {
                            val notebook = child as NotebookItem
                            // Each non-matching child of an expanded group takes one row.
                            if (notebook.guid != guid && notebook.linkedGuid != guid) {
                                flatPosition++
                                continue
                            }
                            groupIndex = index
                            childIndex = itemIndex
                            break@search
                        }
                    }
                } else {
                    flatPosition += group.items.size + 1
                }
            }
            // groupIndex -1 means nothing matched; childIndex -1 means the group row itself
            // matched.
            val item: NotebookItem? = when {
                groupIndex == -1 -> null
                childIndex == -1 -> (notebookAdapter.groups[groupIndex] as ExpandableNotebooks).notebook
                else -> notebookAdapter.groups[groupIndex].items[childIndex] as NotebookItem
            }
            if (moveNotebookMode) {
                // Moving a notebook into a co-space asks for confirmation first and passes an
                // empty notebook id.
                if (adapter!!.isVelviTraSelected() == true) {
                    LOG.debug("========, is co space notebook.", null)
                    if(item != null) {
                        ENAlertDialogBuilder(mActivity)
                                .setTitle(R.string.move_notebook_to_spaces_dialog_title)
                                .setMessage(R.string.move_notebook_to_spaces_dialog_content)
                                .setPositiveButton(R.string.move,
                                        DialogInterface.OnClickListener { dialog, which ->
                                            finishWithVelviTra(item.guid, item.name, "", false)
                                        })
                                .setNegativeButton(R.string.cancel,
                                        DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                                .create()
                                .show()
                    }
                }else {
                    if(item != null) {
                            // Other picks in move-notebook mode are workspaces.
                            finishWithWorkSpace(item.guid, item.name);
                    }
                    LOG.debug("========, not co space notebook.", null)
                }

            } else {
                // moving notes
                if (adapter!!.isVelviTraSelected() == true) {
                    LOG.debug("========, is co space note.", null)
                    if (item != null) {
                        // A non-empty linkedGuid is sent as the space id with the item's guid as
                        // the notebook id; otherwise the item is the space itself.
                        if (!NullSafeStrings.isEmptyText(item.linkedGuid)) {
                            finishWithVelviTra(item.linkedGuid, item.name, item.guid, true)
                        } else {
                            finishWithVelviTra(item.guid, item.name, "", true)
                        }

                    }
                }else {
                    if (item != null) {
                        val isLinkedOrBusiness = item.isLinked || item.isBusiness
                        // Linked or business notebooks are returned by linked guid with
                        // permissions derived from their privilege; others use their own guid and
                        // -1.
                        val permissions = if (isLinkedOrBusiness) DimensionUtil.toPermissions(DimensionUtil.toRestrictions(item.privilege)) else -1
                        selectNotebook(if (isLinkedOrBusiness) item.linkedGuid else item.guid, isLinkedOrBusiness, item.isBusiness, item.name, permissions)
                    }
                    LOG.debug("========, not co space note.", null)
                }
            }
        }
    }

    /**
     * Open for subclasses; with waitUploadSelected the upload check runs on a new thread,
     * otherwise the result is returned at once.
     */
    protected open fun selectNotebook(guid: String?, isLinked: Boolean, isBusiness: Boolean, title: String?, permissions: Int) {
        if (waitUploadSelected) {
            Thread(UploadWaitRunnable(this, guid, isLinked, isBusiness, title, permissions)).start()
        } else {
            finishWithNotebook(guid, isLinked, isBusiness, title, permissions)
        }
    }

    protected open fun finishWithNotebook(guid: String?, isLinked: Boolean, isBusiness: Boolean, title: String?, permissions: Int) {

        // Records the selection time as the notebook's order on a separate thread; the activity
        // finishes without waiting for it.
        object : Thread() {
            override fun run() {
                account.notebookHelper().setOrder(guid, isLinked, System.currentTimeMillis())
            }
        }.start()

        val intent = Intent()

        AppComponents.accountManager().putAccountExtra(intent, account)
        intent.putExtra("EXTRA_NB_GUID", guid)
        intent.putExtra("EXTRA_IS_LINKED_NB", isLinked)
        intent.putExtra("EXTRA_IS_BUSINESS_NB", isBusiness)
        if (isLinked) {  // only a linked notebook carries permissions
            intent.putExtra("EXTRA_NB_PERMISSIONS", permissions)
        }
        // Compared case-sensitively, unlike the forced-selection match; a null selectedGuid always
        // counts as a change.
        intent.putExtra("EXTRA_DID_CHANGE", selectedGuid == null || !selectedGuid!!.equals(guid))
        intent.putExtra("EXTRA_NB_TITLE", title)
        mActivity.setResult(Activity.RESULT_OK, intent)
        mActivity.finish()
    }
}
