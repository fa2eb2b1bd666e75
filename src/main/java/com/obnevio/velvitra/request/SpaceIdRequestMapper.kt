/*
 * Maps an access token to the restoreSpace call, sending a JSON body whose single field spaceId
 * comes from the constructor, and returns that call's observable.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.functions.Function
import app.network.ApiClient

internal class SpaceIdRequestMapper constructor(private val spaceId: String) : Function<String, Observable<*>> {
    override fun apply(accessToken: String): Observable<*> {
        val m = JsonObject()
        m.addProperty("spaceId", spaceId)
        return ApiClient.getInstance().createApiService().restoreSpace(accessToken, m)
    }
}
