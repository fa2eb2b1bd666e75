/*
 * Ends a skittle tutorial on the first touch of its prompt by leaving tutorial mode and dismissing
 * the prompt.
 */
package com.evernote.messages.card

import android.view.MotionEvent
import android.view.View
import com.evernote.ui.skittles.SkittleBar
import com.evernote.ui.skittles.SkittleTutorialPrompt

internal class SkittleTutorialTouchListener(private val skittle: SkittleBar, private val prompt: SkittleTutorialPrompt) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        skittle.setTutorialMode(false)
        prompt.dismiss(false, false)
        // Returning false leaves the touch unconsumed, so the event continues to the view's own
        // handling.
        return false
    }
}
