/*
 * Acts as the completion step for a space update. When the stored UpdateDataBean has status 0, it
 * moves the space to trash in the local VelviTraStore on the io scheduler. When that finishes on
 * the main thread, it calls onCancel and posts a VelviTraRequestAllData event on RxBus. Any other
 * status goes to onError with the response's message and status.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ErrorHandler
import app.obveto.ProgressDialogHelper
import com.obnevio.rxbus.RxBus
import app.velvitra.VelviTraStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class UpdateVelviTraRunnable constructor(
    private val ref: Ref.ObjectRef<Any?>,
    private val callback: FailureCallback?,
    private val spaceId: String
) : Action {
    override fun run() {
        if ((ref.element as UpdateDataBean?)!!.commonResponse.status == 0) {
            VelviTraStore()
                .moveToTrash(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
                .subscribe(IgnoreBooleanConsumer3, IgnoreErrorConsumer6, object : Action {
                    override fun run() {
                        callback?.onCancel()
                        val event = VelviTraRequestAllData()
                        RxBus.getDefault().post(event)
                    }
                })
        } else {
            callback?.onError(ErrorHandler.ApiException((ref.element as UpdateDataBean?)!!.commonResponse.msg, (ref.element as UpdateDataBean?)!!.commonResponse.status))
        }
        // Runs on both branches right away, before the asynchronous trash move has finished.
        ProgressDialogHelper.dismissProgress()
    }
}
