/*
 * When the confirm button is clicked, saves the chosen lists on a background dispatcher, then
 * finishes the activity and logs the labels once the save completes.
 */
package com.obnevio.task.main.guidance

import android.view.View
import androidx.lifecycle.viewModelScope
import com.evernote.client.tracker.Tracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SureClickListener(private val activity: TaskGuideActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val model = activity.viewModel
        // Invoked on the main thread by SaveGuideTasksCoroutine with the space-separated labels.
        val onSuccess: (String) -> Unit = { selectStr ->
            activity.finish()
            Tracker.trackEvent("list_guidance", "sure_click", selectStr, null)

        }
        // Catches only a failure to launch the coroutine, not errors thrown inside it.
        runCatching {
            // The coroutine belongs to the view model's scope, which is cancelled when the view
            // model is cleared.
            model.viewModelScope.launch(Dispatchers.Default) {
                SaveGuideTasksCoroutine(model, onSuccess).run()
            }
        }
    }
}
