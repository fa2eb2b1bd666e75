/*
 * Singleton no-argument action that calls setOffNetTomato with true each time it is invoked.
 */
package com.evernote.task.ui.activity

import com.obnevio.task.tomato.setOffNetTomato

internal object StartTomatoAction : () -> Unit {
    override fun invoke() {
        setOffNetTomato(true)
    }
}
