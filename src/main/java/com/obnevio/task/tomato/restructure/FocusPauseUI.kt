/*
 * Supplies the view TomatoFragment2 shows for the focus-pause state.
 */
package com.obnevio.task.tomato.restructure

import android.content.Context

class FocusPauseUI(context: Context) : Tomato(context) {

    override fun render() {

    }
}
