/*
 * A single shared instance that accepts a CreateSpaceBean and ignores it, leaving every holder
 * untouched.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import io.reactivex.functions.Consumer

internal object IgnoreCreateSpaceBeanConsumer : Consumer<CreateSpaceBean> {
    override fun accept(createSpaceBean: CreateSpaceBean) {
    }
}
