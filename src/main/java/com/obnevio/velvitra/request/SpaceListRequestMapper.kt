/*
 * Turns a session and guid-list pair into the getSpaceList API call. The guids become a
 * clientSpaceIds JSON array in a new JsonObject. The session is passed as the call argument. The
 * owner is used only to pick the log tag.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.network.ApiClient
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.Observable
import io.reactivex.functions.Function as j_2

internal class SpaceListRequestMapper(private val owner: SpaceRequest) : j_2<Pair<String, List<String>>, Observable<SpaceBean>> {
    override fun apply(o: Pair<String, List<String>>): Observable<SpaceBean> {
        // Takes the Pair of session and List<String> from SessionGuidsPairCombiner.
        val sessionGuidsPair = o
        val session = sessionGuidsPair.first
        val guids = sessionGuidsPair.second
        // Here the session is not added to params; it reaches the API only as the first argument.
        val params = JsonObject()
        val spaceIdsArr = JsonArray()
        // Guids are copied in order with no empty check, so an empty list sends clientSpaceIds as
        // [] and ["x", ""] sends both entries.
        for (clientSpaceId in guids) {
            spaceIdsArr.add(clientSpaceId)
        }

        params.add("clientSpaceIds", spaceIdsArr)

        val tag = owner.loggerTag
        // The log line is written only when INFO logging is enabled for the owner's tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "调用getSpaceList接口")
        }

        return ApiClient.getInstance().createApiService().getSpaceList(session, params)
    }
}
