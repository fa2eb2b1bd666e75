// View properties of layout fragment_calendar, as the Kotlin Android Extensions plugin would
// generate them (each looks its view up by id).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_calendar

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.evertask.R
import com.obnevio.task.calendar.view.CalendarContainerLayout

/**
 * Looks the id up in the fragment's root view; view!! throws NullPointerException while the
 * fragment has no view, that is before onCreateView returns it or after onDestroyView.
 */
private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById<T>(id)

/**
 * Every read runs a fresh findViewById, so nothing is cached; the type argument is only a cast, so
 * an id whose view has another class fails with ClassCastException where the value is used.
 */
val Fragment.fragment_calendar_container get() = find<CalendarContainerLayout>(R.id.fragment_calendar_container)
val Fragment.header_switch_today get() = find<TextView>(R.id.header_switch_today)
val Fragment.header_switch_model get() = find<TextView>(R.id.header_switch_model)
val Fragment.header_switch_pick get() = find<TextView>(R.id.header_switch_pick)
val Fragment.view_type_switcher_container get() = find<LinearLayout>(R.id.view_type_switcher_container)
val Fragment.switch_btn_list get() = find<TextView>(R.id.switch_btn_list)
val Fragment.switch_btn_month get() = find<TextView>(R.id.switch_btn_month)
val Fragment.switch_btn_week get() = find<TextView>(R.id.switch_btn_week)
val Fragment.switch_btn_day get() = find<TextView>(R.id.switch_btn_day)
val Fragment.fragment_container get() = find<FrameLayout>(R.id.fragment_container)
val Fragment.iv_add_task_or_event get() = find<ImageView>(R.id.iv_add_task_or_event)
/**
 * Like every property here, both mask lookups go through find and need the fragment's view to
 * exist.
 */
val Fragment.upgrade_calendar_plan_a_mask_view get() = find<FrameLayout>(R.id.upgrade_calendar_plan_a_mask_view)
val Fragment.upgrade_calendar_plan_b_mask_view get() = find<FrameLayout>(R.id.upgrade_calendar_plan_b_mask_view)
