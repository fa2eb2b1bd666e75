package com.obnevio.velvitra.request

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.network.ApiClient
import io.reactivex.functions.Function as j_2

/**
 * Sends the guids as clientSpaceIds; an empty list sends an empty array.
 */
internal class SpaceListRequestMapper(private val owner: SpaceRequest) : j_2<Any, Any> {
    override fun apply(o: Any): Any {
        // Expects a Pair of session and List<String> from SessionGuidsPairCombiner; any other
        // input fails the cast.
        val sessionGuidsPair = o as Pair<*, *>
        val session = sessionGuidsPair.first as String
        val guids = sessionGuidsPair.second as List<String>
        val params = JsonObject()
        val spaceIdsArr = JsonArray()
        for (clientSpaceId in guids) {
            spaceIdsArr.add(clientSpaceId)
        }

        params.add("clientSpaceIds", spaceIdsArr)

        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "调用getSpaceList接口")
        }

        return ApiClient.getInstance().createApiService().getSpaceList(session, params)
    }
}
