/*
 * Maps a cookie string to the API's createSpace call, with a JSON body holding only the spaceName
 * passed to the constructor.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.functions.Function
import app.network.ApiClient

internal class RenameSpaceMapper(private val spaceName: String) : Function<String, Observable<*>> {

    override fun apply(cookie: String): Observable<*> {
        val m = JsonObject()
        m.addProperty("spaceName", spaceName)
        return ApiClient.getInstance().createApiService().createSpace(cookie, m)
    }
}
