/*
 * Maps a session string to the deleteSpaces API call. It builds the parameters from the session
 * and adds the non-empty ids as a spaceIds JSON array.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import com.google.gson.JsonArray
import app.util.CommonUtils
import app.network.ApiClient
import io.reactivex.functions.Function as j_2

internal class SpacesDeleteMapper(private val spaceIds: Array<String>) : j_2<Any, Any> {
    override fun apply(o: Any): Any {
        val s = o as String
        val params = CommonUtils.newGsonBuilder(s, "session")
        val array = JsonArray()
        for (i in spaceIds.indices) {
            // Empty ids are dropped, so ["a", "", "b"] sends ["a", "b"]; if every id is empty, an
            // empty array is sent.
            if (!TextUtils.isEmpty(spaceIds[i])) {
                array.add(spaceIds[i])
            }
        }
        params.add("spaceIds", array)

        return ApiClient.getInstance().createApiService().deleteSpaces(s, params)
    }
}
