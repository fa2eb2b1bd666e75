/*
 * Holds the page format for a PDF and starts creation through PdfHelper, which returns a Single
 * that emits the resulting file.
 */
package com.evernote.android.multishotcamera.util.pdf

import android.content.ContextWrapper

import java.io.File

import io.reactivex.Single

data class PdfCreationParams(val format: PdfFormat) {
    fun create(context: ContextWrapper): Single<File> = PdfHelper(context).createPdf(this)
}
