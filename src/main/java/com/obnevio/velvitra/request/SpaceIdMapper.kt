/*
 * Maps a session string to a restoreSpace API call. The parameters are built from the session plus
 * one spaceId property.
 */
package com.obnevio.velvitra.request

import app.util.CommonUtils
import app.network.ApiClient
import io.reactivex.functions.Function as j_2

internal class SpaceIdMapper(private val spaceId: String) : j_2<Any, Any> {
    override fun apply(o: Any): Any {
        val s = o as String
        val params = CommonUtils.newGsonBuilder(s, "session")
        // Only the single id given at construction is sent.
        params.addProperty("spaceId", spaceId)

        return ApiClient.getInstance().createApiService().restoreSpace(s, params)
    }
}
