/*
 * Zip combiner used by SpaceListInsertMapper after a status-0 insert: the insert result is dropped
 * and the SpaceBean is returned as given.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

/**
 * isDataUpdatedNotifiedExposed + spaceBean
 */
internal object TempSpaceBeanCombiner : BiFunction<Boolean, SpaceBean, SpaceBean> {
    override fun apply(isDataUpdatedNotifiedExposed: Boolean, tempSpaceBean: SpaceBean): SpaceBean {
        return tempSpaceBean
    }
}
