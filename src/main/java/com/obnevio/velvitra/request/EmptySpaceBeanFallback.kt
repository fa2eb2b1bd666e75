package com.obnevio.velvitra.request

import android.util.Log
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Function as j_2

/**
 * Replaces an error with an empty SpaceBean, so later steps must handle empty data.
 */
internal class EmptySpaceBeanFallback(private val owner: SpaceRequest) : j_2<Throwable, SpaceBean> {
    override fun apply(o: Throwable): SpaceBean {
        val e = o

        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, e.toString())
        }

        // A failed request yields an empty SpaceBean instead of an error.
        return SpaceBean()
    }
}
