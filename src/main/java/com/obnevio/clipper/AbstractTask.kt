/*
 * Saves a clipped note again after its summary request fails; it is run by
 * AbstractGenerator.handleResult. call looks up whether the note is linked, its notebook guid and
 * its usn, then saves a NoteDraft at once. The draft source tags the metadata with the
 * AUTO_ABSTRACT content class and drops the guid from pendingGuids. If any step throws, the error
 * is logged and the guid is dropped as well.
 */
package com.obnevio.clipper

import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.clipper.ClipTask
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteDraft
import com.obnevio.mindmap.logError
import java.util.concurrent.Callable
import note.editing.DefaultDraftSource
import app.auth.Note
import content.ContentClass
import org.jetbrains.anko.info

class AbstractTask(val generator: AbstractGenerator, val clipInfo: ClipTask, val account: BaseAccount) : Callable<Any> {

    override fun call(): Any {
        return try {
            val guid: String = clipInfo.noteGuid
            val isLinked = account.notes().isLinkedNote(guid)
            val notebookGuid = account.notes().getNotebookGuidForNote2(guid, isLinked)
            val usn = account.notes().getUsn(guid)

            NoteDraft(Evernote.getAppContext(), guid, notebookGuid, isLinked, object : DefaultDraftSource() {
                // A null metaInfo is skipped, so no content class is set in that case.
                override fun addMetadata(metaInfo: MetaInfo?) {
                    metaInfo?.setContentClass(ContentClass.AUTO_ABSTRACT)
                }

                // This hook only releases the guid under lock; its arguments are ignored.
                override fun setAttributes(guid: String?, linkedNotebookGuid: String?, isLinkedNote: Boolean) {
                    synchronized(generator.lock) {
                        generator.pendingGuids.remove(clipInfo.noteGuid)
                    }
                }

                override fun getSyncPriority(note: Note?): Int {
                    return 1
                }
            }, account, usn).saveNow()
            generator.info { "finish generating abstract for note ${clipInfo.url}, ${clipInfo.noteGuid}" }
            // Unit gives fromCallable a non-null value on success. The catch branch yields the
            // Boolean returned by remove instead.
            Unit
        } catch (e: Exception) {
            generator.logError("postAbstractGeneration failed", e)
            synchronized(generator.lock) {
                generator.pendingGuids.remove(clipInfo.noteGuid)
            }
        }
    }
}
