/*
 * Finishes a notebook-deletion request once its server response has been captured into beanRef. A
 * non-zero status goes straight to the callback's onError as an ApiException built from the server
 * message and status. Status 0 saves the response through the shared SpaceRequest, creating that
 * singleton first if none exists. However the save reports back, the local VelviTraNote for
 * spaceId and spaceNotebookGuid is then deleted and the caller gets onCancel, so a save error also
 * ends in onCancel rather than onError.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import com.obnevio.retrofit.error.VelviTraRequestException
import app.velvitra.VelviTraNoteStore
import kotlin.jvm.internal.Ref
import app.share3.VelviTraNote
import io.reactivex.functions.Action as a_2
import io.reactivex.functions.Consumer as f_2

class DeleteNotebookAction(private val beanRef: Ref.ObjectRef<UpdateDataBean?>,
                           private val callback: FailureCallback?,
                           private val spaceId: String,
                           private val spaceNotebookGuid: String) : a_2 {

    override fun run() {
        // beanRef.element must already hold the response when run is called; if it is null, !!
        // throws NullPointerException.
        if (beanRef.element!!.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(
                    beanRef.element!!.commonResponse.msg, beanRef.element!!.commonResponse.status))
        } else {
            if (SpaceRequest.getInstance() == null) {
                synchronized(SpaceRequest::class.java) {
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
            SpaceRequest.getInstance()!!.saveSpaceData(beanRef.element!!, object : FailureCallback {
                override fun onCancel() {
                    // Removes the local VelviTraNote for this space and notebook guid, and reports
                    // onCancel once that finishes.
                    VelviTraNoteStore()
                            .delete(VelviTraNote(spaceId, spaceNotebookGuid))
                            .subscribe(f_2<Boolean> {
                                // Runs once for each Boolean the delete emits, whatever its value;
                                // a delete error goes to RxJava's missing-error handler and the
                                // callback is not called.
                                callback?.onCancel()
                            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }

                // Behaves the same as onCancel: e is dropped, the note is still deleted, and the
                // caller is told onCancel.
                override fun onError(e: ErrorHandler.ApiException) {
                    VelviTraNoteStore()
                            .delete(VelviTraNote(spaceId, spaceNotebookGuid))
                            .subscribe(f_2<Boolean> {
                                callback?.onCancel()
                            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
                }

            })
        }
    }

}
