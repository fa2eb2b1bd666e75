/*
 * Runnable that updates the unread-message badge on the fragment's view, hiding it for counts of
 * zero or less; the fragment must have a view when it runs.
 */
package com.obnevio.task.mine

import android.view.View
import android.widget.TextView
import com.obnevio.evertask.R

internal class MessageCountUpdater(private val fragment: TaskMineFragment, private val count: Int) :
    java.lang.Runnable {
    override fun run() {
        fragment.requireView().findViewById<TextView>(R.id.tv_msg_count).visibility =
            if (count > 0) View.VISIBLE else View.GONE
        // Counts over 99 are capped in the text, so 150 shows "99+" while 42 shows "42".
        fragment.requireView().findViewById<TextView>(R.id.tv_msg_count).text =
            if (count > 99) "99+" else {
                "$count"
            }
    }

}
