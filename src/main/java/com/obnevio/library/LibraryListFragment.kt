/*
 * Turns shared files into library materials and shows them in a list or grid with a header row.
 * importMaterials starts one background Observable per file: MaterialLoadSubscriber resolves the
 * path and size and removes empty or oversized entries from the shared list, a filter then drops
 * them, and the rest go through MaterialPreparer into AddToDbConsumer. MaterialListAdapter puts a
 * header at position 0, so each material's adapter position is its list index plus one. Scroll and
 * visibility changes toggle the fragment's loading view, and SyncClickListener resets
 * network-failed sync states before refreshing download progress.
 */
package com.obnevio.library

import android.annotation.SuppressLint
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.AppComponents
import com.evernote.util.FileUtils2
import com.evernote.util.ShareIntentUtils
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import app.attachments.SyncStatus
import library.db.MaterialStore
import library.ui.MaterialUtils
import kotlinx.coroutines.CoroutineScope
import logging.Logger2
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.properties.ObservableProperty
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.reflect.KProperty
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

@SuppressLint("CheckResult")
class LibraryListFragment : MaterialListFragment() {

    /**
     * Property delegate that maps a visibility flag onto the loading view: true hides it, false
     * shows it.
     */
    internal class FragmentVisibilityObserver(
        initialValue: Boolean,
        private val fragment: LibraryListFragment
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // afterChange runs after every assignment, including one that keeps the same value, so
            // this check stops repeated assignments from toggling the view again.
            if (oldValue == newValue) {
                return
            }
            if (newValue) {
                this.fragment.hideLoadingView()
            } else {
                this.fragment.showLoadingView()
            }
        }
    }

    /**
     * Ignores both the scope and the clicked view and only calls openWeChatMiniProgram.
     */
    internal inner class EmptyViewHolderCoroutine(
        private val listFragment: LibraryListFragment
    ) : suspend (CoroutineScope, View) -> Unit {
        override suspend fun invoke(p1: CoroutineScope, p2: View) {
            this.listFragment.openWeChatMiniProgram()
        }
    }

    /**
     * Same behaviour as EmptyViewHolderCoroutine.
     */
    internal inner class HeaderHolderCoroutine(
        private val listFragment: LibraryListFragment
    ) : suspend (CoroutineScope, View) -> Unit {
        override suspend fun invoke(p1: CoroutineScope, p2: View) {
            this.listFragment.openWeChatMiniProgram()
        }
    }

    /**
     * Emits exactly one Material for the entry and then completes; it shares the caller's list
     * with the other entries' subscriptions, which run on io threads.
     */
    internal inner class MaterialLoadSubscriber<T>(
        private val entry: ShareIntentUtils.SharedFile,
        fragment: LibraryListFragment,
        private val maxSize: Long,
        private val list: ArrayList<ShareIntentUtils.SharedFile>
    ) : ObservableOnSubscribe<Material> {
        override fun subscribe(emitter: ObservableEmitter<Material>) {
            val logger = Logger2.instance
            if (logger.isEnabled(Log.INFO, null)) {
                logger.print(4, null, null, "entry.uri = ${entry.uri}, entry.mime = ${entry.mimeType}")
            }
            val material = Material()
            val filePath: String? = UriPathResolver.getFilePathFromUri(entry.uri)
            if (logger.isEnabled(Log.INFO, null)) {
                logger.print(4, null, null, "filePath = $filePath")
            }
            // With no resolvable path, only the uri is kept and no size check runs, so the entry
            // stays in the list and passes the later filter.
            if (filePath == null) {
                material.fileUri = entry.uri
                material.localFilePath = filePath
                material.hasLocalFile = false
                emitter.onNext(material)
                emitter.onComplete()
                return
            }
            // The extension is taken from the file name only; a name with no dot gives an empty
            // extension.
            val extension = filePath.substringAfterLast('/').substringAfterLast(".", "")
            if (logger.isEnabled(Log.INFO, null)) {
                logger.print(4, null, null, "extension = $extension")
            }
            val size: Long = FileUtils2.getFileSize(filePath)
            // Entries that are empty or larger than the limit are dropped from the list
            if (size <= 0 || size > maxSize) {
                // The lock is on the list itself because other entries remove from it on other io
                // threads, and the filter in importMaterials reads it under the same lock.
                synchronized(this.list) { this.list.remove(entry) }
            }
            material.fileUri = entry.uri
            material.extension = extension
            material.mime = entry.mimeType
            material.resourceSize = size
            material.localFilePath = filePath
            material.hasLocalFile = true
            // The material is emitted even when its entry was just removed; only the downstream
            // filter keeps it from being stored.
            emitter.onNext(material)
            emitter.onComplete()
        }
    }

    /**
     * Error handler of the import chain; logs the throwable at ERROR with no tag or message.
     */
    internal object ThrowableLogConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger2.instance.log(Log.ERROR, null, throwable, null)
        }
    }

    /**
     * Logs in the same way as ThrowableLogConsumer.
     */
    internal object ThrowableReportConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Logger2.instance.log(Log.ERROR, null, throwable, null)
        }
    }

    /**
     * Shifts items horizontally when their tag equals the fragment's offsetItemTag, compared with
     * equals.
     */
    internal class ItemSpacingDecoration(
        private val listFragment: LibraryListFragment,
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Rect.offset adds spacing to both left and right, so with spacing 8 an empty rect
            // gives a left inset of 8 and a right inset of 8.
            if (view.tag == this.listFragment.offsetItemTag) {
                outRect.offset(spacing, 0)
            }
        }
    }

    internal class ScrollStateListener(private val fragment: LibraryListFragment) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Acts only outside edit mode and while no action is available; it shows the loading
            // view when scrolling stops and hides it while the list is dragged or settling.
            if (!this.fragment.isEditMode && !this.fragment.isActionAvailable()) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    this.fragment.showLoadingView()
                } else {
                    this.fragment.hideLoadingView()
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // no-op
        }
    }

    internal inner class SyncClickListener(
        val fragment: LibraryListFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only selected materials without a local file are handled.
            val materials = MaterialUtils.getSelectedMaterials().values.filterNot { it.hasLocalFile }
            for (material in materials) {
                // A network-failed material is marked SUCCESS and saved, and its progress is
                // refreshed once the store update completes on the main thread; any other state
                // refreshes progress at once.
                if (material.syncState == SyncStatus.FAILED_NET.id) {
                    material.syncState = SyncStatus.SUCCESS.id
                    MaterialStore.updateMaterial(material).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            MaterialSyncConsumer(material, this),
                            Functions.ON_ERROR_MISSING,
                            Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                } else {
                    // Null when there is no adapter, or -1 when the material is not listed; both
                    // values are passed on unchanged.
                    val adapterPos = fragment.materialAdapter?.indexOfMaterial(material.materialId)
                    fragment.updateDownloadProgress(material, adapterPos)
                }
            }
        }
    }

    internal inner class MaterialSyncConsumer(
        private val material: Material,
        private val listener: SyncClickListener
    ) : Consumer<Int> {
        /**
         * The row count is ignored, and the position is looked up when the update completes rather
         * than at click time.
         */
        override fun accept(rowsUpdated: Int?) {
            val pos = listener.fragment.materialAdapter?.indexOfMaterial(material.materialId)
            listener.fragment.updateDownloadProgress(material, pos)
        }
    }

    /**
     * Casts both items to Material, so it only works on lists of materials; names sort ascending,
     * and compareValues puts a null name first.
     */
    internal class NameComparator<T> : Comparator<T> {
        override fun compare(t1: T, t2: T): Int {
            return compareValues((t1 as Material).name, (t2 as Material).name)
        }
    }

    internal class SizeComparator<T> : Comparator<T> {
        override fun compare(t1: T, t2: T): Int {
            // The arguments are swapped to sort largest first: sizes 10 and 20 give
            // compareValues(20, 10) > 0, so the 20 item comes first.
            return compareValues((t2 as Material).resourceSize, (t1 as Material).resourceSize)
        }
    }


    internal class CreateTimeComparator<T> : Comparator<T> {
        override fun compare(t1: T, t2: T): Int {
            // Swapped like SizeComparator, so the newest createTime comes first.
            return compareValues((t2 as Material).createTime, (t1 as Material).createTime)
        }
    }

    /**
     * Logs in the same way as ThrowableLogConsumer, but also accepts a null throwable.
     */
    internal object ThrowableTraceConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            Logger2.instance.log(Log.ERROR, null, throwable, null)
        }
    }

    /** A file handed to the library screen (LibraryActivity.EXTRA_ADD_URI) is added to it, once. */
    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns when there are no arguments or no uri in them.
        val uri = arguments?.getParcelable<android.net.Uri>(LibraryActivity.EXTRA_ADD_URI) ?: return
        // The extra is removed before the import, so a later onViewCreated with the same arguments
        // Bundle finds nothing to add.
        arguments?.remove(LibraryActivity.EXTRA_ADD_URI)
        val file = ShareIntentUtils.SharedFile()
        file.uri = uri
        // ContentResolver.getType returns null when the type is unknown, so mimeType can be null.
        file.mimeType = view.context.contentResolver.getType(uri)
        importMaterials(arrayListOf(file))
    }

    /**
     * Adds shared files to the library: each file is read into a Material (MaterialLoadSubscriber),
     * given its name, hash and times (MaterialPreparer), stored (AddToDbConsumer) and then uploaded
     * (AddMaterialConsumer). Files that are empty or larger than the account's per-file limit are
     * dropped from [files] and not stored.
     */
    fun importMaterials(files: ArrayList<ShareIntentUtils.SharedFile>) {
        // The per-file limit is read once and shared by every file in this call.
        val maxSize = AppComponents.accountManager().account.info().materialSizeMax
        // Loops over a copy because MaterialLoadSubscriber removes entries from files on io
        // threads while this loop runs.
        for (entry in ArrayList(files)) {
            // Each file has its own subscription, so files finish in no fixed order; with no
            // observeOn, AddToDbConsumer runs on the thread that emits rather than on the main
            // thread.
            io.reactivex.Observable.create(MaterialLoadSubscriber<Material>(entry, this, maxSize, files))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .filter { synchronized(files) { files.contains(entry) } }
                .flatMap { io.reactivex.Observable.create(MaterialPreparer(this, it)) }
                .subscribe(AddToDbConsumer<Material>(this), ThrowableLogConsumer)
        }
    }

    /** Holds the list header: the grid/list switch (importGuideLayout) and the sort entry. */
    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * onBindViewHolder sets its icon from the fragment's selectedPosition and gives it a click
         * listener.
         */
        val importGuideLayout: ImageView = view.findViewById(R.id.library_view_type)
        val sortView: TextView = view.findViewById(R.id.library_sort)
    }

    /** One material row/cell: file icon, full name and size. */
    open class MaterialHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.material_icon)
        val name: TextView = view.findViewById(R.id.material_name)
        val size: TextView = view.findViewById(R.id.material_size)
        /** The row's more button: its menu (create a note with it, download, ...). */
        val more: View = view.findViewById(R.id.material_more)
        /** The audio-transcription button of the row: its frame, icon and spinning loader. */
        val transcribeContainer: FrameLayout = view.findViewById(R.id.transcribe_container)
        val transcribeIcon: ImageView = view.findViewById(R.id.transcribe_icon)
        val transcribeLoading: ImageView = view.findViewById(R.id.transcribe_loading)
    }

    /** A material shown as a list row. */
    class ListItemHolder(view: View) : MaterialHolder(view)

    /** A material shown as a grid cell. */
    class GridItemHolder(view: View) : MaterialHolder(view)

    /** Shows the storage-quota banner above the list; its dismissal is tracked by BannerDismissListener. */
    class PaywallBannerListener(val fragment: LibraryListFragment) : Runnable {
        override fun run() {
            // Does nothing when the fragment is not attached to an activity at run time.
            if (!fragment.isAttachedToActivity) return
            EvernoteBanner.showInlineBanner(fragment.mActivity, fragment, fragment.frameLayout, BannerDismissListener(this))
        }
    }

    /** The list of the library: a header at position 0, then the materials of the current tab. */
    class MaterialListAdapter(val fragment: LibraryListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Holds only the materials; adapter position p shows materials[p - 1].
         */
        private val materials = ArrayList<Material>()

        /**
         * Copies the given items into its own list and redraws every row, so later changes to the
         * caller's list appear only after another call.
         */
        fun setMaterials(list: List<Material>) {
            materials.clear()
            materials.addAll(list)
            notifyDataSetChanged()
        }

        /** Adapter position of the material with this id (the header counts), or -1. */
        fun indexOfMaterial(materialId: String?): Int {
            // Example: with materials [A, B, C], B's id gives index 1 and returns 2; a null id
            // matches the first material whose id is also null.
            val index = materials.indexOfFirst { it.materialId == materialId }
            return if (index < 0) -1 else index + 1
        }

        /** Puts the list into grid mode; the header spans the whole row. */
        fun updateSpanLayout() {
            val grid = fragment.gridLayoutManager
            // The header takes all spanCount columns and each material takes one; with spanCount 3
            // the header fills a row and materials go three per row.
            grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (getItemViewType(position) == TYPE_HEADER) grid.spanCount else 1
            }
            fragment.recyclerView?.layoutManager = grid
            notifyDataSetChanged()
        }

        /**
         * The extra 1 is the header, so an empty list still has one item.
         */
        override fun getItemCount(): Int = materials.size + 1

        override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_MATERIAL

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_HEADER) {
                HeaderHolder(inflater.inflate(R.layout.item_material_list_header, parent, false))
            } else if (fragment.selectedPosition == 1) {
                GridItemHolder(inflater.inflate(R.layout.item_material_list, parent, false))
            } else {
                ListItemHolder(inflater.inflate(R.layout.item_material_list, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {
                holder.importGuideLayout.setImageResource(MaterialUtils.getViewTypeIcon(fragment.selectedPosition))
                holder.importGuideLayout.setOnClickListener(HeaderViewClickListener(this, holder))
                holder.sortView.setText(fragment.sortTypeField.resId)
                return
            }
            // Subtracts 1 because the header occupies position 0.
            val material = materials[position - 1]
            val itemHolder = holder as MaterialHolder
            itemHolder.name.text = material.fullName
            itemHolder.size.text = MaterialUtils.formatFileSize(itemHolder.itemView.context, material.resourceSize)
            // A missing extension is passed as an empty string.
            itemHolder.icon.setImageResource(MaterialUtils.getFileIconRes(material.extension ?: ""))
            // A row is selected only when its id is non-null and is a key in the
            // selected-materials map.
            itemHolder.itemView.isSelected = material.materialId?.let { MaterialUtils.getSelectedMaterials().containsKey(it) } == true
            // The listeners capture the position at bind time.
            itemHolder.itemView.setOnClickListener(MaterialSelectClickListener(this, material, position))
            itemHolder.itemView.setOnLongClickListener(MaterialLongClickListener(this, material, position))
            itemHolder.more.setOnClickListener(MaterialItemClickListener(this, material))
        }

        companion object {
            const val TYPE_HEADER = 0
            const val TYPE_MATERIAL = 1
        }
    }
}
