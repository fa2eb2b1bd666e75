/*
 * Accepts files whose name starts with the item's name and also contains its hash.
 */
package com.evernote.android.media.processor

import java.io.File
import java.io.FileFilter

internal class ItemFileFilter(private val item: MediaProcessorItem) : FileFilter {
    override fun accept(file: File): Boolean {
        return file.name.startsWith(item.name) && file.name.contains(item.hash)
    }
}
