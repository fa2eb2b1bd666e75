/*
 * Collects the titles of the selected GuideTask items in the dialog's adapter and passes their
 * count to the task-count paywall check. The save itself starts only from that check's callback,
 * on the IO dispatcher.
 */
package com.obnevio.task.main.guidance

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.evernote.task.paywall.TaskPayWallHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommitClickListener(private val dialog: GuideTaskDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Other item types in the adapter are skipped, so only selected GuideTask titles are
        // counted.
        val tasks = dialog.adapter.items.filterIsInstance<GuideTask>().filter { it.select }.map { it.title }
        TaskPayWallHelper.getInstance().checkTaskCountPayWall(
            dialog.requireContext(), dialog.taskListGuid, tasks.size, object : TaskPayWallHelper.PayWallCallback {
                override fun onResult(passed: Boolean) {
                    // The save starts only when onResult reports passed as false.
                    if (!passed) {
                        dialog.lifecycleScope.launch(Dispatchers.IO) {
                            SaveTaskAction(dialog, tasks).run()
                        }

                    }
                }
            }
        )
    }
}
