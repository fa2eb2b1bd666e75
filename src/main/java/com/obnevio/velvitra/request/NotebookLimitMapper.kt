/*
 * Maps an UpdateDataBean to a new Observable. For status 11022 it queries stored notes for the
 * strings in ss and zips them with the bean via LocalMoveCombiner; for any other status it emits
 * the bean unchanged.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable
import io.reactivex.functions.Function
import app.velvitra.VelviTraNoteStore

internal class NotebookLimitMapper(private val ss: Array<String>): Function<Any, Any?> {
    override fun apply(t: Any): Any = (t as UpdateDataBean)
        .takeIf { it.commonResponse.status == 11022 }?.let {
            VelviTraNoteStore().queryNotes(ss.asList())
                .zipWith(
                    Observable.just(it),
                    LocalMoveCombiner
                )
        }
        ?: Observable.just(t)
}
