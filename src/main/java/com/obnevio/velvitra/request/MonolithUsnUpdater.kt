/*
 * For each SpaceBean, starts a background write of its monolithUsn through VelviTraStore without
 * waiting for or reporting the result.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import app.velvitra.VelviTraStore as VelviTraHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 更新服务端usn
 */
internal object MonolithUsnUpdater : Consumer<SpaceBean> {
    override fun accept(spaceBean: SpaceBean) {
        VelviTraHelper()
            .upgradeSyncUsn(spaceBean.monolithUsn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)
            .subscribe()
    }
}
