/*
 * Holds library UI state in one shared singleton: the materials picked in selection mode, the
 * material being previewed, a refresh flag and the options menu, along with formatting of file
 * sizes, durations and file-type icons. toggleSelection keeps each material's isSelected flag and
 * the id-keyed map in step, and clearSelection resets both. updateAddButton reads that map to
 * enable and color the add menu item. It does nothing until setOptionsMenu has stored a menu.
 * Every caller of the object sees and changes the same state.
 */
package library.ui

import android.content.Context
import android.view.Menu
import android.widget.TextView
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import androidx.core.content.ContextCompat
import java.text.DecimalFormat
import java.util.Locale
import exceptions.BlockFactory

object MaterialUtils {

    // Layout modes of the material list, kept as int values (1 grid, 2 list; see LibraryTabSelectedListener).
    private const val ATTACHMENT_VIEW_MODE_GRID = 1
    private const val ATTACHMENT_VIEW_MODE_LIST = 2

    private var selectionMode = false

    /**
     * Keyed by materialId. getSelectedMaterials returns this live map rather than a copy, so
     * changes made by callers affect the selection here.
     */
    private val selectedMaterials = HashMap<String, Material>()

    private var currentMaterial: Material? = null

    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.5 prints as "1.5" and 2.0 prints
     * as "2".
     */
    private val sizeFormat = DecimalFormat("#.##")

    private var optionsMenu: Menu? = null

    @JvmStatic
    fun setOptionsMenu(menu: Menu?) {
        optionsMenu = menu
    }

    @JvmStatic
    fun clearSelection() {
        // Flags are reset before the map is emptied, so Material objects still held by lists no
        // longer show as selected.
        selectedMaterials.values.forEach {
            it.isSelected = false
        }
        selectedMaterials.clear()
    }

    @JvmStatic
    fun getViewTypeIcon(viewType: Int): Int = when (viewType) {
        ATTACHMENT_VIEW_MODE_LIST -> R.drawable.vd_library_switch_list
        ATTACHMENT_VIEW_MODE_GRID -> R.drawable.vd_library_switch_grid
        else -> throw BlockFactory()
    }

    @JvmStatic
    fun formatFileSize(context: Context?, size: Long): String = when {
        size < 1024 -> "${sizeFormat.format(size.toFloat())} ${context?.resources?.getString(R.string.size_unit_bytes)}"
        size < 1024 * 1024 -> "${sizeFormat.format(size / 1024f)} ${context?.resources?.getString(R.string.size_unit_kb)}"
        size < 1024 * 1024 * 1024 -> "${sizeFormat.format(size / 1024f / 1024f)} ${context?.resources?.getString(R.string.size_unit_mb)}"
        // The L suffix makes this bound a Long, since 1024^4 would overflow an Int.
        size < 1024L * 1024 * 1024 * 1024 -> "${sizeFormat.format(size / 1024f / 1024f / 1024f)} ${context?.resources?.getString(R.string.size_unit_gb)}"
        else -> "${sizeFormat.format(size / 1024f / 1024f / 1024f / 1024f)} ${context?.resources?.getString(R.string.size_unit_tb)}"
    }

    @JvmStatic
    fun formatDuration(duration: Long): String = when {
        duration <= 0L -> "00:00"
        duration < 60 -> "00:${String.format(Locale.getDefault(), "%02d", duration % 60)}"
        duration < 60 * 60 -> "${String.format(Locale.getDefault(), "%02d", duration / 60)}:${String.format(Locale.getDefault(), "%02d", duration % 60)}"
        else -> "${String.format(Locale.getDefault(), "%02d", duration / 60 / 60)}:${String.format(Locale.getDefault(), "%02d", duration % (60 * 60) / 60)}:${String.format(Locale.getDefault(), "%02d", duration % 60)}"
    }

    // each group of known extensions is compared ignoring case
    @JvmStatic
    fun getFileIconRes(extension: String): Int = when {
        // The branches are checked in order and the first match wins. An empty extension gets the
        // generic icon before any group is checked.
        NullSafeStrings.isEmpty(extension) -> R.drawable.vd_library_icon_normal_file
        androidx.appcompat.widget.a_2.imageTypes().any { extension.equals(androidx.appcompat.widget.a_2.imageExtension(it), true) } -> R.drawable.vd_library_icon_photo
        androidx.appcompat.view.a_2.audioTypes().any { extension.equals(androidx.appcompat.view.a_2.audioExtension(it), true) } -> R.drawable.vd_library_icon_audio
        androidx.appcompat.widget.b_2.videoTypes().any { extension.equals(androidx.appcompat.widget.b_2.videoExtension(it), true) } -> R.drawable.ic_library_video_thumbnail
        extension.equals(androidx.appcompat.view.menu.a_2.documentExtension(9), true) -> R.drawable.vd_library_icon_pdf
        extension.equals(androidx.appcompat.view.menu.a_2.documentExtension(4), true) -> R.drawable.vd_library_icon_powerpoint
        extension.equals(androidx.appcompat.view.menu.a_2.documentExtension(7), true) -> R.drawable.vd_library_icon_excel
        extension.equals(androidx.appcompat.view.menu.a_2.documentExtension(1), true) -> R.drawable.vd_library_icon_word
        else -> R.drawable.vd_library_icon_normal_file
    }

    /** Icon of a file that the preview shows as a plain icon (same groups as [getFileIconRes]). */
    @JvmStatic
    fun getCommonIconRes(extension: String): Int = getFileIconRes(extension)

    /** Where the material's file is kept on this device ("" for null). */
    @JvmStatic
    fun getMaterialFilePath(material: Material?): String = app.material.MaterialUtils.getMaterialFilePath(material)

    /** Set when a material was changed elsewhere, so the preview reloads it when it resumes. */
    private var refreshData = false

    /**
     * Reading the flag does not clear it; it stays set until setShouldRefreshData is called again.
     */
    @JvmStatic
    fun shouldRefreshData(): Boolean = refreshData

    @JvmStatic
    fun setShouldRefreshData(refresh: Boolean) {
        refreshData = refresh
    }

    @JvmStatic
    fun getCurrentMaterial() = currentMaterial

    @JvmStatic
    fun setCurrentMaterial(material: Material?) {
        currentMaterial = material
    }

    @JvmStatic
    fun getSelectedMaterials(): HashMap<String, Material> = selectedMaterials

    @JvmStatic
    fun getSelectionMode() = selectionMode

    @JvmStatic
    fun setSelectionMode(isSelectionMode: Boolean) {
        selectionMode = isSelectionMode
    }

    @JvmStatic
    fun toggleSelection(material: Material) {
        // The material's own flag decides whether it is added or removed, so it must agree with
        // the map.
        if (material.isSelected) {
            material.isSelected = false
            selectedMaterials.remove(material.materialId)
        } else {
            material.isSelected = true
            // Selecting a material with a null materialId throws here.
            selectedMaterials[material.materialId!!] = material
        }
    }

    @JvmStatic
    fun updateAddButton() {
        // Does nothing while no menu is stored or the menu has no add item.
        optionsMenu?.let { menu ->
            menu.findItem(R.id.library_main_add)?.let { item ->
                val addButton = item.actionView.findViewById<TextView>(R.id.add_btn)
                val selectedMaterials = MaterialUtils.getSelectedMaterials()
                // With an empty selection the item is disabled and gray. Otherwise it is enabled
                // and green only if every selected material has a local file, e.g. three selected
                // with one not local gives disabled and gray.
                if (selectedMaterials.isEmpty()) {
                    item.isEnabled = false
                    addButton.setTextColor(ContextCompat.getColor(addButton.context, R.color.library_menu_gray))
                } else {
                    val toDownloadFiles = selectedMaterials.values.filter {
                        !it.hasLocalFile
                    }
                    item.isEnabled = toDownloadFiles.isEmpty()
                    addButton.setTextColor(ContextCompat.getColor(addButton.context, if (toDownloadFiles.isEmpty()) R.color.library_menu_green else R.color.library_menu_gray))
                }
            }
        }
    }
}
