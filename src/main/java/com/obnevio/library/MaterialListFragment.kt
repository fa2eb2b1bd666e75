package com.obnevio.library

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attachments.NoteTab
import com.evernote.ui.EvernoteFragment
import com.obnevio.evertask.R
import com.obnevio.evertask.wxapi.WechatApiHolder
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.db.MaterialStore
import library.ui.LibraryTrackerHolder
import library.ui.MaterialUtils
import library.ui.SortOrder
import logging.Logger2

/**
 * Base of the materials library list (LibraryListFragment): owns the list and its adapter, the
 * grid/list layout choice (selectedPosition 1 = grid, 2 = list), the tab filter and sort order,
 * the edit mode, the loading view, and the handler that DownloadCallback posts progress to.
 */
@SuppressLint("CheckResult")
abstract class MaterialListFragment : EvernoteFragment() {

    var recyclerView: RecyclerView? = null
    var materialAdapter: LibraryListFragment.MaterialListAdapter? = null
    var loadingView: View? = null

    /** Layout mode: 1 = grid, 2 = list. */
    var selectedPosition = 2
    var libraryFilter: NoteTab = NoteTab.TAB_ALL
    internal var sortTypeField: SortOrder = SortOrder.DATE_CREATED
    var isEditMode = false
    var actionMode: ActionMode? = null

    /** Views carrying this tag are shifted by ItemSpacingDecoration. */
    val offsetItemTag: Any = OFFSET_ITEM_TAG

    /** Download progress (0..100) per material tag, written by DownloadCallback. */
    val downloadProgressMap = HashMap<String, Int>()
    val msgUpdateDownloadingProgress = 1
    val msgUpdateDownloadCompleted = 2
    val msgVoiceCaptureTimeout = 3

    /** msg.obj = material tag, arg1 = adapter position, arg2 = progress. */
    val mHandler: Handler = Handler(Looper.getMainLooper()) { msg -> handleListMessage(msg) }

    val linearLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(requireContext()) }
    val gridLayoutManager: GridLayoutManager by lazy { GridLayoutManager(requireContext(), GRID_SPAN_COUNT) }

    /** The key the layout and sort choices are stored under: this page. */
    val gaName: String
        get() = getFragmentName()

    val trackingName: String
        get() = "library_" + libraryFilter.name.lowercase()

    override fun getFragmentName(): String = "LibraryListFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_material_list, container, false)
        loadingView = root.findViewById(R.id.loading)
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView = list
        val adapter = LibraryListFragment.MaterialListAdapter(this as LibraryListFragment)
        materialAdapter = adapter
        selectedPosition = LibraryTrackerHolder.layoutPrefs.loadViewType(
            gaName, libraryFilter, if (libraryFilter == NoteTab.TAB_PICTURE) 1 else 2
        )
        sortTypeField = SortOrder.readSortField(gaName, libraryFilter, SortOrder.DATE_CREATED)
        list.adapter = adapter
        if (selectedPosition == 1) {
            adapter.updateSpanLayout()
        } else {
            list.layoutManager = linearLayoutManager
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        reloadMaterials()
    }

    fun showLoadingView() {
        loadingView?.visibility = View.VISIBLE
    }

    fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    /** An action is available while the edit-mode action bar is shown. */
    fun isActionAvailable(): Boolean = actionMode != null

    fun enterEditMode() {
        isEditMode = true
    }

    /** Redraws the list and the edit-mode title after the selection changed. */
    fun callRefreshList() {
        materialAdapter?.notifyDataSetChanged()
        actionMode?.title = MaterialUtils.getSelectedMaterials().size.toString()
    }

    /**
     * Opens the material's detail screen. The activity is named by its class name so that this
     * list (and LibraryActivity with it) does not depend on the detail screen's compilation.
     */
    fun openMaterial(material: Material) {
        val intent = Intent().setClassName(requireContext(), "com.obnevio.library.MaterialDetailActivity")
        intent.putExtra("EXTRA_MATERIAL_INFO", material)
        startActivity(intent)
    }

    /** Reloads the list from the database. */
    fun callRefreshFromDb() {
        reloadMaterials()
    }

    /** Leaves edit mode and drops the selection. */
    fun resetSelectionState() {
        MaterialUtils.clearSelection()
        isEditMode = false
        actionMode?.finish()
        actionMode = null
        materialAdapter?.notifyDataSetChanged()
    }

    /** After a delete: the deleted materials leave the selection and edit mode ends. */
    fun onMaterialsDeleted(list: List<Material>) {
        resetSelectionState()
    }

    /** A new sort order from the sort dialog: stored for this page and tab, then applied. */
    internal fun onSortTypeChanged(sortOrder: SortOrder) {
        sortTypeField = sortOrder
        SortOrder.saveSortOrder(gaName, libraryFilter, sortOrder)
        reloadMaterials()
    }

    fun setFilterField(tab: NoteTab) {
        libraryFilter = tab
    }

    /** Materials are added through the WeChat mini program; this opens WeChat when it is installed. */
    fun openWeChatMiniProgram() {
        val api = WechatApiHolder.getApi()
        if (!WechatApiHolder.isWeChatInstalled(api, requireContext())) {
            Toast.makeText(requireContext(), R.string.wechat_not_installed_account_preference, Toast.LENGTH_SHORT).show()
            return
        }
        api.openWXApp()
    }

    /** Loads the account's active materials, keeps those of the current tab and sorts them. */
    fun reloadMaterials() {
        MaterialStore.loadAllMaterials()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ all ->
                val shown = ArrayList(all.filter { it.active && matchesFilter(it, libraryFilter) })
                when (sortTypeField) {
                    SortOrder.TITLE -> shown.sortWith(LibraryListFragment.NameComparator())
                    SortOrder.SIZE -> shown.sortWith(LibraryListFragment.SizeComparator())
                    SortOrder.DATE_CREATED -> shown.sortWith(LibraryListFragment.CreateTimeComparator())
                }
                materialAdapter?.setMaterials(shown)
                hideLoadingView()
            }, { Logger2.instance.log(6, null, it, null) })
    }

    /** Shows the download state of one material; without a position the whole list is redrawn. */
    fun updateDownloadProgress(material: Material, position: Int?) {
        val adapter = materialAdapter ?: return
        if (position == null || position < 0) {
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyItemChanged(position)
        }
    }

    protected open fun handleListMessage(msg: Message): Boolean {
        when (msg.what) {
            msgUpdateDownloadingProgress, msgUpdateDownloadCompleted -> {
                val tag = msg.obj as? String
                val position = materialAdapter?.indexOfMaterial(tag) ?: msg.arg1
                materialAdapter?.let { if (position in 0 until it.itemCount) it.notifyItemChanged(position) }
                if (msg.what == msgUpdateDownloadCompleted && tag != null) {
                    downloadProgressMap.remove(tag)
                }
                return true
            }
        }
        return false
    }

    companion object {
        const val OFFSET_ITEM_TAG = "library_offset_item"
        const val GRID_SPAN_COUNT = 3

        /** Which tab a material belongs to, by its mime type and extension. */
        fun matchesFilter(material: Material, tab: NoteTab): Boolean {
            val mime = material.mime ?: ""
            val ext = (material.extension ?: "").lowercase()
            val isImage = mime.startsWith("image/") || ImageType.values().any { it.extension.equals(ext, true) }
            val isVideo = mime.startsWith("video/") || VideoType.values().any { it.extension.equals(ext, true) }
            val isAudio = mime.startsWith("audio/")
            val isFile = mime.startsWith("application/") || mime.startsWith("text/")
            return when (tab) {
                NoteTab.TAB_ALL -> true
                NoteTab.TAB_PICTURE -> isImage
                NoteTab.TAB_VIDEO -> isVideo
                NoteTab.TAB_AUDIO -> isAudio
                NoteTab.TAB_FILES -> isFile && !isImage && !isVideo && !isAudio
                NoteTab.TAB_OTHER -> !isImage && !isVideo && !isAudio && !isFile
            }
        }
    }
}
