/*
 * Turns a session string from the stream into the syncNotebook API call for one notebook. The
 * request body starts from CommonUtils.newGsonBuilder with the session under "session", then adds
 * spaceId, notebookId and, as "updateCount", the shared SpaceRequest's count map for spaceId.
 */
package com.obnevio.velvitra.request

import app.network.ApiClient
import app.util.CommonUtils
import io.reactivex.functions.Function as j_2

class NotebookSessionFunction<T, R>(private val spaceId: String,
                                    private val notebookId: String) : j_2<T, R> {

    override fun apply(t: T & Any): R {
        // The incoming item must be a String; any other type throws ClassCastException.
        val session = t as String
        // 设置接口请求体内容部分
        val updateDataGson = CommonUtils
                .newGsonBuilder(session, "session")
        updateDataGson.addProperty("spaceId", spaceId)
        updateDataGson.addProperty("notebookId", notebookId)
        if (SpaceRequest.getInstance() == null) {
            synchronized(SpaceRequest::class.java) {
                SpaceRequest.setInstance(SpaceRequest())
            }
        }
        updateDataGson.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
        // The result is cast to R without a check, so R has to match what syncNotebook returns.
        return ApiClient.getInstance()
                .createApiService()
                .syncNotebook(session, updateDataGson) as R
    }

}
