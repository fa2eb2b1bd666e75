package com.evernote.android.multishotcamera.util.pdf

import android.content.ContextWrapper

import java.io.File

import tn.a0_2

data class PdfCreationParams(val format: PdfFormat) {
    /**
     * Returns a deferred single; nothing is created until it is subscribed.
     */
    fun create(context: ContextWrapper): a0_2<File> = PdfHelper(context).createPdf(this)
}
