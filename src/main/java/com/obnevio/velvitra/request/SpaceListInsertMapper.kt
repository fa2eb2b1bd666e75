/*
 * Maps each SpaceBean to a one-item Observable of the same bean, first writing its list to the
 * local store when the status is 0.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import app.velvitra.VelviTraStore as VelviTraHelper
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.jetbrains.anko.info

internal class SpaceListInsertMapper(private val owner: SpaceRequest) : Function<SpaceBean, Observable<SpaceBean>> {

    @Throws(Exception::class)
    override fun apply(spaceBean: SpaceBean): Observable<SpaceBean> {
        // Example: status 0 waits for insertAll to emit, then emits the bean; status 5 skips the
        // database and emits the bean at once.
        return when (spaceBean.commonResponse.status) {
            0 -> {
                owner.info("getSpaceList接口 插入数据库 VelviTraHelper().insert")
                val isDataUpdateNotifiedExposedObservable = VelviTraHelper()
                        .insertAll(SpaceBean.toVelviTraList(spaceBean))
                        .onErrorReturnItem(false)

                return Observable.zip(isDataUpdateNotifiedExposedObservable, Observable.just(spaceBean), TempSpaceBeanCombiner)
            }

            // insertVelviTraList => success = false
            else -> {
                Observable
                        .just(false)
                        .zipWith(Observable.just(spaceBean), FailedSpaceBeanCombiner)
            }
        }
    }

}
