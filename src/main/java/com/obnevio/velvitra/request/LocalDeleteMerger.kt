/*
 * Merges a local-delete flag with an update result, and sets the result's response status to 0
 * when the item was deleted locally.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

/**
 * 本地已删除时，把更新结果的响应状态置为 0。
 */
internal object LocalDeleteMerger : BiFunction<Boolean, UpdateDataBean, CommonResponseBean> {
    override fun apply(localDelete: Boolean, updateBean: UpdateDataBean): CommonResponseBean =
            updateBean.apply {
                if (localDelete) {
                    commonResponse.setStatus(0)
                }
            }
}
