/*
 * Supplies LogManager's file log sink; a null return means no file logging.
 */
package app.logging

import com.evernote.android.arch.log.FileTree

interface FileTreeFactory {

    fun createFileTree(): FileTree?
}
