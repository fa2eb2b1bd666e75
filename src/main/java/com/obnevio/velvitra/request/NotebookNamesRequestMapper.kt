/*
 * Maps an access token to the createSpaceAndNotebooks call. It builds a JSON body with spaceName
 * and a notebookNames array in list order, then returns that call's observable.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.functions.Function
import app.network.ApiClient

internal class NotebookNamesRequestMapper constructor(
    private val spaceName: String,
    private val notebookNames: List<String>
) : Function<String, Observable<*>> {

    override fun apply(accessToken: String): Observable<*> {
        val m = JsonObject()
        m.addProperty("spaceName", spaceName)
        val names = JsonArray()
        // An empty list still sends an empty array, and duplicate names are sent exactly as given.
        for (name in notebookNames) {
            names.add(name)
        }
        m.add("notebookNames", names)
        return ApiClient.getInstance().createApiService().createSpaceAndNotebooks(accessToken, m)
    }
}
