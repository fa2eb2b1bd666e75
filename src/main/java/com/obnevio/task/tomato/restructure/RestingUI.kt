/*
 * Supplies the view TomatoFragment2 shows for the resting state.
 */
package com.obnevio.task.tomato.restructure

import android.content.Context

class RestingUI(context: Context) : Tomato(context) {
    override fun render() {
    }
}
