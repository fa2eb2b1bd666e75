/*
 * An RxJava error consumer that passes every throwable it receives to Logger2 at level 6.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.Consumer
import logging.Logger2

internal class ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Logger2.instance.log(6, null, throwable, null)
    }
}
