/*
 * Supplies the view TomatoFragment2 shows for the rest-completed state.
 */
package com.obnevio.task.tomato.restructure

import android.content.Context

class RestCompletedUI(context: Context) : Tomato(context) {
    override fun render() {
    }
}
