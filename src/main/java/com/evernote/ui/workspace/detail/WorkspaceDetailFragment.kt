package com.evernote.ui.workspace.detail

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.evernote.client.BaseAccount
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.SortOrder
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AppComponents
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import navigation.ActivityIntents

/**
 * First page of a space (workspace): its notebooks, each followed by its notes, newest first.
 * Tapping a note opens it. Arguments: "EXTRA_WORKSPACE_GUID" (required) and
 * "EXTRA_WORKSPACE_NAME".
 *
 * A plain list stands in for the original MVI screen (presenter, adapter with headers, skittles);
 * the list is reloaded whenever the sort order changes and on every resume.
 */
class WorkspaceDetailFragment : EvernoteFragment() {

    private lateinit var workspaceGuid: String
    private var sortOrder = SortOrder.UPDATED_DESC
    private var listView: ListView? = null
    private var loadDisposable: Disposable? = null

    /** One list row: a notebook header or a note. */
    private class Row(val label: String, val notebook: NotebookWorkspaceItem?, val note: NoteWorkspaceItem?) {
        override fun toString() = label
    }

    /**
     * The notebook new notes go to: the space's backing notebook, else the first notebook shown,
     * else null while nothing was loaded.
     */
    var notebookGuid: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        workspaceGuid = arguments?.getString(EXTRA_WORKSPACE_GUID)
                ?: throw IllegalArgumentException("Missing workspace GUID")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val list = ListView(inflater.context)
        list.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            val row = parent.getItemAtPosition(position) as? Row ?: return@OnItemClickListener
            row.note?.let { openNote(it.guid) }
        }
        listView = list
        return list
    }

    override fun onResume() {
        super.onResume()
        reload()
    }

    override fun onDestroyView() {
        loadDisposable?.dispose()
        loadDisposable = null
        listView = null
        super.onDestroyView()
    }

    /** Sets the sort order and reloads the list with it. */
    fun setFolderName(order: SortOrder) {
        if (order == sortOrder) return
        sortOrder = order
        reload()
    }

    /** Builds the numbered dialogs of this page; public so the pager can ask for them. */
    public override fun buildDialog(id: Int): Dialog? = super.buildDialog(id)

    override fun handleIntent(context: Context, intent: Intent): Boolean = false

    override fun getFragmentName(): String = "WorkspaceDetailFragment"

    private fun reload() {
        val list = listView ?: return
        loadDisposable?.dispose()
        loadDisposable = account.workspaceDao().listNotebookItems(workspaceGuid, sortOrder)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notebooks ->
                    notebookGuid = (notebooks.firstOrNull { it.isBackingNotebook } ?: notebooks.firstOrNull())?.guid
                    val rows = ArrayList<Row>()
                    for (notebook in notebooks) {
                        rows.add(Row(notebook.name, notebook, null))
                        for (note in notebook.notes) {
                            rows.add(Row("    " + note.name, null, note))
                        }
                    }
                    val context = list.context
                    list.adapter = object : ArrayAdapter<Row>(context, android.R.layout.simple_list_item_1, rows) {
                        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                            val view = super.getView(position, convertView, parent)
                            val row = getItem(position)
                            (view as? TextView)?.setTypeface(null,
                                    if (row?.notebook != null) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
                            return view
                        }
                    }
                }, { error ->
                    LOG.warn("reload - could not list workspace $workspaceGuid", error)
                })
    }

    private fun openNote(noteGuid: String) {
        val host = getHostActivity() ?: return
        val intent = Intent("com.obnevio.action.VIEW_NOTE")
        intent.setClass(host, ActivityIntents.ActivityRouter.noteViewClass())
        intent.putExtra("note_guid", noteGuid)
        AppComponents.accountManager().putAccountInIntent(intent, account)
        startActivity(intent)
    }

    companion object {
        private val LOG = logging.Logger2("WorkspaceDetailFragment", null)

        const val EXTRA_WORKSPACE_GUID = "EXTRA_WORKSPACE_GUID"
        const val EXTRA_WORKSPACE_NAME = "EXTRA_WORKSPACE_NAME"

        /** Opens the space screen (notes and notebooks page, dashboard page) for a workspace. */
        @JvmStatic
        fun createIntent(account: BaseAccount?, workspaceGuid: String?, workspaceName: String?): Intent {
            val intent = Intent(com.evernote.Evernote.getAppContext(), WorkspaceDetailActivity::class.java)
            intent.putExtra(EXTRA_WORKSPACE_GUID, workspaceGuid)
            intent.putExtra(EXTRA_WORKSPACE_NAME, workspaceName)
            AppComponents.accountManager().putAccountInIntent(intent, account)
            return intent
        }

        @JvmStatic
        fun newIntent(account: BaseAccount?, workspaceGuid: String?, workspaceName: String?): Intent =
                createIntent(account, workspaceGuid, workspaceName)

        @JvmStatic
        fun newInstanceIntent(account: BaseAccount?, workspaceGuid: String?, workspaceName: String?): Intent =
                createIntent(account, workspaceGuid, workspaceName)
    }
}
