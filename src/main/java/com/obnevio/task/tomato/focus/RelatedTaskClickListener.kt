/*
 * Click handler that builds a TomatoTaskListActivity intent carrying the fragment's relatedTask.
 * It launches that intent with the fragment's task-picker launcher and then logs a related_task
 * tracker event.
 */
package com.obnevio.task.tomato.focus

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.task.tomato.TomatoTaskListActivity

class RelatedTaskClickListener(private val fragment: BaseFocusFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val activity = fragment.requireActivity()
        val intent = TomatoTaskListActivity.createIntent(activity, fragment.relatedTask)
        with(BaseFocusFragment) { fragment.getTaskPickerLauncher() }.launch(intent)
        Tracker.trackEvent("tomato_task", "related_task", "", null)
    }
}
