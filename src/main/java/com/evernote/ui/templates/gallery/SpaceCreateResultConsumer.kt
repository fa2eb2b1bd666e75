/*
 * Handles the server reply to a space creation request. A non-zero status either retries through
 * applyTemplateToSpace or reports failure with a mapped message. Status zero with a space present
 * stores the space and its notebooks locally, then hands off to SpaceApplyAction.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.database.dao.DimensionUtil
import com.evernote.ui.templates.gallery.TemplateApplyHelper.SpaceApplyCallback
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.evertask.R
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.velvitra.VelviTraStore
import app.share3.VelviTra
import app.share3.VelviTraNotebook
import converter.ConverterTypes
import io.reactivex.functions.Consumer
import logging.Logger2
import org.json.JSONArray

internal class SpaceCreateResultConsumer constructor(val applier: SpaceApplier, val context: Context?, val personalTemplates: JSONArray, private val templateNotes: JSONArray, private val noteGuid: String?, val callback: SpaceApplyCallback, val notebookTemplates: ArrayList<*>?) : Consumer<UpdateDataBean> {
    override fun accept(updateData: UpdateDataBean) {
        if (updateData.getCommonResponse().getStatus() != 0) {
            // Status 11029 reissues the whole request with DimensionUtil.nextName(noteGuid) in
            // place of noteGuid, and nothing here limits how many times that repeats.
            if (updateData.getCommonResponse().getStatus() == 11029) {
                applier.applyTemplateToSpace(context, personalTemplates, templateNotes, DimensionUtil.nextName(noteGuid), callback)
            } else {
                var resourceId: Int = ConverterTypes.toMessageRes(updateData.getCommonResponse().getStatus())
                // When toMessageRes gives -1, the generic apply_template_failed string is used
                // instead.
                if (resourceId == -1) {
                    resourceId = R.string.apply_template_failed
                }
                if (Logger2.instance.isLoggable(6, null)) {
                    Logger2.instance.write(6, null, null, "createSpaceAndNotebooks failed, error code is " + updateData.getCommonResponse().getStatus())
                }
                // Without a context no message is sent; the result carries noteGuid and the raw
                // status.
                callback.onSpaceApplyResult(false, if ((context == null)) null else context.getString(resourceId), TemplateSpaceApplyResult(null, noteGuid, updateData.getCommonResponse().getStatus()))
            }
        } else {
            val spaceCreated: SpaceProto? = updateData.getSpace()
            if (spaceCreated == null) {
                if (Logger2.instance.isLoggable(6, null)) {
                    Logger2.instance.write(6, null, null, "internal error, the server didn't create space.")
                }
                callback.onSpaceApplyResult(false, if ((context == null)) null else context.getString(R.string.apply_template_failed))
            } else {
                // save the space to local

                val notebookResList: ArrayList<NoteBookBean>? = updateData.getNotebooks()
                // Server notebooks become local VelviTraNotebook rows; a null server list stays
                // null, and the mapper then inserts an empty list.
                val notebookList: List<VelviTraNotebook>? = updateData.getNotebooks()?.map { notebook ->
                    VelviTraNotebook(notebook.guid, notebook.name, notebook.spaceId, null, null, null, null, null, true, false)
                }
                val space: VelviTra = VelviTra(spaceCreated.guid, spaceCreated.name, null, applier.getAccount().getUserId().toString(), null, null, null, null, null, null, null, null, false, null)
                // onErrorReturnItem(false) lets a failed space insert still continue to the
                // notebook insert. SpaceApplyAction runs only when the stream completes, so an
                // error from insertAll skips it and reports no result.
                VelviTraStore().insert(space).onErrorReturnItem(false).flatMap(NotebookListMapper(notebookList), false, java.lang.Integer.MAX_VALUE).doOnComplete(SpaceApplyAction(this, spaceCreated, notebookResList)).subscribe()
            }
        }
    }
}
