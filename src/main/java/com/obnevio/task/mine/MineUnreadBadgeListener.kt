/*
 * Toggles the fragment's unread icon from a count callback: a count above zero shows it, and zero
 * or less hides it.
 */
package com.obnevio.task.mine

import android.view.View
import com.obnevio.websocket.db.WebSocketDatabase
import kotlinx.android.synthetic.main.fragment_task_mine.*

class MineUnreadBadgeListener(private val fragment: TaskMineFragment) : WebSocketDatabase.CountCallback {
    override fun onCount(count: Int) {
        // Posted through the fragment's view so the change runs on the UI thread; when the
        // fragment has no view, nothing happens.
        fragment.view?.post {
            if (count > 0) {
                fragment.unify_unread_icon.visibility = View.VISIBLE
            } else {
                fragment.unify_unread_icon.visibility = View.GONE
            }
        }
    }
}
