/*
 * Binds VelviTraInfo items into compact rows that can switch between a normal view and a
 * multi-select view. While isSelectMode is on, each row shows a selector button in place of its
 * icon, and the button mirrors the item's selected flag. Every bind hands the adapter, the item
 * and the holder to a SimplifiedSpaceClickListener. The selection state lives in selectedIds and
 * selectedCount, which are internal and so visible within the module. Turning select mode off
 * clears both. The update-date label follows the same UTC+8 day rules as the full adapter.
 */
package app.cooperation

import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import services.ServiceLocator
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.evertask.R
import model.VelviTraInfo
import me.drakeet.multitype.ItemViewBinder
import java.text.SimpleDateFormat
import java.util.Locale

open class SimplifiedCooperationSpaceAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    /**
     * Only turning the mode off resets the count and IDs. The items' own selected flags are
     * cleared later, one at a time, as each row is rebound.
     */
    var isSelectMode = false
        set(value) {
            field = value
            if (!value) {
                selectedCount = 0
                selectedIds.clear()
            }
        }

    /**
     * Nothing here keeps the ID list and the count in step except the reset in the isSelectMode
     * setter.
     */
    internal val selectedIds = ArrayList<String>()
    internal var selectedCount = 0
    /**
     * Stays null until setListener is called, and a later call replaces the earlier listener.
     */
    internal var listener: SelectionListener? = null
    private var pluralsFormatter: PluralFormatter
    init {
        val locator = ServiceLocator.instance
        val provider = locator.get(Evernote.getAppContext(),
                PluralFormatterProvider::class.java)
        pluralsFormatter = provider.getFormatter()
    }


    override fun getItemId(item: Any): Long {
        return (item as VelviTraInfo).createTime
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val vh = holder as SimplifiedSpaceViewHolder
        val space: VelviTraInfo = item as VelviTraInfo
        if (isSelectMode) {
            vh.spaceIcon.visibility = View.GONE
            vh.selectorButton.visibility = View.VISIBLE
        } else {
            // Clearing the flag outside select mode means each bound item starts out unselected
            // the next time select mode is turned on.
            space.selected = false
            vh.spaceIcon.visibility = View.VISIBLE
            vh.selectorButton.visibility = View.GONE
        }
        // Set in both modes so that a recycled row never keeps the previous item's selected look.
        vh.selectorButton.isSelected = space.selected
        vh.itemView.setOnClickListener(SimplifiedSpaceClickListener(this, space, vh))
        vh.spaceName.text = if (TextUtils.isEmpty(space.name)) "" else space.name
        vh.spaceDesc.text = pluralsFormatter.format(R.string.co_space_info_desc, "M", space.notebookCount.toString(), "N", space.noteCount.toString())
        // This adapter has no mode switch, so it always uses the update time.
        val updateTime = space.updateTime
        // Day start is computed for UTC+8, same as the full adapter: e.g. 2:00 UTC is 10:00 local,
        // so the day starts at 16:00 UTC the day before, which is local midnight.
        val dayBeginTime = updateTime - (updateTime + DateUtils.HOUR_IN_MILLIS * 8) % DateUtils.DAY_IN_MILLIS
        // The thresholds match the full adapter. For example, an update at 23:00 two days ago
        // viewed at 01:00 today gives 49 h, so the full date is shown.
        val dayBeforeSimplifyTime = System.currentTimeMillis() - dayBeginTime
        if (dayBeforeSimplifyTime < DateUtils.DAY_IN_MILLIS) {
            val fmFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            if(updateTime - dayBeginTime < DateUtils.HOUR_IN_MILLIS * 12) {
                vh.updateDate.text = vh.itemView.context.getString(R.string.am, fmFormat.format(updateTime))
            } else {
                vh.updateDate.text = vh.itemView.context.getString(R.string.pm, fmFormat.format(updateTime))
            }
        } else if (dayBeforeSimplifyTime < DateUtils.DAY_IN_MILLIS * 2) {
            vh.updateDate.text = vh.itemView.context.getString(R.string.co_space_update_yesterday)
        } else {
            val fmFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            vh.updateDate.text = fmFormat.format(updateTime)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // Unlike the full adapter, this uses the inflater it is given, with attachToRoot false.
        return SimplifiedSpaceViewHolder(inflater.inflate(R.layout.cooperation_space_simplified_item, parent, false))
    }

    fun getSelectedCount(): Int {
        return selectedCount
    }

    /**
     * Returns a new array in list order, so later changes to the array do not touch selectedIds.
     * Every slot is filled even though the element type allows null.
     */
    fun getSelectedIds(): Array<String?> {
        val result = arrayOfNulls<String>(selectedIds.size)
        for ((loop, item) in selectedIds.withIndex()) {
            result[loop] = item
        }
        return result
    }

    internal class SimplifiedSpaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var spaceIcon: ImageView
        var selectorButton: ImageView
        var spaceName: TextView
        var spaceDesc: TextView
        var updateDate: TextView

        init {
            spaceIcon = itemView.findViewById(R.id.space_icon) as ImageView
            selectorButton = itemView.findViewById(R.id.selector_btn) as ImageView
            spaceName = itemView.findViewById(R.id.space_name) as TextView
            // Starts unselected, and every bind then overwrites this from the item's flag.
            selectorButton.isSelected = false

            spaceDesc = itemView.findViewById(R.id.space_desc) as TextView
            updateDate = itemView.findViewById(R.id.update_date) as TextView
        }
    }

    fun setListener(selectionListener: SelectionListener) {
        listener = selectionListener
    }
}
