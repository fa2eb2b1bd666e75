/*
 * Creates notes one at a time from a JSON array of template note models, with each save leading
 * into the next. The constructor only parses the array into a queue, so a caller must invoke
 * applyNextNote to start. Each step writes the model content to a file and, when a space is given,
 * first stores a placeholder note. It then parses the file into a NoteSaver whose NoteSaveCallback
 * calls applyNextNote again. Failures at each stage also call applyNextNote, so one bad note does
 * not stop the queue, and ApplyCallback fires once the queue is empty.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.ui.templates.gallery.beans.TemplateNoteModel
import com.evernote.util.EnmlFileWriter
import com.evernote.util.NoteSaver
import com.evernote.util.NoteSaver.SaveCallback
import com.evernote.util.NoteXmlParser
import com.google.gson.Gson
import app.velvitra.VelviTraNoteStore
import app.share3.VelviTraNote
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import org.json.JSONArray
import java.io.InputStream
import java.util.LinkedList

class NoteTemplateApplier(private val notebookGuid: String, notes: JSONArray, private val account: BaseAccount, private val context: Context?, private val spaceId: String?, overriddenLinkedNote: kotlin.Boolean?, private val callback: ApplyCallback) {
    interface ApplyCallback {
        fun onApplyFinished(noteGuid: String?, isDone: kotlin.Boolean)
    }

    data class SpaceArgument constructor(val spaceGuid: String, val spaceNotebookGuid: String?)

    /**
     * A FIFO queue of parsed models; poll() removes the head, so each model is attempted at most
     * once.
     */
    private val pendingNotes = LinkedList<TemplateNoteModel>()

    private val linked: kotlin.Boolean?

    private var savedNoteGuid: String? = null
    /**
     * This is set together with savedNoteGuid while savedNoteGuid is still null, and it is
     * reported to ApplyCallback when the queue empties.
     */
    private var done = false

    init {
        this.linked = overriddenLinkedNote

        // Each array element must be a JSON object, or getJSONObject throws and construction
        // fails; Gson maps its string form into a TemplateNoteModel.
        val gson = Gson()
        for (i in 0 until notes.length()) {
            val noteJson = notes.getJSONObject(i)
            val noteModel = gson.fromJson(noteJson.toString(), TemplateNoteModel::class.java)
            pendingNotes.add(noteModel)
        }
    }

    /**
     * Writes model.content to a file via EnmlFileWriter and feeds it through NoteXmlParser into a
     * NoteSaver. noteGuid is the placeholder guid in the space case and null otherwise.
     */
    private fun applyNote(model: TemplateNoteModel, space: SpaceArgument?, noteGuid: String?, skipAutoSync: kotlin.Boolean) {
        val source = EnmlFileWriter.writeEnmlToFile(model.content)
        source.doOnSuccess(object : Consumer<Uri?> {
            override fun accept(noteUri: Uri?) {
                // A null Uri means there is no file to read, so the model is skipped.
                if (noteUri == null) {
                    applyNextNote(space)
                } else {
                    try {
                        // editorType must be non-null, because the !! throws and the catch below
                        // then skips this note. An exact match with PESO sets the flag for both
                        // the callback and the parser.
                        val peso: kotlin.Boolean = "PESO".compareTo(model.editorType!!) == 0
                        val saveCallback: SaveCallback = NoteSaveCallback(space, peso)
                        val saver = NoteSaver(context, account, noteGuid, notebookGuid, space?.spaceGuid, saveCallback)
                        saver.setSkipAutoSync(skipAutoSync)
                        // With a null context the stream is also null, so the note is logged and
                        // skipped.
                        val input: InputStream? = context?.contentResolver?.openInputStream(noteUri)
                        if (input == null) {
                            if (Logger2.instance.isLoggable(5, null)) {
                                Logger2.instance.write(5, null, null, "failure, no input stream got.")
                            }
                            applyNextNote(space)
                        } else {
                            val parser = NoteXmlParser(peso, linked ?: false, spaceId)
                            // From here, progress depends on the saver invoking NoteSaveCallback,
                            // whose onSaveFinished calls applyNextNote.
                            parser.parseNoteStream(input, saver)
                        }
                    } catch (e: Throwable) {
                        Logger2.instance.log(6, null, e, null)
                        applyNextNote(space)
                    }
                }
            }
        }).doOnError { applyNextNote(space) }.subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
    }

    /**
     * Synchronized because it is re-entered from save callbacks and from the io-thread placeholder
     * insert, as well as from the first caller.
     */
    @Synchronized
    fun applyNextNote(space: SpaceArgument?) {
        val model: TemplateNoteModel? = pendingNotes.poll()
        // When the queue is empty, it reports savedNoteGuid and done; with an empty input array,
        // the first call reports null and false.
        if (model == null) {
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.write(4, null, null, "apply finished")
            }
            callback.onApplyFinished(savedNoteGuid, done)
        } else {
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.write(4, null, null, "create note " + model.title + ", guid=" + model.noteId + ", spaceId =" + space?.spaceGuid + ", spaceNotebookId = " + space?.spaceNotebookGuid)
            }
            // Checked after poll, so this is true only for the final model and is passed as
            // skipAutoSync. For example, with 3 notes only the third saver gets true.
            val isLastNote: kotlin.Boolean = pendingNotes.isEmpty()
            if (space != null) {
                // A fresh guid is used both for the placeholder row and as the note guid given to
                // NoteSaver.
                val noteGuid: String = Evernote.randomUuid()
                val placeHolder = VelviTraNote(noteGuid, space.spaceNotebookGuid, space.spaceGuid, false, 0, true)
                // The Boolean result of the insert is ignored, so applyNote runs whether it is
                // true or false; only an error skips the note.
                VelviTraNoteStore().insert(placeHolder).subscribeOn(Schedulers.io()).subscribe(object : Consumer<kotlin.Boolean?> {
                    override fun accept(success: kotlin.Boolean?) {
                        applyNote(model, space, noteGuid, isLastNote)
                    }
                }, Consumer<Throwable> { e ->
                    Logger2.instance.log(6, null, e, null)
                    applyNextNote(space)
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            } else {
                applyNote(model, space, null, isLastNote)
            }
        }
    }

    private inner class NoteSaveCallback constructor(private val space: SpaceArgument?, private val done: kotlin.Boolean) : SaveCallback {
        override fun onSaveFinished(error: String?, noteGuid: String?, isDone: kotlin.Boolean) {
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.write(4, null, null, "Template applier saved note, error=" + error + ", noteGuid=" + noteGuid + ", done=" + isDone)
            }
            // The first callback wins and later notes don't overwrite it, unless that first
            // callback gave a null guid. error is not checked, so a failed save that carries a
            // guid still counts.
            if (savedNoteGuid == null) {
                savedNoteGuid = noteGuid
                // this.done is the constructor argument, which applyNote fills with the PESO
                // check, not the isDone parameter.
                this@NoteTemplateApplier.done = this.done
            }
            applyNextNote(space)
        }
    }
}
