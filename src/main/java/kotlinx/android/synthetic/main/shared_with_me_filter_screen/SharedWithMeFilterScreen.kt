// View properties of layout shared_with_me_filter_screen, as the Kotlin Android Extensions plugin
// would generate them (each looks its view up by id).
@file:Suppress("unused")

package kotlinx.android.synthetic.main.shared_with_me_filter_screen

import android.widget.ListView
import androidx.fragment.app.Fragment
import com.obnevio.evertask.R

private fun <T : android.view.View> Fragment.find(id: Int): T = view!!.findViewById<T>(id)

val Fragment.shared_by_list get() = find<ListView>(R.id.shared_by_list)
