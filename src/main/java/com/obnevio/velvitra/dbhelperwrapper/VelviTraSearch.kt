/*
 * Runs space-wide checks and searches on the io scheduler and delivers the results on the main
 * thread. checkSpaces sends each space id to VelviTraStore.restoreBySpaceId through SpaceIdMapper.
 * searchNotebooksAndNotes zips a notebook search and a note search into one list.
 */
package com.obnevio.velvitra.dbhelperwrapper

import app.velvitra.VelviTraNoteStore
import app.velvitra.VelviTraStore
import app.velvitra.SpaceNotebookDao
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object VelviTraSearch {
    // 统一封装空间搜索

    /**
     * 根据空间id 逐个检查空间, 出错时返回 false
     */
    @JvmStatic
    fun checkSpaces(spaceIds: List<String>?): Observable<Boolean> {
        // A null list emits one false. Otherwise flatMap merges each id's Observable, so results
        // arrive in completion order. An empty list emits one true, and any error becomes false.
        spaceIds?.let { ids ->
            val result = Observable.fromIterable(ids.toList())
                .flatMap(SpaceIdMapper)
                .defaultIfEmpty(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)

            if (result != null) {
                return result
            }
        }

        return Observable.just(false)
    }

    /**
     * 传入空间id, 搜索笔记笔记本
     */
    @JvmStatic
    fun searchNotebooksAndNotes(spaceId: String, title: String): Observable<Any> {
        val searchInfo = ArrayList<Any?>()
        // Each zipped pair of results is appended to one list, notebooks first and then notes. On
        // error that same list is emitted, and it is empty if no pair was combined.
        return Observable.zip(SpaceNotebookDao().searchNotebooks(spaceId, title), VelviTraNoteStore().searchNotesInSpace(spaceId, title), object : BiFunction<Any, Any, Any> {
            override fun apply(
                notebooks: Any,
                notes: Any
            ): Any {
                val mutableList1 = notebooks as List<*>
                val mutableList2 = notes as List<*>
                searchInfo.addAll(mutableList1)
                searchInfo.addAll(mutableList2)
                return searchInfo
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(searchInfo)
    }
}

/**
 * Turns each space id into the Observable returned by restoreBySpaceId.
 */
private object SpaceIdMapper : Function<String, ObservableSource<Boolean>> {
    override fun apply(spaceId: String): ObservableSource<Boolean> {
        return VelviTraStore().restoreBySpaceId(spaceId)
    }
}
