/*
 * Declares listener hooks for playback start, millisecond progress, completion, errors and
 * downloading.
 */
package com.obnevio.task.tomato.voice

interface PlaybackCallback {
    fun onStart()

    fun onProgress(totalDurationMs: Int, playedDurationMs: Int)

    fun onCompletion()

    fun onError()

    fun onDownloading()
}
