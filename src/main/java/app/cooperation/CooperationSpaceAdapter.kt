/*
 * Binds each VelviTra item to one row of a RecyclerView through the multitype ItemViewBinder
 * contract. onCreateViewHolder inflates the row, and the view holder looks up its text views once.
 * onBindViewHolder then fills those views from the item on every bind, including when a row is
 * recycled. The mode field is set through setMode and read only during binding. It decides whether
 * the row shows the creation time or the update time, and whether the last updater is shown. The
 * date label depends on how far the current time lies past the start of that timestamp's day.
 */
package app.cooperation

import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import services.ServiceLocator
import logging.Logger2
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.evertask.R
import model.VelviTra
import me.drakeet.multitype.ItemViewBinder
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Every override casts the item to VelviTra without checking, so binding any other type throws
 * ClassCastException.
 */
open class CooperationSpaceAdapter : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    private var mode = 0 // 为 1 时显示 createTime 并隐藏最近更新人

    private var pluralsFormatter: PluralFormatter
    /**
     * Fetched once when the adapter is built, using the application context, so every bind reuses
     * the same formatter.
     */
    init {
        val provider = ServiceLocator.instance.get(Evernote.getAppContext(), PluralFormatterProvider::class.java)
        pluralsFormatter = provider.getFormatter()
    }

    /**
     * The creation timestamp in milliseconds doubles as the RecyclerView stable item ID.
     */
    override fun getItemId(item: Any): Long {
        return (item as VelviTra).createTime
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val vh = holder as CooperationSpaceViewHolder
        val space: VelviTra = item as VelviTra

        // A new listener is attached on every bind, so a recycled row stops acting on the item it
        // showed before.
        vh.itemView.setOnClickListener(OpenSpaceClickListener(this, space))
        // TextUtils.isEmpty covers both null and empty names, so either case shows blank text.
        vh.spaceName.text = if (TextUtils.isEmpty(space.name)) "" else space.name
        vh.memberDesc.text = space.memberCount.toString()
        // The creator line is hidden when there is no creator name, and it is otherwise filled
        // from a format string that takes the name.
        if (TextUtils.isEmpty(space.creatorName)) {
            vh.createdByWhom.visibility = View.GONE
        } else {
            vh.createdByWhom.visibility = View.VISIBLE
            vh.createdByWhom.invalidate()
            val createStr = vh.itemView.context.getString(R.string.co_space_creator_desc, space.creatorName)
            LOG.debug(createStr, null)
            vh.createdByWhom.text = createStr
        }
        // The plural resource is filled by placeholder name, with M taking the notebook count and
        // N the note count.
        vh.spaceDesc.text = pluralsFormatter.format(R.string.co_space_info_desc, "M", space.notebookCount.toString(), "N", space.noteCount.toString())

        // Both conditions must hold for the updater to show, so mode 1 hides it even when a name
        // is present.
        if (!TextUtils.isEmpty(space.lastUpdaterName) && mode != 1) {
            vh.updatedByWhom.visibility = View.VISIBLE
            vh.updatedByWhom.text = vh.itemView.context.getString(R.string.co_space_latest_updater, space.lastUpdaterName)
        } else {
            vh.updatedByWhom.visibility = View.GONE
        }
        // Shifts to the start of the day in UTC+8: e.g. 2:00 UTC is 10:00 local, and subtracting
        // the 10 h elapsed since local midnight gives 16:00 UTC of the day before, which is local
        // midnight.
        val updateTime = if (mode == 1) space.createTime else space.updateTime
        val dayBeginTime = updateTime - (updateTime + DateUtils.HOUR_IN_MILLIS * 8) % DateUtils.DAY_IN_MILLIS
        // The elapsed time is measured from the start of the item's UTC+8 day. For example, an
        // item at 09:00 yesterday viewed at 15:00 today gives 39 h, which shows as yesterday. A
        // future timestamp gives a negative value and falls into the clock-time branch.
        val dayBeforeSimplifyTime = System.currentTimeMillis() - dayBeginTime
        if (dayBeforeSimplifyTime < DateUtils.DAY_IN_MILLIS) {
            val fmFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            // AM or PM depends on whether the time falls in the first 12 h of its UTC+8 day. For
            // example, 14:30 gives 14.5 h, which picks the pm string filled with "14:30". The
            // HH:mm text itself uses the device's default time zone.
            if(updateTime - dayBeginTime < DateUtils.HOUR_IN_MILLIS * 12) {
                vh.updateDate.text = vh.itemView.context.getString(R.string.am, fmFormat.format(updateTime))
            } else {
                vh.updateDate.text = vh.itemView.context.getString(R.string.pm, fmFormat.format(updateTime))
            }
        } else if (dayBeforeSimplifyTime < DateUtils.DAY_IN_MILLIS * 2) {
            vh.updateDate.text = vh.itemView.context.getString(R.string.co_space_update_yesterday)
        } else {
            // Anything two or more days past the start of its day is shown as a full date.
            val fmFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            vh.updateDate.text = fmFormat.format(updateTime)
        }
    }

    /**
     * Inflates with an inflater from the parent's context, and passes attachToRoot false because
     * RecyclerView adds the row to the list itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return CooperationSpaceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cooperation_space_item, parent, false))
    }

    /**
     * Looks up the six text views once per holder, and the private setters mean only the init
     * block assigns them.
     */
    internal class CooperationSpaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var spaceName: TextView
            private set
        lateinit var memberDesc: TextView
            private set
        lateinit var createdByWhom: TextView
            private set
        lateinit var spaceDesc: TextView
            private set
        lateinit var updatedByWhom: TextView
            private set
        lateinit var updateDate: TextView
            private set

        init {
            spaceName = itemView.findViewById(R.id.space_name) as TextView
            memberDesc = itemView.findViewById(R.id.member_desc) as TextView
            createdByWhom = itemView.findViewById(R.id.created_by_whom) as TextView
            spaceDesc = itemView.findViewById(R.id.space_desc) as TextView
            updatedByWhom = itemView.findViewById(R.id.updated_by_whom) as TextView
            updateDate = itemView.findViewById(R.id.update_date) as TextView
        }
    }

    /**
     * The new mode takes effect only for rows bound after the call, and rows already on screen
     * keep their text until they are rebound.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }
    companion object {

        /**
         * The logger is protected and exposed as a JvmField, so subclasses share this single
         * instance.
         */
        @JvmField
        protected val LOG = Logger2.forClass(CooperationSpaceAdapter::class.java)
    }
}
