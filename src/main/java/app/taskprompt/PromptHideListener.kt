/*
 * Reacts to the task prompt being dismissed by logging it, and once hiding finishes, stores
 * showTaskPrompt as true, so PromptNeededSource emits false from then on.
 */
package app.taskprompt

import android.view.MotionEvent
import logging.Logger2
import com.evernote.AppPreferences
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt

class PromptHideListener : MaterialTapTargetPrompt.OnHidePromptListener {
    override fun onHidePrompt(e: MotionEvent?, inside: Boolean) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "showPrompt onHidePrompt $inside")
        }
    }

    override fun onHidePromptComplete() {
        AppPreferences.showTaskPrompt.set(true)
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "showPrompt onHidePromptComplete")
        }
    }
}
