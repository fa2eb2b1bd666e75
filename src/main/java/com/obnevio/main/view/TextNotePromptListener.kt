/*
 * Once the tap-target prompt has finished hiding, sets the promptCreateFirstTextNote preference to
 * false; onHidePrompt ignores its arguments.
 */
package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.AppPreferences
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt

class TextNotePromptListener internal constructor() : MaterialTapTargetPrompt.OnHidePromptListener {
    override fun onHidePromptComplete() {
        AppPreferences.promptCreateFirstTextNote.set(false)
    }

    override fun onHidePrompt(event: MotionEvent?, flag: Boolean) = Unit
}
