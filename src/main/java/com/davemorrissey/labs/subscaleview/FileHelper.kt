package com.davemorrissey.labs.subscaleview

import java.io.File

/**
 * File-name helpers of the image export (mind map "save as picture").
 */
object FileHelper {

    private val INVALID_CHARS = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

    /**
     * [name] with every character that a file name may not hold (path separators, `:*?"<>|` and
     * control characters) replaced by '_' and surrounding blanks removed; "image" when nothing is
     * left.
     */
    @JvmStatic
    fun sanitizeFileName(name: String?): String {
        val cleaned = (name ?: "").replace(INVALID_CHARS, "_").trim()
        return if (cleaned.isEmpty() || cleaned == "." || cleaned == "..") "image" else cleaned
    }

    /**
     * Makes [file]'s folder exist and returns the file to write: [file] itself when it does not
     * exist yet, otherwise the first free "name (n).ext" next to it, so an earlier export is kept.
     */
    @JvmStatic
    fun prepareFile(file: File): File {
        val dir = file.parentFile
        if (dir != null && !dir.exists()) {
            dir.mkdirs()
        }
        if (!file.exists()) {
            return file
        }
        val base = file.nameWithoutExtension
        val ext = file.extension.let { if (it.isEmpty()) "" else ".$it" }
        var n = 1
        var candidate: File
        do {
            candidate = File(dir, "$base ($n)$ext")
            n++
        } while (candidate.exists())
        return candidate
    }
}
