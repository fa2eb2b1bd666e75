package com.obnevio.library

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attachments.NoteTab
import app.attachments.UploadResult
import com.evernote.client.tracker.Tracker
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.ToastUtils
import files.FileUriProvider
import com.evernote.ui.EvernoteFragment
import com.obnevio.audiotranscribe.controller.MaterialTranscribeController
import com.obnevio.evertask.R
import com.obnevio.evertask.wxapi.WechatApiHolder
import com.obnevio.library.view.SortMaterialDialog
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import library.db.MaterialStore
import material.MaterialTransfer
import library.ui.LibraryTrackerHolder
import library.ui.MaterialUtils
import library.ui.SortOrder
import logging.Logger2
import java.io.File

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

    /** The container above the list that inline banners (storage quota, file size) are added to. */
    lateinit var frameLayout: FrameLayout

    /** Layout mode: 1 = grid, 2 = list. */
    var selectedPosition = 2
    var libraryFilter: NoteTab = NoteTab.TAB_ALL
    internal var sortTypeField: SortOrder = SortOrder.DATE_CREATED
    var isEditMode = false
    var actionMode: ActionMode? = null

    /** The search bar above the list: its field (a tap opens the search screen) and clear icon. */
    var searchLayout: View? = null
    var searchEditText: EditText? = null
    var searchIcon: View? = null

    /** The library was opened from the note editor (set by the host). */
    var openedFromNote = false

    /** Set when the search screen is opened; the search bar comes back when the list resumes. */
    var pendingRefresh = false
    val isPendingRefreshFlag: Boolean
        get() = pendingRefresh
    val requestCodeQ = REQUEST_CODE_SEARCH

    /** Transcribes audio materials; made on the first "audio transcribe" tap of the more menu. */
    var audioController: MaterialTranscribeController? = null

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
        frameLayout = root.findViewById(R.id.banner_container)
        searchLayout = root.findViewById(R.id.search_layout)
        searchIcon = root.findViewById(R.id.search_clear)
        searchEditText = root.findViewById<EditText>(R.id.search_edit_text).also {
            it.addTextChangedListener(SearchTextWatcher(this as LibraryListFragment))
            it.setOnClickListener(SearchClickListener(this))
        }
        searchIcon?.setOnClickListener(ActionClickListener(this as LibraryListFragment))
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
        if (pendingRefresh) {
            pendingRefresh = false
            toggleSearchLayout(true)
        }
        reloadMaterials()
    }

    override fun onDestroyView() {
        recyclerView?.layoutManager = null
        super.onDestroyView()
    }

    /** Fades the search bar out; when it is gone SearchAnimatorListener opens the search screen. */
    fun animateToolbarOut() {
        val listener = SearchAnimatorListener(this as LibraryListFragment)
        val bar = searchLayout
        if (bar == null) {
            listener.onAnimationEnd(null)
            return
        }
        val animator = ObjectAnimator.ofFloat(bar, View.ALPHA, 1f, 0f).setDuration(200)
        animator.addListener(listener)
        animator.start()
    }

    fun toggleSearchLayout(show: Boolean) {
        searchLayout?.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            searchLayout?.alpha = 1f
        }
    }

    /** Empties the search field. */
    fun callResetSearch() {
        searchEditText?.setText("")
        searchIcon?.visibility = View.GONE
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

    /** Sends the material's file to the server; the list shows the new sync state when it is done. */
    fun uploadMaterialFile(material: Material) {
        MaterialTransfer.uploadMaterial(material, true, true, object : UploadCallback {
            override fun onError(responseType: UploadResult, e: Throwable?) {
                mHandler.post { reloadMaterials() }
            }

            override fun onComplete(responseType: UploadResult) {
                mHandler.post { reloadMaterials() }
            }
        })
    }

    /** Sort entry of the list header: picks the order the materials of this tab are listed in. */
    fun showSortDialog() {
        SortMaterialDialog(requireContext(), sortTypeField, SortMaterialCallback(this as LibraryListFragment)).show()
    }

    /** A file type that can be shown: opens the local file in an app that views it. */
    fun openSupportedFile(path: String?) {
        viewLocalFile(path, null)
    }

    /** A file type nothing here shows: opens the material's detail screen. */
    fun openUnsupportedFile(material: Material) {
        openMaterial(material)
    }

    fun playAudio(path: String?) {
        viewLocalFile(path, "audio/*")
    }

    fun playVideo(material: Material) {
        viewLocalFile(material.localFilePath, material.mime ?: "video/*")
    }

    private fun viewLocalFile(path: String?, mime: String?) {
        val file = path?.let { File(it) }
        if (file == null || !file.exists()) {
            ToastUtils.showShortMessage(R.string.library_network_error_tips)
            return
        }
        val uri = FileUriProvider(requireContext()).getUriForFile(file, FileUriProvider.AccessMode.READ)
        val type = mime ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShortMessage(R.string.no_app_found)
        }
    }

    /**
     * The more menu of a material (MorePopupAdapter / MorePopupItemClickListener): create a note
     * with it, download, export, details, audio transcription (audio files only) and delete.
     */
    fun showMaterialMoreOptions(anchor: View, material: Material) {
        val context = requireContext()
        val labels = ArrayList<String>()
        labels.add(getString(R.string.library_create_note_with_material))
        labels.add(getString(R.string.library_download_material))
        labels.add(getString(R.string.export_material_to_et))
        labels.add(getString(R.string.library_detail_info))
        val extension = material.extension ?: ""
        if (androidx.appcompat.view.a_2.audioTypes().any { extension.equals(androidx.appcompat.view.a_2.audioExtension(it), ignoreCase = true) }) {
            labels.add(getString(R.string.audio_transcribe))
        }
        labels.add(getString(R.string.library_delete_material))
        val fragment = this as LibraryListFragment
        val window = ListPopupWindow(context)
        window.anchorView = anchor
        window.width = (200 * context.resources.displayMetrics.density).toInt()
        window.isModal = true
        window.setAdapter(MorePopupAdapter(labels.toTypedArray(), fragment, anchor, material))
        window.setOnItemClickListener(MorePopupItemClickListener(window, fragment, anchor, material))
        window.show()
    }

    /**
     * Asks before deleting [materials]; on confirm each one is deleted on the server and in the
     * store (MaterialTransfer.deleteMaterial) and the list is reloaded. [fromEditMode]: the
     * materials are the edit-mode selection, which is left afterwards.
     */
    fun showDeleteConfirm(fromEditMode: Boolean, materials: ArrayList<Material>) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.library_delete_title)
            .setMessage(R.string.library_delete_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.delete) { _, _ ->
                for (material in materials) {
                    MaterialTransfer.deleteMaterial(material, object : MaterialSyncListener {
                        override fun onSyncError(result: UploadResult, e: Throwable?) {
                            mHandler.post { reloadMaterials() }
                        }

                        override fun onSyncSuccess(result: UploadResult) {
                            mHandler.post { reloadMaterials() }
                        }
                    })
                }
                if (fromEditMode) {
                    onMaterialsDeleted(materials)
                }
            }
            .show()
    }

    /** The storage quota is used up: shows the quota banner above the list. */
    fun showPaywallBanner() {
        LibraryListFragment.PaywallBannerListener(this as LibraryListFragment).run()
    }

    /** The file-size upsell banner was shown. */
    fun trackPaywallFileSizeShow() {
        Tracker.trackAccountEvent(Tracker.getAccountCategory(account.info()), "saw_upsell", "ctxt_library_file_size_limit")
    }

    /** The file-size upsell banner was acted on. */
    fun trackPaywallFileSizeClick() {
        Tracker.trackAccountEvent(Tracker.getAccountCategory(account.info()), "accepted_upsell", "ctxt_library_file_size_limit")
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
        const val REQUEST_CODE_SEARCH = 1101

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
