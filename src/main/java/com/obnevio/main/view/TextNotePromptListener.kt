package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.AppPreferences

class TextNotePromptListener internal constructor() : ms.a_2.j_2 {
    override fun b() {
        // Once this callback runs, the first-text-note prompt is turned off and not shown again.
        AppPreferences.promptCreateFirstTextNote.set(false)
    }

    /**
     * Touch events are ignored.
     */
    override fun c(event: MotionEvent?, flag: Boolean) = Unit
}
