/*
 * Casts the Rx error to Throwable and passes it to onFailure wrapped in a plain Exception, never a
 * ProcessingException.
 */
package com.obnevio.audiotranscribe.controller

import audio.transcribe.TranscribeCallback
import io.reactivex.functions.Consumer as f_2

class TranslateErrorConsumer<T>(private val callback : TranscribeCallback) : f_2<T> {
    override fun accept(result: T) {
        callback.onFailure(Exception(result as Throwable))
    }
}
