/*
 * Zip combiner used by SpaceListInsertMapper for non-zero statuses: it ignores the boolean and
 * hands the SpaceBean on unchanged.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

/**
 * isDataUpdatedNotifiedExposed + spaceBean
 */
internal object FailedSpaceBeanCombiner : BiFunction<Boolean, SpaceBean, SpaceBean> {
    override fun apply(isDataUpdatedNotifiedExposed: Boolean, tempSpaceBean: SpaceBean): SpaceBean {
        return tempSpaceBean
    }
}
