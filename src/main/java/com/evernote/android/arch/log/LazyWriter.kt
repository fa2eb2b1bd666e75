/*
 * Opens the owner's file for appending through a buffered sink. It serves as the lazy initializer
 * of FileLogTree.writer.
 */
package com.evernote.android.arch.log

import okio.BufferedSink
import okio.buffer
import okio.sink

internal class LazyWriter(private val owner: FileLogTree) : () -> BufferedSink {
    override fun invoke(): BufferedSink =
        owner.file.sink(append = true).buffer()
}
