/*
 * Maps a session string to the checkSpaces API call. It builds the request parameters from the
 * session, then adds the non-empty space ids as a JSON array named spaceIds.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import com.google.gson.JsonArray
import app.util.CommonUtils
import app.network.ApiClient
import io.reactivex.functions.Function as j_2

internal class CheckSpacesMapper(private val spaceIds: Array<String>) : j_2<Any, Any> {
    override fun apply(o: Any): Any {
        // The cast throws ClassCastException if the upstream emits anything other than a String.
        val s = o as String
        val params = CommonUtils.newGsonBuilder(s, "session")
        val array = JsonArray()
        for (i in spaceIds.indices) {
            // Empty ids are skipped, so ["a", "", "b"] sends ["a", "b"].
            if (!TextUtils.isEmpty(spaceIds[i])) {
                array.add(spaceIds[i])
            }
        }
        params.add("spaceIds", array)

        return ApiClient.getInstance().createApiService().checkSpaces(s, params)
    }
}
