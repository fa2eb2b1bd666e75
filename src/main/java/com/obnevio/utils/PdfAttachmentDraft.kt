/*
 * Turns a PDF file into what a new-note draft asks for: an ENML body holding one empty div, the
 * PDF as its only attachment, the given title as metadata and a fixed sync priority. When the
 * draft finishes saving, setAttributes passes the outcome to the callback, so the callback fires
 * only after the save has ended.
 */
package com.obnevio.utils

import android.net.Uri
import app.auth.Note
import callbacks.ItemActionListener
import com.evernote.Evernote
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import note.editing.DefaultDraftSource
import logging.Logger2
import java.io.File
import java.io.IOException

class PdfAttachmentDraft(
    private val creator: PdfNoteCreator,
    private val title: String,
    private val callback: ItemActionListener,
    private val file: File
): DefaultDraftSource() {
    // 下面几个方法都是生成note相关
    override fun setAttributes(error: String?, noteGuid: String, done: Boolean) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "[SCAN_PEN] - onSaveFinish error = $error, noteGuid = $noteGuid, done = $done")
        }
        // A non-null error sends only the error text to onItemRemoved. onItemSelected receives the
        // new note guid only when error is null.
        if(error != null){
            callback.onItemRemoved(error)
        }else{
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "[SCAN_PEN] - saveToNote().onSaveFinish() " +
                        "noteGuid=$noteGuid}")
            }
            callback.onItemSelected(noteGuid)
        }
    }

    override fun getResources2(): MutableList<DraftResource> {
        // Each call returns a fresh list with one attachment, built from the file's URI and the
        // PDF MIME type.
        return mutableListOf<DraftResource>().apply {
            add(Attachment(
                Evernote.getAppContext(),
                Uri.fromFile(file),
                "application/pdf"
            ))
        }
    }

    @Throws(IOException::class)
    override fun getSource(): String? {
        // The body is empty. The PDF reaches the note only as the resource from getResources2.
        val noteContent = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                + "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div></div></en-note>")
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "[SCAN_PEN] - $noteContent")
        }

        return noteContent
    }

    override fun addMetadata(metaInfo: MetaInfo?) {
        // 设置笔记标题
        if (metaInfo == null) {
            return;
        }
        metaInfo.setTitle(title);
    }

    /**
     * Every note gets the same priority, and the note argument is ignored.
     */
    override fun getSyncPriority(note: Note?): Int = 1
}
