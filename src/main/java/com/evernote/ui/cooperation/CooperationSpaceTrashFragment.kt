/*
 * Shows the trash of one cooperation space: trashed notebooks and notes are fetched together,
 * sorted, grouped under count headers and shown in a multi-type list, with an empty view and a
 * clear-trash menu item that depend on whether anything was found. The space id and name come from
 * the fragment arguments in onCreate, and the host activity is finished when the id is empty. Each
 * onResume starts a fresh load and onPause disposes it. Every load replaces the contents of the
 * shared items list, which the adapter reads directly, then refreshes the options menu. Confirming
 * the clear dialog sends a request for the space and, in its onCancel callback, requests a sync
 * and reloads.
 */
package com.evernote.ui.cooperation

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.velvitra.request.SpaceNoteService
import com.obnevio.retrofit.error.ErrorHandler
import app.callback.FailureCallback
import app.velvitra.VelviTraNoteStore as VelviTraNoteHelper
import app.velvitra.SpaceNotebookDao as VelviTraNotebookHelper
import app.cooperation.VelviTraSortAdapter
import app.cooperation.NotebookDetailAdapter
import rxschedulers.IoSchedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import converter.ConverterTypes
import navigation.ActivityIntents
import model.NoteItem
import model.SortOption

import java.util.Collections

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import io.reactivex.Observable as Observable2
import io.reactivex.Observer as ObserverCompat
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.Disposable

class CooperationSpaceTrashFragment : EvernoteFragment() {

    /**
     * Space id read from the co_space_id argument; it is passed to both list queries, the clear
     * request and every note opened from this page.
     */
    private var velviTraId: String? = null
    private var velviTraName: String? = null
    private lateinit var trashList: RecyclerView
    private lateinit var emptyStub: ViewStub
    /**
     * Subscription of the load in flight; onSubscribe replaces it and onPause disposes and nulls
     * it, so a result arriving after the page is paused is not delivered into items.
     */
    private var trashDisposable: Disposable? = null
    /**
     * The adapter is given this same instance in onCreateView, so loads clear and refill it in
     * place rather than assigning a new list.
     */
    private var items = Items()
    private var adapter = MultiTypeAdapter()
    /**
     * Sort choice passed to both comparators; read from default shared preferences under
     * co_space_detail_sort_key, defaulting to 0.
     */
    var sortKey = 0

    override fun getDialogId(): Int {
        return 6225
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.space_trash, velviTraName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        if (arguments != null) {
            velviTraId = arguments!!.getString("co_space_id")
            velviTraName = arguments!!.getString("co_space_name")
        }
        Tracker.trackEvent("SPACE", "Space_Trash_Page", "ShowPage", null)
        // Without a space id nothing can be loaded, so the host activity is closed; the rest of
        // onCreate still runs.
        if (TextUtils.isEmpty(velviTraId) && getHostActivity() != null) getHostActivity()!!.finish()
        sortKey = PreferenceManager.getDefaultSharedPreferences(context!!).getInt("co_space_detail_sort_key", 0)
    }

    // Combines trashed notebooks and notes, each group preceded by a header row
    private fun loadTrashItems() {
        // zip pairs one emission from each query, so the combined list is built only after both
        // notebooks and notes have arrived; both queries run on the io scheduler and deliver on
        // the main thread.
        Observable2.zip(VelviTraNotebookHelper().listNotebooks(velviTraId, true)
                .subscribeOn(IoSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
                VelviTraNoteHelper().listNotesInSpaceWithActive(velviTraId, true)
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                BiFunction<List<NoteItem>?, List<NoteItem>?, List<Any>> { notebooks, notes ->
                    val list = mutableListOf<Any>()
                    // Either list may be null; a null list is skipped both when sorting and when
                    // headers are added.
                    notebooks?.let {
                        Collections.sort(it, TrashSortComparator(sortKey))
                    }
                    notes?.let {
                        Collections.sort(it, TrashSortFallbackComparator(sortKey))
                    }
                    // A header row is added only for a non-empty group. Example: 2 notebooks and 0
                    // notes give a notebook header carrying the count 2, then the 2 notebooks, and
                    // no notes header; two empty lists give an empty result.
                    if (notebooks?.isNotEmpty() == true) {
                        list.add(SortOption().apply {
                            title = "${getString(R.string.notebook)}（${notebooks.size}）"
                            selectable = false
                            // The header type separates the notebook group (1) from the note group
                            // (2); headers are not selectable.
                            type = 1
                        })
                        list.addAll(notebooks)
                    }
                    if (notes?.isNotEmpty() == true) {
                        list.add(SortOption().apply {
                            title = "${getString(R.string.notes)}（${notes.size}）"
                            selectable = false
                            type = 2
                        })
                        list.addAll(notes)
                    }
                    list
                }).subscribe(object : ObserverCompat<List<Any>> {
            // The whole contents are replaced instead of appended, so repeated loads from onResume
            // do not duplicate rows.
            override fun onNext(it: List<Any>) {
                items.clear()
                items.addAll(it)
            }

            override fun onComplete() {
                // The adapter is refreshed on completion, after onNext has filled items.
                adapter.notifyDataSetChanged()

                // the stub inflates on first use and only toggles the inflated view afterwards
                emptyStub.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                // Re-runs onPrepareMenu so the clear item follows the new item count.
                if (getHostActivity() != null) getHostActivity()!!.invalidateOptionsMenu()
            }

            override fun onError(e: Throwable) {

            }

            override fun onSubscribe(d: Disposable) {
                // Disposing the previous subscription keeps at most one load writing into items
                // when loads overlap, such as a reload after clearing while an onResume load is
                // still pending.
                trashDisposable?.dispose()
                trashDisposable = d
            }
        })
    }

    override fun onPrepareMenu(menu: Menu) {
        val item = menu.findItem(R.id.clear_cooperation_space_trash)
        // The clear action is hidden while the trash is empty; items is empty until the first load
        // completes, so the action starts hidden.
        item?.isVisible = !items.isEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.cooperation_space_trash_activity, container, false)
        setToolbar(rootView.findViewById(R.id.toolbar)!!)
        trashList = rootView.findViewById(R.id.cooperation_space_trash_list)
        emptyStub = rootView.findViewById(R.id.trash_empty)
        // Header rows (SortOption) and notebook or note rows (NoteItem) each get their own binder.
        adapter.register(SortOption::class.java, VelviTraSortAdapter())
        adapter.setHasStableIds(true)
        adapter.register(NoteItem::class.java, NotebookDetailAdapter().apply {
            setListener(object : NotebookDetailAdapter.ItemActionListener() {
                override fun onItemClick(item: NoteItem) {
                    // Type 0 rows open the notebook's notes screen with the space and notebook
                    // details; type 1 rows open the note; any other type does nothing.
                    if (item.type == 0) {
                        CooperationSpaceNotesActivity.launch(context, item.spaceId, item.spaceName, item.guid, item.title, true)
                    } else if (item.type == 1) {
                        openNote(item.guid)
                    }
                }
            })
        })
        adapter.setItems(items)
        trashList.layoutManager = LinearLayoutManager(context)
        trashList.adapter = adapter
        return rootView
    }

    fun openNote(noteGuid: String?) {
        // The note helper's intent is preferred; when it returns null, an explicit intent to the
        // router's note view class is built carrying the guid.
        var intent = AppComponents.accountManager().account.noteHelper().getViewNoteIntent(noteGuid, true, false)
        if (intent == null) {
            intent = Intent("com.obnevio.action.VIEW_NOTE")
            intent.setClass(getHostActivity()!!, ActivityIntents.ActivityRouter.noteViewClass())
            intent.putExtra("note_guid", noteGuid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Both paths mark the note as deleted and carry the space id.
        intent.putExtra("DELETED_NOTE", true)
        intent.putExtra("EXTRA_CO_SPACE_ID", velviTraId)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the page returns to the foreground, such as after closing a note
        // opened from here.
        loadTrashItems()
    }

    override fun onPause() {
        trashDisposable?.dispose()
        trashDisposable = null
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.clear_cooperation_space_trash -> {
                LOG.log("coop_space: clear all Cooperation Spaces btn is clicked.", null)
                ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.expunge_space_trash_dialog_title)
                        .setMessage(R.string.expunge_space_trash_dialog_content)
                        .setPositiveButton(R.string.confirm) { _, _ ->
                            SpaceNoteService.getInstance()!!.loadSpaceNotebooks(velviTraId!!, object : FailureCallback {
                                // This callback logs the clear as succeeded, asks SyncService for
                                // a sync and reloads the list, and the reload refreshes the menu
                                // again when it completes.
                                override fun onCancel() {
                                    LOG.log("coop_space: clear all Cooperation Spaces succeed.", null)
                                    SyncService.requestSync(context, null, "clear coop space")
                                    loadTrashItems()
                                    if (getHostActivity() != null) {
                                        getHostActivity()!!.invalidateOptionsMenu()
                                    }
                                }

                                override fun onError(exception: ErrorHandler.ApiException) {
                                    // The error code is handed to ConverterTypes and logged with
                                    // the message; the list is left as it was.
                                    ConverterTypes.handleErrorCode(exception!!.code)
                                    LOG.log("coop_space: clear all Cooperation Spaces failed. " + exception.message + " code : " + exception.code, null)
                                }
                            })
                        }.setNegativeButton(R.string.cancel, null)
                        .create().show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getFragmentName(): String {
        return "CooperationSpaceTrashFragment"
    }

    override fun getMenuResId(): Int {
        return R.menu.cooperation_space_trash_menu
    }
}
