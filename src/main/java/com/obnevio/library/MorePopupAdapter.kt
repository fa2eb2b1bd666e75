/*
 * Backs the more-options popup for one material. Each entry of labels becomes one row, and each
 * row's color is chosen by matching its text against localized label strings. The export row turns
 * grey when exporting is not allowed, and rows with any other unmatched label use the normal
 * color.
 */
package com.obnevio.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.payment.CommonTypeConverters as FileTypeUtils
import com.obnevio.c2t.C2tUtils
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import com.obnevio.mindmap.setTextColorRes
import app.attachments.SyncStatus as SyncState

/**
 * 更多菜单正在下载素材的时候显示灰色文字.
 */
class MorePopupAdapter internal constructor(
    private val labels: Array<String>,
    private val fragment: LibraryListFragment,
    private val view: View,
    private val material: Material
) : BaseAdapter() {

    override fun getCount(): Int {
        return labels.size
    }

    /**
     * An item is its own position, and getItemId returns the same number.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, recycledView: View?, container: ViewGroup): View {
        var convertView = recycledView
        // Only a null view is inflated; a recycled row is reused. Text and color are then set
        // again, because a recycled view still carries the previous row's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(container.context).inflate(
                R.layout.library_more_popup_list_item, container, false
            )
        }
        (convertView as? TextView)?.let { v ->
            v.text = labels[position]
            // Rows are told apart by their text rather than their position, so the labels array
            // must hold the exact localized strings.
            when (v.text) {
                Evernote.getEvernoteApplicationContext().getString(R.string.library_download_material) -> {
                    // Download shows grey while a download is running or the file is already
                    // local; otherwise it shows the normal color.
                    if (fragment.downloadProgressMap.containsKey(material.materialId) || material.hasLocalFile) {
                        v.setTextColorRes(R.color.yxcommon_day_33000000_1
                        )
                    } else {
                        v.setTextColorRes(R.color.yxcommon_day_ff000000_1)
                    }
                }
                Evernote.getEvernoteApplicationContext().getString(R.string.export_material_to_et) -> {
                    // Export shows as enabled only when C2t is allowed, the material's syncState
                    // equals SyncState.SUCCESS.id, and its extension is neither restricted nor
                    // blocked. A null extension is checked as an empty string.
                    val enable = C2tUtils.isC2tAllowed() &&
                        material.syncState == SyncState.SUCCESS.id &&
                        !(FileTypeUtils.isRestrictedExtension(material.extension ?: "") ||
                            FileTypeUtils.isBlockedExtension(material.extension ?: ""))
                    v.setTextColorRes(if (enable) R.color.yxcommon_day_ff000000_1 else R.color.yxcommon_day_33000000_1
                    )
                }
                else -> {
                    v.setTextColorRes(R.color.yxcommon_day_ff000000_1
                    )
                }
            }
        }
        // If the inflated row is not a TextView, it is returned without text or color.
        return convertView!!
    }

}
