/*
 * Completion action that reads the response cached in the ref. A non-zero status reaches the
 * caller as an ApiException built from its message and status. Otherwise the data is saved through
 * the shared SpaceRequest, and whichever way the save ends, a note is inserted; the caller then
 * gets onCancel, or onError if the insert fails.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref
import app.share3.VelviTraNote
import app.velvitra.VelviTraNoteStore

/**
 * On a zero status, saves the space data, then records guid and spaceId as a VelviTraNote before
 * signalling the caller.
 */
internal class SessionRefreshRunnable(val ref: Ref.ObjectRef<UpdateDataBean>,
                                      val callback: FailureCallback?,
                                      val guid: String,
                                      val spaceId: String): Action {
    /**
     * The ref must already hold a response when this runs; an empty ref makes the !! throw
     * NullPointerException.
     */
    override fun run() {
        if (ref.element!!.commonResponse.status != 0) {
            callback?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse.msg,
                ref.element!!.commonResponse.status))
        } else {
            // Creates the shared SpaceRequest if none exists yet, so the !! call below has an
            // instance.
            SpaceRequest.getInstance() ?: synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }

            SpaceRequest.getInstance()!!.saveSpaceData(ref.element!!, object : FailureCallback {
                override fun onCancel() {
                    // A failing insert reaches the caller's onError in place of onCancel.
                    VelviTraNoteStore().insert(VelviTraNote(guid, spaceId))
                        .subscribe(Consumer {
                            // onCancel serves as the success signal to the caller once the note is
                            // stored.
                            callback?.onCancel()
                        }, Consumer<Throwable> { e -> callback?.onError(ErrorHandler.handleError(e)) }, Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                }

                // A failed save is handled exactly like onCancel: the note is still inserted and
                // the caller gets onCancel, so the save error itself never reaches the caller.
                override fun onError(e: ErrorHandler.ApiException) {
                    VelviTraNoteStore().insert(VelviTraNote(guid, spaceId))
                        .subscribe(Consumer {
                            callback?.onCancel()
                        }, Consumer<Throwable> { e -> callback?.onError(ErrorHandler.handleError(e)) }, Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                        )
                }
            })
        }
    }
}
