/*
 * Maps a session string to a deleteNotebook API call for one space notebook. The body holds the
 * session, spaceId, spaceNotebookGuid and, as "updateCount", the count map the shared SpaceRequest
 * keeps for spaceId.
 */
package com.obnevio.velvitra.request

import app.network.ApiClient
import app.util.CommonUtils
import io.reactivex.functions.Function as j_2

class SpaceNotebookSessionFunction<T, R>(private val spaceId: String,
                                         private val spaceNotebookGuid: String) : j_2<T, R> {

    override fun apply(t: T & Any): R {
        val session = t as String
        // 设置接口请求体内容部分
        val updateDataGson = CommonUtils
                .newGsonBuilder(session, "session")
        updateDataGson.addProperty("spaceId", spaceId)
        updateDataGson.addProperty("spaceNotebookGuid", spaceNotebookGuid)
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                // Checked again inside the lock, so a thread that waited for the lock does not
                // replace an instance another thread has just set.
                if (SpaceRequest.getInstance() == null) {
                    SpaceRequest.setInstance(SpaceRequest())
                }
            }
        }
        updateDataGson.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
        // Unchecked cast: R must be whatever type deleteNotebook returns.
        return ApiClient.getInstance()
                .createApiService()
                .deleteNotebook(session, updateDataGson) as R
    }

}
