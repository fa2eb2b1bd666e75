/*
 * Manages a "pdf" subdirectory under the given directory, where file paths are named from a
 * localized title that contains today's date. getPdfFile only builds the File object and never
 * creates it. deleteFile logs IOExceptions instead of throwing them.
 */
package com.evernote.android.multishotcamera.magic.image

import android.content.Context
import android.text.format.DateFormat

import logging.Logger2 as AppLogger
import services.ServiceLocator

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.plurals.PluralFormatterProvider

import java.io.File
import java.io.IOException
import java.util.Date

open class MagicPdfFileHelper internal constructor(file: File) {

    private val mDir: File = File(file, "pdf")

    fun deleteFile() {
        try {
            FileUtils.delete(mDir)
        } catch (e: IOException) {
            AppLogger.log(6, null, e, null)
        }

    }

    fun getPdfFile(context: Context): File {
        // Slashes in the locale's date format become dashes, so the date cannot add path
        // separators to the file name.
        val s = (DateFormat.getDateFormat(context).format(Date()).replace('/', '-'))
        // The formatted date fills the "DATE" placeholder of the title string resource.
        val title = ServiceLocator.get(context, PluralFormatterProvider::class.java)
                .getFormatter().format(R.string.amsc_default_pdf_title, "DATE", s)
        return File(mDir, "$title.pdf")
    }

}
