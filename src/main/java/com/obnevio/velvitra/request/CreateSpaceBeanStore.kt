/*
 * Copies each emitted CreateSpaceBean into the shared holder and overwrites any earlier value, so
 * a later completion action can read the latest one.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class CreateSpaceBeanStore constructor(private val ref: Ref.ObjectRef<Any?>) : Consumer<CreateSpaceBean> {
    override fun accept(createSpaceBean: CreateSpaceBean) {
        ref.element = createSpaceBean
    }
}
