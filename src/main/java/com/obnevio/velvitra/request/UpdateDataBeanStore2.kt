/*
 * Writes every UpdateDataBean it receives into the shared holder, keeping only the most recent
 * one.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class UpdateDataBeanStore2 constructor(private val ref: Ref.ObjectRef<Any?>) : Consumer<UpdateDataBean> {
    override fun accept(updateDataBean: UpdateDataBean) {
        ref.element = updateDataBean
    }
}
