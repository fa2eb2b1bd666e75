/*
 * Builds a JSON body from the session string with CommonUtils.newGsonBuilder, adds spaceId and the
 * update counts that the shared SpaceRequest keeps for that space, then returns the generateLink
 * call made with the raw string and that body.
 */
package com.obnevio.velvitra.request

import app.util.CommonUtils
import io.reactivex.functions.Function
import app.network.ApiClient

internal class SessionBodyMapper(private val spaceId: String): Function<Any, Any?> {
    override fun apply(t: Any): Any? {
        val sessionStr = t as String
        val session = CommonUtils.newGsonBuilder(sessionStr, "session")
                .also {
                    it.addProperty("spaceId", spaceId)
                }
                .also {
                    // Creates the SpaceRequest singleton if absent, so the getInstance()!! on the
                    // next step has an instance.
                    SpaceRequest.getInstance()
                        ?: synchronized(SpaceRequest::class.java) { SpaceRequest.setInstance(SpaceRequest()) }
                }
                .also {
                    it.add("updateCount", SpaceRequest.getInstance()!!.getCountMap(spaceId))
                }
        return ApiClient.getInstance().createApiService().generateLink(sessionStr, session)
    }
}
