/*
 * Shows a modal drop-down list of filter labels anchored to a view, and reports the tapped row's
 * index to onSelectListener. The inner adapter reads the popup's items and showSelectedIcon
 * directly and keeps the selected index. showAt sets that index before each show, and a tap
 * updates it before the popup dismisses.
 */
package task.filter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.view.isVisible
import com.obnevio.mindmap.dpToPx
import com.obnevio.evertask.R

class FilterPopup(
        private val mContext: Context,
        private val items: Array<String>,
        private val showSelectedIcon: Boolean,
        private val onSelectListener: (index: Int) -> Unit
) {
    private val adapter = FilterAdapter(mContext)

    /**
     * Ten dp converted to pixels, added above and below the list in getView.
     */
    private val padding = mContext.dpToPx(10f)

    private val popupWindow = ListPopupWindow(mContext)

    /**
     * Inner, so it reads items and showSelectedIcon from the popup; selectedIndex starts at 0
     * until showAt or a tap sets it.
     */
    inner class FilterAdapter(context: Context, private var selectedIndex: Int = 0) : BaseAdapter() {
        private val inflater = LayoutInflater.from(context)

        fun setSelectedIndex(index: Int) {
            selectedIndex = index
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            parent?.setPadding(parent.paddingLeft, padding, parent.paddingRight, padding)
            // Reuses a recycled row when one is given; a new row is inflated with a holder in its
            // tag, so the id lookups happen once per row.
            val convertView = if (convertView == null) {
                inflater.inflate(R.layout.item_filter_pop_layout, parent, false).also {
                    it.tag = ItemHolder2(
                            it.findViewById(R.id.text_title),
                            it.findViewById(R.id.icon_selected)
                    )
                }
            } else {
                convertView
            }
            (convertView.tag as ItemHolder2?)?.apply {
                titleView?.text = items[position]
                // The check icon shows only when showSelectedIcon is true and this row is the
                // selected one; with index 2, only the third row shows it.
                iconView?.isVisible = showSelectedIcon && selectedIndex == position
            }
            return convertView
        }

        inner class ItemHolder2(val titleView: TextView?, val iconView: ImageView?)
    }

    init {
        popupWindow.width = mContext.dpToPx(180f)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setBackgroundDrawable(mContext.resources.getDrawable(R.drawable.ic_shape_matrixr_task_filte_pop_bg))
        popupWindow.setDropDownGravity(Gravity.RIGHT)
        popupWindow.isModal = true
        popupWindow.setAdapter(adapter)
        // The listener runs first, then the adapter stores the tapped index and redraws before the
        // popup closes.
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            onSelectListener(position)
            adapter.setSelectedIndex(position)
            adapter.notifyDataSetChanged()
            popupWindow.dismiss()
        }
    }

    fun showAt(anchorView: View, index: Int) {
        this.popupWindow.anchorView = anchorView
        adapter.setSelectedIndex(index)
        adapter.notifyDataSetChanged()
        popupWindow.show()
    }
}
