/*
 * Supplies the view TomatoFragment2 shows for the focus-completed state.
 */
package com.obnevio.task.tomato.restructure

import android.content.Context

class FocusCompletedUI(context: Context) : Tomato(context) {
    override fun render() {
        TODO("Not yet implemented")
    }
}
