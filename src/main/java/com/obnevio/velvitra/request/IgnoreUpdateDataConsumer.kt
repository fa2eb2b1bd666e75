/*
 * A stateless consumer that receives an UpdateDataBean and ignores its contents entirely.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object IgnoreUpdateDataConsumer : Consumer<UpdateDataBean> {
    override fun accept(updateDataBean: UpdateDataBean) {
    }
}
