/*
 * Acts as the completion step of a space-creation request and reads the CreateSpaceBean saved in
 * the shared holder. On status 0 it inserts the bean, converted by CreateSpaceBean.toVelviTra,
 * into the local VelviTraStore. If the insert reports success, it records the space's update count
 * and then starts the notes metadata fetch at offset 0. If the insert reports false, the callback
 * gets an ApiException with code 1008, and a non-zero status reaches the callback with the
 * response's own message and status.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.error.ErrorHandler
import app.velvitra.VelviTraStore
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync

internal class CreateSpaceRunnable constructor(
    private val spaceRequest: SpaceRequest,
    private val ref: Ref.ObjectRef<Any?>,
    private val callback: FailureCallback?
) : Action {
    override fun run() {
        // The value is null if nothing was stored in the holder before this action ran, and that
        // case falls to the final else branch.
        val createSpaceBean = ref.element as CreateSpaceBean?
        if (createSpaceBean != null && createSpaceBean.commonResponse != null) {
            val commonResponse = createSpaceBean.commonResponse
            // Only status 0 counts as success, and every other status goes to the else branch
            // below.
            if (commonResponse!!.status == 0) {
                val store = VelviTraStore()
                store.insert(CreateSpaceBean.toVelviTra(createSpaceBean))
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(success: Boolean) {
                            if (success) {
                                // These values are read back from the holder rather than from the
                                // local variable, so the holder must still hold the bean when the
                                // insert result arrives, and space must be non-null or the !!
                                // throws.
                                val spaceGuid = (ref.element as CreateSpaceBean?)?.space!!.guid
                                val spaceUpdateCount = (ref.element as CreateSpaceBean?)?.space!!.spaceUpdateCount
                                spaceRequest.updateSpaceCount(spaceGuid, spaceUpdateCount)
                                val velviTraId = (ref.element as CreateSpaceBean?)?.space!!.guid
                                val notebooksUpdateCount = (ref.element as CreateSpaceBean?)?.space!!.membersUpdateCount
                                // The same space guid is sent again along with membersUpdateCount,
                                // and offset 0 starts the metadata paging, which reports through
                                // the same callback.
                                spaceRequest.getNotesMetadataList(velviTraId, notebooksUpdateCount, 0, callback)
                            } else {
                                if (callback != null) {
                                    // The local insert failed even though the server call
                                    // succeeded, and fixed code 1008 tells this case apart from
                                    // server statuses.
                                    callback.onError(ErrorHandler.ApiException("DATABASE_INSERT_ERROR", 1008))
                                }
                            }
                        }
                    })
            } else {
                // A server-side failure is passed on unchanged, so a response with status 3
                // reaches the callback as status 3 with its message.
                callback?.onError(ErrorHandler.ApiException((ref.element as CreateSpaceBean?)?.commonResponse!!.msg, (ref.element as CreateSpaceBean?)?.commonResponse!!.status))
            }
        } else {
            // Reached when the bean or its commonResponse is null; reported as an error with an
            // empty message and status 0.
            callback?.onError(ErrorHandler.ApiException((ref.element as CreateSpaceBean?)?.commonResponse?.msg ?: "", (ref.element as CreateSpaceBean?)?.commonResponse?.status ?: 0))
        }
    }
}
