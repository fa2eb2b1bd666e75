/*
 * Runs after a newly created space and its notebooks are stored locally, and continues the flow
 * held by SpaceCreateResultConsumer. It first calls applyTemplateToNotebook with the space guid
 * and the personal templates. When that callback arrives, it ignores noteGuid and isDone. It then
 * either reports success at once or starts NotebookCreator for the space notebooks.
 */
package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import io.reactivex.functions.Action
import logging.Logger2
import java.util.LinkedList

internal class SpaceApplyAction constructor(private val outer: SpaceCreateResultConsumer, private val space: SpaceProto, private val notebookList: ArrayList<NoteBookBean>?) : Action {
    override fun run() {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.write(4, null, null, "start creating notes for the space " + space.guid)
        }

        // create notes for the space
        outer.applier.applyTemplateToNotebook(outer.context, space.guid, outer.personalTemplates, object : NoteTemplateApplier.ApplyCallback {
            override fun onApplyFinished(noteGuid: String?, isDone: kotlin.Boolean) {

                // create space notebooks
                if (notebookList == null) {
                    if (Logger2.instance.isLoggable(4, null)) {
                        Logger2.instance.write(4, null, null, "the space has no space notebooks, so space template apply finished.")
                    }
                    outer.callback.onSpaceApplyResult(true, null, TemplateSpaceApplyResult(space.guid, space.name))
                } else {
                    val applier = outer.applier
                    val context = outer.context
                    val spaceGuid = space.guid
                    val spaceName = space.name
                    val notebookTemplates = outer.notebookTemplates
                    val callback = outer.callback
                    // A null or an empty notebook list both report success with the space guid and
                    // name. A non-empty list is copied into a new LinkedList before it is handed
                    // to NotebookCreator.
                    if (!notebookList.isEmpty()) {
                        applier.NotebookCreator(context, spaceGuid, spaceName, LinkedList(notebookList), notebookTemplates, callback).start()
                    } else {
                        callback.onSpaceApplyResult(true, null, TemplateSpaceApplyResult(spaceGuid, spaceName))
                    }
                }
            }
        })
    }
}
