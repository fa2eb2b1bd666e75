/*
 * Success consumer for SpaceBean results: logs each bean and, only for status 0, hands it first to
 * the external callback and then to the owning SpaceRequest.
 */
package com.obnevio.velvitra.request

import app.callback.ApiCallback
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Consumer
import org.jetbrains.anko.info

/**
 * onSuccess -- handle original api logic + hook callback
 * 处理成功 -- 处理原逻辑 + 回调到外部
 */
internal class SpaceResultHandler(
        private val owner: SpaceRequest,
        private val callback: ApiCallback?
) : Consumer<SpaceBean> {

    override fun accept(spaceBean: SpaceBean) {
        owner.info(spaceBean.toString())

        // Non-zero statuses are only logged here; nothing else is called.
        if (spaceBean.commonResponse.status == 0) {
            callback?.onEvent(spaceBean)
            owner.onSpaceBeanLoaded(spaceBean)
        }
    }

}
