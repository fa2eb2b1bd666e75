/*
 * Reads a note's ENML, inserts extra HTML right after the opening en-note tag and saves the result
 * back through a NoteDraft. The whole ENML is read into memory before any change. If the read
 * fails, the error goes to the emitter and no draft is built. The Boolean that the save reports
 * through setAttributes becomes the single item, followed by completion. SummaryHttpCallback uses
 * it with the rendered summary HTML as appendedHtml.
 */
package com.obnevio.clipper

import android.net.Uri
import app.auth.Note
import com.evernote.Evernote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteDraft
import com.evernote.util.AppComponents
import com.evernote.util.FileUtils2
import com.obnevio.mindmap.logError
import content.ContentClass
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import note.editing.DefaultDraftSource
import org.jetbrains.anko.info
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

internal class NoteEnmlLoader(val noteGuid: String, val appendedHtml: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        var reader: BufferedReader? = null
        var noteENML: String? = null
        val isNoteLinked = AppComponents.defaultAccount().notes().isLinkedNote(noteGuid)
        try {
            reader = BufferedReader(InputStreamReader(AppComponents.defaultAccount().fileHelper().openEnmlStream(noteGuid, isNoteLinked)))
            val buf = StringBuilder()
            // Reads in 1024-char chunks. read returns -1 at end of stream, and c is the number of
            // chars actually filled, so only that many are appended.
            val cbuf = CharArray(1024)
            var c = reader.read(cbuf)

            while (c != -1) {
                buf.append(cbuf, 0, c)
                c = reader.read(cbuf)
            }
            noteENML = buf.toString()
        } catch (e: Exception) {
            // On read failure noteENML stays null and the error is passed to the subscriber.
            SummaryTemplateHolder.logError("getEnml failed", e)
            emitter.onError(e)
        } finally {
            if (reader != null) {
                reader.close()
            }
        }
        SummaryTemplateHolder.info { "noteGuid\n$noteGuid" }
        SummaryTemplateHolder.info { "noteENML\n$noteENML" }

        if (noteENML != null) {
            SummaryTemplateHolder.info { "noteENML\n$noteENML" }
            // Matches the opening en-note tag with or without attributes, case-insensitively, e.g.
            // <en-note style="x">, so the appended HTML becomes the first content of the note
            // body.
            val regEx = Regex("<en-note(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
            regEx.find(noteENML, 0)?.run {
                // escapeReplacement stops a $ or \ in the tag or in appendedHtml from being read
                // as a group reference. With no en-note tag the ENML is saved unchanged.
                noteENML = noteENML?.replaceFirst(regEx, Regex.escapeReplacement("${this.value}$appendedHtml"))
            }
            val linked = AppComponents.defaultAccount().notes().isLinkedNote(noteGuid)
            val notebookGuid = AppComponents.defaultAccount().notes().getNotebookGuidForNote2(noteGuid, linked)
            val noteSyncFlags = AppComponents.defaultAccount().notes().getUsn(noteGuid)
            NoteDraft(
                    Evernote.getAppContext(),
                    noteGuid,
                    notebookGuid,
                    linked,
                    object : DefaultDraftSource() {
                        // The save result arrives here, so the Observable emits its value and
                        // completes from this callback.
                        override fun setAttributes(first: String?, second: String?, result: Boolean) {
                            emitter.onNext(result)
                            emitter.onComplete()
                        }

                        override fun addMetadata(metaInfo: MetaInfo?) {
                            metaInfo?.contentClass = ContentClass.NOTE_ABSTRACT
                        }

                        // Writes the modified ENML to content.enml in the note's directory and
                        // gives its file URI to the draft as the new content.
                        override fun getContentUri(): Uri {
                            val outputStream = AppComponents.defaultAccount().fileHelper().getNotePath2(noteGuid, linked, true)
                            val f = File(outputStream + "/content.enml")
                            FileUtils2.writeStringToFile(f.absolutePath, noteENML)
                            return Uri.fromFile(f)
                        }

                        override fun getSyncPriority(note: Note?): Int = 1
                    },
                    AppComponents.defaultAccount(),
                    noteSyncFlags
            ).saveNow()
        }
    }
}
