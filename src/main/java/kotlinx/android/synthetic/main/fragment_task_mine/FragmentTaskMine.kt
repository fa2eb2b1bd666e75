// View properties of layout fragment_task_mine, as the Kotlin Android Extensions plugin would
// generate them (each looks its view up by id in the fragment's view).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.fragment_task_mine

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obnevio.evertask.R

val Fragment.mine_current_version get() = view!!.findViewById<TextView>(R.id.mine_current_version)
val Fragment.premium_view get() = view!!.findViewById<LinearLayout>(R.id.premium_view)
val Fragment.upgrade_view get() = view!!.findViewById<LinearLayout>(R.id.upgrade_view)
val Fragment.premium_gift get() = view!!.findViewById<TextView>(R.id.premium_gift)
val Fragment.premium_desc get() = view!!.findViewById<TextView>(R.id.premium_desc)
val Fragment.unify_unread_icon get() = view!!.findViewById<View>(R.id.unify_unread_icon)
